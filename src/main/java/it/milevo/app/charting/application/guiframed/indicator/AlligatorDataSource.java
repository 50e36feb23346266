/*
 * Chart data source holding the three Alligator lines. The constructor stores a period and a shift
 * for each line, and each setPriceDataSet call cleans the previous data sets and builds three new
 * ones from the given high and low series.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

class AlligatorDataSource extends IlvAbstractDataSource {
    int jowsPeriod;
    int teethPeriod;
    int lipsPeriod;
    int jowsShift;
    int teethShift;
    int lipsShift;
    
    AlligatorDataSet    jowsds;
    AlligatorDataSet    teethds;
    AlligatorDataSet    lipsds;
    
    public AlligatorDataSource(int jp, int tp, int lp, int js, int ts, int ls)
    {
        jowsPeriod = jp;
        teethPeriod = tp;
        lipsPeriod = lp;
        jowsShift = js;
        teethShift = ts;
        lipsShift = ls;
    }
    
    /**
     * These getters return null until setPriceDataSet has received both series.
     */
    public IndicatorDataSet getJowsds() {
        return jowsds;
    }

    public IndicatorDataSet getTeethds() {
        return teethds;
    }

    public IndicatorDataSet getLipsds() {
        return lipsds;
    }
    
    /*
     * The shared method to setup the data source dataset
     */
    public void setPriceDataSet(IlvDataSet highDataSet, IlvDataSet lowDataSet)
    {
    	// Old sets are cleaned and released before new ones are built, so the replaced sets drop
    	// their intermediate data and input series.
    	if (jowsds  != null ) { jowsds.clean()  ; jowsds = null ;  } ;
    	if (teethds != null ) { teethds.clean() ;teethds= null;    } ;
    	if (lipsds  != null ) { lipsds.clean()  ;lipsds= null ;    } ;
    	
    	IlvDataSet[] dataSets = null;
        if (highDataSet != null && lowDataSet != null)
        {
            // The order jaws, teeth, lips goes with the type codes 0, 1, 2; if either series is
            // null, the list is cleared instead.
            dataSets = new IlvDataSet[]{jowsds = new AlligatorDataSet(highDataSet, lowDataSet, jowsPeriod, jowsShift, 0),
                                        teethds = new AlligatorDataSet(highDataSet, lowDataSet, teethPeriod, teethShift, 1),
                                        lipsds = new AlligatorDataSet(highDataSet, lowDataSet, lipsPeriod, lipsShift, 2)};
        }
        getDataSetList().setDataSets(dataSets);
    }
}
