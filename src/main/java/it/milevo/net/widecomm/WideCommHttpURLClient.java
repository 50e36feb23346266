/*
 * Reads a stream of serialized objects from a long-lived HTTP response and keeps the server
 * session alive with separate ping requests. startReading starts the base reading and then two
 * daemon threads: one sends a ping every client keep-alive interval, and the other closes the read
 * connection when no data has arrived within four server keep-alive intervals. startReadingImpl
 * posts an init request, then either adopts or rejects a new session cookie. It also reads the
 * keep-alive intervals from the response headers and picks either standard Java deserialization or
 * IWObjectInputStream, based on a response header. Writing always throws, and byte counts add up
 * across reconnections.
 */
package it.milevo.net.widecomm;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.MonitoredInputStream;
import it.milevo.net.NetUtil;
import it.milevo.util.IWException;
import it.milevo.util.IWSerializableObject;
import it.milevo.util.SignedAnyObject;
import it.milevo.util.SignedIWObject;
import it.milevo.util.SignedObject;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * La classe estende il canale wide implementandolo attraverso i semplici
 * metodi di una connessione URLConnection
 */
public class WideCommHttpURLClient extends WideComm {

	/**
	 * Name of the session cookie; it is sent as a COOKIE header only when both name and value are
	 * non-null, and it is looked up in each Set-Cookie response.
	 */
	protected String sessionIdCookieName;

	/**
	 * Current session value, replaced when the server sends a new one and silentSessionIdUpdate is
	 * true.
	 */
	protected String sessionIdCookieValue;

	protected long timeout;

	protected long autoReconnectionDelay;

	protected URL url;

	/**
	 * Target of the short PING requests; it falls back to url when null.
	 */
	protected URL pingUrl;

	/**
	 * Deserializing stream over monitoredInputStream, null while not connected; stopReadingImpl
	 * also synchronizes on it.
	 */
	private java.io.InputStream readInputStream;

	private java.io.InputStream originalReadInputStream;

	/**
	 * Counts bytes of the current response; it is kept after stop so getReadBytesCount still
	 * includes it until the next connect folds its count into readByteCountBuff.
	 */
	private MonitoredInputStream monitoredInputStream;

	private URLConnection readUrlCon;

	private boolean silentSessionIdUpdate;

	private boolean forceStandardStream;

	/**
	 * Set on each connect from the IWSTREAM_TYPE header; it decides the cast in readNextObjectImpl
	 * and the wrapper type built by getSignedObject.
	 */
	private boolean usingIWCustomStream = false;

	private final IWException statusWaitException = new IWException("Io Waiting", 113004);

	private final IWException timeoutException = new IWException("Io Timeout", 113004);

	public WideCommHttpURLClient(URL urlInp, long timeoutInp, int numberOfAutomaticRetry, long autoReconnectionDelayInp) {
		// No session cookie is sent or tracked.
		this(urlInp, timeoutInp, numberOfAutomaticRetry, autoReconnectionDelayInp, null, null);
	}

	public WideCommHttpURLClient(URL urlInp, long timeoutInp, int numberOfAutomaticRetry, long autoReconnectionDelayInp, String sessionIdName, String sessionIdValue) {
		// Server-issued session ids are adopted silently.
		this(urlInp, timeoutInp, numberOfAutomaticRetry, autoReconnectionDelayInp, sessionIdName, sessionIdValue, true);
	}

	public WideCommHttpURLClient(URL urlInp, long timeoutInp, int numberOfAutomaticRetry, long autoReconnectionDelayInp, String sessionIdName, String sessionIdValue, boolean silentSessionIdUpdate) {
		// The data URL also serves as the ping URL.
		this(urlInp, urlInp, timeoutInp, numberOfAutomaticRetry, autoReconnectionDelayInp, sessionIdName, sessionIdValue, silentSessionIdUpdate);

	}

	public WideCommHttpURLClient(URL urlInp, URL pingUrlInp, long timeoutInp, int numberOfAutomaticRetry, long autoReconnectionDelayInp, String sessionIdName, String sessionIdValue, boolean silentSessionIdUpdate) {
		this(urlInp, pingUrlInp, timeoutInp, numberOfAutomaticRetry, autoReconnectionDelayInp, sessionIdName, sessionIdValue, silentSessionIdUpdate, false);
	}

