// Stand-in for the bank's Oracle database: a set of stored procedures, each doing its work on the H2 tables
// of bank.sql with parameterized SQL. Subclasses define their procedures by name (PACKAGE.PROCEDURE, the
// values of the agents' procedureMap settings); BankStoredProcedures dispatches to them.
package bankdb;

import it.milevo.app.redux.db.StoredProceduresUtil;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ProcedureSet {

	/** One stored procedure: its inputs in declaration order, its OUT parameters in declaration order. */
	public interface Procedure {
		Object[] call(Connection pConnection, Object[] pIn) throws SQLException, IWException;
	}

	private final Map<String, Procedure> procedures = new LinkedHashMap<String, Procedure>();

	protected void define(String pName, Procedure pProcedure) {
		procedures.put(pName.toUpperCase(), pProcedure);
	}

	public Procedure get(String pName) {
		return procedures.get(pName.toUpperCase());
	}

	/** The rows of a query as the project's StoredProceduresUtil converts a cursor (upper-case keys, nulls left out). */
	protected static Hashtable[] rows(Connection pConnection, String pSql, Object... pParams) throws SQLException, IWException {
		try (PreparedStatement st = prepare(pConnection, pSql, pParams); ResultSet rs = st.executeQuery()) {
			Hashtable[] rows = new StoredProceduresUtil().convertResultSetToHashtable(rs, 9999, null, false);
			for (Hashtable row : rows)
				for (Object key : row.keySet())
					row.put(key, plain(row.get(key)));
			return rows;
		}
	}

	/** The first row of a query, or null. */
	protected static Hashtable row(Connection pConnection, String pSql, Object... pParams) throws SQLException, IWException {
		Hashtable[] rows = rows(pConnection, pSql, pParams);
		return rows.length == 0 ? null : rows[0];
	}

	/** The first column of each row, as Strings (an ARRAY of VARCHAR). */
	protected static String[] strings(Connection pConnection, String pSql, Object... pParams) throws SQLException {
		try (PreparedStatement st = prepare(pConnection, pSql, pParams); ResultSet rs = st.executeQuery()) {
			java.util.ArrayList<String> list = new java.util.ArrayList<String>();
			while (rs.next())
				list.add(rs.getString(1));
			return list.toArray(new String[0]);
		}
	}

	/** The first column of the first row, or null. */
	protected static Object value(Connection pConnection, String pSql, Object... pParams) throws SQLException {
		try (PreparedStatement st = prepare(pConnection, pSql, pParams); ResultSet rs = st.executeQuery()) {
			return rs.next() ? plain(rs.getObject(1)) : null;
		}
	}

	/**
	 * A number as Oracle's NUMBER gives it: 296010, not the 2.9601E+5 of H2's NUMBER; any other value as it is.
	 * Also used by the relational views' stand-in (atg.rview.RelationalView) on the same tables.
	 */
	public static Object plain(Object pValue) {
		return pValue instanceof BigDecimal && ((BigDecimal) pValue).scale() < 0 ? ((BigDecimal) pValue).setScale(0) : pValue;
	}

	protected static int update(Connection pConnection, String pSql, Object... pParams) throws SQLException {
		try (PreparedStatement st = prepare(pConnection, pSql, pParams)) {
			return st.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection pConnection, String pSql, Object[] pParams) throws SQLException {
		PreparedStatement st = pConnection.prepareStatement(pSql);
		for (int i = 0; i < pParams.length; i++)
			st.setObject(i + 1, pParams[i]);
		return st;
	}

	/** The OUT parameters of a call that succeeded: the data, then error code 0 and no message. */
	protected static Object[] ok(Object... pData) {
		Object[] out = new Object[pData.length + 2];
		System.arraycopy(pData, 0, out, 0, pData.length);
		out[pData.length] = BigDecimal.ZERO;
		return out;
	}

	/** The OUT parameters of a call that the procedure refused: pDataCount empty data slots, then the error pair. */
	protected static Object[] error(int pDataCount, int pCode, String pMessage) {
		Object[] out = new Object[pDataCount + 2];
		out[pDataCount] = new BigDecimal(pCode);
		out[pDataCount + 1] = pMessage;
		return out;
	}

	/** Input i as a trimmed String, or null. */
	protected static String str(Object[] pIn, int i) {
		return pIn == null || i >= pIn.length || pIn[i] == null ? null : pIn[i].toString().trim();
	}

	/** Input i as a BigDecimal, or null. */
	protected static BigDecimal num(Object[] pIn, int i) {
		String s = str(pIn, i);
		return s == null || s.length() == 0 ? null : new BigDecimal(s);
	}

	/** Input i read back from an ARRAY or STRUCT parameter as Object[], or null. */
	protected static Object[] elements(Object[] pIn, int i) {
		return pIn == null || i >= pIn.length ? null : (Object[]) BankTypes.javaValue(pIn[i]);
	}
}
