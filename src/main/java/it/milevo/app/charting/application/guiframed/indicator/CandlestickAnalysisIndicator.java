/*
 * Marks bars where a chosen candlestick pattern occurs, as scatter markers on a chart. The
 * constructor creates a CandlestickAnalysisDataSet from the pattern type, the tolerance and the
 * chart's minimum tick, plus a PatternDisplayPanel. attach builds an IlvSingleScatterRenderer
 * whose marker depends on markerType, feeds it through refresh and adds it to the chart. refresh
 * passes the stock's high, low, close and open series to the data set, and detach removes the
 * renderer. The color, marker and tolerance setters update the renderer when it exists and then
 * call notifyChange.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class CandlestickAnalysisIndicator 
	extends TechnicalIndicator {

  /**
   * Null before attach and after detach; every renderer use is guarded by a null check, and
   * getColor reads the field instead while it is null.
   */
  IlvSingleScatterRenderer renderer;
  /**
   * Created once in the constructor and kept across attach/detach cycles, so its tolerance and
   * pattern type survive re-attachment.
   */
  CandlestickAnalysisDataSet dataSet;
  private int patternType;
  private int markerType;
  private Color color;
  private IlvStyle  style;
  /**
   * Defaults for each pattern type, picked once by getDefaultColor in the constructor.
   */
  private Color default_Doji_color = Color.red;
  private Color default_Hammer_color = Color.decode("0x5F66FB");
  private Color default_ShootingStar_color = Color.orange;
  private Color default_InvertedHammer_color = Color.yellow;
  private Color default_HangingMan_color = Color.cyan;
  private Color default_BullishHarami_color = Color.magenta;
  private Color default_BearishHarami_color = Color.decode("0xFF8080");
  private Color default_GapUp_color = Color.decode("0x2181FF");
  private Color default_GapDown_color = Color.decode("0xC0C0C0");
  private Color default_BullishEngulfing_color = Color.decode("0x00A0E0");
  private Color default_BearishEngulfing_color = Color.decode("0xE29FFF");
  private Color default_DarkCloudCover_color = Color.decode("0x0020C2");
  private Color default_Piercing_color = Color.decode("0xFF2259");
  private boolean showTooltip = true;
  
  /**
   * Matched against markerType in attach and setMarkerType. setMarkerType leaves the current
   * marker in place for a value that matches none of the six.
   */
  public static int CIRCLE_MARKER_TYPE = 0;
  public static int CROSS_MARKER_TYPE = 1;
  public static int DIAMOND_MARKER_TYPE = 2;
  public static int TRIANGLE_MARKER_TYPE = 3;
  public static int SQUARE_MARKER_TYPE = 4;
  public static int PLUS_MARKER_TYPE = 5;
  
  public static String CIRCLE_MARKER_TYPE_STR = "CIRCLE";
  public static String CROSS_MARKER_TYPE_STR = "CROSS";
  public static String DIAMOND_MARKER_TYPE_STR = "DIAMOND";
  public static String TRIANGLE_MARKER_TYPE_STR = "TRIANGLE";
  public static String SQUARE_MARKER_TYPE_STR = "SQUARE";
  public static String PLUS_MARKER_TYPE_STR = "PLUS";
  
  public CandlestickAnalysisIndicator(FramedChart framedChart, StockDataFramed stockDS, int patternType, double tolerance, int markerType,
                           Font labelsFont, Color labelsColor) {
    super(stockDS, labelsFont, labelsColor);
    this.patternType = patternType;
    this.markerType = markerType;
    // getDefaultColor reads patternType, so the field must be assigned first (the line above).
    color = getDefaultColor();
    // The data set's constructor calls setTolerance, so a tolerance below 0 or above 10 throws
    // IllegalArgumentException here. Passing this lets the data set return no data while
    // getChart() is null.
    dataSet = new CandlestickAnalysisDataSet(tolerance, patternType, framedChart.minimumTick, this); 
    // The panel's constructor reads this.color for its value label, so color has to be set before
    // this line.
    setValuesDisplayer(new PatternDisplayPanel());
  }
  
  public Color getColor(){
    if(renderer == null)
      return color;
    // Once attached, the renderer's stroke colour at style index 0 is what counts, not the field.
    return renderer.getStyle(0).getStrokeColor();
  }
  
  public void setColor(Color c){
	  // The field is updated even when detached, so the next attach builds its style from the new
	  // colour.
	  color=c;
    if(renderer != null)
      renderer.setStyle(0,IlvStyle.createStroked(color));
    notifyChange();
  }
  
  public boolean isShowTooltip() {
	return showTooltip;
  }

  public void setShowTooltip(boolean showTooltip) {
	  this.showTooltip = showTooltip;
  }
  
