// Stand-in for ATG Dynamo (atg.nucleus.Service).
package atg.nucleus;

/** A component that Nucleus starts and, on shutdown or at the end of its session, stops. */
public interface Service extends ServiceListener {

	void stopService() throws ServiceException;
}
