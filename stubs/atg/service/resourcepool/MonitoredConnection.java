// Stand-in for ATG Dynamo (atg.service.resourcepool.MonitoredConnection): a pooled JDBC connection.
package atg.service.resourcepool;

import java.sql.Connection;

/**
 * Unlike ATG's MonitoredConnection, which itself implements java.sql.Connection, this stub is no
 * Connection; reach the driver's connection through getWrapped.
 */
public class MonitoredConnection {

	private final Connection wrapped;
	private final ResourceObject resourceObject;

	MonitoredConnection(Connection pWrapped) {
		wrapped = pWrapped;
		resourceObject = new ResourceObject(this);
	}

	/** The driver's own connection. */
	public Connection getWrapped() {
		return wrapped;
	}

	/** What to give back to the pool's checkIn. */
	public ResourceObject getResourceObject() {
		return resourceObject;
	}
}
