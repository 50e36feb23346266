// Stand-in for it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentOutParams
// (Reply "MWSD" document service client, not served by any registry): the outcome (0 = success)
// and the documents found (bound by their fields, as the list has no setter).
package it.reply.square.isp.schema.mwsd.generic.services;

import it.milevo.app.redux.fideuram.client.rud.Documenti;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class SearchExternalContentOutParams {

	private Integer esito;
	private List<Documenti> documenti = new ArrayList<Documenti>();

	public Integer getEsito() {
		return esito;
	}

	public void setEsito(Integer esito) {
		this.esito = esito;
	}

	public List<Documenti> getDocumenti() {
		return documenti;
	}
}
