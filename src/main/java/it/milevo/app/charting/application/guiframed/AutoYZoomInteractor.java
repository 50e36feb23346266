/*
 * Zoom interactor that zooms only in and only along X, keeping a minimum width. It then resets the
 * Y axes according to the scale mode of the attached technical indicator.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.interactor.IlvChartZoomInteractor;

import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;

class AutoYZoomInteractor extends IlvChartZoomInteractor {

  private FramedChart framedChart;
  private TechnicalIndicator indicator;

  public AutoYZoomInteractor(FramedChart framedChart) {
    this.framedChart = framedChart;
    setZoomOutAllowed(false);
    setYZoomAllowed(false);

  }

  protected void doIt() {
    IlvDataWindow w = getZoomedDataWindow();
    // Keeps the zoomed X range at least 4 wide around its centre; for example, a 10..11 selection
    // becomes 8.5..12.5.
    if (w.xRange.getLength() < 4) {
      double mid = (w.getXMax() + w.getXMin()) / 2;
      w.xRange.set(mid - 2, mid + 2);
    }
    StockUtil.performAnimatedZoom(getChart(), getYAxisIndex(), w.xRange, getAnimationStep());

    if (indicator != null) {
      // Static mode pins every Y axis to the fixed visible bounds of the indicator.
      if (!indicator.isYResizing()) { // static scale mode
        for (int i = 0; i < getChart().getYAxisCount(); i++) {
          getChart().getYAxis(i).setVisibleMax(indicator.getStaticVisibleMax());
          getChart().getYAxis(i).setVisibleMin(indicator.getStaticVisibleMin());
        }
      } else if (indicator.isZeroCentered()) {
        // Zero-centred mode makes every Y axis symmetric around 0, using the larger absolute bound
        // of the zoomed axis; for example, visible -3..5 becomes -5..5.
        double maxVisibleAbs = Math.abs(getChart().getYAxis(getYAxisIndex()).getVisibleMax());
        double minVisibleAbs = Math.abs(getChart().getYAxis(getYAxisIndex()).getVisibleMin());
        if (maxVisibleAbs < minVisibleAbs) {
          maxVisibleAbs = minVisibleAbs;
        }
        for (int i = 0; i < getChart().getYAxisCount(); i++) {
          getChart().getYAxis(i).setDataRange(-maxVisibleAbs, maxVisibleAbs);
          getChart().getYAxis(i).setVisibleRange(-maxVisibleAbs, maxVisibleAbs);
        }

      }
    }
  }

  public void setIndicator(TechnicalIndicator indicator) {
    this.indicator = indicator;
  }

}
