/*
 * Reads back the tagged binary format written by the matching output stream, turning it into
 * objects. Every value starts with a one-byte type code: 255 means null, 254 announces a new class
 * name, and any other code indexes a class announced earlier. readObjectType decodes that code and
 * records new classes in classList, and readObject then reads the payload for that class, calling
 * itself for array elements. The class table grows for the whole stream, so objects must be read
 * in the same order they were written.
 */
package it.milevo.io;

import it.milevo.util.IWSerializableObject;
import it.milevo.util.logging.LoggingService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

public class IWObjectInputStream extends DataInputStream {
	/**
	 * Classes in the order their names arrived with code 254; a class's position here is the code
	 * later values of that class carry.
	 */
	Vector classList = new Vector() ;
	public IWObjectInputStream(InputStream is) {
		super(is) ;
	}
	public Object readObject() throws IOException, ClassNotFoundException{
		// A null class means the marker 255 was read, so the value itself is null.
		Class myClass = readObjectType() ;
		if(myClass == null) {
			return null ;
		}
		if (myClass.isArray()) {
			// Element count is an unsigned 16-bit value, as written by writeShort.
			int length = readUnsignedShort() ;
			// The array is built with the announced component type, so a String[] comes back as a
			// String[]; each element then carries its own type code.
			Object[] result = (Object[]) Array.newInstance(myClass.getComponentType(), length);
			for (int i = 0 ; i < length ; i++){
				result[i] = readObject() ;
			}
			return result ;
		}
		if(myClass == Boolean.class) {
			return new Boolean(readBoolean()) ;
		}
		if(myClass == Byte.class) {
			return new Byte(readByte()) ;
		}
		if(myClass == Character.class) {
			return new Character(readChar()) ;
		}
		if(myClass == Short.class) {
			return new Short(readShort()) ;
		}
		if(myClass == Integer.class) {
			return new Integer(readInt()) ;
		}
		if(myClass == Long.class) {
			return new Long(readLong()) ;
		}
		if(myClass == Float.class) {
			return new Float(readFloat()) ;
		}
		if(myClass == Double.class) {
			return new Double(readDouble()) ;
		}
		if(myClass == BigInteger.class) {
			// One unsigned length byte, then the two's-complement bytes.
			int len = read() ;
			byte[] bs = new byte[len];

			readFully(bs) ;
			return new BigInteger(bs) ;
		}
		if(myClass == BigDecimal.class) {
			int scale = readInt() ;
			// The unscaled value carries its own type code and goes through readObject; for
			// example scale 2 with 1234 gives 12.34.
			BigInteger big = (BigInteger)readBigIntegerObject() ;
			return new BigDecimal(big,scale) ;
		}
		if(myClass == String.class) {
			// Unsigned 16-bit byte count, then ISO-8859-1 bytes, one per character.
			int len = readUnsignedShort() ;
			byte[] bs = new byte[len] ;
			readFully(bs) ;
			String dummy = new String(bs,"ISO-8859-1") ;
			return dummy ;
		}
		try{
			// Any other accepted class must be an IWSerializableObject with an accessible
			// no-argument constructor, and it reads its own fields from this stream.
			IWSerializableObject obj = (IWSerializableObject)myClass.newInstance();
			obj.readObject(this) ;
			return obj ;
		} catch (InstantiationException ie) {
			LoggingService.getDefaultLogger().logError(this, ie);
			throw new IOException("Errore nella creazione dell'oggetto![1]") ;
		}
		catch (IllegalAccessException iae) {
			LoggingService.getDefaultLogger().logError(this, iae);
			throw new IOException("Errore nella creazione dell'oggetto![2]") ;
		}
	}
	public Object[] readObjectArray() throws IOException, ClassNotFoundException{
		return (Object[])readObject() ;
	}
	public String readStringObject() throws IOException, ClassNotFoundException{
		String res;
		try{
			// Any failure gives null instead of an exception; a null value does too, since
			// toString on null throws.
			res=readObject().toString();
		}catch(Exception e){
			res=null;
		}
		return res;
	}
	public BigInteger readBigIntegerObject() throws IOException, ClassNotFoundException{
		return (BigInteger)readObject() ;
	}
	public BigDecimal readBigDecimalObject() throws IOException, ClassNotFoundException{
		return (BigDecimal)readObject() ;
	}
	public int read() throws IOException {
		int cod = super.read() ;
		return cod ;
	}
	protected Class readObjectType() throws IOException{
		int cod = read() ;
		if(cod == 255){
			return null ;
		}
		else if(cod == -1){
			throw new IOException("Received EOF") ;
		}
		else if(cod == 254){
			// The name length is a single byte, and the class is loaded without being initialized.
			int length = read() ;
			byte[] bs = new byte[length] ;
			for(int i = 0 ; i < bs.length ; i++) {
				bs[i] = (byte)read() ;
			}
			String className = new String(bs) ;
			Class classVar ;
			try{
				classVar = Class.forName(className, false, IWObjectInputStream.class.getClassLoader());
			} catch (ClassNotFoundException cnfe) {
				throw new IOException("Errore nella creazione dell'oggetto, tipo non trovato!"+className);
			}
			// The type is checked before it is recorded, so a rejected name never gets a table
			// slot.
			if (!isSerializableType(classVar)) {
				throw new IOException("Errore nella creazione dell'oggetto, tipo non serializzabile!"+className);
			}
			classList.addElement(classVar) ;
			return classVar ;
		}
		else if(cod >= 0){
			return (Class)classList.elementAt(cod) ;
		}
		throw new IOException("Errore nel protocollo di serializazione!"+cod);
	}
	private static boolean isSerializableType(Class c) {
		// Primitive arrays are refused because readObject casts every array to Object[].
		if (c.isArray()) {
			return !c.getComponentType().isPrimitive();
		}
		return c == Boolean.class || c == Byte.class || c == Character.class
				|| c == Short.class || c == Integer.class || c == Long.class
				|| c == Float.class || c == Double.class
				|| c == BigInteger.class || c == BigDecimal.class || c == String.class
				|| IWSerializableObject.class.isAssignableFrom(c);
	}
}
