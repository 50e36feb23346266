/*
 * Computes an MFI series by handing the close, high, low and volume series and the period to
 * IndicatorUtil.computeMFI, and returns the value for the latest bar. The same MFIData holder is
 * passed to every call, so whatever computeMFI keeps in it carries over between evaluations. The
 * full series from the latest call is kept in res for getData, which returns null before the first
 * computeValue.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.MFIData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class MFIValue implements ComparableValue{
	/**
	 * Created once and passed to every computeMFI call, so this instance keeps one holder for its
	 * whole life.
	 */
	private MFIData lastRes= new MFIData(null);

	private int period;

	private String averageType;


	/**
	 * @return the period
	 */
	public int getPeriod() {
		return period;
	}
	/**
	 * @param period the period to set
	 */
	public void setPeriod(int period) {
		this.period = period;
	}
	/**
	 * @return the averageType
	 */
	public String getAverageType() {
		return averageType;
	}
	/**
	 * @param averageType the averageType to set
	 */
	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}


	private double[] res;

	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException{
		IndicatorData closeData=IndicatorData.get(info.getDs().getCloseDataSet());
		IndicatorData highData=IndicatorData.get(info.getDs().getHighDataSet());
		IndicatorData lowData=IndicatorData.get(info.getDs().getLowDataSet());
		IndicatorData volumeData=IndicatorData.get(info.getDs().getVolumeDataSet());
		// If IndicatorData.get gives null for any of the four series, the method throws instead of
		// computing.
		if(closeData!=null && highData!=null && lowData!=null && volumeData!=null){
			res=IndicatorUtil.computeMFI(closeData,highData,lowData,volumeData, getPeriod(),lastRes);
			return res[res.length-1];
		}else{
			throw new InvalidValueException("all dataset are null !!!. MFIValue function can't be computed ");
		}

	}
	public double[] getData(){
		return res;
	}
}
