/*
 * Writes objects in a tagged binary format that the matching input stream reads back.
 * writeInternal writes a type code through writeObjectType and then the payload, calling itself
 * for array elements and for the unscaled part of a BigDecimal. writeObjectType keeps each class
 * name it has sent in classList, so only the first object of a class carries its full name and
 * later ones carry the name's index. The public write methods all go through writeInternal and
 * differ only in the argument type they accept.
 */
package it.milevo.io;

import it.milevo.util.IWSerializableObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Stream di scrittura
 *
 */
public class IWObjectOutputStream extends DataOutputStream {
	/**
	 * Class names in first-seen order; a name's index is the one-byte code sent for later objects
	 * of that class.
	 */
	Vector classList = new Vector() ;
	public IWObjectOutputStream(OutputStream os) {
		super(os) ;
	}
	public void writeObject(IWSerializableObject object) throws IOException{
		writeInternal(object) ;
	}
	public void writeStringObject(String object) throws IOException{
		writeInternal(object) ;
	}
	public void writeBigIntegerObject(BigInteger bigInteger) throws IOException{
		writeInternal(bigInteger) ;
	}
	public void writeBigDecimalObject(BigDecimal bigDecimal) throws IOException{
		writeInternal(bigDecimal) ;
	}
	public void writeObjectArray(Object[] objects) throws IOException{
		writeInternal(objects) ;
	}
	private void writeInternal(Object object) throws IOException{
		// The type code always comes first; for null it is the only thing written.
		writeObjectType(object) ;
		if(object == null) {
			return ;
		}
		if (object.getClass().isArray() && !object.getClass().getComponentType().isPrimitive()){
			Object[] objects = (Object[]) object ;
			// The count goes out in two bytes, read back unsigned: at most 65535 elements.
			if (objects.length > 0xFFFF) {
				throw new IOException("Array troppo lungo (out)!");
			}
			writeShort(objects.length) ;
			for (int i = 0 ; i < objects.length ; i++){
				// Each element gets its own type code, so arrays may mix types and hold nulls.
				writeInternal(objects[i]) ;
			}
		}
		else if(object instanceof Boolean) {
			writeBoolean(((Boolean)object).booleanValue()) ;
		}
		else if(object instanceof Byte) {
			writeByte(((Byte)object).byteValue()) ;
		}
		else if(object instanceof Character) {
			writeChar(((Character)object).charValue()) ;
		}
		else if(object instanceof Short) {
			writeShort(((Short)object).shortValue()) ;
		}
		else if(object instanceof Integer) {
			writeInt(((Integer)object).intValue()) ;
		}
		else if(object instanceof Long) {
			writeLong(((Long)object).longValue()) ;
		}
		else if(object instanceof Float) {
			writeFloat(((Float)object).floatValue()) ;
		}
		else if(object instanceof Double) {
			writeDouble(((Double)object).doubleValue()) ;
		}
		else if(object instanceof BigInteger) {
			byte[] arr = ((BigInteger)object).toByteArray() ;
			// A single length byte precedes the two's-complement bytes.
			write(arr.length) ;
			write(arr) ;
		}
		else if(object instanceof BigDecimal) {
			BigInteger big = ((BigDecimal)object).unscaledValue() ;
			// Scale first, then the unscaled value with its own type code; for example 12.34 is
			// sent as 2 and then 1234.
			writeInt(((BigDecimal)object).scale()) ;
			writeBigIntegerObject(big) ;
		} 
		else if(object instanceof String) {
			byte[] dummyBs = ((String)object).getBytes("ISO-8859-1") ;
			// As for arrays, the length goes out in two bytes, read back unsigned.
			if (dummyBs.length > 0xFFFF) {
				throw new IOException("Stringa troppo lunga (out)!");
			}
			if(dummyBs.length >= 0) {
				// Lengths from 32768 to 65535 become negative shorts, but writeShort sends the low
				// 16 bits, so 40000 goes out as 0x9C40 and is read back unsigned as 40000.
				writeShort((short)dummyBs.length) ;
				write(dummyBs) ;
			} 
		} 
		else if(object instanceof IWSerializableObject) {
				((IWSerializableObject)object).writeObject(this) ;
		}
		else{
			// Anything outside the listed types cannot be encoded.
			throw new IOException("Oggetto non serializabile (out)!");
		}
	}
	protected void writeObjectType(Object object) throws IOException{
		if(object == null){
			write(255) ;
		}
		else {
			String className = object.getClass().getName() ;
			int result = classList.indexOf(className) ;
			if(result >= 0 ) {
				write(result) ;
			}
			else{
				classList.addElement(className) ;
				// For two Strings in a row, the first is sent as 254, the name length and
				// "java.lang.String", which takes index 0, and the second is sent as just 0.
				write(254) ;
				write(className.length()) ;
				write(className.getBytes()) ;
			}
		}
	}
}
