// Stand-in for the bank's Oracle database: a JDBC driver for jdbc:bankdb:<name> URLs. It opens the served H2
// in memory, in Oracle mode, and on the first connection to a name loads the bank's tables and rows from the one
// SQL file bankdb/bank.sql beside it. The JDBC pool (ConnectionPool.properties) and the stored procedures'
// stand-in (BankStoredProcedures) connect through it.
package bankdb;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class BankDatabaseDriver implements Driver {

	public static final String PREFIX = "jdbc:bankdb:";

	private static final Set<String> loaded = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new BankDatabaseDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String pUrl, Properties pInfo) throws SQLException {
		if (!acceptsURL(pUrl))
			return null;
		String name = pUrl.substring(PREFIX.length());
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
		synchronized (loaded) {
			if (!loaded.contains(name)) {
				try (Reader script = new InputStreamReader(BankDatabaseDriver.class.getResourceAsStream("bank.sql"), StandardCharsets.UTF_8)) {
					RunScript.execute(connection, script);
				} catch (java.io.IOException e) {
					throw new SQLException("bank.sql: " + e.getMessage(), e);
				}
				loaded.add(name);
			}
		}
		return connection;
	}

	public boolean acceptsURL(String pUrl) {
		return pUrl != null && pUrl.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String pUrl, Properties pInfo) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
