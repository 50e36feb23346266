/*
 * Bean for a document with a list of Attributo entries, a chiaveDocumentum string and a type
 * description. Unknown JSON properties are ignored when Jackson reads it.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Documento {
	
	/**
	 * Stays null when no list is set. The getter returns the stored list itself, so changes made
	 * through it affect this object.
	 */
	private List<Attributo> attributi;
	private String chiaveDocumentum;
	private String descrizioneTipoDocumento;
	
	public List<Attributo> getAttributi() {
		return attributi;
	}
	public void setAttributi(List<Attributo> attributi) {
		this.attributi = attributi;
	}
	public String getChiaveDocumentum() {
		return chiaveDocumentum;
	}
	public void setChiaveDocumentum(String chiaveDocumentum) {
		this.chiaveDocumentum = chiaveDocumentum;
	}	
	public String getDescrizioneTipoDocumento() {
		return descrizioneTipoDocumento;
	}
	public void setDescrizioneTipoDocumento(String descrizioneTipoDocumento) {
		this.descrizioneTipoDocumento = descrizioneTipoDocumento;
	}
}
