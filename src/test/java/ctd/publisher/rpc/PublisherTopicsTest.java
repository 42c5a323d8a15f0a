/*
 * Integration tests of topic management against an in-process ZooKeeper, which the Spring context
 * reaches through the publisher.registry property. Every test shares one context and publisher, so
 * each test uses its own domain (read, pub, upd, rm) to keep its keys apart. Topics come back
 * keyed as domain/topic, each mapped to its title.
 */
package ctd.publisher.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ctd.spring.AppDomainContext;

import java.util.List;
import java.util.Map;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PublisherTopicsTest {

	private static TestingServer zookeeper;

	private static ClassPathXmlApplicationContext context;

	private static Publisher publisher;

	private static Map<String, String> freshTopics;

	@BeforeClass
	public static void start() throws Exception {
		zookeeper = new TestingServer();
		// Set before the context is created so that the publisher connects to this test server.
		System.setProperty("publisher.registry", zookeeper.getConnectString());
		context = new ClassPathXmlApplicationContext("spring.xml");
		publisher = context.getBean("publisher", Publisher.class);
		// Read once here, before any test adds a topic, because test order is not fixed and a
		// later read could see other tests' topics.
		freshTopics = publisher.getTopics();
	}

	@AfterClass
	public static void stop() throws Exception {
		context.close();
		zookeeper.close();
	}

	@Test
	public void getTopicsOnFreshStoreThenKeysDomainSlashTopic() {
		assertEquals(Map.of(), freshTopics);
		assertTrue(publisher.publishTopic("read", "news", "News"));
		assertEquals("News", publisher.getTopics().get("read/news"));
	}

	@Test
	public void publishTopicOnceOnly() {
		assertTrue(publisher.publishTopic("pub", "news", "first"));
		assertFalse(publisher.publishTopic("pub", "news", "second"));
		assertEquals("first", publisher.getTopics().get("pub/news"));
	}

	@Test
	public void updateTopicOnlyWhenItExists() {
		assertFalse(publisher.updateTopic("upd", "news", "none"));
		publisher.publishTopic("upd", "news", "old");
		assertTrue(publisher.updateTopic("upd", "news", "new"));
		assertEquals("new", publisher.getTopics().get("upd/news"));
	}

	@Test
	public void removeTopicRefusedWhileSubscribedAndWhenMissing() {
		assertFalse(publisher.removeTopic("rm", "news"));
		publisher.publishTopic("rm", "news", "News");
		// A child node under the topic, named service@host:port, counts as a subscriber. While it
		// exists, removal is refused.
		AppDomainContext.getRegistry().getStore().createPath("/ssdev/topics/rm/news/svc@127.0.0.1:1", null);
		assertEquals(List.of("svc@127.0.0.1:1"), publisher.getSubscribers("rm", "news"));
		assertFalse(publisher.removeTopic("rm", "news"));
		AppDomainContext.getRegistry().getStore().delete("/ssdev/topics/rm/news/svc@127.0.0.1:1");
		assertTrue(publisher.removeTopic("rm", "news"));
		assertFalse(publisher.getTopics().containsKey("rm/news"));
	}
}
