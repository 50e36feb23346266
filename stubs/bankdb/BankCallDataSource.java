// Stand-in for the bank's Oracle database: the DataSource that JNDI names jdbc/QT_OWNER (TsCalcAgent's batch save of
// the alarms, plain JDBC with oracle.sql types). Its connection is an Oracle connection of its own: "{call PKG.PROC(?, ...)}"
// runs the database stand-in's procedure PKG.PROC with the parameters set, and the descriptors it hands to ojdbc's
// STRUCT and ARRAY are BankTypes' ones.
package bankdb;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.internal.OracleConnection;

public class BankCallDataSource extends BankDataSource {

	private BankStoredProcedures storedProcedures;

	public void setStoredProcedures(BankStoredProcedures pStoredProcedures) {
		storedProcedures = pStoredProcedures;
	}

	public BankStoredProcedures getStoredProcedures() {
		return storedProcedures;
	}

	public Connection getConnection() {
		boolean[] closed = new boolean[1];
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { OracleConnection.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "prepareCall":
						return call((String) args[0]);
					case "unwrap": // ojdbc unwraps until null: this connection wraps none
						return args == null ? null : proxy;
					case "physicalConnectionWithin":
						return proxy;
					case "isDescriptorSharable":
						return true;
					case "getDefaultSchemaNameForNamedTypes":
					case "getUserName":
						return "QT_OWNER";
					case "getDescriptor":
						return descriptor((String) args[0], (OracleConnection) proxy);
					case "close":
						closed[0] = true;
						return null;
					case "isClosed":
						return closed[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "BankCallDataSource connection";
					default:
						throw new SQLFeatureNotSupportedException(method.getName());
					}
				});
	}

	/** The descriptor of a type named as schema.NAME, of the kind (ARRAY or STRUCT) that ojdbc asks for. */
	private static Object descriptor(String pName, OracleConnection pConnection) {
		String name = pName.substring(pName.lastIndexOf('.') + 1);
		boolean array = StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
				.filter(c -> c.equals("oracle.sql.ArrayDescriptor") || c.equals("oracle.sql.StructDescriptor"))
				.findFirst()).orElse("").equals("oracle.sql.ArrayDescriptor");
		if (array) {
			BankTypes.NamedArrayDescriptor d = (BankTypes.NamedArrayDescriptor) BankTypes.arrayDescriptor(name);
			d.connection = pConnection;
			return d;
		}
		BankTypes.NamedStructDescriptor d = (BankTypes.NamedStructDescriptor) BankTypes.structDescriptor(name);
		d.connection = pConnection;
		return d;
	}

	/** A statement "{call PKG.PROC(...)}" whose parameters, set by index, go to the procedure on execute. */
	private CallableStatement call(String pSql) {
		String procedure = pSql.replaceFirst("(?s)^\\s*\\{\\s*call\\s+([\\w.$#]+).*$", "$1");
		List<Object> params = new ArrayList<Object>();
		return (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { CallableStatement.class },
				(proxy, method, args) -> {
					String m = method.getName();
					if (m.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
						int i = (Integer) args[0];
						while (params.size() < i)
							params.add(null);
						params.set(i - 1, args[1]);
						return null;
					}
					if (m.equals("execute")) {
						try {
							storedProcedures.executeProcedure(procedure, params.toArray());
						} catch (it.milevo.util.IWException e) {
							throw new SQLException(e.getMessage(), e);
						}
						return false;
					}
					if (m.equals("close"))
						return null;
					throw new SQLFeatureNotSupportedException(m);
				});
	}
}
