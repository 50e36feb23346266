package it.milevo.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes passed to the wrapped stream and the time of the last write; nothing is
 * recorded.
 */
public class MonitoredOutputStream extends OutputStream {
		OutputStream wrappedOutputStream;
		long writtenBytesCount = 0;
		long lastWriteTime = 0;
		Object dummyObject = new Object();

		public MonitoredOutputStream(OutputStream wrappedOutputStream){
			this.wrappedOutputStream = wrappedOutputStream;
		}
		public void write (int b) throws java.io.IOException {
			synchronized (dummyObject) {
				lastWriteTime = System.currentTimeMillis();
				// Counted before delegating, so a write that fails is still counted.
				writtenBytesCount++;
			}
			wrappedOutputStream.write(b);
		}	
		/** 
		 * Writes all the bytes of the array <code>b</code> to the
		 * wrapped output stream, updating the written bytes counter.
		 *
		 * @param      b     the data.
		 * @exception  IOException  if an I/O error occurs.
		 */
		public void write(byte[] b ) throws IOException{
			// For a null array nothing is counted; the wrapped stream reports the error.
			if (b != null) synchronized (dummyObject) {
					lastWriteTime = System.currentTimeMillis();
					writtenBytesCount += b.length;
				}
			// Goes straight to the wrapped stream rather than through write(b, off, len), so the
			// bytes are counted only once.
			wrappedOutputStream.write(b);
		}
		public  void write(byte[] b, int off, int len )throws IOException{
			synchronized (dummyObject) {
				lastWriteTime = System.currentTimeMillis();
				// Adds len as given, whatever the wrapped stream does with it.
				writtenBytesCount += len;
			}
			wrappedOutputStream.write(b, off, len);
		}

		/**
		 * Flushes this output stream and forces any buffered output bytes
		 * to be written out. The general contract of <code>flush</code> is
		 * that calling it is an indication that, if any bytes previously
		 * written have been buffered by the implementation of the output
		 * stream, such bytes should immediately be written to their
		 * intended destination.
		 *
		 * @exception  IOException  if an I/O error occurs.
		 */
		public void flush() throws IOException{
			// Flush and close do not change the counter or the last write time.
			wrappedOutputStream.flush();
		} 

		/** 
		 * Closes this output stream and releases any system resources
		 * associated with the stream. The general contract of
		 * <code>close</code> is that it closes the output stream.
		 * A closed stream cannot perform output operations and cannot
		 * be reopened.
		 *
		 * @exception  IOException  if an I/O error occurs.
		 */
		public void close() throws IOException{
			wrappedOutputStream.close();
		}

		public void resetBytesCounter() {
			synchronized (dummyObject) {
				writtenBytesCount = 0;
			}

		}
		/** Torna il contatore di bytes scritti*/
		public long getWrittenBytesCount() {
			return writtenBytesCount;
		}
		/** Torna il tempo dell'ultima scrittura */
		public long getLastWriteTime() {
			return lastWriteTime;
		}
	}
