/*
 * Jackson fills this outcome block and ignores unknown fields. Every field is a String, so esito
 * has to be compared as text, e.g. "true".equals(getEsito()), rather than read as a boolean.
 */
package it.milevo.app.redux.server.jsonobjects;


import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Outcome block of every middle-tier response: esito is "true" or "false" as text, codice and
 * messaggio describe it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Esito {

	private String esito;
	private String codice;
	private String messaggio;

	public String getEsito() {
		return esito;
	}

	public void setEsito(String esito) {
		this.esito = esito;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getMessaggio() {
		return messaggio;
	}

	public void setMessaggio(String messaggio) {
		this.messaggio = messaggio;
	}
}
