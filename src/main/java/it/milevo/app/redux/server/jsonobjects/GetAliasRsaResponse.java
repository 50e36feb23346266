/*
 * Response subclass adding an aliasRSA string. Jackson skips unknown properties when reading it,
 * so extra fields in the response do not fail.
 */
package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GetAliasRsaResponse extends Response {
	
	private String aliasRSA;

	public String getAliasRSA() {
		return aliasRSA;
	}

	public void setAliasRSA(String aliasRSA) {
		this.aliasRSA = aliasRSA;
	}
	
	
}
