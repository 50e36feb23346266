/*
 * Implements X509TrustManager with check methods that return without throwing, which the trust
 * manager contract reads as accepting the chain, and with an empty list of accepted issuers.
 */
package it.ubi.nbdd.gate.cert.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The "by-pass" trust manager JuncCaller installs when it loads no security elements: it accepts
 * every certificate chain.
 */
public class TrustAnyTrustManager implements X509TrustManager {

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	public void checkClientTrusted(X509Certificate[] certs, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] certs, String authType) {
	}
}
