/*
 * Accepts a request only when its frequency code is 9, 10 or 11.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class InterDayFreqCondition
	implements Condition
{
	public boolean isValid(ChartRequest request) {
		byte freq = request.getFrequency();
		switch (freq) {
			case 9: case 10: case 11: return true;
			default: return false;
		}		
	}
}
