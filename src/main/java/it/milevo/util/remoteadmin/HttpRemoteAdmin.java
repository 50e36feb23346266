/*
 * Runs one daemon thread that accepts connections one after another on a ServerSocket, hands each
 * one to the subclass's processIncomingRequest, then flushes and closes it. startServer and
 * stopServer share the socket and thread fields under the object's lock. Closing the socket is
 * what ends the accept loop, and after a stop the server can be started again.
 */
package it.milevo.util.remoteadmin;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;

/**
 * Amministrazione remota via HTTP: un server sulla porta indicata (ed eventualmente solo
 * sull'indirizzo bindHost) che passa ogni connessione accettata a processIncomingRequest, dove la
 * sottoclasse legge la richiesta, la esegue sul rootObject e scrive la risposta; poi la chiude.
 * <p>
 * La risposta puo' essere la stringa del risultato (RESPONSE_TO_STRING, il default), l'oggetto
 * serializzato (RESPONSE_SERIALIZE) o un XML (RESPONSE_XML).
 */
public abstract class HttpRemoteAdmin {

	public static final byte RESPONSE_TO_STRING = 0;
	public static final byte RESPONSE_SERIALIZE = 1;
	public static final byte RESPONSE_XML = 2;

	protected SimpleDateFormat sDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	protected int serverPort;
	protected Object rootObject;
	protected String bindHost;

	private ServerSocket serverSocket;
	private Thread serverThread;

	public HttpRemoteAdmin(int serverPort, Object rootObject) {
		this(serverPort, rootObject, null);
	}

	public HttpRemoteAdmin(int serverPort, Object rootObject, String bindHost) {
		this.serverPort = serverPort;
		this.rootObject = rootObject;
		this.bindHost = bindHost;
	}

	/** Reads one request from the socket and writes its response. */
	protected abstract void processIncomingRequest(Socket socket) throws IOException;

	public boolean isStarted() {
		return serverThread != null && serverThread.isAlive();
	}

	public synchronized void startServer() throws IWException {
		if (isStarted()) {
			IWException iwe = new IWException("Server already started!", IWException.CODE_SYSTEM_EXCEPTION);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		try {
			// With a null bindHost the server listens on every local address; with a host it binds
			// only there, with a backlog of 50 pending connections.
			if (bindHost != null)
				serverSocket = new ServerSocket(serverPort, 50, InetAddress.getByName(bindHost));
			else
				serverSocket = new ServerSocket(serverPort);
		} catch (IOException e) {
			LoggingService.getDefaultLogger().logError(this, e);
			throw new IWException("Cannot open server port " + serverPort + "!", IWException.CODE_SYSTEM_EXCEPTION, e);
		}
		// getLocalPort reports the port actually bound, so a serverPort of 0 logs the free port
		// the system picked.
		LoggingService.getDefaultLogger().logInfo(this, "Server running on port " + serverSocket.getLocalPort());
		// The thread keeps its own reference, so neither stopServer nulling the field nor a later
		// start opening a new socket changes which socket this loop watches.
		final ServerSocket ss = serverSocket;
		serverThread = new Thread("HttpRemoteAdmin:" + ss.getLocalPort()) {
			public void run() {
				while (!ss.isClosed()) {
					Socket socket;
					try {
						socket = ss.accept();
					} catch (IOException e) {
						// After stopServer closes the socket, accept throws and isClosed is true,
						// so the loop exits without a warning; other accept errors are logged and
						// the loop accepts again.
						if (!ss.isClosed())
							LoggingService.getDefaultLogger().logWarning(HttpRemoteAdmin.this, e);
						continue;
					}
					try {
						processIncomingRequest(socket);
						socket.getOutputStream().flush();
					} catch (Throwable e) {
						LoggingService.getDefaultLogger().logWarning(HttpRemoteAdmin.this, e);
					} finally {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};
		serverThread.setDaemon(true);
		serverThread.start();
	}

	public synchronized void stopServer() throws IWException {
		if (serverSocket == null)
			return;
		try {
			serverSocket.close();
		} catch (IOException e) {
			throw new IWException("Error while stopping the server!", IWException.CODE_SYSTEM_EXCEPTION, e);
		} finally {
			// The finally clears both fields even if close fails, so isStarted turns false and
			// startServer can be tried again.
			serverSocket = null;
			serverThread = null;
		}
	}
}
