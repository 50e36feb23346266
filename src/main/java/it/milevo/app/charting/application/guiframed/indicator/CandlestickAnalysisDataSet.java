package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

/**
 * A <code>IlvDataSet</code> for the the patterns indicator.
 */
class CandlestickAnalysisDataSet
  extends IndicatorDataSet {

  /**
   * Pattern type code; it chooses which IndicatorUtil routine computes the data and whether
   * tolerance is used.
   */
  int type;
  double tolerance;
  double tick;
  /**
   * Previous results handed to every IndicatorUtil call; clear() empties it when the source data
   * sets are replaced.
   */
  PatternData lastRes = new PatternData(null);
  CandlestickAnalysisIndicator caIndicator;
  /**
   * Creates a new pattern data set with given tolerance, pattern type
   * and tick, bound to the given indicator.
   * @param tolerance
   * @param type
   */
  public CandlestickAnalysisDataSet(double tolerance,
                                    int type, double tick,
                                    CandlestickAnalysisIndicator caIndicator) {
	  // caIndicator can only be assigned after this(...), so it is still null while the chained
	  // constructor runs setTolerance.
	  this(null, tolerance, type, tick);
	  this.caIndicator = caIndicator;
  }

  /**
   * Creates a new pattern data set with given source data set,
   * tolerance, pattern type and tick.
   */
  public CandlestickAnalysisDataSet(IlvDataSet closeDataSet, double p, int type, double tick) {
    // With no close data set the data set starts with no sources; they are set later through
    // setDataSets.
    super(closeDataSet == null ?
          null :
          new IlvDataSet[] { closeDataSet });
    // Four sources are read by index 0 to 3 in computeIndicatorData.
    setMaxDataSetCount(4);
    this.type = type;
    // Goes through the setter so the 0 to 10 range check applies here too.
    setTolerance(p);
    this.tick = tick;
  }

  //--------------------------------------------------------------------------
  // Properties
  //--------------------------------------------------------------------------

  /**
   * Returns the tolerance.
   */
  public double getTolerance() {
    return tolerance;
  }

  /**
   * Sets the tolerance.
   * @exception IllegalArgumentException if <code>p</code> is < 0 or > 10.
   */
  public void setTolerance(double p)
    throws IllegalArgumentException {

	// Both ends are allowed: 0 and 10 are accepted, 10.01 is not. A rejected value leaves the old
	// tolerance and does not recompute.
	if(p<0 || p > 10)
		throw new IllegalArgumentException("Tolerance must be comprised between 0 and 10");
    this.tolerance = p;
    // Recompute before firing the event so the repaint uses data for the new tolerance.
    updateIndicatorData();
    // Fires an event for the renderer to be repainted
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  /*
   * @see it.milevo.app.charting.application.guiframed.indicator.IndicatorDataSet#getIndicatorName()
   */
  protected String getIndicatorName() {
    return "Pattern";
  }
  
  public double [] getLastResDouble(){
	  return lastRes.getLastRes();
  }
  
  public void clear(){
	  lastRes.clear();
  }

  /*
   * Computes the new data of this data set.
   */
  protected double[] computeIndicatorData() {
	// While the bound indicator has no chart there is nothing to compute.
	if( caIndicator!=null ){
		if( caIndicator.getChart() == null )
			return null;
	}
    if(getDataSetCount() == 0)
      return null;

    // Indices follow the order set in refresh(): 0 high, 1 low, 2 close, 3 open.
    IndicatorData data = IndicatorData.get(getDataSet(0));
    IndicatorData data2 = IndicatorData.get(getDataSet(1));
    IndicatorData data3 = IndicatorData.get(getDataSet(2));
    IndicatorData data4 = IndicatorData.get(getDataSet(3));

    if(data3 == null || data == null || data2 == null || data4 == null)
        return null;
    // Counts are compared in pairs, 0 with 2 and 1 with 3; the two pairs are not compared with
    // each other.
    if(data3.dataCount != data.dataCount || data2.dataCount != data4.dataCount)
        return null;

    double[]  doubleArray = null;
    // Type 0 uses the doji routine. Types 1 to 4, 11 and 12 use tolerance. Every other type goes
    // to the simple routine, which takes no tolerance.
    if(type == 0){
      // get data
      doubleArray = IndicatorUtil.computeDojiPatternIndicator(
                               data,
                               data2,
                               data3,
                               data4,
                               lastRes,
                               tolerance,
                               type, tick);
    }
    else if(type == 1 ||
    		type == 2 ||
    		type == 4 ||
    		type == 3 ||
    		type == 11 ||
    		type == 12
    		){
        // get data
        doubleArray = IndicatorUtil.computePatternIndicator(
                                 data,
                                 data2,
                                 data3,
                                 data4,
                                 lastRes,
                                 tolerance,
                                 type, tick);
      }
    else{
        // get data
        doubleArray = IndicatorUtil.computeSimplePatternIndicator(
                                 data,
                                 data2,
                                 data3,
                                 data4,
                                 lastRes,
                                 type, tick);
    }
    return doubleArray;
  }
}
