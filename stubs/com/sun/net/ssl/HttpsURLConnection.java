// Stand-in for com.sun.net.ssl.HttpsURLConnection (the pre-JSSE 1.4 SSL API, gone from JDK 17):
// hands the default host name verifier on to javax.net.ssl.HttpsURLConnection, giving the old
// verifier the common name of the server's certificate.
package com.sun.net.ssl;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Unlike the JDK's old class, an abstract subclass of java.net.HttpURLConnection, this one is no
 * connection and only installs the default verifier.
 */
public class HttpsURLConnection {

	public static void setDefaultHostnameVerifier(final HostnameVerifier verifier) {
		javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new javax.net.ssl.HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return verifier.verify(hostname, commonName(session));
			}
		});
	}

	static String commonName(SSLSession session) {
		try {
			LdapName name = new LdapName(session.getPeerPrincipal().getName());
			for (Rdn rdn : name.getRdns())
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
		} catch (SSLPeerUnverifiedException e) {
			return null;
		} catch (javax.naming.InvalidNameException e) {
			return null;
		}
		return null;
	}
}
