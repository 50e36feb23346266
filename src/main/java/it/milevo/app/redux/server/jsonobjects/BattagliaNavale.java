/*
 * Plain bean of cell coordinates, cell value, codiceUtente and idTipoCanale strings, plus one
 * boolean flag. The codiceUtente and idTipoCanale pair matches InitBattagliaNavale.
 */
package it.milevo.app.redux.server.jsonobjects;

public class BattagliaNavale {
	
	private String coordinateCasella;
	private String valoreCasella;
	/**
	 * Defaults to true, so an instance built without a call to setFlagVerificaCasella reports true
	 * from isFlagVerificaCasella. Only an explicit false changes that.
	 */
	private boolean flagVerificaCasella = true;
	private String codiceUtente;
	private String idTipoCanale;
	
	public String getCoordinateCasella() {
		return coordinateCasella;
	}
	
	public void setCoordinateCasella(String coordinateCasella) {
		this.coordinateCasella = coordinateCasella;
	}
	
	public String getValoreCasella() {
		return valoreCasella;
	}
	
	public void setValoreCasella(String valoreCasella) {
		this.valoreCasella = valoreCasella;
	}
	
	public boolean isFlagVerificaCasella() {
		return flagVerificaCasella;
	}

	public void setFlagVerificaCasella(boolean flagVerificaCasella) {
		this.flagVerificaCasella = flagVerificaCasella;
	}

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
