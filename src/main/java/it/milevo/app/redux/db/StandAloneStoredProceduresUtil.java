/*
 * Wraps a StoredProceduresUtil so that its descriptor, struct, array and procedure-call methods
 * all run against one connection held by this object, instead of a connection passed on every
 * call. Each public method checks its name or descriptor argument first. When that argument is
 * null or blank, the method logs and throws an IWException with code 111001. Otherwise it
 * delegates to spUtil together with the held connection. setConnection must therefore come before
 * any other call. The object closes that connection when it is replaced or when the object is
 * finalized.
 */
package it.milevo.app.redux.db;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.sql.Connection;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * This class is a similar version of StoredProceduresUtil
 * with the difference that you need a connection
 * to use all its method
 */
public class StandAloneStoredProceduresUtil implements StoredProceduresUtilWrapperI {
  
  /**
   * Every call below passes this connection to spUtil, so it has to be set before the first call.
   * Replacing it closes the earlier one.
   */
  public void setConnection(Connection IN_connection){
    // The identity check stops a caller who passes the same connection again from closing the one
    // about to be kept. Passing null still closes the old connection and leaves the field null.
    if(connection!=null && connection!=IN_connection){
      try {
        connection.close();
      }catch(Exception ex){
        MilevoLog.logError(this,ex);
      }
    }
    // Nothing is checked here, so storing null makes every later delegated call receive a null
    // connection.
    this.connection=IN_connection;
  }
  
  public Connection getConnection(){
    return connection;
  }
  
	/**
	 * One helper per wrapper, created along with the object; every delegated call goes through it.
	 */
	private StoredProceduresUtil spUtil=new StoredProceduresUtil();
	private Connection connection; // closed in finalize
	@Override
	public StructDescriptor createStructDescriptor(String IN_structDescriptorName) throws IWException{
		String idm="StandAloneStoredProceduresUtil.createStructDescriptor(String) - ";
		// Blank means the empty string only, so a name made of spaces passes this check and goes
		// on to spUtil.
		if(IN_structDescriptorName==null || IN_structDescriptorName.equals("")){
			MilevoLog.logError(this,idm+"StructDescriptorName passed is null or blank");
			throw new IWException(idm+"StructDescriptorName passed is null or blank",111001);
		}else{
			// This branch is reached only with a non-empty name, so spUtil never gets null or ""
			// from this method.
			return spUtil.createStructDescriptor(connection, IN_structDescriptorName);
		}
	}
	@Override
	public STRUCT createStruct(Object[] IN_params,StructDescriptor IN_structDescriptor) throws IWException{
		String idm="StandAloneStoredProceduresUtil.createStruct -";
		// Only the descriptor is checked here; a null or empty IN_params array reaches spUtil
		// unchanged.
		if(IN_structDescriptor==null) {
			MilevoLog.logError(this,"Parameter StructDescriptor is null");
			throw new IWException(idm+"Parameter StructDescriptor is null",111001);
		}
		return spUtil.createStruct(connection, IN_params, IN_structDescriptor);
	}
	@Override
	public STRUCT createStruct(Object[] IN_params, String IN_structDescriptorString) throws IWException {
		String idm="StandAloneStoredProceduresUtil.createStruct -";
		if(IN_structDescriptorString==null || IN_structDescriptorString.equals("")){
			MilevoLog.logError(this,"Impossible to create a valid StructDescriptor for "+IN_structDescriptorString);
			throw new IWException(idm+"Impossible to create a valid StructDescriptor for "+IN_structDescriptorString,111001);
		}
		// Unlike the descriptor overload, the name is passed as it stands, so spUtil resolves it
		// using the held connection.
		return spUtil.createStruct(connection, IN_params, IN_structDescriptorString);
	}
	@Override
	public ArrayDescriptor createArrayDescriptor(String IN_arrayDescriptorName) throws IWException{
		String idm="StandAloneStoredProceduresUtil.createArrayDescriptor - ";
		if(IN_arrayDescriptorName==null || IN_arrayDescriptorName.equals("")){
			MilevoLog.logError(this,idm+"ArrayDescriptorName passed is null or blank");
			throw new IWException(idm+"ArrayDescriptorName passed is null or blank",111001);
		}else{
			return spUtil.createArrayDescriptor(connection, IN_arrayDescriptorName);
		}
	}
	@Override
	public ARRAY createArrayParameter(Object[] IN_params,ArrayDescriptor IN_arrayDescriptor) throws IWException{
		String idm="StandAloneStoredProceduresUtil.createArrayParameter -";
		// As in createStruct, only the descriptor is validated and IN_params reaches spUtil as
		// given.
		if(IN_arrayDescriptor==null) {
			MilevoLog.logError(this,"Parameter ArrayDescriptor is null");
			throw new IWException(idm+"Parameter ArrayDescriptor is null",111001);
		}
		return spUtil.createArrayParameter(connection, IN_params, IN_arrayDescriptor);
		
	}
	@Override
	public ARRAY createArrayParameter(Object[] IN_params, String IN_arrayDescriptorString) throws IWException {
		String idm="StandAloneStoredProceduresUtil.createArrayParameter -";
		if(IN_arrayDescriptorString==null || IN_arrayDescriptorString.equals("")){
			MilevoLog.logError(this,"Impossible to create a valid ArrayDescriptor for "+IN_arrayDescriptorString);
			throw new IWException(idm+"Impossible to create a valid ArrayDescriptor for "+IN_arrayDescriptorString,111001);
		}
		return spUtil.createArrayParameter(connection, IN_params, IN_arrayDescriptorString);
	}
	@Override
	public Object[] executeProcedure(String IN_procedureName, Object[] IN_params) throws IWException {
		String idm="StandAloneStoredProceduresUtil.executeProcedure - ";
		if(IN_procedureName==null || IN_procedureName.equals("")){
			MilevoLog.logError(this,"It is impossible to execute a procedure name null or blank");
			throw new IWException(idm+"It is impossible to execute a procedure name null or blank",111001);			
		}else{
			return spUtil.executeProcedure(connection, IN_procedureName, IN_params);
		}
	}
	@Override
	public Object[] executeProcedure(String IN_packageName, String IN_procedureName, Object[] IN_params) throws IWException {
		String idm="StandAloneStoredProceduresUtil.executeProcedure - ";
		// Both names must be non-empty. Either one being null or "" fails with the same message,
		// which mentions only the procedure.
		if((IN_procedureName==null || IN_procedureName.equals("")) || (IN_packageName==null || IN_packageName.equals(""))){
			MilevoLog.logError(this,"It is impossible to execute a procedure name null or blank");
			throw new IWException(idm+"It is impossible to execute a procedure name null or blank",111001);			
		}else{
			// The qualified name is built with a dot: package "PKG_ORDERS" and procedure "SAVE"
			// become "PKG_ORDERS.SAVE". It then takes the same spUtil path as the single-name
			// overload.
			return spUtil.executeProcedure(connection, IN_packageName+"."+IN_procedureName, IN_params);
		}
	}
	@Override
	protected void finalize() throws Throwable {
		try {
			// A failure to close is logged and not rethrown, so finalization ends normally either
			// way.
			if(connection!=null){
				connection.close();
			}
		}catch(Exception ex){
			MilevoLog.logError(this,ex);
		}
	}

}
