/*
 * Decides, for each incoming timestamp, whether the current candle of a series is updated or a new
 * candle is started, and reports the choice through a NeedUpdateCheck callback. lastCandleTime
 * holds the current candle's time bound: a time at or before it updates the candle, and a later
 * time moves the bound forward one frame at a time before a new candle is created. setSeries must
 * be called before checkUpdate or getNewCandleTime, because both read the series frequency. The
 * mutable calendar is shared by the month arithmetic and by isTimeInCandle.
 */
package it.milevo.app.charting.monitoring;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.util.CalendarUtil;
import it.milevo.app.charting.util.MarketCalendarUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Controlla se per un certo timestamp, la candela
 * deve essere aggiornata o ne deve essere creata una nuova
 */
public class UpdateChecker 
{
	double lastCandleTime;
	Series series;
	Calendar calendar = Calendar.getInstance(Locale.ITALY);
	MarketCalendar marketCalendar;
	double frameTime;
	NeedUpdateCheck needUpdateCheck;
	
	/**
	 * Constructor
	 * @param marketCalendar
	 * @param frameTime
	 * @param needUpdateCheck interface
	 */
	public UpdateChecker(MarketCalendar marketCalendar, double frameTime, NeedUpdateCheck needUpdateCheck, double lastCandleTime) 
	{
		this.marketCalendar = marketCalendar;
		this.frameTime = frameTime;
		this.needUpdateCheck = needUpdateCheck;
		this.lastCandleTime = lastCandleTime;
	}
	
	/**
	 * Returns false and does nothing for a time of 0 or less; otherwise it fires exactly one
	 * callback and returns true.
	 */
	public boolean checkUpdate(double time)
	{
		if(time> 0)
		{
			// Frequency 0 starts a new candle at every positive time, using the time itself as the
			// bound.
			if(series.getFrequency() == 0 )
			{
				lastCandleTime = time;
				needUpdateCheck.createNewCandle(lastCandleTime);
			}
			else if( 
					(series.getFrequency() != 0 
					&& lastCandleTime >= time )
					||
					((series.getFrequency() == 9 
					|| series.getFrequency() == 10)
					&& isTimeInCandle(lastCandleTime, time))
			)
			{
				// Reached when time does not pass the current bound or, for frequencies 9 and 10,
				// when it falls before the ceiling of the bound's calendar period.
				needUpdateCheck.updateCandle();
			}
			else
			{
				// A bound of 0 means no candle yet, so the first bound is derived from the time: a
				// month ahead for frequency 11, a ceiling of the frame otherwise.
				if(lastCandleTime == 0)
				{
					if(series.getFrequency() != 11)
					{
						lastCandleTime = MarketCalendarUtil.fixFreqTimeCeil(marketCalendar,(long)time, (int) frameTime, true);
					}
					else
					{
						lastCandleTime = MarketCalendarUtil.addMarketMonths(calendar,(long)time, 1);
					}
				}
				
				else
				{
					// Advances the bound frame by frame; for example, if each step added 1000, a
					// bound of 1000 and a time of 2500 would end at 3000. The loop is never
					// reached for frequency 0, whose steps do not advance.
					while(lastCandleTime < time)
					{
						// For frequency 9 the loop stops one step early when the time lies within
						// the next frame, leaving the bound below the time.
						if(
							series.getFrequency() == 9 
							&& lastCandleTime < time
							&& time <= getNewCandleTime(1, lastCandleTime)
						)
						{
							//il time rientra nella candela successiva
							break;
						}
						if(lastCandleTime < time)
						{
							lastCandleTime=getNewCandleTime(1, lastCandleTime);
						}
					}					
				}
				needUpdateCheck.createNewCandle(lastCandleTime);
			}
			return true;
		}
		return false;
	}

	public void setSeries(Series series) 
	{
		this.series = series;
	}
	
	public void setLastCandleTime(double lastCandleTime)
	{
		this.lastCandleTime = lastCandleTime;
	}
	
	/**
	 * Controlla se il time corrente e' contenuto nel range della candela
	 * @param lastCandleTime
	 * @param time
	 * @return
	 */
	private boolean isTimeInCandle(double lastCandleTime, double time) 
	{
		calendar.setTime(new Date((long)lastCandleTime));
		CalendarUtil.setCeilCalendar(calendar);
		if(time < calendar.getTime().getTime())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 
	 * @param candlesIncrement numero di nuove candele di cui incrementare la chart
	 * @param baseCandleTime candela di partenza
	 * @return
	 */
	public long getNewCandleTime(int candlesIncrement, double baseCandleTime)
	{
		// Applies candlesIncrement steps starting from baseCandleTime: month steps for frequency
		// 11, intraday frame steps otherwise, and no change for frequency 0.
		long retVal = (long) baseCandleTime;
		for(int i=0; i < candlesIncrement; i++) 
		{
			if(series.getFrequency() == 0) continue;
			
	        if(series.getFrequency() != 11)
	        {  
	        	retVal = MarketCalendarUtil.getNextIntradayFrameTime(marketCalendar, retVal, (int) frameTime, true);  
	        }
	        else
	        {
	        	retVal = MarketCalendarUtil.addMarketMonths(calendar,retVal,1);
	        }  
		}
		return retVal;
	}
	
	public double getLastCandleTime()
	{
		return lastCandleTime;
	}
}
