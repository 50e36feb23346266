/*
 * Declares the stored-procedure helpers of StoredProceduresUtil without the Connection argument,
 * so the connection must come from the implementation. The descriptor, struct and array factories
 * mirror their counterparts one to one.
 */
package it.milevo.app.redux.db;

import it.milevo.util.IWException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public interface StoredProceduresUtilWrapperI {

	ArrayDescriptor createArrayDescriptor(String arrayDescriptorName) throws IWException;

	StructDescriptor createStructDescriptor(String structDescriptorName) throws IWException;

	STRUCT createStruct(Object [] pams, StructDescriptor descr) throws IWException;

	STRUCT createStruct(Object[] params, String descr) throws IWException ;

	ARRAY createArrayParameter(Object[] params, ArrayDescriptor descriptor) throws IWException;

	ARRAY createArrayParameter(Object[] params, String descriptorName) throws IWException ;

	/**
	 * Takes a bare procedure name, while the next method adds a package name, as in
	 * StoredProceduresUtil.executeProcedure.
	 */
	Object[] executeProcedure(String procedureToExecute, Object[] params) throws IWException;

	Object[] executeProcedure(String packageToExecute, String procedureToExecute,	Object[] params) throws IWException;

}
