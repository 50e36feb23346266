/*
 * Bean holding the next cell coordinate string, a remaining-attempts count and an
 * EsitoVerificaCasella value. Each has a plain getter and setter with no checks.
 */
package it.milevo.app.redux.server.jsonobjects;

public class BattagliaNavaleResult {
	
	private String coordinateSuccessivaCasella;
	/**
	 * Boxed Integer, so it stays null until set rather than defaulting to zero, and callers must
	 * handle null before unboxing.
	 */
	private Integer numeroTentativiRimasti;
	private EsitoVerificaCasella esitoVerificaCasella;
	
	public String getCoordinateSuccessivaCasella() {
		return coordinateSuccessivaCasella;
	}
	
	public void setCoordinateSuccessivaCasella(String coordinateSuccessivaCasella) {
		this.coordinateSuccessivaCasella = coordinateSuccessivaCasella;
	}
	
	public Integer getNumeroTentativiRimasti() {
		return numeroTentativiRimasti;
	}
	
	public void setNumeroTentativiRimasti(Integer numeroTentativiRimasti) {
		this.numeroTentativiRimasti = numeroTentativiRimasti;
	}
	
	public EsitoVerificaCasella getEsitoVerificaCasella() {
		return esitoVerificaCasella;
	}
	
	public void setEsitoVerificaCasella(EsitoVerificaCasella esitoVerificaCasella) {
		this.esitoVerificaCasella = esitoVerificaCasella;
	}
	
}
