// Stand-in for com.vhayu.sdk.VhayuClientAPI (Vhayu tick-history server client, not served by any
// registry). A server joins the pool when a TCP connection to it opens; a query script goes to the
// first live server of the pool, the history stand-in com.vhayu.server.VhayuHistoryServer (a
// length-prefixed UTF-8 script out, a length-prefixed UTF-8 answer back), and a failure leaves its
// reason in GetLastError.
package com.vhayu.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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
		for (int i = 0; i < pool.size(); i++) {
			Socket s = (Socket) pool.elementAt(i);
			if (s.isClosed())
				continue;
			try {
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				byte[] b = request.getBytes("UTF-8");
				out.writeInt(b.length);
				out.write(b);
				out.flush();
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] answer = new byte[in.readInt()];
				in.readFully(answer);
				result.append(new String(answer, "UTF-8"));
				return true;
			} catch (IOException e) {
				lastError = "query failed on " + s.getRemoteSocketAddress() + ": " + e.getMessage();
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
		if (!IsAnyServerAlive())
			lastError = "no server alive";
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
