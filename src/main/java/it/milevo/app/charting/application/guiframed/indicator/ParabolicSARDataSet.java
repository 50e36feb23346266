package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 *
 * Data set for the ParabolicSAR Indicator.
 *
 */
public class ParabolicSARDataSet extends IndicatorDataSet {
    StockDataFramed stockDS; // stock data set
    int type; // indicator type: <code>LONG</code> or <code>SHORT</code>.

    
    double maxAF;
    double step;

    /**
     * Constant for the short type.
     */
    public static final int SHORT = 0;
    /**
     * Constant for the long type.
     */
    public static final int LONG = 1;
    /**
     * Marker for a missing price; the loop below tests the same value written as the literal
     * -9999.
     */
    public static final double UNDEF=-9999;
    

    
    // valori del parabolic SAR
    double lastNextsar[] = {};
    // variabili di appoggio per la valutazione 
    double lastHigh;
    double lastLow;
    public int[] lastPosition =  {}; //1 long --- 0 short
    double[] lastSip = {};
    double[] lastAf = {};
    double[] lastSar = {};
    

    ParabolicSARIndicator parabolicSARIndicator;
    

    
    /**
     * Fields are set before updateIndicatorData() so that any computation it triggers sees the
     * stock data, step, maxAF and owning indicator.
     */
    public ParabolicSARDataSet(StockDataFramed stockDS, final double maxAF, final double step,ParabolicSARIndicator parabolicSARIndicator) {
        super(new IlvDataSet[] { stockDS.getCloseDataSet() });
        setMaxDataSetCount(1);
        this.stockDS = stockDS;

        this.maxAF = maxAF;
        this.step = step;
        this.parabolicSARIndicator=parabolicSARIndicator;
        updateIndicatorData();
    }

    @Override
    protected String getIndicatorName() {
        if (getDataSetCount() == 0)
            return null;
        return " Parabolic SAR" ;
    }

    /**
     * Modifies the <code>ParabolicSAR.MaxAF</code> parameter.
     * 
     * @param maxAF
     *            New <code>ParabolicSAR.MaxAF</code> parameter.
     */
    public void setMaxAF(double maxAF) {
        // The stored series is cleared so that all bars are recomputed with the new parameter.
        this.maxAF = maxAF;
        clearComputedData();
    }

    /**
     * Returns the value of the <code>ParabolicSAR.MaxAF</code> parameter.
     * 
     * @return The <code>ParabolicSAR.MaxAF</code> parameter.
     */
    public double getMaxAF() {
        return maxAF;
    }
    
    /**
     * Modifies the <code>ParabolicSAR.Step</code> parameter.
     * 
     * @param step
     *            New <code>ParabolicSAR.Step</code> parameter.
     */
    public void setStep(double step) {
        // As with setMaxAF, the stored series is cleared and all bars are recomputed.
        this.step = step;
        clearComputedData();
    }

    /**
     * Returns the value of the <code>ParabolicSAR.Step</code> parameter.
     * 
     * @return The <code>ParabolicSAR.Step</code> parameter.
     */
    public double getStep() {
        return step;
    }
    
    public double[] getLastNextsar(){
    	return lastNextsar;
    }

    private void clearComputedData() {
        lastNextsar = new double[0];
        lastPosition = new int[0];
        lastSip = new double[0];
        lastAf = new double[0];
        lastSar = new double[0];
    }

