/*
 * Loads the Spring context from spring.xml, takes the Jetty server bean, then starts a message
 * sender thread before starting the server. Any startup failure is logged, not rethrown.
 */
package ctd.publisher.start;

import ctd.publisher.sender.SenderThread;

import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServerStart {
	
	private static final Logger LOGGER=LoggerFactory.getLogger(ServerStart.class);
	
	public static void main(String[] args) {
		ApplicationContext appContext = new ClassPathXmlApplicationContext("spring.xml");
		Server server=(Server) appContext.getBean("jettyServer");
		
		try {
			//启动消息发送线程
			ServerStart.start();
			//启动服务
			server.start();
			// Blocks the main thread until the Jetty server stops.
			server.join();
		} catch (Exception e) {
			LOGGER.error("publisher server start failed.",e);
		}
	}
	/**
	 * 启动消息发送的线程
	 * 
	 */
	public static void start(){
		SenderThread st = new SenderThread();
		st.start();
	}
}
