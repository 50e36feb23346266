/*
 * Logs in to a server with a client certificate by posting a login form over HTTPS, and can then
 * call one more service with the cookie that login returns. Callers set up an instance through
 * chained setters (stores, timeouts, listener, target service) and then call executeDialog or
 * logInAndAuthCookie. executeDialog builds one SSL context through setupIfValidating and posts the
 * form twice. It keeps the cookies from the two responses in instance fields and reports each
 * stage to the CommunicationListener. The log level and the global redirect setting are static and
 * shared by every instance; the redirect setting is restored when the dialog ends.
 */
package it.ubi.nbdd.gate.cert.util;

import it.ubi.scdd.scambiodocumentale.CookieJWT;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.LogManager;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JuncCaller {

	/**
	 * Declaration order drives the ordinal checks in debug, info and error: debug output prints at
	 * every level, info prints at INFO and ERROR, and error prints only at ERROR.
	 */
	public static enum LogLevel {
		DEBUG, INFO, ERROR
	}

	/* SOME CONSTANTS */
	public static enum HttpMethod {
		POST, GET, PUT
	};

	/**
	 * Immutable name/value pair, built only through header(); setHeaderPairs applies pairs in
	 * array order, so a later pair with the same name replaces an earlier one.
	 */
	public static final class HeaderPair {
		public final String name;
		public final String value;

		private HeaderPair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public static final HeaderPair header(String name, String value) {
			return new HeaderPair(name, value);
		}
	}

	/**
	 * The body of the second login response counts as successful when it contains either this
	 * marker or SUCCESS_MSG_PRO.
	 */
	private static final String SUCCESS_MSG = "login was successful";
	private static final String SUCCESS_MSG_PRO = "<TITLE>Success</TITLE>";
	/**
	 * Stored in authJuncSessCookie instead of a cookie when the second login response body
	 * contains neither success marker.
	 */
	public static final String WRONG_COMMUNICATION = "WRONG_COMMUNICATION";
	
	/* ------------------------------------------------ */

	private String serverUrl;

	/**
	 * onStep gets a stage id and a text, and onError gets a context label and the exception; both
	 * are called on the caller's thread during executeDialog.
	 */
	public interface CommunicationListener {
		public void onStep(String stepID, String msg);

		public void onError(String customMsg, Exception exc);
	}

	/**
	 * When true, the key and trust stores are loaded; when false, setupIfValidating installs
	 * TrustAnyTrustManager instead.
	 */
	private boolean validating = true;
	private String targetService;
	private HttpMethod targetServiceMethod;
	private String targetServiceBodyMethod;
	/**
	 * Read by KeyStore.load each time a validating dialog runs; the stream is never reset or
	 * reopened here.
	 */
	private InputStream keyStoreStream;
	private String keyStoreType;
	private String keyStorePassword;
	private InputStream trustStoreStream;
	private String trustStoreType;
	private String trustStorePassword;
	/**
	 * Set by targetServiceToInvoke and cleared by logInAndAuthCookie; decides whether
	 * executeDialog goes past the login.
	 */
	private boolean makeServiceCall = false;
	/**
	 * Both cookies are filled in by executeDialog and copied into the CookieJWT by
	 * logInAndAuthCookie.
	 */
	private String authJuncCookie;
	private String authJuncSessCookie;
	/**
	 * Milliseconds, applied to every connection in baseConfigFor.
	 */
	private int readTimeout = 10000;
	private int connTimeout = 5000;
	/**
	 * Stays null until targetServiceToInvoke runs; a call with no pairs stores an empty array.
	 */
	private HeaderPair[] headers;
	/**
	 * A no-op default, so the dialog can call the listener without null checks.
	 */
	private CommunicationListener listener = new CommunicationListener() {
		@Override
		public void onStep(String stepID, String msg) {	}
		
		@Override
		public void onError(String customMsg, Exception exc) { }
	};
	/**
	 * Static and volatile, so one call to defineTerminalLogLevel changes output for every instance
	 * and thread.
	 */
	private static volatile LogLevel LOG_LEVEL = LogLevel.INFO;
	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Replaces the JVM-wide java.util.logging configuration with console output at FINEST and the
	 * JDK HTTP connection logger at ALL; on failure it only prints an error.
	 */
	public static final void enableSystemHttpDebug() {
		try {
			LogManager.getLogManager()
					.readConfiguration(new ByteArrayInputStream(("handlers=java.util.logging.ConsoleHandler\r\n"
							+ "java.util.logging.ConsoleHandler.level=FINEST\r\n"
							+ "sun.net.www.protocol.http.HttpURLConnection.level=ALL\r\n").getBytes("UTF-8")));
		} catch (Exception exc) {
			error("- DEBUG OPTION NOT ENABLE : cause: %s ", exc.toString());
		}
	}

	/**
	 * Sets a JVM-wide system property that affects every SSL user in the process.
	 */
	public static final void enableSystemSSLDebug() {
		System.setProperty("javax.net.debug", "all");
	}

	public static final void defineTerminalLogLevel(LogLevel level) {
		LOG_LEVEL = level;
	}

	public static JuncCaller juncCaller() {
		return new JuncCaller();
	}

	/**
	 * Initialises sc exactly once; on failure it notifies the listener and rethrows, so
	 * executeDialog's catch reports the same error a second time.
	 */
	protected void setupIfValidating(SSLContext sc) throws Exception, KeyManagementException {
		if (validating) {
			this.listener.onStep("SETUP_SECURITY_ELEMENTS", "loading from configured key/trust stores...");
			Object[] secElements = null;
			try {
				secElements = loadSecurityElements();
			} catch (Exception exc) {
				this.listener.onError("Problem loading security Elements...", exc);
				throw exc;
			}
			// Index 0 holds the key managers and index 1 the trust managers, matching the array
			// built by loadSecurityElements.
			sc.init((KeyManager[]) secElements[0], (TrustManager[]) secElements[1], new java.security.SecureRandom());

		} else {
			this.listener.onStep("SETUP_SECURITY_ELEMENTS", "usign by-pass managers to accept all certificate...");
			try {
				sc.init(null, new TrustManager[] { new TrustAnyTrustManager() }, new java.security.SecureRandom());
			} catch (Exception exc) {
				this.listener.onError("Problem loading security Elements...", exc);
				throw exc;
			}
		}
	}

	/**
	 * Needs both store types and both passwords to be set, since toCharArray on a null password
	 * throws. The key store password is used twice: once to open the store and once to unlock its
	 * private keys.
	 */
	protected Object[] loadSecurityElements() throws Exception {
		KeyStore keyStore = null;
		KeyStore keysFromTrustStore = null;

		// loading the file containing private key and correspondent public
		// certificate
		keyStore = KeyStore.getInstance(this.keyStoreType);
		keyStore.load(this.keyStoreStream, this.keyStorePassword.toCharArray());

		// loading the trust store file
		keysFromTrustStore = KeyStore.getInstance(this.trustStoreType);
		keysFromTrustStore.load(this.trustStoreStream, this.trustStorePassword.toCharArray());

		// create KeyManager to authenticate the client - the secret is the
		// password
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, this.keyStorePassword.toCharArray());
		KeyManager[] km = keyManagerFactory.getKeyManagers();

		// TrustManager that checks the server chain against the configured trust store
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keysFromTrustStore);
		// Only the first trust manager from the factory is used, cast to X509TrustManager.
		final X509TrustManager trustStoreManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
		// If either stream was null, KeyStore.load builds an empty store and no exception is
		// raised; this wrapper then rejects every chain. Otherwise client chains are accepted
		// unchecked and server chains are checked against the trust store.
		TrustManager tm = new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (keyStoreStream == null || trustStoreStream == null) {
					throw new CertificateException();
				}
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (keyStoreStream == null || trustStoreStream == null) {
					throw new CertificateException();
				}
				trustStoreManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};
		TrustManager[] arr = { tm };
		return new Object[] { km, arr };
	}

	/**
	 * printf adds no line break, so each pattern must supply its own.
	 */
	protected static final void debug(String patternMsg, Object... args) {
		if (LOG_LEVEL.ordinal() >= LogLevel.DEBUG.ordinal()) {
			System.out.printf(patternMsg, args);
		}
	}

	protected static void info(String patternMsg, Object... args) {
		if (LOG_LEVEL.ordinal() >= LogLevel.INFO.ordinal()) {
			System.out.printf(patternMsg, args);
		}
	}

	protected static void error(String patternMsg, Object... args) {
		if (LOG_LEVEL.ordinal() >= LogLevel.ERROR.ordinal()) {
			System.err.printf(patternMsg, args);
		}
	}

	public JuncCaller baseUrl(String serverUrl) {
		this.serverUrl = serverUrl;
		return this;
	}

	public JuncCaller keyStore(InputStream keyStoreStream) {
		this.keyStoreStream = keyStoreStream;
		return this;
	}

	public JuncCaller keyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
		return this;
	}

	public JuncCaller keyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
		return this;
	}

	public JuncCaller trustStore(InputStream trustStoreStream) {
		this.trustStoreStream = trustStoreStream;
		return this;
	}

	public JuncCaller trustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
		return this;
	}

	public JuncCaller trustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
		return this;
	}

	public JuncCaller validateCertificate(boolean validate) {
		this.validating = validate;
		return this;
	}

	/**
	 * Passing null keeps the current listener rather than clearing it.
	 */
	public JuncCaller listener(CommunicationListener listener) {
		this.listener = ((listener == null) ? this.listener : listener);
		return this;
	}

	public JuncCaller timeoutConfig(int connTimeoutMillis, int readTimeoutMillis) {
		this.connTimeout = connTimeoutMillis;
		this.readTimeout = readTimeoutMillis;
		return this;
	}

	/**
	 * fullURL is used exactly as given. The body is sent only for POST and PUT, and the headers
	 * are applied after the session cookie.
	 */
	public JuncCaller targetServiceToInvoke(String fullURL, HttpMethod httpMethod, String body,
			HeaderPair... headerPairs) {
		this.targetService = fullURL;
		this.targetServiceMethod = httpMethod;
		this.targetServiceBodyMethod = body;
		this.headers = headerPairs;
		this.makeServiceCall = true;
		return this;
	}

	/**
	 * Clears makeServiceCall, so the dialog stops after login even if a target service was
	 * configured. It returns null only when the dialog fails. A non-null result can still hold
	 * WRONG_COMMUNICATION as its session cookie, because a login-only dialog returns true without
	 * checking the success markers.
	 */
	public CookieJWT logInAndAuthCookie() {
		this.makeServiceCall = false;
		CookieJWT cookieJWT=null;
		if (this.executeDialog()) {
			cookieJWT=new CookieJWT();
			cookieJWT.setAuthJuncSessCookie(this.authJuncSessCookie);
			cookieJWT.setAuthJuncCookie(this.authJuncCookie);
			return cookieJWT;
		} else
			return null;
	}

	public boolean executeDialog() {
		this.listener.onStep("BASE_SETUP", "Configuring Redirect & SSL Context...");
		// Redirect following is a static HttpURLConnection setting. It is turned off so each
		// request's own status and Set-Cookie headers are seen, and the saved value is restored in
		// the finally block.
		boolean followRedirects = HttpsURLConnection.getFollowRedirects();
		HttpsURLConnection.setFollowRedirects(false);
		try {
			HttpsURLConnection.setFollowRedirects(false);
			SSLContext sc = SSLContext.getInstance("SSL");
			this.setupIfValidating(sc);
			SSLSocketFactory sslFactory = sc.getSocketFactory();

			// 1. prepare connect
			HttpsURLConnection connection = createConnectionFor(this.serverUrl, "pkmslogin.form");
			baseConfigFor(connection, HttpMethod.POST, sslFactory);
			asForm(connection);

			// 2. write body, perform and read response
			writeBody(connection.getOutputStream(), "login-form-type=cert");
			int responseCode = connection.getResponseCode();
			String resMsg = connection.getResponseMessage();
			this.listener.onStep("FIRST_STEP", String.format("\nHTTP RESPONSE CODE/MSG: %s/%s\n", responseCode, resMsg));

			// 3. retrieve info
			String location = serverUrl;
			String setCookie = header(connection, "Set-Cookie");

			// getHeaderField returns only the last value of a repeated header, so only one cookie
			// is kept from the first response.
			this.authJuncCookie = header(connection, "Set-Cookie");

			this.listener.onStep("SECOND_STEP", String.format("\nLOCATION: %s\nFIRST COOKIE: %s", location, setCookie));

			// 4. prepare necessary info and call next resource
			connection = createConnectionFor(location, "pkmslogin.form");
			baseConfigFor(connection, HttpMethod.POST, sslFactory);
			asForm(connection);
			setTransientJuncCookie(connection, setCookie);

			// 5. write body, perform action and read response
			writeBody(connection.getOutputStream(), "login-form-type=cert");
			responseCode = connection.getResponseCode();
			resMsg = connection.getResponseMessage();
			this.listener.onStep("SECOND_STEP",
					String.format("\nHTTP RESPONSE CODE/MSG: %s/%s\n", responseCode, resMsg));
			// Only status 200 continues; a 302 or any other code ends the dialog with false.
			if (!isOk(responseCode)) {
				return false;
			} else {
				// 5.a get SSO TOKEN
				String setCookie2 = header2(connection, "Set-Cookie");
				String body = readFromStream(connection.getInputStream());
				boolean bodyMsgOK = body.contains(SUCCESS_MSG) || body.contains(SUCCESS_MSG_PRO);
	
				this.authJuncSessCookie = ((setCookie2 != null && bodyMsgOK) ? setCookie2 : WRONG_COMMUNICATION);
	
				// 6. call target service if requested
				if (!this.makeServiceCall) {
					return true;
				}
	
				this.listener.onStep("THIRD_STEP", String.format("\nSECOND COOKIE: %s\nSUCCES MEESAGE is present: %s\n",
						setCookie2, bodyMsgOK));
	
				if (!bodyMsgOK) {
					return false;
				}
	
				info("[3] CALLING : %s \n", targetService);
				connection = createConnectionFor(this.targetService, "");
				baseConfigFor(connection, this.targetServiceMethod, sslFactory);
				setTransientJuncCookie(connection, setCookie2);
				this.setHeaderPairs(connection, this.headers);
	
				if (this.targetServiceMethod == HttpMethod.POST || this.targetServiceMethod == HttpMethod.PUT) {
					writeBody(connection.getOutputStream(), this.targetServiceBodyMethod);
				}
	
				responseCode = connection.getResponseCode();
				resMsg = connection.getResponseMessage();
				this.listener.onStep("THIRD_STEP",
						String.format("\nHTTP RESPONSE CODE/MSG: %s/%s\n", responseCode, resMsg));
	
				info("[3] RESPONSE CODE: %s RESPONSE MSG: %s \n", responseCode, resMsg);
	
				if (isOk(responseCode)) {
					body = readFromStream(connection.getInputStream());
					info("[3] RESPONSE BODY: %s \n", body);
					return true;
				}
				// TODO -- HANDLE TARGET-SERVICE request/response failure...
				if (!isServerError(responseCode))
					return false;
				body = readFromStream(connection.getErrorStream());
				info("[3] RESPONSE BODY: %s \n", body);
				return false;
			}
		} catch (IOException ioexc) {
			this.listener.onError("EXECUTING_DIALOG", ioexc);
			error("IO-Problem during Junction Dialog: %s ", ioexc.toString());
			ioexc.printStackTrace();
			return false;			
		} catch (Exception exc) {
			this.listener.onError("EXECUTING_DIALOG", exc);
			error("Problem during Junction Dialog: %s ", exc.toString());
			exc.printStackTrace();
			return false;
		} finally {
			HttpsURLConnection.setFollowRedirects(followRedirects);
		}
	}

	/**
	 * The URL is baseUrl plus relPath joined directly. Passing the https handler explicitly makes
	 * the cast to HttpsURLConnection independent of any installed URL handler factory.
	 */
	protected HttpsURLConnection createConnectionFor(String baseUrl, String relPath)
			throws IOException, NoSuchAlgorithmException, KeyManagementException {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				X509Certificate[] myTrustedAnchors = new X509Certificate[0];
				return myTrustedAnchors;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };

		// Prepare the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, new java.security.SecureRandom());

		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			@Override
			public boolean verify(String arg0, SSLSession arg1) {
				return true;
			}
		};

		URL url = new URL(null, baseUrl + relPath, new sun.net.www.protocol.https.Handler());
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		// Install the all-trusting managers on this connection only
		connection.setSSLSocketFactory(sc.getSocketFactory());
		connection.setHostnameVerifier(allHostsValid);
		return connection;
	}

	/**
	 * A null stream or body returns without closing anything; otherwise the stream is always
	 * closed, even when the write fails.
	 */
	protected void writeBody(OutputStream outs, String body) throws IOException {
		if (outs == null) {
			return;
		}
		if (body == null) {
			return;
		}

		try {
			outs.write(body.getBytes("UTF-8"));
			outs.flush();
		} finally {
			outs.close();
		}
	}

	/**
	 * Returns "" for a null stream. Line endings become NEW_LINE, with one added after the last
	 * line too. The bytes are decoded with the platform default charset. A failed close is logged
	 * and not thrown.
	 */
	protected String readFromStream(InputStream ins) throws IOException {
		if (ins == null) {
			return "";
		}

		StringBuilder buffer = new StringBuilder(300);

		try {
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(ins));
			String tmp;
			while ((tmp = reader.readLine()) != null) {
				buffer.append(tmp).append(NEW_LINE);
			}
			String result = String.valueOf(buffer);
			return result;
		} finally {
			buffer.setLength(0);
			buffer = null;
			try {
				ins.close();
			} catch (Exception e) {
				error("[NON BLOCKING] Can't close InputStream: %s", e.toString());
			}
		}
	}

	/**
	 * Must be called before writing, since the request method and properties cannot change once
	 * the connection is open. doOutput is set for every method, GET included.
	 */
	protected final void baseConfigFor(HttpsURLConnection connection, HttpMethod method, SSLSocketFactory sslFactory)
			throws IOException {

		connection.setSSLSocketFactory(sslFactory);
		connection.setDoInput(true);
		connection.setDoOutput(true); // if submit or send
		connection.setRequestMethod(method.name()); // if submit or send
		connection.setUseCaches(false);
		connection.setConnectTimeout(this.connTimeout);
		connection.setReadTimeout(this.readTimeout);
	}

	protected final void asForm(HttpsURLConnection connection) {
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	}

	/**
	 * Matches header names case-insensitively, and returns "" rather than null when the header is
	 * absent. The status line's null key never matches.
	 */
	protected final String header2(HttpsURLConnection connection, String headerName) {
		String headersString = "";

		Map<String, List<String>> headers = connection.getHeaderFields();
		for (Iterator<String> iter = connection.getHeaderFields().keySet().iterator(); iter.hasNext();) {
			String headToCompare = iter.next();
			if (headerName.equalsIgnoreCase(headToCompare)) {
				for (String head : headers.get(headToCompare)) {
					headersString = ("".equalsIgnoreCase(headersString) ? head
							: headersString + ", " + head);
				}
			}
		}
		return headersString;
	}

	/**
	 * Matches the name as HttpURLConnection does and returns the last value, or null when absent.
	 */
	protected final String header(HttpsURLConnection connection, String headerName) {
		return connection.getHeaderField(headerName);
	}

	/**
	 * Matches only 302; a 301, 303 or 307 is not a redirect here.
	 */
	protected final boolean isRedirect(int httpStatus) {
		return httpStatus == HttpURLConnection.HTTP_MOVED_TEMP;
	}

	/**
	 * Only 200 passes, so 201 or 204 counts as failure.
	 */
	protected final boolean isOk(int httpStatus) {
		return httpStatus == HttpURLConnection.HTTP_OK;
	}
	
	/**
	 * Only 500 counts; 502 or 503 are treated like any other failure.
	 */
	protected final boolean isServerError(int httpStatus) {
		return httpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR;
	}

	/**
	 * Replaces any Cookie header already set on this connection.
	 */
	protected final void setTransientJuncCookie(HttpsURLConnection connection, String cookie) {
		connection.setRequestProperty("Cookie", cookie);
	}

	protected final void setHeader(HttpsURLConnection connection, String headerName, String headerValue) {
		connection.setRequestProperty(headerName, headerValue);
	}

	/**
	 * headers must not be null; when targetServiceToInvoke is called with no pairs, the varargs
	 * give an empty array and nothing is set.
	 */
	protected final void setHeaderPairs(HttpsURLConnection connection, HeaderPair[] headers) {

		for (int i = 0; i < headers.length; i++) {
			connection.setRequestProperty(headers[i].name, headers[i].value);
		}
	}
}
