/*
 * Base for IMessage types that keeps a send time and an expiry span in milliseconds, where -1
 * means the message never expires.
 */
package ctd.publisher.message;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息抽象类
 *
 */
public abstract class AbstractMessage implements IMessage{
	
	protected Date sendDate;
	
	protected long expires = -1L;
	
	protected Map<String, Boolean> subscribeMap = null;

	private static final long serialVersionUID = -6000263663316981301L;
	
	@Override
	public Map<String, Boolean> getSubscribeMap(){
		// While the field is null, each call returns a fresh empty map, so entries put into it are
		// not kept.
		return subscribeMap == null ? new HashMap<String, Boolean>() : subscribeMap;
	}
	
	public void setSendDate(Date date){
		this.sendDate = date;
	}
	
	@Override
	public void setExpires(long expires){
		this.expires = expires;
	}
	
	@Override
	public boolean isPeriod(Date date){
		// A message has lapsed once date reaches sendDate plus expires; for example, 1000 + 500
		// counts as lapsed from 1500. setSendDate must run first.
		return -1L != expires && date.getTime() >= (this.sendDate.getTime() + expires);
	}
}
