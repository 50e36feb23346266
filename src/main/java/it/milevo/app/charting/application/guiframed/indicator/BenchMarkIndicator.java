/*
 * Adds a benchmark line to a chart: the price history of a second symbol is fetched through a
 * charting lifecycle manager, aligned to the main chart's time axis, and drawn rebased to 100 at
 * the first visible point. A builder creates the indicators and gives them a shared list of
 * attached indicators, a registry of symbols already shown, and a flag that lets only one
 * indicator at a time claim the principal role. An indicator is attached first, then its symbol is
 * checked against market hours. The series that arrives is converted and installed with a renderer
 * on a background thread, and later ticks update its last point. The principal indicator also
 * draws the main instrument's close rebased the same way, and hands that role on when it is
 * detached or rejected. An inner panel shows the values under the cursor, builds tooltip text, and
 * the indicator can export the visible values as text.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;

import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartComponentBuilder;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.InterruptedChartRequestException;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.guiframed.ViewBoundaries;
import it.milevo.app.charting.application.guiframed.decorations.MsgDecoration;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Serves as the indicator, as a listener on the chart's x axis and, through buildGraphic returning
 * itself, as the chart component that the lifecycle manager feeds with series, ticks and market
 * calendars.
 */
public class BenchMarkIndicator extends TechnicalIndicator implements AxisListener, ChartComponent, ChartComponentBuilder
{
	/**
	 * Creates benchmark indicators and holds the state they share. The list and the symbol
	 * registry are passed to or used by every indicator it creates, so adding or removing in one
	 * indicator is seen by the others.
	 */
	public static class BenchmarkIndicatorBuilder extends TechnicalIndicatorBuilder
	{
		  private FramedChart framedChart;
		  /**
		   * Only the most recently created indicator; setLabelsColor reaches that one alone.
		   */
		  BenchMarkIndicator indicator;
		  /**
		   * Shared with every created indicator, which adds itself in attach and removes itself on
		   * detach or rejection; its size decides whether the main close line is shown and whether
		   * a new renderer may become principal.
		   */
		  LinkedList attachedIndicator = new LinkedList();
		  /**
		   * Claim flag guarded by attachingSynch: set by the first getAttaching call that finds it
		   * clear, and cleared by removeAttaching for the same symbol.
		   */
		  boolean attaching = false;
		  String builderTargetSymbol = "";
		  Object attachingSynch = new Object();
		  Object targetSymbolAttachedSynch = new Object();
		  /**
		   * Symbols that currently have an attached indicator, used as a set (values are empty
		   * strings) under targetSymbolAttachedSynch.
		   */
		  Hashtable targetSymbolsAttached = new Hashtable();
		  /**
		   * Counts indicators created so far, used only to pick the next line colour.
		   */
		  int indicatorCounter = 0;

		  public BenchmarkIndicatorBuilder(StockDataFramed stockDS, boolean plugOnMainChart, Font labelsFont, Color labelsColor, FramedChart framedChart)
		  {
		    super(stockDS, plugOnMainChart, labelsFont, labelsColor);
		    this.framedChart = framedChart;
		  }

		  /**
		   * Each call builds a new indicator wired to this builder and its shared list, copies the
		   * plug and sharing settings, and gives it the next colour in turn.
		   */
		  public TechnicalIndicator createIndicator()
		  {
		    indicator = new BenchMarkIndicator(stockDS, labelsFont, labelsColor, framedChart, attachedIndicator, this);
		    indicator.setPlugOnMainChart(isPlugOnMainChart());
		    indicator.setSharable(isSharable());
		    // The colour cycles through COLOR_CHOOSER: with four colours, the fifth indicator
		    // (counter 4) gets index 4 % 4 = 0 again.
		    indicator.setNewBenchmarkColor(COLOR_CHOOSER[indicatorCounter % COLOR_CHOOSER.length]);
		    indicatorCounter++;
		    return indicator;
		  }

		  public String getLabelName()
		  {
		    return "Benchmark";
		  }

		  /**
		   * Stores the colour for indicators created later and pushes it to the latest one,
		   * refreshing its panel so labels repaint; earlier indicators keep their colour.
		   */
		  public void setLabelsColor(Color labelsColor)
		  {
		    this.labelsColor = labelsColor;
		    if (indicator != null)
		    {
		      indicator.setLabelsColor(labelsColor);
		      indicator.displayPanel.notifyChange();
		    }
		  }

		  /**
		   * Atomic test-and-set: returns true when another caller already holds the claim;
		   * otherwise records the symbol, takes the claim and returns false, so only one caller in
		   * a race sees false.
		   */
		  public boolean getAttaching(String builderTargetSymbol)
		  {
		    synchronized (attachingSynch)
		    {
		      if (attaching == true)
		        return true;
		      else
		      {
		        this.builderTargetSymbol = builderTargetSymbol;
		        attaching = true;
		        return false;
		      }
		    }
		  }

		  /**
		   * Releases the claim only if it is held and the symbol is the very same String object
		   * that took it (== compares references), so a different caller's release leaves the
		   * claim in place.
		   */
		  public void removeAttaching(String builderTargetSymbol)
		  {
		    synchronized (attachingSynch)
		    {
		      if (attaching == true && this.builderTargetSymbol == builderTargetSymbol)
		      {
		        attaching = false;
		        this.builderTargetSymbol = "";
		      }
		    }
		  }

		  /**
		   * Atomic test-and-insert: true means the symbol was already registered; false means it
		   * was not and has now been added, so a later call for it returns true.
		   */
		  public boolean isInAndSave(String targetSymbol)
		  {
		    synchronized (targetSymbolAttachedSynch)
		    {
		      if (targetSymbolsAttached.containsKey(targetSymbol))
		        return true;
		      else
		      {
		        targetSymbolsAttached.put(targetSymbol, "");
		        return false;
		      }
		    }
		  }

		  /**
		   * Unregisters the symbol; calling it for a symbol that is not registered does nothing.
		   */
		  public void removeInAndSave(String targetSymbol)
		  {
		    synchronized (targetSymbolAttachedSynch)
		    {
		      if (targetSymbolsAttached.containsKey(targetSymbol))
		      {
		        targetSymbolsAttached.remove(targetSymbol);
		      }
		    }
		  }
		}
	/**
	 * Stored upper-cased by setTargetSymbol; also used as the key in the builder's registry.
	 */
	private  String targetSymbol;
	private  IlvChartRenderer renderer;
	private  Color paintLineColor=Color.red;
	private  BenchMarkDataSet benchMarkNewDataSet;
	/**
	 * Rebased copy of the main instrument's close series; only created while this indicator shows
	 * the main line.
	 */
	private  BenchMarkDataSet benchMarkMainDataSet;
	private ChartingLifeCycleManager chartingManager ;
	/**
	 * The benchmark series converted from the last accepted Series; null when that series was
	 * empty, which makes refresh clear the data sets.
	 */
	private IlvDataSet baseDataSet;
	/**
	 * X value of the chart's left edge; both lines are rebased to 100 at the point nearest to it,
	 * and the exports skip points before it.
	 */
	private double minVisibleX;
  private String targetInstrument;
	private FramedChart framedChart; 
  private IlvStyle styleMain;
  private IlvStyle styleNew;
  /**
   * True while this indicator's renderer also draws the main close line.
   */
  boolean principal = false;
  BenchMarkDisplayPanel displayPanel;
  LinkedList attachedIndicator;
  /**
   * Set once a series has been accepted; colour setters call refresh only after that, since
   * refresh needs the data sets.
   */
  boolean seriesSet=false;
  boolean dataSetsSet = false;
  /**
   * Number of chart requests still awaited; setSeries acts only on the reply to the latest one.
   */
  int requestsDone=0;
  BenchmarkIndicatorBuilder  benchmarkIndicatorBuilder;
  final MsgDecoration msg = new MsgDecoration();
  private static final Logger log = LoggingService.getDefaultLogger();
  /**
   * One calendar reused by the date normalisation in the data set and by both checkIntersection
   * methods, so its fields change on every such call.
   */
  Calendar calendar=Calendar.getInstance(Locale.ITALY);
  MarketCalendar marketCalendar; 
  boolean isDelayInstrument = false;

