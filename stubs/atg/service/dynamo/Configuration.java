// Stand-in for ATG Dynamo (atg.service.dynamo.Configuration): the host's settings, component
// /atg/dynamo/Configuration.
package atg.service.dynamo;

import atg.nucleus.GenericService;

public class Configuration extends GenericService {

	private int httpPort = 8840;

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int pHttpPort) {
		httpPort = pHttpPort;
	}
}
