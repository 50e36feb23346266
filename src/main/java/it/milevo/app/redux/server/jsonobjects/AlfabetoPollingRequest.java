/*
 * Request body holding userCode, deviceCode, grantType and scope strings. The first three are
 * bound to the JSON keys user_code, device_code and grant_type, while scope keeps its field name.
 * Every field starts null until set.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AlfabetoPollingRequest implements IRequestWithContext {

	@JsonProperty("user_code")
	private String userCode;
	@JsonProperty("device_code")
	private String deviceCode;
	@JsonProperty("grant_type")
	private String grantType;
	
	private String scope;
	
	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}	

	/**
	 * Context is not stored. This always returns null, and setContext discards the list it
	 * receives, so a caller cannot round-trip a context through this object.
	 */
	@Override
	public List<Context> getContext() {
		return null;
	}

	@Override
	public void setContext(List<Context> context) {		
	}
	
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	
	public String getDeviceCode() {
		return deviceCode;
	}
	
	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
	
	public String getGrantType() {
		return grantType;
	}
	
	public void setScope(String scope) {
		this.scope = scope;
	}
	
	public String getScope() {
		return scope;
	}
}
