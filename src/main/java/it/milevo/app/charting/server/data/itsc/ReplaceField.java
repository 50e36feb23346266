/*
 * Lookup field that keeps the text before the first occurrence of target and appends replacement,
 * e.g. "ABC.O" with "." and ".OQ" gives "ABC.OQ".
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class ReplaceField
	extends LookupField
{
	private String target;
	private String replacement;
	
	public ReplaceField(String name, String ref, String target, String replacement) {
		super(name, ref);
		this.target = target;
		this.replacement = replacement;
	}
	
	public Object getValue(ChartRequest request) {
		String val = (String)super.getValue(request);
		int pos = val.indexOf(target);
		return val.substring(0, pos) + replacement;
	}
}
