package it.milevo.app.charting.server.net;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Connessione TCP/IP verso il servizio di acquisizione, usata come risorsa
 * del pool gestito da TCPAcquirerManager.
 */
public class TCPClientSocket {
	/* identificativo della risorsa */
	protected final String resourseID;

	/* TCP Socket */
	protected Socket socket;

	private BufferedReader in = null;
	private DataOutputStream dos;

	protected Logger log = LoggingService.getDefaultLogger();
	protected long lastUsageTime = -1;
	protected boolean failure = false;

	/**
	 * @param id
	 *            identificativo della risorsa
	 * @param host
	 *            host del servizio tcp/ip
	 * @param port
	 *            porta del servizio tcp/ip
	 * @param timeout
	 *            timeout di lettura del socket in millisecondi
	 */
	public TCPClientSocket(String id, String host, int port, int timeout) {

		this.resourseID = id;
		// prendo l'indirrizzo
		// attendo al massimo 20 secondi nell'apertura
		if (MilevoLog.aloneInfo) {
			MilevoLog.logInfo(this, "resourseID = " + id + " initiaization host = "
					+ host + " port = " + port);
		}
		// Connecting waits at most 20 s, independent of the read timeout. Any failure leaves
		// failure true, lastUsageTime at -1 and the streams null.
		try {
			InetAddress addr = InetAddress.getByName(host);
			SocketAddress sockaddr = new InetSocketAddress(addr, port);
			// Create an unbound socket
			socket = new Socket();
			// This method will block no more than timeoutMs.
			// if the timeout expires, a
			// java.net.SocketTimeoutException is raised
			int timeoutMs = 20000; // 20 seconds
			socket.connect(sockaddr, timeoutMs);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			dos = new DataOutputStream(socket.getOutputStream());

			// The timeout bounds each readLine in aquire; exceeding it throws
			// SocketTimeoutException to the caller.
			socket.setSoTimeout(timeout);
			lastUsageTime = System.currentTimeMillis();
			failure = false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			failure = true;
		} catch (SocketTimeoutException e) {

			// Exception while opening socket
			e.printStackTrace();
			failure = true;
		} catch (IOException e) {
			e.printStackTrace();
			failure = true;
		}

	}

	public String aquire(String request, String symbol, String request_id)
			throws IOException {
		request += (char) 31 + request_id;// aggiungo il carattere unit separator
											// e appendo il request id

		if (MilevoLog.aloneDebug) {
			MilevoLog.logDebug(this, " TCPClientSocket." + resourseID + " acquire request = "
					+ request);
		}

		// Encoded with the platform default charset.
		dos.write(request.getBytes());
		String line = null;
		String result = "";
		boolean stop = false;
		boolean receveData = false;
		boolean receveAnag = false;
		// Reads until both a matching C line and a matching M line have arrived, in either order,
		// or the stream ends. Lines that fail the check or have other prefixes are dropped. The
		// result is e.g. "Cline|Mline|", or partial or empty if the stream ends first.
		while (!stop && (line = in.readLine()) != null) {

			if (line.startsWith("C\u001f900")) {

				if (MilevoLog.aloneDebug) {
					MilevoLog.logDebug(this, " TCPClientSocket." + resourseID
							+ " Ho trovato DATA_START_PREFIX response = "
							+ ((line != null && line.length() > 80) ? line
									.substring(0, 80) : line));
				}

				if (checkResponse(request_id, symbol, line)) {
					receveData = true;
					stop = receveData && receveAnag;
					result += line + "|";
				} else if (MilevoLog.aloneError) {
					MilevoLog
							.logError(
									this,
									" VERIFICA FALLITA request = "
											+ request
											+ " response = "
											+ ((line != null && line.length() > 80) ? line
													.substring(0, 80) : line));
				}
			} else if (line.startsWith("M\u001f900")) {
				if (MilevoLog.aloneDebug) {
					MilevoLog.logDebug(this, " TCPClientSocket." + resourseID
							+ " Ho trovato ANAG_START_PREFIX response = " + line);
				}

				if (checkResponse(request_id, symbol, line)) {
					receveAnag = true;
					stop = receveData && receveAnag;
					result += line + "|";
				} else if (MilevoLog.aloneError) {
					MilevoLog.logError(this, " VERIFICA FALLITA request = " + request
							+ " response = " + line);
				}

			} else {
				if (MilevoLog.aloneDebug) {
					MilevoLog.logDebug(this, " TCPClientSocket." + resourseID
							+ " Ricevuto dati senza prefisso : " + line);
				}
			}

		}
		// Updated only on a normal return; an exception leaves the previous value.
		lastUsageTime = System.currentTimeMillis();
		return result;
	}

