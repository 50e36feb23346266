/*
 * Filled through its setters by the Axis bean deserializer when getDocumento answers. esito is 0
 * when the reply leaves it unset. getContent hands out the stored array itself, so changes to it
 * change the bean.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Reply of getDocumento: outcome code, error description and the document content.
 */
public class GetOutParams implements java.io.Serializable {
    private int esito;
    private String descrizioneErrore;
    private byte[] content;

    public GetOutParams() {
    }

    public int getEsito() {
        return esito;
    }

    public void setEsito(int esito) {
        this.esito = esito;
    }

    public String getDescrizioneErrore() {
        return descrizioneErrore;
    }

    public void setDescrizioneErrore(String descrizioneErrore) {
        this.descrizioneErrore = descrizioneErrore;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