	 /**
	  * The panel is created and registered as values displayer here; the main line uses the
	  * chart's up-outline colour and the benchmark line starts with the default added colour until
	  * the builder sets one.
	  */
	 public BenchMarkIndicator(StockDataFramed stockDS,Font labelsFont,Color labelsColor, FramedChart framedChart,  LinkedList attachedIndicator,BenchmarkIndicatorBuilder benchmarkIndicatorBuilder) {
	    super(stockDS,false,labelsFont,labelsColor);
	    this.framedChart = framedChart;
	    setValuesDisplayer(displayPanel = new BenchMarkDisplayPanel());
	    styleMain = IlvStyle.createStroked(framedChart.getPlotOutlineColorUp());
	    styleNew = IlvStyle.createStroked(BENCHMARK_ADDED_COLOR);
	    this.attachedIndicator = attachedIndicator;
	    this.benchmarkIndicatorBuilder= benchmarkIndicatorBuilder;
	  }	

	 public String getName() {
	    return targetSymbol;
	  }

	  public String getLabelName() {
	    return targetSymbol;
	  }

	  /**
	   * The symbol must be non-null. A new symbol is resolved to an instrument id; an unknown
	   * symbol or an empty id ends in IllegalArgumentException, and a valid one removes the
	   * current renderer and starts a new request off the calling thread.
	   */
	  public void setTargetSymbol(String symbol)
	  {
	    // The argument is compared as given while the stored value is upper case, so passing the
	    // same symbol in lower case does not count as unchanged.
	    if (targetSymbol != null && targetSymbol.equals(symbol))
	      return;
	    else
	    {
	      targetSymbol = symbol.toUpperCase();
	      try
	      {
	        targetInstrument = ChartingSystem.getInstance().getInstrumentResolver().getInstrumentIdFromSymbol(targetSymbol);
	      }
	      catch (Exception e)
	      {
	        if(log.isLoggingDebug())
	          log.logDebug(this,"instrument id not found for symbol " + targetSymbol);
	        throw new IllegalArgumentException("invalid symbol");
	      }
	      // Updates the panel name label before the request starts, so it shows the new symbol at
	      // once.
	      getValuesDisplayer().notifyChange();
	      if (targetInstrument != null && !targetInstrument.equals(""))
	      {
	        if (chart != null && chart.getRendererCount() > 0)
	        {
	          chart.removeRenderer(renderer);
	        }
	        // startGraphic runs on its own thread so the caller is not blocked; without a
	        // lifecycle manager (before the first attach) nothing is requested here.
	        new Thread(new Runnable() {
	          public void run()
	          {
	            try
	            {
	              if (chartingManager != null)
	                chartingManager.startGraphic(targetInstrument);
	            }
	            catch (IWException e)
	            {
	              e.printStackTrace();
	            }
	          }
	        }).start();
	      }
	      else
	      {
	        throw new IllegalArgumentException("invalid symbol");
	      }
	    }
	  }

	  /**
	   * Returns an empty string instead of null when no symbol has been set.
	   */
	  public String getTargetSymbol()
	  {
	    if (targetSymbol != null && !targetSymbol.equals(""))
	      return targetSymbol;
	    else
	      return "";
	  }
	  public Color getMainColor(){
	    return styleMain.getStrokeColor();
	  }

	  /**
	   * Replaces the benchmark line style; before a series has been accepted the style is only
	   * stored and used when the renderer is set up.
	   */
	  public void setNewBenchmarkColor(Color color)
	  {
	    styleNew = IlvStyle.createStroked(color);
	    if(seriesSet){
	     refresh();
	     notifyChange();
	    }
	  }
	  public Color getNewBenchmarkColor(){
	    return styleNew.getStrokeColor();
	  }

	  public void setDisplayPanelVisible(boolean visible){
	    displayPanel.setVisible(visible);
	  }
	  
	  /**
	   * A symbol already in the builder's registry makes this return at once without attaching, so
	   * one symbol is shown at most once; otherwise the symbol is now registered. Attaching twice
	   * throws.
	   */
	  public void attach(IlvChart chart)
	  {
	    if(benchmarkIndicatorBuilder.isInAndSave(targetSymbol))
	    	 return;
	    // The lifecycle manager is obtained once and kept, so later symbol changes reuse it.
	    if (chartingManager == null)
	      chartingManager = ChartingSystem.getInstance().getGraphicFor(this);
	    if (this.chart != null)
	      throw new UnsupportedOperationException("Indicator already attached to a chart");
	    this.chart = chart;
	    displayPanel.setVisible(true);
	    displayPanel.becomeMain(false);
	    if (getShowLastValue())
	      addLastValueAnnotations();
	    stockDS.addDataSourceListener(this);
	    // Runs the data-source handler once at once so the indicator starts from the current main
	    // data.
	    dataSourceChanged(null);
	    // Takes the left edge of the main chart's x axis as the first rebasing point; later
	    // changes arrive through axisRangeChanged.
	    minVisibleX = framedChart.getMainChart().getXAxis().getVisibleRange().getMin();
	    attachedIndicator.add(this);
	    // The request runs on a new thread; its reply arrives in setSeries, which matches it
	    // against requestsDone.
	    new Thread(new Runnable() {
	      public void run()
	      {
	        try
	        {
	          chartingManager.startGraphic(targetInstrument);
	        }
	        catch (IWException e)
	        {
	          e.printStackTrace();
	        }
	      }
	    }).start();
	    requestsDone++;
	  }
	  /**
	   * Undoes attach: unregisters the symbol and leaves the shared list, then, if a renderer was
	   * installed, removes it and its axis listener, passes the principal role on, clears the data
	   * sets, and finally stops the chart request.
	   */
	  public void detach(){
	   
	    benchmarkIndicatorBuilder.removeInAndSave(targetSymbol);
	    attachedIndicator.remove(this);
	    if (chart != null)
	       if(renderer!=null){
	       chart.getXAxis().removeAxisListener(this);
	         try{
	           // An IllegalArgumentException here is ignored, so detaching when the renderer is no
	           // longer in the chart still completes.
	           chart.removeRenderer(renderer);
	         }catch(IllegalArgumentException e){
	         }
	         // The resize is queued on the Swing event thread because detach may be called from
	         // another thread.
	         SwingUtilities.invokeLater(new Runnable(){
	           public void run(){
	             framedChart.adjustLowerYResizing(true);   
	           }
	         });
	         // When this was principal and other renderers remain, the first one in the chart
	         // takes over the main close line with this indicator's main style.
	         if(principal && chart.getRendererCount()>0){
	           List renderers = chart.getRenderers();
	           BenchMarkRenderer renderer = (BenchMarkRenderer) renderers.get(0);
	           renderer.becomePrincipalBenchmark(styleMain);
	         }
	         principal = false;
           displayPanel.setVisible(false);
           displayPanel.becomeMain(false);
	         // Clearing the renderer's data sets before dropping it makes it stop drawing the
	         // rebased series.
	         renderer.getDataSource().setDataSets(null);
	         renderer=null;
	         benchMarkNewDataSet.setChart(null);
	         if(showBenchmarkMain()){
	           if(benchMarkMainDataSet!=null)
	           benchMarkMainDataSet.setChart(null);
	         }
	       }
	    super.detach();
        
	    try{
	      if (chartingManager != null)
	        chartingManager.stopGraphic();
	    }catch(IWException e){
	      e.printStackTrace();
	    }
	  }
	  
