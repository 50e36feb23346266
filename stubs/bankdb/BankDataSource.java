// Stand-in for the bank's Oracle database: its DataSource (the reports' connections of ReportHome), the
// connections of the database stand-in (BankDatabaseDriver) at URL.
package bankdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class BankDataSource implements DataSource {

	static {
		try {
			Class.forName(BankDatabaseDriver.class.getName());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private String url = BankDatabaseDriver.PREFIX + "redux";

	public void setURL(String pUrl) {
		url = pUrl;
	}

	public String getURL() {
		return url;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url);
	}

	/**
	 * Unlike the DataSource contract, which connects as the given user, this stub ignores pUser
	 * and pPassword and connects as getConnection() does.
	 */
	public Connection getConnection(String pUser, String pPassword) throws SQLException {
		return getConnection();
	}

	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter pOut) {
	}

	public void setLoginTimeout(int pSeconds) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> pIface) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	public boolean isWrapperFor(Class<?> pIface) {
		return false;
	}
}