	/**
	 * Controllo che il simbolo sia uguale e che il request_id sia uguale
	 * 
	 * @param request_id
	 * @param symbol
	 * @param response
	 */
	public boolean checkResponse(String request_id, String symbol, String response) {
		boolean result = false;
		result = checkRequestId(request_id, response) && checkSymbol(symbol, response);
		return result;
	}

	/**
	 * @param symbol
	 * @param response
	 */
	private boolean checkSymbol(String symbol, String response) {
		boolean result = false;
		// The symbol field is US, "0", RS, then the value up to the next US.
		String symbolPrefix = ((char) 31) + "0" + ((char) 30);
		int dataIndex = response.indexOf(symbolPrefix);
		String responseSymbol = null;
		if (dataIndex > 0) {
			responseSymbol = response.substring(dataIndex + symbolPrefix.length());
			int i = responseSymbol.indexOf((char) 31);
			if (i >= 0) {
				responseSymbol = responseSymbol.substring(0, i);
				if (MilevoLog.aloneDebug) {
					MilevoLog.logDebug(this, "checkSymbol symbol = " + symbol
							+ " responseSymbol = " + responseSymbol);
				}

				result = symbol.equals(responseSymbol);
			} else {
				// Il symbol che arriva nel caso di serie non concatenate
				// non verra confrontato dato che non torna come previsto
				// es. MCD|MCD|USD x cui nel controllo metto uno startsWith
				if (MilevoLog.aloneError) {
					MilevoLog.logError(this,
							"checkSymbol non ho trovato US controllo con startsWith  symbol = "
									+ symbol + " responseSymbol = " + responseSymbol);
				}
				// With no closing US, the rest of the line only has to start with the symbol.
				result = symbol != null && responseSymbol.startsWith(symbol);

			}
		} else if (MilevoLog.aloneError) {
			MilevoLog.logError(this, "checkSymbol non ho trovato symbolPrefix = "
					+ symbolPrefix);
		}
		return result;
	}

	/**
	 * @param request_id
	 * @param response
	 */
	private boolean checkRequestId(String request_id, String response) {
		boolean result = false;
		String reqFieldPrefix = ((char) 31) + "900" + ((char) 30);
		int dataIndex = response.indexOf(reqFieldPrefix);
		String result1 = null;
		// The test needs index > 0; lines from aquire start with "C" or "M", so the prefix is
		// never at 0 for them.
		if (dataIndex > 0) {
			result1 = response.substring(dataIndex + reqFieldPrefix.length());
			int i = result1.indexOf((char) 31);
			// With no closing US the id cannot be isolated and the check fails.
			if (i >= 0) {
				result1 = result1.substring(0, i);
				if (MilevoLog.aloneDebug) {
					MilevoLog.logDebug(this, " chekRequestId request_id = " + request_id
							+ " found = " + result1);
				}

				result = request_id.equals(result1);
			} else if (MilevoLog.aloneError) {
				MilevoLog.logError(this, "checkRequestId non ho trovato US");
			}

		} else if (MilevoLog.aloneError) {
			MilevoLog.logError(this, "checkRequestId non ho trovato reqFieldPrefix = "
					+ reqFieldPrefix);
		}

		return result;
	}

	public void disconnetMe() {
		try {
			// la connessione può essere fallita in apertura
			if (socket != null) {
				socket.close();
			}
			if (in != null) {
				in.close();
			}
			if (dos != null) {
				dos.close();
			}
			// Reached only if every close succeeded; the flag makes checkResource replace this
			// socket when it is next taken.
			failure = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String getResourseID() {
		return resourseID;
	}

	public long getLastUsageTime() {
		return lastUsageTime;
	}

	public boolean isFailure() {
		return failure;
	}

	public void setFailure(boolean failure) {
		this.failure = failure;
	}

}
