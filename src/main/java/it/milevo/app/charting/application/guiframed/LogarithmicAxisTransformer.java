/*
 * Axis transformer that maps values to their natural logarithm and maps them back by raising e to
 * the transformed value.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvDataInterval;

  public class LogarithmicAxisTransformer
      extends IlvAxisTransformer
  {
    protected LogarithmicAxisTransformer()
    {
      super();
      transformerChanged();
    }

    public double apply(double value) throws IlvAxisTransformerException
    {
      return Math.log(value);
    }

    public double inverse(double value) throws IlvAxisTransformerException
    {
      return Math.pow(Math.E,value);
    }
    
    /**
     * Accepts only intervals with both ends positive, since Math.log returns -Infinity for 0 and
     * NaN for negative values.
     */
    public boolean validateInterval(IlvDataInterval itv)
    {
      boolean val = false;
      
      if(itv.getMin() > 0 && itv.getMax() > 0)
        val = true;
      else
        val = false;
      
      return val;
    }
  }
