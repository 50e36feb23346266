/*
 * Bean describing one document entry, with filename, codDocumento, dataValidita,
 * dataAggiornamento, key, url, obbligatorio, codSocieta, descrSocieta and updateUser. Every field
 * is a String with a plain getter and setter and no validation.
 */
package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown makes Jackson drop JSON properties that have no matching field, so extra keys in
 * the input do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Document {

	private String filename;
	private String codDocumento;
	/**
	 * Both date fields, dataValidita and dataAggiornamento, are plain strings, so no parsing or
	 * format check happens here, and any text is stored as received.
	 */
	private String dataValidita;
	private String dataAggiornamento;
	private String key;
	private String url;
	/**
	 * A String rather than a boolean, so whatever text the JSON holds is passed through unchanged.
	 * Callers must do their own interpretation.
	 */
	private String obbligatorio;
	private String codSocieta;
	private String descrSocieta;
	private String updateUser;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getCodDocumento() {
		return codDocumento;
	}

	public void setCodDocumento(String codDocumento) {
		this.codDocumento = codDocumento;
	}

	public String getDataValidita() {
		return dataValidita;
	}

	public void setDataValidita(String dataValidita) {
		this.dataValidita = dataValidita;
	}

	public String getDataAggiornamento() {
		return dataAggiornamento;
	}

	public void setDataAggiornamento(String dataAggiornamento) {
		this.dataAggiornamento = dataAggiornamento;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getObbligatorio() {
		return obbligatorio;
	}

	public void setObbligatorio(String obbligatorio) {
		this.obbligatorio = obbligatorio;
	}

	public String getCodSocieta() {
		return codSocieta;
	}

	public void setCodSocieta(String codSocieta) {
		this.codSocieta = codSocieta;
	}

	public String getDescrSocieta() {
		return descrSocieta;
	}

	public void setDescrSocieta(String descrSocieta) {
		this.descrSocieta = descrSocieta;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

}
