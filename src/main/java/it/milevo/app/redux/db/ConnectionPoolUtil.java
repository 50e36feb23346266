/*
 * Holds one or several SQL initialization statements, and getSqlInitArray falls back to wrapping
 * the single sqlInit string in a one-element array when the array is null or empty.
 */
package it.milevo.app.redux.db;

public class ConnectionPoolUtil {

	// Richiede inizializzazione sqlInitArray (in tal caso sqlInit non viene considerato).
	public String sqlInit;
	public String[] sqlInitArray;

	public void setSqlInit(String sqlInit) {
		this.sqlInit = sqlInit;
	}

	public String getSqlInit() {
		return sqlInit;
	}

	public void setSqlInitArray(String[] sqlInitArray) {
		this.sqlInitArray = sqlInitArray;
	}

	public String[] getSqlInitArray() {
		// The fallback array is stored in the field, so later changes to sqlInit are ignored until
		// setSqlInitArray replaces it.
		if ((sqlInitArray == null || sqlInitArray.length == 0) && sqlInit != null) {
			sqlInitArray = new String[]{sqlInit};
		}
		return sqlInitArray;
	}
}
