/*
 * Servlet that checks a token and a technical user taken from the request, asks the agent's
 * checkD4 at the configured endpoint to resolve the user, then runs the login lookup through
 * userAgent. It publishes a result Hashtable as the OUT parameter and renders the "output" oparam.
 * Each failing step leaves ERR_CODE and ERR_MESSAGE with the credential keys blanked by
 * setOutPutError, and later steps run only when the flags set by earlier ones allow. The agent
 * field is static, so setting it on any instance changes it for every instance and for the static
 * createCd4Request; service is synchronized, so requests are handled one at a time per instance.
 */
package it.milevo.app.redux.server.city;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.QTDynamoHttpServletRequestHelper;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.agents.FideuramAgent;
import it.milevo.app.redux.server.agents.UserAgent;
import it.milevo.app.redux.server.jsonobjects.CheckD4Request;
import it.milevo.app.redux.server.jsonobjects.CheckD4Response;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;

public class D4LoginManagement  extends DynamoServlet{
	
	/**
	 * Static: shared by all instances and read by the static createCd4Request, so it must be set
	 * through setFideuramAgent before either path runs.
	 */
	static FideuramAgent fideuramAgent;
	UserAgent userAgent;

	private String endpointCheckD4 ;
	
	public FideuramAgent getFideuramAgent() {
		return fideuramAgent;
	}

	public void setFideuramAgent(FideuramAgent fideuramAgent) {
		D4LoginManagement.fideuramAgent = fideuramAgent;
	}
	
	public UserAgent getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(UserAgent userAgent) {
		
		this.userAgent = userAgent;
	}
	
	
	public String getEndpointCheckD4() {
		return endpointCheckD4;
	}

	public void setEndpointCheckD4(String endpointCheckD4) {
		this.endpointCheckD4 = endpointCheckD4;
	}


	/**
	 * Reads the key "IN." + start, e.g. start "X" reads "IN.X"; the value is written to the debug
	 * log only when log is true, and a missing key yields null.
	 */
	private String valFromHashtable(Hashtable hashtable,String start,boolean log)
	{
		String key="IN."+start;
		Object v = hashtable.get(key);
		
		if(isLoggingDebug())
		{
			if (log)
				logDebug("Getting IN----->key: "+key+" -> "+v);
			else
				logDebug("Getting IN----->key: "+key);
		}
		return (v != null) ? v.toString() : null;
	}
	
	
	public synchronized void service (DynamoHttpServletRequest request,
			DynamoHttpServletResponse response)throws ServletException, IOException  
	{
		
		logInfo("D4LoginManagement - service");
		
		//recupero parametri in ingresso al servizio
		Hashtable parameters = new QTDynamoHttpServletRequestHelper().getDynamoParameters(request);
		
		
		if (parameters == null) {
			logError("parameters==null");
		} else if (parameters != null && parameters.isEmpty()) {
			logError("parameters is empty");
		} else if (parameters.size() > 0) {
			logDebug("parameters:" + parameters);
		}
		
		// A null parameter table gives null for both values, so validation below fails with
		// 750001.
		String btToken = parameters != null ? (String)parameters.get(FideuramUtil.D4_TOKEN_PARAM) : null;
		String userD4 = parameters != null ? (String)parameters.get(FideuramUtil.D4_USER_PARAM) : null;
		
		//utente restituito dal BT:
		String utente =null;
		
		// validazioneRequest gates the remote check and decriptatoToken gates the login lookup, so
		// each step runs only if the previous one succeeded.
		boolean validazioneRequest = true,decriptatoToken=false;
		Hashtable outHash = new Hashtable();
		
		//1) validazione minimale dei dati di ingresso
		if (!FideuramUtil.isStringNotNullEmpty(btToken)) {
			logError("Errore - token BT non valorizzato");
			outHash = new Hashtable();
			outHash.put("ERR_CODE", 750001);
			outHash.put("ERR_MESSAGE","Errore - token BT non valorizzato");
			setOutPutError(outHash);
			
			validazioneRequest = false;
		} else if (!FideuramUtil.isStringNotNullEmpty(userD4)) {
			logError("Errore - userD4 non valorizzato");
			outHash = new Hashtable();
			outHash.put("ERR_CODE", 750002);
			outHash.put("ERR_MESSAGE","Errore - userD4 non valorizzato");
			setOutPutError(outHash);
			
			
			validazioneRequest = false;
		}else if (!userD4.trim().equals(FideuramUtil.D4_USER_VALUE)) {
			logError("Errore - Utente D4 non riconosciuto");
			outHash = new Hashtable();
			outHash.put("ERR_CODE", 750003);
			outHash.put("ERR_MESSAGE","Errore - userD4 non riconosciuto");
			setOutPutError(outHash);
			
			validazioneRequest = false;
		}
		
		if (validazioneRequest) {
			logInfo("Chiamo servizio FideuramAgent.checkD4");
			CheckD4Response checkD4Response = fideuramAgent.checkD4(this.endpointCheckD4,userD4,btToken);
			// Success needs a non-null response, esito and codice, with codice equal to HTTP_OK; a
			// null anywhere in that chain takes the error branch.
			if (checkD4Response != null && checkD4Response.getEsito()!=null && checkD4Response.getEsito().getCodice()!=null && checkD4Response.getEsito().getCodice().equals(FideuramUtil.HTTP_OK)) {
				
				logInfo("Esito positivo check token su MT:"+checkD4Response.getUserBT());
				utente = checkD4Response.getUserBT();
				decriptatoToken =true;
				
			}else{
				logError("Errore nel check token su MT");
				outHash = new Hashtable();
				// With no response or no esito the message is null, so ERR_MESSAGE becomes
				// "MT:null".
				String messaggio = (checkD4Response != null && checkD4Response.getEsito() != null)
						? checkD4Response.getEsito().getMessaggio() : null;
				outHash.put("ERR_MESSAGE",
						"MT:" + messaggio);
				outHash.put("ERR_CODE", 750004); 
				setOutPutError(outHash);
			}
		}
		
		// Only a successful check replaces outHash; otherwise the error table built above is what
		// gets published.
		if (decriptatoToken){
			outHash = loginAfterTokenDecriptato(utente,userD4);
		}
		
		logInfo(">>>> FINAL RESULT OF SERVLET = " + outHash);
		// OUT must be set before the oparam is serviced, because the rendered output reads it.
		request.setParameter("OUT", outHash);
		request.serviceParameter("output", request, response);
		
	}
	
	
	/**
	 * Runs the login lookup for the resolved user and maps the returned array: the last element is
	 * the message and the second-last the error code, and on success checkLoginOutputResult reads
	 * CW and CSW from the fourth- and third-last.
	 */
	public Hashtable loginAfterTokenDecriptato(String utente,String userD4)
	{
	    Hashtable outHash = new Hashtable();
		LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class,"recupero info a seguito di informazioni{utente:"+utente+",interface:"+userD4+"}");
		try {
			Object[] login = userAgent.getLoginD4(utente, userD4);
			String errorCode = "-1";
			// Needs at least three elements so that the message and code slots both exist; a
			// shorter or null result gives code 75005.
			if (login != null && login.length > 2)
			{
				LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class,"Risposta valorizzata della store PR_OPERATOR_LOGIN_D4");
				Object err = login[login.length - 2];
				if (err != null) {
					errorCode = FideuramUtil.objectToString(err);
				} else {
					// errorCode keeps its initial "-1" here, so a null code slot is compared as
					// "-1" in checkLoginOutputResult.
					err = -1;
				}
				Object errorMessage = FideuramUtil.objectToString(login[login.length - 1]);

			
				outHash.put("ERR_CODE", errorCode);
				outHash.put("ERR_MESSAGE", errorMessage);
				
				outHash = checkLoginOutputResult(errorCode, login, outHash, utente);
			}else {
				LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class,"Risposta non corretta della store PR_OPERATOR_LOGIN_D4");
				outHash.put("ERR_CODE", 75005);
				outHash.put("ERR_MESSAGE","Risposta non corretta della store PR_OPERATOR_LOGIN_D4");
				