	  /**
	   * Called through the renderer: creates the main close data set if needed, adds it to the
	   * renderer as the second data set with the main style, and marks this indicator principal;
	   * values are recomputed only once setSeries has installed the data sets.
	   */
	  public void becomePrincipalBenchmark(IlvStyle styleMain){
	    if(benchMarkMainDataSet == null){
	      benchMarkMainDataSet = new BenchMarkDataSet(null, targetSymbol); 
	      benchMarkMainDataSet.setChart(chart);
	    }
      renderer.getDataSource().addDataSet(benchMarkMainDataSet);
	    renderer.setStyles(new IlvStyle[]{styleNew,styleMain});
	    this.styleMain = styleMain;
	    principal = true;
	    displayPanel.becomeMain(true);
	    if(dataSetsSet)
	     refresh();
	  } 
	  
	  /**
	   * Re-anchors both lines at the point nearest minVisibleX and feeds them to the renderer.
	   * When the main line is shown the renderer gets the benchmark and main data sets; otherwise
	   * only the benchmark one. A null baseDataSet empties everything.
	   */
	  public void refresh(){
	     if(showBenchmarkMain()){
	       // This branch expects the main data set and the renderer to exist, which setSeries and
	       // becomePrincipalBenchmark ensure before they call refresh.
	       if(baseDataSet==null){
	         benchMarkNewDataSet.setDataSets(null);
	         benchMarkMainDataSet.setDataSets(null);
           renderer.getDataSource().setDataSets(null);
	      }else{

	        benchMarkNewDataSet.setNeedCompute(true);
	        benchMarkMainDataSet.setNeedCompute(true);
	        // Finds the base point with x nearest minVisibleX. With x values 10, 20, 30 and
	        // minVisibleX 24 the distances are 14, 4, 6, so index 1 is kept; on a tie the earlier
	        // point wins because the test is strict. An empty base leaves -1, which the data set
	        // later clamps to 0.
	        double distance = Double.MAX_VALUE;
	        int myIndex = -1;
	        for (int ii = 0; ii < baseDataSet.getDataCount(); ii++)
	        {
	          if (Math.abs(minVisibleX - baseDataSet.getXData(ii)) < distance)
	          {
	            distance = Math.abs(minVisibleX - baseDataSet.getXData(ii));
	            myIndex = ii;
	          }
	        }
	        benchMarkNewDataSet.setIndex(myIndex);
	        benchMarkMainDataSet.setIndex(myIndex);
	        
	        benchMarkNewDataSet.setDataSets(new IlvDataSet[] { baseDataSet });
	        // The main line is computed from the main instrument's close series, anchored at the
	        // same index.
	        benchMarkMainDataSet.setDataSets(new IlvDataSet[] { stockDS.getCloseDataSet() });
	        // The data sets are replaced only when the renderer has none, or has just one while
	        // principal (the benchmark set alone before the main set is added); otherwise the sets
	        // already installed are kept and recompute from their new inputs.
	        if(renderer!=null && (renderer.getDataSource().getDataSetCount()==0 || (renderer.getDataSource().getDataSetCount()==1 && principal==true) )){
	          renderer.getDataSource().setDataSets(new IlvDataSet[] {benchMarkNewDataSet,benchMarkMainDataSet});
	          renderer.setStyles(new IlvStyle[]{styleNew,styleMain});
	        }
	        
	      } 
	    }else{
	      // Non-principal branch: only the benchmark line is managed, with the same nearest-point
	      // anchoring.
	      if(baseDataSet==null){
	        benchMarkNewDataSet.setDataSets(null);
	        renderer.getDataSource().setDataSets(null);
	      }else{
	        benchMarkNewDataSet.setNeedCompute(true);
	        double distance = Double.MAX_VALUE;
          int myIndex = -1;
          for (int ii = 0; ii < baseDataSet.getDataCount(); ii++)
          {
            if (Math.abs(minVisibleX - baseDataSet.getXData(ii)) < distance)
            {
              distance = Math.abs(minVisibleX - baseDataSet.getXData(ii));
              myIndex = ii;
            }
          }
	        benchMarkNewDataSet.setIndex(myIndex);
          benchMarkNewDataSet.setDataSets(new IlvDataSet[] { baseDataSet });
          if(renderer!=null){
	          // Only an empty renderer gets the data set, so repeated refreshes do not replace
	          // sets already installed.
	          if(renderer.getDataSource().getDataSetCount()==0){ 
              renderer.getDataSource().setDataSets(new IlvDataSet[] {benchMarkNewDataSet});
              renderer.setStyles(new IlvStyle[]{styleNew});
	          }
	        }
	      }
	   }
	     // Every refresh re-applies the benchmark style to the first data set, so a colour change
	     // takes effect even when the data sets were kept.
	     if(renderer!=null)
         renderer.setStyle(0,styleNew);
	 }
	  
	   /**
	    * Only a change of the visible minimum matters, since both lines are rebased at the left
	    * edge; zooming or panning that keeps the minimum skips the recompute.
	    */
	   public void axisRangeChanged(AxisRangeEvent event)
	  {
	    if (event.getOldMin() == event.getNewMin())
	      return;
	    else
	    {
	      minVisibleX = event.getNewMin();
	      refresh();
	    }
	  }
	  public void axisChanged(AxisChangeEvent event){}
	  
	  public static ValuesDisplayer getCompositeValuesDisplayer(){
		    return null;
		  }

	  /**
	   * Applies one tick. The main line is recomputed on every tick; a tick with non-zero PRICE
	   * and TIME then overwrites the last benchmark point in place, nothing is appended. A tick
	   * (time 1000, price 12.5) changes the last point to x 1000, y 12.5, and its rebased value is
	   * recomputed.
	   */
	  public void addData(Column[] columns, double[] pointValues) throws IWException
	  {
	    double price = pointValues[Column.findColumn(columns,"PRICE").getIndex()];
	    double time = pointValues[Column.findColumn(columns,"TIME").getIndex()];
	    if(benchMarkMainDataSet!=null){
	      benchMarkMainDataSet.setNeedCompute(true);
	      benchMarkMainDataSet.updateIndicatorData();
	    }

	    if (price != 0 && time != 0 && benchMarkNewDataSet != null)
	    {
	      // Assumes the benchmark data set's first input is the IlvDefaultDataSet built by
	      // convertSeriesToDataSet.
	      IlvDefaultDataSet dataSet = (IlvDefaultDataSet) (benchMarkNewDataSet.getDataSet(0));
	      dataSet.setData(dataSet.getDataCount() - 1, time, price);
	      benchMarkNewDataSet.setNeedCompute(true);
	      benchMarkNewDataSet.updateIndicatorData();
	    }
	  }

