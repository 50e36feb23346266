package it.milevo.app.redux.db.qt;

import atg.service.resourcepool.JDBCConnectionPool;
import atg.service.resourcepool.MonitoredConnection;
import atg.service.resourcepool.ResourceObject;

import it.milevo.app.redux.db.StoredProceduresUtil;
import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import oracle.jdbc.driver.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * Classe che fornisce le funzionalità generali riguardanti l'esecuzione di Stored Procedures su database Oracle,
 * usando connessioni ottenute da un JDBCConnectionPool di Dynamo e delegando il lavoro a StoredProceduresUtil.<br>
 * In particolare, la classe consente di convertire un Object[] di parametri in un STRUCT ORACLE oppure in un ARRAY ORACLE
 * richiedendo al chiamante di specificare il relativo StructureDescriptor o ArrayDescriptor.
 */
public class DynamoStoredProceduresUtil extends StoredProceduresUtil implements StoredProceduresUtilWrapperI {
	
	/**
	 * Must be set before any call. While it is null, every checkout throws a NullPointerException,
	 * which checkOutConnection turns into IWException 111000.
	 */
	private JDBCConnectionPool connectionPool = null;
	private StoredProceduresUtil spUtil = null;

	public JDBCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(JDBCConnectionPool IN_connectionPool) {
		this.connectionPool = IN_connectionPool;
	}
	
	public DynamoStoredProceduresUtil() {
		
		// All work and all settings (rowNum, nullField, logging flags) go to this separate
		// instance. The accessors below forward to it, so values set through this class are read
		// back from spUtil, not from the inherited fields.
		spUtil = new StoredProceduresUtil();
	}
	
//-----------------------------------------------------------------------	
	
	/**
	 * Metodo che permette la creazione di un ArrayDescriptor di tipo Oracle.
	 * @param IN_arrayDescriptorName DB type name dell'array da ottenere
	 * @return ArrayDescriptor
	 * @throws IWException
	 */
	public ArrayDescriptor createArrayDescriptor
				(String IN_arrayDescriptorName) 
		throws IWException {
		
		String idm = "DynamoStoredProceduresUtil.createArrayDescriptor - ";
		
		MonitoredConnection monitoredConnection = null;
		
//-------	Check preliminari
		
		if(IN_arrayDescriptorName==null || IN_arrayDescriptorName.equals("")) {

			// Null or empty names are refused before a connection is taken. Only an exact empty
			// string counts as blank, so a name of spaces still goes to the delegate.
			MilevoLog.logError(this, idm + "ArrayDescriptorName passed is null or blank");
			throw new IWException(idm + "ArrayDescriptorName passed is null or blank", 
					111001);
		}
		
		// Each call checks out its own connection and checks it in again in finally, whether the
		// delegate returns or throws. No connection is kept between calls.
		try {
			monitoredConnection = checkOutConnection();
			// The pool must hand out Oracle driver connections. Any other wrapped type fails this
			// cast with a ClassCastException, which is not an IWException and so passes through
			// unwrapped, though finally still checks the connection in.
			return spUtil.createArrayDescriptor((OracleConnection)monitoredConnection.getWrapped(),IN_arrayDescriptorName);
		} catch(IWException ex) {
			
			throw ex;	
			
		} finally {

			// releaseConnection logs a failed check-in, and then it is dropped here. It never
			// replaces the returned value or an exception already in flight.
			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(Exception ex) {}
		}
	}
	
//-----------------------------------------------------------------------
	
