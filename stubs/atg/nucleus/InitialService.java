// Stand-in for ATG Dynamo (atg.nucleus.InitialService): the component /Initial, whose
// initialServices are resolved, and so built and started, when the host starts.
package atg.nucleus;

public class InitialService extends GenericService {

	private Object[] initialServices = new Object[0];

	public Object[] getInitialServices() {
		return initialServices;
	}

	public void setInitialServices(Object[] pInitialServices) {
		initialServices = pInitialServices == null ? new Object[0] : pInitialServices;
	}
}
