/*
 * Makes this server agent's outbound calls: a device-authorization login flow over HTTP with JSON
 * replies, two SOAP document lookups, and a JSON POST that checks a technical user and token
 * against a middle tier. The three login calls build their parameters and send them through
 * doCallGet or doCallPost. Those send through baseCall and map the body with the shared mapper. A
 * missing result becomes a reply carrying HTTP_ERROR, and each login reply then gets its message
 * derived from its return code. baseCall and baseCallMt each build and close their own HTTP client
 * per request, so calls share no connection state. The SOAP lookups and checkD4 turn remote
 * failures into error-shaped replies rather than exceptions.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.fideuram.client.rud.Attributo;
import it.milevo.app.redux.fideuram.client.rud.GetInParams;
import it.milevo.app.redux.fideuram.client.rud.GetOutParams;
import it.milevo.app.redux.fideuram.client.rud.InfoDocumento;
import it.milevo.app.redux.fideuram.client.rud.InfoOperazione;
import it.milevo.app.redux.fideuram.client.rud.MWSDProxy;
import it.milevo.app.redux.fideuram.client.rud.NomeAttributo;
import it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF;
import it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap;
import it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoapProxy;
import it.milevo.app.redux.server.jsonobjects.AlfabetoCheckTokenResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoResponse;
import it.milevo.app.redux.server.jsonobjects.CheckD4Request;
import it.milevo.app.redux.server.jsonobjects.CheckD4Response;
import it.milevo.app.redux.server.jsonobjects.Esito;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FideuramAgent extends BaseAgent {

	public boolean isLoginWithCert() {
		return loginWithCert;
	}

	public void setLoginWithCert(boolean loginWithCert) {
		this.loginWithCert = loginWithCert;
	}

	public String getLoginCertUrl() {
		return loginCertUrl;
	}

	public void setLoginCertUrl(String loginCertUrl) {
		this.loginCertUrl = loginCertUrl;
	}

	public String getKsPassword() {
		return ksPassword;
	}

	public void setKsPassword(String ksPassword) {
		this.ksPassword = ksPassword;
	}

	public String getTsPassword() {
		return tsPassword;
	}

	public void setTsPassword(String tsPassword) {
		this.tsPassword = tsPassword;
	}

	public String getKsName() {
		return ksName;
	}

	public void setKsName(String ksName) {
		this.ksName = ksName;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public String getHeaderKey() {
		return headerKey;
	}

	public void setHeaderKey(String scambioDocumentiHeaderKey) {
		this.headerKey = scambioDocumentiHeaderKey;
	}

	/**
	 * Shared by doCallGet and doCallPost for mapping JSON bodies into reply classes; checkD4 uses
	 * its own local mapper instead.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	private String loginCertUrl;
	private String ksPassword;
	private String tsPassword;
	private String ksName;
	private String tsName;
	private String headerKey;
	private boolean loginWithCert;

	/**
	 * Starts the device login by sending client_id and a fixed scope as query parameters of a GET.
	 * When no body comes back, a fresh reply with HTTP_ERROR stands in, so the caller always gets
	 * an object whose message has been set from its return code.
	 */
	public AlfabetoLoginResponse callDeviceAuthorizationAlfabeto(String uri, String user, String clientId)
			throws UnsupportedEncodingException {
		logInfo("FideuramAgent - callDeviceAuthorizationAlfabeto " + clientId);
		AlfabetoLoginResponse alr;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("scope", "iwbq"));

		alr = doCallGet(uri, AlfabetoLoginResponse.class, params);

		if (alr == null) {
			logError("alr is null");
			alr = new AlfabetoLoginResponse();
			alr.setReturnCode(FideuramUtil.HTTP_ERROR);
		}

		alr.setMessage(FideuramUtil.convertMessage(alr.getReturnCode()));
		return alr;
	}

	/**
	 * Polls for the outcome of a device login by posting the device code with the standard OAuth
	 * device-code grant type as a form body. The caller is expected to repeat this until the
	 * return code stops meaning pending.
	 */
	public AlfabetoPollingResponse callPollingAlfabeto(String uriPolling, String deviceCode, final String client_id)
			throws UnsupportedEncodingException {
		logInfo("FideuramAgent - callPollingAlfabeto " + client_id);
		AlfabetoPollingResponse apr;
		Header contentTypeHeader = new BasicHeader("Content-Type",
				ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
		Header[] headers = { contentTypeHeader };
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_code", deviceCode));
		params.add(new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:device_code"));
		params.add(new BasicNameValuePair("scope", "iwbq"));
		params.add(new BasicNameValuePair("client_id", client_id));

		apr = doCallPost(uriPolling, AlfabetoPollingResponse.class, headers, params);
		if (apr == null) {
			logError("apr is null");
			apr = new AlfabetoPollingResponse();
			apr.setReturnCode(FideuramUtil.HTTP_ERROR);
		} else {
			// Only a parsed reply's code goes through pendingConversion; the HTTP_ERROR fallback
			// is kept unchanged, and the message set next is derived from whichever code results.
			apr.setReturnCode(FideuramUtil.pendingConversion(apr.getReturnCode()));
		}
		apr.setMessage(FideuramUtil.convertMessage(apr.getReturnCode()));
		return apr;
	}

	/**
	 * Asks the introspection endpoint whether an access token is still valid, posting the token as
	 * a form; the same null fallback and message step as the other login calls apply.
	 */
	public AlfabetoCheckTokenResponse callCheckTokenAlfabeto(String uriIntrospect, String accessToken,
			String clientId) throws UnsupportedEncodingException {
		Header[] headers = { new BasicHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType()) };
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		AlfabetoCheckTokenResponse actr;

		params.add(new BasicNameValuePair("token_type", "access_token"));
		params.add(new BasicNameValuePair("token", accessToken));

		actr = doCallPost(uriIntrospect, AlfabetoCheckTokenResponse.class, headers, params);

		if (actr == null) {
			logError("actr is null");
			actr = new AlfabetoCheckTokenResponse();
			actr.setReturnCode(FideuramUtil.HTTP_ERROR);
		}

		actr.setMessage(FideuramUtil.convertMessage(actr.getReturnCode()));
		return actr;
	}

	/**
	 * Posts the params as a UTF-8 form, sends the request through baseCall with one HTML retry
	 * allowed, and converts any body to responseClass; returns null only when baseCall produced no
	 * content.
	 */
	private <T extends AlfabetoResponse> T doCallPost(String uri, Class<T> responseClass, Header[] header,
			List<NameValuePair> params) throws UnsupportedEncodingException {

		HttpPost httpReq = new HttpPost(uri);

		httpReq.setEntity(new UrlEncodedFormEntity(params, FideuramUtil.COD_UTF_8));

		// Reads the form entity back just to log its size. UrlEncodedFormEntity is repeatable, so
		// this read does not use up the body that is sent later. For example, client_id=abc plus
		// scope=iwbq encode to 24 characters.
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpReq.getEntity().getContent()));
			StringBuffer req = new StringBuffer();
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				req.append(inputLine);
			}
			reader.close();
			// the body carries tokens, so only its size is logged
			logInfo("doCall POST - Request length: " + req.length());

		} catch (Exception e) {
			// A failure here only skips the log line; the request is still sent.
			logError("doCall POST - Errore print request", e);
		}

		logInfo("doCall POST - url:" + uri);

		// Given headers replace any already on the request; with null, the client takes the
		// Content-Type from the form entity.
		if (header != null) {
			httpReq.setHeaders(header);
		}

		String jsonResponse = baseCall(httpReq, true);
		logInfo("doCall - verifico la response");
		if (jsonResponse != null) {
			// Non-200 bodies also reach this conversion, because baseCall returns the error body
			// as content.
			return FideuramUtil.convertJsonResponse(mapper, jsonResponse, responseClass);
		} else {
			logInfo("doCall - Risposta nulla");
			return null;
		}
	}

	/**
	 * Builds the query string by hand and calls baseCall with retry allowed. It returns null when
	 * no content came back, which the caller turns into an HTTP_ERROR reply.
	 */
	private <T extends AlfabetoResponse> T doCallGet(String uri, Class<T> responseClass, List<NameValuePair> params)
			throws UnsupportedEncodingException {

		StringBuilder sb = new StringBuilder(uri).append("?");

		for (NameValuePair param : params) {
			sb.append(param.getName()).append("=").append(param.getValue()).append("&");
		}

		// Drops the last character, which is always a trailing & or the ?. For example, uri u with
		// client_id=c and scope=iwbq gives u?client_id=c&scope=iwbq&, which becomes
		// u?client_id=c&scope=iwbq. An empty list gives u? and becomes u.
		String uriWithParams = sb.substring(0, sb.length() - 1);

		logInfo("doCall GET - uri:" + uriWithParams);

		HttpGet httpReq = new HttpGet(uriWithParams);

		String jsonResponse = baseCall(httpReq, true);
		logInfo("doCall - verifico la response");
		if (jsonResponse != null) {
			logInfo("-------> jsonResponse - entro");
			return FideuramUtil.convertJsonResponse(mapper, jsonResponse, responseClass);
		} else {
			logInfo("doCall - Risposta nulla");
			return null;
		}
	}

	/**
	 * Executes one request on a fresh client and returns the whole body as one string. Lines are
	 * joined without their line breaks. It returns null only when an exception is thrown; with
	 * retry true, a 200 answer typed as HTML triggers one more call.
	 */
	private String baseCall(final HttpRequestBase base, final boolean retry) {
		CloseableHttpResponse httpResponse = null;
		String error = null;
		String errorBody = null;
		String content = null;
		// Creazione del client
		HttpClientBuilder builder = HttpClientBuilder.create();
		CloseableHttpClient httpClient = builder.build();

		try {
			logInfo("eseguo la chiamata");
			httpResponse = httpClient.execute(base);

			HttpEntity entity = httpResponse.getEntity();

			// The body is read before the status is checked, so both branches below have it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));

			StringBuffer response = new StringBuffer();
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				response.append(inputLine);
			}
			reader.close();

			String msgLog;

			int httpStatus = httpResponse.getStatusLine().getStatusCode();
			msgLog = "Received httpStatus " + httpStatus + " from service at address " + base.getURI();
			logInfo(msgLog);
			switch (httpStatus) {
			case HttpStatus.SC_OK:
				content = response.toString();
				// the body may carry tokens, so only its size is logged
				msgLog = "Received json length: " + content.length();
				logInfo(msgLog);
				// an HTML answer is retried once
				if (isContentTypeHtml(entity) && retry) {
					return this.baseCall(base, false);
				}
				break;

			// For any non-200 status the reason phrase and body are logged, and the body is still
			// returned as content, so callers try to map an error body rather than receive null.
			default:
				error = httpResponse.getStatusLine().getReasonPhrase();
				errorBody = response.toString();
				msgLog = "Error " + httpStatus + " " + error + " while calling " + base.getURI() + ". Response message: "
						+ errorBody;
				logError(msgLog);
				content = response.toString();
				break;
			}

		} catch (ClientProtocolException ex) {
			logError("ClientProtocolException chiamando il servizio remoto:", ex);
			String msg = ex.getMessage();
			if ((msg == null) || (msg.trim().length() == 0)) {
				if (ex.getCause() != null) {
					msg = ex.getCause().getMessage();
				}
			}

		} catch (Exception ge) {
			logError("Eccezione chiamando il servizio remoto:", ge);

		} finally {
			try {
				if (httpResponse != null) {
					httpResponse.close();
				}
			} catch (Exception ex) {
				;
			}
			try {
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (Exception ex) {
				;
			}
		}

		if (error != null) {
			logError("Errore chiamando il servizio remoto:" + errorBody);
		}

		return content;
	}

	/**
	 * getOrDefault falls back to text/plain when the entity declares no type, so a missing
	 * Content-Type counts as not HTML. Only the mime type is compared, ignoring case, so
	 * text/HTML; charset=UTF-8 gives true.
	 */
	private static boolean isContentTypeHtml(HttpEntity entity) {
		if ("text/html".equalsIgnoreCase(ContentType.getOrDefault(entity).getMimeType())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fetches a product data sheet PDF over SOAP, passing fixed user and application constants
	 * with the caller's ISIN, flag and type. Remote failures become an EsitoPDF with
	 * RETURN_CODE_ERROR and GENERIC_ERROR.
	 */
	public EsitoPDF getSchedaSpecificaIwb(final String uri, String isin, String codiceTitolo, String flgPriips,
			String tipologia) {
		logInfo("FideuramAgent - getSchedaSpecificaIwb isin=" + isin + " - " + uri + " - " + codiceTitolo + " - "
				+ flgPriips + " - " + tipologia);

		EsitoPDF essi;
		int codiceTitoloInt = 0;
		String PRIIPS = null;
		String tipoTitolo = null;

		// A null flag or type is sent as BLANK_PARAM; otherwise the value is sent trimmed.
		if (flgPriips == null) {
			PRIIPS = FideuramUtil.BLANK_PARAM;
		} else {
			PRIIPS = flgPriips.trim();
		}
		if (tipologia == null) {
			tipoTitolo = FideuramUtil.BLANK_PARAM;
		} else {
			tipoTitolo = tipologia.trim();
		}

		// Parsing happens before the try, so a non-numeric code throws NumberFormatException to
		// the caller. For example, " 42 " becomes 42, and a code the utility reports as empty
		// falls back to SRT_CODICE_TITOLO_DEF.
		if (FideuramUtil.isStringNotNullEmpty(codiceTitolo)) {
			codiceTitoloInt = Integer.valueOf(codiceTitolo.trim());
		} else {
			codiceTitoloInt = FideuramUtil.SRT_CODICE_TITOLO_DEF;
		}

		try {
			// A proxy is built on each call for the given endpoint, so the uri may change between
			// calls.
			WSSchedeSpecificaSoap soapClient = new WSSchedeSpecificaSoapProxy(uri);
			essi = soapClient.getSchedaSpecificaIWB(FideuramUtil.SRT_NOME_UTENTE, FideuramUtil.SRT_CODICE_UTENTE,
					FideuramUtil.SRT_COD_APPLICAZIONE, codiceTitoloInt, isin, PRIIPS, FideuramUtil.BLANK_PARAM,
					tipoTitolo);

			// A null reply makes toString throw here; the catch below then returns the
			// error-shaped result.
			logInfo("webService srt invocato con response= " + essi.toString());

		} catch (Exception ge) {
			logError("Eccezione chiamando il servizio remoto :", ge);
			essi = new EsitoPDF();
			essi.setReturnCode(FideuramUtil.RETURN_CODE_ERROR);
			essi.setDescrizione(FideuramUtil.GENERIC_ERROR);
		}

		return essi;
	}

	/**
	 * Retrieves a stored PDF by its key from the document web service, using fixed archive,
	 * channel and operator values.
	 */
	public GetOutParams getSchedaRud(final String urlRud, String chiaveDocumentum) {

		logInfo("FideuramAgent - getSchedaRud chiaveDocumentum=" + chiaveDocumentum + " - " + urlRud);

		GetInParams requestWs = new GetInParams();
		GetOutParams gop;

		InfoOperazione io = new InfoOperazione();
		io.setArchivio("ArchivioUnico");
		io.setCodiceCanale("01");
		io.setIdMatricola("U000000");
		requestWs.setInfoOperazione(io);

		InfoDocumento id = new InfoDocumento();
		// The document name is the key plus .pdf, so abc becomes abc.pdf; the key is also sent as
		// the chiaveDocumentum attribute.
		id.setNomeDocumento(chiaveDocumentum + ".pdf");
		id.setTipoDocumento("pdf");
		requestWs.setInfoDocumento(id);

		Attributo a1 = new Attributo();
		a1.setNome("chiaveDocumentum");
		a1.setValore(chiaveDocumentum);
		requestWs.setChiaveDocumentum(a1);
		requestWs.setOnlyAttributes(FideuramUtil.FLAG_N);
		// The attribute-name list has a single entry, "ALL".
		NomeAttributo nao = new NomeAttributo();
		nao.setNome("ALL");
		NomeAttributo[] nai = new NomeAttributo[1];
		nai[0] = nao;
		requestWs.setNomiAttributi(nai);

		try {
			logInfo("Call WS-RUD  " + chiaveDocumentum + " - " + urlRud);
			MWSDProxy proxy = new MWSDProxy(urlRud);
			gop = proxy.getDocumento(requestWs);

			logInfo("webService rud invocato con response: " + gop.toString());

		} catch (Exception ge) {
			logError("Eccezione chiamando il servizio remoto :", ge);
			gop = new GetOutParams();
			gop.setEsito(FideuramUtil.ERR_NUMBER_POLLING);
			gop.setDescrizioneErrore(FideuramUtil.GENERIC_ERROR);
		}

		return gop;
	}

	/**
	 * Serializes a request holding the technical user and token to JSON, posts it, and maps the
	 * answer. Any missing or unparsable answer becomes a reply whose outcome is "false".
	 */
	public CheckD4Response checkD4(String urlCheckD4, String userD4, String tokenBt) throws UnsupportedEncodingException {
		logInfo("FideuramAgent - checkD4");
		CheckD4Response checkD4Response = new CheckD4Response();
		ObjectMapper mapper = new ObjectMapper();
		CheckD4Request requestMT = createCd4Request(userD4, tokenBt);
		String requestMTString = createReqParam(mapper, requestMT);
		StringEntity entity = new StringEntity(requestMTString, ContentType.create("application/json"));

		HttpPost httpReq = new HttpPost(urlCheckD4);
		httpReq.setEntity(entity);

		String responseMTJson = baseCallMt(httpReq);
		logInfo("FideuramAgent - checkD4 - servizio MT invocato");
		checkD4Response = convertJsonResponseMt(mapper, responseMTJson);

		return checkD4Response;

	}

	/**
	 * Copies both values into a new request without checking them.
	 */
	public CheckD4Request createCd4Request(final String userD4, final String tokenQt) {
		CheckD4Request request = new CheckD4Request();

		request.setUserTecnico(userD4);
		request.setTokenQT(tokenQt);
		logInfo("concluso set req mt cd4");
		return request;
	}

	/**
	 * Returns null when serialization fails, after printing the stack trace.
	 */
	private String createReqParam(ObjectMapper mapper, Object objectRequest) {
		String objectString = null;

		try {
			objectString = mapper.writeValueAsString(objectRequest);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return objectString;
	}

	/**
	 * Works like baseCall but without an HTML retry. On 200 it logs the full body, and any other
	 * status leaves content null, so convertJsonResponseMt builds its generic error reply.
	 */
	private String baseCallMt(final HttpPost base) {

		CloseableHttpResponse httpResponse = null;
		String error = null;
		String errorBody = null;
		String content = null;
		// Creazione del client
		HttpClientBuilder builder = HttpClientBuilder.create();
		CloseableHttpClient httpClient = builder.build();

		try {
			// The timing covers execute, which returns once the response arrives and before its
			// body is read below.
			long start = System.currentTimeMillis();
			httpResponse = httpClient.execute(base);
			if (isLoggingInfo()) {
				logInfo("--> Execution Time: " + (System.currentTimeMillis() - start));
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer response = new StringBuffer();
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				response.append(inputLine);
			}
			reader.close();

			int httpStatus = httpResponse.getStatusLine().getStatusCode();
			logInfo("Received httpStatus " + httpStatus + " from service at address " + base.getURI());

			switch (httpStatus) {
			case HttpStatus.SC_OK:
				content = response.toString();
				logInfo("Received json: " + content);
				break;

			default:
				error = httpResponse.getStatusLine().getReasonPhrase();
				errorBody = response.toString();
				logError("Error " + httpStatus + " " + error + " while calling " + base.getURI()
						+ ". Response message: " + errorBody);
				break;
			}
		} catch (ClientProtocolException ex) {
			logError("Error chiamando il servizio remoto", ex);
			String msg = ex.getMessage();
			if ((msg == null) || (msg.trim().length() == 0)) {
				if (ex.getCause() != null) {
					msg = ex.getCause().getMessage();
				}
			}
		} catch (Exception ex) {
			logError("Error chiamando il servizio remoto", ex);
		} finally {
			try {
				if (httpResponse != null) {
					httpResponse.close();
				}
			} catch (Exception ex) {
				;
			}
			try {
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (Exception ex) {
				;
			}
		}

		if (error != null) {
			logError("Error chiamando il servizio remoto" + errorBody);
		}

		return content;
	}

	private CheckD4Response convertJsonResponseMt(ObjectMapper mapper, String res) {
		CheckD4Response response = null;
		// no answer from the middle tier (its call logged why): the generic error reply, as for an unreadable one
		if (res == null)
			return creaResponseGenericaErrore("103");
		// Each parse failure prints its stack trace and yields the generic error reply.
		// JsonParseException and JsonMappingException are caught first because both extend
		// IOException.
		try {
			response = mapper.readValue(res, CheckD4Response.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			response = creaResponseGenericaErrore("101");
		} catch (JsonMappingException e) {
			e.printStackTrace();
			response = creaResponseGenericaErrore("102");
		} catch (IOException e) {
			e.printStackTrace();
			response = creaResponseGenericaErrore("103");
		}
		return response;
	}

	/**
	 * Builds a reply whose outcome is the string "false" and whose message is the fixed generic
	 * middle-tier text.
	 */
	private CheckD4Response creaResponseGenericaErrore(String res) {
		CheckD4Response response = new CheckD4Response();
		Esito esito = new Esito();
		esito.setEsito("false");
		esito.setMessaggio(res);
		esito.setMessaggio("errore generico da middletier");
		response.setEsito(esito);
		return response;

	}

	public static void main(String[] args) {
		System.out.println("ciao");

		String chiaveDocumentum = "090241169bcf61ee-2021-PRIIPS";

		String urlRud = "http://docs-backend.example:55605/MWSD/MWSD";

		GetInParams requestWs = new GetInParams();

	}

}
