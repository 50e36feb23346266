/*
 * Computes a stop-and-reverse trailing series from the high and low data. For each bar it keeps
 * five parallel arrays of equal length: the position, LONG or SHORT; the extreme point, lastSip;
 * the acceleration factor; the bar's sar; and the projected next sar. The arrays grow together, so
 * later calls recompute only from the last cached bar. step is both the starting factor and its
 * increment, and maxAF caps the factor. Both the return value and getData give the projected next
 * sar.
 */
package it.milevo.app.tradingsystem.historical.functions;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class ParabolicSarValue  implements ComparableValue{
	/**
	 * The arrays start empty, so the first call fails the cache check and seeds index 0 in the
	 * grow branch.
	 */
	private double[] lastNextsar= new double[0];
	/**
	 * The high and low of the last bar at the previous computation. Together with an equal bar
	 * count, they decide whether the cached result can be reused.
	 */
	private double lastHigh;
	private double lastLow;
	private int[] lastPosition= new int[0];
	private double[] lastSip= new double[0];
	private double[] lastAf=new double[0];
	private double[] lastSar=new double[0];

	public final static int SHORT=0;
	public final static int LONG=1;

	private double maxAF;
	private double step;
	
	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException {
		IlvDataSet highDataSet= info.getDs().getHighDataSet();
		IlvDataSet lowDataSet= info.getDs().getLowDataSet();

		int count = highDataSet.getDataCount();
		if(count==0){
			throw new InvalidValueException("Empty datasource, ParabolicSarValue can't be computed : "+info.getInstrumentId());
		}

		// Cache hit: the bar count is the same and the last bar's high and low are unchanged.
		if(lastNextsar.length==count && lastHigh==highDataSet.getYData(highDataSet.getDataCount()-1) && lastLow==lowDataSet.getYData(lowDataSet.getDataCount()-1)){
			return lastNextsar[lastNextsar.length-1];
		}

		lastHigh= highDataSet.getYData(highDataSet.getDataCount()-1);
		lastLow= lowDataSet.getYData(lowDataSet.getDataCount()-1);

		// Resumes at the last cached bar, whose high or low may have changed, or at 1 on the first
		// call, because index 0 is only a seed.
		int indexToStartFrom=1;
		if(lastNextsar.length>1){
			indexToStartFrom=lastNextsar.length-1;
		}

		// Grows all five arrays together to count, copying the cached entries.
		if(lastNextsar.length< count){
			double[] resDataSetTemp = new double[count];
			for(int i = 0 ; i < lastNextsar.length; i++){
				resDataSetTemp[i] = lastNextsar[i];
			}
			lastNextsar = resDataSetTemp;

			int[] positionTemp = new int[count];
			for(int i = 0 ; i < lastPosition.length; i++){
				positionTemp[i] = lastPosition[i];
			}
			lastPosition = positionTemp;

			double[] sipTemp = new double[count];
			for(int i = 0 ; i < lastSip.length; i++){
				sipTemp[i] = lastSip[i];
			}
			lastSip = sipTemp;
			
			double[] afTemp = new double[count];
			for(int i = 0 ; i < lastAf.length; i++){
				afTemp[i] = lastAf[i];
			}
			lastAf = afTemp;

			double[] sarTemp = new double[count];
			for(int i = 0 ; i < lastSar.length; i++){
				sarTemp[i] = lastSar[i];
			}
			lastSar = sarTemp;
			
			// Seed: bar 0 starts long, with its high as the extreme point, its low as the next sar
			// and step as the factor.
			lastPosition[0]=LONG;
			lastSip[0]=highDataSet.getYData(0);
			lastNextsar[0]=lowDataSet.getYData(0);
			lastAf[0]=step;			
		}

		//		  Da memorizzare
		//		  Next sar
		//		  Posizione (long/short)
		//		  Sip
		//		  ACcelerazione


		for(int i = indexToStartFrom ; i <count;i++){
			// Each bar's sar is the projection made on the previous bar.
			lastSar[i]= lastNextsar[i-1];

			if(lastPosition[i-1]==LONG){
				// A long position reverses when the low falls below the sar, for example sar 10
				// and low 9.5. The extreme point resets to this low and the factor resets to step,
				// and the next sar is kept at or above both this high and the previous high.
				if(lowDataSet.getYData(i)< lastSar[i]){				  
					lastPosition[i]=SHORT;
					lastSip[i]=lowDataSet.getYData(i);
					lastAf[i]=step;
					lastNextsar[i]= Math.max(highDataSet.getYData(i),
							Math.max(highDataSet.getYData(i-1),
									lastSip[i-1]+lastAf[i]*(lastSip[i]-lastSip[i-1])
									));
				}else{
					lastPosition[i]=LONG;
					// A new high extends the extreme point and raises the factor by step, capped
					// at maxAF. For example, with step 0.02 and maxAF 0.2, a factor of 0.19
					// becomes 0.2.
					if(highDataSet.getYData(i)>lastSip[i-1]){
						lastSip[i]=highDataSet.getYData(i);
						lastAf[i]=Math.min(lastAf[i-1]+step, maxAF);
					}else{
						lastSip[i]=lastSip[i-1];
						lastAf[i]=lastAf[i-1];
					}
					// The sar moves the factor's share of the gap toward the extreme point but
					// stays at or below the last two lows. For example, sar 10, extreme 12 and
					// factor 0.02 give 10.04.
					lastNextsar[i]=Math.min(lowDataSet.getYData(i),
							Math.min(lowDataSet.getYData(i-1),
									lastSar[i]+lastAf[i]*(lastSip[i]-lastSar[i])
									));
				}
			}else if(lastPosition[i-1]==SHORT){
				// Mirror of the long case: a high above the sar flips the position to long.
				if(highDataSet.getYData(i)>lastSar[i]){				  
					lastPosition[i]=LONG;
					lastSip[i]=highDataSet.getYData(i);
					lastAf[i]=step;
					lastNextsar[i]= Math.min(
							lowDataSet.getYData(i),
							Math.min(lowDataSet.getYData(i-1),
									lastSip[i-1]+lastAf[i]*(lastSip[i]-lastSip[i-1])
									));
				}else{
					lastPosition[i]=SHORT;
					if(lowDataSet.getYData(i)<lastSip[i-1]){
						lastSip[i]=lowDataSet.getYData(i);
						lastAf[i]=Math.min(lastAf[i-1]+step, maxAF);
					}else{
						lastSip[i]=lastSip[i-1];
						lastAf[i]=lastAf[i-1];
					}
					// The next sar moves down toward the extreme low but stays at or above the
					// last two highs.
					lastNextsar[i]=Math.max(highDataSet.getYData(i),
							Math.max(highDataSet.getYData(i-1),
									lastSar[i]+lastAf[i]*(lastSip[i]-lastSar[i])
									));
				}
			}

		}

		return lastNextsar[lastNextsar.length-1];
	}



	public double getMaxAF() {
		return maxAF;
	}
	public void setMaxAF(double maxAF) {
		this.maxAF = maxAF;
	}
	public double getStep() {
		return step;
	}
	public void setStep(double step) {
		this.step = step;
	}

	public double[] getData(){
		return lastNextsar;
	}

}
