/*
 * Shows a two-row quote bar for a framed chart. The top row holds a trend icon, Var %, Ref, Bid,
 * Ask and time, and the bottom row holds open, high, low and close. displayValue fills the time
 * and OHLC labels from the chart's data source at the index of a display point. The setters update
 * the live fields. getTooltipList reads the current label texts back into a list of colors,
 * strings and line markers. notifyChange reapplies the chart's colors after they change.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDisplayPoint;

import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.util.AlignmentLayout;
import it.milevo.app.charting.application.util.FixedLabel;

import java.awt.Color;
import java.awt.LayoutManager;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class QuoteDisplayPanel extends ValuesDisplayer {

  private final int WIDTH_HOUR = 110;

  private final int WIDTH_PRICE = 40;

  private final int SPACE = 6;

  /**
   * WIDTH_OPEN sizes the ratio, ref and OHLC labels; bid and ask use the narrower WIDTH_PRICE.
   */
  private final int WIDTH_OPEN = 51;

  private SimpleDateFormat dateFormat;

  JLabel date;

  private FixedLabel open;

  private FixedLabel high;

  private FixedLabel low;

  private FixedLabel close;

  /**
   * Up to five decimals, with trailing zeros dropped: 1.2345678 shows "1.23457" and 2.0 shows "2".
   */
  private NumberFormat numFmt = new DecimalFormat("#.#####");

  /**
   * Up to two decimals: 3.14159 shows "3.14". It is used for both the ratio and ref.
   */
  private NumberFormat numFmtRatio = new DecimalFormat("#.##");

  private JLabel trend;

  private FixedLabel ratio;

  private FixedLabel ref;

  private FixedLabel bid;

  private FixedLabel ask;

  private LayoutManager displayLayout = new AlignmentLayout();

  private Box box;

  private Box box2;

  private JLabel dataName;

  private JLabel openName;

  private JLabel highName;

  private JLabel lowName;

  private JLabel closeName;

  private JLabel trendName;

  private JLabel ratioName;

  private JLabel refName;

  private JLabel bidName;

  private JLabel askName;

  static final Icon TREND_DOWN_ICON = StockUtil.loadIcon("trendDown1.gif");

  static final Icon TREND_UP_ICON = StockUtil.loadIcon("trendUp1.gif");

  static final Icon TREND_INV_ICON = StockUtil.loadIcon("trendInv1.gif");

  static final Color GREEN = new Color(0, 255, 0);

  static final Color RED = new Color(255, 0, 0);

  /**
   * This keeps the last value passed to setTrend, even one with no matching icon, so that
   * getTooltipList can report it.
   */
  int trendType;

  public QuoteDisplayPanel(FramedChart fc) {
    super(false, null, fc);

    setLayout(displayLayout);

    setOpaque(false);

    // Day and month are not zero-padded, and the hour uses the 24-hour clock.
    dateFormat = new SimpleDateFormat("d/M/yyyy H:mm:ss");

    box = Box.createHorizontalBox();
    box2 = Box.createHorizontalBox();

    //trend, ratio, ref, bid, ask
    trend = new JLabel();
    box.add(trend);
    box.add(Box.createHorizontalStrut(SPACE));
    ratioName = createLabel("Var %:");
    box.add(ratioName);
    ratio = new FixedLabel(WIDTH_OPEN, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    // Opaque, so that the green or red background set by setRatio actually paints.
    ratio.setOpaque(true);
    ratio.setForeground(Color.black);
    ratio.setBackground(framedChart.getPlotOutlineColorUp());
    box.add(ratio);
    //
    refName = createLabel("Ref:");
    box.add(refName);
    ref = new FixedLabel(WIDTH_OPEN, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box.add(ref);
    //
    bidName = createLabel(" Bid:");
    box.add(bidName);
    bid = new FixedLabel(WIDTH_PRICE, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box.add(bid);
    askName = createLabel(" Ask:");
    box.add(askName);
    ask = new FixedLabel(WIDTH_PRICE, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box.add(ask);

    //date
    dataName = createLabel(" Time:");
    box.add(dataName);
    box.add(Box.createHorizontalStrut(SPACE));
    date = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box.add(date);

    //open, high, low, close
    openName = createLabel(" O:");
    box2.add(openName);
    open = new FixedLabel(WIDTH_OPEN, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box2.add(open);
    box2.add(Box.createHorizontalStrut(SPACE));
    highName = createLabel("H:");
    box2.add(highName);
    high = new FixedLabel(WIDTH_OPEN, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box2.add(high);
    box2.add(Box.createHorizontalStrut(SPACE));
    lowName = createLabel("L:");
    box2.add(lowName);
    low = new FixedLabel(WIDTH_OPEN, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box2.add(low);
    box2.add(Box.createHorizontalStrut(SPACE));
    closeName = createLabel("C:");
    box2.add(closeName);
    close = new FixedLabel(WIDTH_OPEN, SwingConstants.LEFT, framedChart.getScaleLabelFont(), framedChart
        .getPlotOutlineColorUp());
    box2.add(close);

    // Glue takes up the extra width so that each row's labels stay packed to the left.
    box.add(Box.createHorizontalGlue());
    box2.add(Box.createHorizontalGlue());
    add(box);
    add(box2);

  }

  public void setTrend(int trendType) {
    this.trendType = trendType;
    // Values other than 0, 1 and 2 change no icon, so the previous icon stays shown.
    switch (trendType) {
      case 0: // down
        trend.setIcon(TREND_DOWN_ICON);
        break;
      case 1: // inversion
        trend.setIcon(TREND_INV_ICON);
        break;
      case 2: // up
        trend.setIcon(TREND_UP_ICON);
        break;
    }
  }

  public void setRatio(double ratioValue) {
    ratio.setText(numFmtRatio.format(ratioValue) + " %");
    // Zero counts as a rise and turns green; -0.5 shows "-0.5 %" on red.
    if (ratioValue >= 0)
      ratio.setBackground(GREEN);
    else
      ratio.setBackground(RED);
  }

  public void setRef(double ref) {
    this.ref.setText(numFmtRatio.format(ref));
  }

  public void setBid(double bid) {
    this.bid.setText(numFmt.format(bid));
  }

  public void setAsk(double ask) {
    this.ask.setText(numFmt.format(ask));
  }

  public void displayValue(IlvDisplayPoint dp) {
    // A null point clears only time and OHLC; ratio, ref, bid and ask keep their values.
    if (dp == null) {
      date.setText(" ");
      open.setText("");
      high.setText("");
      low.setText("");
      close.setText("");
    }
    else {
      // Each series is checked on its own, so a null series or an idx past its count leaves that
      // label's previous text in place.
      int idx = dp.getIndex();
      StockDataFramed stockData = framedChart.getDataSource();

      if (stockData.getCloseDataSet() != null && idx < stockData.getCloseDataSet().getDataCount()) {
        // The close series' x value is taken as milliseconds since the epoch and truncated to a
        // long for Date.
        Date dateIndex = new Date(new Double(stockData.getCloseDataSet().getXData(idx)).longValue());
        date.setText(dateFormat.format(dateIndex));
      }

      if (stockData.getOpenDataSet() != null && idx < stockData.getOpenDataSet().getDataCount()) {
        double val = stockData.getOpenDataSet().getYData(idx);
        open.setText(numFmt.format(val));
      }

      if (stockData.getHighDataSet() != null && idx < stockData.getHighDataSet().getDataCount()) {
        double val = stockData.getHighDataSet().getYData(idx);
        high.setText(numFmt.format(val));
      }

      if (stockData.getLowDataSet() != null && idx < stockData.getLowDataSet().getDataCount()) {
        double val = stockData.getLowDataSet().getYData(idx);
        low.setText(numFmt.format(val));
      }

      if (stockData.getCloseDataSet() != null && idx < stockData.getCloseDataSet().getDataCount()) {
        double val = stockData.getCloseDataSet().getYData(idx);
        close.setText(numFmt.format(val));
      }

    }
  }

  /**
   * return the lines of the tooltip
   * 
   * @return List that define the tooltip
   */
  public ArrayList getTooltipList() {
    // Each line is a Color, a label, a Color, a value and then "NL". The first line is the
    // exception: yellow followed by the trend as an Integer rather than text.
    ArrayList tooltip = new ArrayList();
    //trend, ratio, ref, bid, ask
    tooltip.add(Color.yellow);
    tooltip.add(new Integer(trendType));
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("Var %: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(ratio.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("Ref: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(ref.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("Bid: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(bid.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("Ask: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(ask.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("Time: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(date.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("O: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(open.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("H: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(high.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("L: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(low.getText());
    tooltip.add("NL");
    tooltip.add(framedChart.getScaleLabelColor());
    tooltip.add("C: ");
    tooltip.add(framedChart.getPlotOutlineColorUp());
    tooltip.add(close.getText());
    tooltip.add("NL");
    return tooltip;
  }

  /**
   * No last tick price is shown in this panel, so this and cleanLastTickPrice do nothing.
   */
  public void setLastTickPrice(double price) {
    //not used here
  }

  public void cleanLastTickPrice() {
    //not used here
  }

  /**
   * This clears only the text; the label keeps its place and width in the row.
   */
  public void cleanAsk() {
    ask.setText("");

  }

  public void cleanBid() {
    bid.setText("");

  }

  private JLabel createLabel(String label) {
    JLabel l = new JLabel(label);
    l.setForeground(framedChart.getScaleLabelColor());
    l.setFont(framedChart.getScaleLabelFont());
    return l;
  }

  public void addValuesDisplayer(ValuesDisplayer displyer) {
    // A null displayer is ignored. Revalidating the main chart lets it lay out again around the
    // panel's new size.
    if (displyer != null) {
      add(displyer);
      invalidate();
      framedChart.getMainChart().revalidate();
    }
  }

  public void removeValuesDisplayer(ValuesDisplayer displyer) {
    if (displyer != null) {
      // This mirrors addValuesDisplayer. Removing a displayer that is not a child changes no
      // children but still triggers a relayout.
      remove(displyer);
      invalidate();
      framedChart.getMainChart().revalidate();
    }
  }

  /**
   * Update GUI when something change
   */
  public void notifyChange() {
    //date, open, high, low, close
    date.setForeground(framedChart.getPlotOutlineColorUp());
    open.setForeground(framedChart.getPlotOutlineColorUp());
    high.setForeground(framedChart.getPlotOutlineColorUp());
    low.setForeground(framedChart.getPlotOutlineColorUp());
    close.setForeground(framedChart.getPlotOutlineColorUp());
    //ref, bid, ask
    ref.setForeground(framedChart.getPlotOutlineColorUp());
    bid.setForeground(framedChart.getPlotOutlineColorUp());
    ask.setForeground(framedChart.getPlotOutlineColorUp());
    //names
    dataName.setForeground(framedChart.getScaleLabelColor());
    openName.setForeground(framedChart.getScaleLabelColor());
    highName.setForeground(framedChart.getScaleLabelColor());
    lowName.setForeground(framedChart.getScaleLabelColor());
    closeName.setForeground(framedChart.getScaleLabelColor());
    ratioName.setForeground(framedChart.getScaleLabelColor());
    refName.setForeground(framedChart.getScaleLabelColor());
    bidName.setForeground(framedChart.getScaleLabelColor());
    askName.setForeground(framedChart.getScaleLabelColor());
  }

}