	/**
	 * Metodo che permette la creazione di un StructDescriptor di tipo Oracle.
	 * @param IN_structDescriptorName DB type name della struttura da ottenere
	 * @return StructDescriptor
	 * @throws IWException
	 */
	public StructDescriptor createStructDescriptor
		(String IN_structDescriptorName) 
		throws IWException {

		String idm = "DynamoStoredProceduresUtil.createStructDescriptor - ";
		
		MonitoredConnection monitoredConnection = null;
		
//-------	Check preliminari
		
		if(IN_structDescriptorName==null || IN_structDescriptorName.equals("")) {

			MilevoLog.logError(this, idm + "ArrayDescriptorName passed is null or blank");
			throw new IWException(idm + "ArrayDescriptorName passed is null or blank", 
					111001);
		}
		
		try {
			monitoredConnection = checkOutConnection();
			return spUtil.createStructDescriptor((OracleConnection)monitoredConnection.getWrapped(),IN_structDescriptorName);
		} catch(IWException ex) {
			
			throw ex;	
			
		} finally {

			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(Exception ex) {}
		}
	}
	
//-----------------------------------------------------------------------	
	
	/**
	 * Metodo che prende in ingresso un Object[] e un StructDescriptor, e ritorna un oggetto di tipo
	 * oracle.sql.STRUCT
	 * @param IN_params
	 * @param IN_structDescriptor
	 * @return oracle.sql.STRUCT
	 * @throws IWException
	 */
	public STRUCT createStruct( 
			Object[] IN_params, 
			StructDescriptor IN_structDescriptor) 
	throws IWException {
		
		String idm = "DynamoStoredProceduresUtil.createStruct -";
		STRUCT result = null;
		MonitoredConnection monitoredConnection = null;
		
		try {
			// Validation failures use code 111001, while pool and check-in failures use 111000.
			// Callers can tell the two apart by the code.
			if(IN_structDescriptor==null) {

				MilevoLog.logError(this, idm + "Parameter StructDescriptorName is null");
				throw new IWException(idm + "Parameter StructDescriptorName is null", 
						111001);
			}

			monitoredConnection = checkOutConnection();
			result = spUtil.createStruct((OracleConnection)monitoredConnection.getWrapped(),IN_params,IN_structDescriptor);

		} catch(IWException ex) {

			throw ex;

		} finally {

			// Catching only IWException is enough here, because releaseConnection wraps every
			// exception it meets into an IWException.
			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(IWException ex) {}
		}
		return result;
	}
	
//-----------------------------------------------------------------------	
	
	public STRUCT createStruct(
			Object[] IN_params, 
			String IN_structDescriptorString) 
	throws IWException {

		String idm = "DynamoStoredProceduresUtil.createStruct(Object[],String) -";
		STRUCT result = null;
		MonitoredConnection monitoredConnection = null;
		
		try {
			if(IN_structDescriptorString==null || IN_structDescriptorString.equals("")) {
				MilevoLog.logError(this, idm + "Impossible to create a valid StructDescriptor for " + IN_structDescriptorString);
				throw new IWException(idm + "Impossible to create a valid StructDescriptor for " + IN_structDescriptorString,
						111001);
			}

			monitoredConnection = checkOutConnection();
			// This overload passes the type name to the delegate, which builds the descriptor on
			// the same checked-out connection.
			result = spUtil.createStruct((OracleConnection)monitoredConnection.getWrapped(),IN_params,IN_structDescriptorString);
		
		} catch(IWException ex) {
		
			throw ex;
			
		} finally {

			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(Exception ex) {}
		}
		return result;
	}
	
//-----------------------------------------------------------------------	
	
	public ARRAY createArrayParameter( 
			Object[] IN_params, 
			ArrayDescriptor IN_arrayDescriptor) 
	throws IWException {

		String idm = "DynamoStoredProceduresUtil.createArrayParameter -";
		ARRAY result = null;
		MonitoredConnection monitoredConnection = null;

		try {
			if(IN_arrayDescriptor==null) {
				MilevoLog.logError(this, idm + "Parameter ArrayDescriptor is null");
				throw new IWException(idm + "Parameter ArrayDescriptor is null", 
						111001);
			}
			
			monitoredConnection = checkOutConnection();
			result = spUtil.createArrayParameter((OracleConnection)monitoredConnection.getWrapped(),IN_params,IN_arrayDescriptor);

		} catch(IWException ex) {

			throw ex;

		} finally {

			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(IWException ex) {}
		}
		return result;
	}
	
//-----------------------------------------------------------------------	
	
