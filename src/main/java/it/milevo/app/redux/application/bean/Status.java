/*
 * Holds phase status values read from a Dictionary under fixed label keys, or filled with labelled
 * placeholder text by the int constructor. Equality and hashing look only at the phase time,
 * suspended flag and suspension time, so prices and variations never affect them.
 */
package it.milevo.app.redux.application.bean;

import java.util.Dictionary;

public class Status {
	/**
	 * These labels are the Dictionary keys the first constructor reads and the prefixes the second
	 * one writes.
	 */
	static final String ID_FASE_DATA ="DataOra Fase";
	static final String ID_FASE_FLAG_SUSP = "Flag Sospeso";
	static final String ID_FASE_DATA_FLAG = "DataOra Sospensione";
	static final String ID_FASE_CONTROL_PRC = "Control Price";
	static final String ID_FASE_DYNAMIC_PRC = "Dynamic Price";
	static final String ID_VARIATION_PC = "Varation P/C";
	static final String ID_VARIATION_CC = "Varation C/C";
	static final String ID_VARIATION_UC = "Varation U/C";

	private final String dataOraFase;
	private final String flagSospeso;
	private final String dataOraSosp;
	private final String controlPrice;
	private final String dynamicPrice;
	private final String variationPC;
	private final String variationCC;
	private final String variationUC;
	
	public Status(Dictionary<String, Object> d) {
		// A missing key yields null for that field, and a value that is not a String throws
		// ClassCastException.
		this.dataOraFase = (String)d.get(ID_FASE_DATA);
		this.flagSospeso = (String)d.get(ID_FASE_FLAG_SUSP);
		this.dataOraSosp = (String)d.get(ID_FASE_DATA_FLAG);
		this.controlPrice = (String)d.get(ID_FASE_CONTROL_PRC);
		this.dynamicPrice = (String)d.get(ID_FASE_DYNAMIC_PRC);
		this.variationPC = (String)d.get(ID_VARIATION_PC);
		this.variationCC = (String)d.get(ID_VARIATION_CC);
		this.variationUC = (String)d.get(ID_VARIATION_UC);
	}
	
	public Status(int i) {
		// Each field is its label followed by i, e.g. i = 2 gives "DataOra Fase2" and "Flag
		// Sospeso2".
		this.dataOraFase = ID_FASE_DATA+i;
		this.flagSospeso = ID_FASE_FLAG_SUSP+i;
		this.dataOraSosp = ID_FASE_DATA_FLAG+i;
		this.controlPrice = ID_FASE_CONTROL_PRC+i;
		this.dynamicPrice = ID_FASE_DYNAMIC_PRC+i;
		this.variationPC = ID_VARIATION_PC+i;
		this.variationCC = ID_VARIATION_CC+i;
		this.variationUC = ID_VARIATION_UC+i;
	}
	
	public String getDataOraFase() {
		return dataOraFase;
	}

	public String getFlagSospeso() {
		return flagSospeso;
	}

	public String getDataOraSosp() {
		return dataOraSosp;
	}

	public String getControlPrice() {
		return controlPrice;
	}

	public String getDynamicPrice() {
		return dynamicPrice;
	}

	public String getVariationPC() {
		return variationPC;
	}

	public String getVariationCC() {
		return variationCC;
	}

	@Override
	public int hashCode() {
		// Folds the three compared fields with factor 31, null counting as 0, so objects equal
		// under equals always get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dataOraSosp == null) ? 0 : dataOraSosp.hashCode());
		result = prime * result + ((flagSospeso == null) ? 0 : flagSospeso.hashCode());
		result = prime * result	+ ((dataOraFase == null) ? 0 : dataOraFase.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass is never equal to a plain Status.
		if (getClass() != obj.getClass())
			return false;
		Status other = (Status) obj;
		if (dataOraSosp == null) {
			if (other.dataOraSosp != null)
				return false;
		} else if (!dataOraSosp.equals(other.dataOraSosp))
			return false;
		if (flagSospeso == null) {
			if (other.flagSospeso != null)
				return false;
		} else if (!flagSospeso.equals(other.flagSospeso))
			return false;
		if (dataOraFase == null) {
			if (other.dataOraFase != null)
				return false;
		} else if (!dataOraFase.equals(other.dataOraFase))
			return false;
		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataOra Fase = "+dataOraFase);
		sb.append(" - Flag Sospeso = "+flagSospeso);
		sb.append(" - DataOra Sospensione = "+dataOraSosp);
		sb.append(" - Control Price = "+controlPrice);
		sb.append(" - Dynamic Price = "+dynamicPrice);
		sb.append(" - Varation P/C = "+variationPC);
		sb.append(" - Varation C/C = "+variationCC);
		sb.append(" - Varation U/C = "+variationUC);
		return sb.toString();
	}
}
