/*
 * Equals condition that also requires the request's getEnableTAH value to equal enableTAH, so
 * paired instances split requests by that flag.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class TAHCondition
	extends EqualsCondition
{
	boolean enableTAH;
	
	public TAHCondition(String fieldName, Object[] values, String conditionType, boolean enableTAH) {
		super(fieldName, values, conditionType);
		this.enableTAH = enableTAH;
	}
	
	public boolean isValid(ChartRequest request) {
		return(super.isValid(request) && (enableTAH == request.getEnableTAH()));
	}
}
