/*
 * Static lookups keyed by a byte frame code: a candle width and a frame length in milliseconds. It
 * also checks that a view window's start comes before its end and counts the decimal places in a
 * price tick. The methods share no state apart from the logger.
 */
package it.milevo.app.charting.application.guiframed;

import java.math.BigDecimal;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

public class FramedChartHelper
{
  private static final Logger log = LoggingService.getDefaultLogger();

  /**
   * Returns 70 for codes 0 to 9 and 12 to 18, 10 for code 10 and 18 for code 11; any other byte,
   * including negatives, leaves the width at 0.
   */
  public static double getCandleWidth(byte frameSelected)
  {
    double candleWidth = 0;

    switch (frameSelected)
    {
      case 0:
        candleWidth = 70;
        break;

      case 1:
        candleWidth = 70;
        break;

      case 2:
        candleWidth = 70;
        break;

      case 3:
        candleWidth = 70;
        break;

      case 4:
        candleWidth = 70;
        break;

      case 5:
        candleWidth = 70;
        break;

      case 6:
        candleWidth = 70;
        break;

      case 7:
        candleWidth = 70;
        break;

      case 8:
        candleWidth = 70;
        break;

      case 9:
        candleWidth = 70;
        break;

      case 10:
        candleWidth = 10;
        break;

      case 11:
        candleWidth = 18;
        break;

      case 12:
        candleWidth = 70;
        break;

      case 13:
        candleWidth = 70;
        break;

      case 14:
        candleWidth = 70;
        break;

      case 15:
        candleWidth = 70;
        break;

      case 16:
        candleWidth = 70;
        break;

      case 17:
        candleWidth = 70;
        break;

      case 18:
        candleWidth = 70;
        break;
    }

    return candleWidth;
  }

  // Length of one frame in milliseconds
  public static double getDeltaFrame(byte frame)
  {
    // Code 0 and any code outside 1 to 18 return 0; code 4, for example, gives 5 * 60000 =
    // 300,000.
    double deltaFrame = 0;

    switch (frame)
    {
      case 1 :

        deltaFrame = 1 * 60000;
        
        break;

      case 2 :

        deltaFrame = 2 * 60000;

        break;

      case 3 :

        deltaFrame = 3 * 60000;

        break;

      case 4 :

        deltaFrame = 5 * 60000;

        break;

      case 5 :

        deltaFrame = 10 * 60000;

        break;

      case 6 :

        deltaFrame = 15 * 60000;

        break;

      case 7 :

        deltaFrame = 30 * 60000;

        break;

      case 8 :

        deltaFrame = 60 * 60000;

        break;

      case 9 :

        deltaFrame = 24 * 60 * 60000;

        break;

      case 10 :

        deltaFrame = 7 * 24 * 60 * 60000;

        break;

      case 11 :

        // The 60000.0 literal forces double arithmetic, because 30 * 24 * 60 * 60000 is
        // 2,592,000,000, which is above Integer.MAX_VALUE and would overflow as an int. The week
        // case, 604,800,000, still fits in an int.
        deltaFrame = 30 * 24 * 60 * 60000.0;

        break;

      case 12 :

        deltaFrame = 2 * 60 * 60000;

        break;

      case 13 :

        deltaFrame = 4 * 60 * 60000;

        break;

      case 14 :

        deltaFrame = 4 * 60000;

        break;

      case 15 :

        deltaFrame = 6 * 60000;

        break;

      case 16 :

        deltaFrame = 7 * 60000;

        break;

      case 17 :

        deltaFrame = 8 * 60000;

        break;

      case 18 :

        deltaFrame = 9 * 60000;

        break;
    }

    return deltaFrame;
  }
  
  /**
   * Only the hour and minute fields are compared. A window such as 9:30 to 9:30 is rejected
   * because equal hours need a strictly smaller start minute, while 9:30 to 10:00 passes.
   */
  public static boolean checkViewBoundaries(ViewBoundaries view, MarketCalendar mkt)
  {
    // The isLoggingDebug guard avoids building the message string when debug logging is off.
    if(log.isLoggingDebug()) log.logDebug(FramedChartHelper.class,"chacking values "+view);

    if(view.getStartHour() > view.getEndHour())
    {
      if(log.isLoggingDebug()) log.logDebug(FramedChartHelper.class,"start hour is greater than end hour");

      return false;
    }

    if(view.getStartHour() == view.getEndHour())
    {
      if(view.getStartMinute() >= view.getEndMinute())
      {
        if(log.isLoggingDebug()) log.logDebug(FramedChartHelper.class,"start is equals to end hour but start minute is greater than end minute");

        return false;
      }
    }
    
    return true;
  }

  /**
   * Counts the decimal places of the tick's shortest decimal form from Double.toString. For 0.05
   * the scale is 2 at precision 0, 1 after one shift (0.5) and 0 after two (5), so it returns 2.
   * Ticks of 1 or more, zero, negatives, NaN and infinity skip the loop and return 0.
   */
  public static int computeMinimumTickPrecision(double minimumTick)
  {
    double fact = minimumTick;
    
    int precision = 0;
    
    // The decimal form of the tick is shifted one place per step until no fractional digits
    // remain, so binary rounding error in fact cannot keep the loop running.
    if(fact > 0 && minimumTick < 1)
      while(new BigDecimal(Double.toString(minimumTick)).movePointRight(precision).stripTrailingZeros().scale() > 0)
      {
        fact *= 10;

        precision++;
      }
    
    return precision;
  }
}
