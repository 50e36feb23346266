/*
 * Extends Response with four result holders, BattagliaNavaleResult, TokenRSAResult,
 * TokenNexiResult and TokenRSARiskResult, whose types parallel the four sub-objects of
 * VerificaCodiceDispositivoRequest; each is null unless set. ignoreUnknown makes Jackson skip JSON
 * properties that have no matching setter here or in Response, so extra fields in a reply do not
 * fail deserialization.
 */
package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerificaCodiceDispositivoResponse extends Response {

	private BattagliaNavaleResult battagliaNavaleResult;
	private TokenRSAResult tokenRSAResult;
	private TokenNexiResult tokenNexiResult;
	private TokenRSARiskResult tokenRSARiskResult;

	public BattagliaNavaleResult getBattagliaNavaleResult() {
		return battagliaNavaleResult;
	}

	public void setBattagliaNavaleResult(BattagliaNavaleResult battagliaNavaleResult) {
		this.battagliaNavaleResult = battagliaNavaleResult;
	}

	public TokenRSAResult getTokenRSAResult() {
		return tokenRSAResult;
	}

	public void setTokenRSAResult(TokenRSAResult tokenRSAResult) {
		this.tokenRSAResult = tokenRSAResult;
	}

	public TokenNexiResult getTokenNexiResult() {
		return tokenNexiResult;
	}

	public void setTokenNexiResult(TokenNexiResult tokenNexiResult) {
		this.tokenNexiResult = tokenNexiResult;
	}

	public TokenRSARiskResult getTokenRSARiskResult() {
		return tokenRSARiskResult;
	}

	public void setTokenRSARiskResult(TokenRSARiskResult tokenRSARiskResult) {
		this.tokenRSARiskResult = tokenRSARiskResult;
	}
	
}
