package it.milevo.util;

import it.milevo.dynamo.service.MilevoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpClientProvider;
import sun.net.ftp.FtpProtocolException;

/**
 * Network related utilities
 * 
 */
public class NetworkUtil {
	/**
	 * These System property names are read by the JDK HTTP handler. httpDonwload sets them for the
	 * whole JVM.
	 */
	public final static String PROXY_HOST = "http.proxyHost";
	public final static String PROXY_PORT = "http.proxyPort";
	
	/**
	 * Carica un file su un server FTP. Sul server il file viene memorizzato nella directory
	 * <code>outDirectory</code> con il nome ricavato dall'ultima parte del percorso locale <code>inFile</code>.
	 * 
	 * @param server URL del server al quale si vuole accedere
	 * @param username utilizzato per l'autenticazione sul server
	 * @param password utilizzata per l'autenticazione sul server
	 * @param inFile percorso locale del file da leggere
	 * @param outDirectory directory interna al server in cui memorizzare il file
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws FtpProtocolException
	 */
	public static void ftpPut(String server,
			String username, String password, String inFile, String outDirectory) throws IOException,
			FileNotFoundException, FtpProtocolException {
		System.out.println("Connecting to server [" + server + "]");
		FtpClient ftpClient = FtpClientProvider.provider().createFtpClient();
		// Only the host and port of server are used. Any path in it is ignored.
		URL url = new URL(server);
		InetAddress inetAddress = InetAddress.getByName(url.getHost());
		int port = url.getPort() != -1 ? url.getPort() : FtpClient.defaultPort();
		InetSocketAddress inetSocketAddress = new InetSocketAddress(
				inetAddress, port);
		ftpClient.connect(inetSocketAddress);
		ftpClient.login(username, password.toCharArray());
		ftpClient.changeDirectory(outDirectory);
		// The remote name is the text after the last File.separatorChar. For example,
		// "C:\data\a.txt" on Windows gives "a.txt". With no separator, lastIndexOf is -1 and the
		// whole string is used.
		String fileName = inFile.substring(inFile.lastIndexOf(File.separatorChar)+1, inFile.length());
			// Binary mode sends the file's bytes unchanged.
			ftpClient.setBinaryType();
			System.out.println("Transferring file [" + inFile + "]");
			TelnetOutputStream netOut = (TelnetOutputStream) ftpClient.putFileStream(fileName);
			File file = new File(inFile);
			InputStream fileIn = new FileInputStream(file);
			byte[] buffer = new byte[1000];
			int read = 0;
			while ((read = fileIn.read(buffer)) != -1) {
				netOut.write(buffer, 0, read);
			}
			System.out.println("File [" + fileName
					+ "] transferred in directory [" + outDirectory + "]");
			fileIn.close();
			netOut.close();
		ftpClient.close();
	}
	
	/**
	 * Opens an HTTP connection to the server at the given URL, and
	 * returns an input stream with the contents of the response.
	 * @param cookie Eventual cookie to submit to the servlet
	 * 
	 * @return Response InputStream, or null if the connection failed
	 */
	public static InputStream httpConnect (Object app, 
											String urlString,
											String cookie) throws Exception {
		// Any failure is logged and yields null instead of an exception. Callers must check for
		// null and close the returned stream.
		InputStream in                   = null; 
		HttpURLConnection   connection   = null;

		try {
			// Open a connection to the specified URL
			URL url = new URL(urlString);
			MilevoLog.logDebug(app, "Connecting " + urlString);

			connection = (HttpURLConnection) url.openConnection();
			// A null cookie sends no Cookie header.
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setUseCaches(false);

			// Get the input stream.
			in = connection.getInputStream();
			MilevoLog.logDebug(app, "Response received.");
		}
		catch (Exception x) {
			if (connection != null) {
				// Closing here may fail again. That IOException is ignored so the original error
				// is the one logged.
				try { connection.getInputStream().close(); } catch (IOException ignored) { }
			}
			MilevoLog.logError(app, "Error in httpConnect: " + x);
			x.printStackTrace();
		}
		return in;
	}
	
	/**
	 * Opens an HTTP connection to the server at the given URL, and
	 * returns the cookie if it is available, or null if it isn't.
	 *
	 * @param   urlString   HTTP URL from which to retrieve the cookie.
	 * @return String  Cookie String, or null if no cookie is found.
	 * @exception       Exception        Creation of HttpURLConnection failed.
	 */
	public static String retrieveCookie( String urlString)
				throws Exception 
	{
		// Open a connection to the specified URL
		URL url = new URL( urlString);
		// HEAD fetches headers only. getHeaderField performs the request and returns null when no
		// Set-Cookie header is present.
		HttpURLConnection connection = (HttpURLConnection)(url.openConnection());

		// Perform a "HEAD" request          
		connection.setRequestMethod( "HEAD");
   
		// Look in the response headers for the cookie
		String cookie = connection.getHeaderField( "Set-Cookie"); 

		// Disconnect        
		connection.disconnect();

		return( cookie);
	}
        
	/**
	 * Scarica il file specificato da <code>fileUrlString</code>
	 * e lo salva localmente in <code>outFilename</code>. 
	 * 
	 * @param outFilename file locale per salvare il resultato
	 * @param fileUrlString URL del file da scaricare
	 * @param proxyHost host del proxy da utilizzare per scaricare il file
	 * @param proxyPort port del proxy da utilizzare per scaricare il file
	 * 
	 * @return {@link File} che si riferisce al file su disco salvato.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static File httpDonwload(Object logApp, String outFilename, 
											String fileUrlString, String proxyHost, String proxyPort) 
													throws IOException, FileNotFoundException {
		String logPrefix = "httpDonwload ";
		// This File is returned even when the download fails. Failures are only logged, so callers
		// must check the file themselves.
		File result = new File(outFilename);
    	URL url = null;
    	URLConnection connection = null;
    	try {
    		InputStream in = null; 

    		url = new URL(fileUrlString);

			// The proxy is set JVM-wide and stays set for every later HTTP connection. proxyPort
			// must be non-null whenever proxyHost is given, because Properties rejects null
			// values.
			if (proxyHost != null) {
				Properties prop = System.getProperties();
				prop.put(PROXY_HOST, proxyHost);
				prop.put(PROXY_PORT, proxyPort);
			}
			
    		MilevoLog.logDebug(logApp, "Connecting to: "+ fileUrlString);
        	connection = url.openConnection();
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(false);
            connection.setUseCaches(false);

            // Get the input stream.
            in = connection.getInputStream();
            MilevoLog.logDebug(logApp, "Connection opened.");

            OutputStream out = new FileOutputStream(outFilename);

            byte[] buffer = new byte[512];

            // Copies in 512-byte chunks until read returns -1 at end of stream.
            for (int read = in.read(buffer); read != -1; read = in.read(buffer))
            {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            in.close();
    	}
		catch (Exception e) {
			MilevoLog.logError(logApp, logPrefix + "Error in downloading file.");
			e.printStackTrace();
		}
    	return result;
	}
}
