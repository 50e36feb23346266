/*
 * Dynamo servlet that runs a stored procedure named by request parameters and hands its results
 * back to the page. service resolves the schema, package and procedure, then collects inputs from
 * parameters named "IN." plus a suffix using QTDynamoHttpServletRequestHelper. It chooses the
 * argument array from which inputs are present and calls the injected
 * StoredProceduresUtilWrapperI. It then flattens the returned array into a Hashtable, sets that
 * table as the OUT parameter and renders the output open parameter. storedProceduresUtilWrapperI
 * must be set before the first request, and the synchronized service handles one request at a time
 * per instance.
 */
package it.milevo.app.redux.db;

import atg.service.resourcepool.JDBCConnectionPool;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.QTDynamoHttpServletRequestHelper;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IWStoreProcedureLite extends DynamoServlet {
	private static final Logger logger= 
	        LoggerFactory.getLogger(IWStoreProcedureLite.class);
	/**
	 * Suffixes recognized after the "IN." prefix of a parameter name; for example IN.IN_USERNAME
	 * carries the username.
	 */
	public static String IN_LOGIN_ID_PARAM = "IN_LOGIN_ID";
	public static String IN_INTERFACE_PARAM = "IN_INTERFACE";
	public static String IN_ID_USER_PARAM = "IN_ID_USER";
	public static String IN_USERNAME_PARAM = "IN_USERNAME";
	public static String IN_PASSWORD_PARAM = "IN_PASSWORD";
	public static String IN_DOMINIO_PARAM = "IN_DOMINIO";
	public static String IN_IP_ADDRESS = "IN_IP_ADDRESS";
	
	private JDBCConnectionPool connectionPool;	
	protected StoredProceduresUtilWrapperI storedProceduresUtilWrapperI;
	/**
	 * Used whenever the SCHEMA parameter is missing or empty.
	 */
	private String defaultSchema;

	public JDBCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(JDBCConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}


	public StoredProceduresUtilWrapperI getStoredProceduresUtilWrapperI() {
		return storedProceduresUtilWrapperI;
	}

	public void setStoredProceduresUtilWrapperI(StoredProceduresUtilWrapperI storedProceduresUtilWrapperI) {
		this.storedProceduresUtilWrapperI = storedProceduresUtilWrapperI;
	}


	public synchronized void service(DynamoHttpServletRequest request,
			DynamoHttpServletResponse response) throws ServletException, IOException {
		//Receive Parameters
		String schemaName = request.getParameter("SCHEMA");
		logger.debug("schemaName = " + schemaName);
		
		if (schemaName==null)
			schemaName=getDefaultSchema();
		if(schemaName.equals(""))
			schemaName=getDefaultSchema();

		String packageName =request.getParameter("PACKAGE"); 
		logger.debug("packageName = " + packageName);
		
		// A missing or empty PACKAGE becomes "%", so schema S gives the qualified name "S.%".
		if (packageName==null)
			packageName="%";

		if(packageName.equals(""))
			packageName="%";
		
		String procedureName=request.getParameter("PROCEDURE");

		QTDynamoHttpServletRequestHelper dynamoHttpServletRequestHelper=  new QTDynamoHttpServletRequestHelper();	 
		Hashtable dummyHash=dynamoHttpServletRequestHelper.getDynamoParameters(request);
		String username = null;
		String password = null;
		String dominio = null;
		String login_id = null;
		String provenienza = null;
		String id_user = null;
		String ip_address = null;

		// Only keys starting with "IN." are considered, and substring(3) strips that prefix, so
		// IN.IN_ID_USER yields IN_ID_USER.
		Enumeration e = dummyHash.keys(); // recupero i parametri in INPUT
		while (e.hasMoreElements()) {
			String keyP= (String) e.nextElement();	
			if(keyP.startsWith("IN.")){
				String start = keyP.substring(3);

				if (start.equals(IN_LOGIN_ID_PARAM)){
					login_id = (dummyHash.get(keyP)  != null) ? dummyHash.get(keyP).toString() :null;
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - login_id : " + login_id);
				}else if (start.equals(IN_INTERFACE_PARAM)){
					provenienza =  (dummyHash.get(keyP)  != null) ? dummyHash.get(keyP).toString() :null;
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - provenienza : " + provenienza);
				}else if (start.equals(IN_ID_USER_PARAM)){
					id_user =  (dummyHash.get(keyP)  != null) ? dummyHash.get(keyP).toString() :null;
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - id_user : " + id_user);
				}else if (start.equals(IN_USERNAME_PARAM)){
					username =  (dummyHash.get(keyP)  != null) ? dummyHash.get(keyP).toString() :null;
					// The username and password values are never written to the debug log; fixed
					// placeholder text is logged instead.
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - username : yyyyyyyy");
				}else if (start.equals(IN_PASSWORD_PARAM)){
					password =  (dummyHash.get(keyP) != null) ? dummyHash.get(keyP).toString() :null;
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - password : xxxxxxxx");
				}else if (start.equals(IN_DOMINIO_PARAM)){
					dominio=   (dummyHash.get(keyP) != null) ? dummyHash.get(keyP).toString() :null;
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - password : xxxxxxxx");
				}else if (start.equals(IN_IP_ADDRESS)){
					ip_address=   (dummyHash.get(keyP) != null) ? dummyHash.get(keyP).toString() :null;
					if (isLoggingDebug())
						logger.debug("Getting IN----->key: " + start + " - ip_address : " + ip_address);
				}
			}

		}

		// Picks the arguments by priority. A username means a login call: with a domain it passes
		// username, password and domain, dropping any IP address; without a domain it passes
		// username, password and the IP address if one was given. Without a username it passes
		// IN_ID_USER alone. Failing that, it passes IN_LOGIN_ID with IN_INTERFACE, which may be
		// null. With none of these, inParam stays null.
		Object[] inParam = null; //passo i parametri in Ingresso
		if (username != null){ //in caso di Login
			if(dominio == null){
				if(ip_address != null){
					inParam = new Object[] {username,password,ip_address};
				}else{
					inParam = new Object[] {username,password};
				}
			}else{
				inParam = new Object[] {username,password,dominio};
			}
		} else if (id_user != null){
			inParam = new Object[] {id_user};
		} else if (login_id != null){
			inParam = new Object[] {login_id,provenienza};
		} 

		Object[] out = null;
		//esecuzione della store Procedure
		try {
			logger.debug("schemaName.packageName = " +schemaName+"."+packageName + " procedureName = "+procedureName );
			// Schema and package are joined with a dot, so schema S and package P give "S.P". An
			// IWException is printed and leaves out null, so the page then receives an empty OUT
			// table.
			out=storedProceduresUtilWrapperI.executeProcedure(schemaName+"."+packageName, procedureName, inParam);
			logger.debug("IWStoreProcedureLite RESULT ----> " + DataTools.arrayToString(out));
		} catch (IWException e1) {
			e1.printStackTrace();
		}

		// ERR_CODE comes from the second-to-last element and is set only when the result has more
		// than two elements; for a 4-element array it is out[2].
		Hashtable outHash = new Hashtable();
		//Aggiungere il codice di errore della procedura 
		if (out!=null && out.length>2)
			outHash.put("ERR_CODE", out[out.length-2]);
		//Nominare il result della procedura
		if (out!=null)
			getOutputResult(out, outHash);
		logger.debug(">>>> FINAL RESULT = " + outHash);
		//Settare nella risposta il risultato della Procedura
		request.setParameter("OUT",outHash);
		request.serviceParameter("output",request,response);	

	}
	
	/**
	 * Runs the same call as service without any request handling, and returns null when the
	 * procedure throws IWException.
	 */
	public Object[] executeProcedure(String schemaName,String packageName,String procedureName,Object[] inParam){
		Object[] out = null;
		//esecuzione della store Procedure
		try {
			logger.debug("schemaName.packageName = " +schemaName+"."+packageName + " procedureName = "+procedureName );
			out=storedProceduresUtilWrapperI.executeProcedure(schemaName+"."+packageName, procedureName, inParam);
			logger.debug("IWStoreProcedureLite RESULT ----> " + DataTools.arrayToString(out));
		} catch (IWException e1) {
			e1.printStackTrace();
		}
		
		return out;
	}
	/**
	 * Flattens the result recursively: Hashtable entries are merged by key, nested arrays are
	 * walked by this same method, and other non-null values are stored as OUT_ plus their index
	 * within their own array. For example {"A", {"B"}} first stores OUT_0=A, then the inner "B"
	 * overwrites OUT_0. A returned Hashtable holding an ERR_CODE key replaces the value set
	 * earlier in service.
	 */
	private void getOutputResult(Object[] in,Hashtable out){
		for (int i=0;i<in.length;i++){
			Object o=in[i];
			if (o!=null && (o instanceof Hashtable)){
				getOutputResult_0((Hashtable)o,out);
			}
			else if (o!=null && o.getClass().isArray())
				getOutputResult((Object[])o,out);
			else if (o != null){
				out.put("OUT_"+ i, o);
				logger.debug("IWStoreProcedureLite---> object OUT_"+ i + " = " + o);
			}
		}
	}


	/**
	 * Copies every entry of a returned Hashtable into the output, casting keys to String, and an
	 * entry replaces any existing value with the same key.
	 */
	private void getOutputResult_0(Hashtable in,Hashtable out){
		Enumeration en=in.keys();
		while (en.hasMoreElements()){
			String key=(String)en.nextElement();
			out.put(key,in.get(key));
		}

	}

	public String getDefaultSchema() {
		return defaultSchema;
	}

	public void setDefaultSchema(String defaultSchema) {
		this.defaultSchema = defaultSchema;
	}

}
