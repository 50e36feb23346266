/*
 * Field whose value is read from the request parameter named by its reference, exposed under a
 * possibly different name.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class LookupField
	implements Field
{
	protected String name;
	protected String ref;
	
	public LookupField(String name, String ref) {
		this.name = name;
		this.ref = ref;
	}
	
	public Object getValue(ChartRequest request) {
		return request.getParameter(ref);
	}
	
	public String getName() {
		return name;
	}
}