	  /**
	   * Applies the rows one by one in array order; the last row's values are what remain in the
	   * last point.
	   */
	  public void addData(Column[] columns, double[][] pointsValues) throws IWException
	  {
	    for (int ii=0; ii<pointsValues.length; ii++){
	       addData(columns,pointsValues[ii]); 
	    }
	  }
	  
	  /**
	   * Null series, null points array and zero points all count as empty.
	   */
	  protected boolean isEmptySeries(Series series){
	    return series==null || series.getPointsValues()==null || series.getPointsValues().length==0;
	  }
	  
	  /**
	   * Receives the reply to a chart request. An empty series shows a message but is still
	   * processed, leaving a null base data set. Only the reply to the latest request is used; the
	   * installation runs on a new thread.
	   */
	  public void setSeries(Series series) throws IWException
	  {
	    if(isEmptySeries(series)){
	      setMsg(targetSymbol + ": Dati non dispobili"); 
	    }
	     // Replies to superseded requests are dropped: with two requests outstanding, the first
	     // reply lowers the count to 1 and returns, the second finds 1, lowers it to 0 and is
	     // used.
	     if(requestsDone>1){
	       requestsDone--;
	       return;
	     }
	    requestsDone--;
	    seriesSet= true;
	    baseDataSet = convertSeriesToDataSet(series);
	    // A new renderer is made for every accepted series; any previous one was removed by
	    // setTargetSymbol.
	    renderer = new BenchMarkRenderer(this);
	    
	    // The renderer takes the principal role only when the chart has no renderers, this
	    // indicator is in the shared list, and the claim is free; getAttaching is reached only
	    // when the first two hold and then takes the claim, which the runnable below releases.
	    if(chart.getRendererCount()==0 && attachedIndicator.size()>0 && !benchmarkIndicatorBuilder.getAttaching(targetSymbol)){
	       ((BenchMarkRenderer) renderer).becomePrincipalBenchmark(styleMain);
	    }
	    displayPanel.setInstrumentId(framedChart.instrumentId); 
	    // The data sets are created only here, on first use, and bound to the chart; refresh must
	    // run before addRenderer so the renderer already has its data.
	    Runnable runnable = new Runnable(){
	      public void run(){
	        if(benchMarkNewDataSet == null){
	          benchMarkNewDataSet = new BenchMarkDataSet(null, targetSymbol);
	          benchMarkNewDataSet.setChart(chart);
	        }
	        if(showBenchmarkMain()){
	          if(benchMarkMainDataSet == null){
	            benchMarkMainDataSet = new BenchMarkDataSet(null,targetSymbol);
	            benchMarkMainDataSet.setChart(chart);
	          }
	        }
	        refresh();
	        chart.addRenderer(renderer);
	        benchmarkIndicatorBuilder.removeAttaching(targetSymbol);
	        framedChart.adjustLowerYResizing(true);   
	        // Moving the scrollbar up by one and back leaves its value unchanged but makes it
	        // report two value changes.
	        framedChart.getsb().setValue(framedChart.getsb().getValue()+1);
	        framedChart.getsb().setValue(framedChart.getsb().getValue()-1);
	        // The axis listener is added only after the renderer is in place, so range changes
	        // before that do not call refresh.
	        chart.getXAxis().addAxisListener(BenchMarkIndicator.this);
	        dataSetsSet = true;
	      }
	    };
	    new Thread(runnable).start();
	    
	  }

	  public void setPercentageChange(double percChange){
	    
	  }

	  /**
	   * The main line is shown when this indicator is principal, when it has no chart yet, or when
	   * the shared list is empty.
	   */
	  private boolean showBenchmarkMain(){
	    if(principal || getChart()==null || attachedIndicator.size()==0){
	      return true;
	    }else{
	     return  false;
	    } 
	  }
	  /**
	   * Turns a Series into a data set of (TIME, CLOSE) pairs: drops points for delayed
	   * instruments, skips points earlier than the main chart's first close, and removes points
	   * whose close equals -9999. Returns null for an empty series.
	   */
	  private IlvDataSet convertSeriesToDataSet(Series series)
	  {
	    if (isEmptySeries(series))
	    {
	      return null;
	    }
	    double[][] pointsValues = series.getPointsValues();
	    
	    // for delayed instruments the most recent candles are dropped, how many depends on the series frequency
	    int candeleInMeno= 0;
	    if(isDelayInstrument){
          // Each listed frequency code maps to a fixed number of dropped points; a code not listed
          // drops none.
          if (series.getFrequency() == 11 || series.getFrequency() == 10 || series.getFrequency() == 9 || series.getFrequency() == 13 || series.getFrequency() == 12 || series.getFrequency() == 8 || series.getFrequency() == 7)
            candeleInMeno= 1;
          else if (series.getFrequency() == 6)
            candeleInMeno= 2;
          else if (series.getFrequency() == 5)
            candeleInMeno= 2;
          else if (series.getFrequency() == 18)
            candeleInMeno= 3;
          else if (series.getFrequency() == 17)
            candeleInMeno= 3;
          else if (series.getFrequency() == 16)
            candeleInMeno= 3;
          else if (series.getFrequency() == 15)
            candeleInMeno= 4;
          else if (series.getFrequency() == 4)
            candeleInMeno= 4;
          else if (series.getFrequency() == 14)
            candeleInMeno= 5;
          else if (series.getFrequency() == 3)
            candeleInMeno= 7;
          else if (series.getFrequency() == 2)
            candeleInMeno= 10;
          else if (series.getFrequency() == 1)
            candeleInMeno= 20;
         }
	    // With 10 points and 2 to drop, 8 remain; Math.max keeps it at 0 when more points would be
	    // dropped than exist.
	    int validPointsLen = Math.max(0, pointsValues.length - candeleInMeno);
	    Column[] columns = series.getColumns();
	    if (isEmptySeries(series))
	    {
	      return null;
	    }
	    int timeIndex = Column.findColumn(columns,"TIME").getIndex();
	    int closeIndex = Column.findColumn(columns,"CLOSE").getIndex();
	    int sleepingCount = 0;
	    // Waits up to 100 times 100 ms for the main close series to have a point, because its
	    // first x is the cut-off below; an interrupt just ends that pause early.
	    while(stockDS.getCloseDataSet().getDataCount()==0 && sleepingCount < 100){
	      sleepingCount++;
	      try
          {
            Thread.sleep(100);
          }
          catch (InterruptedException e)
          {
          }
	    }
	    // Counts kept points earlier than the main series' first x. The copy below skips that many
	    // rows from the front, so with times in ascending order exactly those earlier points go: 8
	    // rows with 3 early ones copy rows 3 to 7.
	    int normalizeIndex = 0;
	    for(int j=0; j<validPointsLen; j++){
	      if(pointsValues[j][timeIndex]<stockDS.getCloseDataSet().getXData(0))
	        normalizeIndex++;
	    }
	    validPointsLen = validPointsLen-normalizeIndex; 
	    
	    double[] timeArr = new double[validPointsLen];
	    double[] closeArr = new double[validPointsLen];
	    boolean[] validValuesPostion = new boolean[validPointsLen];
	    boolean toPurge = false;
	    int ii = 0;
	    int jj = 0;
	    int invalidValuesCounter = 0;
	    for (ii = 0; ii < validPointsLen; ii++)
	    {
	      timeArr[ii] = pointsValues[ii + normalizeIndex][timeIndex];
	      closeArr[ii] = pointsValues[ii + normalizeIndex][closeIndex];
          // Rows whose close equals -9999 are flagged and counted so the purge below can size its
          // arrays exactly.
          if (closeArr[ii] == -9999)
          {
            toPurge = true;
            validValuesPostion[ii]=false;
            invalidValuesCounter++;  
          }else{
            validValuesPostion[ii]=true;
          }
	    }
	    // Compacts the arrays, keeping the order of the valid points; 5 points with 2 flagged
	    // leave arrays of 3.
	    if (toPurge)
	    {
	      double[] tmpTimeArr = new double[validPointsLen - invalidValuesCounter];
	      double[] tmpCloseArr = new double[validPointsLen - invalidValuesCounter];
	      jj = 0;
	      for (ii = 0; ii < validPointsLen; ii++){
	        if(validValuesPostion[ii]){
	          tmpTimeArr[jj] = timeArr[ii];
	          tmpCloseArr[jj] = closeArr[ii];
	          jj++;
	        }
	      }
	      timeArr = tmpTimeArr;
	      closeArr = tmpCloseArr;
	      validPointsLen = validPointsLen - invalidValuesCounter;
	    } 
	    return new IlvDefaultDataSet("BASE_BANCHMARK_DATASET", timeArr, closeArr, false);
	  }

