package ctd.publisher.store;

import ctd.publisher.message.Message;

import java.util.Collection;

/**
 * 处理消息的接口。
 *
 */
public interface IMessageStore {	
	/**
	 * 根据topic获取消息集合
	 * 
	 * @param topicId
	 * @return
	 */
	public Collection<Message> getMessageListByTopicId(String topicId);
	
	/**
	 * Adds a message under topicId. The cache store creates the topic's collection on first use.
	 */
	public void addMessage(String topicId,Message message);
	
	/**
	 * 更新部分数据存储相关
	 * 
	 * @param topicId
	 * @param subscriber
	 * @param message
	 */
	public void onSuccessed(String topicId,String subscriber,Message message);
	
}
