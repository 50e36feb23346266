/*
 * Bean with three string properties, registered by MWSDSoapBindingStub for schema type
 * InfoOperazione. The Axis bean serializer writes it through its getters and fills it through its
 * setters; any property left unset stays null.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Archive, channel and operator of a document-service request (schema type InfoOperazione).
 */
public class InfoOperazione implements java.io.Serializable {
    private String archivio;
    private String codiceCanale;
    private String idMatricola;

    public InfoOperazione() {
    }

    public String getArchivio() {
        return archivio;
    }

    public void setArchivio(String archivio) {
        this.archivio = archivio;
    }

    public String getCodiceCanale() {
        return codiceCanale;
    }

    public void setCodiceCanale(String codiceCanale) {
        this.codiceCanale = codiceCanale;
    }

    public String getIdMatricola() {
        return idMatricola;
    }

    public void setIdMatricola(String idMatricola) {
        this.idMatricola = idMatricola;
    }
}
