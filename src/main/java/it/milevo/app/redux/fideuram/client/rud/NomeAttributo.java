/*
 * One string property; MWSDSoapBindingStub registers it as a bean and writes arrays of it as
 * NomiAttributi.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Name of an attribute asked back by the document service (schema type NomeAttributo).
 */
public class NomeAttributo implements java.io.Serializable {
    private String nome;

    public NomeAttributo() {
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
