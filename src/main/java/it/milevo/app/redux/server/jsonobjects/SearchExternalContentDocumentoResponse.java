/*
 * Adds a list of DocumentiRUD to the inherited Response fields; ignoreUnknown makes Jackson skip
 * JSON properties with no matching setter instead of failing.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchExternalContentDocumentoResponse extends Response {

	private List<DocumentiRUD> documenti;

	public List<DocumentiRUD> getDocumenti() {
		return documenti;
	}

	public void setDocumenti(List<DocumentiRUD> documenti) {
		this.documenti = documenti;
	}
}
