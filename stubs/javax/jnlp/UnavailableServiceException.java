// Stand-in for javax.jnlp.UnavailableServiceException (Java Web Start API, not served by any
// registry).
package javax.jnlp;

public class UnavailableServiceException extends Exception {

	public UnavailableServiceException(String message) {
		super(message);
	}
}
