/*
 * Base checked exception carrying an int code and an optional wrapped Throwable alongside its
 * message. isSystemException and isNotValidArgumentisException compare the code by number, and
 * toString prints code, message and wrapped exception together.
 */
package it.milevo.util;

/**
 * Base class for exceptions with a code and an optional wrapped exception
 */
public class IWException extends Exception {

        public static final int CODE_SYSTEM_EXCEPTION = 111000;
        public static final int CODE_INVALID_ARGUMENTS = 111001;

        /**
         * Shared instances built once during class initialization, so their stack trace records
         * that moment rather than where they are later thrown.
         */
        public static final IWException SYSTEM_EXCEPTION = new  IWException("Generic Exception", CODE_SYSTEM_EXCEPTION);
        public static final IWException INVALID_ARGUMENTS = new  IWException("Invalid Arguments", CODE_INVALID_ARGUMENTS);
       
        protected int code;
		/**
		 * Kept apart from the standard cause: it is never passed to super, so getCause() returns
		 * null and printStackTrace does not show it.
		 */
		protected Throwable wrappedException;

		
	/**
	 * IWException constructor, sets just the error message .
	 * @param msg error message
	 */
	public IWException(String msg) {
		// The message-only constructor leaves code at its default of 0.
		super(msg);
        wrappedException = null;
	}

	/**
	 * IWException constructor, sets code and error message  .
	 * @param message error message
     * @param code exception code
	 */
	public IWException(String message, int code) {
		super(message);
		this.code = code;
        wrappedException = null;
	}

	/**
	 * IWException constructor, 
	 * @param message error message
     * @param code exception code
     * @param wrappedException wrapped Exception
	 */
	public IWException(String message, int code, Throwable wrappedException) {
		super(message);
		this.code = code;
		this.wrappedException = wrappedException;		
	}

	/**
	 * gets error details
	 * @return high-level exception explanation
	 */
	public String getMessage() {
		return super.getMessage();
	}

	/**
	 * gets the exception code
	 * @return exception code
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * gets the wrapped low-level exception
	 * @return wrapped exception details, or null if there is no wrapped 
	 * exception
	 */
	public Throwable getWrappedException() {
		return wrappedException;
	}

    /**
     * print exception info
     * @return exception info
     */
    public String toString() {
        StringBuffer str = new StringBuffer("IWException: ") ;
        str.append("[Code: ").append(code).append(" - Message: ").append(getMessage()).append(" ]");
        str.append("\n=>WrappedException: ").append(wrappedException).append(" )");
        return str.toString();

    }
    public static boolean isSystemException(IWException iwe){
        if (iwe==null) return false;
        // Codes are compared rather than identity, so any instance with code 111000 matches; null
        // gives false.
        return (iwe.code==CODE_SYSTEM_EXCEPTION);
    }

    public static boolean isNotValidArgumentisException(IWException iwe){
        if (iwe==null) return false;
        return (iwe.code==CODE_INVALID_ARGUMENTS);
    }

}
