/*
 * Builds the running Williams Accumulation/Distribution line from the high, low and close series
 * of a stock data source, as an indicator with one output. Results are cached in lastRes together
 * with the last bar's high, low and close. An unchanged bar count and last bar returns a copy of
 * the cache; otherwise the array grows to the new count and only the tail is recomputed.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 * This class computes the data points of the Williams Accumulation/Distribution index. 
 *
 */
class ADDataSet extends IndicatorDataSet {
  StockDataFramed stockDS;
  int type;
  double[] lastRes = new double[0];
  /**
   * The last bar's values at the time of the previous run, compared to detect an unchanged series;
   * -1 until the first run.
   */
  double lastHigh = -1;
  double lastLow = -1;
  double lastClose = -1;
  ADIndicator adIndicator;

  public ADDataSet(StockDataFramed stockDS, ADIndicator adIndicator) {
    super(new IlvDataSet[] {stockDS.getCloseDataSet()});
    setMaxDataSetCount(1);
    this.stockDS = stockDS;
    this.adIndicator = adIndicator;
    this.updateIndicatorData();     
  }

  @Override
  protected String getIndicatorName() {
    if (getDataSetCount() == 0)
      return null;
    return " Williams A/D";
  }

  @Override
  protected double[] computeIndicatorData() {
      
    // An indicator that is not attached to a chart yields no data.
    if (adIndicator != null && adIndicator.getChart() == null)
      return null;

    if (getDataSetCount() == 0 || stockDS == null) 
	  return null;

    IlvDataSet highDataSet =  stockDS.getHighDataSet();
    IlvDataSet	lowDataSet =  stockDS.getLowDataSet();
    IlvDataSet  closeDataSet = stockDS.getCloseDataSet();

    int count = highDataSet.getDataCount();
    
	// situation when receieved data is not correct     
    if (count == 0){
        return null;
    }
    
    // optimisation     
    if (lastRes.length == count) {
       if (lastHigh == highDataSet.getYData(highDataSet.getDataCount()-1)
        && lastLow  == lowDataSet.getYData(lowDataSet.getDataCount()-1)
        && lastClose == closeDataSet.getYData(closeDataSet.getDataCount()-1))
         return (double[])lastRes.clone();
    }          
    lastHigh = highDataSet.getYData(highDataSet.getDataCount()-1);
    lastLow = lowDataSet.getYData(lowDataSet.getDataCount()-1);
    lastClose = closeDataSet.getYData(closeDataSet.getDataCount()-1);
    
    int indexToStartFrom = 1;
    // each time the updateIndicatorData() is called, this method is called as well
    // not the whole computation will be done, just the newly added data 
    if (lastRes.length > 1) {
       indexToStartFrom = lastRes.length-1;
    }
    if (lastRes.length < count) {
       double[] resDataSetTemp = new double[count];
       for (int i = 0; i < lastRes.length; i++)
          resDataSetTemp[i] = lastRes[i];
       lastRes = resDataSetTemp;
       // The line starts at 0 on the first bar.
       lastRes[0] = 0;
    }                                             

    for (int i = indexToStartFrom; i < count; i++) {
        // On an up close the bar adds close minus the lower of low and previous close; on a down
        // close it adds close minus the higher of high and previous close; on an equal close it
        // carries the previous total. With a previous close of 10, a close of 11 and a low of
        // 10.5, the bar adds 1.
        if (closeDataSet.getYData(i) > closeDataSet.getYData(i-1))
           lastRes[i] = closeDataSet.getYData(i) -
             Math.min(lowDataSet.getYData(i), closeDataSet.getYData(i-1)) + lastRes[i-1];
        else if (closeDataSet.getYData(i) < closeDataSet.getYData(i-1))
           lastRes[i] = closeDataSet.getYData(i) -
             Math.max(highDataSet.getYData(i), closeDataSet.getYData(i-1)) + lastRes[i-1];
        else
           lastRes[i] = lastRes[i-1];
     }         
 	 return lastRes;
  }
}
