/*
 * Turns a Serializable object into a lowercase hex string and back. The object is Java-serialized
 * through a GZIP stream, and each compressed byte is shifted by 128 and written as two hex digits.
 * objectToString and stringToObject chain these steps in opposite orders: encode and decode form
 * the text layer, and objectToBytes is shared with compare. Failures are printed and reported as
 * null rather than thrown.
 */
package it.milevo.app.redux.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * <p>Title: ObjectToStringConverter</p>
 * <p>Description: 
 * Classe di utilita' per convertire un generico oggetto serializzabile in una stringa (codificata)
 * e viceversa. Per aumentare l'efficenza il byte[] che rappresenta l'oggetto coverte viene processato 
 * prima da una gziper. La stringa finale e' tutta minuscola.</p>
 *
 */
public class ObjectToStringConverter {
	
	/**
	 * 
	 * @param obj Serializable
	 * @return String
	 */
	public static String objectToString (Serializable obj) {

		byte[] bytes = objectToBytes(obj);
		// A serialization failure gives null instead of an encoded string.
		return (bytes == null ? null : encode(bytes));
	}
	
	/**
	 * 
	 * @param str String
	 * @return Object
	 */
	public static Object stringToObject (String str) {	
		
		try {
			// The streams unwrap in the reverse order of objectToBytes: hex text to bytes, then
			// GZIP, then the object stream. A null or malformed string makes decode return null,
			// which fails here and ends in the null return below.
			ByteArrayInputStream 	inStream 		= new ByteArrayInputStream(decode(str));		
			GZIPInputStream 		zipStream 		= new GZIPInputStream(inStream);
			ObjectInputStream 		objInSteream 	= new ObjectInputStream(zipStream);
			
			// The result is a plain Object, and callers cast it to the expected type, as main does
			// with Hashtable.
			Object result = objInSteream.readObject();
			
			try {
				inStream.close();
				zipStream.close();
				objInSteream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		catch (StreamCorruptedException sce) {
			sce.printStackTrace();
			System.out.println("[ObjectToStringConverter.stringToObject] StreamCorruptedException: " + sce.getMessage());
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("[ObjectToStringConverter.stringToObject] IOException: " + ioe.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("[ObjectToStringConverter.stringToObject] Exception");
		}
		return null;
	}
		
	/**
	 * 
	 * @param obj Serializable
	 * @return byte[]
	 */
	public static byte[] objectToBytes (Serializable obj) {

		try {			
			ByteArrayOutputStream 	outStream 		= new ByteArrayOutputStream();			 			
			GZIPOutputStream		zipStream		= new GZIPOutputStream(outStream);
			ObjectOutputStream 		objOutStream 	= new ObjectOutputStream(zipStream);
			
			objOutStream.writeObject(obj);
			
			// finish writes the GZIP trailer, and it has to run before toByteArray, otherwise the
			// bytes do not form a complete GZIP stream.
			zipStream.finish();
			zipStream.close();
			
			return outStream.toByteArray();			
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("[ObjectToStringConverter.objectToString] IOException: " + ioe.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("[ObjectToStringConverter.objectToString] Exception: " + e.getMessage());
		}
		return null;
	}
	
	static boolean firstTime	= true;
		
	/**
	 * Compares two objects by their serialized, compressed bytes. It returns true only when both
	 * objects serialize and the two byte arrays have the same length and contents; if either
	 * object fails to serialize, the result is false.
	 */
	public static boolean compare (Serializable o1, Serializable o2) {
		boolean rv = false;
		               
		byte[] bytes1 = objectToBytes(o1);
		byte[] bytes2 = objectToBytes(o2);
		
		if (bytes1 != null && bytes2 != null && 
			bytes1.length == bytes2.length) {
	        rv = true;

	        for (int i = 0; rv && i < bytes1.length; i++) {
	            if (bytes1[i] != bytes2[i]) {
	            	return false;
	            }
	        }
		}
        
        return rv;
    }
	
	public static String encode (byte[] byteArray) {
		StringBuffer bufferStr = new StringBuffer();
		
		for (int i=0; i < byteArray.length; i++){
			// Adding 128 maps a signed byte from -128..127 to 0..255, so every byte becomes at
			// most two lowercase hex digits: -128 gives "00", 0 gives "80" and 127 gives "ff".
			String s = Integer.toHexString(byteArray[i]+128);

			// Values below 16 yield a single digit and are padded, so -120 gives "8", which is
			// written as "08".
			if (s.length() < 2) {
				bufferStr.append ("0" + s);
			} else {
				bufferStr.append (s);
			}
		}
		
		return bufferStr.toString();
	}
	
	/**
	 * Reverses encode: each pair of hex digits is parsed and shifted back by 128, so "80" gives 0
	 * and "ff" gives 127. Null input or an odd length throws inside the try (for "80f" the last
	 * pair fails), and the method then returns null.
	 */
	public static byte[] decode (String str) {
		
		try {
			long startDecodeTime = System.currentTimeMillis();
			
			char[] chStr = str.toCharArray();
			byte[] byteArray = new byte[str.length()/2];
			
			StringBuffer buf = new StringBuffer();
			
			for(int i = 0, j = 0; i < chStr.length; i++, i++, j++) {				
				byteArray[j] = (byte)(Integer.parseInt(str.substring(i , i+2), 16)-128);				
			}
			
			return byteArray;
		} 
		catch (Exception e) {
			System.out.println("[ObjectToStringConverter.decode] Exception message: " + e.getMessage());						
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Round-trips a small Hashtable through objectToString and stringToObject as a usage example.
	 */
	public static void main (String[] args) {
		try {
			Hashtable numbers = new Hashtable();
			numbers.put("uno", new Integer(1)); 
			numbers.put("due", new Integer(2));
			numbers.put("tre", new Integer(3));
						
			String ser = objectToString(numbers);
			Object fin = stringToObject(ser);
			Hashtable hashtable = (Hashtable) fin;
		}  
		catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
}
