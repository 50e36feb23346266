/*
 * Single-field bean whose setter lets a JSON mapper fill in the attribute name.
 */
package it.milevo.app.redux.server.jsonobjects;

/**
 * Name of an attribute asked back by a document search.
 */
public class NomeAttributo {

	private String nome;

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
}
