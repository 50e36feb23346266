package it.milevo.app.redux.fideuram.client.rud;

import javax.xml.ws.WebFault;

/**
 * Java form of the businessLogicException fault declared in the schema namespace.
 */
@WebFault(name = "businessLogicException", targetNamespace = "http://mwsd.schema.isp.square.reply.it")
public class InsertExceptionMsg
    extends Exception
{

    /**
     * Stays null unless a constructor that takes faultInfo was used.
     */
    private BusinessLogicException businessLogicException;

    /**
     * Java constructor with a message
     * 
     * @param message
     */
    public InsertExceptionMsg(String message) {
        super(message);
    }

    /**
     * Java constructor that wraps a given Throwable
     * 
     * @param message
     * @param cause
     */
    public InsertExceptionMsg(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor specifying a FaultInfo Object
     * 
     * @param message
     * @param faultInfo
     */
    public InsertExceptionMsg(String message, BusinessLogicException faultInfo) {
        super(message);
        this.businessLogicException = faultInfo;
    }

    /**
     * Constructor specifying a FaultInfo Object
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public InsertExceptionMsg(String message, BusinessLogicException faultInfo, Throwable cause) {
        super(message, cause);
        this.businessLogicException = faultInfo;
    }

    /**
     * No Argument Java constructor
     * 
     */
    public InsertExceptionMsg() {
        super();
    }

    /**
     * Returns the contained faultInfo data
     * 
     * @return
     *     returns BusinessLogicException
     */
    public BusinessLogicException getFaultInfo() {
        // Returns null when the exception was built without faultInfo, so check before use.
        return businessLogicException;
    }

}
