/*
 * Builds JSON requests for a remote middle tier (plain login, a second login variant, RSA alias
 * lookup, and preparing and verifying a device code), POSTs them over HTTP and maps each reply
 * into a typed response. Each public call fills its own request object and passes it to doCall.
 * doCall attaches a context list built from the configured fields, serializes the request with
 * Jackson, sends it through baseCall and parses the body. The configuration fields are read on
 * every call, so they must be set before the first call. Transport, non-200 and parse failures are
 * logged and come back as null, not as exceptions.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.jsonobjects.Context;
import it.milevo.app.redux.server.jsonobjects.CustomerId;
import it.milevo.app.redux.server.jsonobjects.Esito;
import it.milevo.app.redux.server.jsonobjects.GetAliasRsaRequest;
import it.milevo.app.redux.server.jsonobjects.GetAliasRsaResponse;
import it.milevo.app.redux.server.jsonobjects.IRequestWithContext;
import it.milevo.app.redux.server.jsonobjects.IResponseWithEsito;
import it.milevo.app.redux.server.jsonobjects.PrepareDispositiveRequest;
import it.milevo.app.redux.server.jsonobjects.PrepareDispositiveResponse;
import it.milevo.app.redux.server.jsonobjects.RiskData;
import it.milevo.app.redux.server.jsonobjects.SimpleLoginRequest;
import it.milevo.app.redux.server.jsonobjects.SimpleLoginResponse;
import it.milevo.app.redux.server.jsonobjects.TokenRSARisk;
import it.milevo.app.redux.server.jsonobjects.VerificaCodiceDispositivoRequest;
import it.milevo.app.redux.server.jsonobjects.VerificaCodiceDispositivoResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MiddleTierServices extends GenericService {

	private String canale;

	private String matricola;

	private String abiMatricola;

	private String toolkitID;

	private String toolkitVersion;

	private String codApplicazione;

	private String ndgControparte;

	private String abiControparte;

	private String aAoPOrganization;

	private String uriLoginQTMgmt;
	
	private String uriGetAliasRsa;

	private String uriPrepareDispositive;

	private String uriVerificaCodiceDispositivo;

	private String uriLoginQTMgmtFideuram;

	private String serverType;

	private String otpSmsTextMessage;

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	/**
	 * A null serverType gives false, since the comparison is made on the literal "STREAMING".
	 */
	public boolean isWithoutLogin() {
		return "STREAMING".equalsIgnoreCase(serverType);
	}

	public String getCanale() {
		return canale;
	}
	public void setCanale(String canale) {
		this.canale = canale;
	}
	public String getMatricola() {
		return matricola;
	}
	public void setMatricola(String matricola) {
		this.matricola = matricola;
	}
	public String getAbiMatricola() {
		return abiMatricola;
	}
	public void setAbiMatricola(String abiMatricola) {
		this.abiMatricola = abiMatricola;
	}
	public String getToolkitID() {
		return toolkitID;
	}
	public void setToolkitID(String toolkitID) {
		this.toolkitID = toolkitID;
	}
	public String getToolkitVersion() {
		return toolkitVersion;
	}
	public void setToolkitVersion(String toolkitVersion) {
		this.toolkitVersion = toolkitVersion;
	}
	public String getCodApplicazione() {
		return codApplicazione;
	}
	public void setCodApplicazione(String codApplicazione) {
		this.codApplicazione = codApplicazione;
	}
	public String getNdgControparte() {
		return ndgControparte;
	}
	public void setNdgControparte(String ndgControparte) {
		this.ndgControparte = ndgControparte;
	}
	public String getAbiControparte() {
		return abiControparte;
	}
	public void setAbiControparte(String abiControparte) {
		this.abiControparte = abiControparte;
	}
	public String getaAoPOrganization() {
		return aAoPOrganization;
	}
	public void setaAoPOrganization(String aAoPOrganization) {
		this.aAoPOrganization = aAoPOrganization;
	}

	public String getUriLoginQTMgmt() {
		return uriLoginQTMgmt;
	}

	public void setUriLoginQTMgmt(String uriLoginQTMgmt) {
		this.uriLoginQTMgmt = uriLoginQTMgmt;
	}
	
	public String getUriGetAliasRsa() {
		return uriGetAliasRsa;
	}
	
	public void setUriGetAliasRsa(String uriGetAliasRsa) {
		this.uriGetAliasRsa = uriGetAliasRsa;
	}

	public String getUriPrepareDispositive() {
		return uriPrepareDispositive;
	}

	public void setUriPrepareDispositive(String uriPrepareDispositive) {
		this.uriPrepareDispositive = uriPrepareDispositive;
	}

	public String getUriVerificaCodiceDispositivo() {
		return uriVerificaCodiceDispositivo;
	}
	public void setUriVerificaCodiceDispositivo(String uriVerificaCodiceDispositivo) {
		this.uriVerificaCodiceDispositivo = uriVerificaCodiceDispositivo;
	}

	public String getOtpSmsTextMessage() {
		return otpSmsTextMessage;
	}

	public void setOtpSmsTextMessage(String otpSmsTextMessage) {
		this.otpSmsTextMessage = otpSmsTextMessage;
	}

	public String getUriLoginQTMgmtFideuram() {
		return uriLoginQTMgmtFideuram;
	}

	public void setUriLoginQTMgmtFideuram(String uriLoginQTMgmtFideuram) {
		this.uriLoginQTMgmtFideuram = uriLoginQTMgmtFideuram;
	}

	/**
	 * The result is null when the HTTP call or parsing fails. A parsed reply with no esito comes
	 * back with esito "false", set in doCall.
	 */
	public SimpleLoginResponse callLoginQTMgmt(String ipAddress, String username, String password) {
		SimpleLoginRequest request = new SimpleLoginRequest();
		request.setUsername(username);
		request.setPassword(password);
		SimpleLoginResponse result = doCall(uriLoginQTMgmt, ipAddress, request, SimpleLoginResponse.class);
		return result;
	}

	public SimpleLoginResponse callLoginQTFideuram(String ipAddress, String username, String password) {
		logInfo("callLoginQTFideuram - ipAddress:" + ipAddress);
		SimpleLoginRequest request = new SimpleLoginRequest();
		request.setUsername(username);
		// A password that FideuramUtil.isStringNotNullEmpty rejects is replaced by
		// FideuramUtil.BLANK_PARAM, so the request always carries that placeholder instead.
		if (!FideuramUtil.isStringNotNullEmpty(password)) {
			password = FideuramUtil.BLANK_PARAM;
		} 
		request.setPassword(password);
		SimpleLoginResponse result = doCall(uriLoginQTMgmtFideuram, ipAddress, request, SimpleLoginResponse.class);
		logInfo("callLoginQTFideuram complete");
		return result;
	}
	
	public GetAliasRsaResponse callGetAliasRsa(String ipAddress, Long idAccesso) {
		GetAliasRsaRequest request = new GetAliasRsaRequest();
		// idAccesso must be non-null, or toString throws NullPointerException before any request
		// is sent.
		request.setCodiceCliente(idAccesso.toString());
		return doCall(uriGetAliasRsa, ipAddress, request, GetAliasRsaResponse.class);
	}


	/**
	 * Builds a SESSION_SIGNIN request whose customer id combines the configured abiMatricola with
	 * ndg. ndg must parse as a decimal long, or NumberFormatException is thrown before any HTTP
	 * call.
	 */
	public PrepareDispositiveResponse callPrepareDispositive(boolean digitalCode, String ipAddress, String username, String checkChiaveStatoQt, String ndg, String alias, String cellulare) {
		PrepareDispositiveRequest request = new PrepareDispositiveRequest();
		CustomerId customerId = new CustomerId();
		customerId.setAbi(abiMatricola);
		customerId.setNdg(Long.parseLong(ndg));
		RiskData riskData = new RiskData();
		riskData.setAlias(alias);
		riskData.setTelephoneCert(cellulare);
		riskData.setChannel(canale);
		riskData.setDeviceIp(ipAddress);
		riskData.setaAoPOrganization(aAoPOrganization);
		// A fresh id is generated per call, so two calls in the same millisecond by the same user
		// would get equal ids.
		riskData.setClientTransactionId(newTranstactionId(canale, username, codApplicazione));
		riskData.setClientDefinedEventType("QT_LOGIN");
		riskData.setNbdStrongAuthType(nbdStrongAuthTypeFromChiaveStato(checkChiaveStatoQt));
		
		request.setCustomerId(customerId);
		request.setEventType("SESSION_SIGNIN");
		request.setRiskData(riskData);
		request.setPhoneNumber(cellulare);
		
		// The SMS text is attached only for stato "9", the same value that maps to strong-auth
		// type "1".
		if ("9".equals(checkChiaveStatoQt)) {
			request.setTextMessage(otpSmsTextMessage);
		}
		
		return doCall(uriPrepareDispositive, ipAddress, request, PrepareDispositiveResponse.class);
	}

	/**
	 * The clientTransactionId here is generated anew, so it differs from the one sent by
	 * callPrepareDispositive. sessionId and transactionId are forwarded unchanged, and signature
	 * is always false.
	 */
	public VerificaCodiceDispositivoResponse callVerificaCodiceDispositivo(String ipAddress, String username, String alias, String checkChiaveStatoQt, String passcode, String isOtpe, String sessionId, String transactionId) {
		VerificaCodiceDispositivoRequest request = new VerificaCodiceDispositivoRequest();
		
		TokenRSARisk tokenRSARisk = new TokenRSARisk();
		tokenRSARisk.setAlias(alias);
		tokenRSARisk.setClientTransactionId(newTranstactionId(canale, username, codApplicazione));
		tokenRSARisk.setNbdStrongAuthType(nbdStrongAuthTypeFromChiaveStato(checkChiaveStatoQt));
		tokenRSARisk.setaAoPOrganization(aAoPOrganization);
		tokenRSARisk.setOtp(passcode);
		tokenRSARisk.setSignature(false);
		tokenRSARisk.setSessionId(sessionId);
		tokenRSARisk.setTransactionId(transactionId);
		tokenRSARisk.setIsOtpe(isOtpe);
		
		request.setTokenRSARisk(tokenRSARisk);
		
		return doCall(uriVerificaCodiceDispositivo, ipAddress, request, VerificaCodiceDispositivoResponse.class);
	}




	/********************************
	 * 
	 * PRIVATE AUX
	 * 
	 ********************************/

	/*
	 * nbdStrongAuthType:
	 * classic login=0 OTP strong authentication=1 RSA Token strong authentication=2
	 */
	private String nbdStrongAuthTypeFromChiaveStato(String checkChiaveStatoQt) {
		// Stato "1" maps to "2" and "9" maps to "1". Anything else, including null, maps to "0";
		// for example, "5" gives "0".
		String nbdStrongAuthType;
		if ("1".equals(checkChiaveStatoQt)) {
			nbdStrongAuthType = "2";
		} else if ("9".equals(checkChiaveStatoQt)) {
			nbdStrongAuthType = "1";
		} else {
			nbdStrongAuthType = "0";
		}
		return nbdStrongAuthType;
	}

	/**
	 * Shared path for every public call: context, then serialization, then POST, then parsing. It
	 * returns null if baseCall yields no body or if the body does not map onto responseClazz.
	 */
	private <T extends IResponseWithEsito> T doCall(String uri, String ipAddress, IRequestWithContext request, Class<T> responseClazz) {		

		ObjectMapper mapper = new ObjectMapper();

		// The context is rebuilt on every call, so the GUID and the timestamps are new for each
		// request.
		request.setContext(createContext(ipAddress));

		String jsonRequest = createReqParam(mapper, request);
		logInfo("doCall - request to " + uri);
		StringEntity entity = new StringEntity(jsonRequest, ContentType.create("application/json"));

		HttpPost httpReq = new HttpPost(uri);
		httpReq.setEntity(entity);

		String jsonResponse = baseCall(httpReq);

		if (jsonResponse != null) {
			T response = convertJsonResponse(mapper, jsonResponse, responseClazz);
			// Filling in a missing esito as "false" lets callers read getEsito() on any non-null
			// response without a null check.
			if (response != null && response.getEsito() == null) {
				Esito esito = new Esito();
				esito.setEsito("false");
				response.setEsito(esito);
			}
			return response;
		} else {
			logError("Null Json response");
			return null;
		}
	}


	/**
	 * Example: canale "WEB", username "u#1", name "APP" at millis 1700000000000 give
	 * "WEB_u1_APP_1700000000000". A null part appears as the text "null". Every '#' is stripped,
	 * including any inside canale or name.
	 */
	private String newTranstactionId(String canale, String username, String name) {
		return (canale + "_" + username + "_"  + name + "_" + System.currentTimeMillis()).replaceAll("#", "");
	}


	/**
	 * SessionID is always sent empty. IPClient, IPAppl, the two Controparte entries, ToolkitID and
	 * ToolkitVersion are left out when null or empty. Canale, Matricola, AbiMatricola and
	 * CodApplicazione are always added, even when null. Both timestamps share one formatted value
	 * with a numeric zone offset.
	 */
	private List<Context> createContext(String ipAddress) { 

		List<Context> context = new ArrayList<Context>();
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String data = formato.format(new Date());

		context.add(new Context("SessionID", "java.lang.String", ""));

		if (ipAddress != null && !"".equals(ipAddress))	{
			context.add(new Context("IPClient", "java.lang.String", ipAddress));
		}

		String serverAddress = null;
		try {
			// If the local host cannot be resolved, the stack trace is printed and IPAppl is
			// simply omitted.
			InetAddress ip = InetAddress.getLocalHost();
			serverAddress = ip.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serverAddress != null && !"".equals(serverAddress)) {
			context.add(new Context("IPAppl", "java.lang.String", serverAddress));
		}

		context.add(new Context("Canale", "java.lang.String", canale));
		context.add(new Context("TimestampClient","java.util.Calendar", data));
		context.add(new Context("Matricola", "java.lang.String", matricola));
		context.add(new Context("AbiMatricola", "java.lang.String", abiMatricola));
		if (ndgControparte != null && !"".equals(ndgControparte)) {
			context.add(new Context("NdgControparte", "java.lang.String", ndgControparte));
		}
		if (abiControparte != null && !"".equals(abiControparte)) {
			context.add(new Context("AbiControparte", "java.lang.String", abiControparte));
		}			
		context.add(new Context("GUID", "java.lang.String", UUID.randomUUID().toString()));				
		context.add(new Context("TimestampToolkit", "java.util.Calendar", data));
		if (toolkitID != null && !"".equals(toolkitID)) {
			context.add(new Context("ToolkitID", "java.lang.String", toolkitID));
		}
		if (toolkitVersion != null && !"".equals(toolkitVersion)) {
			context.add(new Context("ToolkitVersion", "java.lang.String", toolkitVersion));
		}
		context.add(new Context("CodApplicazione", "java.lang.String", codApplicazione));

		return context;
	}

	/**
	 * Returns null if Jackson cannot serialize the object; the stack trace is printed.
	 */
	private String createReqParam(ObjectMapper mapper, Object simpleLoginObj) {
		String simpleLoginString = null;		
		try {
			simpleLoginString = mapper.writeValueAsString(simpleLoginObj);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return simpleLoginString;
	}	 

	
	/**
	 * A new client is built for each call and closed in finally. The body is returned only for
	 * status 200; any other status logs the reason phrase and body and yields null. Any exception
	 * during execution or reading is logged and also yields null.
	 */
	private String baseCall(HttpPost base) {
		
		CloseableHttpResponse httpResponse = null;
		String error = null;
		String errorBody = null;
		String content = null;
		HttpClientBuilder builder = HttpClientBuilder.create();
		CloseableHttpClient httpClient = builder.build();
		try {
			long start = System.currentTimeMillis();
			httpResponse = httpClient.execute(base);
			if(isLoggingInfo()) {
				logInfo("--> Execution Time: " + (System.currentTimeMillis() - start)); //$NON-NLS-1$
			}
			
			
			// The reader uses the platform default charset. Lines are appended without separators,
			// so line breaks in the body are dropped.
			BufferedReader reader = 
					new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer response = new StringBuffer();
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				response.append(inputLine);
			}
			reader.close();

			int httpStatus = httpResponse.getStatusLine().getStatusCode();
			logInfo("Received httpStatus " + httpStatus + " from service at address " +  base.getURI());
			switch (httpStatus) {
				case 200:
					content = response.toString();
					logInfo("Received json: " + content);
					break;
		
				default:
					error = httpResponse.getStatusLine().getReasonPhrase();
					errorBody = response.toString();
					logError("Error " + httpStatus + " " + error + " while calling " + base.getURI() + ". Response message: " + errorBody);
					break;
			}
		} catch (ClientProtocolException cpEx) {  
			logError("ClientProtocolException - Errore chiamando il servizio remoto", cpEx);
			String msg = cpEx.getMessage();
			if ((msg == null) || (msg.trim().length() == 0)) {
				if (cpEx.getCause() != null) {
					msg = cpEx.getCause().getMessage();
				}
			}

		} catch (Exception cpEx) {
			logError("Generica Exception chiamando il servizio remoto", cpEx);
		} finally {
			// Errors from closing the response and the client are swallowed, so they cannot
			// replace the already computed result.
			try {
				if(httpResponse != null){
					httpResponse.close(); 
				}
			} catch (Exception e) {
				
				
			}
			try {
				if(httpClient != null){
					httpClient.close(); 
				}
			} catch (Exception e) {
				
				
			}
		}
		if (error != null) {
			// Handling error
			logError("Errore chiamando il servizio remoto - errorBody:" + errorBody);
		}
		return content;

	}
	
	/**
	 * Returns null if the JSON cannot be parsed or mapped onto clazz; the stack trace is printed.
	 */
	private<T> T convertJsonResponse(ObjectMapper mapper, String res, Class<T> clazz) {
		T response = null;
		try {
			response = mapper.readValue(res, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
}
