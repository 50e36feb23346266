/*
 * Holds a context list, a codice string, an InfoOperazione, a list of Attributo values and a list
 * of NomeAttributo, each reachable through a getter and setter that neither copies nor checks the
 * value.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public class SearchExternalContentDocumentoRequest {

	/**
	 * Only context is initialised explicitly, to null; the other two lists are null as well until
	 * set, so check each before iterating.
	 */
	private List<Context> context = null;
	private String codice;
	private InfoOperazione infoOperazione;
	private List<Attributo> attributiIn;
	private List<NomeAttributo> nomeAttributi;
	
	public List<Context> getContext() {
		return context;
	}
	public void setContext(List<Context> context) {
		this.context = context;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public InfoOperazione getInfoOperazione() {
		return infoOperazione;
	}
	public void setInfoOperazione(InfoOperazione infoOperazione) {
		this.infoOperazione = infoOperazione;
	}
	public List<Attributo> getAttributiIn() {
		return attributiIn;
	}
	public void setAttributiIn(List<Attributo> attributiIn) {
		this.attributiIn = attributiIn;
	}
	public List<NomeAttributo> getNomeAttributi() {
		return nomeAttributi;
	}
	public void setNomeAttributi(List<NomeAttributo> nomeAttributi) {
		this.nomeAttributi = nomeAttributi;
	}
}
