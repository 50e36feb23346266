/*
 * MWSDSoapBindingStub maps schema type searchOutParams to this class and returns it.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply bean of the searchDocumento operation of the document service.
 */
public class SearchOutParams implements java.io.Serializable {

    public SearchOutParams() {
    }
}
