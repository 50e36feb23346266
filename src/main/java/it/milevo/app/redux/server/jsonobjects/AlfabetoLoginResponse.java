/*
 * Jackson binds the device authorization reply to this bean and ignores unknown fields. error and
 * error_description go to returnCode and message; device_code, user_code and
 * verification_uri_complete go to the other three fields. The success default of returnCode holds
 * because the field initializer runs before Jackson sets any property from the JSON.
 */
package it.milevo.app.redux.server.jsonobjects;

import it.milevo.app.redux.db.FideuramUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Device authorization reply of Alfabeto. A reply without "error" is a success, so returnCode
 * starts at FideuramUtil.HTTP_OK ("0"); an OAuth error code replaces it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlfabetoLoginResponse implements AlfabetoResponse {

	@JsonProperty("error")
	private String returnCode = FideuramUtil.HTTP_OK;
	@JsonProperty("error_description")
	private String message;
	/**
	 * Stays null unless the reply carries device_code. returnCode, not this field, is what tells
	 * success from error.
	 */
	@JsonProperty("device_code")
	private String deviceCode;
	@JsonProperty("user_code")
	private String userCode;
	@JsonProperty("verification_uri_complete")
	private String verificationUriComplete;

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
	public String getDeviceCode() {
		return deviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getVerificationUriComplete() {
		return verificationUriComplete;
	}
	public void setVerificationUriComplete(String verificationUriComplete) {
		this.verificationUriComplete = verificationUriComplete;
	}
}
