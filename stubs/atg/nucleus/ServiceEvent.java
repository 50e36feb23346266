// Stand-in for ATG Dynamo (atg.nucleus.ServiceEvent).
package atg.nucleus;

import atg.naming.NameContext;

import java.util.EventObject;

/** Sent by Nucleus to a component it has just built: where it stands and what configured it. */
public class ServiceEvent extends EventObject {

	private final transient Nucleus nucleus;
	private final transient Configuration configuration;
	final String name;
	final transient NameContext nameContext;

	public ServiceEvent(Object pSource, Nucleus pNucleus, Configuration pConfiguration, String pName,
			NameContext pNameContext) {
		super(pSource);
		nucleus = pNucleus;
		configuration = pConfiguration;
		name = pName;
		nameContext = pNameContext;
	}

	public Nucleus getNucleus() {
		return nucleus;
	}

	public Configuration getServiceConfiguration() {
		return configuration;
	}
}
