package it.milevo.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream che conta i byte in lettura
 * 
 */
public class MonitoredInputStream extends InputStream {

	InputStream wrappedInputStream;
	long bytesCount = 0;
	long lastReadTime = 0;
	/**
	 * Lock for the counter and timestamp updates.
	 */
	Object dummyObject = new Object();
	boolean recording;
	ByteArrayOutputStream bos;

	/**
	 * Costruttore
	 * 
	 *  @param wrappedInputStream Input stream contenente i dati
	 */
	public MonitoredInputStream(InputStream wrappedInputStream) {
		this.wrappedInputStream = wrappedInputStream;
	}

	/**
	 * Costruttore
	 * 
	 *  @param wrappedInputStream Input stream contenente i dati
	 *  @param recording Se true la registrazione dei dati nello stream è attiva
	 */
	public MonitoredInputStream(InputStream wrappedInputStream, boolean recording) {
		this.wrappedInputStream = wrappedInputStream;
		setRecording(recording);
	}

	/**
	 *  Legge un singolo byte dall'input stream
	 */
	public int read() throws java.io.IOException {
		synchronized (dummyObject) {
			lastReadTime = System.currentTimeMillis();
			// Counted before the read, so end of stream (-1) or a failed read still adds one.
			bytesCount++;
		}
		int b = wrappedInputStream.read();
		// Only bytes actually returned are recorded, so the recording can be shorter than the
		// count.
		if (recording && b >= 0)
			bos.write(b);
		return b;
	}

	/**
	 * Legge in un intervallo specifico di bytes
	 * 
	 *  @param b Array di bytes in cui vengono salvati i dati letti
	 *  @param off Offset di riferimento
	 *  @param len Numero di bytes da leggere
	 * 
	 *  @return Numero di bytes letti
	 */
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		synchronized (dummyObject) {
			lastReadTime = System.currentTimeMillis();
			// Adds the requested len, not the number returned: a read asking 10 that gets 3 adds
			// 10.
			bytesCount += len;
		}
		int l = wrappedInputStream.read(b, off, len);
		if (recording && l >= 0)
			bos.write(b, off, l);
		return l;
	}

	/**
	 * Legge i dati in un buffer di bytes
	 * 
	 *  @param b Array di bytes in cui vengono salvati i dati letti
	 * 
	 *  @return Numero di bytes letti
	 */
	public int read(byte[] b) throws java.io.IOException {
		// For a null array nothing is counted; the wrapped stream reports the error.
		if (b != null)
			synchronized (dummyObject) {
				lastReadTime = System.currentTimeMillis();
				bytesCount += b.length;
			}
		int l = wrappedInputStream.read(b);
		if (recording && l >= 0)
			bos.write(b, 0, l);
		return l;
	}

	/**
	 * Scarta n bytes sullo stream
	 * 
	 *  @param n Numero di bytes che vengono scartati
	 * 
	 *  @return Numero di bytes scartati
	 */
	public long skip(long n) throws java.io.IOException {
		// Skipped bytes are neither counted nor recorded.
		return wrappedInputStream.skip(n);
	}

	/**
	 * Resetta lo stream
	 */
	public synchronized void reset() throws java.io.IOException {
		// Bytes read again after reset are counted and recorded a second time.
		wrappedInputStream.reset();
	}

	/**
	 * Verifica se è supportato il "mark", ovvero la possibilità di tornare a una posizione marcata dello stream
	 * 
	 *  @return True se è supportato
	 */
	public boolean markSupported() {
		return wrappedInputStream.markSupported();
	}

	/**
	 * Marca la posizione corrente dello stream
	 * 
	 *  @param readlimit Numero massimo di bytes leggibili prima che il mark perda validità
	 */
	synchronized public void mark(int readlimit) {
		wrappedInputStream.mark(readlimit);
	}

	/**
	 * Torna la quantità di dati dispoinibili sullo stream
	 * 
	 *  @return Dim dati
	 */
	public int available() throws java.io.IOException {
		return wrappedInputStream.available();
	}

	/**
	 * Azzera il contatore di bytes letti
	 */
	public void resetBytesCounter() {
		synchronized (dummyObject) {
			// lastReadTime and the recording are left as they are.
			bytesCount = 0;
		}

	}

	/**
	 * Torna il contatore di bytes letti
	 */
	public long getReadBytesCount() {
		return bytesCount;
	}

	/**
	 * Torna il tempo dell'ultima lettura
	 */
	public long getLastReadTime() {
		return lastReadTime;
	}

	/**
	 * Chiude lo stream
	 */
	public void close() throws java.io.IOException {
		wrappedInputStream.close();
	}

	/**
	 * Torna lo stato di registrazione
	 */
	public boolean isRecording() {
		return recording;
	}

	/**
	 * Setta l'attività di registrazione dei dati
	 * 
	 *  @param recording Se true allora la registrazione è attiva sullo stream
	 */
	public void setRecording(boolean recording) {
		// The buffer is created on first enable. Disabling keeps its contents, and enabling again
		// appends to them.
		if (recording && bos == null){
			bos = new ByteArrayOutputStream();
		}
		this.recording = recording;
	}

	/**
	 * resetta la registrazione
	 */
	public void resetRecording() {
		if (bos != null)
			bos.reset();
	}

	/**
	 * Torna i bytes registrati
	 */
	public byte[] getRecorded() {
		// Null if recording was never enabled; otherwise a copy of what has been recorded so far.
		if (bos == null)
			return null;
		return bos.toByteArray();
	}
}