				setOutPutError(outHash);
				
			}
		} catch (IWException iwe) {
			LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class,"loginAfterTokenDecriptato ERROR->"+iwe);
			for (StackTraceElement s : iwe.getStackTrace()) {
				LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class, s.getClassName()+"."+s.getMethodName()+" at "+s.getLineNumber());
			}
			iwe.printStackTrace();
			outHash.put("ERR_CODE", 75007);
			outHash.put("ERR_MESSAGE", "IWException della store PR_OPERATOR_LOGIN_D4");
			outHash.put("USER_BT", FideuramUtil.BLANK_PARAM);
			setOutPutError(outHash);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class,"loginAfterTokenDecriptato ERROR->"+e);
			for (StackTraceElement s : e.getStackTrace()) {
				LoggingService.getDefaultLogger().logInfo(D4LoginManagement.class, s.getClassName()+"."+s.getMethodName()+" at "+s.getLineNumber());
			}
			e.printStackTrace();
			outHash.put("ERR_CODE", 75007);
			outHash.put("ERR_MESSAGE", "Generic Exception della store PR_OPERATOR_LOGIN_D4");
			setOutPutError(outHash);
		}
		return outHash;
	}
	
	
	/**
	 * Delegates to the static agent, so it fails with a NullPointerException if no instance has
	 * set the agent yet.
	 */
	public static CheckD4Request createCd4Request(String provenienza,String crmLoginId){
		
	return fideuramAgent.createCd4Request(provenienza,crmLoginId);
	}
	
	
	/**
	 * Blanks all five credential keys in place and returns the same table, so every error result
	 * carries the same key set as a success.
	 */
	private static Hashtable setOutPutError(Hashtable hash) {
		hash.put("USER_BT", FideuramUtil.BLANK_PARAM);
		hash.put("CALL_ID", FideuramUtil.BLANK_PARAM);
		hash.put("PASSWORD", FideuramUtil.BLANK_PARAM);
		hash.put("CW", FideuramUtil.BLANK_PARAM);
		hash.put("CSW", FideuramUtil.BLANK_PARAM);
		return hash;
	}
	
	/**
	 * On a code equal to HTTP_OK it fills USER_BT with the resolved user, a fixed CALL_ID "1" and
	 * a masked PASSWORD; e.g. a six-element login array takes CW from index 2 and CSW from index
	 * 3, with the code at 4 and the message at 5.
	 */
	private static Hashtable checkLoginOutputResult(String errorCode,Object[] login,Hashtable hash,String utente){
		
		if (errorCode.equals(FideuramUtil.HTTP_OK)){
			hash.put("USER_BT" ,utente);
			hash.put("CALL_ID" ,"1");
			hash.put("PASSWORD","xxxxx");
			hash.put("CW", FideuramUtil.objectToString(login[login.length-4]));
			hash.put("CSW", FideuramUtil.objectToString(login[login.length-3]));
				
		}else{
			 setOutPutError(hash);
		}
		
		return hash;
		
		
	}
	
}
