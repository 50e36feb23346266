// Stand-in for ATG Dynamo (atg.nucleus.ServiceException).
package atg.nucleus;

public class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

	public ServiceException(String pMessage) {
		super(pMessage);
	}

	public ServiceException(Throwable pSource) {
		super(pSource);
	}

	public ServiceException(String pMessage, Throwable pSource) {
		super(pMessage, pSource);
	}
}
