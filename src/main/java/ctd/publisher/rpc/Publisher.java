/*
 * Manages topics kept as store nodes under /ssdev/topics/<domain>/<topic>. Each topic node's data
 * is its UTF-8 description, and its children name its subscribers. publish checks that the
 * registry and the topic node exist, then wraps the text in a timestamped SimpleCmd Message and
 * hands it to StoreUtil for SenderThread to deliver. The other methods create, update, delete and
 * list these nodes, and most failures come back as false or null.
 */
package ctd.publisher.rpc;

import ctd.annotation.RpcService;
import ctd.net.store.ActiveStore;
import ctd.net.store.exception.StoreException;
import ctd.publisher.message.Message;
import ctd.publisher.message.WatchCmd;
import ctd.publisher.store.StoreUtil;
import ctd.spring.AppDomainContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Publisher implements IPublisher{

	private static final Logger LOGGER = LoggerFactory.getLogger(Publisher.class);

	@Override
	@RpcService
	public boolean publish(String topicId, String msg) throws StoreException {
		// Without a registry there is no store to check the topic in, so the call fails early.
		if(AppDomainContext.getRegistry() == null){
			LOGGER.error("[{}] publish message failed. ServiceRegistry is not Ready.", topicId);
			return false;
		}
		// topicId must be in domain/topic form, since it is appended to /ssdev/topics; for
		// example, "hr/news" checks /ssdev/topics/hr/news.
		if(!existsTopic(topicId)){
			LOGGER.error("topic [{}] is not exists.", topicId);
			return false;
		}
		try{
			Message message = new Message(WatchCmd.SimpleCmd, msg);
			message.setSendDate(new Date());
			// StoreUtil holds the message under topicId until SenderThread reads it back by the
			// same key.
			StoreUtil.addMessage(topicId, message);
			LOGGER.info("get a message,[topic:{}]", topicId);
			return true;
		}catch(Exception e){
			LOGGER.error("get a message,[topic:{}] failed.", new String[]{topicId}, e);
			return false;
		}		
	}
	/**
	 *判断发布的topic是否存在
	 */
	private boolean existsTopic(String topicId) throws StoreException{
		//通过ActiveStore接口对存储进行操作
		ActiveStore store = AppDomainContext.getRegistry().getStore();
		//存储中指定的topic路径
		String path = StringUtils.join(new String[]{"/ssdev/topics", "/", topicId});
		//判断是否存在并返回
		return store.isPathExist(path);
	}
	
	/**@description 发布一个主题
	 * @param domain 业务域名
	 * @param topicId 主题ID
	 * @param topicDesc 主题描述
	 * @return 结果
	 */
	public boolean publishTopic(String domain, String topicId, String topicDesc) {
		try{
			ActiveStore store = AppDomainContext.getRegistry().getStore();
			// The domain node is created with no data, so only topic nodes carry descriptions.
			String domainPath = StringUtils.join(new String[]{"/ssdev/topics", "/", domain});
			if(!store.isPathExist(domainPath)){
				store.createPath(domainPath, null);
			}
			String path = StringUtils.join(new String[]{domainPath, "/", topicId});
			if(!store.isPathExist(path)){
				// A null topicDesc throws here and, like any store error, ends in the catch that
				// returns false.
				store.createPath(path, topicDesc.getBytes("UTF-8"));
			}else{
				// An existing topic is left untouched; updateTopic changes its description.
				return false;
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**@description 删除一个主题
	 * @param domain 业务域名
	 * @param topicId 主题ID
	 * @return 操作结果
	 */
	public boolean removeTopic(String domain, String topicId) {
		ActiveStore store = AppDomainContext.getRegistry().getStore();
		String topicPath = StringUtils.join(new String[]{"/ssdev/topics", "/", domain, "/", topicId});
		if(!store.isPathExist(topicPath))return false;
		// A topic node's children are its subscribers, so a topic with any subscriber is not
		// removed.
		if(store.getChildren(topicPath).size()>0)return false;		
		store.delete(topicPath);
		return true;
	}
	
	/**@description 设定一个主题的属性
	 * @param domain 业务域名
	 * @param topicId 主题ID
	 * @param topicDesc 主题详细描述
	 * @return 操作结果
	 */
	public boolean updateTopic(String domain, String topicId, String topicDesc) {
		ActiveStore store = AppDomainContext.getRegistry().getStore();
		String topicPath = StringUtils.join(new String[]{"/ssdev/topics", "/", domain, "/", topicId});
		if(!store.isPathExist(topicPath))return false;	
		try {
			// Overwrites the description; a null topicDesc is caught and logged.
			store.setData(topicPath, topicDesc.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}
	
	/**@description 获取所有的主题及其描述
	 * @return 主题及其描述
	 */
	public Map<String, String> getTopics() {
		try {
			Map<String, String> topicMap = new HashMap<String, String>();
			ActiveStore store = AppDomainContext.getRegistry().getStore();
			// Creates the root on first use so that getChildren has a node to read.
			if(!store.isPathExist("/ssdev/topics"))store.createPath("/ssdev/topics", null);
			List<String> domainList = store.getChildren("/ssdev/topics");
			for (String domain : domainList) {
				String domainPath = "/ssdev/topics/" + domain;
				List<String> topicList = store.getChildren(domainPath);
				for (String topicId : topicList) {
					String topicPath = domainPath + "/" + topicId;
					String topicDesc = new String(store.getData(topicPath), "UTF-8");
					// Keys use the same domain/topicId form that publish and StoreUtil expect.
					topicMap.put(domain + "/" + topicId, topicDesc);
				}

			}
			return topicMap;
		} catch (Exception e) {
			// A failure on any node discards the whole result and yields null rather than a
			// partial map.
			return null;
		}
	}
	
	/**@description 获取一个主题所有的订阅者
	 * @param domain 业务域名
	 * @param topicId 主题ID
	 * @return 所有订阅者
	 */
	public List<String> getSubscribers(String domain, String topicId) {
		try {
			ActiveStore store = AppDomainContext.getRegistry().getStore();
			String path = StringUtils.join(new String[]{"/ssdev/topics", "/", domain, "/", topicId});
			// Returns the subscriber child names, or null when the store call fails.
			return store.getChildren(path);
		} catch (Exception e) {
			return null;
		}
	}

	

}
