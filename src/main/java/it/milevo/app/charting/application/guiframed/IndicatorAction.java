/*
 * Swing action tied to one technical indicator and named after it. Its enabled state follows
 * whether the data source holds any data sets, and subclasses supply actionPerformed.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.data.IlvDataSource;

import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;

import javax.swing.AbstractAction;

public abstract class IndicatorAction extends AbstractAction {
    protected TechnicalIndicator indicator;
    private IlvDataSource dataSource;

    public IndicatorAction(TechnicalIndicator indicator, IlvDataSource dataSource) {
        super(indicator.getName());
        this.dataSource = dataSource;
        this.indicator = indicator;
    }

    /**
     * The state is recomputed only when this is called; a data set count of zero disables the
     * action.
     */
    public void updateEnabled() {
        boolean enabled = dataSource.getDataSetCount() > 0;
        setEnabled(enabled);
    }

    public final TechnicalIndicator getIndicator() {
        return indicator;
    }

}
