package it.milevo.util;

public class SignedAnyObject implements SignedObject
{
	short code;
	Object object;
	
	
    /**
     * Consruct the message with the code passed in
     */
    public SignedAnyObject(int code, Object object)
    {
        // The code is truncated to a short, so 65536 becomes 0.
        this.code = (short)code;
        this.object = object;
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
