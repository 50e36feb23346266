/*
 * Historical-volatility chart indicator that owns a VSDataSet fed by the stock's close prices. It
 * draws that data set with a polyline renderer and shows its values in a header panel and in a
 * last-value scale annotation. attach creates the renderer, binds the data through refresh and
 * only then adds the renderer to the chart; detach undoes these steps. Line colour is held in
 * paintLineColor until a renderer exists and is read from the renderer's style after that. The
 * stampa and copia properties act as one-shot actions that export time, volatility and close rows
 * as text.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class VSIndicator
    extends TechnicalIndicator {
  /**
   * Null until attach and again after detach, so the methods that may run while detached test it
   * first.
   */
  IlvChartRenderer renderer;
  VSDataSet vSDataSet;
  Color paintLineColor = VS_COLOR;
  /**
   * Built lazily by getLastValueAnnotations; while it is null, the colour and value updates that
   * depend on it are skipped.
   */
  private IlvScaleAnnotation[] annotations;
  VSBuilder vSBuilder;
  private FramedChart fc;

  public VSIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor, VSBuilder vSBuilder) {
    super(stockDS,
	  labelsFont,
	  labelsColor);
    // The data set holds this indicator so it can return no data while the indicator is detached.
    vSDataSet = new VSDataSet(period, framedChart, this);
    fc = framedChart;
    setValuesDisplayer(new VSDisplayPanel());
    this.vSBuilder = vSBuilder;
  }

  public ValuesDisplayer getMultiValuesDisplayer() {
    return vSBuilder.getMultiValuesDisplayer();
  }

  public void setPeriod(int period) {
    vSDataSet.setPeriod(period);
    // refresh discards results computed for the old period before the change is announced.
    refresh();
    notifyChange();
  }

  public int getPeriod() {
    return vSDataSet.getPeriod();
  }

  public void setPaintLineColor(Color color) {
    paintLineColor = color;
    // Keeps the last-value label, the drawn line and the header in step with the new colour; parts
    // not yet created are skipped and take the colour from paintLineColor when they are made.
    if (annotations != null) {
      annotations[0].getLabelRenderer().setBackground(color);
    }
    if (renderer != null) {
      renderer.setStyle(0,
			IlvStyle.createStroked(color));
    }
    notifyChange();
  }

  public Color getPaintLineColor() {
    // Before attach only the stored colour exists; after attach the renderer's style is what is
    // drawn, so that colour is the one returned.
    if (renderer == null) {
      return paintLineColor;
    }
    else {
      return renderer.getStyle(0).getStrokeColor();
    }
  }

  public void attach(IlvChart chart) {
    super.attach(chart);

    // The renderer takes the current colour, and refresh runs before addRenderer so the chart
    // receives a renderer that already holds the volatility data.
    renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
    BasicStroke ovestiroke = new BasicStroke(1.0f,
					     BasicStroke.CAP_BUTT,
					     BasicStroke.JOIN_BEVEL,
					     10.0f,
					     new float[]{4.0f},
					     0.0f);
    refresh();
    chart.addRenderer(renderer);
  }

  public void detach() {
    if (chart != null) {
      chart.removeRenderer(renderer);
      renderer.getDataSource().setDataSets(null);
      renderer = null;
    }
    super.detach();
  }

  public void refresh() {
    IlvDataSet priceDataSet;
    priceDataSet = stockDS.getCloseDataSet();

    // With no close prices, both the data set and the renderer are emptied so nothing stale is
    // drawn.
    if (priceDataSet == null) {
      vSDataSet.setDataSets(null);
      if (renderer != null) {
	renderer.getDataSource().setDataSets(null);
      }
    }
    else {
      // Cached results are dropped before rebinding so the next computation starts fresh for the
      // new input.
      vSDataSet.refresh();
      vSDataSet.setDataSets(new IlvDataSet[]{priceDataSet});

      // Adding only to an empty source keeps repeated refresh calls from adding vSDataSet to the
      // renderer more than once.
      if (renderer != null &&
	  renderer.getDataSource().getDataSetCount() == 0) {
	renderer.getDataSource()
	    .addDataSet(vSDataSet);
      }
    }
  }

  public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
    // Before attach there is no renderer, so no point can be highlighted.
    return renderer == null ? null : renderer.getDisplayPoint(vSDataSet, dataIdx);
  }

  public String getName() {
    return (" Historical Volatility(" + vSDataSet.getPeriod() + ") ");
  }

  /**
   *
   * The DataSet with the historical volatility values
   *
   */
  public IlvDataSet getMainDataSet() {
    return vSDataSet;
  }

  /**
   * Header panel: a horizontal box holding the icon, the indicator name, a 6-pixel gap and a
   * fixed-width (420) value label; displayValue adds or removes the box according to isShowHeader.
   */
  class VSDisplayPanel
      extends ValuesDisplayer {
    private final int WIDTH_HOUR = 420;
    JLabel vsLabel;
    /**
     * The pattern allows at most four fraction digits, and no magnitude symbol is used.
     */
    private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
    private JLabel indicatorName;
    private Box box;

    public VSDisplayPanel() {
      super(true,
	    new BorderLayout(),
	    fc);
      format.setUseMagnitudeSimbol(false);
      box = Box.createHorizontalBox();
      setOpaque(false);

      createIcon(box,
		 VSIndicator.this);

      indicatorName = createLabel(VSIndicator.this.getName() + ":");

      box.add(indicatorName);
      box.add(Box.createHorizontalStrut(6));

      vsLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, VSIndicator.this.getLabelsFont(), paintLineColor);

      box.add(vsLabel);
    }

    public void displayValue(IlvDisplayPoint dp) {
      // On any other frame the value label shows a fixed notice, and the header is shown or hidden
      // before the method returns without looking up a point.
      if (fc.getFrameSelected() != 9) { //solo in TimeFrame 1D
	vsLabel.setText("LA VOLATILITA' STORICA E' VISUALIZZABILE SOLO SU TIMEFRAME GIORNALIERO");
	if (VSIndicator.this.isShowHeader()) {
	  add(box);
	}
	else {
	  remove(box);
	}
	return;
      }
      if (dp == null) {
	clean();
      }
      else {
	int idx = dp.getIndex();
	// An index past the computed series leaves the label as it was and also skips the header
	// update below.
	if (idx >= vSDataSet.getDataCount()) {
	  return;
	}
	double value = vSDataSet.getYData(idx);
	vsLabel.setText(format.formatValue(value));

      }
      if (VSIndicator.this.isShowHeader()) {
	add(box);
      }
      else {
	remove(box);
      }
    }

    public void notifyChange() {
      // Rebuilds the name so a period change shows up, then recolours the value label from the
      // line colour and the name label from the labels colour.
      indicatorName.setText(VSIndicator.this.getName() + ":");
      vsLabel.setForeground(VSIndicator.this.getPaintLineColor()); //colore etichetta dei valori
      indicatorName.setForeground(VSIndicator.this.getLabelsColor()); //colore etichetta T del volatilita
    }

    public void clean() {
      vsLabel.setText("");
    }

    private JLabel createLabel(String text) {
      JLabel label = new JLabel(text);
      label.setForeground(VSIndicator.this.getLabelsColor());
      label.setFont(VSIndicator.this.getLabelsFont());
      return label;
    }

    public ArrayList getTooltipList() {
      // Entries pair a colour with the text that follows it: labels colour and name, then line
      // colour and value, then the literal "NL".
      ArrayList tooltip = new ArrayList();
      tooltip.add(VSIndicator.this.getLabelsColor());
      tooltip.add(indicatorName.getText() + " ");
      tooltip.add(VSIndicator.this.getPaintLineColor());
      tooltip.add(vsLabel.getText());
      tooltip.add("NL");
      return tooltip;
    }

  }

  public IlvScaleAnnotation[] getLastValueAnnotations() {
    // Created once and cached; the label's background follows the line colour and is painted
    // opaque.
    if (annotations == null) {
      IlvScaleAnnotation vsAnnotation = new IlvScaleAnnotation(0, null);
      IlvLabelRenderer labelRenderer = vsAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getPaintLineColor());
      labelRenderer.setOpaque(true);
      annotations = new IlvScaleAnnotation[]{vsAnnotation};
    }
    return annotations;
  }

  /*----- IlvDataSource listener -----*/

  public void dataSourceChanged(DataSourceEvent event) {
    // Moves the annotation to the last volatility value; for example, a series of 120 points uses
    // index 119. Skipped when there is no annotation yet or no data.
    if (annotations != null && vSDataSet != null && vSDataSet.getDataCount() > 0) {
      double newDiMinusValue = vSDataSet.getYData(vSDataSet.getDataCount() - 1);
      if (annotations[0].getValue() != newDiMinusValue) {
	annotations[0].setValue(newDiMinusValue);
      }
    }
  }

  /**
   * Always false, so the property never stays set and each write of true triggers a new export.
   */
  public boolean isStampa() {
    return false;
  }

  public void setStampa(boolean stampa) {
    if (stampa) {
      // Exports only when attached. Each row pairs the time, volatility and close at the same
      // index, up to the shorter of the time and volatility arrays.
      IlvDataSet ds = stockDS.getCloseDataSet();
      if (chart != null && vSDataSet != null) {
	double[] valoriY = vSDataSet.getData().getYValues();
	double[] valoriX = vSDataSet.getData().getXValues();
	double[] close = ds.getData().getYValues();
	IlvScale scala = chart.getYScale(1); //recupero la scala 1 (in teoria se e' una scala indicatore - non mi interessa ma messo in caso)
	if (scala == null) {
	  scala = chart.getYScale(0); //recupero la scala 0 (de numeri)
	}
	LabelFormat formato = fc.getPrintFormat();
	// The buffer starts with the symbol, indicator name and period, then a tab-separated header
	// and one row per point; it is written by PrintDebugUtil.printFile along with the symbol and
	// the frame.
	try {
	  StringBuffer buffer = new StringBuffer();
	  String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(fc.instrumentId);
	  double frameSelected = fc.getFrameSelected();
	  buffer.append(strumento + "\r\n\r\n");
	  buffer.append("Indicator: " + getName() + "\r\n\r\n");
	  buffer.append("period: " + getPeriod() + "\r\n\r\n");

	  buffer.append("time\tHist. Vol.\tclose\r\n\r\n");
	  for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
	    String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
	    String tempo = formato.formatValue(valoriX[i]);
	    String valClose = PrintDebugUtil.numberFormat.format(close[i]);
	    buffer.append(tempo + "\t" + valore + "        \t" + valClose + "\r\n");
	  }
	  PrintDebugUtil.printFile(buffer, strumento, frameSelected);

	}
	catch (Exception e) {
	  // Any failure is printed and swallowed, so the property write itself does not throw.
	  e.printStackTrace();
	}
      }
    }
  }

  public boolean isCopia() {
    return false;
  }

  /**
   * Builds the same rows as setStampa, but sends the text to the clipboard and adds no padding
   * after the volatility column.
   */
  public void setCopia(boolean copia) {
    if (copia) {
      IlvDataSet ds = stockDS.getCloseDataSet();
      if (chart != null && vSDataSet != null) {
	double[] valoriY = vSDataSet.getData().getYValues();
	double[] valoriX = vSDataSet.getData().getXValues();
	double[] close = ds.getData().getYValues();
	IlvScale scala = chart.getYScale(1); //recupero la scala 1 (in teoria se e' una scala indicatore - non mi interessa ma messo in caso)
	if (scala == null) {
	  scala = chart.getYScale(0); //recupero la scala 0 (de numeri)
	}
	LabelFormat formato = fc.getPrintFormat();
	try {
	  StringBuffer buffer = new StringBuffer();
	  buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(fc.instrumentId) + "\r\n\r\n");
	  buffer.append("Indicator: " + getName() + "\r\n\r\n");
	  buffer.append("period: " + getPeriod() + "\r\n\r\n");
	  buffer.append("time\tHist. Vol.\tclose\r\n\r\n");
	  for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
	    String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
	    String tempo = formato.formatValue(valoriX[i]);
	    String valClose = PrintDebugUtil.numberFormat.format(close[i]);
	    buffer.append(tempo + "\t" + valore + "\t" + valClose + "\r\n");
	  }
	  PrintDebugUtil.copyToClipBoard(buffer);
	}
	catch (Exception e) {
	  e.printStackTrace();
	}
      }
    }
  }

  public TechnicalIndicatorBuilder getBuilder() {
    return vSBuilder;
  }
}
