/*
 * Groups DatiMacro rows under an area name, an area value and a country. The rows sit in a raw
 * Vector that starts empty: addDatiMacro appends to it and setInstId replaces it.
 */
package it.milevo.app.redux.application.bean;

import java.util.Vector;

public class DatiMacroArea {

	protected String nomeArea;
	protected String areaValue;
	protected String country;
	protected Vector instId;
	
	public DatiMacroArea() {
		instId = new Vector();
	}
	
	public void setNomeArea(String pNomeArea) {
		this.nomeArea = pNomeArea;
	}
	
	public String getNomeArea() {
		return this.nomeArea;
	}
	
	public void setAreaValue(String pAreaValue) {
		this.areaValue = pAreaValue;
	}
	
	public String getAreaValue() {
		return this.areaValue;
	}
	
	public void setCountry(String pCountry) {
		this.country = pCountry;
	}
	
	public String getCountry() {
		return this.country;
	}
	
	/**
	 * Stores the caller's Vector itself, so later addDatiMacro calls append to that object.
	 * Passing null makes addDatiMacro throw NullPointerException.
	 */
	public void setInstId(Vector pInstId) {
		this.instId = pInstId;
	}
	
	public Vector getInstId() {
		return this.instId;
	}
	
	
	public void addDatiMacro(DatiMacro dM) {
		this.instId.add(dM);
	}
}
