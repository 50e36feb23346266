/*
 * MWSDSoapBindingStub maps schema type insertOutParams to this class and returns it.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply bean of the insertDocumento operation of the document service.
 */
public class InsertOutParams implements java.io.Serializable {

    public InsertOutParams() {
    }
}