public int getMarkerType() {
	return markerType;
}

public void setMarkerType(int markerType) {
	this.markerType = markerType;
	if(renderer!=null){
		// The style is rebuilt from the color field, which the renderer's colour also comes from.
		renderer.setStyle(0,IlvStyle.createStroked(color));
		if(markerType == CIRCLE_MARKER_TYPE){
			renderer.setMarker(IlvMarkerFactory.getCircleMarker());
		}
		else if(markerType == CROSS_MARKER_TYPE){
			renderer.setMarker(IlvMarkerFactory.getCrossMarker());
		}
		else if(markerType == DIAMOND_MARKER_TYPE){
			renderer.setMarker(IlvMarkerFactory.getDiamondMarker());
		}
		else if(markerType == TRIANGLE_MARKER_TYPE){
			renderer.setMarker(IlvMarkerFactory.getTriangleMarker());
		}
		else if(markerType == SQUARE_MARKER_TYPE){
			renderer.setMarker(IlvMarkerFactory.getSquareMarker());
		}
		else if(markerType == PLUS_MARKER_TYPE){
			renderer.setMarker(IlvMarkerFactory.getPlusMarker());
		}
	}
	// refresh runs whether or not a renderer exists; it clears the data set's cached pattern state
	// and rebinds the four price series.
	refresh();
    notifyChange();
}

public double getTolerance() {
	return dataSet.getTolerance();
}

