// Stand-in for com.sun.net.ssl.internal.www.protocol.https.Handler (the pre-JSSE 1.4 https URL
// handler, gone from JDK 17). The JDK's own https handler is not reachable from here (its package
// is not exported), so this handler opens no connection: https URLs keep working through the JDK's
// handler wherever this one is not installed.
package com.sun.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	/**
	 * Every URL gives an IOException here, where the JSSE handler returned an HTTPS connection to
	 * it.
	 */
	protected URLConnection openConnection(URL u) throws IOException {
		throw new IOException("legacy https handler not available: " + u);
	}

	protected int getDefaultPort() {
		return 443;
	}
}
