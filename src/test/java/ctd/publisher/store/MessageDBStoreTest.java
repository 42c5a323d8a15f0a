/*
 * Tests of the database-backed message store through StoreUtil. Before the Spring context starts,
 * system properties choose the store class and an H2 file database in a temporary folder. Messages
 * are read back per topic. The STATUS of the SUB_MESSAGE rows is checked directly with native SQL.
 */
package ctd.publisher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ctd.publisher.message.Message;
import ctd.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.curator.test.TestingServer;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MessageDBStoreTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static TestingServer zookeeper;

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() throws Exception {
		zookeeper = new TestingServer();
		System.setProperty("publisher.registry", zookeeper.getConnectString());
		System.setProperty("publisher.store", MessageDBStore.class.getName());
		System.setProperty("publisher.jdbc.url", "jdbc:h2:" + folder.getRoot() + "/publisher;AUTOCOMMIT=OFF");
		context = new ClassPathXmlApplicationContext("spring.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		context.close();
		zookeeper.close();
	}

	private static List<String> contents(String topicId) {
		List<String> contents = new ArrayList<String>();
		for (Message message : StoreUtil.getMessageListByTopicId(topicId)) {
			contents.add(message.getMsgContent());
		}
		return contents;
	}

	/**
	 * Uses its own session to return STATUS values in ID order, so older rows come first.
	 */
	private static List<?> statuses(String topicId) {
		SessionFactory sf = AppContextHolder.getBean("subscriberSessionFactory", SessionFactory.class);
		try (Session ss = sf.openSession()) {
			return ss.createNativeQuery("select STATUS from SUB_MESSAGE where TOPIC = :topic order by ID")
					.setParameter("topic", topicId).list();
		}
	}

	@Test
	public void addedMessageIsReadBack() {
		StoreUtil.addMessage("db/add", new Message("one"));
		assertEquals(List.of("one"), contents("db/add"));
	}

	@Test
	public void repeatedContentReadOnceAndOlderRowClosed() {
		StoreUtil.addMessage("db/repeat", new Message("same"));
		StoreUtil.addMessage("db/repeat", new Message("same"));
		assertEquals(List.of("same"), contents("db/repeat"));
		// Adding the same content twice leaves one readable message, with the older row at STATUS
		// 2 and the newer at 1.
		assertEquals(List.of(2, 1), statuses("db/repeat"));
	}

	@Test
	public void messagePastItsPeriodIsNotReadAndClosed() {
		MessageDBStore expired = new MessageDBStore();
		// A period of -1 day makes the new message already past its period. It is never read back,
		// and its row is stored with STATUS 2, like a replaced one.
		expired.setPeriodDay(-1);
		expired.addMessage("db/expired", new Message("old"));
		assertEquals(List.of(), contents("db/expired"));
		assertEquals(List.of(2), statuses("db/expired"));
	}

	@Test
	public void deliveredSubscriberIsRecorded() {
		StoreUtil.addMessage("db/sent", new Message("sent"));
		Message message = StoreUtil.getMessageListByTopicId("db/sent").iterator().next();
		// Marks one subscriber as delivered. The next read shows that subscriber as true in the
		// message's subscribe map.
		StoreUtil.onSuccessed("db/sent", "svc@127.0.0.1:1", message);
		Collection<Message> again = StoreUtil.getMessageListByTopicId("db/sent");
		assertTrue(again.iterator().next().getSubscribeMap().get("svc@127.0.0.1:1"));
	}
}
