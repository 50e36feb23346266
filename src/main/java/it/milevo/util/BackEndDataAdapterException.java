/*
 * Checked exception for back-end data adapter failures that passes its message, code and wrapped
 * exception unchanged to IWException and only changes how the instance is rendered as text.
 */
package it.milevo.util;

/**
 * 
 * Exception class for errors from BackEnd data adapters
 */
public class BackEndDataAdapterException extends IWException {

	/**
	 * BackEndDataAdapterException constructor, sets the error message.
	 * @param msg error message
	 */
	public BackEndDataAdapterException(String msg) {
		super(msg);
	}
	/**
	 * BackEndDataAdapterException constructor.
	 * @param message error message
	 * @param code error code
	 */
	public BackEndDataAdapterException(String message, int code) {
		super(message, code);
	}
	/**
	 * BackEndDataAdapterException constructor.
	 * @param message error message
	 * @param code error code
	 * @param wrappedException wrapped exception
	 */
	public BackEndDataAdapterException(String message, int code, Exception wrappedException) {
		// Only an Exception can be wrapped here, although the superclass stores any Throwable.
		super(message, code, wrappedException);
	}
	/** 
	 * One-liner String description of this object. 
	 * For i.e. to be logged
	 */
	public String toString() {
		
		// Prints all three fields on one line; after the message-only constructor the code shows
		// as 0 and the wrapped exception as null.
		StringBuffer sb = new StringBuffer("");
		sb.append("BackEndDataAdapterException: ");
		sb.append("(Code: ").append(getCode()).append(" )");
		sb.append("(Message: ").append(getMessage()).append(" )");
		sb.append("(WrappedException: ").append(getWrappedException()).append(" )");	
		
		return sb.toString();
	}

	
}
