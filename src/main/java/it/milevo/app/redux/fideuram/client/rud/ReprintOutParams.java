/*
 * MWSDSoapBindingStub maps schema type reprintOutParams to this class and returns it.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply bean of the reprintDocumento operation of the document service.
 */
public class ReprintOutParams implements java.io.Serializable {

    public ReprintOutParams() {
    }
}
