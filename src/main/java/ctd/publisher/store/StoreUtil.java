/*
 * Static facade that sends message adds, lookups and delivery marks to one shared IMessageStore,
 * which starts as the in-memory MessageCacheStore. setMessageStore swaps the store for all later
 * calls.
 */
package ctd.publisher.store;

import ctd.publisher.message.Message;

import java.util.Collection;

public class StoreUtil {
			
	private static IMessageStore messageStore=new MessageCacheStore();
			
	public StoreUtil() {
		super();
	}

	/**
	 * 添加消息
	 * 
	 * @param topicId
	 * @param message
	 */
	public static void addMessage(String topicId,Message message){
		messageStore.addMessage(topicId, message);
	}
	
	/**
	 * 通过topic获取相关消息集合
	 * 
	 * @param topicId
	 * @return
	 */
	public static Collection<Message> getMessageListByTopicId(String topicId){
		// With MessageDBStore this can be null after a database failure.
		return messageStore.getMessageListByTopicId(topicId);
	}
	
	public static void setMessageStore(IMessageStore messageStore) {
		StoreUtil.messageStore = messageStore;
	}

	public static void onSuccessed(String topicId, String subscriber,Message message){
		messageStore.onSuccessed(topicId, subscriber,message);
	}
}
