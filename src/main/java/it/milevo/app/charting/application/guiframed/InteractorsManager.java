/*
 * Keeps the interactors and technical indicators of one FramedChart. At construction it builds one
 * prototype per indicator kind and indexes it by class name. It then files each attached indicator
 * as a main-chart or secondary-chart indicator, and routes that indicator's values displayer into
 * the chart headers and the StockInfosDispatcher. Named chart interactors (position tracer and
 * auto zoom) are kept per chart as InteractorInfo records and toggled by adding them to or
 * removing them from the chart. getParameters and setParameters save and replay indicator bean
 * properties through a Hashtable. setStockInfoDispatcher and setPositionTracerDispatcher must run
 * before indicators or tracers are added, because several methods use those fields directly.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import it.milevo.app.charting.application.guiframed.indicator.ADIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ADXBuilder;
import it.milevo.app.charting.application.guiframed.indicator.ADXIndicator;
import it.milevo.app.charting.application.guiframed.indicator.AccumulationDistibutionIndicator;
import it.milevo.app.charting.application.guiframed.indicator.AlligatorIndicator;
import it.milevo.app.charting.application.guiframed.indicator.AlligatorIndicatorBuilder;
import it.milevo.app.charting.application.guiframed.indicator.AroonOscillator;
import it.milevo.app.charting.application.guiframed.indicator.AroonOscillatorBuilder;
import it.milevo.app.charting.application.guiframed.indicator.AroonUpDownBuilder;
import it.milevo.app.charting.application.guiframed.indicator.AroonUpDownIndicator;
import it.milevo.app.charting.application.guiframed.indicator.AvarageTrueRangeBuilder;
import it.milevo.app.charting.application.guiframed.indicator.AvarageTrueRangeIndicator;
import it.milevo.app.charting.application.guiframed.indicator.BandWidthBuilder;
import it.milevo.app.charting.application.guiframed.indicator.BandWidthIndicator;
import it.milevo.app.charting.application.guiframed.indicator.BearishEngulfingPattern;
import it.milevo.app.charting.application.guiframed.indicator.BearishHaramiPattern;
import it.milevo.app.charting.application.guiframed.indicator.BenchMarkIndicator;
import it.milevo.app.charting.application.guiframed.indicator.BollingerBandsBuilder;
import it.milevo.app.charting.application.guiframed.indicator.BollingerBandsIndicator;
import it.milevo.app.charting.application.guiframed.indicator.BullishEngulfingPattern;
import it.milevo.app.charting.application.guiframed.indicator.BullishHaramiPattern;
import it.milevo.app.charting.application.guiframed.indicator.CCIBuilder;
import it.milevo.app.charting.application.guiframed.indicator.CCIIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ChaikinMFIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ChaikinOscillator;
import it.milevo.app.charting.application.guiframed.indicator.ChaikinOscillatorBuilder;
import it.milevo.app.charting.application.guiframed.indicator.ChandeTrendscoreBuilder;
import it.milevo.app.charting.application.guiframed.indicator.ChandeTrendscoreIndicator;
import it.milevo.app.charting.application.guiframed.indicator.CrossVolumeIndicator;
import it.milevo.app.charting.application.guiframed.indicator.DarkCloudCoverPattern;
import it.milevo.app.charting.application.guiframed.indicator.DetrendedPriceOscillator;
import it.milevo.app.charting.application.guiframed.indicator.DetrendedPriceOscillatorBuilder;
import it.milevo.app.charting.application.guiframed.indicator.DojiPattern;
import it.milevo.app.charting.application.guiframed.indicator.EaseOfMovementBuilder;
import it.milevo.app.charting.application.guiframed.indicator.EaseOfMovementIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ElderRayIndex;
import it.milevo.app.charting.application.guiframed.indicator.ElderRayIndexBuilder;
import it.milevo.app.charting.application.guiframed.indicator.EnvelopesBuilder;
import it.milevo.app.charting.application.guiframed.indicator.EnvelopesIndicator;
import it.milevo.app.charting.application.guiframed.indicator.GapDownPattern;
import it.milevo.app.charting.application.guiframed.indicator.GapUpPattern;
import it.milevo.app.charting.application.guiframed.indicator.HammerPattern;
import it.milevo.app.charting.application.guiframed.indicator.HangingManPattern;
import it.milevo.app.charting.application.guiframed.indicator.IntradayIntensityBuilder;
import it.milevo.app.charting.application.guiframed.indicator.IntradayIntensityIndicator;
import it.milevo.app.charting.application.guiframed.indicator.IntradayIntensityNorm;
import it.milevo.app.charting.application.guiframed.indicator.IntradayIntensityNormBuilder;
import it.milevo.app.charting.application.guiframed.indicator.InvertedHammerPattern;
import it.milevo.app.charting.application.guiframed.indicator.KeltnerChannelsBuilder;
import it.milevo.app.charting.application.guiframed.indicator.KeltnerChannelsIndicator;
import it.milevo.app.charting.application.guiframed.indicator.MACDBuilder;
import it.milevo.app.charting.application.guiframed.indicator.MACDIndicator;
import it.milevo.app.charting.application.guiframed.indicator.MFIBuilder;
import it.milevo.app.charting.application.guiframed.indicator.MFIIndicator;
import it.milevo.app.charting.application.guiframed.indicator.MassIndex;
import it.milevo.app.charting.application.guiframed.indicator.MassIndexBuilder;
import it.milevo.app.charting.application.guiframed.indicator.MomentumBuilder;
import it.milevo.app.charting.application.guiframed.indicator.MomentumIndicator;
import it.milevo.app.charting.application.guiframed.indicator.MovingAverageIndicator;
import it.milevo.app.charting.application.guiframed.indicator.NegativeVolumeIndexIndicator;
import it.milevo.app.charting.application.guiframed.indicator.OnBalanceVolumeIndicator;
import it.milevo.app.charting.application.guiframed.indicator.PCiclicaBuilder;
import it.milevo.app.charting.application.guiframed.indicator.PCiclicaIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ParabolicSARBuilder;
import it.milevo.app.charting.application.guiframed.indicator.ParabolicSARIndicator;
import it.milevo.app.charting.application.guiframed.indicator.PercBBuilder;
import it.milevo.app.charting.application.guiframed.indicator.PercBIndicator;
import it.milevo.app.charting.application.guiframed.indicator.PiercingPattern;
import it.milevo.app.charting.application.guiframed.indicator.PivotIndicator;
import it.milevo.app.charting.application.guiframed.indicator.PositiveVolumeIndexIndicator;
import it.milevo.app.charting.application.guiframed.indicator.PriceChannelBuilder;
import it.milevo.app.charting.application.guiframed.indicator.PriceChannelIndicator;
import it.milevo.app.charting.application.guiframed.indicator.RSIBuilder;
import it.milevo.app.charting.application.guiframed.indicator.RSIIndicator;
import it.milevo.app.charting.application.guiframed.indicator.RocBuilder;
import it.milevo.app.charting.application.guiframed.indicator.RocIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ShootingStarPattern;
import it.milevo.app.charting.application.guiframed.indicator.SlowStochasticIndicator;
import it.milevo.app.charting.application.guiframed.indicator.SpreadIndicator;
import it.milevo.app.charting.application.guiframed.indicator.StandardDeviationBuilder;
import it.milevo.app.charting.application.guiframed.indicator.StandardDeviationIndicator;
import it.milevo.app.charting.application.guiframed.indicator.StochasticFastBuilder;
import it.milevo.app.charting.application.guiframed.indicator.StochasticIndicator;
import it.milevo.app.charting.application.guiframed.indicator.StochasticRSIBuilder;
import it.milevo.app.charting.application.guiframed.indicator.StochasticRSIIndicator;
import it.milevo.app.charting.application.guiframed.indicator.StochasticSlowBuilder;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder;
import it.milevo.app.charting.application.guiframed.indicator.UltimateOscillator;
import it.milevo.app.charting.application.guiframed.indicator.UltimateOscillatorBuilder;
import it.milevo.app.charting.application.guiframed.indicator.VSBuilder;
import it.milevo.app.charting.application.guiframed.indicator.VSIndicator;
import it.milevo.app.charting.application.guiframed.indicator.VolumeIndexIndicator;
import it.milevo.app.charting.application.guiframed.indicator.VolumeIndicator;
import it.milevo.app.charting.application.guiframed.indicator.WilliamsRBuilder;
import it.milevo.app.charting.application.guiframed.indicator.WilliamsRIndicator;
import it.milevo.app.charting.application.guiframed.indicator.ZigZagIndicator;
import it.milevo.app.charting.util.SaveParametersUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * This is the class responsible for the management of the interactors registered on the different charts 
 * of a FramedChart component.
 *
 */
