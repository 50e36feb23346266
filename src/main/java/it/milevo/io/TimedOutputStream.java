package it.milevo.io;

import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Avvolgitore di output stream con timeout: ogni scrittura o flush viene
 * eseguita in un thread separato e, se non termina entro il tempo indicato,
 * viene lanciata un'eccezione di timeout.
 * 
 */
public class TimedOutputStream extends OutputStream {
	private OutputStream os;
	public boolean loggingDebug;
	/**
	 * Operation codes that the worker thread dispatches on.
	 */
	private final byte WRITE_BYTE = 6;
	private final byte WRITE_BYTE_ARRAY = 7;
	private final byte CLOSE = 5;
	private final byte FLUSH = 8;
	private IOException ioExcep;
	private Thread th;
	private byte[] bytesTemp = null;
	private int bytesOffset = -1, bytesLength = -1;
	private long timeout;
	private int operation = -1;
	/**
	 * Built once and rethrown on every failure, so the stack trace is the one from construction.
	 */
	private final IWIOException statusWaitException = new IWIOException(
			"Io Waiting", 113004);
	private final IWIOException timeoutException = new IWIOException(
			"Io Timeout", 113004);

	public TimedOutputStream(OutputStream os, long timeout) {
		this.os = os;
		this.th = new OutputStreamThread();
		this.timeout = timeout;
	}

	/**
	 * Refuses a new operation while the previous worker is still running, for example after a
	 * timeout, and clears the previous result.
	 */
	private synchronized void resetResults() throws IWIOException {
		if (th.isAlive())
			throw statusWaitException;
		this.ioExcep = null;
		this.bytesTemp = null;
		bytesOffset = -1;
		bytesLength = -1;
		operation = -1;
	}

	/**
	 * Writes the specified byte to this output stream.
	 * 
	 * 
	 * @exception IWIOException
	 *                if an I/O error occurs.
	 */
	public synchronized void write(int b) throws IOException {
		this.resetResults();
		String entryPoint = "TimedOutputStream.Writing( int b)";
		if (loggingDebug)
			LoggingService.getDefaultLogger().logDebug(this,
					entryPoint+" => STARTING");
		this.operation = WRITE_BYTE;
		this.bytesTemp = new byte[] { (byte) b };
		// Each worker is started once; at the end of run() it replaces th with a fresh thread for
		// the next call.
		th.start();
		try {
			// A timeout of 0 waits without limit. An interrupt is ignored, and a worker still
			// running is then reported as a timeout.
			th.join(timeout);
		} catch (InterruptedException e) {
		}
		// A timed-out write keeps running and may still reach the stream; calls fail with
		// statusWaitException until it ends.
		if (th.isAlive())
			throw timeoutException;
		if (ioExcep != null)
			throw ioExcep;
		else
			if (loggingDebug)
				LoggingService.getDefaultLogger().logDebug(this,
						entryPoint+" => EXITING");
	}

	/**
	 * Writes <code>len</code> bytes from the specified byte array starting at
	 * offset <code>off</code> to this output stream.
	 * 
	 * 
	 * @exception IWIOException
	 *                if an I/O error occurs.
	 */
	public synchronized void write(byte b[], int off, int len)
			throws IOException {
		this.resetResults();
		bytesOffset = off;
		bytesLength = len;
		String entryPoint = "TimedOutputStream.Writing( byte b[], int off, int len )";
		if (loggingDebug)
			LoggingService.getDefaultLogger().logDebug(this,
					entryPoint+" => STARTING");
		operation = WRITE_BYTE_ARRAY;
		// The array is referenced, not copied, and the worker may use it after this call has timed
		// out.
		this.bytesTemp = b;
		th.start();
		try {
			th.join(timeout);
		} catch (InterruptedException e) {
		}
		if (th.isAlive())
			throw timeoutException;
		if (ioExcep != null)
			throw ioExcep;
		else
			if (loggingDebug)
				LoggingService.getDefaultLogger().logDebug(this,
						entryPoint+" => EXITING");
	}

	/**
	 * Runs on the caller's thread with no timeout.
	 */
	public synchronized void close() throws IOException {
		os.close();
	}

	/**
	 * Flushes this output stream and forces any buffered output bytes to be
	 * written out. The general contract of <code>flush</code> is that calling
	 * it is an indication that, if any bytes previously written have been
	 * buffered by the implementation of the output stream, such bytes should
	 * immediately be written to their intended destination.
	 * 
	 * 
	 * @exception IWIOException
	 *                if an I/O error occurs.
	 */
	public synchronized void flush() throws IOException {
		this.resetResults();
		operation = FLUSH;
		th.start();
		try {
			th.join(timeout);
		} catch (InterruptedException e) {
		}
		if (th.isAlive())
			throw timeoutException;
		if (ioExcep != null)
			throw ioExcep;
	}

	/**
	 * Reads the fields the caller set before start(); the result is left in ioExcep, which the
	 * caller reads after join.
	 */
	class OutputStreamThread extends Thread {
		public void run() {
			try {
				switch (operation) {
				case CLOSE:
					os.close();
					break;
				case WRITE_BYTE:
					os.write(bytesTemp[0]);
					break;
				case WRITE_BYTE_ARRAY:
					os.write(bytesTemp, bytesOffset, bytesLength);
					break;
				case FLUSH:
					os.flush();
				}
			} catch (IOException io) {
				ioExcep = io;
			} catch (RuntimeException re) {
				ioExcep = new IOException(re.toString());
				ioExcep.initCause(re);
			} finally {
				// a Thread cannot be restarted, so prepare a fresh one for the next operation
				th = new OutputStreamThread();
			}
		}
	}
}
