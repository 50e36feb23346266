/*
 * Draws Keltner Channels on a chart and shows their values in a header panel, in a tooltip and as
 * axis annotations. A KeltnerChannelsDataSource holds period and coeff and exposes three output
 * data sets: index 0 is down, 1 is middle and 2 is up. refresh gives that source its high, low and
 * close inputs and styles the renderer's children. While a batched update is in process, the
 * setters only store their values, and doCommitUpdate later builds a new source from them;
 * otherwise the setters change the live source in place. The inner display panel and
 * dataSourceChanged both read the source's output sets, and the stampa and copia triggers dump
 * every point as tab-separated text.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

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

/**
 * Keltner Channels technical indicator. It can be added to a FramedChart.
 * <p>
 * The indicator is drawn as a polyline chart renderer with three lines
 * (down, middle and up), computed by a <code>KeltnerChannelsDataSource</code>
 * from the high, low and close data sets of the <code>StockDataFramed</code>.
 */
public class KeltnerChannelsIndicator extends TechnicalIndicator {
  /**
   * Chains to the main constructor with period 10 and coeff 1.5, then keeps the owning
   * FramedChart, whose print format, instrument id and selected frame setStampa and setCopia read.
   */
  public KeltnerChannelsIndicator(FramedChart framedChart,
                                  StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
    this(stockDS, 10, 1.5, labelsFont, labelsColor);
    style = IlvStyle.createStroked(labelsColor);
    stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_BEVEL, 10, new float[] {4}, 0.0f);
    styleT = new IlvStyle(stroke, labelsColor);
    this.framedChart = framedChart;

  }

  /**
   * Null while the indicator is not attached; every attach call creates a new one.
   */
  IlvPolylineChartRenderer renderer;
  /**
   * Replaced by doCommitUpdate. getName and the tooltip show its period and coeff, while the
   * fields below hold the values the setters last received.
   */
  KeltnerChannelsDataSource dataSource;
  private int period = 10;
  private double coeff = 1.5;
  /**
   * Solid stroked style for the middle line; getColor reports its stroke color.
   */
  private IlvStyle style;
  /**
   * Dashed style shared by the down and up lines.
   */
  private IlvStyle styleT;
  private BasicStroke stroke;
  /**
   * Last-value annotations in up, middle, down order; null until getLastValueAnnotations first
   * runs.
   */
  private IlvScaleAnnotation[] annotations;
  private FramedChart framedChart;
  private boolean showTooltip = true;

  /**
   * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#doCommitUpdate()
   */
  @Override
  protected void doCommitUpdate() {

    // A fresh source makes batched changes to period and coeff take effect together. An attached
    // renderer must be pointed at it, or it would go on drawing the old source.
    dataSource = new KeltnerChannelsDataSource(period, coeff, this);
    dataSource.period = period;
    dataSource.coeff = coeff;
    if (renderer != null) {
      renderer.setDataSource(dataSource);
    }
    // notifyChange updates the header with the new parameters, then refresh gives the new source
    // its high, low and close inputs and reapplies the styles.
    notifyChange();
    refresh();
  }

  /**
   * @return The period used in the computation of the indicator.
   */
  public int getPeriod() {
    return period;
  }

  public void setPeriod(int period) {
    this.period = period;
    // During a batched update only the field changes, and doCommitUpdate later builds a new data
    // source from it; otherwise the live source is changed in place and the view refreshed.
    if (isUpdateInProcess()) {
      return;
    }
    dataSource.period = period;
    notifyChange();
    refresh();
  }

  public boolean isShowTooltip() {
    return showTooltip;
  }

  public void setShowTooltip(boolean showTooltip) {
    this.showTooltip = showTooltip;
  }

  public double getCoeff() {
    return coeff;
  }

  public void setCoeff(double coeff) {
    this.coeff = coeff;
    // Same batching rule as setPeriod: the field is stored now and reaches a new source through
    // doCommitUpdate.
    if (isUpdateInProcess()) {
      return;
    }
    dataSource.coeff = coeff;
    notifyChange();
    refresh();
  }

  public Color getColor() {
    return style.getStrokeColor();
  }

  public void setColor(Color color) {
    style = IlvStyle.createStroked(color);
    styleT = new IlvStyle(stroke, color);
    // Annotation backgrounds take the new color at once, even during a batched update; the rebuilt
    // line styles reach the renderer only through refresh.
    if (annotations != null) {
      annotations[0].getLabelRenderer().setBackground(color);
      annotations[1].getLabelRenderer().setBackground(color);
      annotations[2].getLabelRenderer().setBackground(color);
    }
    if (isUpdateInProcess()) {
      return;
    }
    refresh();
    notifyChange();
  }

  /**
   * Creates an indicator Keltner Channels.
   *
   * @param stockDS
   *          A StockData containing the stock prices
   * @param period
   *          The period used in the computation of the indicator.
   */

  public KeltnerChannelsIndicator(StockDataFramed stockDS, int period,
                                  double coeff, Font labelsFont, Color labelsColor) {
    super(stockDS, labelsFont, labelsColor);
    this.period = period;
    this.coeff = coeff;
    style = IlvStyle.createStroked(labelsColor);
    // Dashed stroke: width 1, with a one-element dash array so that dash and gap are both 4 units
    // long.
    stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_BEVEL, 10, new float[] {4}, 0.0f);
    styleT = new IlvStyle(stroke, labelsColor);
    // Built before any attach, so getName and the display panel created on the next line can
    // already read its period and coeff.
    dataSource = new KeltnerChannelsDataSource(period, coeff, this);
    setValuesDisplayer(new KeltnerChannelsDisplayPanel());
  }

  @Override
  public void attach(IlvChart chart) {
    super.attach(chart);
    // Each attach gets a new renderer; refresh runs before addRenderer, so the price inputs and
    // styles are set before the chart holds it.
    renderer = new IlvPolylineChartRenderer();
    renderer.setDataSource(dataSource);
    refresh();
    chart.addRenderer(renderer);
  }

  @Override
  public void detach() {
    // chart is null if the indicator was never attached. The renderer reference is cleared either
    // way, so refresh and doCommitUpdate stop touching it.
    if (chart != null) {
      chart.removeRenderer(renderer);
    }
    renderer = null;
    super.detach();
  }

  @Override
  public void refresh() {
    IlvDataSet hids = stockDS.getHighDataSet();
    IlvDataSet lods = stockDS.getLowDataSet();
    IlvDataSet closeds = stockDS.getCloseDataSet();
    IlvDataSet[] data_sets = null;
    // If any of high, low or close is missing, the source receives null rather than a partial
    // array.
    if (hids != null && lods != null && closeds != null) {
      data_sets = new IlvDataSet[] {hids, lods, closeds};
    }
    dataSource.setPriceDataSet(data_sets);
    // Styles are applied only when the renderer has exactly three children, one per output set:
    // dashed for down and up, solid for middle. Child 0, the down line, is hidden from the legend.
    if (renderer != null && renderer.getChildCount() == 3) {
      renderer.setStyles(new IlvStyle[] {styleT, style, styleT});
      renderer.getChild(0).setVisibleInLegend(false);
    }
  }

  @Override
  public String getName() {
    // Period 10 and coeff 1.5 give KeltnerChannels(10,1.5). The values come from the data source,
    // so a batched change that is not yet committed does not show.
    return "KeltnerChannels(" + dataSource.period + "," + dataSource.coeff + ")";
  }

  /**
   * Header panel that lists the indicator name followed by the Up, Middle and Down values at the
   * hovered point, all in one horizontal box.
   */
  class KeltnerChannelsDisplayPanel extends ValuesDisplayer {
    private final int WIDTH_DATA = 60;
    private final int SPACE = 6;
    JLabel upLabel;
    /**
     * DecimalFormat pattern with at most four fraction digits; the constructor switches magnitude
     * symbols off.
     */
    private EnhancedNumberFormat format = new EnhancedNumberFormat(
        new DecimalFormat("##.####"));
    private javax.swing.JLabel interactorName;
    private FixedLabel middleLabel;
    private FixedLabel downLabel;
    private javax.swing.JLabel upName;
    private javax.swing.JLabel middleName;
    private javax.swing.JLabel downName;
    private Box box;

    public KeltnerChannelsDisplayPanel() {
      super(new BorderLayout(0, 0), KeltnerChannelsIndicator.this.framedChart);
      format.setUseMagnitudeSimbol(false);

      box = Box.createHorizontalBox();
      setOpaque(false);
      interactorName = createLabel(" KeltnerChannels("
          + dataSource.period + "," + dataSource.coeff + ")");
      box.add(interactorName);
      box.add(Box.createHorizontalStrut(SPACE));

      upName = createLabel("Up:");
      box.add(upName);
      box.add(Box.createHorizontalStrut(SPACE));

      upLabel = new FixedLabel(WIDTH_DATA, 2,
        KeltnerChannelsIndicator.this.getLabelsFont(),
        KeltnerChannelsIndicator.this.labelsColor);
      box.add(upLabel);
      box.add(Box.createHorizontalStrut(SPACE));

      middleName = createLabel("Middle:");
      box.add(middleName);
      box.add(Box.createHorizontalStrut(SPACE));

      middleLabel = new FixedLabel(WIDTH_DATA, 2,
        KeltnerChannelsIndicator.this.getLabelsFont(),
        KeltnerChannelsIndicator.this.labelsColor);
      box.add(middleLabel);
      box.add(Box.createHorizontalStrut(SPACE));

      downName = createLabel(" Down:");
      box.add(downName);
      box.add(Box.createHorizontalStrut(SPACE));

      downLabel = new FixedLabel(WIDTH_DATA, 2,
        KeltnerChannelsIndicator.this.getLabelsFont(),
        KeltnerChannelsIndicator.this.labelsColor);
      box.add(downLabel);
    }

    @Override
    public void displayValue(IlvDisplayPoint dp) {
      // With no point the values are blanked; the up label gets a single space rather than empty
      // text.
      if (dp == null) {
        upLabel.setText(" ");
        middleLabel.setText("");
        downLabel.setText("");
      } else {
        int idx = dp.getIndex();
        // If the hovered index is past the end of any output set, the labels stay unchanged and
        // the header visibility update below is skipped.
        if (idx >= dataSource.getDataSet(0).getDataCount()
            || idx >= dataSource.getDataSet(1).getDataCount()
            || idx >= dataSource.getDataSet(2).getDataCount()) {
          return;
        }
        // Index 2 of the source is the up line, 1 the middle and 0 the down line.
        double value = dataSource.getDataSet(2).getYData(idx);
        upLabel.setText(format.formatValue(value));

        value = dataSource.getDataSet(1).getYData(idx);
        middleLabel.setText(format.formatValue(value));

        value = dataSource.getDataSet(0).getYData(idx);
        downLabel.setText(format.formatValue(value));
      }
      // The box is re-added or removed on every call, so it follows isShowHeader.
      if (KeltnerChannelsIndicator.this.isShowHeader()) {
        this.add(box);
      } else {
        this.remove(box);
      }
    }

    @Override
    public void notifyChange() {
      // Reads the indicator's own period and coeff rather than the data source's, so the text
      // shows the latest setter values even during a batched update.
      interactorName.setText(" KeltnerChannels("
          + KeltnerChannelsIndicator.this.period + ","
          + KeltnerChannelsIndicator.this.coeff + ")");
      // Values take the line color and names take the labels color.
      downLabel.setForeground(KeltnerChannelsIndicator.this.getColor());
      middleLabel.setForeground(KeltnerChannelsIndicator.this.getColor());
      upLabel.setForeground(KeltnerChannelsIndicator.this.getColor());
      interactorName.setForeground(KeltnerChannelsIndicator.this
          .getLabelsColor());
      upName.setForeground(KeltnerChannelsIndicator.this.getLabelsColor());
      middleName.setForeground(KeltnerChannelsIndicator.this.getLabelsColor());
      downName.setForeground(KeltnerChannelsIndicator.this.getLabelsColor());
    }

    public void clean() {
      upLabel.setText("");
      middleLabel.setText("");
      downLabel.setText("");
    }

    private JLabel createLabel(String text) {
      JLabel label = new JLabel(text);
      label.setForeground(KeltnerChannelsIndicator.this.getLabelsColor());
      label.setFont(KeltnerChannelsIndicator.this.getLabelsFont());
      return label;
    }

    @Override
    public ArrayList getTooltipList() {
      // Entries alternate a Color and the text to draw in it, and end with the NL marker string;
      // the list stays empty when tooltips are off. The texts come from the labels, so they repeat
      // whatever displayValue last wrote.
      ArrayList tooltip = new ArrayList();
      if (KeltnerChannelsIndicator.this.isShowTooltip()) {
        tooltip.add(KeltnerChannelsIndicator.this.getLabelsColor());
        tooltip.add("KeltnerChannels("
            + KeltnerChannelsIndicator.this.dataSource.period + ","
            + KeltnerChannelsIndicator.this.dataSource.coeff + ") Up: ");
        tooltip.add(KeltnerChannelsIndicator.this.getColor());
        tooltip.add(upLabel.getText());

        tooltip.add(KeltnerChannelsIndicator.this.getLabelsColor());
        tooltip.add(" Middle: ");
        tooltip.add(KeltnerChannelsIndicator.this.getColor());
        tooltip.add(middleLabel.getText());

        tooltip.add(KeltnerChannelsIndicator.this.getLabelsColor());
        tooltip.add(" Down: ");
        tooltip.add(KeltnerChannelsIndicator.this.getColor());
        tooltip.add(downLabel.getText());
        tooltip.add("NL");
      }
      return tooltip;
    }
  }

  @Override
  public IlvScaleAnnotation[] getLastValueAnnotations() {
    // Created once with value 0 and opaque backgrounds in the current color; later calls return
    // the same array, in up, middle, down order.
    if (annotations == null) {
      IlvScaleAnnotation upAnnotation = new IlvScaleAnnotation(0, null);
      IlvLabelRenderer labelRenderer = upAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getColor());
      labelRenderer.setOpaque(true);

      IlvScaleAnnotation avgAnnotation = new IlvScaleAnnotation(0, null);
      labelRenderer = avgAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getColor());
      labelRenderer.setOpaque(true);

      IlvScaleAnnotation downAnnotation = new IlvScaleAnnotation(0, null);
      labelRenderer = downAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getColor());
      labelRenderer.setOpaque(true);

      annotations = new IlvScaleAnnotation[] {upAnnotation, avgAnnotation,
        downAnnotation};
    }
    return annotations;
  }

  @Override
  public void dataSourceChanged(DataSourceEvent event) {
    IlvDataSet downDs = dataSource.getDataSet(0);
    IlvDataSet avgDs = dataSource.getDataSet(1);
    IlvDataSet upDs = dataSource.getDataSet(2);

    // Does nothing until the annotations exist, or while any output set is missing or empty.
    if (annotations == null || downDs == null || upDs == null || avgDs == null) {
      return;
    }

    if (downDs.getDataCount() <= 0 || upDs.getDataCount() <= 0
        || avgDs.getDataCount() <= 0) {
      return;
    }

    // Each annotation takes the last point of its line. annotations[2] is down and annotations[0]
    // is up, the reverse of the data set indices, and setValue runs only when the value differs.
    double newDownValue = downDs.getYData(downDs.getDataCount() - 1);
    if (annotations[2].getValue() != newDownValue) {
      annotations[2].setValue(newDownValue);
    }

    double newAvgValue = avgDs.getYData(avgDs.getDataCount() - 1);
    if (annotations[1].getValue() != newAvgValue) {
      annotations[1].setValue(newAvgValue);
    }

    double newUpValue = upDs.getYData(upDs.getDataCount() - 1);
    if (annotations[0].getValue() != newUpValue) {
      annotations[0].setValue(newUpValue);
    }
  }

  /**
   * @return always false, so the property works as a one-shot trigger
   */
  public boolean isStampa() {
    return false;
  }

  /**
   * @param stampa
   *          when true, writes the indicator values to a file
   */
  public void setStampa(boolean stampa) {
    // Only true does anything; the export stops without output when the indicator is not attached
    // or any output set is missing.
    if (stampa) {
      IlvDataSet downDs = dataSource.getDataSet(0);
      IlvDataSet avgDs = dataSource.getDataSet(1);
      IlvDataSet upDs = dataSource.getDataSet(2);

      IlvDataSet closeDataSet = stockDS.getCloseDataSet();
      IlvDataSet highDataSet = stockDS.getHighDataSet();
      IlvDataSet lowDataSet = stockDS.getLowDataSet();

      if (chart == null || downDs == null || upDs == null || avgDs == null) {
        return;
      }

      // X values are the times and Y values the band levels of every point in the set.
      double valoriY0[] = downDs.getData().getYValues();
      double valoriX0[] = downDs.getData().getXValues();

      double valoriY1[] = avgDs.getData().getYValues();
      double valoriX1[] = avgDs.getData().getXValues();

      double valoriY2[] = upDs.getData().getYValues();
      double valoriX2[] = upDs.getData().getXValues();

      double close[] = closeDataSet.getData().getYValues();
      double high[] = highDataSet.getData().getYValues();
      double low[] = lowDataSet.getData().getYValues();

      IlvScale scala = chart.getYScale(1);
      if (scala == null) {
        scala = chart.getYScale(0);
      }

      // The chart's print format turns X values into the time column.
      LabelFormat formato = framedChart.getPrintFormat();

      try {
        StringBuffer buffer = new StringBuffer();
        String strumento = ChartingSystem.getInstance()
          .getInstrumentResolver()
          .getSymbolFromInstrumentId(framedChart.instrumentId);
        double frameSelected = this.framedChart.getFrameSelected();
        buffer.append(strumento + "\r\n\r\n");
        buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
        buffer.append("period: " + this.getPeriod() + "\r\n");
        buffer.append("coeff: " + this.getCoeff() + "%\r\n");
        // Columns are padded with spaces and tabs for a text file, whereas setCopia writes the
        // same rows with bare tabs.
        buffer
          .append("time      \tDown      \tMiddle      "
            + "\tUp      \tclose      \thigh      \tlow" + "\r\n\r\n");

        // Rows run while i is within the down and middle X and Y arrays; the same i indexes the
        // up, close, high and low arrays, so row i pairs the bands with the price bar at that
        // position.
        for (int i = 0; i < valoriX0.length && i < valoriY0.length
          && i < valoriX1.length && i < valoriY1.length; i++) {
          String valore0 = PrintDebugUtil.numberFormat
            .format(valoriY0[i]);
          // Only the down set's X value is kept, as the row's time.
          String tempo0 = formato.formatValue(valoriX0[i]);

          String valore1 = PrintDebugUtil.numberFormat
            .format(valoriY1[i]);
          formato.formatValue(valoriX1[i]);

          String valore2 = PrintDebugUtil.numberFormat
            .format(valoriY2[i]);
          formato.formatValue(valoriX2[i]);

          String valClose = PrintDebugUtil.numberFormat
            .format(close[i]);
          String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
          String valLow = PrintDebugUtil.numberFormat.format(low[i]);
          buffer.append("" + tempo0 + "\t" + valore0 + "        \t"
            + valore1 + "        \t" + valore2 + "        \t" + valClose
            + "        \t" + valHigh + "        \t" + valLow + "\r\n");

        }
        // The instrument symbol and selected frame are passed with the text; any exception is
        // printed and that export is dropped.
        PrintDebugUtil.printFile(buffer, strumento, frameSelected);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * @return always false, so the property works as a one-shot trigger
   */
  public boolean isCopia() {
    return false;
  }

  /**
   * @param copia
   *          when true, copies the indicator values to the clipboard
   */
  public void setCopia(boolean copia) {
    // Builds the same rows as setStampa, but plain tab-separated, and copies them to the clipboard
    // instead of writing a file.
    if (copia) {
      IlvDataSet downDs = dataSource.getDataSet(0);
      IlvDataSet avgDs = dataSource.getDataSet(1);
      IlvDataSet upDs = dataSource.getDataSet(2);

      IlvDataSet closeDataSet = stockDS.getCloseDataSet();
      IlvDataSet highDataSet = stockDS.getHighDataSet();
      IlvDataSet lowDataSet = stockDS.getLowDataSet();

      if (chart == null || downDs == null || upDs == null || avgDs == null) {
        return;
      }

      double valoriY0[] = downDs.getData().getYValues();
      double valoriX0[] = downDs.getData().getXValues();

      double valoriY1[] = avgDs.getData().getYValues();
      double valoriX1[] = avgDs.getData().getXValues();

      double valoriY2[] = upDs.getData().getYValues();
      double valoriX2[] = upDs.getData().getXValues();

      double close[] = closeDataSet.getData().getYValues();
      double high[] = highDataSet.getData().getYValues();
      double low[] = lowDataSet.getData().getYValues();

      IlvScale scala = chart.getYScale(1);
      if (scala == null) {
        scala = chart.getYScale(0);
      }

      LabelFormat formato = framedChart.getPrintFormat();

      try {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
          .getSymbolFromInstrumentId(framedChart.instrumentId)
          + "\r\n\r\n");
        buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
        buffer.append("period: " + this.getPeriod() + "\r\n");
        buffer.append("coeff: " + this.getCoeff() + "%\r\n");
        buffer.append("time\tDown\tMiddle\tUp\tclose\thigh\tlow"
          + "\r\n\r\n");

        for (int i = 0; i < valoriX0.length && i < valoriY0.length
          && i < valoriX1.length && i < valoriY1.length; i++) {
          String valore0 = PrintDebugUtil.numberFormat
            .format(valoriY0[i]);
          String tempo0 = formato.formatValue(valoriX0[i]);

          String valore1 = PrintDebugUtil.numberFormat
            .format(valoriY1[i]);
          formato.formatValue(valoriX1[i]);

          String valore2 = PrintDebugUtil.numberFormat
            .format(valoriY2[i]);
          formato.formatValue(valoriX2[i]);

          String valClose = PrintDebugUtil.numberFormat
            .format(close[i]);
          String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
          String valLow = PrintDebugUtil.numberFormat.format(low[i]);
          buffer.append("" + tempo0 + "\t" + valore0 + "\t" + valore1
            + "\t" + valore2 + "\t" + valClose + "\t" + valHigh + "\t"
            + valLow + "\r\n");

        }
        // Any exception below is printed and the copy is dropped.
        PrintDebugUtil.copyToClipBoard(buffer);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

}
