/*
 * Groups the string fields of a risk payload, plus a signature flag, behind plain getters and
 * setters that do no validation; every String stays null until set.
 */
package it.milevo.app.redux.server.jsonobjects;

public class RiskData {
	private String telephoneCert;
	private String nbdStrongAuthType;
	private String clientDefinedEventType;
	/**
	 * A primitive boolean, so an unset signature reads as false, never null, unlike the String
	 * fields beside it.
	 */
	private boolean signature = false;
	private String alias;
  private String aAoPOrganization;
  private String clientTransactionId;
  private String deviceIp;
  private String sDKMobileData;
  private String sDKWebData;
  private String channel;
  
	
  public String getTelephoneCert() {
		return telephoneCert;
	}
	public void setTelephoneCert(String telephoneCert) {
		this.telephoneCert = telephoneCert;
	}
	public String getNbdStrongAuthType() {
		return nbdStrongAuthType;
	}
	public void setNbdStrongAuthType(String nbdStrongAuthType) {
		this.nbdStrongAuthType = nbdStrongAuthType;
	}
	public String getClientDefinedEventType() {
		return clientDefinedEventType;
	}
	public void setClientDefinedEventType(String clientDefinedEventType) {
		this.clientDefinedEventType = clientDefinedEventType;
	}
	public boolean isSignature() {
		return signature;
	}
	public void setSignature(boolean signature) {
		this.signature = signature;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	/**
	 * Keeping the field's lower-case first letter after get and set, here and in the sDKMobileData
	 * and sDKWebData accessors, makes JavaBeans introspection derive property names equal to the
	 * field names; getAAoPOrganization would instead yield AAoPOrganization, since decapitalizing
	 * leaves a name that starts with two capitals unchanged.
	 */
	public String getaAoPOrganization() {
		return aAoPOrganization;
	}
	public void setaAoPOrganization(String aAoPOrganization) {
		this.aAoPOrganization = aAoPOrganization;
	}
	public String getsDKMobileData() {
		return sDKMobileData;
	}
	public void setsDKMobileData(String sDKMobileData) {
		this.sDKMobileData = sDKMobileData;
	}
	public String getsDKWebData() {
		return sDKWebData;
	}
	public void setsDKWebData(String sDKWebData) {
		this.sDKWebData = sDKWebData;
	}
	public String getClientTransactionId() {
		return clientTransactionId;
	}
	public void setClientTransactionId(String clientTransactionId) {
		this.clientTransactionId = clientTransactionId;
	}
	public String getDeviceIp() {
		return deviceIp;
	}
	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
}
