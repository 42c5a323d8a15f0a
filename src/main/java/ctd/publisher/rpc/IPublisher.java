package ctd.publisher.rpc;

import ctd.annotation.RpcService;
import ctd.net.store.exception.StoreException;

/**
 * 发布服务接口
 */
public interface IPublisher{

	/**
	 * 发布消息到队列
	 * @param topicId:topic编号
	 * @param msg 消息内容
	 * @return 是否发布成功
	 * @throws StoreException 
	 */
	 @RpcService
	 boolean publish(String topicId, String msg) throws StoreException;
}
