/*
 * Holds seven string values for one record, each read and written through a plain getter and
 * setter pair, with no checks or conversions.
 */
package it.milevo.app.redux.db;

/**
 * Each field starts as null and stays null until its setter runs, so a caller must allow for null
 * from any getter.
 */
public class VwDelegatiAttivi {
	
	private String idUser;
	private String ndgDelegato;
	private String ccDelegante;
	private String ndgDelegante;
	private String nomeDelegante;
	private String cognomeDelegante;
	/**
	 * Kept as a String like the others, so setBloccoDelega stores any value as given, including
	 * null or an empty string.
	 */
	private String bloccoDelega;
	
	public String getIdUser() {
		return idUser;
	}
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	public String getNdgDelegato() {
		return ndgDelegato;
	}
	public void setNdgDelegato(String ndgDelegato) {
		this.ndgDelegato = ndgDelegato;
	}
	public String getCcDelegante() {
		return ccDelegante;
	}
	public void setCcDelegante(String ccDelegante) {
		this.ccDelegante = ccDelegante;
	}
	public String getNdgDelegante() {
		return ndgDelegante;
	}
	public void setNdgDelegante(String ndgDelegante) {
		this.ndgDelegante = ndgDelegante;
	}
	public String getNomeDelegante() {
		return nomeDelegante;
	}
	public void setNomeDelegante(String nomeDelegante) {
		this.nomeDelegante = nomeDelegante;
	}
	public String getCognomeDelegante() {
		return cognomeDelegante;
	}
	public void setCognomeDelegante(String cognomeDelegante) {
		this.cognomeDelegante = cognomeDelegante;
	}
	public String getBloccoDelega() {
		return bloccoDelega;
	}
	public void setBloccoDelega(String bloccoDelega) {
		this.bloccoDelega = bloccoDelega;
	}
}
