package it.milevo.app.redux.application.bean;

public class ConnectionSettings {
	
	/**
	 * Suffix removed by setServiceAddress and added back by getFullServiceAddress, so the stored
	 * address is only the base part.
	 */
	public static String DEFAULT_CONF_RELATIVE_PATH = "QTLoginServlet?MOCKED=N";
	
	/**
	 * Defaults: proxy off, HTTPS reuses the HTTP proxy settings, both ports 8080.
	 */
	boolean httpProxyEnabled  = false;
	boolean httpsProxyUseSameSettings = true;
	String httpProxyAddress;
	String httpsProxyAddress;
	
	String serviceAddress;
	int httpProxyPort  = 8080;
	int httpsProxyPort = 8080;
	
	public ConnectionSettings(){
		
	}

	/**
	 * @return the httpProxyAddress
	 */
	public String getHttpProxyAddress() {
		return httpProxyAddress;
	}

	/**
	 * @param httpProxyAddress the httpProxyAddress to set
	 */
	public void setHttpProxyAddress(String httpProxyAddress) {
		this.httpProxyAddress = httpProxyAddress;
	}

	/**
	 * @return the httpsProxyAddress
	 */
	public String getHttpsProxyAddress() {
		return httpsProxyAddress;
	}

	/**
	 * @param httpsProxyAddress the httpsProxyAddress to set
	 */
	public void setHttpsProxyAddress(String httpsProxyAddress) {
		this.httpsProxyAddress = httpsProxyAddress;
	}

	/**
	 * The path is appended only when the address ends with "/". For example "srv/app/" gives
	 * "srv/app/QTLoginServlet?MOCKED=N". Without a trailing slash, or when null, the address is
	 * returned as stored.
	 */
	public String getFullServiceAddress() {
		if ((this.serviceAddress != null) && this.serviceAddress.endsWith("/")) {
            return this.serviceAddress + ConnectionSettings.DEFAULT_CONF_RELATIVE_PATH;
        }
        
		return this.serviceAddress;
	}
	
	/**
	 * @return the serviceAddress
	 */
	public String getServiceAddress() {
		return serviceAddress;
	}

	/**
	 * @param serviceAddress the serviceAddress to set
	 */
	public void setServiceAddress(String serviceAddress) {
		// Trims the value, then removes one trailing copy of the suffix. For example "
		// srv/app/QTLoginServlet?MOCKED=N " is stored as "srv/app/", which getFullServiceAddress
		// expands again.
		if (serviceAddress != null) {
			serviceAddress = serviceAddress.trim();
			if (serviceAddress.endsWith(ConnectionSettings.DEFAULT_CONF_RELATIVE_PATH)) {
				serviceAddress = serviceAddress.substring(0, serviceAddress.length() - ConnectionSettings.DEFAULT_CONF_RELATIVE_PATH.length() );
			}
		}
		this.serviceAddress = serviceAddress;
	}

	/**
	 * @return the httpProxyPort
	 */
	public int getHttpProxyPort() {
		return httpProxyPort;
	}

	/**
	 * @param httpProxyPort the httpProxyPort to set
	 */
	public void setHttpProxyPort(int httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}

	/**
	 * @return the httpsProxyPort
	 */
	public int getHttpsProxyPort() {
		return httpsProxyPort;
	}

	/**
	 * @param httpsProxyPort the httpsProxyPort to set
	 */
	public void setHttpsProxyPort(int httpsProxyPort) {
		this.httpsProxyPort = httpsProxyPort;
	}

	/**
	 * @return the httpProxyEnabled
	 */
	public boolean isHttpProxyEnabled() {
		return httpProxyEnabled;
	}

	/**
	 * @param httpProxyEnabled the httpProxyEnabled to set
	 */
	public void setHttpProxyEnabled(boolean httpProxyEnabled) {
		this.httpProxyEnabled = httpProxyEnabled;
	}

	/**
	 * @return the httpsProxyUseSameSettings
	 */
	public boolean isHttpsProxyUseSameSettings() {
		return httpsProxyUseSameSettings;
	}

	/**
	 * @param httpsProxyUseSameSettings the httpsProxyUseSameSettings to set
	 */
	public void setHttpsProxyUseSameSettings(boolean httpsProxyUseSameSettings) {
		this.httpsProxyUseSameSettings = httpsProxyUseSameSettings;
	}

	
	
	
	
}