public class InteractorsManager  implements PropertyChangeListener{
	/**
	 * Shared logger; info and debug messages are built only after an isLoggingInfo or
	 * isLoggingDebug check, so the string concatenation costs nothing when that level is off.
	 */
	private static final Logger log =   LoggingService.getDefaultLogger();
	/**
	 * The map contains for each chart the list of interactors that is registered on it
	 */
	private  Map  chartsInteractorsMap ;
	
	/**
	 * The position tracer dispatcher that is responsible of displaying the position tracer info (vertical and horizontal  dashed
	 * lines , the intersection point of them and so on..) .
	 */
	private PositionTracerDispatcher positionTracerDispatcher;
	
	/**
	 * The dispatcher that is responsible of displaying the stock info (header labels like (StockSymbol , Price , and so on).
	 */
	private StockInfosDispatcher stockInfoDispatcher;
	
	/**
	 * The instance of the managed FramedChart component.
	 */
	private FramedChart framedChart;
	
	/**
	 * boolean flag that check wheter  must be displayed the chart header or not.
	 */
	private boolean headersActive = false;

	/**
	 * boolean flag that check wheter  must be displayed last value annotations or not
	 */
	private boolean lastValueAnnotationsActive = true;
	
	/**
	 * Thw DrawingManager that is responsbile of managing the drawing added on a chart 
	 */
	
	private DrawingManager drawingManager;
	
	/** 
	 * Name of the position tracer interactor
	 */
	private static final String POSITON_TRACER_INTERACTOR = "POSIIION_TRACER_INTERACTOR";

	/** 
	 * Name of the auto zoom interactor
	 */
	private static final String AUTO_ZOOM_INTERACTOR = "AUTO_ZOOM_INTERACTOR";
	
	
	/**
	 * boolean flag that check whether the tracking of the position is active (true) or not (false).
	 */
	private boolean positionIndicatorActive = false;
	/**
	 * The list of technical indicators that are registered on it
	 */
	private List techIndicatorsList;
	
	
	
	/**
	 * The downs technical indicators list
	 */
	private List downTechicalIndicators;
	
	/**
	 * The main chart technical indicator list.
	 */
	private List mainTechicalIndicators;
	
	/**
	 * The list containing the disableIndicators
	 */
	private List disabledIndicators;
	
	
	/** 
	 * Key used to save/restore the technical indicators parameters
	 */
	private static final String TECH_INDICATOR_PARAM = "TECH_INDICATOR_PARAM";
	
	
	/**
	 * The map containing an association between the name of a technical indicators and its instance.
	 */
	private Map indicatorsMap;
	
	/**
	 * The hashtable containing the technical indicators dimension values.
	 */
	private Hashtable<TechnicalIndicator,Double> indicatorDim;
	
	/**
	 *  The vector that contains all the iconified techincal indicator 
	 */
	private Vector iconInd ;
	
	/**
	 * Set by setParameters to the last restored indicator that is visible and whose
	 * isFlagMaximize() is false; it can also be replaced through setExpandIndicator. It stays null
	 * until one of those runs.
	 */
	private TechnicalIndicator expandIndicator ;

	/**
	 * The constructor 
	 * @param framedChart  The instance of the managed FramedChart component.
	 */
	public InteractorsManager(FramedChart framedChart){
		// The fields must all be assigned before createTechnicalIndicators runs, because that
		// method reads framedChart and appends to techIndicatorsList and indicatorsMap. The two
		// dispatchers and drawingManager are still null when the constructor returns.
		this.framedChart = framedChart;
		chartsInteractorsMap = new HashMap();
		techIndicatorsList = new ArrayList();
		downTechicalIndicators = new ArrayList();
		mainTechicalIndicators = new ArrayList();
		disabledIndicators = new ArrayList();
		indicatorsMap = new HashMap();
		
		indicatorDim = new Hashtable<TechnicalIndicator,Double>();
		iconInd = new Vector<TechnicalIndicator> ();
		
		// mainChartIndicatorCounter is declared near the end of the class, but field initializers
		// run before the constructor body, so it is already non-null when the main-chart builders
		// receive it here.
		createTechnicalIndicators();
		
	}
	
	/**
	 * Clears all the managed resources
	 *
	 */
	public void clear(){
		// Empties every collection but keeps framedChart, the dispatchers, drawingManager, the
		// flags and expandIndicator. With indicatorsMap empty, setParameters finds no prototypes
		// and restores nothing until createTechnicalIndicators is called again.
		chartsInteractorsMap.clear();
		techIndicatorsList.clear();
		downTechicalIndicators.clear();
		mainTechicalIndicators.clear();
		disabledIndicators.clear();
		indicatorsMap.clear();
		
		indicatorDim.clear();
		iconInd.clear();
	}
	
	
	/**
	 * Reports the flag last set by setPostionIndicatorActive; it is false after construction.
	 */
	public boolean getPositionIndicatorsActive(){
		return positionIndicatorActive;
	}
	
	/**
	 * Gets the headersActive
	 * @return The headersActive
	 */
	public boolean getHeadersActive(){
		return headersActive;
	}
	
	
	/**
	 * Returns the first non-empty label that an indicator drawn on this chart gives for the point
	 * (xTarget, yTarget), or an empty string when none does. Charts are compared by identity,
	 * main-chart indicators are asked before secondary ones, and each list is walked in insertion
	 * order.
	 */
	public String checkForTA(IlvChart chart,double xTarget,double yTarget ){
		boolean found = false;
		String retString = "";
		// The loop condition stops as soon as a label is found, and the second loop is skipped
		// entirely in that case, so a main-chart label always wins over a secondary one.
		for(int i=0;!found && i<mainTechicalIndicators.size();i++){
			TechnicalIndicator indicator = (TechnicalIndicator)mainTechicalIndicators.get(i);
			if (chart == indicator.getChart()){
				retString = indicator.getTALabel(xTarget,yTarget);
				found = !"".equals(retString);
			}
		}
			
		for(int i=0;!found && i<downTechicalIndicators.size();i++){
			TechnicalIndicator indicator = (TechnicalIndicator)downTechicalIndicators.get(i);
			if (chart == indicator.getChart()){
				retString = indicator.getTALabel(xTarget,yTarget);
				found = !"".equals(retString);
			}
		}
		
		
		return retString;
	}
	
	/**
	 * Joins every attached indicator's label array into one array, main-chart indicators first. An
	 * indicator that returns null adds nothing, and the result is a zero-length array when no
	 * labels exist.
	 */
	public String [] getTALabelsList(){
		ArrayList labelsList = new ArrayList();
		for(int i=0;i<mainTechicalIndicators.size();i++){
			TechnicalIndicator indicator = (TechnicalIndicator)mainTechicalIndicators.get(i);
			String [] TALabelsList =indicator.getTALabelsList();
			if (TALabelsList != null){
				for(int k=0;k<TALabelsList.length;k++){
					labelsList.add(TALabelsList[k]);
				}
			}
		}
		
		for(int i=0;i<downTechicalIndicators.size();i++){
			TechnicalIndicator indicator = (TechnicalIndicator)downTechicalIndicators.get(i);
			String [] TALabelsList =indicator.getTALabelsList();
			if (TALabelsList != null){
				for(int k=0;k<TALabelsList.length;k++){
					labelsList.add(TALabelsList[k]);
				}
			}
		} 
		
		// The raw list is copied element by element into a typed String array; every element is a
		// String because only entries of getTALabelsList() arrays were added.
		String [] ret = new String[labelsList.size()];
		for(int j=0;j<labelsList.size();j++){
			ret[j] = (String)labelsList.get(j);
		}
		return ret;
	}
	
