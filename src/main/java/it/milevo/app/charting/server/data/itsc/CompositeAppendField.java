/*
 * Field whose value is another field's string value with a fixed suffix appended, e.g. an
 * underlying "MTA" with suffix "_T" gives "MTA_T".
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class CompositeAppendField
	implements CompositeField
{
	private String name;
	private Field field;
	private String suffix;
	
	public CompositeAppendField(String name, String suffix) {
		this.name = name;
		this.suffix = suffix;
	}
	
	/**
	 * Set by the composite matcher while merging; getValue needs it set first.
	 */
	public void setUnderlyingField(Field field) {
		this.field = field;
	}
	
	public Object getValue(ChartRequest request) {
		String val = (String)field.getValue(request);
		return val + suffix; 
	}
	
	public String getName() {
		return name;
	}
}