	public ARRAY createArrayParameter( 
			Object[] IN_params, 
			String IN_arrayDescriptorString) 
	throws IWException {

		String idm = "DynamoStoredProceduresUtil.createArrayParameter -";
		ARRAY result = null;
		MonitoredConnection monitoredConnection = null;

		try {
			if(IN_arrayDescriptorString==null || IN_arrayDescriptorString.equals("")) {
				MilevoLog.logError(this, idm + "Impossible to create a valid ArrayDescriptor for " + IN_arrayDescriptorString);
				throw new IWException(idm + "Impossible to create a valid ArrayDescriptor for " + IN_arrayDescriptorString,
						111001);
			}

			monitoredConnection = checkOutConnection();
			result = spUtil.createArrayParameter((OracleConnection)monitoredConnection.getWrapped(),IN_params,IN_arrayDescriptorString);
			
		} catch(IWException ex) {
			
			throw ex;
			
		} finally {

			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(Exception ex) {}
		}
		return result;
	}

//-----------------------------------------------------------------------
	
	/**
	 * Metodo che permette la chiamata di una stored procedure su un database Oracle, specificando
	 * tutti i parametri in input.
	 * @param IN_packageName
	 * @param IN_procedureName
	 * @param IN_params
	 * @return
	 * @throws IWException
	 */
	public Object[] executeProcedure(
			String IN_packageName, 
			String IN_procedureName, 
			Object[] IN_params) 
	throws IWException {
		
		String idm = "DynamoStoredProceduresUtil.executeProcedure - ";
		MonitoredConnection monitoredConnection = null;
		Object[] result;
		
		// Only the procedure name is checked. The package name and the params array reach the
		// delegate unchecked, null included.
		try {
			// Check parametri in ingresso
			if(IN_procedureName==null || IN_procedureName.equals( "")) {
				MilevoLog.logError(this, "It is impdossible to execute a procedure name null or blank");
				throw new IWException("It is impossible to execute a procedure name null or blank", 
						111001);
			}
			
			// Recupero la connessione attuale
			monitoredConnection = checkOutConnection();
			result = spUtil.executeProcedure((OracleConnection)monitoredConnection.getWrapped(),IN_packageName, IN_procedureName, IN_params);
			
		} catch(IWException ex) {

			throw ex;

		} finally {

			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(Exception ex) {}
		}
		return result;
	}
	
//-----------------------------------------------------------------------		
	
