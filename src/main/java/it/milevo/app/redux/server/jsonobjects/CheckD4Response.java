/*
 * Response subclass adding a userBT string. Unknown JSON properties are skipped on read instead of
 * causing a failure.
 */
package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CheckD4Response extends Response {
	
	private String userBT;

	public String getUserBT() {
		return userBT;
	}
	
	public void setUserBT(String userBT) {
		this.userBT = userBT;
	}
	
}
