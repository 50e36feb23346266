/*
 * Chart value formatter that wraps a NumberFormat and can shorten large values with a K or M
 * suffix.
 */
package it.milevo.app.charting.application.util;

import ilog.views.chart.IlvValueFormat;

import java.text.NumberFormat;

public class EnhancedNumberFormat implements IlvValueFormat
{
	private static final int HUNDRED = 3;
	private static final int MILLION = 6;

	NumberFormat fmt;
	private boolean useMagnitudeSimbol = true;

	public EnhancedNumberFormat()
	{
		this( NumberFormat.getNumberInstance() );
	}

	public EnhancedNumberFormat( NumberFormat numberFormat )
	{
		fmt = numberFormat;
	}

	public void setMaximumFractionDigits( int digit )
	{
		fmt.setMaximumFractionDigits( digit );
	}

	public void setMinimumFractionDigits( int digit )
	{
		fmt.setMinimumFractionDigits( digit );
	}

	public void setUseMagnitudeSimbol( boolean useMagnitudeSimbol )
	{
		this.useMagnitudeSimbol = useMagnitudeSimbol;
	}

	/**
	 * Magnitude counts divisions by ten until the value is under 10, which is the number of
	 * integer digits minus one. 4,500 gives 3, so the result is "K" on 4.5. 2,500,000 gives 6, so
	 * it is "M" on 2.5. Values from 100 to 999 get no suffix. The sign is kept because only tmp is
	 * made absolute.
	 */
	public String formatValue(double value) {

		//get order magnitude of value
		int magnitude = 0;
		double tmp = Math.abs(value);
		String magnitudeStr = "";
		if (useMagnitudeSimbol){
			while (tmp >= 10)
			{
				tmp /= 10;
				magnitude++;
			}
			if (magnitude >= HUNDRED && magnitude <= 5)
			{
				magnitudeStr = "K";
				value /= Math.pow(10,HUNDRED);
			}
			else if (magnitude >= MILLION )
			{
				magnitudeStr = "M";
				value /= Math.pow(10,MILLION);
			}

		}

		return fmt.format( value ) + magnitudeStr;

	}

}
