/*
 * Wraps Oracle JDBC object types and stored-procedure calls behind helpers that throw IWException.
 * The descriptor factories resolve named SQL collection and object types on a connection, and the
 * create methods build ARRAY and STRUCT values from Java arrays to pass as procedure inputs.
 * executeProcedure fetches a cached CallableStatement and its metadata, lets DBUtil run it, then
 * converts each output: a STRUCT becomes an ordered Dictionary, an ARRAY a Java array, and a
 * cursor an array of Hashtables, recursing through nested types. The rowNum, nullField and
 * useColumnLabel properties shape cursor conversion, and loggingDebug gates debug output.
 */
package it.milevo.app.redux.db;

import atg.nucleus.GenericService;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.db.CallableStatementCache;
import it.milevo.db.CallableStatementMetadataI;
import it.milevo.db.DBUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.dynamo.trace.DynamoTracer;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;
import it.milevo.util.logging.LoggingService;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a set of utility methods:
 * - to use the oracle.sql classes like ARRAY and STRUCT
 * - to call Stored Procedures
 *
 */
public class StoredProceduresUtil
{
	private static final Logger logger = LoggerFactory.getLogger(StoredProceduresUtil.class);

	protected String[] parametersToObfuscate = new String[]{"IN_USERNAME", "IN_PASSWORD", "IN_PASSWORD_DISP", "IN_PWD_DISP", "IN_PWD", "PASSWORD", "PWD", "PASSWORD_DISP", "PWD_DISP" };

