/*
 * MWSDSoapBindingStub registers this class for schema type insertInParams and sends it as the
 * request.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Request bean of the insertDocumento operation of the document service.
 */
public class InsertInParams implements java.io.Serializable {

    public InsertInParams() {
    }
}
