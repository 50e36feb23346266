/*
 * Wraps the default HTTPS socket factory so that every SSL socket made through HttpsURLConnection
 * is counted per destination. register() saves the current default factory in a static field and
 * installs the singleton in its place; unregister() puts the saved factory back. Each createSocket
 * overload passes the call to the saved factory, then records the result in two static maps, one
 * keyed by ip:port and one by lower-cased hostname:port, which point at the same SocketStats
 * object. The passing-through methods depend on register() having run first, because the wrapped
 * factory is set only there.
 */
package it.milevo.net.app;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Utility per il controllo del numero di connessioni SSL verso un host:porta.
 * 
 * è possibile monitorare il numero di connessioni aperte verso
 * host:porta MA anche verso ip:porta
 * <br><br>
 * L'utility è diffusa come "singleton"<br><br>
 * Per il monitoraggio delle connessioni occorre registrare l'istanza, col metodo <code>SSLSocketMonitorFactory.register()</code><br>
 * e deregistrare a termine del monitoring (tipicamente <code>SSLSocketMonitorFactory.unregister()</code>)<br><br>
 */
public class SSLSocketMonitorFactory extends SSLSocketFactory {

	// Singleton istance
	static SSLSocketMonitorFactory me = new SSLSocketMonitorFactory();
	// original socket factory that we are "wrapping"
	static SSLSocketFactory originalSocketMonitorFactory;
	// maps of the open sockets 
	static Map socketStatsAddrMap = new HashMap();
	/**
	 * The two maps share one SocketStats per destination, so a counter change shows through either
	 * map, but removing an entry from one map leaves the other map untouched.
	 */
	static Map socketStatsHostMap = new HashMap();
	
	/**
	 * Three-state cache: -1 means not read yet, 0 disabled, 1 enabled; isStatsEnabled fills it on
	 * first use.
	 */
	static byte statsEnabled = -1;
	
	/**
	 * Every field is static, so any extra instance made through this constructor delegates to and
	 * counts into the same state as the singleton.
	 */
	public SSLSocketMonitorFactory() {
	}

	//
	// The following methods simply pass through to the "wrapped" socket factory 
	// (the original default, or whatever it was set to be at registration)
	//
	   public String[] getDefaultCipherSuites() {
	       // Uses the factory saved by register(); before register() runs, or after unregister(),
	       // this field is null.
	       return originalSocketMonitorFactory.getDefaultCipherSuites();
	   }

	   public String[] getSupportedCipherSuites() {
	       return originalSocketMonitorFactory.getSupportedCipherSuites();
	   }

	/* The normal Socket Factory methods are overloaded to return a 
	 * socket made by the original socket factory, then the socket 
	 * is counted in the statistics. */

	@Override
	public Socket createSocket() throws IOException {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(
					this, 
					"Creating empty Socket [F]");
		
		// The socket is not connected yet, so its destination is unknown and it is counted under
		// one shared key instead of by host.
		Socket socket=originalSocketMonitorFactory.createSocket();
		createdEmptySocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(
					this, 
					"Creating Socket [A]: [socket: "+s+"][host: "+host+"][port: "+port+"][autoClose: "+autoClose+"]");
		
		// Layers SSL over the existing connection s; the stats key comes from the returned
		// socket's remote address, not from the host argument.
		Socket socket=originalSocketMonitorFactory.createSocket(s, host, port, autoClose);
		createdSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(
					this, 
					"Creating Socket [B]: [host: "+host+"][port: "+port+"]");

		Socket socket=originalSocketMonitorFactory.createSocket(host, port);
		createdSocket(socket);
		return socket;
	}
	
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(
					this, 
					"Creating Socket [C]: [host: "+host+"][port: "+port+"]");
		
		Socket socket=originalSocketMonitorFactory.createSocket(host, port);
		createdSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(
					this, 
					"Creating Socket [D]: [host: "+host+"][port: "+port+"][localHost: "+localHost+"][localPort: "+localPort+"]");
		
		Socket socket=originalSocketMonitorFactory.createSocket(host, port, localHost, localPort);
		createdSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(
					this, 
					"Creating Socket [E]: [address: "+address+"][port: "+port+"][localAddress: "+localAddress+"][localPort: "+localPort+"]");
		
