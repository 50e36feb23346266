/*
 * Turns momentum of the close series into a percentage: the IndicatorUtil.computeMomentum value is
 * divided by the close period bars earlier and multiplied by 100. Both the momentum and the ROC
 * arrays are cached, so later calls recompute only from the last cached bar.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class ROCValue implements ComparableValue {
	double[] lastResMomentum;
	double[] lastResRoc;
	private int period;
	
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	
	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException{
		IndicatorData data=IndicatorData.get(info.getDs().getCloseDataSet());		
		
		lastResMomentum= IndicatorUtil.computeMomentum(IndicatorData.get(info.getDs().getCloseDataSet()),period,lastResMomentum);
		int i=0;
		
		int count=lastResMomentum.length;
		
		if(lastResRoc==null){
			lastResRoc=new double[count];
		}else{
			// Resumes at the last cached bar, which is recomputed, and grows the array to the
			// momentum length.
			i=lastResRoc.length-1;
			if(lastResRoc.length< count){
				double[] res=new double[count];
				for(int j=0;j<lastResRoc.length;j++){
					res[j]=lastResRoc[j];
				}
				lastResRoc=res;
			}
		}
		
		for(;i<count;i++){
			// An undefined momentum and the first period bars, which have no close period bars
			// back, are copied through. Otherwise, with period 10, a close of 50 ten bars back and
			// a momentum of 5, the result is 10.
			if(lastResMomentum[i]==IndicatorUtil.UNDEF_VALUE.doubleValue() || i< period ){
				lastResRoc[i]=lastResMomentum[i];
			}else{
				lastResRoc[i]= ((lastResMomentum[i]/data.data[i-period])*100);
			}
		}
		
		return lastResRoc[lastResRoc.length-1];
	}

	public double[] getData(){
		return lastResRoc;
	}
}
