/*
 * Sends one HTTP request and reads the reply on a separate thread, joining the body onto a
 * starting string. The constructor opens the connection; broadcast sets the method and headers,
 * connects and, for POST, writes the body; run, launched by start, reads the reply. So broadcast
 * must come before start, and join before getResponse, as the SSO validators do. Each step prints
 * its errors and carries on, so a failed exchange yields the starting string plus any lines read
 * before the error.
 */
package it.milevo.app.redux.server.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class BSFUrlConnection extends Thread {
	private URL m_Url;
	private ArrayList m_Response;
	private String m_strmessage;
	private HttpURLConnection m_connection;
	private String m_buffer;
	/** sleep time between retry in response */
	public static final long URL_CONNECTION_SLEEP_TIME = 1000;
	/**
	 * Static, so the five-resend cap in pushQueryStringToConnection counts across all instances
	 * together.
	 */
	private static int m_noOfRetrials = 0;


	/**
	 * If opening fails, m_connection stays null and each later call fails inside its own catch
	 * block.
	 */
	public BSFUrlConnection(URL aUrl, String msg, String a_strResponse) {
		m_Url = aUrl;
		m_strmessage = msg;
		m_buffer = a_strResponse;
		try {
			m_connection = (HttpURLConnection) m_Url.openConnection();
		} catch (IOException e) {
			System.err.println("BSUrlConnection: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			m_Response = getResponseBodyFromConnection();
			for (int i = 0; i < m_Response.size(); i ++) {
				// readLine drops line ends, so lines are joined with no separator: starting from "
				// " with a body line "1" gives " 1".
				m_buffer = m_buffer.concat((String) m_Response.get(i));
			}
			setResponse(m_buffer);
			// The buffer is already stored, so this sleep only delays a caller's join by about a
			// second.
			sleep(URL_CONNECTION_SLEEP_TIME);
		} catch (Exception e) {
			System.err.println("BSUrlConnection - run: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void broadcast(String aMethod, Properties aHeaderSet, Properties aParameterSet) {
		try {
			Properties defaultHeaders = new Properties();
			Properties defaultParameters = new Properties();
			defaultHeaders.setProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 5.5; Windows NT 5.0)");
			defaultParameters.setProperty("Username", "user");
			defaultParameters.setProperty("Password", "pwd");

			// Method and headers go in before connect, since HttpURLConnection refuses request
			// properties once connected.
			m_connection.setRequestMethod(aMethod);
			m_connection.setUseCaches(false);
			setHeadersForConnection(m_connection, aHeaderSet);
			m_connection.setDoOutput(aMethod.equals("POST"));
			m_connection.connect();
			if (aMethod.equals("POST")) {
				pushQueryStringToConnection(m_connection, m_strmessage);
			}
		} catch (Exception e) {
			System.err.println("BSUrlConnection - braodcast: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private static void setHeadersForConnection(HttpURLConnection aConnection, Properties aHeaderSet) {
		try {
			// propertyNames also lists names from the Properties defaults; each value overwrites
			// an earlier one with the same name.
			Enumeration headerNames = aHeaderSet.propertyNames();
			String headerName = null;
			String headerValue = null;
			while (headerNames.hasMoreElements()) {
				headerName = (String) headerNames.nextElement();
				headerValue = aHeaderSet.getProperty(headerName);
				aConnection.setRequestProperty(headerName, headerValue);
			}
		} catch (Exception e) {
			System.err.println("BSUrlConnection - setHeadersForConnection: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void pushQueryStringToConnection(HttpURLConnection aConnection, String aQueryString) {
		try {
			OutputStream out = aConnection.getOutputStream();
			out.write(aQueryString.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Retries the write with the same text on the same connection after a one-second
			// pause, recursing until the shared counter reaches 5.
			if ( m_noOfRetrials < 5 ) {
				String unsentStrBuff = new String(aQueryString);
				// try to wait anc arrange possible network problems
				try {
					Thread.sleep(URL_CONNECTION_SLEEP_TIME);
				} catch (InterruptedException e1) {
					System.err.println("BSUrlConnection - pushQueryStringToConnection: " + 
							"unable to send message again '" + e.getMessage() + "'");
					e.printStackTrace();
				}
				m_noOfRetrials ++;
				pushQueryStringToConnection(m_connection, unsentStrBuff);
			}
		}
	}


	public ArrayList getResponseBodyFromConnection() {
		ArrayList lines = new ArrayList();
		try {
			InputStream in = m_connection.getInputStream();
			BufferedReader data = new BufferedReader(new InputStreamReader(in));

			String line;
			while ((line = data.readLine()) != null) {
				lines.add(line);
			}
			in.close();
		} catch (Exception e) {
			System.err.println("BSUrlConnection - getResponseBodyFromConnection: " + e.getMessage());
			e.printStackTrace();
		}
		return lines;
	}

	public String getResponse() {
		return m_buffer;
	}

	public void setResponse(String m_buffer) {
		this.m_buffer = m_buffer;
	}
	
	public HttpURLConnection getM_connection() {
		return m_connection;
	}
}
