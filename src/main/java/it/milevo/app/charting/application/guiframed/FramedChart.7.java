package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDefaultStepsDefinition;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvTimeStepsDefinition;
import ilog.views.chart.IlvTimeUnit;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.util.CompatibleWithPast;
import it.milevo.app.charting.application.util.DefaultOpenWindow;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.application.util.PopupButton;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.util.SaveParametersUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Chart panel that saves and restores its settings through a Hashtable of class-qualified keys. On
 * axis range changes it adapts the Y minor ticks and the X step unit and label format.
 */
public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck {
	
	private Hashtable hashtable;	// attuale hashtable con i parametri da impostare
	private boolean isTemplate; // indica se i parametri specificati nell'hashtable fanno parte di una template
	private boolean visibleFew; // identifica lo stato visible few delle checkbox
	protected String version = "1.0";
	boolean frameIntervalDefaultSetFromProperties=false;
	int defaultOpenWindowIndexSetFromProperties;
	
	private boolean isXGridVisible = false;
	private boolean isYGridVisible = false;
	private boolean isLeftYAxisVisible = false;
	private JLabel messageLabel; 
	
	IlvScale yScale;
	IlvScale xScale;
	public double minimumTick;
	
	private Series series;
	private LabelFormat labelFormatDay = new LabelFormat( "MM/yyyy" );
	private LabelFormat labelFormatHour = new LabelFormat( "dd/MM" );
	private LabelFormat labelFormatMinute = new LabelFormat("kk:mm");
	private LabelFormat labelFormatSecond = new LabelFormat("dd/MM kk:mm:ss");
	boolean isRightTimeFrame;

	//grafico principale
	private IlvChart mainChart;
	
	public JToolBar toolBar;
	
	protected boolean isToolbarVisible=true;

	private PopupButton techIndicatorsButton;	
	private JComboBox defaultOpenWindowCombo;
	private JToggleButton crossButton;
	private static final Logger log = LoggingService.getDefaultLogger();
	
	private double visibleMinProperty=0d;
	public byte frameSelected = 4; //valore di default
	
	private MarketWeekUnit marketWeekUnit;
	private MarketDayUnit marketDayUnit;
	private MarketHourUnit marketHourUnit;
	private MarketMinuteUnit marketMinuteUnit;
	
	protected JComponent drawingToolbar;
	
	private PositionTracerDispatcher crossVisualizer;
	
	private RendererManager redererManager;
	private InteractorsManager interactorsManager;
	private DrawingManager drawingManager;	
	private IWMultiSplitPane multiSplitPane;

	// Indicatori tecnici
	private JPopupMenu indicatorsMenu;


   /**
    * Writes the current settings into the table under class-qualified names. The same names and
    * value types are read back by setInternalProperties.
    */
   private void getInternalProperties(Hashtable hashtable) {
   		if(log.isLoggingDebug()) log.logDebug(this, "getInternalProperties");

		// proprieta' interne
		hashtable.put(SaveParametersUtil.getFullParamName("Version_PROPERTY", this.getClass()), version);
		hashtable.put(SaveParametersUtil.getFullParamName("RefPriceVisible_PROPERTY", this.getClass()), new Boolean(getRefPriceVisible()));
		hashtable.put(SaveParametersUtil.getFullParamName("XGridVisible_PROPERTY", this.getClass()), new Boolean(isXGridVisible()));
		hashtable.put(SaveParametersUtil.getFullParamName("YGridVisible_PROPERTY", this.getClass()), new Boolean(isYGridVisible()));
		hashtable.put(SaveParametersUtil.getFullParamName("YGridVisibleFew_PROPERTY", this.getClass()), new Boolean(visibleFew));
		hashtable.put(SaveParametersUtil.getFullParamName("LeftRightYAxis_PROPERTY", this.getClass()), new Boolean(isLeftYAxisVisible));
		hashtable.put(SaveParametersUtil.getFullParamName("TimeFrame_PROPERTY", this.getClass()), new Byte(frameSelected));
		hashtable.put(SaveParametersUtil.getFullParamName("FrameIntervalDefault_PROPERTY", this.getClass()), new Integer(((DefaultOpenWindow)defaultOpenWindowCombo.getSelectedItem()).getArrayIndex()));
		hashtable.put(SaveParametersUtil.getFullParamName("RendererType_PROPERTY", this.getClass()), new Integer(redererManager.getActiveRendererType()));
		hashtable.put(SaveParametersUtil.getFullParamName("ChartHeader_PROPERTY", this.getClass()), new Boolean(interactorsManager.getHeadersActive()));
		// On reading, this is only stored in visibleMinProperty; it is not applied to the axis
		// there.
		hashtable.put(SaveParametersUtil.getFullParamName("VisibleMinDefault_PROPERTY", this.getClass()), new Double(mainChart.getXAxis().getVisibleMin()));
		hashtable.put(SaveParametersUtil.getFullParamName("CHARTS_AXIS_COLOR", this.getClass()), getChartsAxisColor());		
		hashtable.put(SaveParametersUtil.getFullParamName("FRAMEDCHART_BACKGROUND", this.getClass()), getChartsBackground());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_UP", this.getClass()), getPlotForegroundColorUp());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_DOWN", this.getClass()), getPlotForegroundColorDown());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_UP", this.getClass()), getPlotOutlineColorUp());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_DOWN", this.getClass()), getPlotOutlineColorDown());
		hashtable.put(SaveParametersUtil.getFullParamName("ANNOTATION_COLOR_PROPERTY", this.getClass()), getAnnotationColor());
		hashtable.put(SaveParametersUtil.getFullParamName("MultiSplitDividers_PROPERTY", this.getClass()), multiSplitPane.getDividerLocations());
		hashtable.put(SaveParametersUtil.getFullParamName("RESTRICTED_VIEW_PROPERTY", this.getClass()), getViewBoundaries());
		// The leading space is part of the key; reading and writing must use exactly this string,
		// or saved values are no longer found.
		hashtable.put(SaveParametersUtil.getFullParamName(" VIEW_FINEDER_PROPERTY", this.getClass()), crossVisualizer.getLinesColor());
		hashtable.put(SaveParametersUtil.getFullParamName("MULTISPLITPANE_SIZE", this.getClass()), multiSplitPane.getSize());
		hashtable.put(SaveParametersUtil.getFullParamName("Y_AXIS_TRANSFORMER", this.getClass()), new Integer(getYAxisTransformer()));
		hashtable.put(SaveParametersUtil.getFullParamName("X_GRID_COLOR", this.getClass()), getXGridColor());
		hashtable.put(SaveParametersUtil.getFullParamName("Y_GRID_COLOR", this.getClass()), getYGridColor());
		hashtable.put(SaveParametersUtil.getFullParamName("DrawCross_PROPERTY", this.getClass()), new Boolean(getDrawCrossTooltip()));
		hashtable.put(SaveParametersUtil.getFullParamName("ShowCross_PROPERTY", this.getClass()), new Boolean(getShowCross()));
		
	}


	/**
	 * Applies saved settings to the chart. Every key is optional: a missing key leaves the current
	 * setting unchanged. Value types must match what getInternalProperties stores, or the casts
	 * fail.
	 */
	private void setInternalProperties(Hashtable hashtable) {
		if(log.isLoggingDebug()) log.logDebug(this, "setInternalProperties");
		
		// Purging runs before any key is read, so every lookup below sees the cleaned table.
		CompatibleWithPast.purge(hashtable, this.getClass());
		
		Object value;
		// proprieta' interne
		value = hashtable.get(SaveParametersUtil.getFullParamName("RefPriceVisible_PROPERTY", this.getClass()));
		if(value != null) setRefPriceVisible(((Boolean)value).booleanValue());	
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("XGridVisible_PROPERTY", this.getClass()));
		if(value != null) setXGridVisible(((Boolean)value).booleanValue());	

		value = hashtable.get(SaveParametersUtil.getFullParamName("YGridVisible_PROPERTY", this.getClass()));
		if(value != null) {
			
			Object valueFew = hashtable.get(SaveParametersUtil.getFullParamName("YGridVisibleFew_PROPERTY", this.getClass()));
			if(valueFew != null) visibleFew = ((Boolean)valueFew).booleanValue();
			else value = false; // vecchi salvataggi lasciati con Y Grid Visible troppo grandi 
				
			setYGridVisible(((Boolean)value).booleanValue());
		}
		value = hashtable.get(SaveParametersUtil.getFullParamName("FrameIntervalDefault_PROPERTY", this.getClass()));
		if(value != null){
			frameIntervalDefaultSetFromProperties=true;
			defaultOpenWindowIndexSetFromProperties= ((Integer)value).intValue();
		}

		// settare il TIME_FRAME_PROPERTY dopo il FrameIntervalDefaultProperty
		value = hashtable.get(SaveParametersUtil.getFullParamName("TimeFrame_PROPERTY", this.getClass()));
		if(value != null){
			byte freq = ((Byte)value).byteValue();
			// The presence of Version_PROPERTY marks a newer save, whose frame byte is used as is.
			// Older saves are remapped: values 0-1 stay, 2-3 move up by one and 4 or more move up
			// by two. For example, an old 2 becomes 3 and an old 4 becomes 6.
			if(hashtable.get(SaveParametersUtil.getFullParamName("Version_PROPERTY", this.getClass())) != null) {
				// "new save" mode when the version property exists
				if (log.isLoggingDebug()) log.logDebug(this, "New save");
				// nuovo salvataggio
				// quello salvato era giusto
				setFrequency(freq);
			} else {
				
				// vecchio salvataggio
				if (freq < 2) {
					// era giusto uguale
					setFrequency(freq);
				} else if (freq < 4) {
					// avevamo l'infragiornaliero, che e' slittato di uno in poi
					setFrequency((new Integer(freq + 1)).byteValue());
				} else {
					// avevamo weekly e monthly che slittano di 2 in poi
					setFrequency((new Integer(freq + 2)).byteValue());
				}
			}
			
		}
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("RendererType_PROPERTY", this.getClass()));
		if(value != null) setRendererType(((Integer)value).intValue());		

		value = hashtable.get(SaveParametersUtil.getFullParamName("ChartHeader_PROPERTY", this.getClass()));
		if(value != null) setHeadersActive(((Boolean)value).booleanValue());

		value = hashtable.get(SaveParametersUtil.getFullParamName("VisibleMinDefault_PROPERTY", this.getClass()));
		if(value != null) visibleMinProperty =((Double)value).doubleValue();
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("CHARTS_AXIS_COLOR", this.getClass()));
		if(value != null) setChartsAxisColor((Color)value);

		value = hashtable.get(SaveParametersUtil.getFullParamName("FRAMEDCHART_BACKGROUND", this.getClass()));
		if(value != null) setChartsBackground((Color)value);

		value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_UP", this.getClass()));
		// PLOT_OUTLINE_UP only exists in newer saves. In older ones PLOT_FOREGROUND_UP carried the
		// outline colour, and the fill takes the chart background.
		if (value != null) {
			// nuovo salvataggio
			setPlotOutlineColorUp((Color)value);
			
			value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_UP", this.getClass()));
			if(value != null) setPlotForegroundColorUp((Color)value);
		} else {
			// vecchio salvataggio
			
			value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_UP", this.getClass()));
			if(value != null) {
				setPlotOutlineColorUp((Color)value);
			}
			// This depends on FRAMEDCHART_BACKGROUND having been applied above; moving that block
			// later would fill with the previous background.
			setPlotForegroundColorUp(getChartsBackground());
		}

		value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_DOWN", this.getClass()));
		if(value != null) setPlotForegroundColorDown((Color)value);

		value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_DOWN", this.getClass()));
		if (value != null) {
			// nuovo salvataggio
			setPlotOutlineColorDown((Color)value); 
		} else {
			// Without a saved outline, the down outline copies the down fill, so it must come
			// after PLOT_FOREGROUND_DOWN is applied.
			setPlotOutlineColorDown(getPlotForegroundColorDown());
		}
			
		value = hashtable.get(SaveParametersUtil.getFullParamName("ANNOTATION_COLOR_PROPERTY", this.getClass()));
		if(value != null) setAnnotationColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("MultiSplitDividers_PROPERTY", this.getClass()));
		if(value != null){
				if (log.isLoggingDebug()) log.logDebug(this, "Configuring multisplit pane with parent height " + multiSplitPane.getHeight());
				// A non-positive height sets the dividers without a height reference.
				configureMultiSplitPane((Double[])value,multiSplitPane.getHeight());
				multiSplitPane.setValoriLoc((Double[])value);
		}
			
		value = hashtable.get(SaveParametersUtil.getFullParamName("RESTRICTED_VIEW_PROPERTY", this.getClass()));
		if(value != null) setViewBoundaries((ViewBoundaries)value,false);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName(" VIEW_FINEDER_PROPERTY", this.getClass()));
		if(value != null) crossVisualizer.setLinesColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("Y_AXIS_TRANSFORMER", this.getClass()));
		if(value != null) setYAxisTransformer(((Integer)value).intValue());
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("X_GRID_COLOR", this.getClass()));
		if(value != null) setXGridColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("Y_GRID_COLOR", this.getClass()));
		if(value != null) setYGridColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("DrawCross_PROPERTY", this.getClass()));
		if(value != null) setDrawCrossTooltip(((Boolean)value).booleanValue());
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("ShowCross_PROPERTY", this.getClass()));
		if(value != null) {
			crossButton.setSelected(((Boolean)value).booleanValue());
			setShowCross(((Boolean)value).booleanValue());
		}
	}
	
	// imposta i dividers in base all'altezza, se maggiore di zero,
	// altrimenti senza altezza; poi adegua il ridimensionamento dell'asse Y inferiore
	private void configureMultiSplitPane(Double[] value, int height) {
		
		
		if (height > 0) {
			multiSplitPane.setDividerLocations(value,height);
		} else {
			multiSplitPane.setDividerLocations(value);
		}
		multiSplitPane.invalidate();
		revalidate();
		
		adjustLowerYResizing(true);
	}

	public void setNewProperty(Hashtable hashtable) {
		setNewProperty(hashtable, false);
	}
	boolean recreateParameter = false;
	/**
	 * Stores the table and template flag, then applies everything on the event dispatch thread:
	 * the split pane size first, then a loading message, indicator cleanup, interactor parameters,
	 * internal properties and drawings, in that order.
	 */
	public void setNewProperty(final Hashtable hashtable, final boolean isTemplate) {
		if (log.isLoggingDebug()) log.logDebug(this, "setNewProperty");
		this.hashtable = hashtable;
		this.isTemplate = isTemplate;
		try {
			Runnable setParameterExecutor = new Runnable() {
				public void run() {

					// Si recuperano le dimensioni del container se vengono scritte
					// nelle properties
					Object value = hashtable.get(SaveParametersUtil.getFullParamName("MULTISPLITPANE_SIZE", FramedChart.this.getClass()));
					if(value != null){
						multiSplitPane.setSize((Dimension)value);
					}

					messageLabel.setText("Caricamento configurazione in corso...");
					// The label is swapped in only once, so repeated loads do not add it again or
					// remove the split pane twice.
					if (!messageLabel.isVisible()) {
						remove(multiSplitPane);
						add(messageLabel, BorderLayout.CENTER);
						messageLabel.setVisible(true);
					}
					revalidate();
					// Cancellare tutti gli indicatori tecnici
					cleanTechnicalAction();

					interactorsManager.setParameters(hashtable);

					// This is set before the internal properties are applied, and it is not reset
					// in this method.
					recreateParameter = true;
					setInternalProperties(hashtable);

					drawingManager.setParameters(hashtable, isTemplate);

				}
			};
			
			// invokeAndWait cannot be called from the event dispatch thread, so on that thread the
			// work runs directly. Either way the caller returns only after the parameters are
			// applied; interruption and task failures are only printed.
			if (!EventQueue.isDispatchThread()) {
				SwingUtilities.invokeAndWait(setParameterExecutor);
			}else {
				setParameterExecutor.run();
			}
			
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * A fresh menu is built each time and handed to the indicators button, replacing the previous
	 * one.
	 */
	private void recreateTechicalAction() {
		indicatorsMenu = new JPopupMenu();
		createTechnicalAction();
		techIndicatorsButton.setJPopupMenu(indicatorsMenu);
	}

	/**
	 * Removes both primary and secondary indicators, passing true for each removal.
	 */
	private void cleanTechnicalAction() {
		List list = interactorsManager.getPrimaryTechnicalIndicator();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			removeTechnicalIndicator((TechnicalIndicator)iter.next(),true);
		}
		
		list = interactorsManager.getSecondaryTechnicalIndicator();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			removeTechnicalIndicator((TechnicalIndicator)iter.next(),true);
		}
	}
	
	public void setToolbarVisible(boolean isVisible) {
		// The size is restored after adding or removing the toolbars, so toggling them does not
		// resize this component.
		Dimension d = getSize();
		isToolbarVisible=isVisible;
		if (isVisible) {
			add(toolBar,BorderLayout.NORTH);
			add(drawingToolbar,BorderLayout.WEST);
			revalidate();
		} else {
			remove(toolBar);
			remove(drawingToolbar);
			revalidate();
		}
		setSize(d);
	}

	public void axisChanged(AxisChangeEvent evt) {
	}

	public void axisRangeChanged(AxisRangeEvent evt) {
		
		yScale = mainChart.getYScale(getActiveYAxis());
		IlvDefaultStepsDefinition yStepDefinition = (IlvDefaultStepsDefinition)yScale.getStepsDefinition();
		// The cast assumes the active Y scale uses default steps. Minor ticks are shown only when
		// the sub-step is at least minimumTick.
		if (yStepDefinition.getSubStepUnit()<minimumTick){
			yScale.setMinorTickVisible(false);
		} else {
			yScale.setMinorTickVisible(true);
		}

		adjustXLabel();
	}

    private void autoYGridMinorLineVisible(IlvGrid yGrid) {
		if(isYGridVisible()){
			if (yScale!=null){
				yGrid.setMinorLineVisible(false);
			}
		} else yGrid.setMinorLineVisible(false);
	}
    // adegua il numero di divisioni in ore sull'asse x (nel caso in cui sia impostato la modalita' TICK BY TICK)
	private void adjustTbXLabel() {
		
		xScale = mainChart.getXScale();
		
		double xVisibleRangeLength=mainChart.getXAxis().getVisibleRange().getLength();
		
		// 1000*60*60 is one hour in ms. Above that, steps are hourly; otherwise the visible range
		// is split into eight. For example, 40 minutes (2,400,000 ms) gives a 300,000 ms step.
		if (xVisibleRangeLength > 1000*60*60) {
			IlvTimeStepsDefinition defHour2 = new IlvTimeStepsDefinition();
			defHour2.setUnit(IlvTimeUnit.HOUR);
			xScale.setStepsDefinition(defHour2);
			xScale.setLabelFormat(labelFormatMinute);
		} else {
			double newStepUnit = xVisibleRangeLength/8;
			xScale.setStepUnit(new Double(newStepUnit), new Double(0));
			xScale.setMinorTickVisible(false);
			// Under one minute (60,000 ms), labels include seconds.
			if (xVisibleRangeLength<60000) {
				xScale.setLabelFormat(labelFormatSecond);
			} else {
				xScale.setLabelFormat(labelFormatMinute);
			}
		}
	}
	
	// Personalizzazione del formato della label Sull'asse X
	void adjustXLabel() {
		// Without a series there is nothing to scale; the x axis keeps its previous steps and
		// format.
		if (series==null) return;
		// Frequency 0 is the tick-by-tick case, which has its own step logic without gap handling.
		if (series.getFrequency() == 0) {
			adjustTbXLabel();
			return;
		}
		xScale = mainChart.getXScale();
		double xVisibleRangeLength=mainChart.getXAxis().getVisibleRange().getLength();
		
		// aggiusto la lunghezza del range di visualizzazione togliendo
		// i gap interamente contenuti nel range visibile
		IlvDataInterval xVisibleRange = mainChart.getXAxis().getVisibleRange();
		BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer)mainChart.getXAxis().getTransformer();
		// Layout the loop relies on: even entries hold the distance from the end of the previous
		// gap (or from the origin, for the first) to the next gap's start, and odd entries hold
		// that gap's length. For {100, 20, 50, 10} the gaps are [100,120] and [170,180]. An
		// odd-length array makes ranges[i+1] run past the end.
		double[] ranges = trans.getRanges();
		double gapMin = ranges[0];
		for (int i =0 ; i<ranges.length; i+=2) {
			if (i != 0) gapMin += ranges[i-1] + ranges[i];
			IlvDataInterval gapInterval = new IlvDataInterval(gapMin, gapMin + ranges[i+1]);
			// Only gaps lying wholly inside the visible range are subtracted; a gap cut by either
			// edge keeps its full length counted.
			if (xVisibleRange.contains(gapInterval)) {
				xVisibleRangeLength -= ranges[i+1];
			}
		}
		
		// The long literal is required: 30 days is 2,592,000,000 ms, which overflows int. The
		// one-day bound of 86,400,000 ms below still fits in int.
		if (xVisibleRangeLength > 1000L  *60*60*24*30) {
			// mensile/settimanale
			isRightTimeFrame = false;
			setCloseTimeIndicatorVisible(false);
			IlvTimeStepsDefinition defDay = new IlvTimeStepsDefinition();
			defDay.setUnit(IlvTimeUnit.MONTH);
			xScale.setStepsDefinition(defDay);
			xScale.setLabelFormat(labelFormatDay);
		} else if (xVisibleRangeLength > 1000*60*60*24     ) {
			// incrementale settimanale/giornaliero
			isRightTimeFrame = false;
			setCloseTimeIndicatorVisible(false);
			IlvTimeStepsDefinition defDay = new IlvTimeStepsDefinition();
			// Within the one-day-to-30-day band, frameSelected 11 keeps month steps, 10 uses the
			// market week unit and any other value uses the market day unit.
			if (frameSelected == 11) {
				defDay.setUnit(IlvTimeUnit.MONTH);
			} else if (frameSelected == 10) {
				defDay.setUnit(marketWeekUnit);
				
			} else {
				defDay.setUnit(marketDayUnit);
			}
			xScale.setStepsDefinition(defDay);
			xScale.setLabelFormat(labelFormatHour);
		} else if (xVisibleRangeLength > 1000*60*60      ) {
			// At or below one day the close-time indicator is shown; above one day it is hidden.
			isRightTimeFrame = true;
			setCloseTimeIndicatorVisible(true);
			IlvTimeStepsDefinition defHour = new IlvTimeStepsDefinition();
			defHour.setUnit(marketHourUnit);
			xScale.setStepsDefinition(defHour);
			xScale.setLabelFormat(labelFormatMinute);
		} else {
			isRightTimeFrame = true;
			setCloseTimeIndicatorVisible(true);
			IlvTimeStepsDefinition defMin = new IlvTimeStepsDefinition();
			defMin.setUnit(marketMinuteUnit);
			xScale.setStepsDefinition(defMin);
			xScale.setMinorTickVisible(false);
			if (xVisibleRangeLength<60000) {
				xScale.setLabelFormat(labelFormatSecond);
			} else {
				xScale.setLabelFormat(labelFormatMinute);
			}
		}
	}
	
}
