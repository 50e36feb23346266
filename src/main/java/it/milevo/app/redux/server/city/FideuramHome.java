/*
 * Configuration holder for a device-authorization login flow: it keeps the client id, the three
 * endpoints and the certificate settings, and forwards each call to the agent together with the
 * matching endpoint and clientId. setFideuramAgent copies the certificate settings into the agent
 * at that moment, so those properties must be set before the agent is, and later changes do not
 * reach it. The polling and introspection calls reject an empty input locally with
 * HTTP_BAD_REQUEST and never reach the agent.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.agents.FideuramAgent;
import it.milevo.app.redux.server.jsonobjects.AlfabetoCheckTokenResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;
import it.milevo.util.IWException;

import java.io.UnsupportedEncodingException;

public class FideuramHome extends GenericService{
	
	/**
	 * Instance field here, unlike the static agent in D4LoginManagement.
	 */
	FideuramAgent fideuramAgent;

	private String clientId;
	
	private String endpointDeviceAuthorization;
	
	private String endpointToken;
	
	private String endpointIntrospect;
	
	private String endpointWebServiceSrt;
	
	private String loginCertUrl;
	
	private String ksPassword;
	
	private String tsPassword;
	
	private String ksName;
	
	private String tsName;
	
	private String headerKey;
	
	/**
	 * Defaults to false and is passed to the agent only when setFideuramAgent runs.
	 */
	private boolean loginWithCert;
	
	
	
	public boolean isLoginWithCert() {
		return loginWithCert;
	}

	public void setLoginWithCert(boolean loginWithCert) {
		this.loginWithCert = loginWithCert;
	}

	public FideuramAgent getFideuramAgent() {
		return fideuramAgent;
	}

	/**
	 * Pushes the current certificate URL, keystore and truststore names and passwords, header key
	 * and login flag into the agent, so null values set earlier are copied as null; a null agent
	 * throws before the field is assigned.
	 */
	public void setFideuramAgent(FideuramAgent fideuramAgent) {
		fideuramAgent.setLoginCertUrl(this.getLoginCertUrl());
		fideuramAgent.setKsPassword(this.getKsPassword());
		fideuramAgent.setTsPassword(this.getTsPassword());
		fideuramAgent.setKsName(this.getKsName());
		fideuramAgent.setTsName(this.getTsName());
		fideuramAgent.setHeaderKey(this.getHeaderKey());
		fideuramAgent.setLoginWithCert(this.isLoginWithCert());
		this.fideuramAgent = fideuramAgent;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getEndpointDeviceAuthorization() {
		return endpointDeviceAuthorization;
	}

	public void setEndpointDeviceAuthorization(String endpointDeviceAuthorization) {
		this.endpointDeviceAuthorization = endpointDeviceAuthorization;
	}

	public String getEndpointToken() {
		return endpointToken;
	}

	public void setEndpointToken(String endpointToken) {
		this.endpointToken = endpointToken;
	}

	public String getEndpointIntrospect() {
		return endpointIntrospect;
	}

	public void setEndpointIntrospect(String endpointIntrospect) {
		this.endpointIntrospect = endpointIntrospect;
	}
	public String getEndpointWebServiceSrt() {
		return endpointWebServiceSrt;
	}

	public void setEndpointWebServiceSrt(String endpointWebServiceSrt) {
		this.endpointWebServiceSrt = endpointWebServiceSrt;
	}

	/**
	 * @return the loginCertUrl
	 */
	public String getLoginCertUrl() {
		return loginCertUrl;
	}

	/**
	 * @param loginCertUrl the loginCertUrl to set
	 */
	public void setLoginCertUrl(String loginCertUrl) {
		this.loginCertUrl = loginCertUrl;
	}

	/**
	 * @return the ksPassword
	 */
	public String getKsPassword() {
		return ksPassword;
	}

	/**
	 * @param ksPassword the ksPassword to set
	 */
	public void setKsPassword(String ksPassword) {
		this.ksPassword = ksPassword;
	}

	/**
	 * @return the tsPassword
	 */
	public String getTsPassword() {
		return tsPassword;
	}

	/**
	 * @param tsPassword the tsPassword to set
	 */
	public void setTsPassword(String tsPassword) {
		this.tsPassword = tsPassword;
	}

	/**
	 * @return the ksName
	 */
	public String getKsName() {
		return ksName;
	}

	/**
	 * @param ksName the ksName to set
	 */
	public void setKsName(String ksName) {
		this.ksName = ksName;
	}

	/**
	 * @return the tsName
	 */
	public String getTsName() {
		return tsName;
	}

	/**
	 * @param tsName the tsName to set
	 */
	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	/**
	 * @return the headerKey
	 */
	public String getHeaderKey() {
		return headerKey;
	}

	/**
	 * @param scambioDocumentiHeaderKey the scambioDocumentiHeaderKey to set
	 */
	public void setHeaderKey(String scambioDocumentiHeaderKey) {
		this.headerKey = scambioDocumentiHeaderKey;
	}

	/**
	 * Passes cliente through unchecked, using the device-authorization endpoint.
	 */
	public AlfabetoLoginResponse callDeviceAuthorizationAlfabeto(String cliente) throws IWException, UnsupportedEncodingException {
		logInfo("callDeviceAuthorizationAlfabeto per cliente: "+cliente);
		return fideuramAgent.callDeviceAuthorizationAlfabeto(endpointDeviceAuthorization, cliente,clientId);
	}
	
	public AlfabetoPollingResponse callPollingAlfabeto(String deviceCode) throws IWException, UnsupportedEncodingException {
		logInfo("callPollingAlfabeto for deviceCode: "+deviceCode);
		
		// A null or empty deviceCode returns a local response whose message comes from
		// convertMessage on HTTP_BAD_REQUEST, without calling the agent.
		if (!FideuramUtil.isStringNotNullEmpty(deviceCode)) {
			logError("callCheckTokenAlfabeto deviceCode empty or null");
			AlfabetoPollingResponse errResp = new AlfabetoPollingResponse();
    		errResp.setReturnCode(FideuramUtil.HTTP_BAD_REQUEST);
    		errResp.setMessage(FideuramUtil.convertMessage(errResp.getReturnCode()));
    		return errResp;
		} 
		return fideuramAgent.callPollingAlfabeto(endpointToken,deviceCode,clientId);
	}
	
	public AlfabetoCheckTokenResponse callCheckTokenAlfabeto(String accessToken) throws IWException, UnsupportedEncodingException {
		logInfo("callCheckTokenAlfabeto");
		// Same local rejection as polling, but with no error log.
		if (!FideuramUtil.isStringNotNullEmpty(accessToken)) {
			AlfabetoCheckTokenResponse errResp = new AlfabetoCheckTokenResponse();
    		errResp.setReturnCode(FideuramUtil.HTTP_BAD_REQUEST);
    		errResp.setMessage(FideuramUtil.convertMessage(errResp.getReturnCode()));
    		return errResp;
		} 
		// Uses the introspection endpoint, so the token check and polling go to different
		// endpoints under the same clientId.
		return fideuramAgent.callCheckTokenAlfabeto(endpointIntrospect,accessToken,clientId);
	}
}
