/*
 * Bean holding a protocollo string, a url string and a parameter map.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.LinkedHashMap;

public class PdfUrlBean {

	/**
	 * LinkedHashMap keeps parameters in insertion order. The getter returns the same map instance,
	 * so entries added through it change this bean.
	 */
	private LinkedHashMap<String, String> mappaParametri;
	private String protocollo;
	private String url;

	public LinkedHashMap<String, String> getMappaParametri() {
		return mappaParametri;
	}

	public void setMappaParametri(LinkedHashMap<String, String> mappaParametri) {
		this.mappaParametri = mappaParametri;
	}

	public String getProtocollo() {
		return protocollo;
	}

	public void setProtocollo(String protocollo) {
		this.protocollo = protocollo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
