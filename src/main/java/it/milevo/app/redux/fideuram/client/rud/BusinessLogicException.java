/*
 * Adds nothing to AxisFault beyond its two constructors, the second of which sets the fault
 * message.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Fault declared by the document service operations; it reaches the caller as a RemoteException.
 */
public class BusinessLogicException extends org.apache.axis.AxisFault {

    public BusinessLogicException() {
    }

    public BusinessLogicException(String message) {
        super(message);
    }
}
