/*
 * Checked exception that carries only a wrapped cause, with no message of its own.
 */
package ctd.publisher.exception;

/**
 * 发布服务的异常
 */
public class PublisherException extends Exception {

	private static final long serialVersionUID = 1L;

	public PublisherException(Throwable cause) {
		super(cause);
	}
}
