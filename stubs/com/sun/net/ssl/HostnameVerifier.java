// Stand-in for com.sun.net.ssl.HostnameVerifier (the pre-JSSE 1.4 SSL API, gone from JDK 17):
// decides whether a host may be reached with a certificate issued to another name.
package com.sun.net.ssl;

public interface HostnameVerifier {

	boolean verify(String hostDomain, String certDomain);
}
