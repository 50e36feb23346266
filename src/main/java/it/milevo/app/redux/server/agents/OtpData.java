/*
 * Holds the OTP data passed from createOtp to checkOtp as a serializable value. The one-argument
 * constructor leaves isOtpe, sessionId and transactionId null, the four-argument one sets all
 * fields, and no setter changes them afterwards.
 */
package it.milevo.app.redux.server.agents;

import java.io.Serializable;

/**
 * OTP created by UserAgent.createOtp and handed back to checkOtp. The legacy path fills only otp;
 * the middle-tier path fills isOtpe, sessionId and transactionId from PrepareDispositive.
 */
public class OtpData implements Serializable {

	private String otp;
	private String isOtpe;
	private String sessionId;
	private String transactionId;

	public OtpData(String otp) {
		this.otp = otp;
	}

	public OtpData(String otp, String isOtpe, String sessionId, String transactionId) {
		this.otp = otp;
		this.isOtpe = isOtpe;
		this.sessionId = sessionId;
		this.transactionId = transactionId;
	}

	public String getOtp() {
		return otp;
	}

	public String getIsOtpe() {
		return isOtpe;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