	public WideCommHttpURLClient(URL urlInp, URL pingUrlInp, long timeoutInp, int numberOfAutomaticRetry, long autoReconnectionDelayInp, String sessionIdName, String sessionIdValue, boolean silentSessionIdUpdate, boolean forceStandardStream) {

		// The base class receives the retry count and the reconnection delay.
		super(numberOfAutomaticRetry, autoReconnectionDelayInp);
		this.sessionIdCookieName = sessionIdName;
		this.sessionIdCookieValue = sessionIdValue;
		this.timeout = timeoutInp;
		this.autoReconnectionDelay = autoReconnectionDelayInp;
		this.url = urlInp;
		this.pingUrl = pingUrlInp;
		this.silentSessionIdUpdate = silentSessionIdUpdate;

		this.forceStandardStream = forceStandardStream;

		if (pingUrl == null)
			pingUrl = url;

	}

	// ritorna un oggetto contenitore di tipo SignedIWObject o SignedAnyObject
	protected SignedObject getSignedObject(int messageId, Object object) throws IWException {

		// With the custom stream only IWSerializableObject values can be wrapped; any other object
		// fails with code 111000 before a wrapper is built.
		if (isUsingIWCustomStream()) {
			if (object instanceof IWSerializableObject) {

			} else {
				IWException iwe = new IWException("Oggetto non valido! Serializazione non disponibile!", 111000);
				internalLogDebug(iwe);
				throw iwe;
			}

			SignedObject signedObj = new SignedIWObject(messageId, (IWSerializableObject) object);

			return signedObj;
		} else
			return new SignedAnyObject(messageId, object);

	}

	// apre la connessione http verso il server di destinazione
	private URLConnection getCon() throws IWException {

		// openConnection only creates the connection object; the network exchange starts later at
		// getOutputStream or getInputStream, and any IOException here becomes code 113006.
		try {
			return url.openConnection();
		} catch (IOException ioe) {
			IWException iwe = new IWException("Errore durante la connessione", 113006, ioe);
			throw iwe;
		}
	}

	private URLConnection getPingCon() throws IWException {
		try {
			return pingUrl.openConnection();
		} catch (IOException ioe) {
			IWException iwe = new IWException("Errore durante la connessione", 113006, ioe);
			throw iwe;
		}

	}

	/**
	 * Keep-alive intervals in milliseconds, -1 until a response header supplies them; a
	 * non-positive value makes the matching thread's loop end at once.
	 */
	long serverKeepAliveInterval = -1;
	long clientKeepAliveInterval = -1;

	/**
	 * The ping loop runs only while this field points to it, so setting it to null or to a newer
	 * thread makes the old loop exit.
	 */
	Thread pingThread;

	@Override
	public void startReading() throws IWException {
		// Both checker threads start after the base start; they are daemons, so they don't keep
		// the JVM alive.
		super.startReading();

		if (isLoggingDebug()) {
			internalLogDebug("Starting Ping: Priority Normal");
		}
		pingThread = new WideCommClientPing();
		pingThread.setDaemon(true);
		pingThread.start();
		if (isLoggingDebug()) {
			internalLogDebug("Starting Server Ping Check: Priority Priority Normal");
		}
		serverPingCheckThread = new WideCommServerPingCheck();
		serverPingCheckThread.setDaemon(true);
		serverPingCheckThread.start();

	}

