/*
 * Sets up HTTPS for the running JVM, choosing a path by java.specification.version and optionally
 * installing a hostname verifier that accepts a name mismatch only inside a list of allowed
 * domains. For versions 1.3 and 1.4, setSSL_0 adds a provider loaded by reflection, sets the
 * protocol handler package property and a URL stream handler factory, and installs a verifier on
 * com.sun.net.ssl.HttpsURLConnection. Every other version goes through setSSL_5, which registers
 * SSLSocketMonitorFactory and installs a javax.net.ssl verifier that checks both the requested
 * host and the names in the peer certificate. Both verifiers share the inDomain and nameInDomain
 * helpers, which work on lower-cased names.
 */
package it.milevo.net.app;

import com.sun.net.ssl.internal.www.protocol.https.Handler;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 
 * Utility per la configurazione di agevole della JSSE di
 * Sun
 * 
 * <br><br>
 * Sun Java Secure Socket Extension (SunJSSE)
 *
 */
public class SunJsseUtil {
	/**
	 * setssl
	 * 
	 * @throws IWException
	 */
	public static void setSSL(boolean disableHostValidation) throws IWException {
		// With null domains and validation enabled, neither path installs a verifier, so the
		// existing default stays in place.
		setSSL(disableHostValidation, null);
	}

	/**
	 * Imposta SSL/JSSE e il riconoscimento host
	 * 
	 * @param disableHostValidation se true non imposta domini accettati e resta la verifica host predefinita
	 * @param domains domini accettati se la validazione host non è disabilitata
	 * @throws IWException
	 */
	public static synchronized void setSSL(boolean disableHostValidation,
			String[] domains) throws IWException {
		// For example, "1.4" selects setSSL_0, while "1.8" or "11" selects setSSL_5.
		String javaSpec = System.getProperty("java.specification.version");
		if (javaSpec != null
				&& ("1.3".equals(javaSpec) || "1.4".equals(javaSpec)))
			setSSL_0(disableHostValidation, domains);
		else
			setSSL_5(disableHostValidation, domains);
	}

