/*
 * Jackson maps the JSON fields error and error_description onto returnCode and message, ignoring
 * unknown fields. Field initializers run before Jackson sets any property, so returnCode keeps the
 * success value whenever the reply has no error field.
 */
package it.milevo.app.redux.server.jsonobjects;

import it.milevo.app.redux.db.FideuramUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Token introspection reply of Alfabeto. A reply without "error" is a success, so returnCode starts at
 * FideuramUtil.HTTP_OK ("0"); an OAuth error code (e.g. authorization_pending) replaces it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlfabetoCheckTokenResponse implements AlfabetoResponse {

	@JsonProperty("error")
	private String returnCode = FideuramUtil.HTTP_OK;
	@JsonProperty("error_description")
	private String message;

	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
