/*
 * Lists the period choices, each with identical code and description text, and looks them up by
 * code through a static map filled when the class loads.
 */
package it.milevo.app.redux.application.bean;

import java.util.HashMap;
import java.util.Map;

public enum PeriodEnum {
	
	Intraday("Intraday", "Intraday"),
	Weekly("Weekly", "Weekly"),
	Monthly("Monthly", "Monthly"),
	Annual("Annual", "Annual");
	
	private String code;
	private String desc;
	
	public static Map<String, PeriodEnum> enumCodeDictionary;
	
	static {
		enumCodeDictionary = new HashMap<String, PeriodEnum>();
		for (PeriodEnum item : PeriodEnum.values()){
			enumCodeDictionary.put(item.getCode(), item);
		}
		enumCodeDictionary.put("", null);	
	}
	
	private PeriodEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public String getDesc() {
		return this.desc;
	}
	
	/**
	 * Returns null for an unknown code and for the empty string, which the map holds explicitly as
	 * null.
	 */
	public static PeriodEnum getByCode(String code) {
		return enumCodeDictionary.get(code);
	}

}
