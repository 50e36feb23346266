/*
 * Request body carrying an access token, a token type hint and an authorization value. The first
 * two are bound to the snake_case JSON keys access_token and token_type_hint. Authorization has no
 * annotation, so it keeps its own name.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AlfabetoCheckTokenRequest implements IRequestWithContext {
	
	@JsonProperty("access_token")
	private String accessToken;
	@JsonProperty("token_type_hint")
	private String tokenTypeHint;
	private String authorization;

	/**
	 * Context is not kept. This always returns null, and setContext ignores its argument, so
	 * values set through IRequestWithContext are lost.
	 */
	@Override
	public List<Context> getContext() {
		return null;
	}

	@Override
	public void setContext(List<Context> context) {		
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public void setTokenTypeHint(String tokenTypeHint) {
		this.tokenTypeHint = tokenTypeHint;
	}
	
	public String getTokenTypeHint() {
		return tokenTypeHint;
	}
	
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
	
	public String getAuthorization() {
		return authorization;
	}
}
