package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 *
 * Class that produces Parabolic SAR Data Sources.
 *
 */
public class ParabolicSARDataSource extends IlvAbstractDataSource {
    IlvChart chart;
    ParabolicSARDataSet parabolicSARDataSet;

    /**
     * Defaults handed to every data set this source creates.
     */
    double maxAF = 0.2;
    double step = 0.02;

    ParabolicSARIndicator parabolicSARIndicator;
	 	
    public ParabolicSARDataSource(IlvChart chart,ParabolicSARIndicator parabolicSARIndicator) {
        this.chart = chart;
        this.parabolicSARIndicator = parabolicSARIndicator;
    }

    /**
     * Each call builds a new data set, so all bars are recomputed with the current parameters. A
     * null stockDS leaves the source without data sets.
     */
    public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart,
            IlvStyle style) {
        IlvDataSet dataSets[] = null;
        if (stockDS != null) {
            parabolicSARDataSet = new ParabolicSARDataSet(stockDS, maxAF, step, parabolicSARIndicator);
            dataSets = new IlvDataSet[] {parabolicSARDataSet };
        }
        // Add or remove data set from the data source.
        getDataSetList().setDataSets(dataSets);
    }

    /**
     * Modifies the <code>params.MaxAF</code> parameter.
     * 
     * @param maxAF
     *            New <code>params.MaxAF</code> parameter.
     */
    public void setMaxAF(double maxAF) {
        // Kept here as well so that data sets created later start with the new value.
        this.maxAF = maxAF;
        if (parabolicSARDataSet != null){
        	parabolicSARDataSet.setMaxAF(maxAF);
        }
    }

    /**
     * Returns the value of the <code>params.MaxAF</code> parameter.
     * 
     * @return The <code>params.MaxAF</code> parameter.
     */
    public double getMaxAF() {
        return maxAF;
    }
    
    /**
     * Modifies the <code>params.Step</code> parameter.
     * 
     * @param step
     *            New <code>params.Step</code> parameter.
     */
    public void setStep(double step) {
        this.step = step;
        if (parabolicSARDataSet != null){
        	parabolicSARDataSet.setStep(step);
        }
    }

    /**
     * Returns the value of the <code>params.Step</code> parameter.
     * 
     * @return The <code>params.Step</code> parameter.
     */
    public double getStep() {
        return step;
    }    


    public ParabolicSARDataSet getParabolicSARDataSet() {
        return parabolicSARDataSet;
    }
}
