/*
 * MWSDSoapBindingStub registers this class for schema type deleteInParams and sends it as the
 * request.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Request bean of the deleteDocumento operation of the document service.
 */
public class DeleteInParams implements java.io.Serializable {

    public DeleteInParams() {
    }
}
