/*
 * Bean with codiceUtente and idTipoCanale strings. BattagliaNavale carries the same pair, and
 * PrepareDispositiveRequest nests an instance of this class.
 */
package it.milevo.app.redux.server.jsonobjects;

public class InitBattagliaNavale {
	
	private String codiceUtente;
	private String idTipoCanale;
	
	public String getCodiceUtente() {
		return codiceUtente;
	}
	
	public void setCodiceUtente(String codiceUtente) {
		this.codiceUtente = codiceUtente;
	}
	
	public String getIdTipoCanale() {
		return idTipoCanale;
	}
	
	public void setIdTipoCanale(String idTipoCanale) {
		this.idTipoCanale = idTipoCanale;
	}
	
}
