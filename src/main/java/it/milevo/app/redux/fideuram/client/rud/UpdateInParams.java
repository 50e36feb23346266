/*
 * MWSDSoapBindingStub registers this class for schema type updateInParams and sends it as the
 * request.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Request bean of the updateDocumento operation of the document service.
 */
public class UpdateInParams implements java.io.Serializable {

    public UpdateInParams() {
    }
}
