/*
 * Bounded range model over 0 to Integer.MAX_VALUE that keeps a chart and its
 * BusinessTimeAxisTransformer. If the chart's x axis shows its whole data range at construction,
 * the extent is set to the maximum so the model spans everything.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;

import javax.swing.DefaultBoundedRangeModel;

public class MarketAwareBoundedModel extends DefaultBoundedRangeModel
{
  private BusinessTimeAxisTransformer transformer;
  IlvChart                         chart; 
  
  public MarketAwareBoundedModel(IlvChart chart,BusinessTimeAxisTransformer transformer)
  {
    super(0,0,0,Integer.MAX_VALUE);
    this.transformer = transformer;
    this.chart       = chart;
    
    IlvAxis x = chart.getXAxis();
    
    if(x.getVisibleRange().equals(x.getDataRange()))
      setExtent(getMaximum());
  }

  /**
   * This constructor leaves transformer and chart null, so getTransformer returns null for models
   * built this way.
   */
  public MarketAwareBoundedModel(int value, int extent, int min, int max, StockDataFramed data)
  {
    super(value,extent,min,max);
  }

  public BusinessTimeAxisTransformer getTransformer()
  {
    return transformer;
  }

  public void setValue(int n)
  {
    super.setValue(n);
  }
  
  public int getValue()
  {
    return super.getValue();
  }
}
