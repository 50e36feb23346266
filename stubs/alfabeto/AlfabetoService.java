// Stand-in for the bank's Alfabeto identity service (a sign-in service that can't be had here): the
// OAuth 2.0 device flow FideuramAgent calls, and the address of the user's profile that the client
// loads (redux.QTConf). A Dynamo servlet component, mounted at /alfabeto/* by the HTTP server's
// servletMap:
//   GET  device_authorization?client_id=..   a new device code and user code
//   GET  device?user_code=..                 the verification page: the user confirms the device
//   POST token (device_code, grant_type, client_id)   the access token once the device is confirmed
//   POST introspect (token)                  active only for a token issued here
//   POST checkD4 {userTecnico, tokenQT}      the middle tier's check of a token (JSON esito/userBT)
//   POST getAliasRsa {codiceCliente}         the middle tier's RSA alias of the user of that access id
//                                            (the profile's redux.idAccesso): JSON esito/aliasRSA
//   POST profile [username, password]        the configured user's profile, as XML; also at
//   POST QTLoginServlet?MOCKED=N             the address the client's connection settings build
// It signs in one configured user. With no browser to visit the verification page, the first poll
// of a device code stands for the user's confirmation: it answers authorization_pending and the
// next poll gets the token. Errors come back as OAuth error bodies.
package alfabeto;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;

public class AlfabetoService extends DynamoServlet {

	static final String GRANT_DEVICE_CODE = "urn:ietf:params:oauth:grant-type:device_code";
	/** The profile's ERROR for a wrong user name or password (the client's ERROR_667031). */
	static final String ERROR_WRONG_PASSWORD = "667031";

	private String clientId;
	private String username;
	private String password;
	private String callId;
	private String sessionName = "JSESSIONID";
	private String home = "/";
	private Properties profile = new Properties();

