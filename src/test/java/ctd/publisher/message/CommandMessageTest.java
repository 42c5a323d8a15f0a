/*
 * Tests for CommandMessage. read evaluates the command as an expression and returns the result as
 * a string, so numbers add and quoted strings concatenate. A malformed expression comes out as
 * PublisherException. isPeriod is true only once a date reaches the send date plus expires.
 */
package ctd.publisher.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ctd.publisher.exception.PublisherException;

import java.util.Date;

import org.junit.Test;

public class CommandMessageTest {

	private static String read(String command) throws PublisherException {
		CommandMessage message = new CommandMessage();
		message.setCommand(command);
		return message.read();
	}

	@Test
	public void readEvaluatesTheCommand() throws PublisherException {
		assertEquals("3", read("1 + 2"));
		assertEquals("ab", read("'a' + 'b'"));
	}

	@Test(expected = PublisherException.class)
	public void scriptErrorThrowsPublisherException() throws PublisherException {
		read("1 +");
	}

	@Test
	public void isPeriodOnlyWithExpiryFromSendDatePlusExpires() {
		CommandMessage message = new CommandMessage();
		message.setSendDate(new Date(1000));
		// With no expires set, even the latest possible date is still inside the period.
		assertFalse(message.isPeriod(new Date(Long.MAX_VALUE)));
		message.setExpires(500);
		// The boundary is 1000 + 500 = 1500, so one millisecond before it is still inside.
		assertFalse(message.isPeriod(new Date(1499)));
		assertTrue(message.isPeriod(new Date(1500)));
	}
}