		Socket socket=originalSocketMonitorFactory.createSocket(address, port, localAddress, localPort);
		createdSocket(socket);
		return socket;
	}
	
	/**
	 * Creata socket "vuota". Incrementa il counter del socket senza conoscere il dettaglio dell'host/porta 
	 * 
	 * @param socket
	 */
	static synchronized void createdEmptySocket(Socket socket) {
		// Every unconnected socket shares this one fixed key, which is stored in both maps, so the
		// host map also holds this entry.
		String addressPort = "..."+":.."; 
		SocketStats ss = (SocketStats) socketStatsAddrMap.get(addressPort);
		if (ss == null) {
			ss = new SocketStats("...", "...", 0);
			socketStatsAddrMap.put(addressPort, ss);
			socketStatsHostMap.put(addressPort, ss);
		}
		// The counter only grows; nothing here decrements it when a socket closes, so it counts
		// sockets created rather than sockets still open.
		ss.counter++;
	}

	/**
	 * Created socket
	 * @param socket
	 */
	static synchronized void createdSocket(Socket socket) {
		// Unconnected sockets have a null getInetAddress() and are skipped, so they are not
		// counted on this path.
		if (socket == null || socket.getInetAddress()  == null)
			return;
		// The key is the textual IP, a colon and the remote port; for example, port 443 gives
		// "<ip>:443", the same form getSocketStatsByIpAddress rebuilds from its arguments.
		String addressPort = socket.getInetAddress().getHostAddress()+":"+socket.getPort(); 
		SocketStats ss = (SocketStats) socketStatsAddrMap.get(addressPort);
		if (ss == null) {
			// getHostName() may do a reverse DNS lookup when the socket was created from a bare
			// address.
			ss = new SocketStats(socket.getInetAddress().getHostAddress(), socket.getInetAddress().getHostName(), socket.getPort());
			socketStatsAddrMap.put(addressPort, ss);
			// The host key is lower-cased so lookups ignore case; this branch runs only for a new
			// ip:port, so a second hostname that resolves to the same ip:port never gets its own
			// host entry.
			socketStatsHostMap.put((socket.getInetAddress().getHostName()+":"+socket.getPort()).toLowerCase(), ss);
		}
		ss.counter++;
	}	
	
	/**
	 * Ritorna una mappa con l'uso dei Socket verso un determinato IP:Porta
	 * Key = ip:porta, Value il SocketStats relativo
	 * @return
	 * @see SocketStats
	 */
	public static Map getSocketStatsAddrMap() {
		// Returns the live shared map, not a copy; writers update it inside methods that
		// synchronize on the class.
		return socketStatsAddrMap;
	}

	/**
	 * Ritorna una mappa con l'uso dei Socket verso un determinato hostname/porta
	 * Key = hostname:porta, Value il SocketStats relativo
	 * @return
	 * @see SocketStats
	 */
	public static Map getSocketStatsHostMap() {
		return socketStatsHostMap;
	}	
	
	/**
	 * Ritorna l'uso dei Socket verso un determinato IP:Porta
	 * @param address
	 * @param port
	 * @return
	 */
	public static SocketStats getSocketStatsByIpAddress(String address, int port) {
		// The address must be in the same textual form that getHostAddress() produced, or the
		// lookup returns null.
		return (SocketStats)socketStatsAddrMap.get(address+":"+port);
	}

	/**
	 * Ritorna l'uso dei Socket verso un determinato hostname:Porta
	 * @param host
	 * @param port
	 * @return
	 */
	public static SocketStats getSocketStatsByHostName(String host, int port) {
		// Lower-cases the key to match how createdSocket stored it.
		return (SocketStats)socketStatsHostMap.get((host+":"+port).toLowerCase());
	}
	
	/**
	 * Reset dell'uso dei Socket verso un determinato IP:Porta
	 * @param address
	 * @param port
	 * @return
	 */
	public static SocketStats resetStatsByIpAddress(String address, int port) {
		// Removes only the address-map entry; the next socket to that ip:port creates a fresh
		// SocketStats and overwrites the host-map entry with it.
		return (SocketStats)socketStatsAddrMap.remove(address+":"+port);
	}
	
	/**
	 * Reset dell'uso dei Socket verso un determinato hostname:Porta
	 * @param host
	 * @param port
	 * @return
	 */
	public static SocketStats resetStatsByHostName(String host, int port) {
		// Removes only the host-map entry; the address-map entry keeps counting, and because the
		// ip:port key still exists, later sockets do not re-add the host key.
		return (SocketStats)socketStatsHostMap.remove((host+":"+port).toLowerCase());
	}
	
	
	/**
	 * Ritorna l'instanza di questa utility
	 * @return
	 */
	public static SSLSocketMonitorFactory getInstance() {
		return me;
	}
	
	/**
	 * Registra il monitoraggio SSL
	 * 
	 * @return
	 * @throws IWException
	 */
	public static SSLSocketFactory register() throws IWException {
		// The identity check catches a repeat call; without it the monitor would save itself as
		// the wrapped factory, and every delegation would call back into this class.
		if (HttpsURLConnection.getDefaultSSLSocketFactory() == SSLSocketMonitorFactory.getInstance()) {
			LoggingService.getDefaultLogger().logWarning(SSLSocketMonitorFactory.class, "Already registered!");
			return SSLSocketMonitorFactory.getInstance();
		}
		else if (HttpsURLConnection.getDefaultSSLSocketFactory() == null) {
			// With no default factory there is nothing to wrap, so registration fails and no state
			// changes.
			LoggingService.getDefaultLogger().logWarning(SSLSocketMonitorFactory.class, "Sun SSL Socket Factory not set yet!");
			throw new IWException("Sun SSL Socket Factory not set yet!");
		}
		else {
			// The current default must be saved before the monitor replaces it; swapping the order
			// would save the monitor itself.
			originalSocketMonitorFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketMonitorFactory.getInstance());			
			return SSLSocketMonitorFactory.getInstance();
		}
	}
	
	/**
	 * Deregistra il monitoraggio SSL
	 * 
	 * @throws IWException
	 */
	public static SSLSocketFactory unregister() throws IWException {
		if (HttpsURLConnection.getDefaultSSLSocketFactory() != null &&
				HttpsURLConnection.getDefaultSSLSocketFactory() == SSLSocketMonitorFactory.getInstance() ) {
			// Restores the saved factory and clears the field; the statistics maps are kept.
			HttpsURLConnection.setDefaultSSLSocketFactory(originalSocketMonitorFactory);
			originalSocketMonitorFactory = null;
			return HttpsURLConnection.getDefaultSSLSocketFactory();			
		}
		else {
			// Also reached when register() was never called or another factory has since been
			// installed.
			LoggingService.getDefaultLogger().logWarning(SSLSocketMonitorFactory.class, "Can not unregister! Current Socket Factory is ["+HttpsURLConnection.getDefaultSSLSocketFactory()+"]");
			throw new IWException("Sun SSL Socket Factory not set yet!");
		}
	}
	
	/**
	 * Indica se le statistiche sono abilitate.
	 * 
	 * E' utilizzata la property <code>sslSocketMonitorFactory.statsEnabled=1</code> (oppure "true");
	 * se la property non è impostata le statistiche sono abilitate
	 * 
	 * @return
	 */
	public static boolean isStatsEnabled() {
		// The property is read only once; for example, unset or "TRUE " enables stats, "0"
		// disables them, and later changes to the property are ignored.
		if (statsEnabled<0) {
			String conf = System.getProperty("sslSocketMonitorFactory.statsEnabled"); 
			if (conf == null || "1".equals(conf.trim()) || "true".equalsIgnoreCase(conf.trim()))
				statsEnabled = 1;
			else 
				statsEnabled = 0;
		}
		
		return statsEnabled>0;
	}
	
	/**
	 * Empties both maps, which drops every SocketStats, including the shared entry for unconnected
	 * sockets.
	 */
	public static void resetStats() {
		socketStatsAddrMap.clear();
		socketStatsHostMap.clear();
	}
	
	/**
	 * Info dei socket aperti verso host:porta
	 * 
	 */
	public static class SocketStats {
		/**
		 * host and address hold the values seen when the entry was first created for that ip:port.
		 */
		String host;
		String address;
		int port;
		int counter;
		
		/**
		 * The arguments come in the order address, host, port, which differs from the order the
		 * fields are declared in.
		 */
		public SocketStats(String address, String host, int port) {
			super();
			this.host = host;
			this.port = port;
			this.address = address;
		}
		/**
		 * @return the host
		 */
		public String getHost() {
			return host;
		}
		/**
		 * @return the port
		 */
		public int getPort() {
			return port;
		}
		/**
		 * @return the counter
		 */
		public int getCounter() {
			return counter;
		}
		public String toString() {
			return "[host:"+host+"][address:"+address+"][port:"+port+"][opened sockets:"+counter+"]";
		}
		
	}

	/**
	 * Opens a plain socket and prints the name, address and port values that createdSocket uses to
	 * build its keys.
	 */
	public static void main(String[] args) throws Exception {
		Socket s = new Socket("devhost.example",8548);
		System.err.println("===>"+s.getInetAddress().getHostName());
		System.err.println("===>"+s.getInetAddress().getCanonicalHostName());
		System.err.println("===>"+s.getInetAddress().getHostAddress());
		System.err.println("===>"+s.getPort());
		System.err.println("===>"+s.getPort());
	}
}
