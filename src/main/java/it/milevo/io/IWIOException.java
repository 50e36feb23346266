package it.milevo.io;

import java.io.IOException;

/**
 * Eccezioni specifiche sulle operazioni di I/O
 *
 */
public class IWIOException extends IOException {
    private int exceptionCode;
    /**
     * Stays 0 when the exception is built with only a message.
     */
    protected int code;
    /**
     * Not passed to the IOException constructor, so getCause() does not return it; use
     * getWrappedException().
     */
    protected Exception wrappedException;

    /**
     * Costruttore
     * 
     *  @param msg Messaggio d'errore
     */
    public IWIOException(String msg) {
        super(msg);
    }

    /**
     * Costruttore
     * 
     *  @param message Messaggio d'errore
     *  @param code Codice d'errore
     */
    public IWIOException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Costruttore
     * 
     *  @param message Messaggio d'errore
     *  @param code Codice d'errore
     *  @param wrappedException Eccezione avvolta
     */
    public IWIOException(String message, int code, Exception wrappedException) {
        super(message);
        this.code = code;
        this.wrappedException = wrappedException;
    }

    public String getMessage() {
        return super.getMessage();
    }

    /**
     * Torna il codice d'errore 
     */
    public int getCode() {
        return code;
    }

    /**
     * Torna l'eccezione avvolta
     */
    public Exception getWrappedException() {
        return wrappedException;
    }

    public String toString() {
        // A missing wrapped exception prints as "null".
        return "IWIOException: (Code: " + code + " )(Message: " + getMessage() + " )(WrappedException: " + wrappedException + " )";
    }
}
