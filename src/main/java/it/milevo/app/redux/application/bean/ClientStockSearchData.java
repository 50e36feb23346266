/*
 * Holds the criteria of a stock search as ten independent values with plain getters and setters,
 * and renders them as a multi-line text block for logging. Nothing is validated, trimmed or
 * defaulted, so any criterion the caller never sets stays null. The class is Serializable, so
 * every field, including the Date, is written when an instance is serialized.
 */
package it.milevo.app.redux.application.bean;

import java.io.Serializable;
import java.util.Date;

/* Dati di ricerca di uno stock */
public class ClientStockSearchData implements Serializable {

	private String name;
	private String symbol;
	private String place;
	private String type;
	private String subtype;
	/**
	 * The setter stores the caller's Date object and the getter returns that same object, so a
	 * caller who later changes it also changes this search.
	 */
	private Date expiryDate;
	private String issuer;
	private String underlying;
	private String isinCode;
	private String alphaCode;
	
	public void setName(String newName) {
		this.name = newName;
	}

	public String getName() {
		return this.name;
	}
	
	public void setSymbol(String newSymbol) {
		this.symbol = newSymbol;
	}

	public String getSymbol() {
		return this.symbol;
	}
	
	public void setPlace(String newPlace) {
		this.place = newPlace;
	}

	public String getPlace() {
		return this.place;
	}

	public void setType(String newType) {
		this.type = newType;
	}

	public String getType() {
		return this.type;
	}

	public void setSubtype(String newSubtype) {
		this.subtype = newSubtype;
	}

	public String getSubtype() {
		return this.subtype;
	}

	public void setExpiryDate(Date newExpiryDate) {
		this.expiryDate = newExpiryDate;
	}

	public Date getExpiryDate() {
		return this.expiryDate;
	}

	public void setIssuer(String newIssuer) {
		this.issuer = newIssuer;
	}

	public String getIssuer() {
		return this.issuer;
	}

	public void setUnderlying(String newUnderlying) {
		this.underlying = newUnderlying;
	}

	public String getUnderlying() {
		return this.underlying;
	}
	
	public void setIsinCode(String newIsinCode) {
		this.isinCode = newIsinCode;
	}

	public String getIsinCode() {
		return this.isinCode;
	}

	public void setAlphaCode(String newAlphaCode) {
		this.alphaCode = newAlphaCode;
	}
	
	public String getAlphaCode() {
		return this.alphaCode;
	}

	/**
	 * Builds one "label = value" line per field. Null fields print as "null" and the date uses
	 * Date.toString. The order differs from the declaration order: isinCode and alphaCode come
	 * right after symbol. The last line, underlying, has no trailing newline.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(  "--- ClientStockSearchData ---\n");
		sb.append(" name       = " + this.name       + "\n");
		sb.append(" symbol     = " + this.symbol     + "\n");
        sb.append(" isinCode       = " + this.isinCode     + "\n");
        
        sb.append(" alphaCode     = " + this.alphaCode  + "\n");
        
		sb.append(" place      = " + this.place      + "\n");
		sb.append(" type       = " + this.type       + "\n");
		sb.append(" subtype    = " + this.subtype    + "\n");
		sb.append(" expiryDate = " + this.expiryDate + "\n");
		sb.append(" issuer     = " + this.issuer     + "\n");
		sb.append(" underlying = " + this.underlying);
		return sb.toString();
	}
}
