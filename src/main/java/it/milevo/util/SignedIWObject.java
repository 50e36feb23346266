/*
 * Pairs a numeric code with a payload and serialises both on IW object streams. The code is
 * written first as a short, then the payload, and readObject reads them back in that order.
 * Constructors narrow the int code to a short: 70000 becomes 4464. Holding the stream's lock
 * across both writes keeps code and payload together when threads share a stream.
 */
package it.milevo.util;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;

import java.io.IOException;

public class SignedIWObject implements IWSerializableObject, SignedObject
{
	short code;
	Object object;
	
	
	/**
	 * Leaves code at 0 and object null for readObject to fill.
	 */
	public SignedIWObject()
	{
		super();
	}
	
    /**
     * Consruct the message with the code passed in
     */
    public SignedIWObject(int code, IWSerializableObject object)
    {
        this.code = (short)code;
        this.object = object;
    }


    /**
     * Consruct the message with the code passed in
     */
    public SignedIWObject(int code, String object)
    {
        this.code = (short)code;
        this.object = object;
    }


    public void writeObject(IWObjectOutputStream iwObjectOutputStream) throws IOException
    {
    	synchronized(iwObjectOutputStream) {
        iwObjectOutputStream.writeShort(code);
        // Null is written through the IW-object path, and any payload that is neither kind raises
        // IOException after the code is already written.
        if (object == null || (object instanceof IWSerializableObject))
        	iwObjectOutputStream.writeObject((IWSerializableObject)object);
        else if (object instanceof String)
        	iwObjectOutputStream.writeStringObject((String)object);
        else
        	throw new IOException("Oggetto non valido");
    	
    	}
    }


    public void readObject(IWObjectInputStream iwObjectInputStream) throws IOException, ClassNotFoundException
    {
    	synchronized(iwObjectInputStream) {
        code = iwObjectInputStream.readShort();
        object = (Object)iwObjectInputStream.readObject();
    	}
    }


	public int getSignature()
	{
		return code;
	}

	public Object getObject()
	{
		return object;
	}
}
