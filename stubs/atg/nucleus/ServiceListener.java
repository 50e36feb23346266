// Stand-in for ATG Dynamo (atg.nucleus.ServiceListener).
package atg.nucleus;

/** A component told by Nucleus when it has been built and configured. */
public interface ServiceListener {

	void startService(ServiceEvent pEvent) throws ServiceException;
}
