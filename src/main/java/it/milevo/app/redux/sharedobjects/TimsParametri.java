/*
 * Holds a set of named parameters as a plain mutable bean. Each of the fourteen private fields has
 * one getter and one setter that read or assign it directly, and toString renders them all on a
 * single line. Nothing is computed, defaulted or validated here, so any value a caller sets,
 * including null, is returned unchanged by the matching getter.
 */
package it.milevo.app.redux.sharedobjects;

public class TimsParametri {

	private String timsGruppo;
	/**
	 * Numeric fields use wrapper types, so each is null until set; auto-unboxing an unset one, as
	 * in double r = getTassoFreeRisk(), throws NullPointerException.
	 */
	private Double tassoFreeRisk;
	private String tipoCalcoLoopt;
	private Double supVol;
	private Double infVol;
	private Double volImplCall;
	private Double volImplPut;
	/**
	 * numIntervalli and intervallo are stored independently; no code here keeps either consistent
	 * with the other or requires them to be positive.
	 */
	private Integer numIntervalli;
	private Double intervallo;
	private Double spreadSpotRate;
	private Double nonSpotSpreadRate;
	private String underlyingShortName;
	private String underlyingRicChain;
	private String underlyingType;

	public String getTimsGruppo() {
		return timsGruppo;
	}

	public void setTimsGruppo(String newTimsGruppo) {
		this.timsGruppo = newTimsGruppo;
	}

	/**
	 * Like every setter in this class, stores the argument as given with no range or null check.
	 */
	public void setTassoFreeRisk(Double newTassoFreeRisk) {
		this.tassoFreeRisk = newTassoFreeRisk;
	}

	public Double getTassoFreeRisk() {
		return tassoFreeRisk;
	}

	public void setTipoCalcoLoopt(String newTipoCalcoLoopt) {
		this.tipoCalcoLoopt = newTipoCalcoLoopt;
	}

	public String getTipoCalcoLoopt() {
		return tipoCalcoLoopt;
	}

	public void setSupVol(Double newSupVol) {
		this.supVol = newSupVol;
	}

	public Double getSupVol() {
		return supVol;
	}

	public void setInfVol(Double newInfVol) {
		this.infVol = newInfVol;
	}

	public Double getInfVol() {
		return infVol;
	}

	public void setVolImplCall(Double newVolImplCall) {
		this.volImplCall = newVolImplCall;
	}

	public Double getVolImplCall() {
		return volImplCall;
	}

	public void setVolImplPut(Double newVolImplPut) {
		this.volImplPut = newVolImplPut;
	}

	public Double getVolImplPut() {
		return volImplPut;
	}

	public void setNumIntervalli(Integer newNumIntervalli) {
		numIntervalli = newNumIntervalli;
	}

	public Integer getNumIntervalli() {
		return numIntervalli;
	}

	public void setIntervallo(Double newIntervallo) {
		intervallo = newIntervallo;
	}

	public Double getIntervallo() {
		return intervallo;
	}

	public void setSpreadSpotRate(Double newSpreadSpotRate) {
		this.spreadSpotRate = newSpreadSpotRate;
	}

	public Double getSpreadSpotRate() {
		return spreadSpotRate;
	}

	public void setNonSpotSpreadRate(Double newNonSpotSpreadRate) {
		this.nonSpotSpreadRate = newNonSpotSpreadRate;
	}

	public Double getNonSpotSpreadRate() {
		return nonSpotSpreadRate;
	}

	
	public void setUnderlyingShortName(String newUnderlyingShortName) {
		underlyingShortName = newUnderlyingShortName;
	}

	public String getUnderlyingShortName() {
		return underlyingShortName;
	}

	public void setUnderlyingRicChain(String newUnderlyingRicChain) {
		underlyingRicChain = newUnderlyingRicChain;
	}

	public String getUnderlyingRicChain() {
		return underlyingRicChain;
	}

	public void setUnderlyingType(String newUnderlyingType) {
		underlyingType = newUnderlyingType;
	}

	public String getUnderlyingType() {
		return underlyingType;
	}

	@Override
	public String toString() {
		// Appends every field in declaration order as a leading space, the field name, " = " and
		// the value, so the text starts with a space and unset fields print as null; a fresh
		// instance gives " timsGruppo = null tassoFreeRisk = null ...".
		StringBuffer sb = new StringBuffer();
		sb.append(" timsGruppo = " + timsGruppo);
		sb.append(" tassoFreeRisk = " + tassoFreeRisk);
		sb.append(" tipoCalcoLoopt = " + tipoCalcoLoopt);
		sb.append(" supVol = " + supVol);
		sb.append(" infVol = " + infVol);
		sb.append(" volImplCall = " + volImplCall);
		sb.append(" volImplPut = " + volImplPut);
		sb.append(" numIntervalli = " + numIntervalli);
		sb.append(" intervallo = " + intervallo);
		sb.append(" spreadSpotRate = " + spreadSpotRate);
		sb.append(" nonSpotSpreadRate = " + nonSpotSpreadRate);
		sb.append(" underlyingShortName = " + underlyingShortName);
		sb.append(" underlyingRicChain = " + underlyingRicChain);
		sb.append(" underlyingType = " + underlyingType);
		return sb.toString();
	}
}
