/*
 * Jackson fills nome and valore through the setters. Unknown fields are ignored, so extra data in
 * a reply does not make parsing fail.
 */
package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Name and value of a document attribute.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attributo {

	private String nome;
	private String valore;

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
