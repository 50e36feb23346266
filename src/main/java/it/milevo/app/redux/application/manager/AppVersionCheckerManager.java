/*
 * Asks a remote endpoint whether the running client build is supported, and checks the local JVM
 * version against comma-separated prefix lists taken from system properties. Both remote checks
 * follow the same path: read a signature text from a classpath resource, post it with OS, VM,
 * language and client-type details to an address derived from system properties, then pull
 * bracketed tags such as "[RESULT:...]" out of the reply. The last client and server versions
 * parsed are kept in fields, so the getters return whatever the most recent successful
 * getClientServerVersion call found.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class AppVersionCheckerManager {

	public static byte APP_XXX = -100;          // VERSIONE NON TROVATA O ERRORE
	public static byte APP_NOK = -1;            // VERSIONE NON SUPPORTATA
	public static byte APP_WOK = 1;             // VERSIONE SUPPORTATA CON WARNING
	public static byte APP_OK = 0;              // VERSIONE CORRETTA
	public static byte APP_JNOK = -2;
	public static byte APP_JWOK = 2;
	
	public static final byte JVM_COMPATIBILITY_UNKNOWN = -1;
	public static final byte JVM_NOT_COMPATIBLE = 0;
	public static final byte JVM_COMPATIBLE = 1;
	public static final byte JVM_RECOMMENDED = 2;

	public static final String CLIENT_TYPE_EXCELSIOR = "EXCELSIOR";
	public static final String CLIENT_TYPE_STANDALONE = "STANDALONE";
	public static final String CLIENT_TYPE_WEBSTART = "WEBSTART";

	public static final String PROP_CLIENT_APP_VERSION_CHECK_ENABLED = "redux.checkAppVersionEnabled";
	
	Application application;
	/**
	 * Null until a reply carries the matching tag; a later reply without the tag leaves the
	 * earlier value in place.
	 */
	private String clientVersion;
	private String serverVersion;

	public AppVersionCheckerManager(Application application) {
		this.application = application;
	}

	/**
	 * Returns the response body as text, or null on any IOException. When parameters are given,
	 * they are posted as a form body "k1=v1&k2=v2&" with only the values URL-encoded. Reading
	 * stops once more than lenMax bytes have arrived, so up to one extra 1024-byte chunk can be
	 * kept. A lenMax of zero or less means no limit.
	 */
	private String readUrl(URL url, Map<String, String> parameters, int lenMax) {
		URLConnection con = null;
		try {
			byte[] bs = new byte[1024];
			int len;
			int lenTot = 0;
			String rslt = "";
			
			// Make a URL connection called con.
			con = url.openConnection();

			if (parameters != null) {
				con.setDoOutput(true);
				OutputStreamWriter wos = new OutputStreamWriter(con.getOutputStream());
				String parametersString = "";

				Iterator<String> i = parameters.keySet().iterator();
				while (i.hasNext()) {
					String key = i.next();
					String val = parameters.get(key);
					parametersString += key + "=" + URLEncoder.encode(val, "UTF-8") + "&";
				}

				wos.write(parametersString);
				wos.close();
			}
			
			BufferedInputStream bis = new BufferedInputStream(con.getInputStream());

			while ((len = bis.read(bs)) > 0) {
				// Each chunk is decoded on its own with the platform default charset.
				rslt += new String(bs, 0, len);
				if (lenMax > 0 && (lenTot += len) > lenMax)
					break;
			}

			return rslt;
		} catch (IOException e) {
			LoggingService.getDefaultLogger().logError(this, e);
			return null;
		} finally {
			// Runs on both success and failure so the response stream is closed.
			try {
				if (con != null)
					con.getInputStream().close();
			} catch (IOException e) {
				LoggingService.getDefaultLogger().logWarning(this, e);
			}
		}
	}

	protected boolean isCheckAppVersionEnabled() {
		String appVersionEnabled = System.getProperty(PROP_CLIENT_APP_VERSION_CHECK_ENABLED);
		// A non-blank property always wins, and only "true" in any case enables the check, so
		// "false" or "yes" disables it even on an Excelsior client.
		if (appVersionEnabled!=null && (appVersionEnabled=appVersionEnabled.trim()).length()>0) {
			return appVersionEnabled.equalsIgnoreCase("true");
		}
		// abilitata di default per l'applicazione client "EXCELSIOR"
		if (CLIENT_TYPE_EXCELSIOR.equals(getClientType()))
			return true;  
		return false; // client type: STANDALONE / WEBSTART
	}
	
	/**
	 * The null-parameter case matters here: HashMap accepts null values, so missing system
	 * properties or a null swSig are stored as null.
	 */
	private Map<String, String> setParametersMap(String swSig) {
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("swSig", swSig);
		parameters.put("language", application.getLanguage());

		parameters.put("os.name", System.getProperty("os.name"));
		parameters.put("os.version", System.getProperty("os.version"));
		parameters.put("java.vm.name", System.getProperty("java.vm.name"));
		parameters.put("java.vm.version", System.getProperty("java.vm.version"));
		parameters.put("clientType", getClientType());
		
		return parameters;
	}
	
	public byte checkCurrentAppVersion() {
		// When the check is disabled, the result is APP_OK and no network call is made.
		if (!isCheckAppVersionEnabled())
			return APP_OK;
		
		LoggingService.getDefaultLogger().logInfo(this, "Checking app version ... ");
		
		URL remoteCheckAddress = getRemoteVersionCheckAddress();
		if (remoteCheckAddress == null)
			return APP_XXX;
		
		URL localSigFile = getLocalSigFileAddress();
		if (localSigFile == null)
			return APP_XXX;
		
		// The signature file is capped at about 4 KB and the server reply at about 2 KB.
		String swSig = readUrl(localSigFile, null, 4096);
		if (swSig == null)
			return APP_XXX;
		
		Map<String, String> parameters = setParametersMap(swSig);
		String rslt = readUrl(remoteCheckAddress, parameters, 2048);
		
		LoggingService.getDefaultLogger().logInfo(this, "Check app version result:" + rslt);
		if (rslt == null)
			return APP_XXX;

		// The reply must hold "[RESULT:" followed later by "]". For example, "...[RESULT: WOK
		// ]..." is trimmed to "WOK" and yields APP_WOK. Any other text, including an empty one,
		// yields APP_NOK.
		int pos1 = rslt.indexOf("[RESULT:");
		if (pos1 < 0)
			return APP_XXX;
		
		int pos2 = rslt.indexOf("]", pos1 + 1);
		if (pos2 < 0)
			return APP_XXX;

		rslt = rslt.substring(pos1 + "[RESULT:".length(), pos2).trim();
		if (rslt.equals("OK"))
			return APP_OK;
		
		if (rslt.equals("WOK"))
			return APP_WOK;
		
		if (rslt.equals("JWOK"))
			return APP_JWOK;
		
		if (rslt.equals("JNOK"))
			return APP_JNOK;
		
		return APP_NOK;
	}

	public String[] getClientServerVersion() {
		
		LoggingService.getDefaultLogger().logDebug(this, "getClientServerVersion");
		URL remoteCheckAddress = getRemoteVersionCheckAddress();
		URL localSigFile = getLocalSigFileAddress();
		// Unlike checkCurrentAppVersion, this runs whether or not the check is enabled, and a
		// missing address or signature simply leaves the stored versions unchanged.
		String swSig = localSigFile == null ? null : readUrl(localSigFile, null, 4096);
		Map<String, String> parameters = setParametersMap(swSig);
		String rslt = (remoteCheckAddress == null || swSig == null) ? null : readUrl(remoteCheckAddress, parameters, 2048);
		
		// Each tag is located independently, so a reply may carry either one, both or neither, in
		// any order.
		int startClientPos = rslt == null ? -1 : rslt.indexOf("[CLIENT_VERSION:");
		int endClientPos = startClientPos < 0 ? -1 : rslt.indexOf("]", startClientPos + 1);
		String cv = endClientPos < 0 ? null : rslt.substring(startClientPos + "[CLIENT_VERSION:".length(), endClientPos).trim();
		if (cv != null)
			clientVersion = cv;
		
		int startServerPos = rslt == null ? -1 : rslt.indexOf("[SERVER_VERSION:");
		int endServerPos = startServerPos < 0 ? -1 : rslt.indexOf("]", startServerPos + 1);
		String sv = endServerPos < 0 ? null : rslt.substring(startServerPos + "[SERVER_VERSION:".length(), endServerPos).trim();
		if (sv != null)
			serverVersion = sv;
		
		String[] result = new String[2];
		result[0] = clientVersion;
		result[1] = serverVersion;
		
		return result;
	}
	
	// STANDALONE, EXCELSIOR or WEBSTART
	public String getClientType() {
		// The Excelsior test is a case-insensitive substring match on the VM name. Web Start is
		// recognised by any system property key that begins with "deployment.javaws".
		String vendorName = System.getProperty("java.vm.name");
		if (vendorName != null && vendorName.toUpperCase().indexOf(CLIENT_TYPE_EXCELSIOR)>=0)
			return CLIENT_TYPE_EXCELSIOR;
		
		Enumeration e = System.getProperties().keys();
		while (e.hasMoreElements()) {
			if (e.nextElement().toString().indexOf("deployment.javaws") == 0)
				return CLIENT_TYPE_WEBSTART;
		}

		return CLIENT_TYPE_STANDALONE;
	}
	
	public URL getRemoteVersionCheckAddress() {
		try {
			// indirizzo esplicito da proprieta' di sistema,
			// altrimenti ricavato da redux.QTConf
			String remoteCheckAddress = System.getProperty("redux.remoteVersionCheckAddress");
			// An explicit non-blank property is used as is. Otherwise, when redux.QTConf is
			// absent, the trim throws, and the catch below returns null.
			if (remoteCheckAddress!=null && (remoteCheckAddress=remoteCheckAddress.trim()).length()>0) 
				return new URL(remoteCheckAddress);
			
			String remoteConf = System.getProperty("redux.QTConf").trim();
			new URL(remoteConf);
			
			int pos1 = remoteConf.indexOf('/', 10);
			String dummy = remoteConf.substring(pos1);
			
			int pos2 = dummy.indexOf('/', 2);
			dummy = dummy.substring(0, pos2);

			remoteConf = remoteConf.substring(0, pos1) + dummy + (remoteConf.indexOf("QTR_WLSSVR") > 0 ? "/versionCheck.jsp" : "/redux/versionCheck.jhtml");

			LoggingService.getDefaultLogger().logDebug(this, "Version checker address: " + remoteConf);
			return new URL(remoteConf);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, "Invalid address for the version checker [1].");
			LoggingService.getDefaultLogger().logError(this, e);
		}
		return null;
	}

	public URL getLocalSigFileAddress() {
		String sigFileResource = System.getProperty("redux.localSigFileResource");
		try {
			// risorsa esplicita da proprieta' di sistema,
			// altrimenti quella di default nel classpath
			if (sigFileResource !=null && ( sigFileResource =sigFileResource.trim()).length()>0) {
				// getResource returns null when the resource is absent, so the caller treats that
				// as "not found".
				return getClass().getResource(sigFileResource);
			}
			String sigResource = "/it/milevo/app/redux/application/resources/SwSig.txt";
			return getClass().getResource(sigResource);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		return null;
	}

	/**
	 * Falls back to the raw recommended list when no display text is configured.
	 */
	public String getRecommendedJVMsText() {
		String text = System.getProperty("redux.JVM.recommended.text");
		if (text == null)
			return getRecommendedJVMs();
		return text;
	}
	
	public String getRecommendedJVMs() {
		return System.getProperty("redux.JVM.recommended");
	}

	public String getCompatibleJVMs() {
		return System.getProperty("redux.JVM.compatible");
	}
	
	public byte checkCurrentJVMVersion() {
		String recommended = getRecommendedJVMs();
		String compatible = getCompatibleJVMs();

		String currentJVMVersion = System.getProperty("java.version");
		String currentJVMVendor = System.getProperty("java.vendor");

		if (recommended != null)
			LoggingService.getDefaultLogger().logInfo(this, "Recommended JVM: [" + recommended + "]");
		if (compatible != null)
			LoggingService.getDefaultLogger().logInfo(this, "Compatible JVM: [" + compatible + "]");

		// A missing vendor makes the result unknown before any list is consulted.
		if (currentJVMVendor == null) {
			LoggingService.getDefaultLogger().logWarning(this, "Current JVM is unknown [" + currentJVMVersion + "] - [" + currentJVMVendor + "]");
			
			return JVM_COMPATIBILITY_UNKNOWN;
		}

		LoggingService.getDefaultLogger().logInfo(this, "Current JVM is [" + currentJVMVersion + "] - [" + currentJVMVendor + "]");
		
		currentJVMVersion = currentJVMVersion.trim().toLowerCase();

		// Each token is a case-insensitive prefix of java.version. With "1.8.0_151" and
		// recommended "1.8, 11", the token "1.8" matches and the result is JVM_RECOMMENDED. The
		// recommended list is always tried before the compatible one.
		if (recommended != null) {
			StringTokenizer tokenizer = new StringTokenizer(recommended, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim().toLowerCase();
				if (currentJVMVersion.startsWith(token)) {
					return JVM_RECOMMENDED;
				}
			}
		}

		if (compatible != null) {
			StringTokenizer tokenizer = new StringTokenizer(compatible, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim().toLowerCase();
				if (currentJVMVersion.startsWith(token)) {
					return JVM_COMPATIBLE;
				}
			}
		}

		// An unmatched version counts as not compatible only when both lists are configured; if
		// either is missing, the result is unknown.
		return (recommended != null && compatible != null) ? JVM_NOT_COMPATIBLE : JVM_COMPATIBILITY_UNKNOWN;
	}
	
	public String getClientVersion() {
		return clientVersion;
	}

	public String getServerVersion() {
		return serverVersion;
	}

}
