/*
 * A message whose read() evaluates its command string as JavaScript, using a ScriptEngine found
 * through this class's loader, and returns the result's string form.
 */
package ctd.publisher.message;

import ctd.publisher.exception.PublisherException;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * 命令类型的消息
 */
public class CommandMessage extends AbstractMessage{
	
	private static final long serialVersionUID = 8991363022387449325L;

	private String command;

	@Override
	public String read() throws PublisherException{
		ScriptEngineManager m = new ScriptEngineManager(getClass().getClassLoader());
		ScriptEngine s = m.getEngineByName("JavaScript");
		try {
			return s.eval(this.command).toString();
		} catch (ScriptException e) {
			// Script errors surface as PublisherException, the checked type that read() declares.
			throw new PublisherException(e);
		}
	}
	
	public void setCommand(String command){
		this.command = command;
	}
}