	/**
	 * Metodo che permette la chiamata di una stored procedure su un database Oracle, per la chiamata
	 * di procedure non all'interno di packages. La connessione è ottenuta dal JDBCConnectionPool
	 * configurato.
	 * @param IN_procedureName
	 * @param IN_params
	 * @return
	 * @throws IWException
	 */
	public Object[] executeProcedure(
			String IN_procedureName, 
			Object[] IN_params) 
	throws IWException {
		
		String idm = "DynamoStoredProceduresUtil.executeProcedure - ";
		MonitoredConnection monitoredConnection = null;
		Object[] result;
		
		try {
			// Check parametri in ingresso
			if(IN_procedureName==null || IN_procedureName.equals( "")) {
				MilevoLog.logError(this, "It is impossible to execute a procedure name null or blank");
				throw new IWException("It is impossible to execute a procedure name null or blank", 
						111001);
			}
			
			// Recupero la connessione attuale
			monitoredConnection = checkOutConnection();
			// Same flow as the packaged overload, but the delegate is called without a package
			// name.
			result = spUtil.executeProcedure((OracleConnection)monitoredConnection.getWrapped(),IN_procedureName, IN_params);
			
		} catch(IWException ex) {

			throw ex;

		} finally {

			try {
				if(monitoredConnection!=null) {
					releaseConnection(monitoredConnection);
				}
			} catch(Exception ex) {}
		}
		return result;
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Imposta il valore della variabile rowNum.
	 * @param rowNum
	 */
	public void setRowNum(int rowNum) {
		
		spUtil.setRowNum(rowNum);
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Ritorna il valore della variabile rowNum.
	 * @return int
	 */
	public int getRowNum() {
		
		return spUtil.getRowNum();
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Ritorna il valore della variabile di debug
	 * @return boolean
	 */
	public boolean isLoggingDebug() {
		
		return spUtil.isLoggingDebug();
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Imposta il valore della variabile di debug
	 * @param IN_value
	 */
	public void setLoggingDebug(boolean IN_value) {
		
		spUtil.setLoggingDebug(IN_value);
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Ritorna il valore della variabile di error
	 * @return boolean
	 */
	public boolean isLoggingError() {
		
		return spUtil.isLoggingError();
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Imposta il valore della variabile di error
	 * @param IN_value
	 */
	public void setLoggingError(boolean IN_value) {
		
		spUtil.setLoggingError(IN_value);
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Ritorna il valore della variabile di warning
	 * @return boolean
	 */
	public boolean isLoggingWarning() {
		
		return spUtil.isLoggingWarning();
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Imposta il valore della variabile di warning
	 * @param IN_value
	 */
	public void setLoggingWarning(boolean IN_value) {
		
		spUtil.setLoggingWarning(IN_value);
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Ritorna il valore della variabile di info
	 * @return boolean
	 */
	public boolean isLoggingInfo() {
		
		return spUtil.isLoggingInfo();
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Imposta il valore della variabile di info
	 * @param IN_value
	 */
	public void setLoggingInfo(boolean IN_value) {
		
		spUtil.setLoggingInfo(IN_value);
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Imposta il valore della variabile di nullfield
	 * @param nullField
	 */
	public void setNullField(String nullField) {
		
		spUtil.setNullField(nullField);
	}
	
	//-----------------------------------------------------------------------		
	
	/**
	 * Ottiene il valore della variabile di nullfield
	 * @return String
	 */
	public String getNullField() {

		return spUtil.getNullField();
	}
	
//-----------------------------------------------------------------------
	
	private MonitoredConnection checkOutConnection() 
		throws IWException {
		
		String idm = "DynamoStoredProceduresUtil.checkOutConnection - ";

		try {
			MonitoredConnection connection;

			// This follows the delegate's debug flag, since isLoggingDebug forwards to spUtil.
			if(isLoggingDebug()) {
				MilevoLog.logDebug(this, "Check out connection");
			}
			
			// The owner name given to the pool is this object's toString(), so every checkout is
			// recorded against this instance.
			ResourceObject resource = connectionPool.checkOut(this.toString());
			connection = (MonitoredConnection)resource.getResource();
			if(resource==null || connection==null) {
				
				MilevoLog.logError(this, idm + "Impossible to obtain a valid connection from JDBCConnectionPool");
				throw new Exception(idm + "Impossible to obtain a valid connection from JDBCConnectionPool");
			}
			return connection;

		} catch ( Exception ex ) {

			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			// Any failure here, including an unset pool or an empty checkout, leaves as
			// IWException 111000, with this method's prefix added to the original message.
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}

	}
	
//-----------------------------------------------------------------------
	
	private void releaseConnection(MonitoredConnection IN_connection) 
	throws IWException { 

		String idm = "DynamoStoredProceduresUtil.releaseConnection - ";
		
		try {

			if(isLoggingDebug()) {
				MilevoLog.logDebug(this, idm + "Check in resource " + IN_connection.toString());
			}		

			// The pool gets back the ResourceObject wrapping the connection, the same kind of
			// object that checkOut returned.
			connectionPool.checkIn(IN_connection.getResourceObject());
			
		} catch(Exception ex) {

			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
}
