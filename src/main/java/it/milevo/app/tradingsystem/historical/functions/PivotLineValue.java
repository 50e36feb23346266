/*
 * Derives pivot levels from the previous session's range and the reference price, then lays the
 * level chosen by type over today's bars. MarketCalendarUtil gives the session bounds, using the
 * bar length from FramedChartHelper.getDeltaFrame. The high and low data are scanned for the
 * previous session's maximum and minimum, and seven levels are computed from them. Bars inside
 * today's session get the chosen level; all other bars get IndicatorUtil.UNDEF_VALUE. Returns the
 * last element; getData returns res.
 */
package it.milevo.app.tradingsystem.historical.functions;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.FramedChartHelper;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PivotLineValue implements ComparableValue{
	public final static int PIVOT_HIGH =0;
	public final static int PIVOT_MEDIUM =1;
	public final static int PIVOT_LOW =2;

	public final static int PIVOT_LOW2 =3;
	public final static int PIVOT_LOW3 =4;

	public final static int PIVOT_HIGH2 =5;
	public final static int PIVOT_HIGH3 =6;

	private int type;



	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	private double[] res;

	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException{
		// The session bounds are taken from the current clock, not from the date argument.
		Calendar cal=Calendar.getInstance(Locale.ITALY);
		cal.setTime(new Date(System.currentTimeMillis()));

		// Rejected when there is no market calendar or the frequency is 9, 10 or 11.
		if(info.getMarketCalendar()==null || info.getFreq()==9 ||
		   info.getFreq()==10 || info.getFreq()==11)
			throw new InvalidValueException("invalid data");

		double frameTime= FramedChartHelper.getDeltaFrame(info.getFreq());
		long todayOpenTime= MarketCalendarUtil.getFreqBasedMarketOpening(info.getMarketCalendar(), cal, System.currentTimeMillis(),
										   (int)frameTime, true, 0);
		long todayCloseTime= MarketCalendarUtil.getFreqBasedMarketClosing(info.getMarketCalendar(), cal, todayOpenTime,
										   (int)frameTime, true, 0);

		// The last argument is 0 for today's opening and -1 for the opening the code treats as
		// yesterday's. Each closing is then derived from its own opening with offset 0.
		long yesterdayOpenTime= MarketCalendarUtil.getFreqBasedMarketOpening(info.getMarketCalendar(), cal, System.currentTimeMillis(),
										   (int)frameTime, true, -1);
		long yesterdayCloseTime= MarketCalendarUtil.getFreqBasedMarketClosing(info.getMarketCalendar(), cal, yesterdayOpenTime,
										   (int)frameTime, true, 0);


		if(info.getDs().getCloseDataSet().getXData(0)>yesterdayOpenTime){

		}

		double dayMax=Double.MIN_VALUE;
		double dayMin=Double.MAX_VALUE;

		IlvDataSet highDataSet=info.getDs().getHighDataSet();
		IlvDataSet lowDataSet=info.getDs().getLowDataSet();
		info.getDs().getCloseDataSet();

		int count=highDataSet.getDataCount();


		res=new double[count];

		for(int i=0;i<highDataSet.getDataCount();i++){
			// Yesterday's window includes both of its bounds, while today's window below leaves
			// out its closing time.
			if(yesterdayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<=yesterdayCloseTime){
				if(highDataSet.getYData(i)>dayMax){
					dayMax=highDataSet.getYData(i);
				}

				if(lowDataSet.getYData(i)<dayMin){
					dayMin=lowDataSet.getYData(i);
				}
			}
		}

		// If no bar falls in yesterday's window, dayMin is left untouched and the method throws.
		if(dayMin==Double.MAX_VALUE)
			throw new InvalidValueException("invalid data");

		// For example, with high 110, low 100 and reference price 105: PvM is 105, PvH is 110, PvL
		// is 100, PvH2 is 115, PvH3 is 125, PvL2 is 95 and PvL3 is 85.
		double PvM=(dayMax+dayMin+info.getRefPrice())/3;

		double PvH=2*PvM-dayMin;
		double PvL=2*PvM-dayMax;

		double PvH2=PvM-(PvL-PvH);
		double PvH3=PvH2+(dayMax-dayMin);


		double PvL2=PvM-(PvH-PvL);
		double PvL3=PvL2-(dayMax-dayMin);


		// Only the block whose constant equals type writes res; a type matching no constant leaves
		// res all zeros.
		if(type==PIVOT_HIGH){
			for(int i=0;i<highDataSet.getDataCount();i++){

				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvH;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}

		}



		if(type==PIVOT_HIGH2){
			for(int i=0;i<highDataSet.getDataCount();i++){

				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvH2;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}

		}

		if(type==PIVOT_HIGH3){
			for(int i=0;i<highDataSet.getDataCount();i++){

				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvH3;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}

		}else				if(type==PIVOT_LOW){
			for(int i=0;i<highDataSet.getDataCount();i++){

				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvL;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}

		}else if(type==PIVOT_LOW2){
			for(int i=0;i<highDataSet.getDataCount();i++){

				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvL2;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}

		}else if(type==PIVOT_LOW3){
			for(int i=0;i<highDataSet.getDataCount();i++){

				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvL3;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}

		}else if(type==PIVOT_MEDIUM){
			for(int i=0;i<highDataSet.getDataCount();i++){
				if(todayOpenTime<=highDataSet.getXData(i) && highDataSet.getXData(i)<todayCloseTime){
					res[i]=PvM;
				}else{
					res[i]=IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}
		}

		// If the last bar lies outside today's session, the result is UNDEF_VALUE.
		return res[res.length-1];


	}
	public double[] getData(){
		return res;
	}
}
