/*
 * MWSDSoapBindingStub registers this class for schema type searchInParams and sends it as the
 * request.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Request bean of the searchDocumento operation of the document service.
 */
public class SearchInParams implements java.io.Serializable {

    public SearchInParams() {
    }
}
