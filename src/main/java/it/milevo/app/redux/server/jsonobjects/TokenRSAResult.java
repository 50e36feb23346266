/*
 * Holds esito, codice, messaggio, avvertenza, attempts and correlationID values behind plain
 * getters and setters.
 */
package it.milevo.app.redux.server.jsonobjects;

public class TokenRSAResult {
	 /**
	  * esito, avvertenza and attempts use wrapper types, so an absent value stays null and differs
	  * from false or 0; unboxing one of them into a primitive while it is null throws
	  * NullPointerException.
	  */
	 private Boolean esito; 
	 private String codice; 
	 private String messaggio; 
	 private Boolean avvertenza;
	 private Integer attempts;
	 private String correlationID;
	 
	public Boolean getEsito() {
		return esito;
	}
	public void setEsito(Boolean esito) {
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
	public Boolean getAvvertenza() {
		return avvertenza;
	}
	public void setAvvertenza(Boolean avvertenza) {
		this.avvertenza = avvertenza;
	}
	public Integer getAttempts() {
		return attempts;
	}
	public void setAttempts(Integer attempts) {
		this.attempts = attempts;
	}
	public String getCorrelationID() {
		return correlationID;
	}
	public void setCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}
}
