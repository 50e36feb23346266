/*
 * Day-sized time unit whose increment steps a Calendar through MarketCalendarUtil.addMarketDays
 * with the given MarketCalendar and a count of 1.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvTimeUnit;
import ilog.views.util.time.IlvCalendarUtil;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.util.MarketCalendarUtil;

import java.util.Calendar;

public class MarketDayUnit extends IlvTimeUnit 
{
  private MarketCalendar mkCal;
  private int mills;
   
  public MarketDayUnit(MarketCalendar mkCal) 
  {
    this.mkCal = mkCal;
  }
  
  /**
   * This method and incrementTime both modify the passed Calendar in place and return that same
   * object.
   */
  public Calendar previousUnitTime(Calendar calendar) 
  { 
    IlvCalendarUtil.dayFloor(calendar);
    
    return calendar;
  }

  public Calendar incrementTime(Calendar calendar) 
  { 
    MarketCalendarUtil.addMarketDays(mkCal,calendar,calendar.getTime().getTime(),1,true);
    
    return calendar;
  }
  
  /**
   * Always reports 86,400,000, that is 24 * 60 * 60 * 1000, and also stores it in mills.
   */
  public double getMillis() 
  {
    mills = 86400000;
    
    return mills;
  }

  public String getFormatString() 
  {
    return "";
  }

}
