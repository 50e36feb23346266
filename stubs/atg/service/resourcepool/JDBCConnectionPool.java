// Stand-in for ATG Dynamo (atg.service.resourcepool.JDBCConnectionPool): a pool of JDBC connections
// opened through DriverManager with the configured URL, user and password.
package atg.service.resourcepool;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

public class JDBCConnectionPool extends GenericService {

	private String driver;
	private String URL;
	private String user;
	private String password;
	private int maxFree = 10;

	private final LinkedList<MonitoredConnection> free = new LinkedList<MonitoredConnection>();

	public void doStartService() throws ServiceException {
		if (driver != null) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new ServiceException(e);
			}
		}
	}

	public void doStopService() throws ServiceException {
		synchronized (free) {
			for (MonitoredConnection c : free)
				close(c);
			free.clear();
		}
	}

	/** A free connection of the pool, or a new one; pOwner names the borrower in the log. */
	public ResourceObject checkOut(String pOwner) throws SQLException {
		synchronized (free) {
			while (!free.isEmpty()) {
				MonitoredConnection c = free.removeFirst();
				if (!c.getWrapped().isClosed())
					return c.getResourceObject();
			}
		}
		if (isLoggingDebug())
			logDebug("new connection for " + pOwner);
		// Unlike the ATG resource pool, which caps its resources at its max setting and can block
		// or fail once that is reached, this stub has no upper limit: when no open connection is
		// free, it opens a new one.
		return new MonitoredConnection(DriverManager.getConnection(URL, user, password)).getResourceObject();
	}

	public void checkIn(ResourceObject pResource) {
		MonitoredConnection c = (MonitoredConnection) pResource.getResource();
		synchronized (free) {
			if (free.size() < maxFree) {
				free.addLast(c);
				return;
			}
		}
		close(c);
	}

	private void close(MonitoredConnection pConnection) {
		try {
			pConnection.getWrapped().close();
		} catch (SQLException e) {
			logWarning(e);
		}
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String pDriver) {
		driver = pDriver;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String pURL) {
		URL = pURL;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String pUser) {
		user = pUser;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pPassword) {
		password = pPassword;
	}

	public int getMaxFree() {
		return maxFree;
	}

	public void setMaxFree(int pMaxFree) {
		maxFree = pMaxFree;
	}
}
