package it.milevo.util.zip;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Offers a set of services for compressing and uncompressing strings.<br/><br/>
 * 
 *          <b>Note:</b> compression and uncompression operations are potentially 
 *                       time-consuming.<br/>
 */
public class GZipper {
	
	// hex-encoded gzip header, used as the marker of compressed strings
	private String gzipFlag;
	
	// ======================= <Constructors> =============================================

	/**
	 * Default constructor.
	 */
	public GZipper() {
		super();

		// resets the internal conditions of the object
		reset();
	} //end default constructor
	
	// ======================= </Constructors> ============================================
	
	
	
	/**
	 * Compresses the specified string.
	 * @param text String to compress.
	 * @return The compressed String.
	 * @throws IWException
	 */
	public String compress( String text ) throws IWException {
		
		// if input string is null, nothing must be done
		if (text == null) return text;
		
		ByteArrayOutputStream out;
		GZIPOutputStream gzipOut;
		DataOutputStream objOut;
		
		try {
			
			 out = new ByteArrayOutputStream();
			 gzipOut = new GZIPOutputStream(out);
			 objOut = new DataOutputStream(gzipOut);
			 
		 	objOut.write(text.getBytes("UTF-8"));			
			// Finishing writes the remaining deflated data and the gzip trailer before the buffer
			// is read.
			gzipOut.finish();
			 
			// return the hex-encoded gzipped byte array
			text = encode( out.toByteArray() );
			
		} catch (IOException ioe) {
			LoggingService.getDefaultLogger().logError( this, ioe );
			throw new IWException("Compression failed.",111000,ioe);
		}
		
		return text;
		
	} //end compress(.)

	/**
	 * Uncompresses the specified string.<br/><br/>
	 * If the specified String is not compressed, an IWException is thrown.
	 * @param text String to uncompress.
	 * @return The uncompressed String.
	 * @throws IWException
	 */
	public String uncompress( String text ) throws IWException {
		
    	// if input string is null, nothing must be done
		if (text == null) return text;

		// input string is not compressed
		if ( !isCompressed(text)) {
			LoggingService.getDefaultLogger().logError( this, "Not a valid compressed string." );
			throw new IWException("Not a valid compressed string.",111000);
		}

		ByteArrayInputStream in;
		GZIPInputStream gzipIn;
		DataInputStream objIn;
		
		try {
			in = new ByteArrayInputStream( decode(text) );
			gzipIn = new GZIPInputStream(in);
			objIn = new DataInputStream(gzipIn);			
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int b;
			while ((b = objIn.read()) != -1) buf.write(b);
			byte[] bs = buf.toByteArray();
			try {
				text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bs)).toString();
			} catch (CharacterCodingException cce) {
				// compressed before UTF-8 was used: one ISO-8859-1 byte per character
				text = new String(bs, "ISO-8859-1");
			}
			
		} catch (IOException ioe) {
			LoggingService.getDefaultLogger().logError( this, ioe );
			throw new IWException("Uncompression failed.", 111000, ioe);
		}
		return text;

	} //end uncompress(.)

	/**
	 * Returns true if the specified string is compressed, false otherwise.
	 * @param text
	 * @return true or false.
	 */
	public boolean isCompressed( String text ) {
		if (text == null) return false;
		// Only the prefix is checked; a string with this prefix but invalid content passes here
		// and fails later in uncompress.
		return text.startsWith( gzipFlag );
	} //end isCompressed(.)

	/**
	 * Resets the internal conditions of the object.
	 */
	private void reset() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(out);
			gzipOut.flush();

			// The gzip stream writes its header on construction, so this buffer holds only the
			// header. Compress writes the same header, so every compressed string starts with this
			// flag.
			gzipFlag = encode(out.toByteArray());
		} catch (IOException ioe) {
			LoggingService.getDefaultLogger().logError( this, ioe );
		}
	} //end reset()

	/**
	 * Converte un array di byte in stringa esadecimale.
	 * @param byteArray
	 * @return la stringa esadecimale.
	 */
	static String encode(byte[] byteArray) {
		
		StringBuffer bufferStr = new StringBuffer();
		for (int i=0; i < byteArray.length; i++ ) {			
			// Shifting by 128 maps bytes -128..127 onto 0..255, so each byte becomes exactly two
			// hex digits: byte 31 gives 159, written "9f", and byte -128 gives 0, padded to "00".
			String s = Integer.toHexString( byteArray[i] + 128 ); 
			if ( s.length() < 2 ){				
				bufferStr.append( "0" + s );
			} else {				
				bufferStr.append( s );
			} 
		} 		
		
		return bufferStr.toString();
		
	} //end encode(.)
	
	/**
	 * Converte una stringa esadecimale in array di byte.
	 * @param str
	 * @return l'array di byte, oppure null in caso di errore.
	 */
	static byte[] decode( String str ) {
		
		byte[] byteArray = null;
		
		try {		
			long nowLong = System.currentTimeMillis();
			char[] chStr = str.toCharArray();
			// Each pair of hex digits holds one byte, so the result is half the string length.
			byteArray = new byte[ str.length() / 2 ];  
			StringBuffer buffer = new StringBuffer();
			for ( int i= 0, j=0; i < chStr.length; i+=2, j++ ) { 			
				int value = Integer.parseInt( str.substring(i, i+2) , 16 );
				// Undoes the shift in encode: "9f" parses to 159, and 159 - 128 gives byte 31.
				byte pos = new Integer( value - 128 ).byteValue();
				byteArray[j] = pos;
			}
		}catch( Exception e ) {
			e.printStackTrace();
			// Any parsing failure yields null, not an exception.
			return null;
		}
		
		return byteArray;
	}
} //end class GZipper
