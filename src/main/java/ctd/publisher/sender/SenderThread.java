/*
 * A polling loop that walks /ssdev/topics/<domain>/<topic> every 15 seconds. It treats each topic
 * node's children as subscribers and fetches the topic's messages from StoreUtil under the key
 * domain/topic. Each message and subscriber pair not yet marked true in the message's subscribeMap
 * goes to a shared thread pool as a Sender task, so failed deliveries are retried on later passes.
 * The constructor must run, with the registry ready, before run() uses the static store.
 */
package ctd.publisher.sender;

import ctd.net.store.ActiveStore;
import ctd.publisher.message.Message;
import ctd.publisher.store.StoreUtil;
import ctd.spring.AppDomainContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SenderThread extends Thread{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SenderThread.class);
	
	/**
	 * This field is static and reassigned by every constructor, so all instances share the last
	 * store fetched.
	 */
	private static ActiveStore as = null;
	
	private static long waitTime = 15000L;
	
	private static final int DEFAULT_SIZE = 10;
	
	private static final int DEFAULT_MAX_SIZE = 100;
	
	/**
	 * Ten core threads take tasks first, the next five tasks queue, then up to 100 threads run.
	 * Beyond that, AbortPolicy throws RejectedExecutionException, which reaches run()'s catch and
	 * ends that pass early.
	 */
	private static ThreadPoolExecutor tpe = new ThreadPoolExecutor(DEFAULT_SIZE, DEFAULT_MAX_SIZE, 5L, TimeUnit.SECONDS,
									new ArrayBlockingQueue<Runnable>(5), new ThreadPoolExecutor.AbortPolicy());
	
	/**
	 * 基础的拼串方法
	 * @param strings 待拼接的字符串
	 * @return 拼接后的字符串
	 */
	private String buildPathStr(String... strings){
		// Joins the parts with no separator, so callers pass "/" explicitly.
		StringBuffer sb = new StringBuffer();
		for(String s : strings){
			sb.append(s);
		}
		return sb.toString();
	}

	public SenderThread(){
		as = AppDomainContext.getRegistry().getStore();
	}
	
	@Override
	public void run() {
		while(true){
			try{
				//读取存储中的所有域名
				List<String> domainList = as.getChildren("/ssdev/topics");
				if(domainList != null){
					//遍历所有域名下的主题
					for(String domain : domainList){
						List<String> topicList = as.getChildren(buildPathStr("/ssdev/topics", "/",  domain));
						if(topicList != null){
							//遍历主题下的订阅者
							for(String topic:topicList){
								List<String> subscriberList = as.getChildren(buildPathStr("/ssdev/topics", "/", domain, "/", topic));
								//判断订阅者是否有效
								if(subscriberList != null && subscriberList.size() > 0){
									//批量发送消息(domain/topic，订阅者列表)
									sendMessagesOfTopic(domain + "/" + topic, subscriberList);
								}else{
									LOGGER.debug("[topic:" + domain + "/" + topic + "] have no subscriber now.");
								}
							}
						}
					}
				}
			}catch(Exception e){
				// Any error, including a rejected task, ends only the current pass; the loop
				// continues after the sleep.
				LOGGER.error("msgs send error.", e);
			}
			//每隔15秒检查一次是否有消息需要发送
			try {
				LOGGER.debug("sender sleep " + waitTime / 1000 + " sec.");
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt during the sleep stops the thread.
				return;
			}
		}
	}
	
	/**
	 * 发送topic下的messages给各个订阅者
	 * @param topicId：主题编号(域名/主题)
	 * @param subscriberList:订阅了当前主题的订阅者列表
	 */
	
	private void sendMessagesOfTopic(String topicId, List<String> subscriberList){
		//从StoreUtil中取出messages
		Collection<Message> msgList = StoreUtil.getMessageListByTopicId(topicId);
		if(msgList == null || msgList.size() == 0){
			LOGGER.debug("[topic:" + topicId + "] have no message at this moment.");
		}else{
			//循环遍历将所有消息发送给订阅者
			for(Message message : msgList){
				//循环遍历每一个订阅者
				for(String oneSubscriber : subscriberList){
					//取出当前Message对象内的订阅属性Map，根据订阅者名称判断是否已经发送了并且为true则不再处理
					Map<String, Boolean> subscribeMap = message.getSubscribeMap();
					// Only a true entry skips the pair; false or absent entries are dispatched
					// again.
					if(subscribeMap.containsKey(oneSubscriber) && subscribeMap.get(oneSubscriber)){
						LOGGER.debug("The message of [topic:"+ topicId + "] have sent to [subscriber:" + oneSubscriber + "] yet.");
						continue;
					}else{
						LOGGER.debug("The message of [topic:"+ topicId + "] is sending to [subscriber:" + oneSubscriber + "]");
						//执行线程池
						tpe.execute(new Sender(topicId, message, oneSubscriber));
					}
				}
			}
		}
	}
}
