/*
 * Sent by MWSDSoapBindingStub.getDocumentoByIdUnivoco, registered for schema type
 * getByIdUnivocoInParams.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Request bean of the getDocumentoByIdUnivoco operation of the document service.
 */
public class GetByIdUnivocoInParams implements java.io.Serializable {

    public GetByIdUnivocoInParams() {
    }
}
