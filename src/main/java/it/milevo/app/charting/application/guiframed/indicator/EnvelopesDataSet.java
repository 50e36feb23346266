/*
 * Derives one envelope band from a moving-average data set by shifting each average by a fixed
 * percentage, positive for an upper band and negative for a lower one. Results are cached in
 * lastRes and extended on later computations, which restart from the last cached point; callers
 * receive a copy of the cache.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class EnvelopesDataSet extends IndicatorDataSet{
	private double coeff;
	double[] lastRes;
	EnvelopesIndicator envelopesIndicator;
	
	public EnvelopesDataSet(MovingAverageDataSet avg,double coeff,EnvelopesIndicator envelopesIndicator){
		super(new IlvDataSet[] { avg }, false);
		setMaxDataSetCount(1);
		// coeff is a percentage and is set before updateIndicatorData so the first update uses it.
		this.coeff=coeff;
		updateIndicatorData();
	}
	
	@Override
	protected String getIndicatorName() {
		if(getDataSetCount()==0){
			return null;
		}
		MovingAverageDataSet avgDataSet=(MovingAverageDataSet)getDataSet(0);
		// A lower band shows its negative percentage, e.g. (20,-6.0%).
		return "Envelopes Indicator ("+avgDataSet.getPeriod()+","+coeff+"%)";
	}

	@Override
	protected double[] computeIndicatorData() {
		
		// No values are produced when an owning indicator has no chart, or when the average, its
		// price data or that data's IndicatorData is missing.
		if(envelopesIndicator!=null){
			if(envelopesIndicator.getChart()==null){
				return null;
			}
		}
		
		if(getDataSetCount()==0){
			return null;
		}
		
		MovingAverageDataSet avgDataSet=(MovingAverageDataSet)getDataSet(0);
		if(avgDataSet.getDataCount()==0){
			return null;
		}
		
		IlvDataSet dataSet=avgDataSet.getDataSet(0);
		if(dataSet==null){
			return null;
		}
		IndicatorData data=IndicatorData.get(dataSet);
		if(data==null){
			return null;
		}
		double[] lastMovAve=avgDataSet.computeIndicatorData();
		int count=lastMovAve.length;
		double coeff0=coeff/100.0;
		int i=0;
		if(lastRes==null){
			lastRes=new double[count];
		}else{
			// Restart at the last cached point, which is recomputed with any new ones; earlier
			// values are kept.
			i=lastRes.length-1;
			if(lastRes.length<count){
				double[] res=new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j]=lastRes[j];
				}
				lastRes=res;
			}
		}
		double uv = getUndefValue();
		for(;i<count;i++){
			double v=lastMovAve[i];
			if(v==uv){
				lastRes[i]=uv;
			}else{
				// For an average of 100 and coeff 6 this gives 106; with coeff -6 it gives 94.
				// Undefined averages stay undefined.
				lastRes[i]=v+coeff0*v;
			}
		}
		// A copy is returned so callers cannot alter the cache.
		return (double[])lastRes.clone();
		
	
	}
}