	private final SecureRandom random = new SecureRandom();
	private final ObjectMapper mapper = new ObjectMapper();
	/** device code -> user code of the devices waiting for their token */
	private final Hashtable<String, String> devices = new Hashtable<String, String>();
	private final Set<String> confirmed = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	protected void doGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		String path = pRequest.getPathInfo();
		if ("/device_authorization".equals(path))
			deviceAuthorization(pRequest, pResponse);
		else if ("/device".equals(path))
			verificationPage(pRequest, pResponse);
		else
			pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	protected void doPost(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		String path = pRequest.getPathInfo();
		if ("/token".equals(path))
			token(pRequest, pResponse);
		else if ("/introspect".equals(path))
			introspect(pRequest, pResponse);
		else if ("/checkD4".equals(path))
			checkD4(pRequest, pResponse);
		else if ("/getAliasRsa".equals(path))
			getAliasRsa(pRequest, pResponse);
		else if ("/profile".equals(path) || "/QTLoginServlet".equals(path))
			profile(pRequest, pResponse);
		else
			pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	private void deviceAuthorization(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws IOException {
		if (!clientId.equals(pRequest.getParameter("client_id"))) {
			error(pResponse, HttpServletResponse.SC_UNAUTHORIZED, "invalid_client", "client sconosciuto");
			return;
		}
		String deviceCode = randomCode(32);
		String userCode = randomCode(6).toUpperCase();
		devices.put(deviceCode, userCode);
		String page = baseUrl(pRequest) + pRequest.getServletPath() + "/device";
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("device_code", deviceCode);
		reply.put("user_code", userCode);
		reply.put("verification_uri", page);
		reply.put("verification_uri_complete", page + "?user_code=" + userCode);
		json(pResponse, HttpServletResponse.SC_OK, reply);
	}

	/** The page the client opens in the browser: confirms the device for the configured user. */
	private void verificationPage(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws IOException {
		String userCode = pRequest.getParameter("user_code");
		String deviceCode = null;
		synchronized (devices) {
			for (Map.Entry<String, String> device : devices.entrySet())
				if (device.getValue().equals(userCode))
					deviceCode = device.getKey();
		}
		pResponse.setContentType("text/plain;charset=UTF-8");
		if (deviceCode == null) {
			pResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
			pResponse.getWriter().write("Codice " + userCode + " sconosciuto o scaduto");
			return;
		}
		confirmed.add(deviceCode);
		logInfo("device " + userCode + " confirmed for " + username);
		pResponse.getWriter().write("Dispositivo " + userCode + " autorizzato per " + username);
	}

	private void token(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException {
		String deviceCode = pRequest.getParameter("device_code");
		if (!clientId.equals(pRequest.getParameter("client_id")))
			error(pResponse, HttpServletResponse.SC_UNAUTHORIZED, "invalid_client", "client sconosciuto");
		else if (!GRANT_DEVICE_CODE.equals(pRequest.getParameter("grant_type")))
			error(pResponse, HttpServletResponse.SC_BAD_REQUEST, "unsupported_grant_type", "grant_type non gestito");
		else if (deviceCode == null || !devices.containsKey(deviceCode))
			error(pResponse, HttpServletResponse.SC_BAD_REQUEST, "invalid_grant", "device_code sconosciuto o gia' usato");
		else if (!confirmed.contains(deviceCode)) {
			// no browser visits the page here: the user confirms while the client waits
			confirmed.add(deviceCode);
			logInfo("device " + devices.get(deviceCode) + " confirmed for " + username);
			error(pResponse, HttpServletResponse.SC_BAD_REQUEST, "authorization_pending", "in attesa di conferma");
		} else {
			devices.remove(deviceCode);
			confirmed.remove(deviceCode);
			String accessToken = randomCode(32);
			tokens.add(accessToken);
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("access_token", accessToken);
			reply.put("token_type", "Bearer");
			json(pResponse, HttpServletResponse.SC_OK, reply);
		}
	}

	private void introspect(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws IOException {
		if (!tokens.contains(pRequest.getParameter("token"))) {
			error(pResponse, HttpServletResponse.SC_UNAUTHORIZED, "inactive_token", "token non attivo");
			return;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("active", Boolean.TRUE);
		reply.put("username", username);
		reply.put("client_id", clientId);
		json(pResponse, HttpServletResponse.SC_OK, reply);
	}

	/** The middle tier's check of an operator's token: esito codice 0 and the user for a token issued here. */
	private void checkD4(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException {
		Map request = mapper.readValue(pRequest.getInputStream(), Map.class);
		esitoReply(pResponse, tokens.contains(request.get("tokenQT")), "token non attivo", "userBT");
	}

	/** The middle tier's RSA alias of a customer (its access id): the configured user's name for that user's id. */
	private void getAliasRsa(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException {
		Map request = mapper.readValue(pRequest.getInputStream(), Map.class);
		Object codiceCliente = request.get("codiceCliente");
		boolean known = codiceCliente != null && codiceCliente.equals(profile.getProperty("redux.idAccesso"));
		esitoReply(pResponse, known, "cliente sconosciuto", "aliasRSA");
	}

	/** The middle tier's reply: its esito (codice 0 "OK", else 1 and the message) and, when ok, the user under userKey. */
	private void esitoReply(DynamoHttpServletResponse pResponse, boolean ok, String failMessage, String userKey) throws IOException {
		Map<String, Object> esito = new LinkedHashMap<String, Object>();
		esito.put("esito", String.valueOf(ok));
		esito.put("codice", ok ? "0" : "1");
		esito.put("messaggio", ok ? "OK" : failMessage);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("esito", esito);
		if (ok)
			reply.put(userKey, username);
		json(pResponse, HttpServletResponse.SC_OK, reply);
	}

	/**
	 * The profile XML (RESOURCES/PROPERTY) of the configured user: for a request with no parameters
	 * but MOCKED (the user Alfabeto confirmed), or with that user's name and password; an ERROR otherwise.
	 */
	private void profile(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws IOException {
		StringBuilder xml = new StringBuilder("<PROFILE><RESOURCES>");
		List<String> parameters = Collections.list(pRequest.getParameterNames());
		parameters.remove("MOCKED");
		boolean confirmedUser = parameters.isEmpty();
		if (confirmedUser || (username.equals(pRequest.getParameter("username"))
				&& password.equals(pRequest.getParameter("password")))) {
			String base = baseUrl(pRequest);
			String[][] keys = { { "redux.username", username }, { "redux.password", password },
					{ "redux.callId", callId }, { "redux.host", base }, { "redux.pingHost", base },
					{ "redux.wideComm.host", base }, { "redux.wideComm.pingHost", base },
					{ "redux.charting.host", base }, { "redux.charting.pingHost", base },
					{ "redux.sessionName", sessionName }, { "redux.home", home } };
			for (String[] key : keys)
				xml.append("<PROPERTY NAME=\"").append(key[0]).append("\" VALUE=\"").append(escape(key[1]))
						.append("\"/>");
			for (String key : profile.stringPropertyNames())
				xml.append("<PROPERTY NAME=\"").append(escape(key)).append("\" VALUE=\"")
						.append(escape(profile.getProperty(key))).append("\"/>");
		} else {
			xml.append("<ERROR NAME=\"").append(ERROR_WRONG_PASSWORD).append("\">Utente o password errati</ERROR>");
		}
		xml.append("</RESOURCES></PROFILE>");
		pResponse.setContentType("text/xml;charset=UTF-8");
		pResponse.getOutputStream().write(xml.toString().getBytes("UTF-8"));
	}

	private static String baseUrl(DynamoHttpServletRequest pRequest) {
		return pRequest.getScheme() + "://" + pRequest.getServerName() + ":" + pRequest.getServerPort();
	}

	private String randomCode(int pBytes) {
		byte[] bytes = new byte[pBytes];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static String escape(String pValue) {
		return pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void error(DynamoHttpServletResponse pResponse, int pStatus, String pError, String pDescription)
			throws IOException {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", pError);
		reply.put("error_description", pDescription);
		json(pResponse, pStatus, reply);
	}

	private void json(DynamoHttpServletResponse pResponse, int pStatus, Map<String, Object> pReply)
			throws IOException {
		pResponse.setStatus(pStatus);
		pResponse.setContentType("application/json;charset=UTF-8");
		pResponse.getOutputStream().write(mapper.writeValueAsBytes(pReply));
	}

	public void setClientId(String pClientId) {
		clientId = pClientId;
	}

	public void setUsername(String pUsername) {
		username = pUsername;
	}

	public void setPassword(String pPassword) {
		password = pPassword;
	}

	public void setCallId(String pCallId) {
		callId = pCallId;
	}

	/** The client's redux.sessionName: the HTTP server's session cookie. */
	public void setSessionName(String pSessionName) {
		sessionName = pSessionName;
	}

	/** The user's other profile keys (redux.*=value). */
	public void setProfile(Properties pProfile) {
		profile = pProfile;
	}

	/** The client's redux.home, the ping path. */
	public void setHome(String pHome) {
		home = pHome;
	}
}
