// Stand-in for the bank's Oracle database: the stored procedures behind the project's
// StoredProceduresUtilWrapperI (StoredProceduresUtil.properties names it). Each procedure name is looked up
// in the ProcedureSet classes listed in procedureSets and runs on a connection of the JDBC pool; the OUT
// parameters come back already converted as the project's StoredProceduresUtil converts them (cursors as
// Hashtable[], VARRAYs as Object[], numbers as BigDecimal), the error code and message last.
// ARRAY and STRUCT parameters are made by BankTypes without an Oracle connection.
// DynamoStoredProceduresUtil stays in the code for an Oracle installation.
package bankdb;

import atg.nucleus.GenericService;
import atg.service.resourcepool.JDBCConnectionPool;
import atg.service.resourcepool.MonitoredConnection;
import atg.service.resourcepool.ResourceObject;

import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class BankStoredProcedures extends GenericService implements StoredProceduresUtilWrapperI {

	private JDBCConnectionPool connectionPool;
	private String[] procedureSets = new String[0];
	private List<ProcedureSet> sets;

	public JDBCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(JDBCConnectionPool pConnectionPool) {
		connectionPool = pConnectionPool;
	}

	public String[] getProcedureSets() {
		return procedureSets;
	}

	public void setProcedureSets(String[] pProcedureSets) {
		procedureSets = pProcedureSets;
		sets = null;
	}

	private synchronized List<ProcedureSet> sets() throws IWException {
		if (sets == null) {
			List<ProcedureSet> list = new ArrayList<ProcedureSet>();
			for (String name : procedureSets) {
				try {
					list.add((ProcedureSet) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					throw new IWException("BankStoredProcedures - procedure set " + name + ": " + e, 111000, e);
				}
			}
			sets = list;
		}
		return sets;
	}

	public Object[] executeProcedure(String pProcedure, Object[] pParams) throws IWException {
		String idm = "BankStoredProcedures.executeProcedure - ";
		ProcedureSet.Procedure procedure = null;
		if (pProcedure != null)
			for (ProcedureSet set : sets())
				if ((procedure = set.get(pProcedure.trim())) != null)
					break;
		if (procedure == null) {
			MilevoLog.logError(this, idm + "procedure not found: " + pProcedure);
			throw new IWException(idm + "ORA-06550: procedure " + pProcedure + " must be declared", 111000);
		}
		ResourceObject resource = null;
		try {
			resource = connectionPool.checkOut(getAbsoluteName());
			Connection connection = ((MonitoredConnection) resource.getResource()).getWrapped();
			return procedure.call(connection, pParams == null ? new Object[0] : pParams);
		} catch (IWException e) {
			throw e;
		} catch (Exception e) {
			MilevoLog.logError(this, e);
			throw new IWException(idm + pProcedure + ": " + e.getMessage(), 111000, e);
		} finally {
			if (resource != null)
				connectionPool.checkIn(resource);
		}
	}

	public Object[] executeProcedure(String pPackage, String pProcedure, Object[] pParams) throws IWException {
		return executeProcedure(pPackage + "." + pProcedure, pParams);
	}

	public ArrayDescriptor createArrayDescriptor(String pName) throws IWException {
		if (pName == null || pName.equals(""))
			throw new IWException("BankStoredProcedures.createArrayDescriptor - ArrayDescriptorName passed is null or blank", 111001);
		// Any non-blank name gives a descriptor without looking the type up, while ojdbc's
		// ArrayDescriptor.createDescriptor reads the type from the database and fails on a name it
		// doesn't find there.
		return BankTypes.arrayDescriptor(pName);
	}

	public StructDescriptor createStructDescriptor(String pName) throws IWException {
		if (pName == null || pName.equals(""))
			throw new IWException("BankStoredProcedures.createStructDescriptor - StructDescriptorName passed is null or blank", 111001);
		// Any non-blank name gives a struct descriptor here as well, with no attributes read from
		// the database as ojdbc's StructDescriptor.createDescriptor reads them.
		return BankTypes.structDescriptor(pName);
	}

	public STRUCT createStruct(Object[] pParams, StructDescriptor pDescriptor) throws IWException {
		return BankTypes.struct(pDescriptor, pParams);
	}

	public STRUCT createStruct(Object[] pParams, String pDescriptor) throws IWException {
		return createStruct(pParams, createStructDescriptor(pDescriptor));
	}

	public ARRAY createArrayParameter(Object[] pParams, ArrayDescriptor pDescriptor) throws IWException {
		return BankTypes.array(pDescriptor, pParams);
	}

	public ARRAY createArrayParameter(Object[] pParams, String pDescriptor) throws IWException {
		return createArrayParameter(pParams, createArrayDescriptor(pDescriptor));
	}
}
