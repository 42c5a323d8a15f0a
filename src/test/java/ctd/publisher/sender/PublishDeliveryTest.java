/*
 * End-to-end delivery tests. A real Jetty server takes the publish call as JSON over HTTP. Each
 * subscriber is a small JDK HTTP server registered as a child node of its topic in an in-process
 * ZooKeeper. A delivery arrives as a JSON call to onSubscribeMessage on service svc, with the
 * message as its only argument. ServerStart.start is called after the server is up and the
 * sender's wait is shortened.
 */
package ctd.publisher.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ctd.net.registry.ServiceRegistry;
import ctd.publisher.rpc.Publisher;
import ctd.publisher.start.ServerStart;
import ctd.spring.AppDomainContext;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.curator.test.TestingServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

public class PublishDeliveryTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static TestingServer zookeeper;

	private static ClassPathXmlApplicationContext context;

	private static Server server;

	private static Publisher publisher;

	@BeforeClass
	public static void start() throws Exception {
		zookeeper = new TestingServer();
		System.setProperty("publisher.registry", zookeeper.getConnectString());
		// Port 0 lets Jetty bind any free port, and publish reads the real port back from the
		// first connector.
		System.setProperty("publisher.port", "0");
		context = new ClassPathXmlApplicationContext("spring.xml");
		publisher = context.getBean("publisher", Publisher.class);
		server = context.getBean("jettyServer", Server.class);
		server.start();
		// Sets SenderThread's private static waitTime to 200 before ServerStart.start, so that a
		// retry comes well within the 10-second poll in assertDelivered.
		Field waitTime = SenderThread.class.getDeclaredField("waitTime");
		waitTime.setAccessible(true);
		waitTime.set(null, 200L);
		ServerStart.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		context.close();
		zookeeper.close();
	}

	/** A subscriber's service: records each call's body, answering 500 to the first failures calls. */
	private static BlockingQueue<String> subscribe(String topic, int failures) throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		AtomicInteger failuresLeft = new AtomicInteger(failures);
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// getAndDecrement makes exactly the first failures calls answer 500. For example, with
			// failures 1 the first call sees 1 and fails, and the second sees 0 and succeeds. Only
			// bodies answered with 200 are queued.
			int status = failuresLeft.getAndDecrement() > 0 ? 500 : 200;
			if (status == 200) {
				received.add(body);
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		receiver.start();
		publisher.publishTopic("test", topic, topic);
		AppDomainContext.getRegistry().getStore().createPath(
				"/ssdev/topics/test/" + topic + "/svc@127.0.0.1:" + receiver.getAddress().getPort(), null);
		return received;
	}

	private static String publish(String topicId, String msg) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// The body is built by concatenation, so topicId and msg must not contain quotes or
		// backslashes.
		String call = "{\"serviceId\":\"publisher\",\"method\":\"publish\",\"args\":[\"" + topicId + "\",\"" + msg + "\"]}";
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/"))
				.POST(HttpRequest.BodyPublishers.ofString(call)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	private static void assertDelivered(String content, BlockingQueue<String> received) throws Exception {
		// The two bodies are compared as parsed JSON trees, so key order and whitespace in the
		// delivered body do not matter.
		assertEquals(JSON.readTree("{\"serviceId\":\"svc\",\"method\":\"onSubscribeMessage\",\"args\":[\"" + content + "\"]}"),
				JSON.readTree(received.poll(10, TimeUnit.SECONDS)));
	}

	@Test
	public void publishedMessageIsDeliveredOnce() throws Exception {
		BlockingQueue<String> received = subscribe("once", 0);
		assertEquals("true", publish("test/once", "hello"));
		assertDelivered("hello", received);
		// Anything arriving within another second would mean the message was delivered twice.
		assertNull(received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void publishGivesFalseForMissingTopicOrRegistry() throws Exception {
		assertEquals("false", publish("test/missing", "hello"));
		publisher.publishTopic("test", "ready", "ready");
		ServiceRegistry registry = AppDomainContext.getRegistry();
		// setRegistry writes a static field, so a new instance clears the registry for the whole
		// process. The finally block restores it for the other tests.
		new AppDomainContext().setRegistry(null);
		try {
			assertEquals("false", publish("test/ready", "hello"));
		} finally {
			new AppDomainContext().setRegistry(registry);
		}
	}

	@Test
	public void failedSubscriberIsRetriedOnALaterScan() throws Exception {
		BlockingQueue<String> received = subscribe("retry", 1);
		assertEquals("true", publish("test/retry", "again"));
		assertDelivered("again", received);
	}
}
