/*
 * Holds the three series of an envelope over a price series: the lower band at index 0, the moving
 * average at 1 and the upper band at 2. Both bands come from the same average, with coeff negated
 * for the lower one. setPriceDataSet rebuilds all three from the current period, average type and
 * coeff, so changes to those fields only show after the next call.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

class EnvelopesDataSource extends IlvAbstractDataSource{
	int period;
	double coeff;
	/**
	 * Average type code passed to MovingAverageDataSet; EnvelopesIndicator labels 1, 2 and 3 as
	 * SMA, EMA and WMA.
	 */
	int movingAverageSelected=1;
	SMAData lastSma;
	EnvelopesIndicator envelopesIndicator;
	
	public EnvelopesDataSource(int period,int movingAverageSelected,double coeff,EnvelopesIndicator envelopesIndicator){
		this.period=period;
		this.coeff=coeff;
		this.envelopesIndicator=envelopesIndicator;
		this.movingAverageSelected=movingAverageSelected;
	}
	/**
	 * Builds the series at once and has no owning indicator.
	 */
	public EnvelopesDataSource(IlvDataSet priceDataSet,int period,int movingAverageSelected,double coeff){
		this(period,movingAverageSelected,coeff,null);
		setPriceDataSet(priceDataSet);
	}
	/**
	 * Does not rebuild the series; the new type applies at the next setPriceDataSet.
	 */
	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;
	}
	
	public int getMovingAverageSelected() {
		return movingAverageSelected;
	}
	
	public void setPriceDataSet(IlvDataSet priceDataSet){
		
		
		IlvDataSet[] dataSets = null;
		// A null price series passes null to the data set list instead of building series.
		if(priceDataSet != null){
			MovingAverageDataSet avg=new MovingAverageDataSet(priceDataSet,movingAverageSelected,period);
			dataSets = new IlvDataSet[]{
				new EnvelopesDataSet(avg, -coeff,	envelopesIndicator),avg,
				new EnvelopesDataSet(avg, coeff,    envelopesIndicator)
			};
			
		}
		
		getDataSetList().setDataSets(dataSets);

	}
}
