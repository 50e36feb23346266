/*
 * Checks whether a segment's coordinates fit within a fixed range, logging rejected values at
 * debug level.
 */
package it.milevo.app.charting.application.util;

import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

public class DrawingDecoration
{
	private static final Logger log = LoggingService.getDefaultLogger();

	/**
	 * Bounds are inclusive, so any coordinate below -10000 or above 10000 gives false. NaN fails
	 * every comparison and so passes.
	 */
	public static boolean areRegularSize(double x1, double y1, double x2, double y2)
	{
		boolean ret= true;
		if ((x1 < -10000 || x1 > 10000 ) || (y1 < -10000 || y1 > 10000 ) ||
			(x2 < -10000 || x2 > 10000 ) || (y2 < -10000 || y2 > 10000  ))
		{
			ret= false;

			if( log.isLoggingDebug() )
			{
				log.logDebug( DrawingDecoration.class, "values not regular size: "+x1+" "+y1+" "+x2+" "+y2);
			}
		}

		return ret;
	}

}
