/*
 * Request bean holding a context list, a userTecnico string and a tokenQT string. Its getContext
 * and setContext match IRequestWithContext but the class does not declare that interface.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public class CheckD4Request {
	
	/**
	 * Null until setContext is called.
	 */
	private List<Context> context = null;
	private String userTecnico;
	private String tokenQT;
	
	public List<Context> getContext() {
		return context;
	}
	public void setContext(List<Context> context) {
		this.context = context;
	}
	public String getUserTecnico() {
		return userTecnico;
	}
	public void setUserTecnico(String userTecnico) {
		this.userTecnico = userTecnico;
	}
	public String getTokenQT() {
		return tokenQT;
	}
	public void setTokenQT(String tokenQT) {
		this.tokenQT = tokenQT;
	}
	
}
