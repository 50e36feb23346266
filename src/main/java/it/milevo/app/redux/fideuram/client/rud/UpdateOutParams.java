/*
 * MWSDSoapBindingStub maps schema type updateOutParams to this class and returns it.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply bean of the updateDocumento operation of the document service.
 */
public class UpdateOutParams implements java.io.Serializable {

    public UpdateOutParams() {
    }
}
