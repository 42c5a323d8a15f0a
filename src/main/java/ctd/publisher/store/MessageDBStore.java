/*
 * Stores messages through Hibernate sessions from the subscriberSessionFactory bean, using
 * map-based entities SUB_Message and SUB_Subscriber. Each method opens its own session and
 * transaction under one shared lock, commits, and on failure rolls back and logs. addMessage
 * stamps each row with a PERIOD deadline. Reading a topic loads rows with STATUS 1 and sets
 * expired or duplicate rows to 2. onSuccessed records a delivery as a subscriber row linked by
 * message id.
 */
package ctd.publisher.store;

import ctd.publisher.message.Message;
import ctd.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用数据库来存储消息
 * 
 */
public class MessageDBStore implements IMessageStore {
	private static final Logger LOGGER=LoggerFactory.getLogger(MessageDBStore.class);
	/**
	 * Shared by all three methods, so this instance runs only one database operation at a time.
	 */
	private final Lock lock = new ReentrantLock();
	/*
	 * 消息保留时间 
	 */
	private int periodDay=7;
	
	public int getPeriodDay() {
		return periodDay;
	}

	/**
	 * Only addMessage reads periodDay, so a change affects messages added afterwards; stored rows
	 * keep their PERIOD.
	 */
	public void setPeriodDay(int periodDay) {
		this.periodDay = periodDay;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Message> getMessageListByTopicId(String topicId) {
		SessionFactory sf=AppContextHolder.getBean("subscriberSessionFactory", SessionFactory.class);
		Session ss=null;
		Transaction ta=null;
		try {
			// Taken inside the try, so the finally block always releases it, even when opening the
			// session fails.
			this.lock.lock();
			ss=sf.openSession();
			ta=ss.beginTransaction();
			// Newest ID comes first, so the duplicate check keeps the newest copy: rows 5 and 3
			// with equal content return 5, and 3 gets STATUS 2.
			Query q=ss.createQuery("from SUB_Message a where a.TOPIC = ? and a.STATUS = ? order by ID desc");
			q.setString(0, topicId);
			q.setInteger(1, 1);
			List<Map<String,Object>> rs=q.list();	
			Collection<Message> list=new ArrayList<Message>();
			Set<String> contentSet=new HashSet<String>();
			for(Map<String,Object> msg:rs){	
				Date period=(Date)msg.get("PERIOD");
				// The status change is saved in this transaction, so later reads skip the row.
				if(period!=null && new Date().after(period)){//超过保留期限的消息，不再进行发送。
					msg.put("STATUS", 2);
					ss.save(msg);
					continue;
				}
				String content=(String)msg.get("CONTENT");
				if( contentSet.contains(content)){//消息重复的，不再进行发送
					msg.put("STATUS", 2);
					ss.save(msg);
					continue;
				}
				Message m=new Message(content);
				m.setId((Integer)msg.get("ID"));
				Set<Map<String,Object>> subs=(Set<Map<String,Object>>)msg.get("SUBSCRIBERS");
				for(Map<String,Object> sub:subs){
					// Marks each linked subscriber true, the same marking the in-memory store's
					// onSuccessed applies.
					m.getSubscribeMap().put((String)(sub.get("SUBSCRIBER")), true);
				}
				contentSet.add(content);
				list.add(m);	
			}
			// Commits the status-2 updates; the list holds only unexpired, unique messages.
			ta.commit();
			return list;
		}catch(Exception e){
			if(ta!=null)
				ta.rollback();
			LOGGER.error(e.getMessage(),e);
			// Callers get null, not an empty collection, on any failure.
			return null;
		} finally {
			this.lock.unlock();
			if(ss!=null && ss.isOpen())
				ss.close();
		}
	}

	@Override
	public void addMessage(String topicId, Message message) {
		SessionFactory sf=AppContextHolder.getBean("subscriberSessionFactory", SessionFactory.class);
		Session ss=null;
		Transaction ta=null;
		try {
			this.lock.lock();
			ss=sf.openSession();
			ta=ss.beginTransaction();
			Map<String,Object> r=new HashMap<String, Object>();
			r.put("CONTENT", message.getMsgContent());
			r.put("TOPIC", topicId);
			r.put("STATUS", 1);
			Calendar cdr=new GregorianCalendar();
			// With the default of 7, a message added now stops being returned seven days later at
			// the same time of day.
			cdr.add(Calendar.DATE, periodDay);
			r.put("PERIOD", cdr.getTime());
			ss.save("SUB_Message",r);
			ta.commit();
		}catch(Exception e){
			if(ta!=null)
				ta.rollback();
			LOGGER.error("add message failed.",e);
			// The failure is only logged; the caller cannot tell whether the message was stored.
			return;
		}finally{
			this.lock.unlock();
			if(ss!=null && ss.isOpen())
				ss.close();
		}
	}

	@Override
	public void onSuccessed(String topicId, String subscriber, Message message) {
		SessionFactory sf=AppContextHolder.getBean("subscriberSessionFactory", SessionFactory.class);
		Session ss=null;
		Transaction ta=null;
		try {
			this.lock.lock();
			ss=sf.openSession();
			ta=ss.beginTransaction();
			Map<String,Object> r=new HashMap<String, Object>();
			// Links by id, which this class sets only on messages read back by
			// getMessageListByTopicId; topicId is not stored.
			r.put("MID", message.getId());
			r.put("SUBSCRIBER", subscriber);
			ss.save("SUB_Subscriber",r);
			ta.commit();
		}catch(Exception e){
			if(ta!=null)
				ta.rollback();
			LOGGER.error(e.getMessage(),e);
			return;
		}finally{
			this.lock.unlock();
			if(ss!=null && ss.isOpen())
				ss.close();
		}
		
	}

}