	@Override
	protected void startReadingImpl() throws IWException {

		URLConnection urlCon = getCon();

		urlCon.setRequestProperty("Content-Type", "application/octet-stream");
		urlCon.setDoInput(true);
		urlCon.setDoOutput(true);
		urlCon.setUseCaches(false);
		// The IWCKPARAM header marks this request as the read init, while sendPing sends PING on
		// the same header.
		urlCon.setRequestProperty("IWCKPARAM", "INIT_READ");

		if (sessionIdCookieName != null && sessionIdCookieValue != null) {
			urlCon.setRequestProperty("COOKIE", sessionIdCookieName + "=" + sessionIdCookieValue);
		}

		if (forceStandardStream) {
			urlCon.setRequestProperty("IW_FORCE_STREAM_TYPE", "SUN");
		}

		OutputStream outStream = null;
		java.io.InputStream is0;

		try {
			// Opening the output stream with doOutput set makes HttpURLConnection send a POST;
			// failure here is wrapped with code 113001.
			outStream = new java.io.BufferedOutputStream(urlCon.getOutputStream());
		} catch (java.io.IOException ioe) {
			internalLogDebug(ioe);
			throw new IWException("Errore io [WideComm-1]!", 113001, ioe);
		}

		try {
			// A fixed body is written and the stream closed, so the request is complete before the
			// response is read.
			outStream.write("OUI_JE_SUIS_CATHERINE_DE_NEUVE".getBytes());
			outStream.flush();
			outStream.close();
		} catch (java.io.IOException ioe) {
			internalLogError(ioe);
			throw new IWException("Errore io [WideComm-2]!", 113001, ioe);

		}

		internalLogDebug("WideComm.startReadingImpl(..)=> connessione al server in corso ....");

		try {
			// getInputStream sends the request and waits for the response headers; the body is
			// then consumed object by object through readNextObjectImpl.
			is0 = urlCon.getInputStream();

		} catch (java.io.IOException ioe) {
			internalLogError(ioe);
			throw new IWException("Errore io [WideComm-3]!", 113001, ioe);
		}

		internalLogInfo("WideComm.startReadingImpl(..)==> server raggiunto.");

		// When several Set-Cookie headers arrive, HttpURLConnection's getHeaderField returns only
		// the last one.
		String cookies = urlCon.getHeaderField("Set-Cookie");
		String newCookieValue = NetUtil.retreiveValueFromHttpHeaderString(cookies, sessionIdCookieName);
		if (newCookieValue != null) {
			internalLogInfo("WideComm.startReadingImpl(..)==> Il server ha inviato un nuovo Id di sessione [new:" + newCookieValue + " - old: " + sessionIdCookieValue + "]");
			// A new session id with silent update off is rejected: the response is closed and
			// disconnected before throwing code 113511, so no half-open read stays behind.
			if (!silentSessionIdUpdate) {
				internalLogWarning("WideComm.startReadingImpl(..)==> La nuova sessione non e' valida. La sessione corrente verra' terminata!");
				try {
					urlCon.getInputStream().close();
				} catch (Exception e) {
					LoggingService.getDefaultLogger().logWarning(this, e);
				}
				try {
					if (urlCon instanceof java.net.HttpURLConnection)
						((java.net.HttpURLConnection) urlCon).disconnect();
				} catch (Exception e) {
					LoggingService.getDefaultLogger().logWarning(this, e);
				}
				throw new IWException("La sessione non e' valida!", 113511);
			} else {
				internalLogInfo("WideComm.startReadingImpl(..)==> La sessione corrente e' stata aggiornata.");
				sessionIdCookieValue = newCookieValue;
			}
		}

		String streamType = urlCon.getHeaderField("IWSTREAM_TYPE");

		String dummyServerInterval = urlCon.getHeaderField("IWSERVER_KEEPALIVE_INTERVAL");
		String dummyClientInterval = urlCon.getHeaderField("IWCLIENT_KEEPALIVE_INTERVAL");

		internalLogDebug("IWCLIENT_KEEPALIVE_INTERVAL: " + dummyClientInterval);
		internalLogDebug("IWSERVER_KEEPALIVE_INTERVAL: " + dummyServerInterval);

		// A malformed number is logged and leaves the previous value, -1 on the first connect, so
		// that keep-alive thread stays disabled.
		if (dummyServerInterval != null)
			try {
				serverKeepAliveInterval = Long.parseLong(dummyServerInterval);
			} catch (Exception e) {
				internalLogWarning(e.getMessage());
			}

		if (dummyClientInterval != null)
			try {
				clientKeepAliveInterval = Long.parseLong(dummyClientInterval);
			} catch (Exception e) {
				internalLogWarning(e.getMessage());
			}

		// Dumps the first 15 header entries; on HttpURLConnection index 0 is the status line,
		// whose key is null.
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			for (int i = 0; i < 15; i++) {

				internalLogDebug("[" + i + "]" + urlCon.getHeaderFieldKey(i) + ": " + urlCon.getHeaderField(i));
			}

		// These references let stopReadingImpl disconnect and close this response later.
		originalReadInputStream = is0;

		readUrlCon = urlCon;

		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "STREAM TYPE==>" + streamType);
		}

		// A missing header or "SUN" selects java.io.ObjectInputStream; any other value selects
		// IWObjectInputStream.
		if (streamType == null || streamType.equals("SUN")) {
			usingIWCustomStream = false;
			try {

				// Before replacing the monitored stream, its count is added to readByteCountBuff,
				// which is raised from -1 to 0 first; for example, 500 bytes read on the first
				// connection make the buffer 500, and getReadBytesCount then returns 500 plus the
				// new stream's count.
				MonitoredInputStream tempMIS = monitoredInputStream;
				monitoredInputStream = new MonitoredInputStream(is0);

				if (readByteCountBuff < 0)
					readByteCountBuff = 0;
				if (tempMIS != null)
					readByteCountBuff += tempMIS.getReadBytesCount();

				// The ObjectInputStream constructor reads the stream header from the response, so
				// it can block or fail; on failure the connection is torn down before the
				// exception is thrown.
				readInputStream = NetUtil.filterSerialClasses(new java.io.ObjectInputStream(monitoredInputStream));

			} catch (java.io.IOException ioe) {
				internalLogError(ioe);
				stopReadingImpl();
				throw new IWException("Errore io [WideComm-3]!", 113001, ioe);
			}
		} else {
			usingIWCustomStream = true;

			MonitoredInputStream tempMIS = monitoredInputStream;
			monitoredInputStream = new MonitoredInputStream(is0);

			if (readByteCountBuff < 0)
				readByteCountBuff = 0;
			if (tempMIS != null)
				readByteCountBuff += tempMIS.getReadBytesCount();

			readInputStream = new IWObjectInputStream(monitoredInputStream);

		}

		LoggingService.getDefaultLogger().logDebug(this, "startReadingImpl: EXIT ");

		// readStartTime is the server check's reference until the first object is read, and
		// readStartCount counts completed connects.
		readStartTime = System.currentTimeMillis();
		readStartCount++;

	}

	@Override
	protected void stopReadingImpl() throws IWException {

		try {
			// Interrupting wakes the ping thread from its sleep, and nulling the field ends its
			// loop; any exception here, such as when no ping thread exists, is ignored.
			pingThread.interrupt();
		} catch (Exception e) {
			;
		}
		pingThread = null;

		// Nothing was connected, so there is nothing to close.
		if (readInputStream == null) {
			return;
		}
		synchronized (readInputStream) {

			try {
				// The HTTP connection is disconnected before the stream is closed.
				if (readUrlCon instanceof java.net.HttpURLConnection)
					((java.net.HttpURLConnection) readUrlCon).disconnect();
			} catch (Exception ioe) {
				internalLogWarning(ioe);
			}

			try {

				if (readInputStream != null)
					readInputStream.close();

			} catch (java.io.IOException ioe) {
				internalLogWarning(ioe);
			}

			// Clearing these fields makes readNextObjectImpl fail with "Not Connected" (113005);
			// monitoredInputStream is kept so its byte count survives.
			originalReadInputStream = null;
			readInputStream = null;
			readUrlCon = null;

		}
	}

	/**
	 * One shared instance is thrown by every writeObjectImpl call.
	 */
	IWException notAvailableException = new IWException("Funzione  non implementata!", 111000);
	Thread serverPingCheckThread;

	public void writeObjectImpl(Object object) throws IWException {
		// This channel only reads, so every write attempt throws code 111000.
		throw notAvailableException;
	}

	protected Object readNextObjectImpl() throws IWException {
		if (readInputStream == null) {
			IWException iwe = new IWException("Not Connected", 113005);
			internalLogDebug(iwe);
			throw iwe;
		}

		try {
			Object object;

			// The cast matches the stream type chosen at the last connect; ClassNotFoundException
			// maps to code 113506 and IOException to code 113001.
			if (isUsingIWCustomStream()) {
				object = ((IWObjectInputStream) readInputStream).readObject();

			} else {
				object = ((java.io.ObjectInputStream) readInputStream).readObject();
			}

			return object;
		} catch (ClassNotFoundException cle) {
			internalLogDebug(cle);
			throw new IWException("Classe non trovata!", 113506, cle);
		} catch (java.io.IOException ioe) {

			internalLogDebug(ioe);
			throw new IWException("Errore io [WideComm-5]!", 113001, ioe);

		}

	}

	private boolean isUsingIWCustomStream() {
		return usingIWCustomStream;
	}

	// invia un comando ping.

	protected void sendPing() throws IWException {
		// Each ping opens a fresh connection to pingUrl with the same cookie as the read request.
		URLConnection urlCon = getPingCon();
		urlCon.setRequestProperty("Content-Type", "application/octet-stream");
		urlCon.setDoInput(true);
		urlCon.setDoOutput(true);
		urlCon.setUseCaches(false);
		urlCon.setRequestProperty("IWCKPARAM", "PING");

		if (sessionIdCookieName != null && sessionIdCookieValue != null) {
			urlCon.setRequestProperty("COOKIE", sessionIdCookieName + "=" + sessionIdCookieValue);
		}

		internalLogDebug("PING : Sending Header  ");

		try {
			// Only the response headers are needed; the body is not read.
			urlCon.getInputStream();

		} catch (java.io.IOException ioe) {
			internalLogError("WideComm.sendPing()==> Impossibile raggiungere il server: " + ioe.getMessage());
			internalLogError(ioe);
			throw new IWException("Errore io [WideComm-PING-3]!", 113001, ioe);

		}

		// The cookie is read before the response is closed and disconnected, so a rejected session
		// throws only after cleanup.
		String cookies = urlCon.getHeaderField("Set-Cookie");
		String newCookieValue = NetUtil.retreiveValueFromHttpHeaderString(cookies, sessionIdCookieName);
		try {
			urlCon.getInputStream().close();
		} catch (Exception e) {
			internalLogWarning(e);
		}

		try {
			if (urlCon instanceof java.net.HttpURLConnection)
				((java.net.HttpURLConnection) urlCon).disconnect();
		} catch (Exception e) {
			internalLogWarning(e);
		}
		if (newCookieValue != null) {
			internalLogInfo("WideComm.sendPing()==> Il server ha inviato un nuovo Id di sessione [new:" + newCookieValue + " - old: " + sessionIdCookieValue + "]");
			if (!silentSessionIdUpdate) {
				internalLogWarning("WideComm.startPing()==> La nuova sessione non e' valida.!");

				throw new IWException("Sessione non valida!", 113511);
			} else {
				internalLogInfo("WideComm.startPing()==> La sessione corrente e' stata aggiornata.");
				sessionIdCookieValue = newCookieValue;
			}
		}

	}

	// Ping sul server ping
	class WideCommClientPing extends Thread {
		/**
		 * After a success the loop sleeps one client interval before the next ping; after a
		 * failure it skips that sleep and waits 10 seconds instead. Every failure publishes event
		 * 2202. For example, five failures in a row each wait 10 s, and the sixth (badPing 6 > 5)
		 * calls stopReading. An interrupt during a sleep is swallowed, and the loop condition is
		 * checked again.
		 */
		public void run() {

			int badPing = 0;

			internalLogDebug("Entering Ping: " + clientKeepAliveInterval + "==Reading on: " + isReadingOn() + "==Same Thread " + (pingThread == this));
			// The loop stops when this thread is replaced or cleared, when reading stops, or when
			// the client interval is not positive.
			while (pingThread == this && isReadingOn() && clientKeepAliveInterval > 0) {
				try {
					if (badPing == 0)
						this.sleep(clientKeepAliveInterval);
				} catch (InterruptedException ie) {
				}
				try {
					internalLogDebug("PingingIn");
					sendPing();
					internalLogDebug("PingingOut");
					badPing = 0;
				} catch (IWException ie) {
					internalLogError("WideComm.sendPing()==> Errore nell'invio del Ping al server.");
					internalLogError(ie);
					badPing++;
					sendPublisherEvent(2202, null);
					try {
						if (badPing > 5) {
							internalLogWarning("WideComm.sendPing()==> Impossibile inviare il ping.");
							stopReading();
						} else {
							internalLogInfo("WideComm.sendPing()==> Prova invio ping [#" + badPing + " di 5] fra' 10 secondi.");
							Thread.currentThread().sleep(10000);

						}
					} catch (InterruptedException ie2) {
					} catch (IWException ie2) {
					}
					internalLogDebug("Error while Pinging");
				}
			}
			internalLogDebug("Exiting Ping: " + clientKeepAliveInterval + "==Reading on: " + isReadingOn() + "==Same Thread " + (pingThread == this));

		}
	}

	// Controlla che dal server arrivino segnali entro 4 intervalli di keep-alive
	class WideCommServerPingCheck extends Thread {
		/**
		 * The elapsed time is measured from the last read, or from the connect time if nothing has
		 * been read yet. For example, with a 10000 ms interval, going 40001 ms without data
		 * publishes event 2201 and closes the read connection. The check period is the interval
		 * capped at 30 s, so a 60000 ms interval is checked every 30 s against a 240000 ms limit.
		 */
		public void run() {

			int badPing = 0;

			while (serverPingCheckThread == this && isReadingOn() && serverKeepAliveInterval > 0) {

				long t = System.currentTimeMillis() - (getLastReadTime() > 0 ? getLastReadTime() : readStartTime);
				if (t > serverKeepAliveInterval * 4) {
					internalLogWarning("WideComm.serverPingCheck()==> Nessun segnale ricevuto dalla sessione sul server da[" + t + "ms. (> 4*" + serverKeepAliveInterval + " ms)]");
					try {
						sendPublisherEvent(2201, null);

						stopReadingImpl();

					} catch (IWException e) {
						;
					}

				}

				try {
					if (serverKeepAliveInterval < 30000) {
						this.sleep(serverKeepAliveInterval);
					} else
						this.sleep(30000);

				} catch (InterruptedException ie) {
				}
			}

		}
	}

	@Override
	public boolean isLoggingDebug() {
		// Each level query goes to the LoggingService default logger rather than to any state in
		// this object.
		return LoggingService.getDefaultLogger().isLoggingDebug();
	}

	@Override
	public boolean isLoggingInfo() {
		return LoggingService.getDefaultLogger().isLoggingInfo();
	}

	@Override
	public boolean isLoggingWarning() {
		return LoggingService.getDefaultLogger().isLoggingWarning();
	}

	@Override
	public boolean isLoggingError() {
		return LoggingService.getDefaultLogger().isLoggingError();
	}

	@Override
	public void setLoggingDebug(boolean loggingDebug) {
		new RuntimeException("Not available! using LoggingService defaults!");
		;
	}

	@Override
	public void setLoggingInfo(boolean loggingInfo) {
		new RuntimeException("Not available! using LoggingService defaults!");

	}

	@Override
	public void setLoggingWarning(boolean loggingWarning) {
		new RuntimeException("Not available! using LoggingService defaults!");

	}

	@Override
	public void setLoggingError(boolean loggingError) {
		new RuntimeException("Not available! using LoggingService defaults!");

	}

	public static void main(String argv[]) {
		String cookies = "aaa=BBB;cc=aa;sss=aaa";
		String cookieName = "sss";
	}

	/**
	 * The flag is read only at the next startReadingImpl, so changing it doesn't affect an open
	 * read.
	 */
	public boolean getForceStandardStream() {
		return forceStandardStream;
	}

	public void setForceStandardStream(boolean forceStandardStream) {
		this.forceStandardStream = forceStandardStream;
	}

	public String getSessionName() {
		return this.sessionIdCookieName;
	}

	/**
	 * Returns the current value, which may have been replaced by a server-issued id.
	 */
	public String getSessionValue() {
		return this.sessionIdCookieValue;
	}

	/**
	 * Bytes from earlier connections; it stays -1 until the first connect.
	 */
	long readByteCountBuff = -1;

	/**
	 * Total bytes across all connections; before any connect it returns -1.
	 */
	public long getReadBytesCount() {
		if (monitoredInputStream == null)
			return readByteCountBuff;
		return readByteCountBuff + monitoredInputStream.getReadBytesCount();
	}

	/**
	 * Returns 0 when no connection has been made yet.
	 */
	public long getMonitoredIOLastReadTime() {
		if (monitoredInputStream == null)
			return 0;
		return monitoredInputStream.getLastReadTime();
	}

	private long readStartTime;
	private int readStartCount;

	public long getReadStartCount() {
		return readStartCount;
	}

}