	  public void clean(){
	    
	  }

	  public JComponent getPanel(){
	    return null;
	  }
	  
	  /**
	   * Rebases its single input to 100 at the anchor index, and for some frames reports x values
	   * moved to a fixed time of day. Computation happens only after setNeedCompute(true).
	   */
	  class BenchMarkDataSet extends IndicatorDataSet{
	    private final double[] EMPTY_DATA = new double[0];
	    private IlvChart chart;
	    /**
	     * Set by refresh and addData before an update; computeIndicatorData clears it, so an
	     * update with nothing new does no work.
	     */
	    private boolean needCompute=false;
	    /**
	     * Base point nearest the left edge, set by refresh; may be -1 when the input was empty.
	     */
	    private int index;
	    String targetSymbol;
	    
	    public BenchMarkDataSet( IlvDataSet[] dataSets){
	      super(dataSets);
	    }
	    public BenchMarkDataSet( IlvDataSet[] dataSets, String targetSymbol){
	      super(dataSets);
	      this.targetSymbol = targetSymbol;
	    }
	    
	    public BenchMarkDataSet(IlvDataSet[] dataSets, boolean computeData){
	      super(dataSets,computeData);
	    }
	    public void setChart(IlvChart chart){
	      this.chart = chart; 
	    }
	    public IlvChart getChart(){
	      return chart;
	    }
	    public boolean isNeedCompute()
	    {
	      return needCompute;
	    }
	    public void setNeedCompute(boolean needCompute)
	    {
	      this.needCompute = needCompute;
	    }
	    public void setIndex(int index){
	      this.index = index;
	    }
	    public int getIndex(){
	      return index;
	    }
	    /**
	     * When frameSelected is 9 or 10 the point's time is moved to midnight of its day; when it
	     * is 11 to 23:59:59.059 of its day; for other frames the value is passed through. This
	     * uses the shared calendar, so the time zone is the default one.
	     */
	    public double getXData(int idx)  {
	      
	      if(framedChart.frameSelected==9 || framedChart.frameSelected==10 ){
          calendar.setTime(new Date((long)getDataSet(0).getXData(idx)));
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          return calendar.getTime().getTime();
	      }else if(framedChart.frameSelected==11){
          calendar.setTime(new Date((long)getDataSet(0).getXData(idx)));
          calendar.set(Calendar.HOUR_OF_DAY, 23);
          calendar.set(Calendar.MINUTE, 59);
          calendar.set(Calendar.SECOND, 59);
          calendar.set(Calendar.MILLISECOND, 59);
          return calendar.getTime().getTime();
        }
	      return super.getXData(idx);
	    }
	    
	    /**
	     * Fills every value with 100, moves the start past points at or before minVisibleX, and
	     * divides later values by the start value. With start y 50, a later y of 55 gives 55 / 50
	     * * 100 = 110. A missing input gives an empty array.
	     */
	    protected double[] computeIndicatorData()
	    {
	      setNeedCompute(false);
	      IlvDefaultDataSet dataSet = (IlvDefaultDataSet) getDataSet(0);
	      if (dataSet == null)
	      {
	        return EMPTY_DATA;
	      }
	      double[] tmpyValues = new double[dataSet.getDataCount()];
	      Arrays.fill(tmpyValues, 100.0);
	      int indexToStart = Math.max(0, getIndex());
	      // The start is clamped to 0, so an index of -1 from an empty input starts from the first
	      // point.
	      while (indexToStart < dataSet.getDataCount() && dataSet.getXData(indexToStart) <= minVisibleX)
	        indexToStart++;
	      // The start point and its two neighbours stay at 100; earlier points keep the fill value
	      // of 100 too.
	      for (int ii = indexToStart == 0 ? indexToStart : indexToStart - 1; ii < dataSet.getDataCount(); ii++)
	      {
	        if (ii == indexToStart || ii == indexToStart - 1 || ii == indexToStart + 1)
	          tmpyValues[ii] = 100.0;
	        else if (ii > indexToStart)
	        {
	          tmpyValues[ii] = dataSet.getYData(ii) / dataSet.getYData(indexToStart) * 100.0;
	        }
	      }
	      return tmpyValues;
	    }

	    /**
	     * Skips the inherited recompute unless a change was flagged.
	     */
	    protected void updateIndicatorData()
	    {
	      if(isNeedCompute()) 
	      super.updateIndicatorData();
	    }
	    
	  }
	  
	  public void setStockInfos(StockInfos stockInfos){}
	  
	  /**
	   * Must be set before a series arrives; convertSeriesToDataSet reads it to decide how many
	   * points to drop.
	   */
	  public void setIsDelayInstrument(boolean d){
	    isDelayInstrument=d;
	  }
	  
	  public void setFirstTickTime(double time)
	  {
	     
	  }

	  public void setRefPriceValue(double value, boolean isSubscribed){}
	  public double getRefPriceValue(){
		  return -9999;
	  }
	  
	    /**
	     * Returns itself, so the lifecycle manager sends series, ticks and calendars straight to
	     * this indicator.
	     */
	    public ChartComponent buildGraphic(ChartingLifeCycleManager chartingLifeCycleMngr)
	    {
	      return this;
	    }
	    public void setApplicationFrame(Frame frame)
	    {
	    }

	    public void setGraphicInterface(GraphicInterface graphicInterface)
	    {
	    }
	    
	    public boolean isRealtimeChart()
	    {
	      return true;
	    }
	    
	    public void showMessage(String message){
	  
	    }

	    public void setBidAskSeries(Series askSeries, Series bidSeries) throws IWException
	    {
	    }
	    
	    public void destroy(){
	      
	    }
	  
	  /**
	   * Header showing the benchmark value under the cursor and, while principal, the main
	   * instrument's value, plus the matching tooltip lines.
	   */
	  public class BenchMarkDisplayPanel extends ValuesDisplayer
	  {
			  