	/**
	 * Resolves the named SQL collection type on the given connection. A null name or connection is
	 * logged and rejected with code 111001. Any failure from the driver constructor, such as an
	 * unknown type name, is logged and wrapped with code 111000, keeping the driver message.
	 */
	public ArrayDescriptor createArrayDescriptor(Connection IN_connection, String IN_arrayDescriptorName) throws IWException {
		String	idm = "StoredProceduresUtil.createArrayDescriptor - ";
		ArrayDescriptor	arrayDescriptor = null;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Creating arrayDescriptor by Name " + IN_arrayDescriptorName);
		if (IN_arrayDescriptorName == null) {
			MilevoLog.logError(this, idm + "ArrayDescriptorName passed is null");
			throw new IWException(idm + "ArrayDescriptorName passed is null", 111001);
		}
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		try
		{
			arrayDescriptor = new ArrayDescriptor(IN_arrayDescriptorName, IN_connection);
		} catch(Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		return arrayDescriptor;
	}

	/**
	 * Same checks and error codes as createArrayDescriptor, but for a named SQL object type.
	 */
	public StructDescriptor createStructDescriptor(Connection IN_connection, String IN_structDescriptorName) throws IWException {
		String	idm = "StoredProceduresUtil.createStructDescriptor - ";
		StructDescriptor	structDescriptor = null;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Creating structDescriptor by Name " + IN_structDescriptorName);
		if (IN_structDescriptorName == null) {
			MilevoLog.logError(this, idm + "StructDescriptorName passed is null");
			throw new IWException(idm + "StructDescriptorName passed is null", 111001);
		}
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		try
		{
			structDescriptor = new StructDescriptor(IN_structDescriptorName, IN_connection);
		} catch(Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		return structDescriptor;
	}

	/**
	 * Builds an Oracle object value whose attributes are IN_params in descriptor order. The array
	 * goes to the driver as is, so its length and element types must fit the descriptor; a driver
	 * rejection surfaces as a 111000 IWException.
	 */
	public STRUCT createStruct(Connection IN_connection, Object[] IN_params, StructDescriptor IN_structDescriptor) throws IWException {
		String	idm = "StoredProceduresUtil.createStruct -";
		STRUCT	result = null;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Creating oracle Struct by StructDescriptor " + IN_structDescriptor);
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		if (IN_structDescriptor == null) {
			MilevoLog.logError(this, "Parameter StructDescriptor is null");
			throw new IWException("Parameter StructDescriptor is null", 111001);
		}
		try
		{
			result = new STRUCT(IN_structDescriptor, IN_connection, IN_params);
		} catch(Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		return result;
	}

	/**
	 * Resolves the descriptor by name first, so a null name fails inside createStructDescriptor.
	 * The IWException catch rethrows such failures unchanged, so the generic catch does not wrap
	 * them a second time.
	 */
	public STRUCT createStruct(Connection IN_connection, Object[] IN_params, String IN_structDescriptorString) throws IWException {
		String	idm = "StoredProceduresUtil.createStruct -";
		STRUCT	result = null;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Creating oracle STRUCT by StructDescriptorName " + IN_structDescriptorString);
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		try
		{
			StructDescriptor	structDescriptor = createStructDescriptor(IN_connection, IN_structDescriptorString);
			if (structDescriptor == null) {
				MilevoLog.logError(this, idm + "Impossible to create a valid StructDescriptor for " + IN_structDescriptorString);
				throw new IWException(idm + "Impossible to create a valid StructDescriptor for " + IN_structDescriptorString, 111001);
			}

			if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Create array object by valid StructDescriptor created");
			result = new STRUCT(structDescriptor, IN_connection, IN_params);
		}
		catch (IWException ex) {
			throw ex;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		return result;
	}

	/**
	 * Array counterpart of createStruct: IN_params become the elements of a value of the
	 * descriptor's collection type.
	 */
	public ARRAY createArrayParameter(Connection IN_connection, Object[] IN_params, ArrayDescriptor IN_arrayDescriptor) throws IWException {
		String	idm = "StoredProceduresUtil.createArrayParameter -";
		ARRAY	result = null;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Creating oracle ARRAY by ArrayDescriptor " + IN_arrayDescriptor);
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		if (IN_arrayDescriptor == null) {
			MilevoLog.logError(this, "Parameter ArrayDescriptor is null");
			throw new IWException("Parameter ArrayDescriptor is null", 111001);
		}
		try
		{
			result = new ARRAY(IN_arrayDescriptor, IN_connection, IN_params);
		} catch(Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		return result;
	}

	/**
	 * Name-based variant. Descriptor errors pass through untouched via the IWException catch,
	 * while driver errors are wrapped with code 111000.
	 */
	public ARRAY createArrayParameter(Connection IN_connection, Object[] IN_params, String IN_arrayDescriptorString) throws IWException  {
		String	idm = "StoredProceduresUtil.createArrayParameter -";
		ARRAY	result = null;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Creating oracle ARRAY by ArrayDescriptorName " + IN_arrayDescriptorString);
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		try
		{
			ArrayDescriptor	arrayDescriptor = createArrayDescriptor(IN_connection, IN_arrayDescriptorString);
			if (arrayDescriptor == null)
			{
				MilevoLog.logError(this, idm + "Impossible to create a valid ArrayDescriptor for " + IN_arrayDescriptorString);
				throw new IWException(idm + "Impossible to create a valid ArrayDescriptor for " + IN_arrayDescriptorString, 111001);
			}
			if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Create array object by valid ArrayDescriptor created");
			result = new ARRAY(arrayDescriptor, IN_connection, IN_params);
		}
		catch (IWException ex) {
			throw ex;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		return result;
	}


	/**
	 * Runs a standalone procedure and returns its outputs converted to plain Java types, in the
	 * order DBUtil returns them. Example: outputs {ResultSet, ARRAY of VARCHAR} become
	 * {Hashtable[], String[]}. Returns null when DBUtil returns null.
	 */
	public Object[] executeProcedure(Connection IN_connection, String IN_procedureName, Object[] IN_inputParameters) throws IWException
	{
		Object[] db_result = this.executeProcedure_0(IN_connection, IN_procedureName, IN_inputParameters);

		if (db_result == null) return null;

		Object[]	results = new Object[db_result.length];
		for (int i=0; i < results.length; i++)
		{
			// Conversion must come before the close below, because turning a cursor into
			// Hashtables reads its rows.
			results[i] = convDbToJava(db_result[i]);

			if (db_result[i]!=null && (db_result[i] instanceof ResultSet))
			{
				try	{ ((ResultSet)db_result[i]).close(); }
				catch (Exception e) { LoggingService.getDefaultLogger().logWarning(this, e); }

			}
		}

		return results;
	}

	/**
	 * Same as the three-argument form, but resolves the procedure within the given package.
	 */
	public Object[] executeProcedure(Connection IN_connection, String IN_packageName, String IN_procedureName, Object[] IN_inputParameters) throws IWException
	{
		Object[] db_result = this.executeProcedure_0(IN_connection, IN_packageName, IN_procedureName, IN_inputParameters);

		if (db_result == null) return null;

		Object[]	results = new Object[db_result.length];
		for (int i=0; i < results.length; i++)
		{
			results[i] = convDbToJava(db_result[i]);

			if (db_result[i]!=null && (db_result[i] instanceof ResultSet))
			{
				try	{ ((ResultSet)db_result[i]).close(); }
				catch (Exception e) { LoggingService.getDefaultLogger().logWarning(this, e); }

			}
		}

		return results;
	}

	/**
	 * Dispatches on the runtime type of one output value. Cursors use the instance properties
	 * rowNum, nullField and useColumnLabel, so those setters must be called before
	 * executeProcedure to change cursor handling. Anything other than STRUCT, ARRAY or ResultSet
	 * is returned unchanged.
	 */
	private Object convDbToJava(Object dbObj) throws IWException
	{
		if (dbObj==null) return null;

		if (dbObj instanceof STRUCT)
			return convertStructToDictionary((STRUCT) dbObj);

		else if (dbObj instanceof ARRAY)
			return convert_OracleARRAY_To_JavaArray((ARRAY) dbObj);

		else if (dbObj instanceof ResultSet)
			return convertResultSetToHashtable((ResultSet) dbObj, rowNum, nullField, useColumnLabel);

		else
			return dbObj;
	}

	/**
	 * Fetches the statement and its parameter metadata from CallableStatementCache by package and
	 * procedure, then hands binding and execution to DBUtil. Any exception, including an
	 * IWException from DBUtil, is printed, logged and wrapped again with code 111000.
	 */
	private Object[] executeProcedure_0(Connection IN_connection, String IN_packageName, String IN_procedureName, Object[] IN_inputParameters) throws IWException
	{
		String	idm = "StoredProceduresUtil.executeProcedure - "; // InputParameter IN_connection should contain a valid connection
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Calling IN_packageName = " + IN_packageName + " procedureName = " + IN_procedureName);
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		try
		{
			CallableStatement	callableStatement = CallableStatementCache.getCallableStatement(IN_connection, IN_packageName, IN_procedureName);
			CallableStatementMetadataI metadata = CallableStatementCache.getCallableStatementMetadata(IN_connection, IN_packageName, IN_procedureName);

			// The tracer gets its own GenericService that carries this object's debug flag, so the
			// tracer sees the same loggingDebug value as this utility.
			GenericService gs = new GenericService();
			gs.setLoggingDebug(loggingDebug);

			return DBUtil.executeCallableStatement(callableStatement, metadata, IN_inputParameters, new DynamoTracer(gs), parametersToObfuscate);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Standalone-procedure variant. Unlike the package form, it logs the input parameters at debug
	 * level, and its tracer gets a new GenericService without loggingDebug copied into it.
	 */
	private Object[] executeProcedure_0(Connection IN_connection, String IN_procedureName, Object[] IN_inputParameters) throws IWException
	{
		String	idm = "StoredProceduresUtil.executeProcedure - "; // InputParameter IN_connection should contain a valid connection
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Calling " + IN_procedureName);
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Parameters are " + ServerUtil.parseObject(IN_inputParameters));
		if (IN_connection == null) {
			MilevoLog.logError(this, idm + "Connection passed is null");
			throw new IWException(idm + "Connection passed is null", 111001);
		}
		try
		{
			CallableStatement	callableStatement = CallableStatementCache.getCallableStatement(IN_connection, IN_procedureName);
			CallableStatementMetadataI metadata = CallableStatementCache.getCallableStatementMetadata(IN_connection, IN_procedureName);
			return DBUtil.executeCallableStatement(callableStatement, metadata, IN_inputParameters, new DynamoTracer(new GenericService()), parametersToObfuscate);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Copies up to IN_rowNum rows of a cursor into one Hashtable per row, keyed by column label or
	 * name. The cursor is neither rewound nor closed here, so rows already consumed are skipped
	 * and closing stays with the caller.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable[] convertResultSetToHashtable(ResultSet IN_result, int IN_rowNum, String IN_nullFields, boolean IN_useColumnLabel) throws IWException {
		String idm = "StoredProcedureUtil.convertResultSetToHashtable";

		if (IN_result == null) return null;

		Vector	v = new Vector();
		try
		{
			ResultSetMetaData	rsInfo = IN_result.getMetaData();
			String[]	keys = new String[rsInfo.getColumnCount()];
			String[]	classType = new String[rsInfo.getColumnCount()]; // memorizzo il tipo di ogni colonna
			for (int i=1; i <= rsInfo.getColumnCount(); i++) {
				// Labels are used only when requested and when the driver reports one; otherwise
				// the column name is the key.
				if (IN_useColumnLabel) {
					if (rsInfo.getColumnLabel(i) != null) {
						keys[i-1] = rsInfo.getColumnLabel(i);
						classType[i-1] = rsInfo.getColumnTypeName(i);
					} else {
						keys[i-1] = rsInfo.getColumnName(i);
						classType[i-1 ] = rsInfo.getColumnTypeName(i);
					}
				} else {
					keys[i-1] = rsInfo.getColumnName(i);
					classType[i-1] = rsInfo.getColumnTypeName(i);
				}
			}
			// A negative limit means the default cap of 9999. Example with IN_rowNum 2: the tests
			// 0<2 and 1<2 pass, so two rows are copied, and the third test 2<2 ends the loop. A
			// limit of 0 copies no rows.
			if ( IN_rowNum < 0 ) IN_rowNum = 9999;
			int cont = 0;
			while (IN_result.next() && cont++ < IN_rowNum ) {
				Hashtable	row = new Hashtable();

				for (int i=0; i < keys.length; i++) {
					Object	value = null;
					// le colonne DATE e TIMESTAMP vengono lette come timestamp
					if (classType[i] != null && ( classType[i].equals("DATE") || classType[i].equals("TIMESTAMP") ))
						value = IN_result.getTimestamp(keys[i]);
					else
						value = IN_result.getObject(keys[i]);
					// Nested object and collection columns are converted recursively, so a row
					// never holds raw STRUCT or ARRAY values.
					if (value instanceof STRUCT) {
						value = convertStructToDictionary((STRUCT)value);
					} else if (value instanceof ARRAY) {
						value = convert_OracleARRAY_To_JavaArray((ARRAY)value);
					}
					// Hashtable rejects null values, so a SQL NULL either leaves the key out or,
					// when IN_nullFields is set, stores that placeholder string instead.
					if (value != null) {
						row.put(keys[i], value);
					} else	if (IN_nullFields != null) {
						row.put(keys[i],IN_nullFields);
					}
				}

				v.addElement(row);
			}

			// Copies the Vector into a typed array; an empty cursor yields a zero-length array
			// rather than null.
			Hashtable[]	h = new Hashtable[v.size()];
			for (int x=0; x < v.size(); x++) h[x] = (Hashtable)v.elementAt(x);

			if (isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "Resulset 2 Hash=>" + DataTools.arrayToString(h));

			return h;
		}
		catch (IWException ex) {
			// IWExceptions from nested struct or array conversion pass through without another
			// wrap.
			throw ex;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Turns an Oracle object into an OrderedDictionary that maps each attribute name to its value;
	 * names come from the descriptor metadata at the 1-based index i + 1. Nested objects and
	 * collections recurse, null attributes are put with a null value, and other attributes use
	 * their JDBC form via toJdbc. A null struct returns null after an error log, and a struct with
	 * no attributes returns null after a warning.
	 */
	public Dictionary convertStructToDictionary(STRUCT struct) throws IWException
	{
		String idm = "StoredProcedureUtil.convertStructToDictionary(STRUCT) - ";
		if (struct == null) {
			MilevoLog.logError(this, idm + " STRUCT passed as parameter is null");
			return null;
		}

		try
		{
			Datum[] rowDatums = struct.getOracleAttributes();
			if (rowDatums == null || rowDatums.length == 0) {
				MilevoLog.logWarning(this, idm + "Result Datum is null, non ha senso!");
				return null;
			}
			Dictionary result = new OrderedDictionary(true);
			for (int i=0; i < rowDatums.length; i++) {
				Datum datum = rowDatums[i];
				Object value = null;
				String key = struct.getDescriptor().getMetaData().getColumnName(i + 1);
				if (datum == null) {
					// Scrivo null
					value = null;
				} else if (datum instanceof STRUCT) {
					// STRUCT --> converto
					value = convertStructToDictionary((STRUCT)datum);
				} else if (datum instanceof ARRAY) {
					// ARRAY --> converto
					value = convert_OracleARRAY_To_JavaArray((ARRAY)datum);
				} else {
					// Scrivo dato
					value = datum.toJdbc();
				}
				// metto nel dizionario la key e il valore corrente!
				result.put(key ,value);
			}
			return result;
		}
		catch (SQLException ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
		catch (IWException ex) {
			MilevoLog.logError(this, ex);
			throw ex;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Converts an Oracle collection to a Java array sized to its element count. The array type
	 * depends on the base type: CHAR or VARCHAR gives String[], STRUCT gives Dictionary[] with
	 * each element converted, and a nested ARRAY gives Object[] converted recursively. Any other
	 * base type, such as NUMBER, returns the driver's getArray result directly with no per-element
	 * conversion.
	 */
	public Object[] convert_OracleARRAY_To_JavaArray(ARRAY IN_array) throws IWException
	{
		String idm = "StoredProcedureUtil.convert_OracleARRAY_To_JavaArray(ARRAY) - ";
		Object[] result = null;

		if (IN_array == null) return null;
		try
		{
			Datum[] arrayS = (Datum[])IN_array.getOracleArray();

			if (arrayS==null)
			{
				if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Result Array is null");
				return null;
			}

			switch (IN_array.getBaseType())
			{
			case OracleTypes.CHAR:
			case OracleTypes.VARCHAR:
				result = new String[arrayS.length];
				break;
			case OracleTypes.STRUCT:
				result = new Dictionary[arrayS.length];
				break;
			case OracleTypes.ARRAY: // array in array
				result = new Object[arrayS.length];
				break;
			default:
				result = (Object[])IN_array.getArray();
				return result;
			}

			// An empty collection returns the zero-length typed array, never null.
			if (arrayS.length == 0)
			{
				if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "Result Array is empty");
				return result;
			}

			int notNullTillNow = 0;
			for (int i=0; i < arrayS.length; i++)
			{
				if (arrayS[i]==null)
				{
					result[i] = null;
				}
				else if (arrayS[i] instanceof STRUCT)
				{
					result[i] = convertStructToDictionary((STRUCT)arrayS[i]);
				}
				else if (arrayS[i] instanceof ARRAY)
				{
					result[i] = convert_OracleARRAY_To_JavaArray((ARRAY)arrayS[i]);
				}
				else
				{
					result[i] = arrayS[i].toJdbc();
				}
			}
			// The collection's result set is closed only on the converted path; the default branch
			// returns before it gets here.
			IN_array.getResultSet().close();
			return result;
		}
		catch (SQLException ex)
		{
			// SQL errors are wrapped with a fixed message instead of the driver text, which stays
			// reachable as the cause.
			MilevoLog.logError(this, ex);
			throw new IWException(idm + "Db Error", 111000, ex);
		}
		catch (IWException ex) {
			MilevoLog.logError(this, ex);
			throw ex;
		}
		catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	//////////////////////////////////////////////////////
	// LOGGING
	protected boolean loggingDebug = false;
	/**
	 * Of these flags, the methods here read only loggingDebug. It gates debug logging and is
	 * copied into the tracer of the package form of executeProcedure.
	 */
	public boolean		isLoggingDebug() { return this.loggingDebug; }
	public void		setLoggingDebug(boolean IN_value) { this.loggingDebug = IN_value; }

	protected boolean loggingError = true;
	public boolean		isLoggingError() { return this.loggingError; }
	public void		setLoggingError(boolean IN_value) { this.loggingError = IN_value; }

	protected boolean loggingWarning = true;
	public boolean		isLoggingWarning() { return this.loggingWarning; }
	public void		setLoggingWarning(boolean IN_value) { this.loggingWarning = IN_value; }


	protected boolean loggingInfo = true;
	public boolean		isLoggingInfo() { return this.loggingInfo; }
	public void		setLoggingInfo(boolean IN_value) { this.loggingInfo = IN_value; }

	// campi per la classe

	private int  rowNum = 9999;
	/**
	 * Cursor conversion settings read by convDbToJava. rowNum caps the rows read per cursor, and a
	 * negative value means 9999. nullField is the placeholder stored for SQL NULLs, and
	 * useColumnLabel picks labels over names.
	 */
	private String nullField = null;
	private boolean useColumnLabel = false;

	public void setRowNum(int rowNum) { this.rowNum = rowNum; }
	public int  getRowNum() { return  this.rowNum; }
	public void setNullField(String nullField) { this.nullField=nullField; }
	public String getNullField() {return this.nullField; }
	public void setUseColumnLabel(boolean useColumnLabel) { this.useColumnLabel = useColumnLabel; }
	public boolean getUseColumnLabel(){ return this.useColumnLabel; }

	/**
	 * Manual demo that loads the Oracle driver and builds a one-element collection of a named
	 * collection type. It passes that collection to a procedure with a dotted name through the
	 * three-argument executeProcedure, then logs each result and the elements of any result that
	 * is an array. Any exception is only printed.
	 */
	public static void main(String[] arsg) {

		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			OracleConnection connection = (OracleConnection) DriverManager.getConnection(
					"jdbc:oracle:thin:@db.example:1522:appdb", "<db-user>", "<db-password>");
			StoredProceduresUtil su = new StoredProceduresUtil();
			ArrayDescriptor arrayDescriptor = new ArrayDescriptor("INSTRUMENTIDS_VARRAY", connection);

			ARRAY sqlarray = new ARRAY(arrayDescriptor, connection, new String []{"1874108"});

			Object[] result = su.executeProcedure(connection, "PKG_GRAFICI.CUR_STOCK_ANAG",
					new Object[] {sqlarray});

			for (int i=0; i < result.length; i++)
			{
				logger.debug("result [" + i + "] = " + result[i]);
				// Only one level of nesting is listed.
				if (result[i]!=null && result[i].getClass().isArray())
				{
					Object[] array = (Object[]) result[i];
					logger.debug(" array.length = " + array.length );
					for(int j=0; j < array.length; j++)
					{
						logger.debug(">>>>> array [" + j + "] = " + array[j]);
					}
				}
			}

			connection.close();
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Returns the live array, not a copy, so changes to it affect later procedure calls.
	 */
	public String[] getParametersToObfuscate() {
		return parametersToObfuscate;
	}

	public void setParametersToObfuscate(String[] parameters) {
		this.parametersToObfuscate = parameters;
	}
}
