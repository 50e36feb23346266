/*
 * Response subclass that adds cell coordinates with a remaining-attempts count, sessionId and
 * transactionId, actionCode, userStatus, deviceTokenCookie, isOtpe and otp strings, and a
 * dataRichiestaOtp Date. Unknown JSON properties are ignored on read, so extra fields do not cause
 * a failure. Every accessor stores or returns the value as given, with no checks.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PrepareDispositiveResponse extends Response {
	
	private String coordinateCasella;
	/**
	 * Boxed Integer so a missing value stays null rather than reading as zero.
	 */
	private Integer numeroTentativiRimasti;
	private String sessionId;
	private String transactionId;
	private String actionCode;
	private String userStatus;
	private String deviceTokenCookie;
	/**
	 * A String, not a boolean, with plain getIsOtpe and setIsOtpe accessors, so its text is passed
	 * through unchanged.
	 */
	private String isOtpe;
	private String otp;
	/**
	 * java.util.Date is mutable and the getter returns the stored instance. A caller that changes
	 * that Date also changes the value held by this response.
	 */
	private Date dataRichiestaOtp;
	
	public String getCoordinateCasella() {
		return coordinateCasella;
	}

	public void setCoordinateCasella(String coordinateCasella) {
		this.coordinateCasella = coordinateCasella;
	}

	public Integer getNumeroTentativiRimasti() {
		return numeroTentativiRimasti;
	}

	public void setNumeroTentativiRimasti(Integer numeroTentativiRimasti) {
		this.numeroTentativiRimasti = numeroTentativiRimasti;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getTransactionId() {
		return transactionId;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public String getActionCode() {
		return actionCode;
	}
	
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	
	public String getDeviceTokenCookie() {
		return deviceTokenCookie;
	}
	
	public void setDeviceTokenCookie(String deviceTokenCookie) {
		this.deviceTokenCookie = deviceTokenCookie;
	}

	public String getIsOtpe() {
		return isOtpe;
	}

	public void setIsOtpe(String isOtpe) {
		this.isOtpe = isOtpe;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public Date getDataRichiestaOtp() {
		return dataRichiestaOtp;
	}

	public void setDataRichiestaOtp(Date dataRichiestaOtp) {
		this.dataRichiestaOtp = dataRichiestaOtp;
	}
}
