/*
 * Draws Bollinger bands on a chart as two polyline series fed by a BollingerBandsDataSource built
 * from the stock close prices. It also mirrors their values in a header panel, in tooltip entries
 * and in a pair of scale annotations. The period and coeff live both in this object's fields and
 * on the data source. The setters copy them into the data source at once, unless an update is in
 * process; in that case doCommitUpdate later rebuilds the data source from the fields. attach
 * creates the renderer that refresh styles, dataSourceChanged keeps the last band values in the
 * annotations, and setStampa and setCopia export the bands with the close prices as tab-separated
 * text.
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
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class BollingerBandsIndicator extends TechnicalIndicator {
  /**
   * Null until attach and again after detach; refresh and doCommitUpdate check for null before
   * touching it.
   */
  IlvPolylineChartRenderer renderer;
  /**
   * Data set 0 holds the down band and data set 1 the up band, as read by displayValue,
   * dataSourceChanged and the export methods.
   */
  BollingerBandsDataSource dataSource;
  // indicator parameters
  private int period = 20;
  /**
   * Kept beside the data source's own coeff so that values set during an update survive until
   * doCommitUpdate applies them.
   */
  private double coeff = 2.0;

  /**
   * One stroke style shared by both band lines; it is pushed to the renderer only by refresh.
   */
  private IlvStyle style;
  /**
   * Created lazily by getLastValueAnnotations; index 0 is the up band and index 1 the down band.
   */
  private IlvScaleAnnotation[] annotations;
  private FramedChart framedChart;
  /**
   * When false, getTooltipList returns an empty list.
   */
  private boolean showTooltip = true;

  public BollingerBandsIndicator() {
  }

  /**
   * Delegates with the default period 20 and coefficient 2, then sets the band colour and the
   * FramedChart that the export methods read.
   */
  public BollingerBandsIndicator(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
    this(stockDS, 20, 2.0, labelsFont, labelsColor);
    style = IlvStyle.createStroked(BOLLINGER_BANDS_COLOR);
    this.framedChart = framedChart;
  }

  /**
   * Runs after a batch update and builds a fresh data source from the period and coeff stored by
   * the setters. It rebinds that source to the renderer if one is attached, then notifies and
   * refreshes, so the new source also receives the close data set.
   */
  protected void doCommitUpdate() {
    dataSource = new BollingerBandsDataSource(period, coeff, this);
    dataSource.period = period;
    dataSource.coeff = coeff;
    if (renderer != null)
      renderer.setDataSource(dataSource);
    notifyChange();
    refresh();
  }

  public int getPeriod() {
    return period;
  }

  /**
   * The field is always stored. During an update only the field changes and doCommitUpdate applies
   * it; otherwise the value goes straight into the live data source and the view is refreshed.
   */
  public void setPeriod(int i) {
    period = i;
    if (isUpdateInProcess())
     	return;
    dataSource.period = i;
    notifyChange();
    refresh();
  }
  public boolean isShowTooltip() {
    return showTooltip;
  }

  public void setShowTooltip(boolean showToolTip) {
    this.showTooltip = showToolTip;
  }



  public double getCoeff() {
    return coeff;
  }

  /**
   * Follows the same pattern as setPeriod: the field is stored, and it reaches the data source now
   * or at commit.
   */
  public void setCoeff(double val) {
    coeff = val;
    if (isUpdateInProcess())
      return;
    dataSource.coeff = val;
    notifyChange();
    refresh();
  }

  public Color getColor() {
    return style.getStrokeColor();
  }

  /**
   * The new style reaches the lines on the next refresh, which doCommitUpdate also calls.
   * Annotation backgrounds are recoloured only if the annotations already exist; later ones take
   * the colour from getColor when they are created.
   */
  public void setColor(Color c) {
    this.style = IlvStyle.createStroked(c);
    if (annotations != null) {
      annotations[0].getLabelRenderer().setBackground(c);
      annotations[1].getLabelRenderer().setBackground(c);
    }
    if (isUpdateInProcess())
      return;
    refresh();
    notifyChange();
  }

  /**
   * Creates a Bollinger bands indicator for the given stock data renderer, the specified number of periods and size of widening around the base bollinger.
   * @param stockDs the underlying stock data source(filler).
   * @param i the number of periods to use when calculating the base bollinger line
   * @param d the value of the size coefficient applied when building the up and down bollinger lines.
   */
  public BollingerBandsIndicator(StockDataFramed stockDs, int i, double d, Font labelsFont, Color labelsColor) {
    super(stockDs, labelsFont, labelsColor);
    period = i;
    coeff = d;
    // The data source must exist before the display panel is built, because the panel's
    // constructor reads dataSource.period and dataSource.coeff for its title.
    dataSource = new BollingerBandsDataSource(i, d,this);
    setValuesDisplayer(new BollingerBandsDisplayPanel());
  }

  public void attach(IlvChart chart) {
    super.attach(chart);
    // create the line renderers
    renderer = new IlvPolylineChartRenderer();
    // The data source is bound before refresh, so that refresh can find the two child renderers
    // and style them.
    renderer.setDataSource(dataSource);
    refresh();
    chart.addRenderer(renderer);
  }

  public void detach() {
    if (chart != null)
      chart.removeRenderer(renderer);
    // Clearing the renderer makes later refresh and doCommitUpdate calls skip all renderer work.
    renderer = null;
    super.detach();
  }

  public void refresh() {
    // The close data set is rebound on every call so the bands follow the stock data that is
    // current at that moment.
    dataSource.setPriceDataSet(stockDS.getCloseDataSet());
    // Styling applies only when the renderer has exactly two children, one per band. The first
    // child is hidden from the legend so the pair appears there once.
    if (renderer != null && renderer.getChildCount() == 2) {
      renderer.setStyles(new IlvStyle[]{style, style});
      renderer.getChild(0).setVisibleInLegend(false);
    }
  }

  public String getName() {
    // Reads the data source values, so during an update it still shows the applied values; for
    // example, with the defaults it gives "Bollinger Bands(20,2.0)".
    return "Bollinger Bands(" + dataSource.period + "," + dataSource.coeff + ")";
  }

  /**
   * A header row of the form "BB(p,c) Up: x Down: y" laid out in a horizontal box, which
   * displayValue adds or removes according to isShowHeader.
   */
  class BollingerBandsDisplayPanel extends ValuesDisplayer {

    private final int WIDTH_DATA=60;
    private final int SPACE = 6;

    JLabel upLabel;

    /**
     * "##.####" keeps at most four decimals; the constructor also turns off the magnitude symbol.
     */
    private EnhancedNumberFormat format =
        new EnhancedNumberFormat(new DecimalFormat("##.####"));
    private JLabel interactorName;
    private FixedLabel downLabel;
    private JLabel upName;
    private JLabel downName;
    private Box box;

    public BollingerBandsDisplayPanel() {
      super(new BorderLayout(),BollingerBandsIndicator.this.framedChart);
       format.setUseMagnitudeSimbol(false);
      box =Box.createHorizontalBox();

      setOpaque(false);
      interactorName = createLabel(" BB("+dataSource.period+","+dataSource.coeff+")");
      box.add(interactorName);

      box.add(Box.createHorizontalStrut(SPACE));

      upName = createLabel("Up:");
      box.add(upName);

      box.add(Box.createHorizontalStrut(SPACE));
      upLabel = new FixedLabel(WIDTH_DATA, JLabel.LEFT, getLabelsFont(),StockColors.BOLLINGER_BANDS_COLOR);
      box.add(upLabel);
      box.add(Box.createHorizontalStrut(SPACE));

      downName = createLabel(" Down:");
      box.add(downName);

      box.add(Box.createHorizontalStrut(SPACE));
      downLabel = new FixedLabel(WIDTH_DATA, JLabel.LEFT, getLabelsFont(),StockColors.BOLLINGER_BANDS_COLOR);
      box.add(downLabel);

    }

    /**
     * A null point clears the value labels. An index past the end of either band returns early,
     * leaving the text and the header state as they were; for example, idx 5 with a data count of
     * 5 returns. The up label reads data set 1 and the down label reads data set 0.
     */
    public void displayValue(IlvDisplayPoint dp) {
      if (dp == null) {
        upLabel.setText(" ");
        downLabel.setText("");
      } else {
        int idx = dp.getIndex();
        if (idx>= dataSource.getDataSet(0).getDataCount() || idx >= dataSource.getDataSet(1).getDataCount())
          return;
        double value = dataSource.getDataSet(1).getYData(idx);
        upLabel.setText(format.formatValue(value));
        value = dataSource.getDataSet(0).getYData(idx);
        downLabel.setText(format.formatValue(value));
      }
      // The box is added or removed on every call, so a change of isShowHeader shows up at the
      // next displayed point.
      if (isShowHeader()) {
        add(box);
      } else {
        remove(box);
      }
    }

    public void notifyChange() {
      // Uses the indicator's fields, not the data source, so pending values set during an update
      // already appear in the title.
      interactorName.setText(" BB("+period+","+coeff+")");

      downLabel.setForeground(getColor());
      upLabel.setForeground(getColor());
      interactorName.setForeground(getLabelsColor());
      upName.setForeground(getLabelsColor());
      downName.setForeground(getLabelsColor());
    }

    public void clean() {
      upLabel.setText("");
      downLabel.setText("");
    }

    private JLabel createLabel(String text) {
      JLabel label = new JLabel(text);
      label.setForeground(getLabelsColor());
      label.setFont(getLabelsFont());
      return label;
    }

    /**
     * Entries alternate between a colour and the text it applies to, and end with "NL". The value
     * texts come from the labels, so they reflect the last displayValue call.
     */
    public ArrayList getTooltipList() {
      ArrayList tooltip = new ArrayList();
      if (isShowTooltip()) {
        tooltip.add(getLabelsColor());
        tooltip.add("BB("+dataSource.period+","+dataSource.coeff+") Up: ");
        tooltip.add(getColor());
        tooltip.add(upLabel.getText());
        tooltip.add(getLabelsColor());
        tooltip.add(" Down: ");
        tooltip.add(getColor());
        tooltip.add(downLabel.getText());
        tooltip.add("NL");
      }
      return tooltip;
    }
  }

  public IlvScaleAnnotation[] getLastValueAnnotations() {
    // Both annotations are built once, with value 0, and take their backgrounds from the current
    // colour; dataSourceChanged fills in the real values later.
    if (annotations == null) {
      IlvScaleAnnotation upAnnotation;
      IlvLabelRenderer labelRenderer;
      upAnnotation = new IlvScaleAnnotation(0, null);
      labelRenderer = upAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getColor());
      labelRenderer.setOpaque(true);
      IlvScaleAnnotation downAnnotation = new IlvScaleAnnotation(0, null);
      labelRenderer = downAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getColor());
      labelRenderer.setOpaque(true);
      annotations = new IlvScaleAnnotation[]{upAnnotation, downAnnotation};
    }
    return annotations;
  }

  public void dataSourceChanged(DataSourceEvent event) {

    IlvDataSet downDs = dataSource.getDataSet(0);
    IlvDataSet upDs = dataSource.getDataSet(1);
    // Nothing happens until the annotations exist and both bands hold at least one point.
    if (annotations == null || downDs == null || upDs == null ||
        downDs.getDataCount() <= 0 || upDs.getDataCount() <= 0)
      return;
    // Each annotation takes the last point of its band and is set only when the value differs.
    double newDownValue = downDs.getYData(downDs.getDataCount() - 1);
    if (annotations[1].getValue() != newDownValue) {
      annotations[1].setValue(newDownValue);
    }
    double newUpValue = upDs.getYData(upDs.getDataCount() - 1);
    if (annotations[0].getValue() != newUpValue) {
      annotations[0].setValue(newUpValue);
    }
  }

  /**
   * Always false, so the property holds no state; setting it to true runs the file export once.
   */
  public boolean isStampa() {
    return false;
  }

  /**
   * When set to true, writes the band and close values to a file.
   */
  public void setStampa(boolean stampa) {
    if(stampa)
    {
      IlvDataSet downDs = dataSource.getDataSet(0);
      IlvDataSet upDs = dataSource.getDataSet(1);
      IlvDataSet closeDataSet = stockDS.getCloseDataSet();
      
      // The export runs only while attached to a chart and with both band data sets present.
      if(this.chart!=null && downDs!=null && upDs!=null)
      {
        double[] valoriY0 = downDs.getData().getYValues();
        double[] valoriX0 = downDs.getData().getXValues();

        double[] valoriY1 = upDs.getData().getYValues();
        double[] valoriX1 = upDs.getData().getXValues();

        double[] close = closeDataSet.getData().getYValues();

        IlvScale scala = this.chart.getYScale(1);
        if(scala==null)
          scala = this.chart.getYScale(0);

        // Formats the x values, which the header line of the export labels as time.
        LabelFormat formato = this.framedChart.getPrintFormat();
        
        
        try 
        {
          StringBuffer buffer = new StringBuffer();
          // The output starts with the instrument symbol resolved from the chart's instrument id,
          // followed by the indicator name and its parameters.
          String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
          double frameSelected = framedChart.getFrameSelected();
          
          buffer.append(strumento + "\r\n\r\n");
          buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
          buffer.append("period: " + this.getPeriod() + "\r\n");
          buffer.append("standard deviation : " + this.getCoeff() + "\r\n\r\n");
          
          buffer.append("time      \tBBDown      \tBBUp      \tclose\r\n\r\n");
          
          // Rows stop at the shortest of the four band arrays; with lengths 100, 100, 98 and 98,
          // for example, 98 rows are written.
          for(int i = 0 ; i < valoriX0.length && i < valoriY0.length
                                              && i < valoriX1.length && i < valoriY1.length; i++)
          {
            String valore0 = PrintDebugUtil.numberFormat.format(valoriY0[i]);
            String tempo0 = formato.formatValue(valoriX0[i]);

            String valore1 = PrintDebugUtil.numberFormat.format(valoriY1[i]);
            formato.formatValue(valoriX1[i]);

            String valClose = PrintDebugUtil.numberFormat.format(close[i]);
            
            // Each row holds time, down band, up band and close, separated by tabs padded with
            // spaces.
            buffer.append(tempo0 + "\t" + valore0 + "        \t" + valore1 + "        \t" + valClose + "\r\n");
          }
          
          // The file is written with the instrument symbol and the selected frame passed to
          // PrintDebugUtil.
          PrintDebugUtil.printFile(buffer,strumento,frameSelected);
          
        }
        catch (Exception e) 
        {
          // Any failure while building or writing is printed and swallowed, so the setter never
          // throws.
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Always false; setting the property to true copies the data once.
   */
  public boolean isCopia() {
    return false;
  }

  /**
   * When set to true, copies the band and close values to the clipboard.
   */
  public void setCopia(boolean copia) {
    // Builds the same report as setStampa, without space padding, and places it on the clipboard
    // instead of in a file.
    if(copia)
    {
      IlvDataSet downDs = dataSource.getDataSet(0);
      IlvDataSet upDs = dataSource.getDataSet(1);
      IlvDataSet closeDataSet = stockDS.getCloseDataSet();
      
      if(this.chart!=null && downDs!=null && upDs!=null)
      {
        double[] valoriY0 = downDs.getData().getYValues();
        double[] valoriX0 = downDs.getData().getXValues();

        double[] valoriY1 = upDs.getData().getYValues();
        double[] valoriX1 = upDs.getData().getXValues();

        double[] close = closeDataSet.getData().getYValues();

        IlvScale scala = this.chart.getYScale(1);
        if(scala==null)
          scala = this.chart.getYScale(0);

        LabelFormat formato = this.framedChart.getPrintFormat();
        
        try 
        {
          StringBuffer buffer = new StringBuffer();
          String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
            
          buffer.append(strumento + "\r\n\r\n");
          buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
          buffer.append("period: " + this.getPeriod() + "\r\n");
          buffer.append("standard deviation : " + this.getCoeff() + "\r\n\r\n");
          
          buffer.append("time\tBBDown\tBBUp\tclose\r\n\r\n");
          
          for(int i = 0 ; i < valoriX0.length && i < valoriY0.length
                                              && i < valoriX1.length && i < valoriY1.length; i++)
          {
            String valore0 = PrintDebugUtil.numberFormat.format(valoriY0[i]);
            String tempo0 = formato.formatValue(valoriX0[i]);

            String valore1 = PrintDebugUtil.numberFormat.format(valoriY1[i]);
            formato.formatValue(valoriX1[i]);

            String valClose = PrintDebugUtil.numberFormat.format(close[i]);
              
            buffer.append(tempo0 + "\t" + valore0 + "\t" + valore1 + "\t" + valClose + "\r\n");
          }
            
          PrintDebugUtil.copyToClipBoard(buffer);
        } 
        catch (Exception e) 
        {
          e.printStackTrace();
        }

      }
    }
  }

}
