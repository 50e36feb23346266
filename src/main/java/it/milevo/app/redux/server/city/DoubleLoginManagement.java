/*
 * Servlet that reads username, password and an optional IP address from the request, runs the
 * stored procedure CUR_FROM_USERNAME_IMPL_OAM_FID in MILEVO.PKG_LOAD_PROFILE through the injected
 * wrapper, and flattens its output array into a Hashtable. It then adjusts that table by the
 * migration state found in it and publishes it as OUT before rendering the "output" oparam. The
 * connection pool and middle-tier services are only held through their accessors here.
 */
package it.milevo.app.redux.server.city;

import atg.service.resourcepool.JDBCConnectionPool;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.QTDynamoHttpServletRequestHelper;

import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;

public class DoubleLoginManagement extends DynamoServlet {
	
	/**
	 * Names without the prefix: valFromHashtable adds "IN.", so the key actually read is e.g.
	 * "IN.IN_USERNAME".
	 */
	public static String IN_LOGIN_ID_PARAM = "IN_LOGIN_ID";
	
	public static String IN_INTERFACE_PARAM = "IN_INTERFACE";

	public static String IN_ID_USER_PARAM = "IN_ID_USER";
	
	public static String IN_USERNAME_PARAM = "IN_USERNAME";
	
	public static String IN_PASSWORD_PARAM = "IN_PASSWORD";
	
	public static String IN_DOMINIO_PARAM = "IN_DOMINIO";
	
	public static String IN_IP_ADDRESS = "IN_IP_ADDRESS";
	
	private JDBCConnectionPool connectionPool;
	
	private StoredProceduresUtilWrapperI storedProceduresUtilWrapperI;
	
	private MiddleTierServices middleTierServices;
	
	
	public JDBCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(JDBCConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}
	
	
	public StoredProceduresUtilWrapperI getStoredProceduresUtilWrapperI() {
		return storedProceduresUtilWrapperI;
	}

	public void setStoredProceduresUtilWrapperI(
			StoredProceduresUtilWrapperI IN_storedProceduresUtilWrapperI) {
		this.storedProceduresUtilWrapperI = IN_storedProceduresUtilWrapperI;
	}


	
	public MiddleTierServices getMiddleTierServices() {
		return middleTierServices;
	}

	public void setMiddleTierServices(MiddleTierServices middleTierServices) {
		this.middleTierServices = middleTierServices;
	}

	
	private String valFromHashtable(Hashtable hashtable, String start, boolean log) {
		String key = "IN." + start;
		Object v = hashtable.get(key);

		if (isLoggingDebug()) {
			if (log)
				logDebug("Getting IN----->key: " + key + " -> " + v);
			else
				logDebug("Getting IN----->key: " + key);
		}
		return (v != null) ? v.toString() : null;
	}
	
	

	public synchronized void service (DynamoHttpServletRequest request,
			DynamoHttpServletResponse response)throws ServletException, IOException {
		logInfo("start DoubleLoginManagement.service");
		Hashtable parameters = new QTDynamoHttpServletRequestHelper().getDynamoParameters(request);
		
		// The password is read with log false so its value never reaches the debug log, while the
		// IP value does.
		String username = valFromHashtable(parameters,IN_USERNAME_PARAM,false);
		String password = valFromHashtable(parameters,IN_PASSWORD_PARAM,false);
		String ipAddress = valFromHashtable(parameters,IN_IP_ADDRESS,true);
		
		Object[] inParam = null;
		
		// l'indirizzo IP viene passato alla store solo se presente
		if (ipAddress!=null){
			inParam = new Object[] {username,password,ipAddress};
		}else{
			inParam = new Object[] {username,password};
		}
		
		Object[] out = null;
		// An IWException leaves out null, which later yields ERR_CODE -1 and no profile data.
		try {
			logInfo("lancio store CUR_FROM_USERNAME_IMPL_OAM_FID : "+username+" - ***** - "+ipAddress);
			out = storedProceduresUtilWrapperI.executeProcedure("MILEVO.PKG_LOAD_PROFILE","CUR_FROM_USERNAME_IMPL_OAM_FID", inParam);
			logInfo("Result - out:" + DataTools.arrayToString(out));
		} catch (IWException e1) {
			logError("IWException : " , e1);
			e1.printStackTrace();
		}
		
		String errorCode = "-1";
		Hashtable outHash = new Hashtable();
		// The second-last element is the error code; ERR_CODE stores the raw object while
		// errorCode keeps its trimmed string for the comparison below, and a null slot gives
		// ERR_CODE -1.
		if (out != null && out.length > 2) {
			Object err = out[out.length - 2];
			if (err != null)
				errorCode = err.toString().trim();
			else
				err = -1;
			outHash.put("ERR_CODE", err);
		}
		if (out == null)
			outHash.put("ERR_CODE", -1);
		
		
		
		// Copies the whole result into outHash; a nested Hashtable holding ERR_CODE would
		// overwrite the value just set.
		getOutputResult(out, outHash);
		
		// Migration checks apply only when the code is exactly "0", and STATO_MIGR_OAM is present
		// only if a Hashtable in the result supplied it.
		if ("0".equals(errorCode))
		{
			if ("MIGRATO".equals(outHash.get("STATO_MIGR_OAM")))
			{
				outHash.put("CHECK_CHIAVE_STATO_QT", "0");
			}
			else if ("MIGRA_FORZATO".equals(outHash.get("STATO_MIGR_OAM")))
			{
				// The forced-migration state discards all profile data, leaving only ERR_CODE
				// 667060.
				outHash = new Hashtable();
				outHash.put("ERR_CODE", 667060);
				logError("errore nel login per "+username+" - utenze in stato MIGRA_FORZATO");
			}
		}
		
		logInfo(">>>> DLM FINAL RESULT = " + outHash);
		request.setParameter("OUT", outHash);
		request.serviceParameter("output", request, response);
		
		
		
	}
		
	
	/**
	 * Walks the result recursively: Hashtables are merged key by key, nested arrays are walked
	 * with their own indexes, and other non-null values go in as "OUT_" plus index; because inner
	 * indexes restart at 0, an inner OUT_0 overwrites an outer one.
	 */
	private void getOutputResult(Object[] in,Hashtable out)
	{
		if (in == null)
			return;
		for(int i=0;i<in.length;i++)
		{
			Object o = in[i];
			if (o!=null && o instanceof Hashtable)
				getOutputResult_0((Hashtable)o, out);
			else if (o!=null && o.getClass().isArray())
				getOutputResult((Object[])o, out);
			else if (o!=null)
			{
				out.put("OUT_"+i, o);
				logDebug("IWStoreProcedureLite---> object OUT_"+i+" = "+o);
			}
		}
	}
	
	/**
	 * Keys are cast to String, and later tables overwrite earlier ones on duplicate keys.
	 */
	@SuppressWarnings("unchecked")
	private void getOutputResult_0(Hashtable in,Hashtable out)
	{
		for(Enumeration en = in.keys();en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			out.put(key, in.get(key));
		}
	}
	
	
}
