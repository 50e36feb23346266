/*
 * Mutable bean with no constructor logic: every field starts null except signature, which is false
 * until set. Nothing here checks that sessionId, transactionId and isOtpe belong together, so the
 * caller has to set all three from the same reply.
 */
package it.milevo.app.redux.server.jsonobjects;

/**
 * OTP check input with the risk data of the session opened by PrepareDispositive (sessionId,
 * transactionId, isOtpe come from that reply).
 */
public class TokenRSARisk {
	private String alias;
	private String clientTransactionId;
	private String nbdStrongAuthType;
	private String aAoPOrganization;
	private String otp;
	private boolean signature = false;
	private String sessionId;
	private String transactionId;
	private String isOtpe;

	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getClientTransactionId() {
		return clientTransactionId;
	}
	public void setClientTransactionId(String clientTransactionId) {
		this.clientTransactionId = clientTransactionId;
	}
	public String getNbdStrongAuthType() {
		return nbdStrongAuthType;
	}
	public void setNbdStrongAuthType(String nbdStrongAuthType) {
		this.nbdStrongAuthType = nbdStrongAuthType;
	}
	/**
	 * The accessors are named getaAoPOrganization and setaAoPOrganization, with the lowercase a
	 * kept after get and set. Bean tools derive the property name from these accessors, so
	 * renaming them changes the property name.
	 */
	public String getaAoPOrganization() {
		return aAoPOrganization;
	}
	public void setaAoPOrganization(String aAoPOrganization) {
		this.aAoPOrganization = aAoPOrganization;
	}
	public String getOtp() {
		return otp;
	}
	public void setOtp(String otp) {
		this.otp = otp;
	}
	public boolean isSignature() {
		return signature;
	}
	public void setSignature(boolean signature) {
		this.signature = signature;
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
	public String getIsOtpe() {
		return isOtpe;
	}
	public void setIsOtpe(String isOtpe) {
		this.isOtpe = isOtpe;
	}
}
