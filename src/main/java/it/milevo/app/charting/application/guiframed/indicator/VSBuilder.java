/*
 * Builds historical-volatility indicators for a framed chart and keeps each one it creates in
 * IndicatorsAdded, so builder-wide changes such as label colour reach all of them. Every indicator
 * from one builder shares a single MultiValuesDisplayer, whose button displayer is bound to this
 * builder.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class VSBuilder
    extends TechnicalIndicatorBuilder {

  protected MultiValuesDisplayer multiValuesDisplayer;
  int indicatorCounter = 0;
  private FramedChart framedChart;

  public VSBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
    super(stockDS,
	  true,
	  labelsFont,
	  labelsColor);

    multiValuesDisplayer = new MultiValuesDisplayer();
    // buttonValueDisplayer is an inherited field; it is built from the constructor argument, so it
    // does not depend on the framedChart field that is assigned below.
    buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),
						    framedChart,
						    this);
    multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
    this.framedChart = framedChart;
  }

  public TechnicalIndicator createIndicator() {
    // Each new indicator starts with period 100 and with the builder's font, colour and stock
    // data.
    VSIndicator vsIndicator = new VSIndicator(framedChart,
					      getStockDS(),
					      100,
					      getLabelsFont(),
					      getLabelsColor(),
					      this);

    vsIndicator.setPlugOnMainChart(isPlugOnMainChart());
    vsIndicator.setMultiIndicatorOnSameChart(true);

    // Colours cycle through COLOR_CHOOSER by creation count: with five colours, the sixth
    // indicator reuses the first.
    vsIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter % COLOR_CHOOSER.length]);
    indicatorCounter++;
    IndicatorsAdded.add(vsIndicator);
    return (vsIndicator);
  }

  public String getLabelName() {
    return ("Historical Volatility");
  }

  public ValuesDisplayer getMultiValuesDisplayer() {
    return multiValuesDisplayer;
  }

  public void setLabelsColor(Color labelsColor) {
    super.setLabelsColor(labelsColor);
    // Pushes the new colour to each created indicator and refreshes its displayer, if it has one,
    // so the labels already shown repaint.
    Iterator indicatorsiter = IndicatorsAdded.iterator();
    while (indicatorsiter.hasNext()) {
      TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
      indicator.setLabelsColor(labelsColor);
      if (indicator.getValuesDisplayer() != null) {
	indicator.getValuesDisplayer().notifyChange();
      }
    }
  }

}
