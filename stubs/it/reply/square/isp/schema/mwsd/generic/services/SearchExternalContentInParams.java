// Stand-in for it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentInParams
// (Reply "MWSD" document service client, not served by any registry): the input of the document
// search, built from the service's schema types (the project's fideuram.client.rud classes).
package it.reply.square.isp.schema.mwsd.generic.services;

import it.milevo.app.redux.fideuram.client.rud.Attributi;
import it.milevo.app.redux.fideuram.client.rud.InfoOperazione;
import it.milevo.app.redux.fideuram.client.rud.NomiAttributi;

public class SearchExternalContentInParams {

	private InfoOperazione infoOperazione;
	private String codice;
	private Attributi attributiIn;
	private NomiAttributi nomiAttributi;

	public InfoOperazione getInfoOperazione() {
		return infoOperazione;
	}

	public void setInfoOperazione(InfoOperazione infoOperazione) {
		this.infoOperazione = infoOperazione;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public Attributi getAttributiIn() {
		return attributiIn;
	}

	public void setAttributiIn(Attributi attributiIn) {
		this.attributiIn = attributiIn;
	}

	public NomiAttributi getNomiAttributi() {
		return nomiAttributi;
	}

	public void setNomiAttributi(NomiAttributi nomiAttributi) {
		this.nomiAttributi = nomiAttributi;
	}
}
