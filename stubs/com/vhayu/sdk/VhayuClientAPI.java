// Stand-in for com.vhayu.sdk.VhayuClientAPI (Vhayu tick-history server client, not served by any
// registry). A server joins the pool when a TCP connection to it opens; the Vhayu query protocol
// can't be had, so a query fails with the reason in GetLastError and the callers take their error
// path.
package com.vhayu.sdk;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class VhayuClientAPI {

	private static final int CONNECT_TIMEOUT = 5000;

	private final Vector pool = new Vector();
	private String lastError = "";

	public synchronized boolean AddServerToPool(String host, int port) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			pool.addElement(s);
			return true;
		} catch (IOException e) {
			lastError = "server " + host + ":" + port + " unreachable: " + e.getMessage();
			try {
				s.close();
			} catch (IOException ignored) {
			}
			return false;
		}
	}

	public synchronized boolean IsAnyServerAlive() {
		for (int i = 0; i < pool.size(); i++) {
			Socket s = (Socket) pool.elementAt(i);
			if (s.isConnected() && !s.isClosed())
				return true;
		}
		return false;
	}

	public synchronized boolean ExecuteQuery(String request, StringBuffer result) {
		lastError = IsAnyServerAlive() ? "query not supported by this client: " + request : "no server alive";
		return false;
	}

	public synchronized String GetLastError() {
		return lastError;
	}

	public synchronized void Cleanup() {
		for (int i = 0; i < pool.size(); i++) {
			try {
				((Socket) pool.elementAt(i)).close();
			} catch (IOException ignored) {
			}
		}
		pool.removeAllElements();
	}
}
