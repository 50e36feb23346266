/*
 * Holds HTTP and HTTPS proxy settings and forwards connection concerns to the telecom agent.
 * Setters validate each set value through static TelecomAgent checks, and enableProxy hands all
 * four stored values to the agent in one call, so the settings must be made first. Session flags
 * and communication-event observers go through the agent instance taken from the city hall, and
 * its connection proxies receive the observers.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.TelecomAgent;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;

import java.util.Observer;

public class TelecomHome extends HomesFoundations {

	public final int DEFAULT_PROXY_PORT = 8080;
	/**
	 * Copies of IWDynamoProxy's session-state constants, exposed on each instance.
	 */
	public final Integer SESSION_DEAD   = IWDynamoProxy.SESSION_DEAD  ;
	public final Integer SESSION_STARTED= IWDynamoProxy.SESSION_STARTED;

	String httpProxyHost;
	int httpProxyPort;
	String httpsProxyHost;
	int httpsProxyPort;

	public TelecomHome(CityHall cityHall) {
		super(cityHall);
	}

	/**
	 * A null host skips the check and clears the stored value; any other host must pass
	 * TelecomAgent.checkProxyHost, and if that throws, the field keeps its old value.
	 */
	public void setHttpProxyHost(String host) throws IWException {
		if (host != null) {
			TelecomAgent.checkProxyHost(host);
		}
		this.httpProxyHost = host;
	}

	/**
	 * Zero means unset, so it skips checkProxyPort and is stored as it is; any other port is
	 * checked first, so a rejected port leaves the old value in place.
	 */
	public void setHttpProxyPort(int port) throws IWException {
		if (port != 0) {
			TelecomAgent.checkProxyPort(port);
		}
		this.httpProxyPort = port;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public int getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpsProxyHost(String host) throws IWException {
		if (host != null) {
			TelecomAgent.checkProxyHost(host);
		}
		this.httpsProxyHost = host;
	}

	public void setHttpsProxyPort(int port) throws IWException {
		if (port != 0) {
			TelecomAgent.checkProxyPort(port);
		}
		this.httpsProxyPort = port;
	}

	public String getHttpsProxyHost() {
		return httpsProxyHost;
	}

	public int getHttpsProxyPort() {
		return httpsProxyPort;
	}

	public boolean isProxyEnabled() {
		return TelecomAgent.isProxyEnabled();
	}

	/**
	 * Passes the current fields unchanged, including any hosts left null or ports left at zero.
	 */
	public void enableProxy() throws IWException {
		TelecomAgent.enableProxy(httpProxyHost, httpProxyPort, httpsProxyHost,
				httpsProxyPort);
	}

	public void disableProxy() throws IWException {
		TelecomAgent.disableProxy();
	}

	private TelecomAgent getTelecomAgent() {
		return cityHall.agentsCarrier.getAgentsMap().getTelecomAgent();
	}

	public boolean isStreamingOn() {
		return getTelecomAgent().isStreamingOn();
	}

	public boolean isDispSessionOn() {
		return getTelecomAgent().isDispSessionOn();
	}

	public boolean isInfoSessionOn() {
		return getTelecomAgent().isInfoSessionOn();
	}

	public boolean isDualConnectionMode() {
		return getTelecomAgent().isDualConnectionMode();
	}

	/**
	 * Registers the observer on the main proxy and, when dual connection mode holds at this
	 * moment, also on the wide-comm proxy.
	 */
	public void addCommEventListener(Observer observer) {
		getTelecomAgent().getIWDynamoProxy().addCommEventListener(observer);
		if (isDualConnectionMode()) {
			getTelecomAgent().getIWWideCommDynamoProxy().addCommEventListener(
					observer);
		}
	}
	
	public void addIWChartingCommEventListener(Observer observer) {
		getTelecomAgent().getIWChartingDynamoProxy().addCommEventListener(
		observer);
	}

	public void addDispCommEventListener(Observer observer) {
		getTelecomAgent().getIWDynamoProxy().addCommEventListener(observer);
	}

	public void addInfoCommEventListener(Observer observer) {
		getTelecomAgent().getIWWideCommDynamoProxy()
				.addCommEventListener(observer);
	}

	/**
	 * Dual mode is read again here, so the wide-comm proxy loses the observer only if dual mode
	 * holds at the time of removal.
	 */
	public void removeCommEventListener(Observer observer) {
		getTelecomAgent().getIWDynamoProxy().removeCommEventListener(observer);
		if (isDualConnectionMode()) {
			getTelecomAgent().getIWWideCommDynamoProxy()
					.removeCommEventListener(observer);
		}
	}

	public void removeDispCommEventListener(Observer observer) {
		getTelecomAgent().getIWDynamoProxy().removeCommEventListener(observer);
	}

	public void removeInfoCommEventListener(Observer observer) {
		getTelecomAgent().getIWWideCommDynamoProxy().removeCommEventListener(
				observer);
	}
	
	public void removeIWChartingCommEventListener(Observer observer) {
		getTelecomAgent().getIWChartingDynamoProxy().removeCommEventListener(
		observer);
}

	/**
	 * Runs the host check once on a fixed value.
	 */
	public static void main(String[] arg) throws IWException {
		TelecomAgent.checkProxyHost("aaaa.aaa.aa:80");
	}

}
