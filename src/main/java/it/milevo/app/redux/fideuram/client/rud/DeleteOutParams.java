/*
 * MWSDSoapBindingStub maps schema type deleteOutParams to this class and returns it.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply bean of the deleteDocumento operation of the document service.
 */
public class DeleteOutParams implements java.io.Serializable {

    public DeleteOutParams() {
    }
}