	public static synchronized void setSSL_5(boolean disableHostValidation,
		String[] domains) throws IWException {
		LoggingService.getDefaultLogger().logInfo(SunJsseUtil.class,
				"Setting SSL 5");
		String dummy = (String) System.getProperties().get(
				"java.protocol.handler.pkgs");

		// If the monitor is already registered, this only logs a warning; if there is no default
		// factory, the IWException stops setup before any verifier is installed.
		SSLSocketMonitorFactory.register();

			try {
				
				// Draws one value from SHA1PRNG; any failure here is only printed and does not
				// stop the setup.
				SecureRandom sR = (SecureRandom) SecureRandom.getInstance("SHA1PRNG");
				sR.nextInt();
			} catch (Exception e) {
				e.printStackTrace();
			}	

			try {
				// true leaves whatever default hostname verifier is already installed.
				if (disableHostValidation) {
					if (LoggingService.getDefaultLogger().isLoggingDebug())
						LoggingService.getDefaultLogger().logDebug(SunJsseUtil.class, 
							"[using default hostname verifier]");
					
				} else if (domains != null && domains.length >= 0) {
					// Null or blank entries stay null in lowerDomains, and the verifier loop skips
					// them.
					final String[] lowerDomains = new String[domains.length];
					for (int i = 0; i < lowerDomains.length; i++)
						if (domains[i] != null && domains[i].trim().length() > 0)
							lowerDomains[i] = domains[i].trim().toLowerCase();
							// This statement sits outside the for loop's body, so it runs once,
							// after lowerDomains is filled; the anonymous verifier captures that
							// array.
							HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
			   				           public boolean verify(String hostname, SSLSession session) {
							               if (hostname == null || session == null)
												return false;
							               if (LoggingService.getDefaultLogger().isLoggingDebug())
												LoggingService.getDefaultLogger().logDebug(SunJsseUtil.class, 
										"[verifing : " + hostname + ", "+session+"] [accepted domains:"+DataTools.arrayToString(lowerDomains)+"]");
                   		               // For example, with accepted domain "example.com", host
                   		               // "api.example.com" and a certificate name "*.example.com",
                   		               // both inDomain and certInDomain succeed, so the connection
                   		               // is accepted.
                   		               String lowerHostDomain = hostname.trim().toLowerCase();
                   		                for (int i = 0; i < lowerDomains.length; i++)
                   		                	if (lowerDomains[i] != null && inDomain(lowerHostDomain, lowerDomains[i])
                   		                			&& certInDomain(session, lowerDomains[i]))
                   		                		return true;
										return false;
										}
										});				
				} 				
			} catch (Exception e) {
				// Any failure is wrapped in IWException with code 111000, with the cause attached.
				LoggingService.getDefaultLogger().logError(SunJsseUtil.class,
					"Errore nell'impostare il gestore della sicurezza!");
				LoggingService.getDefaultLogger().logError(SunJsseUtil.class, e);
				throw new IWException("Errore nell'impostare il gestore della sicurezza!",
					111000, e);
			}
	}	
	
	
	public static synchronized void setSSL_0(boolean disableHostValidation,
			String[] domains) throws IWException {
		String dummy = (String)System.getProperties().get("java.protocol.handler.pkgs");
		// An early return when the property already holds this value keeps the provider and the
		// stream handler factory from being installed twice.
		if (dummy != null && dummy.equals("com.sun.net.ssl.internal.www.protocol") ) {
			LoggingService.getDefaultLogger().logInfo(SunJsseUtil.class,
					"Sun SSL already set!");
			return;
		}

		try {
			SecureRandom sR = (SecureRandom) SecureRandom.getInstance("SHA1PRNG");
			sR.nextInt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Loads the provider by name; if the class is missing or cannot be created, control
			// goes to the catch block and becomes an IWException.
			Provider provider = (Provider)Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance();
			Security.addProvider(provider);

			// ricontrolla dopo la registrazione del provider
			dummy = (String)System.getProperties().get("java.protocol.handler.pkgs");
			if (dummy != null && dummy.equals("com.sun.net.ssl.internal.www.protocol") ) {
				LoggingService.getDefaultLogger().logInfo(SunJsseUtil.class,
						"Sun SSL already set [2]!");
				return;
			}		
			
			// The property is set before the stream handler factory, so a later call sees it and
			// returns at one of the checks above.
			System.getProperties().put("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
			LoggingService.getDefaultLogger().logDebug(SunJsseUtil.class,
					"Setting URL.setURLStreamHandlerFactory");
			// URL.setURLStreamHandlerFactory can be set only once per JVM, which is why the
			// property checks above must return first on repeat calls.
			URL
					.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
						public URLStreamHandler createURLStreamHandler(
								String protocol) {
							LoggingService.getDefaultLogger().logDebug(
									SunJsseUtil.class,
									"createURLStreamHandler for:" + protocol);
							// Only "https" gets a handler; returning null lets the JVM use its
							// built-in handlers for every other protocol.
							if (protocol != null && protocol.compareTo("https") == 0)
								return new Handler();
							return null;
						}
					});

			if (disableHostValidation) {
				LoggingService.getDefaultLogger().logDebug(SunJsseUtil.class,
						"====>using default hostname verifier");
				
			} else if (domains != null && domains.length >= 0) {
				final String[] lowerDomains = new String[domains.length];
				for (int i = 0; i < lowerDomains.length; i++)
					if (domains[i] != null && domains[i].trim().length() > 0)
						lowerDomains[i] = domains[i].trim().toLowerCase();

				// The legacy verifier receives the URL host and the certificate's name as plain
				// strings.
				com.sun.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new com.sun.net.ssl.HostnameVerifier() {
                   public boolean verify(String hostDomain, String certDomain) {
                       if (hostDomain == null || certDomain == null)
							return false;
						// A case-insensitive exact match accepts at once, before the domain list
						// is consulted.
						if (hostDomain.equalsIgnoreCase(certDomain))
							return true;
						
                       if (LoggingService.getDefaultLogger().isLoggingDebug())
						LoggingService.getDefaultLogger().logDebug(SunJsseUtil.class,
										"====>verifing : " + hostDomain + ", " + certDomain + " ==> accepted domains:"+DataTools.arrayToString(lowerDomains));
                       
                       String lowerHostDomain = hostDomain.trim().toLowerCase();
                       for (int i = 0; i < lowerDomains.length; i++)
                       		if (lowerDomains[i] != null && inDomain(lowerHostDomain, lowerDomains[i])
                       				&& nameInDomain(certDomain, lowerDomains[i]))
                       			return true;
						
						return false;
					}
            	 });
				
            }

		} catch (Exception e) {
			e.printStackTrace();
			LoggingService.getDefaultLogger().logError(SunJsseUtil.class,
					"Errore nell'impostare il gestore della sicurezza!");
			LoggingService.getDefaultLogger().logDebug(SunJsseUtil.class, e);
			throw new IWException(
					"Errore nell'impostare il gestore della sicurezza!",
					111000, e);
		}
	}

	/**
	 * For example, "a.example.com" against "example.com" matches through ".example.com", but
	 * "badexample.com" does not, because of the added leading dot; a domain that already starts
	 * with "." matches only subdomains.
	 */
	private static boolean inDomain(String host, String domain) {
		return host.equals(domain)
				|| host.endsWith(domain.startsWith(".") ? domain : "." + domain);
	}

	// the verifier runs only on a name mismatch: the certificate must be issued in the same accepted domain
	private static boolean nameInDomain(String name, String domain) {
		if (name == null)
			return false;
		name = name.trim().toLowerCase();
		// A wildcard such as "*.example.com" becomes ".example.com", which inDomain then tests
		// with endsWith.
		return inDomain(name.startsWith("*.") ? name.substring(1) : name, domain);
	}

	/**
	 * Looks only at the leaf certificate: first its subject alternative names of type 2 (dNSName),
	 * then each CN in the subject name.
	 */
	private static boolean certInDomain(SSLSession session, String domain) {
		try {
			Certificate[] chain = session.getPeerCertificates();
			if (chain == null || chain.length == 0 || !(chain[0] instanceof X509Certificate))
				return false;
			X509Certificate cert = (X509Certificate) chain[0];
			Collection alt = cert.getSubjectAlternativeNames();
			if (alt != null)
				for (Iterator it = alt.iterator(); it.hasNext();) {
					List entry = (List) it.next();
					// Each entry is a two-item list holding the name type and its value; entries
					// of other types are ignored.
					if (((Integer) entry.get(0)).intValue() == 2
							&& nameInDomain((String) entry.get(1), domain))
						return true;
				}
			// The subject name is split on commas, and each trimmed part starting with "CN=" is
			// checked without that prefix.
			String[] parts = cert.getSubjectX500Principal().getName().split(",");
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i].trim();
				if (p.toUpperCase().startsWith("CN=") && nameInDomain(p.substring(3), domain))
					return true;
			}
		} catch (Exception e) {
		}
		// Reached when no name matches, or when any exception occurs, such as an unverified peer.
		return false;
	}
}
