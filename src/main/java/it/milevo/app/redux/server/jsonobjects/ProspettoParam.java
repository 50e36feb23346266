/*
 * Carries a context list, the abi, richiesta, user and canale strings and a Params object, each
 * exposed through a plain getter and setter that stores or returns the reference with no checks.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public class ProspettoParam {

	/**
	 * Starts as null rather than an empty list, so readers must check it before iterating.
	 */
	private List<Context> context = null;
	private String abi;
	private String richiesta;
	private String user;
	private String canale;
	private Params params;
	
	public List<Context> getContext() {
		return context;
	}
	public void setContext(List<Context> context) {
		this.context = context;
	}
	public String getAbi() {
		return abi;
	}
	public void setAbi(String abi) {
		this.abi = abi;
	}
	public String getRichiesta() {
		return richiesta;
	}
	public void setRichiesta(String richiesta) {
		this.richiesta = richiesta;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getCanale() {
		return canale;
	}
	public void setCanale(String canale) {
		this.canale = canale;
	}
	public Params getParams() {
		return params;
	}
	public void setParams(Params params) {
		this.params = params;
	}
}
