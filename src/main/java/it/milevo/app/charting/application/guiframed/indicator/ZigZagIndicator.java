/*
 * Plots a zig-zag line over a chart's close prices and shows its current value in a header label,
 * a tooltip and a last-value scale annotation. A ZigZagDataSource built from the close data set
 * and the minimum variation rate feeds a ZigZagRenderer. The renderer's three children are drawn
 * as a solid linear line at index 1 and dashed retracement segments at indexes 0 and 2. Colours
 * and flags are kept in fields while no renderer exists, and are pushed into the renderer, its
 * ZigZagAnnotation and the styles once attach() has run. Each setter ends in refresh() and/or
 * notifyChange(), so the data source, styles and header follow the new settings. The stampa and
 * copia properties export data set 1 to a file or to the clipboard.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDefaultChartDataPicker;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.event.DataSourceEvent;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class ZigZagIndicator extends TechnicalIndicator {

  /**
   * Null before attach() and after detach(); the colour getters fall back to the fields below in
   * that state.
   */
  ZigZagRenderer renderer;

  Color paintLinearColor = ZIG_ZAG_LINEAR_COLOR;
  /**
   * Only read while no renderer exists; once attached, the colour is read from the style of child
   * 0.
   */
  Color paintRitrColor = ZIG_ZAG_LINEAR_COLOR;
  /**
   * The constructor overwrites this with the chart background colour.
   */
  Color paintRatioColor = ZIG_ZAG_RATIO_COLOR;

  /**
   * Created lazily by getLastValueAnnotations() with a single element, which dataSourceChanged()
   * moves to the latest zig-zag value.
   */
  private IlvScaleAnnotation[] annotations;

  /**
   * Default rate of 0.05; it is passed to the data source on construction and again on every
   * refresh().
   */
  double minimumVariationRate = 0.05;


  /**
   * Data set 1 holds the zig-zag values read by the header, the annotation and the exports, and
   * data set 0 is used by getHighlightedPoint().
   */
  ZigZagDataSource dataSource;
  /**
   * Style for the linear child 1; styleRitr below goes to children 0 and 2. Both reach the
   * renderer only through refresh().
   */
  private IlvStyle style;

  private IlvStyle styleRitr;
  /**
   * When false, the retracement segments are painted in the background colour rather than being
   * removed.
   */
  boolean retracement = true;
  Color mainChartBackgroundColor;

  private FramedChart framedChart;
  private boolean showTooltip = true;
  private boolean showHeader = true;

  // dashed stroke used for the retracement segments
  BasicStroke stroke = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,
                       BasicStroke.JOIN_BEVEL, 10, new float[] {4}, 0);

  BasicStroke linearStroke = new BasicStroke(2.0f);
  public static final String ZIGZAG_RENDERER_NAME = "ZigZag";
  /**
   * refresh() gives this name to child 1, and the data picker accepts renderers by this name.
   */
  final static String LINEAR_RENDERER_NAME = "ZigZagLinear";

  /**
   * The period goes only to the data source, and framedChart is kept for the symbol lookup when
   * exporting.
   */
  public ZigZagIndicator( FramedChart framedChart,StockDataFramed stockDS, int period, Font labelsFont,
                          Color mainChartBackgroundColor) {
    super(stockDS, labelsFont, mainChartBackgroundColor);

    setPaintRatioColor(mainChartBackgroundColor);
    setMainChartBackgroundColor(mainChartBackgroundColor);
    dataSource = new ZigZagDataSource(period, minimumVariationRate, this);
    setValuesDisplayer( new ZigZagDisplayPanel());

    style = IlvStyle.createStroked(ZIG_ZAG_LINEAR_COLOR);
    style = new IlvStyle(linearStroke,ZIG_ZAG_LINEAR_COLOR);
    styleRitr = new IlvStyle(stroke,ZIG_ZAG_LINEAR_COLOR);
    this.framedChart = framedChart;

  }

  /**
   * refresh() hands the new rate to the data source, and notifyChange() updates the header, whose
   * text embeds the rate.
   */
  public void setMinimumVariationRate(double minimumVariationRate) {
    this.minimumVariationRate = minimumVariationRate;
    refresh();
    notifyChange();
  }

  public double getMinimumVariationRate() {
    return minimumVariationRate;
  }

  public boolean isShowTooltip() {
    return showTooltip;
  }

  public void setShowTooltip(boolean showTooltip) {
    this.showTooltip = showTooltip;
  }

  public void setShowHeader(boolean showHeader) {
    this.showHeader = showHeader;
  }

  public boolean isShowHeader() {
    return showHeader;
  }

  /**
   * With a renderer present, only the linear style is rebuilt and the retracement style is left as
   * it is; without one, both are rebuilt. refresh() then applies them to the children.
   */
  public void setPaintLinearColor(Color color) {
    paintLinearColor = color;
    if(annotations != null) {
      annotations[0].getLabelRenderer().setBackground(color);
    }
    if(renderer != null) {
      renderer.setStyle(1, style = new IlvStyle(linearStroke,color));

    } else {
      style = new IlvStyle(linearStroke,color);

      styleRitr = new IlvStyle(stroke,color);

    }
    if(renderer != null) {
      ((ZigZagAnnotation)renderer.getAnnotation()).setPaintRatioBackgroundColor(color);
    }

    refresh();
    notifyChange();
  }

  /**
   * Once attached, this reads child 1's stroke colour instead of the field.
   */
  public Color getPaintLinearColor() {
    if(renderer == null) {
      return paintLinearColor;
    }
    return renderer.getStyle(1).getStrokeColor();
  }

  /**
   * The rebuilt retracement style reaches the renderer at the next refresh().
   */
  public void setPaintRitrColor(Color color) {
    paintRitrColor = color;
    if(renderer != null) {
      styleRitr = new IlvStyle(stroke,color);
    }
    notifyChange();
  }

  public Color getPaintRitrColor() {
    if(renderer == null) {
      return paintRitrColor;
    }
    // Reads child 0, which carries the retracement style.
    return renderer.getStyle(0).getStrokeColor();
  }

  public void setPaintRatioColor(Color color) {
    paintRatioColor = color;
    if(renderer != null) {
      ((ZigZagAnnotation)renderer.getAnnotation()).setPaintRatioColor(color);
    }
    notifyChange();
  }

  public Color getPaintRatioColor() {
    if(renderer == null) {
      return paintRatioColor;
    }
    return ((ZigZagAnnotation)renderer.getAnnotation()).getPaintRatioColor();

  }

  public boolean isRetracement() {
    return retracement;
  }

  /**
   * When retracement is turned back on, it takes the linear colour, which is read from child 1 if
   * a renderer is attached.
   */
  public void setRetracement(boolean retracement) {
    this.retracement = retracement;
    if(renderer != null) {
      ((ZigZagAnnotation)renderer.getAnnotation()).setRetracement(retracement);

    }
    if(!retracement) {
      // hide the retracement segments by painting them in the background color
      styleRitr = new IlvStyle(stroke,getMainChartBackgroundColor());
    } else {
      styleRitr = new IlvStyle(stroke,getPaintLinearColor());
    }
    refresh();
    notifyChange();
  }

  /**
   * Updates the ratio colour and, while retracement is off, the hidden segments, so that they stay
   * invisible against the new background.
   */
  public void setChartBackground(Color color) {
    if(renderer != null) {
      ((ZigZagAnnotation)renderer.getAnnotation()).setPaintRatioColor(color);
    }
    setMainChartBackgroundColor(color);
    setPaintRatioColor(color);
    if(!isRetracement()) {
      styleRitr = new IlvStyle(stroke,color);
    }
    refresh();
  }


  public Color getMainChartBackgroundColor() {
    return mainChartBackgroundColor;
  }

  public void setMainChartBackgroundColor(Color mainChartBackgroundColor) {
    this.mainChartBackgroundColor = mainChartBackgroundColor;
  }


  /**
   * The annotation and the data source are set on the renderer before refresh(), and refresh()
   * runs before the renderer is added to the chart.
   */
  public void attach(IlvChart chart) {
    super.attach(chart);
    renderer = new ZigZagRenderer();

    renderer.setAnnotation(new ZigZagAnnotation(getChart(), dataSource, paintRatioColor, paintLinearColor, isRetracement()));
    renderer.setDataSource(dataSource);

    renderer.setName("ZigZagRenderer");

    refresh();

    chart.addRenderer(renderer);

  }


  /**
   * Clears the renderer's data sets and drops the renderer only when attached; afterwards the
   * getters use the stored fields.
   */
  public void detach() {
    if(chart != null) {
      chart.removeRenderer(renderer);
      renderer.getDataSource().setDataSets(null);
      renderer = null;
    }

    super.detach();
  }


  /**
   * Re-reads the close data set on every call. The styles and names are applied only when the
   * renderer has exactly three children, and child 0 is also hidden from the legend.
   */
  public void refresh() {
    dataSource.setMinimumVariationRate(minimumVariationRate);
    dataSource.setPriceDataSet(stockDS.getCloseDataSet());

    if(renderer != null) {
      if(renderer.getChildCount() == 3) {
        renderer.setStyles(new IlvStyle[]{styleRitr, style, styleRitr});
        renderer.getChild(0).setVisibleInLegend(false);
        renderer.getChild(1).setName(ZigZagIndicator.LINEAR_RENDERER_NAME);

        renderer.getChild(0).setName(ZigZagIndicator.ZIGZAG_RENDERER_NAME);
        renderer.getChild(2).setName(ZigZagIndicator.ZIGZAG_RENDERER_NAME);
      }

    }

  }

  /**
   * Returns null before attach(); otherwise it returns the screen point of index dataIdx in data
   * set 0.
   */
  public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
    return renderer == null? null: renderer.getDisplayPoint(dataSource.getDataSet(0),dataIdx);
  }

  /**
   * The name embeds the rate, for example 0.05 gives " Zig Zag(0.05) ".
   */
  public String getName() {
    return " Zig Zag("+minimumVariationRate+") ";
  }

  /**
   * Header panel holding the indicator name and the zig-zag value under the cursor; it also
   * supplies the tooltip entries.
   */
  class ZigZagDisplayPanel extends ValuesDisplayer {
    private final int WIDTH_HOUR = 80;

    JLabel zigZagLabel;
    /**
     * Prints up to four decimals, with magnitude symbols turned off.
     */
    private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
    private JLabel indicatorName;
    private Box box;

    public ZigZagDisplayPanel() {
        super(new BorderLayout(),null);
        format.setUseMagnitudeSimbol(false);
        box = Box.createHorizontalBox();
        setOpaque(false);
        indicatorName = createLabel(ZigZagIndicator.this.getName() + ":");
        box.add(indicatorName);
        box.add(Box.createHorizontalStrut(6));

        zigZagLabel =
            new FixedLabel(WIDTH_HOUR, FixedLabel.LEFT, getLabelsFont(), paintLinearColor);
        box.add(zigZagLabel);
    }

    /**
     * Repicks the nearest point at the same screen coordinates among the zig-zag renderers only,
     * so the index comes from the zig-zag series. It exits without touching the header when no
     * point is found or the index lies past data set 1. Otherwise it adds or removes the header
     * box according to showHeader.
     */
    public void displayValue(IlvDisplayPoint dp) {
        if(dp == null) {
            clean();

        } else {
            int idx = dp.getIndex();
            double xcoord = dp.getXCoord();
            double ycoord = dp.getYCoord();
            IlvDefaultChartDataPicker picker = createDataPicker((int)xcoord, (int) ycoord);
            IlvDisplayPoint displayPoint = getChart().getNearestPoint(picker);
            if (displayPoint == null) {
                return;
            }
            idx = displayPoint.getIndex();
            if(idx >= dataSource.getDataSet(1).getDataCount()){
              return;
            }
            double value = dataSource.getDataSet(1).getYData(idx);
            zigZagLabel.setText(format.formatValue(value));
        }
        if(isShowHeader()) {
          add(box);
        } else {
          remove(box);
        }
    }

    /**
     * A maximum distance of Integer.MAX_VALUE means any point can be picked. The distance is |dx|
     * + ln(|dy| + 0.1). For example, dx=3, dy=0 gives about 0.70, while dx=0, dy=100 gives about
     * 4.61, so horizontal nearness dominates.
     */
    protected IlvDefaultChartDataPicker createDataPicker(int x, int y) {
        return new IlvDefaultChartDataPicker(x, y, Integer.MAX_VALUE) {
            // weighs the horizontal distance much more than the vertical one
            public double computeDistance(double x1, double y1, double x2, double y2) {
                return Math.abs(x2-x1) + Math.log(Math.abs(y2-y1) +0.1);
            }

            // Accepts ZigZagRenderer instances and renderers named LINEAR_RENDERER_NAME; all
            // others are skipped.
            public boolean accept(IlvChartRenderer ilvChartRenderer) {
              if(!(ilvChartRenderer instanceof ZigZagRenderer)  && !LINEAR_RENDERER_NAME.equals(ilvChartRenderer.getName())) {
                return false;
              }
              return true;
            }
        };
    }

    /**
     * Called after setting changes to refresh the name text with the current rate and the label
     * colours.
     */
    public void notifyChange() {
        indicatorName.setText(ZigZagIndicator.this.getName() + ":");
        zigZagLabel.setForeground(getPaintLinearColor());
        indicatorName.setForeground(getLabelsColor());
    }

    public void clean() {
        zigZagLabel.setText("");
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(getLabelsColor());
        label.setFont(getLabelsFont());
        return label;
    }
  /**
   * The list holds a name colour, the name text, a value colour, the value text and a closing "NL"
   * entry, and it is empty when tooltips are off.
   */
  public ArrayList getTooltipList() {
      ArrayList tooltip = new ArrayList();
      if(isShowTooltip()) {
        tooltip.add (getLabelsColor());
        tooltip.add (indicatorName.getText() + " ");
        tooltip.add (getPaintLinearColor());
        tooltip.add (zigZagLabel.getText());
        tooltip.add ("NL");
      }
      return tooltip;
  }
  }

  /**
   * Built once at value 0 with an opaque background in the current linear colour; later calls
   * return the same array.
   */
  public IlvScaleAnnotation[] getLastValueAnnotations() {
    if(annotations == null) {
      IlvScaleAnnotation zigZagAnnotation = new IlvScaleAnnotation(0.0, null);
      IlvLabelRenderer labelRenderer = zigZagAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getPaintLinearColor());
      labelRenderer.setOpaque(true);
      annotations = new IlvScaleAnnotation[]{zigZagAnnotation};
    }
    return annotations;
  }

  /**
   * Acts only after the annotations exist and data set 1 has values, setting the annotation to the
   * last value when it differs.
   */
  public void dataSourceChanged(DataSourceEvent event) {

      if((annotations != null) && (dataSource.getDataSet(1) != null) && (dataSource.getDataSet(1).getDataCount() > 0)) {
        double newZigZagValue = dataSource.getDataSet(1).getYData(dataSource.getDataSet(1).getDataCount()-1);
        if(annotations[0].getValue() != newZigZagValue) {
          annotations[0].setValue(newZigZagValue);
        }
      }
  }


  /**
   * Always reports false, so setting it to true acts as a one-shot export command.
   */
  public boolean isStampa() {
    return false;
  }

  /**
   * Writes the symbol, the name, the variation, a heading and then each value of data set 1 on its
   * own CRLF line, passing the symbol and the selected frame to printFile. Exceptions are printed
   * and not rethrown.
   */
  public void setStampa(boolean stampa) {
    if(stampa && chart != null) {
      double[] dati = dataSource.getDataSet(1).getData().getYValues();
      IlvScale scala = chart.getYScale(1);
      if(scala == null) {
        scala = chart.getYScale(0);
      }

      try {
        StringBuffer buffer = new StringBuffer();
        String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
        double frameSelected = framedChart.getFrameSelected();

        buffer.append(strumento + "\r\n\r\n");

        buffer.append("Indicator: " + this.getName() + "\r\n\r\n");

        buffer.append("variation: " + this.getMinimumVariationRate() + "\r\n\r\n");

        buffer.append("Zig Zag" + "\r\n\r\n");

        for(int i = 0; i<dati.length; i++) {
          String prezzo = PrintDebugUtil.numberFormat.format(dati[i]);
          buffer.append("" + (prezzo) + "\r\n");
        }



        PrintDebugUtil.printFile(buffer, strumento, frameSelected);


      } catch(Exception e) {
          e.printStackTrace();
      }
    }
  }

  /**
   * Always false, so setting it to true acts as a one-shot copy command.
   */
  public boolean isCopia() {
    return false;
  }

  /**
   * Builds the same text as setStampa() and places it on the clipboard instead of writing a file.
   */
  public void setCopia(boolean copia) {
    if(copia && chart != null) {
      double[] dati = dataSource.getDataSet(1).getData().getYValues();
      IlvScale scala = chart.getYScale(1);
      if(scala == null) {
        scala = chart.getYScale(0);
      }

      try {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");

        buffer.append("Indicator: " + this.getName() + "\r\n\r\n");

        buffer.append("variation: " + this.getMinimumVariationRate() + "\r\n\r\n");

        buffer.append("Zig Zag" + "\r\n\r\n");

        for(int i = 0; i<dati.length; i++) {
          String prezzo = PrintDebugUtil.numberFormat.format(dati[i]);
          buffer.append("" + (prezzo) + "\r\n");
        }


        PrintDebugUtil.copyToClipBoard(buffer);

      } catch(Exception e) {
          e.printStackTrace();
      }
    }
  }


}
