/*
 * Plain bean of three strings, codiceCanale, idMatricola and archivio, each with a getter and
 * setter and no validation. All start null until set.
 */
package it.milevo.app.redux.server.jsonobjects;

public class InfoOperazione {
	
	private String codiceCanale;
	private String idMatricola;
	private String archivio;
	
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
	
	public String getArchivio() {
		return archivio;
	}
	
	public void setArchivio(String archivio) {
		this.archivio = archivio;
	}

}