	/**
	 * Adds a Technical Indicator
	 * @param chart The chart
	 * @param indicator The indicator
	 * @param isNewChart True is it is a new chart
	 */
	public void addTechnicalIndicator(IlvChart chart, TechnicalIndicator indicator,boolean isNewChart){
		
		
		// The list chosen here later decides which header path and which removal path apply.
		// Nothing stops the same indicator being added twice, in which case it is listed twice.
		if (indicator.isPlugOnMainChart()){
			mainTechicalIndicators.add(indicator);
		}else{
			downTechicalIndicators.add(indicator);
		}
		
		if ( indicator!= null){
			// An indicator without Y resizing pins every Y axis to its static bounds, both the
			// data range and the visible range. For example, a static minimum of 0 and maximum of
			// 100 fixes all axes to 0..100, whatever the data.
			if (!indicator.isYResizing()){
				for(int i = 0;i<chart.getYAxisCount();i++){
	    			chart.getYAxis(i).setDataMax(indicator.getStaticVisibleMax());
	    			chart.getYAxis(i).setDataMin(indicator.getStaticVisibleMin());
	    			chart.getYAxis(i).setVisibleMax(indicator.getStaticVisibleMax());
	    			chart.getYAxis(i).setVisibleMin(indicator.getStaticVisibleMin());
	    		}
			}else if (indicator.isZeroCentered()){
				double maxVisibleAbs = Math.abs(chart.getYAxis(0).getVisibleMax());
				double minVisibleAbs = Math.abs(chart.getYAxis(0).getVisibleMin());
				if (maxVisibleAbs < minVisibleAbs){
					maxVisibleAbs = minVisibleAbs;
				}
				for(int i = 0;i<chart.getYAxisCount();i++){
	    			chart.getYAxis(i).setDataRange(-maxVisibleAbs,maxVisibleAbs);
	    			chart.getYAxis(i).setVisibleRange(-maxVisibleAbs,maxVisibleAbs);
	    		} 
			}
		}
		
		
		// The axis ranges are set before attaching, so the indicator is drawn into a chart already
		// scaled for it. A builder is told about the visible instance as well, passing the
		// instance so the builder knows which of its indicators changed.
		indicator.attach(chart); // attach the indicator to the chart
		indicator.setVisible(true);
		TechnicalIndicatorBuilder builder  = indicator.getBuilder();
		if (builder != null){
			builder.setVisible(true,indicator);
			if (builder.getClass()!= null && log.isLoggingInfo())
				log.logInfo(this,"Builder Class: "+builder.getClass().getCanonicalName());
		}
		
		// On a freshly created chart holding a benchmark, the shared benchmark values displayer
		// becomes the header whether or not headers are active.
		if (isNewChart){
			if (indicator instanceof BenchMarkIndicator){
				chart.setHeader(framedChart.getBenchMarkValuesDisplayer());
			}
		}
		// With headers on: a main-chart indicator adds its values to the quote panel, and a
		// benchmark adds its values to the shared benchmark displayer. A multi-indicator chart
		// shows the shared multi displayer as header and adds this indicator's values to it. Any
		// other indicator shows its own displayer as the chart header.
		if (headersActive){
			if (indicator.isPlugOnMainChart()){
				framedChart.getQuoteDisplayPanel().addValuesDisplayer(indicator.getValuesDisplayer());
			}else if (indicator instanceof BenchMarkIndicator){
				framedChart.getBenchMarkValuesDisplayer().addValuesDisplayer(indicator.getValuesDisplayer());
			}else if (indicator.isMultiIndicatorOnSameChart() ){
				chart.setHeader(indicator.getMultiValuesDisplayer());
				indicator.getMultiValuesDisplayer().addValuesDisplayer(indicator.getValuesDisplayer());
			}else{
				chart.setHeader(indicator.getValuesDisplayer());
			}
			
		}else{
			// With headers off, the same four cases are undone: the values are removed from the
			// quote panel, the benchmark displayer or the multi displayer, and a single-indicator
			// chart loses its header.
			if (indicator.isPlugOnMainChart()){
				framedChart.getQuoteDisplayPanel().removeValuesDisplayer(indicator.getValuesDisplayer());
			}else if (indicator instanceof BenchMarkIndicator){
				framedChart.getBenchMarkValuesDisplayer().removeValuesDisplayer(indicator.getValuesDisplayer());
			}else if (indicator.isMultiIndicatorOnSameChart() ){
				indicator.getMultiValuesDisplayer().removeValuesDisplayer(indicator.getValuesDisplayer());
			}else{
				chart.setHeader(null);
			}
			// Called only when headers are off, and followed by the unconditional add on the next
			// line. In both branches the StockInfosDispatcher therefore ends the call having been
			// handed this displayer, so stockInfoDispatcher must be set before any indicator is
			// added.
			stockInfoDispatcher.removeDisplayer(indicator.getValuesDisplayer());
		}
		stockInfoDispatcher.addValuesDisplayer(indicator.getValuesDisplayer());
		
		
		// The label renderers of the last-value annotations take the chart background colour;
		// propertyChange repeats this whenever FRAMEDCHART_BACKGROUND changes.
		if (indicator.getShowLastValue()){
			IlvScaleAnnotation[] annotations = indicator.getLastValueAnnotations();
			if (annotations != null){
				for(int ii=0;ii<annotations.length;ii++){
					annotations[ii].getLabelRenderer().setColor(framedChart.getChartsBackground());
				}
			}
		}
		    // Invalidating and repainting the chart area makes the new axis ranges, header and
		    // indicator drawing show at once.
		    chart.getChartArea().invalidate();	
    		chart.getChartArea().repaint();
		
	}
	
	
	/**
	 * Removes the indicator passed as parameter from the chart
	 * @param indicator The indicator to remove
	 * @param removechart Is true if the chart must be removed also
	 * @param remove Is true if the indicator is removed, false if it is only disabled
	 * @return The Chart where the indicator was inserted
	 */
	public IlvChart removeTechnicalIndicator(TechnicalIndicator indicator,boolean removechart,boolean remove){
		
		// Stays null only if a secondary indicator reports no chart; the main-chart path always
		// returns framedChart.getMainChart().
		IlvChart chart = null ;
		
		// When remove is false, the indicator is recorded as disabled, at most once, so
		// getParameters keeps saving it. When remove is true, any disabled entry is dropped.
		if (!remove && !disabledIndicators.contains(indicator)){
			disabledIndicators.add(indicator);
		}else if (remove){
			disabledIndicators.remove(indicator);
		}
		
		// A main-chart indicator is detached, hidden and unlisted, and its values leave both the
		// quote panel and the StockInfosDispatcher; the main chart itself is never removed.
		if (indicator.isPlugOnMainChart()){
			indicator.detach();
			indicator.setVisible(false);
			mainTechicalIndicators.remove(indicator);
			chart = framedChart.getMainChart();
			framedChart.getQuoteDisplayPanel().removeValuesDisplayer(indicator.getValuesDisplayer());
			stockInfoDispatcher.removeDisplayer(indicator.getValuesDisplayer());
		}  else {
			// The chart is read before detach so that the header clearing and the return value
			// refer to the chart the indicator was drawn on.
			IlvChart tmpchart = indicator.getChart();
			stockInfoDispatcher.removeDisplayer(indicator.getValuesDisplayer());
			
			
			// The position tracer cross is taken off only when the whole chart is going away.
			if (removechart){
				positionTracerDispatcher.removeCrossFromChart(tmpchart);
			}
			// A multi-indicator chart keeps its shared header while other indicators remain on it;
			// the header is cleared only when removechart says the chart goes.
			if (indicator.isMultiIndicatorOnSameChart()){
				indicator.getMultiValuesDisplayer().removeValuesDisplayer(indicator.getValuesDisplayer());
				if (removechart && tmpchart != null){
					tmpchart.setHeader(null);
					
				}
			}
			
			// A benchmark's values leave the shared benchmark displayer, its display panel is
			// hidden, and the header is cleared only if the chart goes. For other indicators the
			// header is cleared when removechart is true and the chart is known.
			if (indicator instanceof BenchMarkIndicator){
				framedChart.getBenchMarkValuesDisplayer().removeValuesDisplayer(indicator.getValuesDisplayer());
				if (removechart)
					tmpchart.setHeader(null);
				((BenchMarkIndicator)indicator).setDisplayPanelVisible(false);
			}else if (removechart && tmpchart!=null){
				tmpchart.setHeader(null);
			}
			
			// After detach, hiding goes through the builder when there is one, so the builder can
			// update its record of that instance; otherwise the indicator hides itself.
			indicator.detach();
			TechnicalIndicatorBuilder builder = indicator.getBuilder();
			if (builder != null)
				builder.setVisible(false,indicator);
			else
				indicator.setVisible(false);
			
			downTechicalIndicators.remove(indicator);
			chart =  tmpchart;
		
		}
		return chart;
	}
	
	
	
	/**
	 * Refreshes the technical indicators attached to a chart, re-calculating their values.
	 *
	 */
	public void refreshTechnicalInteractors(){
		// Walks techIndicatorsList, the instances built by createTechnicalIndicators, rather than
		// the attached lists; entries with no chart are skipped, and each refreshed one has its
		// chart area revalidated and repainted.
		Iterator iter = techIndicatorsList.iterator();
		while(iter.hasNext()){
			TechnicalIndicator ind = (TechnicalIndicator)iter.next();
			if (ind.getChart() != null){
				ind.refresh();
				ind.getChart().getChartArea().revalidate();
				ind.getChart().getChartArea().repaint();
			}
		}
		
	}
	
	
	
