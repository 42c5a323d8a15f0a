// Stand-in for the maker's framework (not served by any registry): a failure of the registry's node store.
package ctd.net.store.exception;

public class StoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StoreException(Throwable cause) {
		super(cause);
	}
}