public void setTolerance(double p) {
  // The data set validates 0–10, recomputes and fires a contents event. An out-of-range value
  // throws before notifyChange is reached.
  dataSet.setTolerance(p);
  notifyChange();
}
  
  /*
   * Returns the default color of the pattern type.
   */
  protected Color getDefaultColor() {
		// patternType selects the colour; for example 7 gives default_GapUp_color. Note that 9
		// maps to the bearish engulfing colour and 10 to the bullish one. Any value outside 0–12
		// gives black.
		if (patternType == 0) {
			return default_Doji_color;
		} else if (patternType == 1) {
			return default_Hammer_color;
		} else if (patternType == 2) {
			return default_ShootingStar_color;
		} else if (patternType == 4) {
			return default_InvertedHammer_color;
		} else if (patternType == 3) {
			return default_HangingMan_color;
		} else if (patternType == 5) {
			return default_BullishHarami_color;
		} else if (patternType == 6) {
			return default_BearishHarami_color;
		} else if (patternType == 7) {
			return default_GapUp_color;
		} else if (patternType == 8) {
			return default_GapDown_color;
		} else if (patternType == 9) {
			return default_BearishEngulfing_color;
		} else if (patternType == 10) {
			return default_BullishEngulfing_color;
		} else if (patternType == 11) {
			return default_DarkCloudCover_color;
		} else if (patternType == 12) {
			return default_Piercing_color;
		} else
			return Color.black;
  }
  
  public void attach(IlvChart chart) {
    super.attach(chart);
    // The renderer is given a fresh style built from the current color field, not a style kept
    // from an earlier attachment.
    style = IlvStyle.createStroked(color);
	if(markerType == CIRCLE_MARKER_TYPE){
		// The second argument, 3, is the marker size used for every marker type.
		renderer = new IlvSingleScatterRenderer(IlvMarkerFactory.getCircleMarker(),3,style);
	}
	else if(markerType == CROSS_MARKER_TYPE){
		renderer = new IlvSingleScatterRenderer(IlvMarkerFactory.getCrossMarker(),3,style);
	}
	else if(markerType == DIAMOND_MARKER_TYPE){
		renderer = new IlvSingleScatterRenderer(IlvMarkerFactory.getDiamondMarker(),3,style);
	}
	else if(markerType == TRIANGLE_MARKER_TYPE){
		renderer = new IlvSingleScatterRenderer(IlvMarkerFactory.getTriangleMarker(),3,style);
	}
	else if(markerType == SQUARE_MARKER_TYPE){
		renderer = new IlvSingleScatterRenderer(IlvMarkerFactory.getSquareMarker(),3,style);
	}
	else if(markerType == PLUS_MARKER_TYPE){
		renderer = new IlvSingleScatterRenderer(IlvMarkerFactory.getPlusMarker(),3,style);
	}
    // refresh runs before addRenderer, so the renderer's data source already holds the pattern
    // data set when the chart first shows it.
    refresh();
    chart.addRenderer(renderer);
  }
  
  public void detach() {
    // The renderer is removed while the chart field is still usable, before super.detach runs.
    if(chart!=null)
    	chart.removeRenderer(renderer);
    renderer = null;
    super.detach();
  }

  public void refresh(){  
    IlvDataSet closeDataSet = stockDS.getCloseDataSet();
    IlvDataSet highDataSet = stockDS.getHighDataSet();
    IlvDataSet lowDataSet = stockDS.getLowDataSet();
    IlvDataSet openDataSet = stockDS.getOpenDataSet();
    // If any of the four price series is missing, the inputs are cleared from both the data set
    // and the renderer, so no stale markers remain.
    if(closeDataSet == null || highDataSet == null || lowDataSet == null || openDataSet == null) {
      dataSet.setDataSets(null);
      if(renderer != null)
        renderer.getDataSource().setDataSets(null);
    } else {
      // Feed the pattern data set and bind it to the renderer if not yet done
      dataSet.clear();
      // The order matters: the data set reads index 0 as high, 1 as low, 2 as close and 3 as open.
      // It requires close to have as many points as high, and low as many as open.
      dataSet.setDataSets(new IlvDataSet[]{highDataSet, lowDataSet, closeDataSet, openDataSet});
      if(renderer != null ) {
        // The data set is added only when the source is empty, so repeated refresh calls never
        // bind it twice.
        if(renderer.getDataSource().getDataSetCount() == 0)
          renderer.getDataSource().addDataSet(dataSet);
      }
    }    
  }

  public String getName(){
    return null;
  }
  
  class PatternDisplayPanel
    extends ValuesDisplayer {
    /**
     * WIDTH_HOUR is the fixed width of the value label and SPACE is the gap after the name label.
     */
    private final int WIDTH_HOUR = 80;
    private final int SPACE = 6;
    private JLabel indicatorName;
    JLabel indicatorLabel;
    private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
    private Box box;
    public PatternDisplayPanel() {
      super(new BorderLayout(),null);
      format.setUseMagnitudeSimbol(false);
      
      box = Box.createHorizontalBox();
      
      setOpaque(false);
      indicatorName = createLabel(CandlestickAnalysisIndicator.this.getName() + ":");
      box.add(indicatorName);
      box.add(Box.createHorizontalStrut(SPACE));
      indicatorLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT, CandlestickAnalysisIndicator.this.getLabelsFont(),
          CandlestickAnalysisIndicator.this.color);
      box.add(indicatorLabel);
    }

    public void displayValue(IlvDisplayPoint dp) {
      if(dp == null){
        clean();
      }else{
        // The hovered point's index maps directly to an index in the pattern data set.
        int idx = dp.getIndex();
        
        // An index past the data set's end returns early, which also skips the header add/remove
        // below.
        if(idx >= CandlestickAnalysisIndicator.this.dataSet.getDataCount())
          return;
        
        double value = CandlestickAnalysisIndicator.this.dataSet.getYData(idx);
        
        // an undefined value means the pattern is not present
        if(value == IndicatorUtil.UNDEF_VALUE.doubleValue())
          indicatorLabel.setText("false");
        else
          indicatorLabel.setText("true");
      }

      // The header box is added or removed on every call, so toggling isShowHeader takes effect at
      // the next hover.
      if(CandlestickAnalysisIndicator.this.isShowHeader())
        add(box);
      else
        remove(box);
    }
    
    /**
     * Colours are re-read from the indicator, so the label follows getColor, which is the
     * renderer's stroke once attached.
     */
    public void notifyChange(){
      indicatorName.setText(CandlestickAnalysisIndicator.this.getName() + ":");
      indicatorLabel.setForeground(CandlestickAnalysisIndicator.this.getColor());
      indicatorName.setForeground(CandlestickAnalysisIndicator.this.getLabelsColor());
    }
    
    public void clean(){
      indicatorLabel.setText("");
    }
    
    private JLabel createLabel(String text){
      JLabel label = new JLabel(text);
      label.setForeground(CandlestickAnalysisIndicator.this.getLabelsColor());
      label.setFont(CandlestickAnalysisIndicator.this.getLabelsFont());
      return label;
    }
    
    /**
     * Each entry is a colour followed by its text: label colour, name, indicator colour, value,
     * then the "NL" marker. When tooltips are off, the list is empty.
     */
    public ArrayList getTooltipList() {
    	ArrayList tooltip = new ArrayList();
    	if(CandlestickAnalysisIndicator.this.isShowTooltip()){
    		tooltip.add(CandlestickAnalysisIndicator.this.getLabelsColor());
    		tooltip.add(indicatorName.getText());
    		tooltip.add(CandlestickAnalysisIndicator.this.getColor());
    		tooltip.add(indicatorLabel.getText());
    		tooltip.add("NL");
    	}
    	return tooltip;
    }

  }
  
}
