package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

/**
 * 
 * Renderer del benchmark che delega all'indicatore la promozione a benchmark principale.
 * 
 *
 */
public class BenchMarkRenderer extends IlvPolylineChartRenderer{

    BenchMarkIndicator indicator;

    public BenchMarkRenderer(BenchMarkIndicator indicatore) {
        indicator=indicatore;
    }

    /**
     * Promotion is handled by the indicator given at construction; a null indicator fails here,
     * not in the constructor.
     */
    public void becomePrincipalBenchmark(IlvStyle style){
        indicator.becomePrincipalBenchmark(style);
    }
}
