/*
 * Delivers one message to one subscriber over RPC as a pool task, then records the outcome in the
 * message's subscribeMap so SenderThread knows whether to retry.
 */
package ctd.publisher.sender;

import ctd.net.rpc.Client;
import ctd.net.rpc.balance.AppointBalance;
import ctd.publisher.message.Message;
import ctd.publisher.store.StoreUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送器，专门处理一条消息发送到一个订阅者的逻辑
 *
 */
public class Sender implements Runnable{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SenderThread.class);

	private String topicId;
	
	private Message message;
	
	private String oneSubscriber;
	
	private String serviceId;
	
	private String providerUrl;
	
	public Sender(String topicId, Message message, String oneSubscriber){
		this.topicId = topicId;
		this.message = message;
		this.oneSubscriber = oneSubscriber;
		// Subscriber strings have the form serviceId@providerUrl and are split at the first "@":
		// "svcA@urlB" gives svcA and urlB. With no "@", the whole string becomes serviceId and
		// providerUrl is empty.
		this.serviceId = StringUtils.substringBefore(oneSubscriber, "@");
		this.providerUrl = StringUtils.substringAfter(oneSubscriber, "@");
	}
	
	public void sendMessage() {
		try{
			// Calls onSubscribeMessage with only the content, pinned by AppointBalance to the
			// subscriber's provider.
			Client.rpcInvoke(serviceId, "onSubscribeMessage", 
					new Object[]{message.getMsgContent()}, null, new AppointBalance(providerUrl));	
			message.getSubscribeMap().put(oneSubscriber, true);
			LOGGER.info("[topic:" + topicId + "][msg:" + message + "] send to [subscriber:" + oneSubscriber + "] successful.");
			// StoreUtil is told only after the remote call has returned without throwing.
			StoreUtil.onSuccessed(topicId, StringUtils.join(new String[]{serviceId, "@", providerUrl}), message);
		}catch(Exception e){
			//注意发送失败后消息仍然需要继续发送，不能中断流程
			message.getSubscribeMap().put(oneSubscriber, false);
			LOGGER.info("[topic:"+ topicId + "][msg:" + message + "] send to [subscriber:" + oneSubscriber + "] failed.", e);
		}
	}

	@Override
	public void run() {
		sendMessage();
	}

}
