package ctd.publisher.store;

import ctd.publisher.message.Message;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内存中管理消息的实现
 * 
 */
public class MessageCacheStore implements IMessageStore {
	//消息集合，以topic为key
	protected Map<String,Collection<Message>> topics=new ConcurrentHashMap<String, Collection<Message>>();

	@Override
	public Collection<Message> getMessageListByTopicId(String topicId) {
		Collection<Message> messages=null;
        if (topics.containsKey(topicId)){
        	messages=topics.get(topicId);
        }else{
        	// An unknown topic gets an empty list registered, so even a read creates the topic;
        	// putIfAbsent keeps the list another thread registered first.
        	// CopyOnWriteArrayList lets senders iterate while messages are added.
        	messages=new CopyOnWriteArrayList<Message>();
        	Collection<Message> registered=topics.putIfAbsent(topicId, messages);
        	if(registered!=null)
        		messages=registered;
        }
		return messages;
	}

	@Override
	public void addMessage(String topicId, Message message) {
        Collection<Message> messages=getMessageListByTopicId(topicId);
        messages.add(message);
	}

	@Override
	public void onSuccessed(String topicId, String subscriber, Message message) {
		 // Marks delivery on the message itself; the message stays in the topic list.
		 message.getSubscribeMap().put(subscriber, true);
	}
}
