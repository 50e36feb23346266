// Stand-in for ATG Dynamo (atg.rview.RelationalViewManager): the relational views by name
// (relationalViews: name=component path of a RelationalView), and the transaction they run in: one
// JDBC connection per thread from connectionPool, until commit or rollback.
package atg.rview;

import atg.nucleus.GenericService;
import atg.service.resourcepool.JDBCConnectionPool;
import atg.service.resourcepool.MonitoredConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RelationalViewManager extends GenericService {

	private JDBCConnectionPool connectionPool;
	private Properties relationalViews = new Properties();
	private final ThreadLocal<MonitoredConnection> current = new ThreadLocal<MonitoredConnection>();

	public RelationalView getRelationalView(String pName) {
		String path = relationalViews.getProperty(pName);
		if (path == null || getNucleus() == null)
			return null;
		return (RelationalView) getNucleus().resolveName(path.trim());
	}

	/** The connection of this thread's transaction, opened on first use. */
	Connection getConnection() throws SQLException {
		MonitoredConnection c = current.get();
		if (c == null) {
			c = (MonitoredConnection) connectionPool.checkOut(getAbsoluteName()).getResource();
			c.getWrapped().setAutoCommit(false);
			current.set(c);
		}
		return c.getWrapped();
	}

	public void commit() throws SQLException {
		end(true);
	}

	public void rollback() throws SQLException {
		end(false);
	}

	private void end(boolean pCommit) throws SQLException {
		MonitoredConnection c = current.get();
		if (c == null)
			return;
		current.remove();
		try {
			if (pCommit)
				c.getWrapped().commit();
			else
				c.getWrapped().rollback();
		} finally {
			// the pool's next user (a stored procedure of the database's stand-in) works in auto-commit
			c.getWrapped().setAutoCommit(true);
			connectionPool.checkIn(c.getResourceObject());
		}
	}

	public JDBCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(JDBCConnectionPool pConnectionPool) {
		connectionPool = pConnectionPool;
	}

	public Properties getRelationalViews() {
		return relationalViews;
	}

	public void setRelationalViews(Properties pRelationalViews) {
		relationalViews = pRelationalViews;
	}
}
