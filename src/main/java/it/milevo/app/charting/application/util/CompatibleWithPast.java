package it.milevo.app.charting.application.util;

import it.milevo.app.charting.util.SaveParametersUtil;

import java.util.Hashtable;

/**
 * This class is used to support old app versions.
 * At the moment it translates the single plot foreground color parameter into the up and down foreground color parameters.
 */
public class CompatibleWithPast
{
	public static final String PLOT_FOREGROUND_PROPERTY = "PLOT_FOREGROUND";

	public static final String PLOT_FOREGROUND_UP_PROPERTY = "PLOT_FOREGROUND_UP";
	public static final String PLOT_FOREGROUND_DOWN_PROPERTY = "PLOT_FOREGROUND_DOWN";

	/**
	 * When the old single foreground key is present, its value is copied to both the up and down
	 * keys, overwriting any values already there, and the old key is removed. A second call
	 * therefore does nothing.
	 */
	public static void purge(Hashtable parameters, Class productCode)
	{
		if (parameters.containsKey(SaveParametersUtil.getFullParamName(PLOT_FOREGROUND_PROPERTY, productCode)))
		{
			Object value = parameters.get(SaveParametersUtil.getFullParamName(PLOT_FOREGROUND_PROPERTY, productCode));
			parameters.remove(SaveParametersUtil.getFullParamName(PLOT_FOREGROUND_PROPERTY, productCode));

			parameters.put(SaveParametersUtil.getFullParamName(PLOT_FOREGROUND_UP_PROPERTY, productCode), value);
			parameters.put(SaveParametersUtil.getFullParamName(PLOT_FOREGROUND_DOWN_PROPERTY, productCode), value);
		}
	}
}