	    private final int BENCHMARK_WIDTH = 60;
	    /**
	     * Both value labels have a fixed width so the header does not shift as values change.
	     */
	    JLabel benchmarkLabel = new FixedLabel(BENCHMARK_WIDTH, 2, BenchMarkIndicator.this.getLabelsFont(),paintLineColor);
	    JLabel mainLabel = new FixedLabel(BENCHMARK_WIDTH, 2, BenchMarkIndicator.this.getLabelsFont(),paintLineColor);
	    private EnhancedNumberFormat format;
	    private JLabel indicatorName = createLabel(BenchMarkIndicator.this.getName() + ":");
	    private JLabel mainName = createLabel("Bench " + framedChart.instrumentId + ":");
	    Box box = Box.createHorizontalBox();
	    boolean  isVisible= false;
	    boolean isMain;
	    
	    /**
	     * The box starts with the benchmark name and value only; becomeMain rebuilds it when the
	     * role changes.
	     */
	    public BenchMarkDisplayPanel(){
	      super(new BorderLayout(),BenchMarkIndicator.this.framedChart);  
	      format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
	      format.setUseMagnitudeSimbol(false);
	      setOpaque(false);
	      createIcon(box,BenchMarkIndicator.this);
	      box.add(box.createHorizontalStrut(2));
	      box.add(indicatorName);
	      box.add(box.createHorizontalStrut(6));
	      box.add(benchmarkLabel);
	    }

	    /**
	     * Changes only the main line style; the renderer is updated at once only if this indicator
	     * is principal and already has a series.
	     */
	    public void setMainColor(Color color)
	    {
	      styleMain = IlvStyle.createStroked(color);
	      if(principal && seriesSet){
	         BenchMarkIndicator.this.refresh();
	        notifyChange();  
	      }
	    }
	    
	    public void setAxisColor(Color color)
	    {
	      BenchMarkIndicator.this.setLabelsColor(color);
	      notifyChange();
	    }
	    
	    /**
	     * Shows the main instrument's symbol in the label, or the id itself when the resolver
	     * returns null or fails.
	     */
	    public void setInstrumentId(String instrumentId){

	      String symbol = ""; 
	      try
	      {
	        symbol = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(instrumentId);
	        if (symbol == null)
	          symbol = instrumentId;
	      }
	      catch (Exception e)
	      {
	        symbol = instrumentId;
	      }
	      mainName.setText("Bench " +symbol+ ":");
	    }
	    
	    /**
	     * Rebuilds the box from scratch: the main name and value come first when main, then the
	     * benchmark name and value. The box is added to the panel only while the header is shown.
	     */
	    public void becomeMain(boolean isMain){
	      this.isMain = isMain;
	        if (isMain)
	        {
	          removeAll();
	          box.removeAll();
	          createIcon(box, BenchMarkIndicator.this);
	          box.add(box.createHorizontalStrut(2));
	          box.add(mainName);
	          box.add(box.createHorizontalStrut(6));
	          box.add(mainLabel);
	          if(BenchMarkIndicator.this.isShowHeader())
	            add(box);
	          box.add(indicatorName);
	          box.add(box.createHorizontalStrut(6));
	          box.add(benchmarkLabel);
	          if(BenchMarkIndicator.this.isShowHeader())
	            add(box);
	        }else{
	          removeAll();
	          box.removeAll();
	          createIcon(box, BenchMarkIndicator.this);
	          box.add(box.createHorizontalStrut(2));
	          box.add(indicatorName);
	          box.add(box.createHorizontalStrut(6));
	          box.add(benchmarkLabel);
	          if(BenchMarkIndicator.this.isShowHeader())
	            add(box);
	        }
	    }
	    
	    /**
	     * Only records the flag that displayValue checks; the component's Swing visibility is left
	     * unchanged.
	     */
	    public void setVisible(boolean visible)
	    {
	      isVisible = visible;
	    }
	    
	    /**
	     * Shows the values at the cursor position; a null point clears the labels. Nothing happens
	     * before the benchmark data set exists or while hidden.
	     */
	    public void displayValue(IlvDisplayPoint dp)
	    {
	      if(benchMarkNewDataSet==null || !isVisible)
	        return;
	      if (dp == null)
	      {
	        clean();
	      }
	      else
	      {
	        int idx = dp.getIndex();
	        // The benchmark value is found by nearest x, since its points need not line up with
	        // the main chart's indices; x values come from the data set's getXData, so
	        // day-normalised frames compare by day.
	        double distance = Double.MAX_VALUE;
          int myIndex = -1;
          double targetXData = dp.getXData();
          for (int ii = 0; ii < benchMarkNewDataSet.getDataCount(); ii++)
          {
            if (Math.abs(targetXData - benchMarkNewDataSet.getXData(ii)) < distance)
            {
              distance = Math.abs(targetXData - benchMarkNewDataSet.getXData(ii));
              myIndex = ii;
            }
          }
          if(myIndex >= 0 && myIndex<benchMarkNewDataSet.getDataCount()){
	        double value = benchMarkNewDataSet.getYData(myIndex);
	        benchmarkLabel.setText(format.formatValue(value));
	      }
          if(benchMarkMainDataSet!=null){
            // The main value is read at the cursor point's own index, which fits because the main
            // data set is built from the main close series.
            if(principal && idx<benchMarkMainDataSet.getDataCount()){
              double mainValue = benchMarkMainDataSet.getYData(idx);
              mainLabel.setText(format.formatValue(mainValue)); 
            }
          }
	      }
	      // Re-checks the header setting on every move so the box appears or disappears with it.
	      if(BenchMarkIndicator.this.isShowHeader()){
	        add(box);
	      }else{
	        remove(box);
	      }

	    }

	    /**
	     * Refreshes both names and all label colours from the indicator's current symbol and
	     * styles; on a resolver failure the main name falls back to the instrument id.
	     */
	    public void notifyChange()
	    {
	      indicatorName.setText(BenchMarkIndicator.this.getName() + ":");
	      String symbol = "";
	      try
	      {
	        symbol = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
	        if (symbol == null)
	          symbol = BenchMarkIndicator.this.instrumentId;
	      }
	      catch (Exception e)
	      {
	        symbol = BenchMarkIndicator.this.instrumentId;
	      }
	      mainName.setText("Bench " +symbol+ ":");
	      benchmarkLabel.setForeground(BenchMarkIndicator.this.getNewBenchmarkColor());
	      mainLabel.setForeground(BenchMarkIndicator.this.getMainColor());
	      indicatorName.setForeground(BenchMarkIndicator.this.getLabelsColor());
	      mainName.setForeground(BenchMarkIndicator.this.getLabelsColor());
	    }

	    public void clean()
	    {
	      benchmarkLabel.setText("");
	      mainLabel.setText("");
	    }

	    private JLabel createLabel(String text)
	    {
	      JLabel label = new JLabel(text);
	      label.setForeground(BenchMarkIndicator.this.getLabelsColor());
	      label.setFont(BenchMarkIndicator.this.getLabelsFont());
	      return label;
	    }
	    /**
	     * Returns flat groups of label colour, name, value colour, value, then the "NL" marker;
	     * the main group comes first and only when the panel is in main mode.
	     */
	    public ArrayList getTooltipList()
	    {
	      ArrayList tooltip = new ArrayList();
	      if(isMain){
	        tooltip.add(BenchMarkIndicator.this.getLabelsColor());
	        tooltip.add(mainName.getText());
	        tooltip.add(BenchMarkIndicator.this.getMainColor());
	        tooltip.add(mainLabel.getText());
	        tooltip.add("NL");
	      }
	      tooltip.add(BenchMarkIndicator.this.getLabelsColor());
	      tooltip.add(indicatorName.getText());
	      tooltip.add(BenchMarkIndicator.this.getNewBenchmarkColor());
	      tooltip.add(benchmarkLabel.getText());
	      tooltip.add("NL");
	      return tooltip;
	    }
	    
	  }

