/*
 * Plain bean with two string properties, registered by MWSDSoapBindingStub for schema type
 * Attributo and serialized through its getters and setters.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Name and value of a document attribute (schema type Attributo of the document service).
 */
public class Attributo implements java.io.Serializable {
    private String nome;
    private String valore;

    public Attributo() {
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getValore() {
        return valore;
    }

    public void setValore(String valore) {
        this.valore = valore;
    }
}
