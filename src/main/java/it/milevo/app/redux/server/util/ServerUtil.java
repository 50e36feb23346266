/*
 * Builds readable debug strings from Vectors, object arrays and Oracle datum arrays, writing each
 * element as its index followed by its value in square brackets, and recursing into nested arrays,
 * STRUCT attributes and ARRAY contents. nvl supplies a fallback for null values, and getStack
 * turns an exception's stack trace into a String.
 */
package it.milevo.app.redux.server.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Vector;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

public class ServerUtil {

	/**
	 * parsifica il contenuto del vector ritornando un stringa con indice e
	 * valore di ogni elemento, i valori circondati tra parentesi quadre
	 */
	public static String parseVector(Vector IN_vct) {
		String result = "";
		if (IN_vct == null) {
			return " Vector passed as parameter is NULL!!!";
		}

		// Each element adds " idx [x] value [...]". An Object[] element is expanded through
		// parseObject and anything else is concatenated, so a Vector holding "a" and 5 gives " idx
		// [0] value [a] idx [1] value [5]".
		for (int x = 0; x < IN_vct.size(); x++) {
			result = result + " idx [" + x + "] value [";
			if (result == null) {
				result = result + "null]";
			} else {
				if (IN_vct.elementAt(x) instanceof Object[]) {
					result = result
							+ parseObject((Object[]) IN_vct.elementAt(x));
				} else {
					result = result + IN_vct.elementAt(x);
				}
				result = result + "]";
			}
		}
		return result;
	}

	public static String parseObject(Object[] IN_values) {
		String result = "";
		if (IN_values == null) {
			return "Object [] passed as parameter is null";
		}
		// Null entries print as the word null through nvl, e.g. {"x", null} gives " idx [0] value
		// [x] idx [1] value [null]".
		for (int x = 0; x < IN_values.length; x++) {
			result = result + " idx [" + x + "] value ["
					+ nvl(IN_values[x], "null") + "]";
		}
		return result;
	}

	public static String parseObject(Object[][] IN_values) {
		String result = "";
		if (IN_values == null) {
			return "Object [][] passed as parameter is null";
		}
		// Each row is rendered by the one-dimensional overload and wrapped as a "base element"
		// entry.
		for (int x = 0; x < IN_values.length; x++) {
			result = result + " base element idx [" + x + "] value ["
					+ parseObject(IN_values[x]) + "]";
		}
		return result;
	}

	/**
	 * simile alla funzione nvl di oracle
	 * 
	 * @param IN_value
	 * @param IN_substitutionValue
	 * @return
	 */
	public static String nvl(Object IN_value, String IN_substitutionValue) {
		if (IN_value == null) {
			return IN_substitutionValue;
		}
		return IN_value.toString();
	}

	public String getStack(Exception ex) {
		StringWriter sw = new StringWriter();
		// The trace is printed into a StringWriter so it can be returned as text instead of going
		// to the console.
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * parsifica l'array di valori datum ritornati (estraendoli da ogni struct)
	 * 
	 * @param IN_values
	 */
	public static String printOracleArrayDatum(Datum[] IN_values,
			int IN_maxParams) {

		if (IN_values == null) {
			return " [Parameters are null]";
		}

		if (IN_values.length == 0) {
			return " [array is empty]";
		}

		// Caps how many elements are printed at this level. The unreduced IN_maxParams is passed
		// to every recursive call, so each nested level is capped on its own: a limit of 2 over 5
		// values prints only indices 0 and 1. A zero or negative limit yields an empty string.
		int maxParams = IN_maxParams;
		if (maxParams > IN_values.length) {
			maxParams = IN_values.length;
		}

		String resultString = "";
		for (int x = 0; x < maxParams; x++) {
			try {
				Datum datum = IN_values[x];
				if (datum == null) {
					resultString = resultString + " [" + x + "] value [ null ]";
				} else if (datum instanceof STRUCT) {
					Datum[] rowDatums = ((STRUCT) IN_values[x]).getOracleAttributes();
					resultString = resultString + " [" + x + "] value ["
							+ printOracleArrayDatum(rowDatums, IN_maxParams)
							+ "]";
				} else if (datum instanceof ARRAY) {
					
					resultString = resultString
							+ " ["
							+ x
							+ "] value [ "
							+ printOracleArrayDatum(
									(Datum[]) ((ARRAY) IN_values[x]).getOracleArray(),
									IN_maxParams) + " ]";
				} else {
					// Plain datums are converted to their JDBC Java object before printing.
					resultString = resultString + " [" + x + "] value ["
							+ datum.toJdbc().toString() + "]";
				}
			} catch (SQLException ex) {
				// A SQLException from one element is written inline, and the loop goes on with the
				// next index.
				resultString = resultString + " [" + x
						+ "] value [ !! exception !! " + ex.getMessage() + "]";
			}
		}
		return resultString;

	}

	/**
	 * parsifica l'array di valori ritornati sia dal datnbase che in ingresso
	 * (nel caso di var in + abbiamo casi di nidificazioni in array di array)
	 * 
	 * @param IN_values
	 */
	public static String printDataBaseResultOrParameters(Object[] IN_values,
			int IN_maxParams) {

		if (IN_values == null) {
			return "null";
		}
		if (IN_values.length == 0) {
			return "array is empty";
		}

		int maxParams = IN_maxParams;
		if (maxParams > IN_values.length) {
			maxParams = IN_values.length;
		}

		String resultString = "";
		for (int x = 0; x < maxParams; x++) {
			try {
				if (IN_values[x] == null) {
					resultString = resultString + " [" + x + "] value [ null ]";
				} else if (IN_values[x] instanceof ARRAY) {
					// ARRAY contents come back as Datum[] and are printed through this same
					// method, while STRUCT attributes go to printOracleArrayDatum.
					resultString = resultString
							+ " ["
							+ x
							+ "] value [ "
							+ printDataBaseResultOrParameters(
									(Datum[]) ((ARRAY) IN_values[x]).getOracleArray(),
									IN_maxParams) + " ]";
				} else if (IN_values[x] instanceof STRUCT) {
					Datum[] rowDatums = ((STRUCT) IN_values[x]).getOracleAttributes();
					resultString = resultString + " [" + x + "] value ["
							+ printOracleArrayDatum(rowDatums, IN_maxParams)
							+ "]";
				} else if (IN_values[x] instanceof Object[]) {
					// Nested Object[] values, as found in IN parameters holding arrays of arrays,
					// recurse with the same limit.
					resultString = resultString
							+ " ["
							+ x
							+ "] value ["
							+ printDataBaseResultOrParameters(
									(Object[]) IN_values[x], IN_maxParams)
							+ " ]";

				} else {
					resultString = resultString + " [" + x + "] value ["
							+ IN_values[x].toString() + "]";
				}
			} catch (SQLException ex) {
				resultString = resultString + " [" + x
						+ "] value [ !! exception !! " + ex.getMessage() + "]";
			}
		}
		return resultString;
	}
}
