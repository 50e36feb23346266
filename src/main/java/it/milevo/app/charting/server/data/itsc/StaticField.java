/*
 * Field that returns the same fixed value for every request and ignores the request entirely.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class StaticField
	implements Field
{
	private String name;
	private Object value;
	
	public StaticField(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	
	public Object getValue(ChartRequest request) {
		return value;
	}
	
	public String getName() {
		return name;
	}
}
