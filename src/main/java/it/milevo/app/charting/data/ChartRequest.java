/*
 * Holds the parameters of one chart data query: an instrument, frequency and view-type codes from
 * Series, a time window, point limits, TAH and bid/ask flags, and a map of extra named parameters
 * kept in a GenericValues. Callers fill it through setters and read it back through getters.
 * Beyond that, isIntradayFrequency classifies the frequency code, and the two boundary methods
 * turn the stored view hours and minutes into Calendar times for a given day.
 */
package it.milevo.app.charting.data;

import it.milevo.app.charting.util.GenericValues;
import it.milevo.app.charting.util.GenericValuesException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ChartRequest implements Serializable {
    private String instrumentId;
    private boolean forex = false;

    private byte frequency;
    private byte viewType;

    private GenericValues values;

    /**
     * Starts at -1 until setMaxPointNumber is called; dayBack below also starts at -1.
     */
    private int maxPointNumber = -1;

    /**
     * Epoch-zero date used as the default start and end time; one instance is shared by every
     * request.
     */
    public static final Date NO_DATE = new Date(0L);
    private Date startTime = NO_DATE;
    private Date endTime = NO_DATE;
    private boolean enableTAH;

    private boolean processed;

    private byte startViewHour;
    private byte startViewMin;
    private byte endViewHour;
    private byte endViewMin;

    private boolean restrictedView;

    private int dayBack = -1;
    
    private boolean bidAsk = false;

    public ChartRequest() {
        values = new GenericValues();
    }

    public void setInstrumentId(String instrumentId) {
        this.instrumentId = instrumentId;
    }

    public void setForex(boolean isForex) {
        this.forex = isForex;
    }

    public void setFrequency(byte frequency) {
        this.frequency = frequency;
    }

    public void setViewType(byte viewType) {
        this.viewType = viewType;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public boolean isForex() {
        return forex;
    }

    public byte getFrequency() {
        return frequency;
    }

    public byte getViewType() {
        return viewType;
    }

    public int getMaxPointNumber() {
        return maxPointNumber;
    }

    public void setMaxPointNumber(int maxPointNumber) {
        this.maxPointNumber = maxPointNumber;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void addParameter(String paramName, Object value) {
        values.addParam(paramName, value);
    }

    public void setEnableTAH(boolean enableTAH) {
        this.enableTAH = enableTAH;
    }

    /**
     * Returns null both when the name is absent and when GenericValues throws on retrieval, so a
     * null result does not tell the two cases apart.
     */
    public Object getParameter(String paramName) {
        Object result = null;

        if (values.contains(paramName)) {
            try {
                result = values.getParamAsObject(paramName);
            } catch (GenericValuesException e) {
                // ERROR DA TRACCIARE
            }
        }

        return result;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public boolean isProcessed() {
        return this.processed;
    }

    /**
     * Only the DAILY, WEEKLY and MONTHLY codes count as non-intraday, so HOURLY (8) gives true and
     * DAILY (9) gives false. Any other byte gives true, including one not defined in Series.
     */
    public boolean isIntradayFrequency() {
        if ((frequency == Series.DAILY) || (frequency == Series.WEEKLY) || (frequency == Series.MONTHLY)) {
            return false;
        }

        return true;
    }

    /**
     * Shows only the instrument, frequency, view type, point limit and time window; the forex,
     * TAH, boundary, dayBack and bid/ask fields are left out.
     */
    public String toString() {
        return "it.milevo.app.charting.data.ChartRequest{" +
                "instrumentId='" + instrumentId + '\'' +
                ", frequency=" + frequency +
                ", viewType=" + viewType +
                ", maxPointNumber=" + maxPointNumber +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public boolean getEnableTAH() {
        return enableTAH;
    }

    public byte getStartViewHour() {
        return startViewHour;
    }

    public byte getStartViewMin() {
        return startViewMin;
    }

    public byte getEndViewHour() {
        return endViewHour;
    }

    public byte getEndViewMin() {
        return endViewMin;
    }

    /**
     * Stores the daily window that getStartBoundaries and getEndBoundaries read back; the values
     * are stored without any range check.
     */
    public void setViewBoundaries(byte startHour, byte startMin, byte endHour, byte endMin) {
        this.startViewHour = startHour;
        this.startViewMin = startMin;
        this.endViewHour = endHour;
        this.endViewMin = endMin;
    }

    public void setRestrictedView(boolean restricetedView) {
        this.restrictedView = restricetedView;
    }

    /**
     * Mutates and returns the given calendar, moving it to baseTime's day at
     * startViewHour:startViewMin with seconds set to zero. Milliseconds are not touched, so a base
     * of 10:15:42.250 with a 09:00 start gives 09:00:00.250.
     */
    public Calendar getStartBoundaries(Calendar calendar, long baseTime) {
        calendar.setTime(new Date(baseTime));

        calendar.set(Calendar.HOUR_OF_DAY, startViewHour);
        calendar.set(Calendar.MINUTE, startViewMin);
        calendar.set(Calendar.SECOND, 0);

        return calendar;
    }

    /**
     * Works like getStartBoundaries but uses the end hour and minute.
     */
    public Calendar getEndBoundaries(Calendar calendar, long baseTime) {
        calendar.setTime(new Date(baseTime));

        calendar.set(Calendar.HOUR_OF_DAY, endViewHour);
        calendar.set(Calendar.MINUTE, endViewMin);
        calendar.set(Calendar.SECOND, 0);

        return calendar;
    }

    public boolean isRestrictedView() {
        return restrictedView;
    }

    public int getDayBack() {
        return dayBack;
    }

    public void setDayBack(int dayBack) {
        this.dayBack = dayBack;
    }

	public boolean isBidAsk() {
		return bidAsk;
	}

	public void setBidAsk(boolean bidAsk) {
		this.bidAsk = bidAsk;
	}
}
