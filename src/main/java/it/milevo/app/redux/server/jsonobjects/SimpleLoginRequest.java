/*
 * Request bean carrying username and password. The context list starts null until setContext fills
 * it through the IRequestWithContext contract, and the password is kept as a plain String field.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

/**
 * Login request of the middle tier: username and password with the request context.
 */
public class SimpleLoginRequest implements IRequestWithContext {

	private List<Context> context = null;
	private String username;
	private String password;

	@Override
	public List<Context> getContext() {
		return context;
	}

	@Override
	public void setContext(List<Context> context) {
		this.context = context;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
