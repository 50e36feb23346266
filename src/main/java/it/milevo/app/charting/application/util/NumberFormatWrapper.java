/*
 * Adapts a java.text.NumberFormat to the charting library's IlvValueFormat so chart values are
 * printed through it; the fraction-digit setters change the wrapped instance, which the caller who
 * passed it also holds.
 */
package it.milevo.app.charting.application.util;

import ilog.views.chart.IlvValueFormat;

import java.text.NumberFormat;

//
// A wrapper to wrap a JAVA Api Number Format
//

public class NumberFormatWrapper implements IlvValueFormat
{


	private NumberFormat numberFormat;

	public NumberFormatWrapper(NumberFormat numberFormat)
	{
		this.numberFormat=numberFormat;
	}

	
	public void setMinimumFractionDigits(int digit)
	{
		numberFormat.setMinimumFractionDigits(digit);
	}

	
	public void setMaximumFractionDigits(int digit)
	{
		numberFormat.setMaximumFractionDigits(digit);
	}



	public String formatValue(double v)
	{
		return numberFormat.format(v);
	}
}