	  public boolean isStampa()
	  {
	    return false;
	  }

	  /**
	   * Acts as a command rather than a setting: with true and both lines built and attached,
	   * writes the visible points of both lines, each with the close at the same index, to a file
	   * via PrintDebugUtil. isStampa always reports false.
	   */
	  public void setStampa(boolean stampa)
	  {
	    if (stampa && baseDataSet != null && benchMarkMainDataSet != null)
	    {   
	      IlvDataSet close1DataSet= baseDataSet.getData().getDataSet();
	        IlvDataSet close2DataSet= stockDS.getCloseDataSet();
	        if(chart!=null){
	          
	            double[] valoriX1= benchMarkNewDataSet.getData().getXValues();
	            double[] valoriY1= benchMarkNewDataSet.getData().getYValues();
	            double[] valoriX2= benchMarkMainDataSet.getData().getXValues();
	            double[] valoriY2= benchMarkMainDataSet.getData().getYValues();
	            double[] close1= close1DataSet.getData().getYValues();
	            double[] close2= close2DataSet.getData().getYValues();
	            IlvScale scala= chart.getYScale(1);
	            
	            if(scala==null)
	              scala= chart.getYScale(0);
	            LabelFormat formato = framedChart.getPrintFormat();
	            try{
	              StringBuffer buffer = new StringBuffer();
	             String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
	              double frameSelected= framedChart.getFrameSelected();
	              buffer.append("Indicator: "+displayPanel.mainName.getText()+" "+getName()+"\r\n\r\n");
	              buffer.append(getName()+"\r\n\r\n");
	              buffer.append("time      \tBench      \tclose\r\n\r\n");
	              for(int e=0;e<valoriX1.length;e++){
	                // Only points at or after the left edge are written, matching what the chart
	                // shows.
	                if(valoriX1[e]>=minVisibleX){
	                  
	                  String valore1 = PrintDebugUtil.numberFormat.format(valoriY1[e]);
	                  String tempo1 = formato.formatValue(valoriX1[e]);
	                  String valClose1 = PrintDebugUtil.numberFormat.format(close1[e]);
	                  buffer.append(""+tempo1+"\t"+valore1+"        \t"+valClose1+"\r\n");
	                }
	                
	              }
	              buffer.append("\r\n"+ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
	              buffer.append("time      \tBench      \tclose\r\n\r\n");
	              for(int f=0;f<valoriX2.length;f++){
                  if(valoriX2[f]>=minVisibleX){
                    
                    String valore2 = PrintDebugUtil.numberFormat.format(valoriY2[f]);
                    String tempo2 = formato.formatValue(valoriX2[f]);
                    String valClose2 = PrintDebugUtil.numberFormat.format(close2[f]);
                    buffer.append(""+tempo2+"\t"+valore2+"        \t"+valClose2+"\r\n");
                  }
                  
                }
	              
	              // Errors while building or writing the text are printed and otherwise ignored.
	              PrintDebugUtil.printFile(buffer,strumento,frameSelected);
	             }catch(Exception e){
		                 e.printStackTrace();
		            }  
	    
	        }
	    }
	  }  
	  
	  public boolean isCopia()
	  {
	    return false;
	  }

	  /**
	   * Same export as setStampa with plain tab-separated columns, placed on the clipboard instead
	   * of a file; isCopia always reports false.
	   */
	  public void setCopia(boolean copia)
	  {
	    if (copia && baseDataSet != null && benchMarkMainDataSet != null)
	    {   
	      IlvDataSet close1DataSet= baseDataSet.getData().getDataSet();
	        IlvDataSet close2DataSet= stockDS.getCloseDataSet();
	        if(chart!=null){
	          
	            double[] valoriX1= benchMarkNewDataSet.getData().getXValues();
	            double[] valoriY1= benchMarkNewDataSet.getData().getYValues();
	            double[] valoriX2= benchMarkMainDataSet.getData().getXValues();
	            double[] valoriY2= benchMarkMainDataSet.getData().getYValues();
	            double[] close1= close1DataSet.getData().getYValues();
	            double[] close2= close2DataSet.getData().getYValues();
	            IlvScale scala= chart.getYScale(1);
	            
	            if(scala==null)
	              scala= chart.getYScale(0);
	            LabelFormat formato = framedChart.getPrintFormat();
	            try{
	              StringBuffer buffer = new StringBuffer();
	              buffer.append("indicatore: "+displayPanel.mainName.getText()+" "+getName()+"\r\n\r\n");
	              buffer.append(getName()+"\r\n\r\n");
	              buffer.append("time\tBench\tclose\r\n\r\n");
	              for(int e=0;e<valoriX1.length;e++){
	                if(valoriX1[e]>=minVisibleX){
	                  
	                  String valore1 = PrintDebugUtil.numberFormat.format(valoriY1[e]);
	                  String tempo1 = formato.formatValue(valoriX1[e]);
	                  String valClose1 = PrintDebugUtil.numberFormat.format(close1[e]);
	                  buffer.append(""+tempo1+"\t"+valore1+"\t"+valClose1+"\r\n");
	                }
	                
	              }
	              buffer.append("\r\n"+ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
	              buffer.append("time\tBench\tclose\r\n\r\n");
	              for(int f=0;f<valoriX2.length;f++){
                  if(valoriX2[f]>=minVisibleX){
                    
                    String valore2 = PrintDebugUtil.numberFormat.format(valoriY2[f]);
                    String tempo2 = formato.formatValue(valoriX2[f]);
                    String valClose2 = PrintDebugUtil.numberFormat.format(close2[f]);
                    buffer.append(""+tempo2+"\t"+valore2+"\t"+valClose2+"\r\n");
                  }
                  
                }
	              
	              // Errors while building or copying the text are printed and otherwise ignored.
	              PrintDebugUtil.copyToClipBoard(buffer);
	             }catch(Exception e){
		                 e.printStackTrace();
		            }  
	    
	        }
	    }
	  }
	  
	 /**
	  * Fills a request with the main chart's frame as frequency, view type 1 and no point limit.
	  * Active view boundaries are copied when no market calendar is known yet, or when the known
	  * calendar's hours cover the boundaries' market hours.
	  */
	 public ChartRequest fillChartRequest(ChartRequest request){
		    request.setFrequency(framedChart.frameSelected); 
		    request.setViewType((byte) 1);  
		    request.setMaxPointNumber(Integer.MAX_VALUE);
		  	  if(framedChart.getViewBoundaries().isActive()){ 
		  	    if(marketCalendar==null){ 
		  	     request.setViewBoundaries(framedChart.getViewBoundaries().getStartHour(),framedChart.getViewBoundaries().getStartMinute(),framedChart.getViewBoundaries().getEndHour(),framedChart.getViewBoundaries().getEndMinute());
		  	    request.setRestrictedView(framedChart.getViewBoundaries().isActive()); 
		  	    }else{
		  	      if(checkIntersection(marketCalendar, framedChart.getViewBoundaries())){
		  	        request.setViewBoundaries(framedChart.getViewBoundaries().getStartHour(),framedChart.getViewBoundaries().getStartMinute(),framedChart.getViewBoundaries().getEndHour(),framedChart.getViewBoundaries().getEndMinute());
		  	        request.setRestrictedView(framedChart.getViewBoundaries().isActive()); 
		  	      }
		  	    }
	  	     
		  	}
		    return request;
		  }
		
	  /**
	   * Checks the benchmark market's hours against the main chart's and throws
	   * InterruptedChartRequestException when they do not fit, after undoing the registration done
	   * in attach. Frames 9, 10 and 11 skip the check, and the calendar is not stored for them.
	   */
	  public void setMarketCalendar(MarketCalendar marketCalendar) throws InterruptedChartRequestException{
		 
		    if(framedChart.frameSelected == 9 || framedChart.frameSelected == 10 || framedChart.frameSelected == 11){
              return;
            }
		    boolean isOk = true;
		     this.marketCalendar= marketCalendar;
		     // Boundaries count as in use when active or when any of their hours or minutes is
		     // non-zero; then they are checked, otherwise the main chart's own market calendar is.
		     if(framedChart.getViewBoundaries().isActive() ||  !((framedChart.getViewBoundaries().getStartHour()==0)&&(framedChart.getViewBoundaries().getStartMinute()==0)&&(framedChart.getViewBoundaries().getEndHour()==0)&&(framedChart.getViewBoundaries().getEndMinute()==0))){ 
		       isOk = checkIntersection(marketCalendar, framedChart.getViewBoundaries());
		     }else{
		       if(framedChart.frameSelected!=9 && framedChart.frameSelected!=10 && framedChart.frameSelected!=11)
		        if(!checkIntersection(marketCalendar, framedChart.getMarketCalendar()))
		        isOk = false;  
		     }
		     
		     // On rejection the pending request is counted off, the indicator leaves the shared
		     // list and registry, and the principal role passes to the first remaining renderer,
		     // as in detach.
		     if(!isOk){
		    
		       setMsg(targetSymbol+": Trading time not compatible");
		       requestsDone--;
		       attachedIndicator.remove(this);
		       benchmarkIndicatorBuilder.removeInAndSave(targetSymbol);
		       displayPanel.clean();
		       displayPanel.setVisible(false);
		       if(principal && chart.getRendererCount()>0){
                 List renderers = chart.getRenderers();
                 BenchMarkRenderer renderer = (BenchMarkRenderer) renderers.get(0);
                 renderer.becomePrincipalBenchmark(styleMain);
               }
               principal = false;
               
               displayPanel.becomeMain(false);
		       throw new InterruptedChartRequestException();
		     }

		   
      }
	  /**
	   * False when the boundaries carry no market calendar. Otherwise true only when the given
	   * market opens no later and closes no earlier than the boundaries' market calendar; the
	   * times are set on today's date, so only hours and minutes matter.
	   */
	  public boolean checkIntersection(MarketCalendar marketCalendar, ViewBoundaries viewBoundaries){
		    
		    if(viewBoundaries.getMarketCalendar()==null)
		      return false;
		    
		    calendar.setTime(new Date());
		    calendar.set(Calendar.HOUR_OF_DAY,marketCalendar.getMarketOpenHour());
		    calendar.set(Calendar.MINUTE,marketCalendar.getMarketOpenMinute());
		    calendar.set(Calendar.SECOND,0);
		    calendar.set(Calendar.MILLISECOND,0);
		    long marketCalendarOpenTime = calendar.getTime().getTime();
		    calendar.setTime(new Date());
		    calendar.set(Calendar.HOUR_OF_DAY,viewBoundaries.getMarketCalendar().getMarketOpenHour());
		    calendar.set(Calendar.MINUTE,viewBoundaries.getMarketCalendar().getMarketOpenMinute());
		    calendar.set(Calendar.SECOND,0);
		    calendar.set(Calendar.MILLISECOND,0);
		    long viewBoundariesOpenTime = calendar.getTime().getTime();
		    
		    calendar.setTime(new Date());
		    calendar.set(Calendar.HOUR_OF_DAY,viewBoundaries.getMarketCalendar().getMarketCloseHour());
		    calendar.set(Calendar.MINUTE,viewBoundaries.getMarketCalendar().getMarketCloseMinute());
		    calendar.set(Calendar.SECOND,0);
		    calendar.set(Calendar.MILLISECOND,0);
		    long viewBoundariesEndTime = calendar.getTime().getTime();
		    
		    calendar.setTime(new Date());
		    calendar.set(Calendar.HOUR_OF_DAY,marketCalendar.getMarketCloseHour());
		    calendar.set(Calendar.MINUTE,marketCalendar.getMarketCloseMinute());
		    calendar.set(Calendar.SECOND,0);
		    calendar.set(Calendar.MILLISECOND,0);
		    long marketCalendarCloseTime = calendar.getTime().getTime();
		    
		    // With the given market 9:00 to 17:30 and the boundary market 9:30 to 17:00, neither
		    // test holds, so the result is true; a given close of 16:00 would make it false.
		    if(marketCalendarOpenTime>viewBoundariesOpenTime || viewBoundariesEndTime>marketCalendarCloseTime ){
		      return false;
		    }else{
		      return true;  
		    }
		    
		  }
	  
	  
    /**
     * True only when the new market opens no later and closes no earlier than the main calendar,
     * using getOpenHour and getCloseHour for the main one and the getMarket accessors for the new
     * one.
     */
    public boolean checkIntersection(MarketCalendar newMarketCalendar, MarketCalendar mainMarketCalendar){
            
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY,newMarketCalendar.getMarketOpenHour());
            calendar.set(Calendar.MINUTE,newMarketCalendar.getMarketOpenMinute());
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            long newMarketCalendarOpenTime = calendar.getTime().getTime();
           
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY,mainMarketCalendar.getOpenHour());
            calendar.set(Calendar.MINUTE,mainMarketCalendar.getOpenMinute());
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            long mainMarketCalendarOpenTime = calendar.getTime().getTime();
            
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY,mainMarketCalendar.getCloseHour());
            calendar.set(Calendar.MINUTE,mainMarketCalendar.getCloseMinute());
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            long mainMarketCalendarCloseTime = calendar.getTime().getTime();
            
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY,newMarketCalendar.getMarketCloseHour());
            calendar.set(Calendar.MINUTE,newMarketCalendar.getMarketCloseMinute());
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            long newMarketCalendarCloseTime = calendar.getTime().getTime();
            if(newMarketCalendarOpenTime>mainMarketCalendarOpenTime || mainMarketCalendarCloseTime > newMarketCalendarCloseTime ){
              return false;
            }else{
              return true;  
            }
            
          }

	 /**
	  * Shows the message as a chart decoration for about three seconds. Needs an attached chart.
	  */
	 public void setMsg(String message){
        msg.setChar(chart);
        msg.setMsg(message);
        msg.setForegroundColor(framedChart.getChartsBackground());
		msg.setBackgroundColor(framedChart.getChartsAxisColor());
        msg.setDrawOrder(10);
        // If adding fails with IllegalArgumentException, the decoration is removed and added
        // again.
        try{
          getChart().addDecoration(msg);
        }catch(IllegalArgumentException ex){
          getChart().removeDecoration(msg);
          getChart().addDecoration(msg);
        }
    
        // Removes the decoration after 3000 ms on its own thread; a failed removal, or an
        // interrupt during the wait, is ignored.
        Thread delMsg = new Thread(){
          public void run(){
            try
            {
              sleep(3000);
              try{
                getChart().removeDecoration(msg);
              }catch(IllegalArgumentException e){
                
              }
            }
            catch (InterruptedException e)
            {
            } 
          }
          
        };
        delMsg.start();
        
          }
	
	
}
