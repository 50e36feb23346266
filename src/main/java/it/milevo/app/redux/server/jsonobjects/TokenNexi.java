/*
 * Holds four strings, token, codicePostazione, codiceUtente and abi, through plain getters and
 * setters; nothing is validated, so each stays null until a caller or a data binder sets it.
 */
package it.milevo.app.redux.server.jsonobjects;

public class TokenNexi {
	private String token;
	private String codicePostazione;
	private String codiceUtente;
	private String abi;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCodicePostazione() {
		return codicePostazione;
	}

	public void setCodicePostazione(String codicePostazione) {
		this.codicePostazione = codicePostazione;
	}

	public String getCodiceUtente() {
		return codiceUtente;
	}

	public void setCodiceUtente(String codiceUtente) {
		this.codiceUtente = codiceUtente;
	}

	public String getAbi() {
		return abi;
	}

	public void setAbi(String abi) {
		this.abi = abi;
	}

}
