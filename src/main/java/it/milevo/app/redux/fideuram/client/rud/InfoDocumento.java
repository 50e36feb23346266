/*
 * Bean with two string properties, registered by MWSDSoapBindingStub for schema type InfoDocumento
 * and serialized through its getters; unset properties stay null.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Name and type of the document asked for (schema type InfoDocumento).
 */
public class InfoDocumento implements java.io.Serializable {
    private String nomeDocumento;
    private String tipoDocumento;

    public InfoDocumento() {
    }

    public String getNomeDocumento() {
        return nomeDocumento;
    }

    public void setNomeDocumento(String nomeDocumento) {
        this.nomeDocumento = nomeDocumento;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }
}
