/*
 * Contract for serializable messages: readable content, per-subscriber delivery flags, and an
 * expiry span checked against a given date.
 */
package ctd.publisher.message;

import ctd.publisher.exception.PublisherException;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 消息接口，抽象消息
 */
public interface IMessage extends Serializable{
	
	public Map<String, Boolean> getSubscribeMap();
	
	public String read() throws PublisherException;
	
	public void setExpires(long expires);
	
	public boolean isPeriod(Date compare);
}
