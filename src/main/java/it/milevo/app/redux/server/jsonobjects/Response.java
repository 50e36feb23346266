/*
 * Holds the part shared by replies, so subclasses with no fields of their own, such as the
 * prospetto and login replies, inherit esito and context. Unknown fields are ignored, so each
 * subclass can parse replies that carry extra data.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base of the middle-tier responses: each carries its Esito, null until the reply sets it, and
 * the context of the request it answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response implements IResponseWithEsito {

	private Esito esito;
	private List<Context> context;

	public Esito getEsito() {
		return esito;
	}

	public void setEsito(Esito esito) {
		this.esito = esito;
	}

	public List<Context> getContext() {
		return context;
	}

	public void setContext(List<Context> context) {
		this.context = context;
	}
}
