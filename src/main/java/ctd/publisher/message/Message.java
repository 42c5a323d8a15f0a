/*
 * A serializable message with a WatchCmd type and text content. Publisher stamps it with a send
 * time and stores it, and Sender threads write per-subscriber delivery results into its
 * subscribeMap.
 */
package ctd.publisher.message;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息类
 */
public class Message implements Serializable{

	
	private static final long serialVersionUID = -4946705048664786754L;
	//消息主键
	private int id;
	
	private WatchCmd cmd;
	//消息的内容
	private String msgContent;
	//消息的发布时间
	private Date sendDate;
	//消息的订阅状态
	private Map<String, Boolean> subscribeMap = new ConcurrentHashMap<String, Boolean>();
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Defaults the type to SimpleCmd; id and sendDate stay unset until their setters run.
	 */
	public Message(String msgContent){
		this(WatchCmd.SimpleCmd, msgContent);
	}
	
	/**
	 * 生成消息的方法
	 * 
	 */
	public Message(WatchCmd cmd, String msgContent) {
		//设置消息的类型和内容
		this.cmd = cmd;
		this.msgContent = msgContent;
	}

	public WatchCmd getCmd() {
		return cmd;
	}

	public void setCmd(WatchCmd cmd) {
		this.cmd = cmd;
	}

	/**
	 * @return 返回消息内容
	 */
	public String getMsgContent() {
		return msgContent;
	}
	/**
	 * 设置消息内容
	 * 
	 */
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	
	/**
	 * Returns the live ConcurrentHashMap, so concurrent Sender tasks write into it; keys are
	 * subscriber strings and values record whether delivery succeeded.
	 */
	public Map<String, Boolean> getSubscribeMap(){
		return this.subscribeMap;
	}
	
	public void setSendDate(Date date){
		this.sendDate = date;
	}
	
	public Date getSendDate(){
		return this.sendDate;
	}

}
