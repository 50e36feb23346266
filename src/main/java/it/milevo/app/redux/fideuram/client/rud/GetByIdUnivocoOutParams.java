/*
 * Returned by MWSDSoapBindingStub.getDocumentoByIdUnivoco, mapped from schema type
 * getByIdUnivocoOutParams.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply bean of the getDocumentoByIdUnivoco operation of the document service.
 */
public class GetByIdUnivocoOutParams implements java.io.Serializable {

    public GetByIdUnivocoOutParams() {
    }
}
