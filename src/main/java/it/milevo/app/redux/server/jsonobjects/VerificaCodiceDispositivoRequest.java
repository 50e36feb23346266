/*
 * Groups a context list with four optional sub-objects, BattagliaNavale, TokenRSA, TokenNexi and
 * TokenRSARisk, each stored and returned as given. The context accessors implement
 * IRequestWithContext, so code written against that interface can read and set the context without
 * knowing this class.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public class VerificaCodiceDispositivoRequest implements IRequestWithContext {

	/**
	 * Null until set; so is each of the four sub-objects.
	 */
	private List<Context> context = null;
	private BattagliaNavale battagliaNavale;
	private TokenRSA tokenRSA;
	private TokenNexi tokenNexi;
	private TokenRSARisk tokenRSARisk;

	@Override
	public List<Context> getContext() {
		return context;
	}

	@Override
	public void setContext(List<Context> context) {
		this.context = context;
	}

	public BattagliaNavale getBattagliaNavale() {
		return battagliaNavale;
	}

	public void setBattagliaNavale(BattagliaNavale battagliaNavale) {
		this.battagliaNavale = battagliaNavale;
	}

	public TokenRSA getTokenRSA() {
		return tokenRSA;
	}

	public void setTokenRSA(TokenRSA tokenRSA) {
		this.tokenRSA = tokenRSA;
	}

	public TokenNexi getTokenNexi() {
		return tokenNexi;
	}

	public void setTokenNexi(TokenNexi tokenNexi) {
		this.tokenNexi = tokenNexi;
	}

	public TokenRSARisk getTokenRSARisk() {
		return tokenRSARisk;
	}

	public void setTokenRSARisk(TokenRSARisk tokenRSARisk) {
		this.tokenRSARisk = tokenRSARisk;
	}
	
}