	/**
	 * Gets the list of the technical indicators that are registrd on this InteractorManager
	 * @return the list of technical indicators
	 */
	public List getTechIndicators(){
		// Returns the live list, not a copy, so a caller that adds or removes entries changes what
		// refreshTechnicalInteractors, setCategoryProperty and getParameters see.
		return techIndicatorsList;
	}


	/**
	 * @return Returns the framedChart.
	 */
	public FramedChart getFramedChart() {
		return framedChart;
	}
	
	
	
	/**
	 * Creates the technical indicators
	 *
	 */
	public void createTechnicalIndicators(){
		// Each block builds one prototype, fixes its placement with setPlugOnMainChart, appends it
		// to techIndicatorsList and registers it under the class name of the indicator it
		// produces. Main-chart builders all receive the same mainChartIndicatorCounter. The
		// integer argument to the moving-average builders is passed as given: 20 here and for the
		// EMA, 14 for the WMA.
		TechnicalIndicator indicator  = new MovingAverageIndicator.SMAIndicatorBuilder(framedChart,framedChart.getDataSource(),false,20,MovingAverageIndicator.CLOSE_DATA_TYPE,framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter );
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MovingAverageIndicator.SMAIndicator.class.getName(),indicator);
		
		
		indicator  = new MovingAverageIndicator.WMAIndicatorBuilder(framedChart,framedChart.getDataSource(),false,14,MovingAverageIndicator.CLOSE_DATA_TYPE,framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter );
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MovingAverageIndicator.WMAIndicator.class.getName(),indicator);
		
		
		indicator  = new MovingAverageIndicator.EMAIndicatorBuilder(framedChart,framedChart.getDataSource(),false,20,MovingAverageIndicator.CLOSE_DATA_TYPE,framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter );
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MovingAverageIndicator.EMAIndicator.class.getName(),indicator);
		
		
		indicator = new BollingerBandsBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter);
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(BollingerBandsIndicator.class.getName(),indicator);
		
		
		indicator = new EnvelopesBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter);
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(EnvelopesIndicator.class.getName(),indicator);
		
		
		indicator = new KeltnerChannelsBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter);
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(KeltnerChannelsIndicator.class.getName(),indicator);
		
		indicator = new PriceChannelBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter);
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(PriceChannelIndicator.class.getName(),indicator);
		
		
		// The two doubles are forwarded to the ADX builder unchanged; this is the only secondary
		// builder here that takes such a pair.
		indicator = new ADXBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),100.0, 0.0);
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(ADXIndicator.class.getName(),indicator);
		
		indicator = new CCIBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(CCIIndicator.class.getName(),indicator);
		
		
		indicator = new ChandeTrendscoreBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(ChandeTrendscoreIndicator.class.getName(),indicator);
		
		// The MACD builder takes the current candle width, and it is the only prototype flagged
		// with setNeedCandleProperty, so it is the only one setCategoryProperty reaches.
		indicator = new MACDBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),framedChart.getCandleWidth());
		indicator.setPlugOnMainChart(false);
		indicator.setNeedCandleProperty(true); // needs to receive the category property
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MACDIndicator.class.getName(),indicator);
		
		indicator = new MomentumBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MomentumIndicator.class.getName(),indicator);
		
		indicator = new PCiclicaBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(PCiclicaIndicator.class.getName(),indicator);
		
		indicator = new RocBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(RocIndicator.class.getName(),indicator);
		
		indicator = new RSIBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(RSIIndicator.class.getName(),indicator);
		
		
		indicator = new StochasticFastBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(StochasticIndicator.class.getName(),indicator);
		
		indicator = new StochasticSlowBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(SlowStochasticIndicator.class.getName(),indicator);
		
		indicator = new StochasticRSIBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(StochasticRSIIndicator.class.getName(),indicator);
		
		
		indicator = new WilliamsRBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(WilliamsRIndicator.class.getName(),indicator);
		
		
		indicator = new AroonUpDownBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(AroonUpDownIndicator.class.getName(),indicator);
		
		indicator = new AroonOscillatorBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(AroonOscillator.class.getName(),indicator);
		
		indicator = new ChaikinOscillatorBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(ChaikinOscillator.class.getName(),indicator);
		
		indicator = new UltimateOscillatorBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(UltimateOscillator.class.getName(),indicator);
		
		indicator = new MassIndexBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MassIndex.class.getName(),indicator);
		
		indicator = new ElderRayIndexBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(ElderRayIndex.class.getName(),indicator);
		
		indicator = new EaseOfMovementBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(EaseOfMovementIndicator.class.getName(),indicator);
		
		indicator = new DetrendedPriceOscillatorBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(DetrendedPriceOscillator.class.getName(),indicator);
		
		indicator = new PercBBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(PercBIndicator.class.getName(),indicator);
		
		indicator = new BandWidthBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(BandWidthIndicator.class.getName(),indicator);
		
		// Classes used directly rather than through a builder are registered under their own
		// runtime class name, so the key written by getParameters for this instance and the key
		// looked up by setParameters coincide.
		indicator = new AccumulationDistibutionIndicator(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new ADIndicator(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		
		indicator = new AvarageTrueRangeBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(AvarageTrueRangeIndicator.class.getName(),indicator);
		
		indicator = new StandardDeviationBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(StandardDeviationIndicator.class.getName(),indicator);
		
		indicator = new VSBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(VSIndicator.class.getName(),indicator);
		
		indicator = new MFIBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(MFIIndicator.class.getName(),indicator);
		
		
		indicator = new IntradayIntensityBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(IntradayIntensityIndicator.class.getName(),indicator);
		
		indicator = new IntradayIntensityNormBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(IntradayIntensityNorm.class.getName(),indicator);
		
		indicator = new VolumeIndicator(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),framedChart.getCandleWidth());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		 
		// The only prototype flagged with setNeedScrollBarListener, so it is the only one
		// setScrollBarListener wires to the scroll bar. It is drawn on the main chart even though
		// it handles volume data.
		indicator = new CrossVolumeIndicator(framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),framedChart);
		indicator.setPlugOnMainChart(true);
		indicator.setNeedScrollBarListener(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		
		indicator = new OnBalanceVolumeIndicator(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		indicator = new PositiveVolumeIndexIndicator(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new NegativeVolumeIndexIndicator(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(false);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		// Each candlestick pattern from here down is a main-chart indicator registered under its
		// own class name, so each saves and restores like any indicator built without a builder.
		indicator = new DojiPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		indicator = new HammerPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		indicator = new InvertedHammerPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		
		indicator = new ShootingStarPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new HangingManPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new BullishHaramiPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new BearishHaramiPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		indicator = new GapUpPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new GapDownPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new BearishEngulfingPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new BullishEngulfingPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		
		
		indicator = new DarkCloudCoverPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator = new PiercingPattern(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor());
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator  = new ParabolicSARBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter);
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(ParabolicSARIndicator.class.getName(),indicator);
		
		// Benchmark and spread builders are the only prototypes marked sharable; both are
		// secondary-chart indicators.
		indicator  = new BenchMarkIndicator.BenchmarkIndicatorBuilder(framedChart.getDataSource(),false,framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),framedChart);
		indicator.setPlugOnMainChart(false);
		indicator.setSharable(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(BenchMarkIndicator.class.getName(),indicator);
		
		
		indicator  = new SpreadIndicator.SpreadIndicatorBuilder(framedChart.getDataSource(),false,framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),framedChart);
		indicator.setPlugOnMainChart(false);
		indicator.setSharable(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(SpreadIndicator.class.getName(),indicator);
		
		indicator = new AlligatorIndicatorBuilder(framedChart,framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),mainChartIndicatorCounter);
		indicator.setPlugOnMainChart(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(AlligatorIndicator.class.getName(),indicator);
		
		// Pivot and ZigZag set setNeedChartBackground, so propertyChange passes them each new
		// background colour. ZigZag also gets the current background and the integer 10 at
		// construction.
		indicator  = new PivotIndicator(framedChart.getDataSource(),framedChart.getScaleLabelFont(),framedChart.getScaleLabelColor(),framedChart);
		indicator.setPlugOnMainChart(true);
		indicator.setNeedChartBackground(true); // needs to receive the chart background color change
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		indicator  = new ZigZagIndicator(framedChart,framedChart.getDataSource(),10,framedChart.getScaleLabelFont(),framedChart.getChartsBackground());
		indicator.setPlugOnMainChart(true);
		indicator.setNeedChartBackground(true);
		techIndicatorsList.add(indicator);
		indicatorsMap.put(indicator.getClass().getName(),indicator);
		
		
		
	}

	/**
	 * Forwards the value only to entries of techIndicatorsList whose getNeedCandleProperty() is
	 * true; among the prototypes built here that is only the MACD builder.
	 */
	public void setCategoryProperty( Double property){
		for(int i=0;i<techIndicatorsList.size();i++){
			TechnicalIndicator indicator = (TechnicalIndicator)techIndicatorsList.get(i);
			if (indicator.getNeedCandleProperty()){
				indicator.setCategoryProperty(property);
			}
		}
		
	}
	
	
	/**
	 * Associates the ScrollBar to each indicator
	 * @param sb The ScrollBar
	 */
	public void setScrollBarListener(JScrollBar sb){
		// Passes the scroll bar only to entries that asked for it through
		// setNeedScrollBarListener; among the prototypes here that is only the
		// CrossVolumeIndicator.
		for(int i=0;i<techIndicatorsList.size();i++){
			TechnicalIndicator indicator = (TechnicalIndicator)techIndicatorsList.get(i);
			if (indicator.getNeedScrollBarListener()){
				indicator.setScrollBarListener(sb);
			}
		}
		
	}
	
	/**
	 * Sets if the header must be displayed or not.
	 * @param active The headersAcitve to set.
	 */
	public void setHeadersActive(boolean active) {
		// The flag is stored first so that later addTechnicalIndicator calls follow the new
		// setting. Turning headers on makes the quote panel the main chart header and registers it
		// with the StockInfosDispatcher; turning them off only clears the main chart header.
		headersActive = active;
    	    	if (active){
    		framedChart.getMainChart().setHeader(framedChart.getQuoteDisplayPanel());
    		stockInfoDispatcher.addValuesDisplayer(framedChart.getQuoteDisplayPanel());
    	}else{
    		framedChart.getMainChart().setHeader(null);
    	}
    	framedChart.getMainChart().getChartArea().invalidate();	
    	framedChart.getMainChart().getChartArea().repaint();
    	

    	// Takes a snapshot of the attached indicators, main-chart first, so the loop does not
    	// depend on later changes to the live lists.
    	List tmplist = new ArrayList(mainTechicalIndicators);
    	tmplist.addAll(downTechicalIndicators);
    	
    	Iterator iter = tmplist.iterator();
    	// Only the first benchmark met sets the shared benchmark displayer as its chart's header;
    	// every benchmark then adds its values to it. For example, two benchmarks on one chart set
    	// the header once, and both feed the same displayer.
    	boolean isFirstBenchMark = true;
    	boolean isFirstSpread = true;
    	IlvChart benchMarkChart = null;
    	IlvChart spreadChart = null;
    	while(iter.hasNext()){
    		TechnicalIndicator techIndicator = (TechnicalIndicator)iter.next();
    		
    		// The header routing mirrors addTechnicalIndicator: quote panel, shared benchmark
    		// displayer, shared multi displayer, or the indicator's own displayer. Each
    		// indicator's displayer is also registered with the StockInfosDispatcher.
    		if (active){ 
    			if (techIndicator.isPlugOnMainChart()){
    				framedChart.getQuoteDisplayPanel().addValuesDisplayer(techIndicator.getValuesDisplayer());
    			}else{
    				if (techIndicator instanceof BenchMarkIndicator){
    					if (isFirstBenchMark){
    						isFirstBenchMark = false;
    						techIndicator.getChart().setHeader(framedChart.getBenchMarkValuesDisplayer());
    					}
    					framedChart.getBenchMarkValuesDisplayer().addValuesDisplayer(techIndicator.getValuesDisplayer());
    				}else if (techIndicator.isMultiIndicatorOnSameChart()){
					
    					techIndicator.getChart().setHeader(techIndicator.getMultiValuesDisplayer());
    					techIndicator.getMultiValuesDisplayer().addValuesDisplayer(techIndicator.getValuesDisplayer());
    				}else {
    					techIndicator.getChart().setHeader(techIndicator.getValuesDisplayer());
    					
    				}
    			}
    			stockInfoDispatcher.addValuesDisplayer(techIndicator.getValuesDisplayer());
    		}else{
    			// When switching off, values are removed from the shared displayers. A benchmark's
    			// chart is remembered so its header is cleared once after the loop, while
    			// multi-indicator and single-indicator charts lose their header at once.
    			if (techIndicator.isPlugOnMainChart()){
    				framedChart.getQuoteDisplayPanel().removeValuesDisplayer(techIndicator.getValuesDisplayer());
    			}else{
    				if (techIndicator instanceof BenchMarkIndicator){
    					framedChart.getBenchMarkValuesDisplayer().removeValuesDisplayer(techIndicator.getValuesDisplayer());
    					benchMarkChart = techIndicator.getChart();
    				}else if (techIndicator.isMultiIndicatorOnSameChart()){
    					techIndicator.getMultiValuesDisplayer().removeValuesDisplayer(techIndicator.getValuesDisplayer());
    	
    					techIndicator.getChart().setHeader(null);
    				}else {
    					techIndicator.getChart().setHeader(null);
    				
    				}
    			}
    		}
    	}
    	if (!active && benchMarkChart!=null){
    		benchMarkChart.setHeader(null);
    	}
    	if (!active && spreadChart!=null){
    		spreadChart.setHeader(null);
    	}
    	
    	
	}
	
	/**
	 * Associates the PositionTracerDispatcer to the InteractorsManager
	 * @param positionTracerDispatcher  The PositionTracerDispatcer.
	 */
	public void setPositionTracerDispatcher(PositionTracerDispatcher positionTracerDispatcher) {
		this.positionTracerDispatcher = positionTracerDispatcher;
	}
	
	
	public void setStockInfoDispatcher(StockInfosDispatcher stockInfoDispatcher) {
		// The quote panel is registered with the new dispatcher at once, so framedChart must
		// already supply its quote display panel when this setter runs.
		this.stockInfoDispatcher = stockInfoDispatcher;
		this.stockInfoDispatcher.addValuesDisplayer(framedChart.getQuoteDisplayPanel());
		
	}
	
	

	
	
	public void addPositionTracerInteractor(IlvChart chart){
		InteractorInfo info = null;
		// The first call for a chart creates and registers an active tracer. The dispatcher
		// listener and drawing manager are attached only at that moment, so setting either of them
		// later does not reach a tracer that already exists. Later calls just reactivate the
		// stored tracer.
		if (!containsInteractor(chart,POSITON_TRACER_INTERACTOR)){
			PositionTracerInteractor positionInteractor = new PositionTracerInteractor();
			
			if (stockInfoDispatcher!= null){
				positionInteractor.addChartInteractionListener(stockInfoDispatcher);
			}
			if (drawingManager != null){
				positionInteractor.setDrawingManager(drawingManager);
			}
			info  = registerInteractor(chart,positionInteractor,POSITON_TRACER_INTERACTOR,true);
		}else{
			info = setInteractorActive(chart,POSITON_TRACER_INTERACTOR,true);
		}
		// Without a PositionTracerDispatcher the tracer is active but gets no cross. With one, the
		// cross is added to the chart and the visualizer follows positionIndicatorActive: the
		// dispatcher when true, null when false.
		if (positionTracerDispatcher != null){
			positionTracerDispatcher.addCrossToChart(chart);
			if (positionIndicatorActive){
				if (info != null){
					((PositionTracerInteractor)info.interactor).setCrossVisualizer(positionTracerDispatcher);
				}
			}else{
				if (info != null){
					((PositionTracerInteractor)info.interactor).setCrossVisualizer(null);
				}
			}
				
		}
	}
	
	/**
	 * Updates every chart that has a tracer registered, including deactivated ones, so a tracer
	 * reactivated later already shows the current setting. positionTracerDispatcher must be set
	 * before this is called.
	 */
	public void setPostionIndicatorActive(boolean positionIndicatorActive){
		this.positionIndicatorActive = positionIndicatorActive;
		positionTracerDispatcher.setActive(positionIndicatorActive);
		Iterator iter = chartsInteractorsMap.keySet().iterator();
		while(iter.hasNext()){
			IlvChart chart = (IlvChart)iter.next();
			InteractorInfo info = getInteractorInfo(chart,POSITON_TRACER_INTERACTOR);
			if (info!= null){
				PositionTracerInteractor positionTracerInteractor = (PositionTracerInteractor)info.interactor;
				if (positionIndicatorActive){
					positionTracerInteractor.setCrossVisualizer(positionTracerDispatcher);
				}else{
					positionTracerInteractor.setCrossVisualizer(null);
				}
			}
			
		}
		
		
		
	}
	/**
	 * Only deactivates: the InteractorInfo stays registered, so a later
	 * addPositionTracerInteractor reuses the same tracer instance instead of creating a new one.
	 */
	public void removePositionTracerInteractor(IlvChart chart){
		setInteractorActive(chart,POSITON_TRACER_INTERACTOR,false);
		
	}
	
	
	
	public void addAutoZoomInteractor(IlvChart chart,TechnicalIndicator indicator){
		// The indicator is applied only when the interactor is first created; on reactivation the
		// indicator argument is ignored. The animation step is set to 0 before registration.
		if (!containsInteractor(chart,AUTO_ZOOM_INTERACTOR)){
			AutoZoomInteractor autoZoomInter    = new AutoZoomInteractor(framedChart);
			autoZoomInter.setAnimationStep(0);
			if (indicator != null)
				autoZoomInter.setIndicator(indicator);
			registerInteractor(chart,autoZoomInter,AUTO_ZOOM_INTERACTOR,true);
		}else{
			setInteractorActive(chart,AUTO_ZOOM_INTERACTOR,true);
		}
			
	}
	
	/**
	 * Like the tracer, the auto zoom interactor is only deactivated, and its record and configured
	 * indicator are kept for reuse.
	 */
	public void removeAutoZoomInteractor(IlvChart chart){
		setInteractorActive(chart,AUTO_ZOOM_INTERACTOR,false);
	}
	
	
	
	/**
	 * Returns null when the chart has no interactor of that name. Otherwise it changes the chart
	 * only on a real transition, so activating an active interactor does not add it to the chart a
	 * second time, and deactivating an inactive one does not remove it twice.
	 */
	public InteractorInfo setInteractorActive(IlvChart chart,String interactorName,boolean active){
		InteractorInfo info = getInteractorInfo(chart,interactorName);
		if (info == null)
			return null;
		if (active){
			if (info.active){
				return info;
			}else{
				info.active = active;
				chart.addInteractor(info.interactor);
			}
		}else{
			if (!info.active){
				return info;
			}else{
				info.active = active;
				chart.removeInteractor(info.interactor);
			}
		}
		return info;
	}
	
	/**
	 * A chart with no map entry gives null without scanning. Otherwise the chart's list is
	 * searched linearly, and the first record whose name equals interactorName is returned.
	 */
	private InteractorInfo getInteractorInfo(IlvChart chart,String interactorName){
		if (!chartsInteractorsMap.containsKey(chart)){
			return null;
		}
		List interactorsInfo = (List)chartsInteractorsMap.get(chart);
		Iterator iter = interactorsInfo.iterator();
		while(iter.hasNext()){
			InteractorInfo info  = (InteractorInfo)iter.next();
			if (info.interactorName.equals(interactorName)){
				return info;
			}
		}
		return null;
	}
	
	
	public boolean containsInteractor(IlvChart chart,String interactorName){
		InteractorInfo info = getInteractorInfo(chart,interactorName);
		return (info!= null);
	}
	
	
	/**
	 * Registration does not check for an existing record with the same name; both callers first
	 * call containsInteractor, which keeps each name unique per chart.
	 */
	private InteractorInfo registerInteractor(IlvChart chart,IlvChartInteractor interactor,String interactorName,boolean active){
		List interactorsInfo ;
		if (!chartsInteractorsMap.containsKey(chart)){
			interactorsInfo = new ArrayList();
			chartsInteractorsMap.put(chart,interactorsInfo);
		}else{
			interactorsInfo = (List)chartsInteractorsMap.get(chart);
		}
		InteractorInfo info = new InteractorInfo(interactor,interactorName,active);
		interactorsInfo.add(info);
		// An interactor registered as inactive is recorded without being added to the chart; a
		// later setInteractorActive(true) adds it.
		if (info.active) chart.addInteractor(interactor);
		return info;
		
	}
	
	
	
	/**
	 * Returns a copy, so changes to the returned list leave the manager's own list unchanged; the
	 * same holds for getPrimaryTechnicalIndicator and getActiveTechIndicator.
	 */
	public List getSecondaryTechnicalIndicator(){
		return new ArrayList(downTechicalIndicators);
	}
	
	public List getPrimaryTechnicalIndicator(){
		return new ArrayList(mainTechicalIndicators);
	}
	
	
	public List getActiveTechIndicator(){
		
		// Main-chart indicators come first, then secondary ones, matching the order used by
		// setHeadersActive and reinstallTechnicalInteractors.
		List tmplist  = new ArrayList(mainTechicalIndicators);
		tmplist.addAll(downTechicalIndicators);

		return tmplist;
	}
	
	/**
	 * Detaches and re-attaches every active technical indicator to its chart.
	 */
	public void reinstallTechnicalInteractors() {
		
		List tmplist  = new ArrayList(mainTechicalIndicators);
		tmplist.addAll(downTechicalIndicators);
		Iterator iter = tmplist.iterator();
		while(iter.hasNext()){
			TechnicalIndicator ind = (TechnicalIndicator)iter.next();
			// The chart is read before detach so each indicator is reattached to the chart it was
			// on; the loop walks a snapshot, so any list changes made by attach do not affect it.
			IlvChart chart = ind.getChart();
			ind.detach();
			ind.attach(chart);
		}
	}
	
	/**
	 * Only secondary indicators are visited, and only VolumeIndicator, MACDIndicator and
	 * ChaikinMFIndicator instances receive the new width; all other indicators ignore candle width
	 * changes.
	 */
	public void notifyCandleChange(double candleWidth){
		for(int i=0;i<downTechicalIndicators.size();i++){
			if (downTechicalIndicators.get(i) instanceof VolumeIndicator){
				((VolumeIndicator)downTechicalIndicators.get(i)).setCandleWidth(candleWidth);
			}else if(downTechicalIndicators.get(i) instanceof MACDIndicator){
				((MACDIndicator)downTechicalIndicators.get(i)).setCandleWidth(candleWidth);
			}else if (downTechicalIndicators.get(i) instanceof ChaikinMFIndicator){
				((ChaikinMFIndicator)downTechicalIndicators.get(i)).setCandleWidth(candleWidth);
			}
		}
	}
	
	public void getParameters(Hashtable hashtable){
		// The lists are joined in the order down, prototypes, main, disabled. One object can
		// appear more than once, for example a prototype that is also attached, so
		// toCheckDuplicates records each saved object.
		List allInteractors = new ArrayList();
		allInteractors.addAll(downTechicalIndicators);
		allInteractors.addAll(techIndicatorsList);
		allInteractors.addAll(mainTechicalIndicators);
		allInteractors.addAll(disabledIndicators);
		
		List toCheckDuplicates = new ArrayList();
		
		if (log.isLoggingDebug()) log.logDebug(this,"try to save "+allInteractors.size()+" technical interactors");
		Iterator iter = allInteractors.iterator();
		// A LinkedHashMap keeps insertion order, so setParameters replays the entries in the order
		// they were saved.
		Map savedInteractors = new LinkedHashMap();
		Object [] emptyArgs = new Object[0];
		int count = 0;
		while(iter.hasNext()){
			List paramsList = new ArrayList();
			try {
				TechnicalIndicator techIndicator = (TechnicalIndicator)iter.next();
				// A repeated object is skipped unless it is a VolumeIndexIndicator, which is saved
				// again under a new key each time it appears.
				if ( !(techIndicator instanceof VolumeIndexIndicator) && toCheckDuplicates.contains(techIndicator)){
					continue;
				}
				// Builders are never saved; only concrete indicators are, and each is stored under
				// its own class name, which indicatorsMap maps back to the builder or the
				// prototype on restore.
				if (techIndicator instanceof TechnicalIndicatorBuilder){
					continue;
				}
				// IGNORE_ALL_BEANINFO makes introspection work from the getter and setter methods
				// alone and skip any explicit BeanInfo classes.
				BeanInfo info = Introspector.getBeanInfo(techIndicator.getClass(),Introspector.IGNORE_ALL_BEANINFO);
				PropertyDescriptor [] props = info.getPropertyDescriptors();
				for(int ii=0;ii<props.length;ii++){
					// Only properties with both a getter and a setter are saved, since
					// setParameters can restore a value only through a write method.
					if (props[ii].getReadMethod() != null && props[ii].getWriteMethod() != null){
						Method method = props[ii].getReadMethod();
						try{
							Object value = method.invoke(techIndicator,emptyArgs);
						
							if (isSavableObject(value)){
								if (log.isLoggingDebug()) log.logDebug(this,"saving property "+props[ii].getName());
								paramsList.add(new TechIndicatorParam(props[ii].getName(),value));
							}
						}catch(Exception e){
							log.logWarning(this," An error was raised out while saving a technical indicator property  "+ props[ii].getName() +" of "+techIndicator.getName() +" class "+techIndicator.getClass().getName() +" ,Skipping it!!");
						}
						
						
					}
				}
				// count runs across all indicators, so keys stay unique even for two instances of
				// one class. For example, the fourth saved indicator, if it is an RSIIndicator,
				// gets the class name followed by ".3".
				String key = techIndicator.getClass().getName() + "." + count;
				if (log.isLoggingDebug()) log.logDebug(this,"saving interactor "+ techIndicator.getName()+" with key "+key);
				savedInteractors.put(key,paramsList);
				count++;
				toCheckDuplicates.add(techIndicator);
				// The same savedInteractors map is put under the same key on each pass, so the
				// hashtable always ends up holding the complete map.
				hashtable.put(SaveParametersUtil.getFullParamName(TECH_INDICATOR_PARAM,getClass()),savedInteractors);
			} catch (IntrospectionException e) {
				log.logError(this,e);
			}
			
		}
	}
	
	
	private boolean isSavableObject(Object value){
		// Chart, data source, data set, displayer, AWT component and annotation values are
		// excluded, and so is any value that is not Serializable, so every saved
		// TechIndicatorParam holds a serializable value.
		if (value instanceof IlvDataSource ||  
				value instanceof IlvDataSet    ||
					value instanceof IlvChart  ||
						value instanceof ValuesDisplayer ||
							value instanceof Component ||
								value instanceof IlvScaleAnnotation[] ||
									value instanceof IlvScaleAnnotation ){
			return false;
		} else if ( !(value instanceof Serializable)){
			if (log.isLoggingDebug()) log.logDebug(this,"property"+value.getClass().getName()+ "doesn't implements serializable interface, skipping it ");
			return false;
		}
		return true;
		
	}
	
	public void setParameters(Hashtable hashtable){
		// The key is built with the same SaveParametersUtil call as in getParameters; a hashtable
		// without that entry restores nothing.
		String propName = SaveParametersUtil.getFullParamName(TECH_INDICATOR_PARAM,getClass());
		Map savedInteractors = (Map)hashtable.get(propName);
		List toCheckDuplicates = new ArrayList();
		if (savedInteractors  == null) return;
		if (log.isLoggingDebug()) log.logDebug(this,"setting parameters "+savedInteractors);
		Iterator keysIter = savedInteractors.keySet().iterator();
		while(keysIter.hasNext()){
			String keyName = keysIter.next().toString();
			if (log.isLoggingDebug()) log.logDebug(this,"found saved key "+ keyName);
			List techparameters = (List)savedInteractors.get(keyName);
			// Cuts the count suffix at the last dot, for example turning "…RSIIndicator.3" into
			// "…RSIIndicator". Class-name dots come before the suffix, so the class name stays
			// whole.
			keyName = keyName.substring(0,keyName.lastIndexOf('.'));
			// Gives the prototype or builder registered under that class name. Unknown names give
			// null and the entry is skipped two steps later.
			TechnicalIndicator techInd = lookupTechIndicator(keyName);
			// toCheckDuplicates receives techInd after any builder replacement, so a builder
			// creates a new indicator for every saved key of its class. Only repeated keys of a
			// non-builder class are skipped; for example, a second saved PivotIndicator entry is
			// ignored.
			if (toCheckDuplicates.contains(techInd)){
				continue;
			}
			
			TechnicalIndicatorBuilder techBuilder = null;
			if (techInd == null){
				continue;
			} 
			// A builder entry is turned into a fresh indicator, and the saved values are applied
			// to that instance rather than to the builder.
			if (techInd instanceof TechnicalIndicatorBuilder){
				techBuilder = (TechnicalIndicatorBuilder)techInd;
				techInd = ((TechnicalIndicatorBuilder)techInd).createIndicator();
			}
			
			try{
				// Property writes are bracketed by beginUpdate and commitUpdate. Any exception,
				// including one from a setter, leads to rollbackUpdate, and the indicator is still
				// recorded as handled.
				techInd.beginUpdate();
				BeanInfo beanInfo = Introspector.getBeanInfo(techInd.getClass(),Introspector.IGNORE_ALL_BEANINFO);
				PropertyDescriptor [] props = beanInfo.getPropertyDescriptors();
				for(int ii=0;ii<props.length;ii++){
					// For each bean property, every saved parameter is scanned and matching names
					// are written through the setter. Saved names that no longer match a property
					// are ignored.
					for(Iterator iter = techparameters.iterator();iter.hasNext()  ; ){
						TechIndicatorParam thParam = (TechIndicatorParam)iter.next();
						if (thParam.paramName.equals(props[ii].getName())){
							if (log.isLoggingDebug()) log.logDebug(this,"setting property "+thParam.paramName);
							Method method = props[ii].getWriteMethod();
							if (method == null)
								continue;
							method.invoke(techInd,new Object[ ]{ thParam.value});
						}
					}
				
				}
				techInd.commitUpdate();
				
				// A builder-created indicator is first registered with its builder as pending. In
				// both branches, visible secondary indicators are added to the framed chart, while
				// main-chart indicators are not added here.
				if (techBuilder != null){
					techBuilder.addPendingIndicator(techInd);
					
					if (techInd.isVisible() && !techInd.isPlugOnMainChart()){
						framedChart.addTechnicalIndicator(techInd);
					}
				}else{
					if (techInd.isVisible() && !techInd.isPlugOnMainChart()){
						framedChart.addTechnicalIndicator(techInd);
					}
				}
				
				
				// A secondary indicator's real dimension is recorded once. A builder-created
				// indicator that shares its chart with others is recorded only when its builder
				// reports exactly one added indicator.
				if(!techInd.isPlugOnMainChart() && !indicatorDim.containsKey(techInd)){
					if (techBuilder==null || ( techBuilder!=null && !techInd.isMultiIndicatorOnSameChart()) || (techBuilder!=null && techInd.isMultiIndicatorOnSameChart() && techBuilder.getIndicatorsAdded().size()==1))
						indicatorDim.put(techInd,new Double(techInd.getRealDimension()));
				}
				
				// Each restored indicator whose isFlagIconify() is false is appended to iconInd
				// once.
				if (!techInd.isFlagIconify() && !iconInd.contains(techInd)){
		    		iconInd.add(techInd);
		    	}
				
				if (techInd.isVisible() && !techInd.isFlagMaximize()){
					expandIndicator = techInd;
				}
								
			}catch(Exception e){
				log.logError(this,e);
				techInd.rollbackUpdate();
				
			}
			
			toCheckDuplicates.add(techInd);
		}
	}
	
	
	/**
	 * Looks a class name up in indicatorsMap and returns null when that name was never registered.
	 */
	private TechnicalIndicator lookupTechIndicator(String keyName){
		return (TechnicalIndicator)indicatorsMap.get(keyName);
	}
	
	
	
	
	/**
     * Gets the list IlvCharts currently visible
     */
    public List getVisibleCharts()
    {
    	
    	// The main chart is always first, followed by each distinct secondary chart in the order
    	// of the secondary list; a chart shared by several indicators appears once, and indicators
    	// with no chart add nothing.
    	List charts = new ArrayList(getSecondaryTechnicalIndicator().size()+1); 
        Iterator iter =  getSecondaryTechnicalIndicator().iterator();
        charts.add(framedChart.getMainChart());
        while (iter.hasNext()){
        	TechnicalIndicator tech = (TechnicalIndicator)iter.next();
        	IlvChart chart   = tech.getChart();
        	
        	if (chart != null && !charts.contains(chart))
        		charts.add(chart);
        		
        }
        return charts;
    	
    	
    }
    
    
	
	/**
	 * Saved paramameter for a technical indicator.
	 * It contains the param name and the param value in a serializable form
	 */
	public static class TechIndicatorParam implements Serializable{
		
		/**
		 * Fixes the serialized form's version identifier, so saved parameter maps stay readable as
		 * long as this value is unchanged.
		 */
		static final long serialVersionUID = 7752416231828348837L;
		/**
		 * Holds a bean property name as reported by the Introspector, matched by equals against
		 * property names on restore.
		 */
		private String paramName;
		/**
		 * Holds the getter result; getParameters stores only values that pass isSavableObject.
		 */
		private Object  value;
		
		public TechIndicatorParam(String paramName,Object value){
			this.paramName = paramName;
			this.value = value;
		}
		
		public String getParamName(){
			return paramName;
		}
		
		public Object getValue(){
			return value;
		}
	}
	
	
	/**
	 * Simple class that stores a counter that can be increased and returned.
	 */
	public class Counter{
		/**
		 * An inner, non-static class, so every instance belongs to an enclosing manager;
		 * mainChartIndicatorCounter is the instance shared by the main-chart builders. It starts
		 * at 0 and only ever increases by one.
		 */
		int counter;
		
		public Counter(){
			counter = 0;
		}
		
		public void increase(){
			counter ++;
		}
		
		public int getValue(){
			return counter;
		}
	}
	
	
	/**
	 * Holds a chart interactor registered on a chart, its name and whether it is active.
	 */
	static class InteractorInfo{
		/**
		 * The outer class reads and writes these private fields directly; active mirrors whether
		 * the interactor is currently added to its chart.
		 */
		private IlvChartInteractor interactor;
		private boolean active;
		private String interactorName;
		
		public InteractorInfo(IlvChartInteractor interactor,String interactorName,boolean active){
			this.interactor = interactor;
			this.active = active;
			this.interactorName  = interactorName;
		}
	}
	
	/**
	 * Interactor extending the AutoYZoom interactor that, after zooming, adjusts the x labels,
	 * the y resizing and the scroll bar of the framed chart.
     */
	static class AutoZoomInteractor extends AutoYZoomInteractor{
		
		private FramedChart framedChart;
		
		public AutoZoomInteractor(FramedChart framedChart){
			super(framedChart);
			this.framedChart = framedChart;
		}
		
		@Override
		protected void doIt() {
			// After the inherited zoom runs, the framed chart adjusts its x labels, its y resizing
			// and its scroll bar, in that order.
			super.doIt();
			framedChart.adjustXLabel();
			framedChart.adjustYResizing(true);
			framedChart.adjustScrollBar();
		}
	}
	/**
	 * A public field initialized at construction, before the constructor body runs, and shared by
	 * every main-chart builder created in createTechnicalIndicators.
	 */
	public Counter mainChartIndicatorCounter = new Counter();
	
	
	
	/**
	 * Notify that a propertyChange is occurred
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The new value of FRAMEDCHART_BACKGROUND is cast to Color. The last-value annotation
		// labels of every prototype take that colour, matching addTechnicalIndicator, and
		// indicators that asked through setNeedChartBackground receive it as well.
		if ( evt.getPropertyName().equals("FRAMEDCHART_BACKGROUND")){
			List list = new ArrayList(techIndicatorsList);
			Iterator iter = list.iterator();
			while(iter.hasNext()){
				TechnicalIndicator indicator = (TechnicalIndicator)iter.next();
				IlvScaleAnnotation [] annotations = indicator.getLastValueAnnotations();						
				if (annotations != null){
					for(int ii=0;ii<annotations.length;ii++){
						annotations[ii].getLabelRenderer().setColor((Color)evt.getNewValue());
					}
				}
				if (indicator.getNeedChartBackground()){
					indicator.setChartBackground((Color)evt.getNewValue());
				}
			}
			
		} else if (evt.getPropertyName().equals("PLOT_FOREGROUND_UP")){
			// A PLOT_FOREGROUND_UP change only asks the quote panel to refresh itself.
			ValuesDisplayer displayer = framedChart.getQuoteDisplayPanel();
			displayer.notifyChange();
			
		}else if (evt.getPropertyName().equals("CHARTS_AXIS_COLOR")){
			// The new axis colour goes to the main chart and every visible secondary chart, and
			// then to the labels of the prototypes plus the attached main-chart indicators. An
			// object in both lists is visited twice.
			List charts = getVisibleCharts();
			Color fg = (Color)evt.getNewValue();
			for(Iterator iter = charts.iterator();iter.hasNext();){
				IlvChart chart   = (IlvChart)iter.next();
				chart.setForeground(fg);
			}
			
			List techs = new ArrayList(getTechIndicators());
			techs.addAll(getPrimaryTechnicalIndicator());
			Iterator techsiter = techs.iterator();
			framedChart.getQuoteDisplayPanel().notifyChange();
			while(techsiter.hasNext()){
				TechnicalIndicator techInd = (TechnicalIndicator)techsiter.next();
				
				techInd.setLabelsColor(fg);
				if (techInd.getValuesDisplayer() != null)
					techInd.getValuesDisplayer().notifyChange();
				
			}
			
		}
	}

	/**
	 * Associates the drawing manager of the chart to this InteractorManager
	 *
	 */
	public void setDrawingManager(DrawingManager drawingManager) {
		// Affects only position tracers created afterwards, since addPositionTracerInteractor
		// passes the drawing manager only when it creates a tracer.
		this.drawingManager = drawingManager;
	}
	
	public boolean isChartToRemove(TechnicalIndicator indicator){
		//se è un benchmark cerco un altro benchmark 
		if (indicator instanceof BenchMarkIndicator){
			Iterator iter = getSecondaryTechnicalIndicator().iterator();
			while(iter.hasNext()){
				TechnicalIndicator tmpIndicator = (TechnicalIndicator)iter.next();
				if (tmpIndicator.getClass() == indicator.getClass()){
					if(tmpIndicator!= indicator){
						return false;
					}
				}
			}
			return true;
			
			
		} else if (indicator.isMultiIndicatorOnSameChart()){
			Iterator iter = getSecondaryTechnicalIndicator().iterator();
			while(iter.hasNext()){
				TechnicalIndicator tmpIndicator = (TechnicalIndicator)iter.next();
				if ( tmpIndicator.getClass() == indicator.getClass()){
					if(tmpIndicator!= indicator){
						return false;
					}
				}
			}
		
		}
	
		return true;
	}
	
	public IlvChart getExistignChartFor(TechnicalIndicator indicator){
		
		//se è un benchmark cerco un altro benchmark 
		if (indicator instanceof BenchMarkIndicator){
			Iterator iter = getSecondaryTechnicalIndicator().iterator();
			while(iter.hasNext()){
				TechnicalIndicator tmpIndicator = (TechnicalIndicator)iter.next();
				if (tmpIndicator.getClass() == indicator.getClass()){
						return tmpIndicator.getChart();
					
				}
			}
			return null;
			
			
		} else if (indicator.isMultiIndicatorOnSameChart()){
			Iterator iter = getSecondaryTechnicalIndicator().iterator();
			while(iter.hasNext()){
				TechnicalIndicator tmpIndicator = (TechnicalIndicator)iter.next();
				if ( tmpIndicator.getClass() == indicator.getClass()){
					return tmpIndicator.getChart();
				}
			}
		
		}
	
		return null;
	}

	/**
	 * Read after setParameters to find the indicator picked there; it is null if no restored
	 * indicator qualified and none was set.
	 */
	public TechnicalIndicator getExpandIndicator() {
		return expandIndicator;
	}

	public void setExpandIndicator(TechnicalIndicator expandI) {
		expandIndicator = expandI;
	}
	
	/**
	 * Returns null for an indicator without a recorded dimension; a null argument throws, as
	 * Hashtable keys cannot be null.
	 */
	public Double getIndicatorDim(TechnicalIndicator i) {
		return indicatorDim.get(i);
	}
	
	/**
	 * Replaces any earlier value for the same indicator; Hashtable refuses a null indicator or a
	 * null dimension.
	 */
	public void putIndicatorDim(TechnicalIndicator i, Double d) {
		indicatorDim.put(i,d);
	}
	
	public boolean containsIndicatorDim(TechnicalIndicator i) {
		return indicatorDim.containsKey(i);
	}
	
	public void removeIndicatorDim(TechnicalIndicator i) {
		indicatorDim.remove(i);
	}
	
	public int getIndicatorDimSize() {
		return indicatorDim.size();
	}

	/**
	 * Returns the live Vector, so changes made through it change the manager's state.
	 */
	public Vector getIconInd() {
		return iconInd;
	}

	public void setIconInd(Vector iconInd) {
		// Replaces the Vector itself; a later clear() empties whichever Vector was set last.
		this.iconInd = iconInd;
	}
	
}
