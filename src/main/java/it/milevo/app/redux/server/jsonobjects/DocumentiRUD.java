/*
 * Jackson binds the JSON array documento into the list through the setter and ignores every other
 * field in the reply.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One group of documents found by a search; the list is null until set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentiRUD {

	private List<Documento> documento;

	public List<Documento> getDocumento() {
		return documento;
	}
	public void setDocumento(List<Documento> documento) {
		this.documento = documento;
	}
}