    /**
     * Computes the Parabolic SAR of the associated stock data set.
     * 
     * @return A double[] containing the Parabolic SAR values.
     */
    protected double[] computeIndicatorData() {
		// Nothing is computed while the owning indicator is not on a chart.
		if ( parabolicSARIndicator != null && parabolicSARIndicator.getChart() == null ) {
			return null;
		}
        
        if (getDataSetCount() == 0 || stockDS == null)
            return null;

        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        IlvDataSet openDataSet = stockDS.getOpenDataSet();
        
        
        final int count = highDataSet.getDataCount();
        if (count == 0)
            return null;
        // The cached series is reused, as a copy, when the bar count is unchanged and the last
        // high and low match lastHigh and lastLow.
        if (lastNextsar.length == count
        		&& lastHigh==highDataSet.getYData(highDataSet.getDataCount()-1)
        		&& lastLow==lowDataSet.getYData(lowDataSet.getDataCount()-1))
            return (double[]) lastNextsar.clone();
        if (lastNextsar.length > count)
            clearComputedData();
        
        // Only the last stored bar onward is recomputed, and earlier bars are kept. With 100
        // stored values and 101 bars, bars 99 and 100 are computed. With an unchanged count only
        // the last bar is redone.
        int indexToStartFrom=1;
        if (lastNextsar.length>1){
        	indexToStartFrom=lastNextsar.length-1;
        }
		

		// Arrays grow to the bar count and keep the computed prefix; bar 0 is then seeded again.
		if (lastNextsar.length<count ) {
			double []resDataSetTemp=new double[count];
			for(int i=0;i<lastNextsar.length;i++){
				resDataSetTemp[i]=lastNextsar[i];
			}
			lastNextsar=resDataSetTemp;
			
			int []positionTemp=new int[count];
			for(int i=0;i<lastPosition.length;i++){
				positionTemp[i]=lastPosition[i];
			}
			lastPosition=positionTemp;


			double []sipTemp=new double[count];
			for(int i=0;i<lastSip.length;i++){
				sipTemp[i]=lastSip[i];
			}
			lastSip=sipTemp;

			double []afTemp=new double[count];
			for(int i=0;i<lastAf.length;i++){
				afTemp[i]=lastAf[i];
			}
			lastAf=afTemp;


			double []sarTemp=new double[count];
			for(int i=0;i<lastSar.length;i++){
				sarTemp[i]=lastSar[i];
			}
			lastSar=sarTemp;
			
			//valori iniziali
			double high=highDataSet.getYData(0);
			// For prices above -9999, Math.max drops a single missing close or open. The low needs
			// explicit checks because Math.min would pick the marker.
			if (high==UNDEF){
				high=Math.max(closeDataSet.getYData(0),openDataSet.getYData(0));
			}
			double low=lowDataSet.getYData(0);
			if (low==UNDEF){
				double close=closeDataSet.getYData(0);
				double open=openDataSet.getYData(0);
				if(close!=UNDEF && open!=UNDEF){
					low=Math.min(close, open);
				}else if(close==UNDEF){
					low=open;
				}else
					low=close;
			}
			// The series always starts long at bar 0, with the extreme point at the bar's high,
			// the SAR at its low and AF at step.
			lastPosition[0]=1;
			lastSip[0] = high;
			lastNextsar[0] = low;
			lastAf[0]=step;
		}
		
		for(int i=indexToStartFrom; i < count; i++){
			
			// undefined high/low values (-9999) are replaced using close and open
			
			//dati high
			double hight1=highDataSet.getYData(i);
			if (hight1==-9999){
				hight1=Math.max(closeDataSet.getYData(i),openDataSet.getYData(i));
			}
			double hight0=highDataSet.getYData(i-1);
			if (hight0==-9999){
				hight0=Math.max(closeDataSet.getYData(i-1),openDataSet.getYData(i-1));
			}
			
			//dati low;
			double low1=lowDataSet.getYData(i);
			if (low1==-9999){
				
				double close1=closeDataSet.getYData(i);
				double open1=openDataSet.getYData(i);
				if(close1!=-9999 && open1!=-9999){
					low1=Math.min(close1, open1);
				}else if(close1==-9999){
					low1=open1;
				}else
					low1=close1;
			}
			double low0=lowDataSet.getYData(i-1);
			if (low0==-9999){
				
				double close0=closeDataSet.getYData(i-1);
				double open0=openDataSet.getYData(i-1);
				if(close0!=-9999 && open0!=-9999){
					low0=Math.min(close0, open0);
				}else if(close0==-9999){
					low0=open0;
				}else
					low0=close0;
			}
			
			
				
			//SETTAGGIO DEI DATI PRECEDENTI
						
			//il sar della candela i è uguale al nextsar della candela precedente
			lastSar[i] = lastNextsar[i-1];
				
			
			// lastSar[i] is the SAR projected from bar i-1; position 1 is long and 0 is short.
			if (lastPosition[i-1]==1){//sono LONG
    			// A low below the SAR reverses to short: the extreme point becomes this low and AF
    			// restarts at step.
    			if(low1<lastSar[i]){//cambio
    				
    				//i dati della candela che mi li ha fatti cambiare sono
    				//sip e af
    				lastPosition[i]=0;
    				lastSip[i] = low1;
    				lastAf[i]=step;
    				lastNextsar[i] = Math.max(hight1,
							Math.max(hight0, lastSip[i-1]+lastAf[i]*(lastSip[i]-lastSip[i-1])));
    				
    			}else{//sono ancora long
    				lastPosition[i]=1;
    				if (hight1 > lastSip[i-1]){
    					lastSip[i]=hight1;
    					// AF grows by step on each new extreme and is capped at maxAF. With 0.02
    					// and 0.2 it goes 0.02, 0.04, and so on, reaching 0.2 on the ninth new
    					// high after a reversal.
    					lastAf[i]=Math.min(lastAf[i-1]+step, maxAF);//se l'mppata è nuovo max allora incremento af
    				}else{
    					lastSip[i]=lastSip[i-1];
    					lastAf[i]=lastAf[i-1];
    				}
    				
    				// The next SAR moves AF of the way toward the extreme but never above the last
    				// two lows. SAR 10, extreme 12 and AF 0.04 give 10.08.
    				lastNextsar[i]=Math.min(low1,
							Math.min(low0, lastSar[i]+lastAf[i]*(lastSip[i]-lastSar[i])));
    					
    				
    			}
			}else if (lastPosition[i-1]==0){//sono SHORT
				// A high above the SAR reverses to long: the extreme point becomes this high and
				// AF restarts at step.
				if(hight1 > lastSar[i]){//cambio
					
					//i dati della candela che mi li ha fatti cambiare sono
    				//sip e af
					lastPosition[i]=1;
					lastSip[i] = hight1;
					lastAf[i]=step;
					lastNextsar[i] = Math.min(low1,
							Math.min(low0, lastSip[i-1] + lastAf[i]*(lastSip[i]-lastSip[i-1])));
					
				}else{//sono ancora short
					lastPosition[i]=0;
					if (low1 < lastSip[i-1]){
						lastSip[i]=low1;
						lastAf[i]=Math.min(lastAf[i-1]+step, maxAF);//se l'mppata è nuovo max allora incremento af
    				}else{
    					lastSip[i]=lastSip[i-1];
    					lastAf[i]=lastAf[i-1];
    				}
					
					// Mirror of the long case: the next SAR never drops below the last two highs.
					lastNextsar[i] = Math.max(hight1,
							Math.max(hight0, lastSar[i] + lastAf[i]*(lastSip[i]-lastSar[i])));
					
				}
			
			}
		}
		// The internal array is returned, not a copy, unlike the cache hit above.
		return lastNextsar ;
	}
}
