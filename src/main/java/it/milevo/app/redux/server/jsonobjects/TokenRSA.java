/*
 * Holds correlationID, otp, alias and aAoPOrganization strings with plain accessors; the
 * aAoPOrganization accessors keep the lower-case letter after get and set, as in RiskData, so bean
 * introspection names the property exactly like the field.
 */
package it.milevo.app.redux.server.jsonobjects;

public class TokenRSA {
	 private String correlationID;
	 private String otp;
	 private String alias;
	 private String aAoPOrganization;

	public String getCorrelationID() {
		return correlationID;
	}

	public void setCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getaAoPOrganization() {
		return aAoPOrganization;
	}

	public void setaAoPOrganization(String aAoPOrganization) {
		this.aAoPOrganization = aAoPOrganization;
	}
}
