/*
 * Computes a standard deviation series over a fixed period from a single source data set, scaled
 * by an integer multiplier, for StandardDeviationIndicator. The result is cached, and when the
 * source keeps its length and its last value, a copy of the cached array is returned. refresh()
 * clears the cache, and changing the multiplier recomputes the series and then fires a contents
 * event.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

class StandardDeviationDataSet extends PeriodDataSet {
			double[] lastRes = null;
			double[] lastData;
			StandardDeviationIndicator standardDeviationIndicator;
			private int moltiplicatore = 0;




		public StandardDeviationDataSet(int period,int molt, StandardDeviationIndicator standardDeviationIndicator) {


           // This constructor starts without a source data set and stores molt without the
           // positive check that setMoltiplicatore applies.
           this(null, period);
           this.standardDeviationIndicator = standardDeviationIndicator;
           this.moltiplicatore = molt;

        }

        public StandardDeviationDataSet(IlvDataSet dataSet, int period) {


            super((dataSet == null)? null
                            : new IlvDataSet[] { dataSet },
                    period);
            // Only one source is accepted, which matches computeIndicatorData, since it reads only
            // getDataSet(0).
            setMaxDataSetCount(1);


       }



         public int getMoltiplicatore() {
         return moltiplicatore;
         }

         public void setMoltiplicatore(int m) {
             if (m <= 0)
             throw new IllegalArgumentException("m must be strictly positive");
             moltiplicatore = m;

             // Recomputing before the event is fired lets listeners read the new values when they
             // are notified.
             updateIndicatorData();
             fireDataSetContentsEvent(new DataSetContentsEvent(this));
         }

         public double[] getLastResDouble() {
          return lastRes;

         }

       protected void refresh() {

            lastRes = null;
            lastData = null;

      }

            protected String getIndicatorName() {

                 return " Standard Deviation" + "(" + getPeriod() + ")";

            }


        protected double[] computeIndicatorData() {


            // A zero period or a missing source gives null instead of a series.
            if ((getPeriod() == 0) || (getDataSetCount() == 0))
                return null;

            IndicatorData data = IndicatorData.get(getDataSet(0));

             if (data == null) return null;

                // Same data as the last computation: return a copy of the cached result
                if (lastData != null
                    && lastData.length == data.dataCount
                    && lastData[lastData.length - 1] == data.data[lastData.length - 1])
                    return (double[])lastRes.clone();

                // This line is reached when there is no cache, or when the source count or its
                // value at the last cached index has changed; the fresh array is stored and
                // returned without copying, so callers and getLastResDouble share it.
                lastData = data.data;
                lastRes = IndicatorUtil.computeStdDev(data, getPeriod(), lastRes,moltiplicatore);



            return ((double[])(lastRes)) ;


            }

        }
