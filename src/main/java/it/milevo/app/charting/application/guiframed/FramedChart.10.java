package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.EnhancedChart;
import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDefaultStepsDefinition;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.event.AxisListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.application.util.NumberFormatWrapper;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class FramedChart extends AbstractChartExample implements
		ChartComponent, ActionListener, AxisListener, StockColors,
		NeedUpdateCheck {

	/**
	 * Default font.
	 */
	public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);

	private boolean isXGridVisible = false;
	private boolean isYGridVisible = false;
	private boolean isLeftYAxisVisible = false;

	private JLabel messageLabel;
	/**
	 * The original first tick x (original x of the chart not the visible)
	 */
	public double firstXTick;
	/**
	 * Utility variable that indicate if this is a empty chart
	 */
	private boolean isEmptySeries;
	/**
	 * the max x visible on chart
	 */
	private double maxVisibleX;

	/**
	 * Set to true only once setFirstTickTime has finished.
	 */
	private boolean isWorking = false;
	/**
	 * Up to four decimals. Used for the main chart and volume labels.
	 */
	public NumberFormat numFmt = new DecimalFormat("#.####");
	/**
	 * Up to two decimals. Used for other lower-chart labels.
	 */
	public NumberFormat num2Fmt = new DecimalFormat("#.##");
	private IlvChart mainChart;
	private JComboBox frequencyCombo;
	private JToggleButton crossButton;

	private static final Logger log = LoggingService.getDefaultLogger();
	/**
	 * Zero means no default candle time has been set.
	 */
	private double firstDefaultCandleTime = 0.0;
	/**
	 * Zero means no visible minimum has been stored.
	 */
	private double visibleMinProperty = 0.0;

	/**
	 * Frame code used by setFirstTickTime. The default 4 means a 150-second offset.
	 */
	public byte frameSelected = 4;
	private MultiAxisSynchronizer multiAxisSynchronizer;

	private RendererManager redererManager;
	private InteractorsManager interactorsManager;
	private DrawingManager drawingManager;
	private IlvScaleAnnotation lastPriceAnnotation;
	private Color axisColor = AXIS_COLOR;

	private IWMultiSplitPane multiSplitPane;
	
	public String instrumentId;
	
	public Color xGridColor = GRID_COLOR;
	public Color yGridColor = GRID_COLOR;
	
	@Override
	public void setFirstTickTime(double openTimeDate) {

		if (log.isLoggingInfo()) {
			log.logInfo(this, "Setting first tick time openTimeDate:" + new Date((long) openTimeDate));
		}

		double time = 0.0;
		
		// Offset in milliseconds that puts the data minimum one frame before the open. With the
		// default frameSelected 4, the minimum is open minus 150000 ms. Codes not listed give an
		// offset of 0.
		if (frameSelected == 11) {
			time = 3 * 24 * 3600 * 1000;
		} else if (frameSelected == 10) {
			time = 24 * 3600 * 1000;
		} else if (frameSelected == 9) {
			time = 24 * 3600 * 1000;
		} else if (frameSelected == 1) {
			time = 30*1000;
		} else if (frameSelected == 2) {
			time = 60*1000;
		} else if (frameSelected == 3) {
			time = 90 * 1000;
		} else if (frameSelected == 14) {
			time = 120 * 1000;
		} else if (frameSelected == 4) {
			time = 150 * 1000;
		} else if (frameSelected == 15) {
			time = 180 * 1000;
		} else if (frameSelected == 16) {
			time = 210 * 1000;
		} else if (frameSelected == 17) {
			time = 240 * 1000;
		} else if (frameSelected == 18) {
			time = 270 * 1000;
		} else if (frameSelected == 5) {
			time = 300 * 1000;
		} else if (frameSelected == 6) {
			time = 450 * 1000;
		} else if (frameSelected == 7) {
			time = 15 * 60 * 1000;
		} else if (frameSelected == 8) {
			time = 30 * 60 * 1000;
		} else if (frameSelected == 12) {
			time = 60 * 60 * 1000;
		} else if (frameSelected == 13) {
			time = 60 * 60 * 1000 * 2;
		}

		firstXTick = openTimeDate - time;

		this.mainChart.getXAxis().setDataMin(openTimeDate - time);
		redererManager.setHlocRendererWidth(FramedChartHelper.getCandleWidth(frameSelected));

		double visibleMax;
		if (isEmptySeries) {
			if (log.isLoggingInfo())
				log.logInfo(this, " isEmptySeries");
			// With no data, the view spans 900000 ms (15 minutes) past the first tick.
			visibleMax = firstXTick + 900000.0;
		} else {
			visibleMax = maxVisibleX;
		}

		// Zero means no default candle time was set. A stored visible minimum is clamped to the
		// data minimum so the view never starts before the data.
		if (firstDefaultCandleTime == 0) {
			this.mainChart.getXAxis().setVisibleRange(openTimeDate, visibleMax);
		} else {
			if (visibleMinProperty == 0.0) {
				this.mainChart.getXAxis().setVisibleRange(firstDefaultCandleTime, visibleMax);
			} else {
				if (visibleMinProperty < this.mainChart.getXAxis().getDataMin()) {
					this.mainChart.getXAxis().setVisibleRange(this.mainChart.getXAxis().getDataMin(), visibleMax);
				} else {
					this.mainChart.getXAxis().setVisibleRange(visibleMinProperty, visibleMax);
				}
			}
		}
		// Called after the visible range is set, so the data range is reset against the new view.
		resetDataRange();

		adjustScrollBar();
		adjustYResizing(true);
		adjustXLabel();

		setXYGridVisibility(isXGridVisible(), isYGridVisible(), mainChart
				.getXGrid(), mainChart.getYGrid(0));
		showCloseTimeIndicator(isXGridVisible());
		setLeftYAxisVisible(isLeftYAxisVisible, mainChart);

		// The message label is swapped for the split pane only on the first call. Later calls find
		// it hidden.
		if (messageLabel.isVisible()) {
			messageLabel.setVisible(false);
			remove(messageLabel);
			add(multiSplitPane, BorderLayout.CENTER);
		}

		// check if the crossButton is pressed, so to enable the PosTracer
		// interactor.
		if (crossButton.isSelected()) {
			if(log.isLoggingDebug()){
				log.logDebug(this, "enabling position tracer dispatcher");
			}
			interactorsManager.setPostionIndicatorActive(true);
		}

		revalidate();
		// Drawing is enabled only after the axes and layout are in place.
		drawingManager.setDrawingEnabled(true);
		isWorking = true;
	}

	@Override
	public void setStockInfos(StockInfos stockInfos){
		if(log.isLoggingDebug()){
			log.logDebug(this, "Setting Stock infos: " + stockInfos);
		}
		// A null info or tick falls back to the default tick. A missing reference price leaves the
		// current one unchanged.
		if(stockInfos != null){
			if(stockInfos.getTick() != null){
				setMinimumTick(stockInfos.getTick().doubleValue());
			} else {
				setMinimumTick(StockInfos.DEFAULT_TICK.doubleValue());
			}
			
			if(stockInfos.getRefPrice() != null){
				setRefPriceValue(stockInfos.getRefPrice().doubleValue(), false);
			}
		} else {
			setMinimumTick(StockInfos.DEFAULT_TICK.doubleValue());
		}
	}
	
	public boolean isWorking() {
		return isWorking;
	}

	/**
	 * Removes the indicator from the list and from the chart.
	 *
	 * @param indicator
	 *            the specified indicator.
	 */
	public void removeTechnicalIndicator(TechnicalIndicator indicator, boolean remove) {
		// A null indicator is ignored.
		if (indicator == null) {
			return;
		}

		if (log.isLoggingInfo()) {
			log.logInfo(this, "removing indicator " + indicator.getName()
					+ " with frequency " + ((Frequency) frequencyCombo.getSelectedItem()).getLabel()
					+ " from instrumentId " + this.instrumentId);
		}

		if (indicator.isPlugOnMainChart()) {
			interactorsManager.removeTechnicalIndicator(indicator, false, remove);
			adjustYResizing(true);
		} else {

			// Decided before the manager removes the indicator, since the removal changes what
			// this check sees.
			boolean removeChart = interactorsManager.isChartToRemove(indicator);

			if (interactorsManager.getExpandIndicator() != null) {
				reduxTechnicalIndicator();
				interactorsManager.setExpandIndicator(null);
			} else {
				// Moved indicators skip the size bookkeeping so their stored sizes survive the
				// remove and re-add done by the move methods.
				if (!indicator.isMoved()) {
					calcolaDim();
				}
			}
			if (!indicator.isMoved()) {
				if (interactorsManager.getIconInd()
						.contains(indicator)) {
					interactorsManager.getIconInd().remove(indicator);
				}
				interactorsManager.removeIndicatorDim(indicator);
			}
			
			IlvChart chart = interactorsManager.removeTechnicalIndicator(indicator, removeChart, remove);

			if (removeChart) {
				// the chart is removed from the synchronizer, the layout and the drawing manager
				if (chart != null) {
					// A removed chart leaves the synchronizer, the split pane and the drawing
					// manager, the reverse of createLowerChart and addTechnicalIndicator.
					multiAxisSynchronizer.unplug(chart);
					multiSplitPane.remove(chart);
					drawingManager.removeChart(chart);
				}				
			}
		}		

		if (log.isLoggingInfo()) {
			log.logInfo(this, "Indicator removed successfully");
		}
	}

	public void expandTechnicalIndicator(TechnicalIndicator ind) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Expand Technical Indicator");
		}
		interactorsManager.setExpandIndicator(ind);

		interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		double alt = multiSplitPane.getHeight();
		double pos = multiSplitPane.getMousePosition().y;
		double y = pos / alt;

		calcolaDim();
		Double[] temp = new Double[position.length];
		boolean trovato = false;
		// Scanning from the last divider, every divider is 0.0 until the first one above the
		// pointer fraction y. That divider and all earlier ones become 1.0, so only the pane under
		// the pointer keeps the space.
		for (int i = position.length - 1; i >= 0; i--) {
			if (!trovato) {
				if (y < position[i]) {
					temp[i] = 1.0;
					trovato = true;
				} else {
					temp[i] = 0.0;
				}
			} else {
				temp[i] = 1.0;
			}
		}
		multiSplitPane.setDividerLocations(temp);
	}

	public void reduxTechnicalIndicator() {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		// A fresh array sized to the indicator count. Every slot comes from the stored sizes.
		Double[] position = new Double[indList.size()];
		reloadDimensions(position, indList);
	}

	private void calcolaDim() {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		double[] dimension = new double[position.length];
		int e = 0;
		// Divider locations are fractions that fall with the index. For example, [0.8, 0.5] gives
		// dimensions [0.2, 0.3].
		dimension[e] = 1.0 - position[e];
		for (e = 1; e < position.length; e++) {
			dimension[e] = position[e - 1] - position[e];
		}

		IlvChart previusChart = null;
		for (int i = 0, j = dimension.length - 1; i < indList.size()
				&& j >= 0; i++, j--) {
			TechnicalIndicator ind = (TechnicalIndicator) indList.get(i);
			if (i != 0) {
				if (ind.getChart() == previusChart) {
					// Undoes the j-- of the loop, so indicators that share a chart use one slot
					// and only the first of each chart gets a size.
					j++;
				} else {
					previusChart = ind.getChart();
					if (!interactorsManager.getIconInd()
							.contains(ind)) {
						interactorsManager
								.putIndicatorDim(ind, dimension[j]);
						ind.setRealDimension(dimension[j]);
					}
				}
			} else {
				previusChart = ind.getChart();
				if (!interactorsManager.getIconInd()
						.contains(ind)) {
					interactorsManager
							.putIndicatorDim(ind, dimension[j]);
					ind.setRealDimension(dimension[j]);
				}
			}
		}
	}

	public void iconifyTechnicalIndicator(List<TechnicalIndicator> indicators) {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		if (interactorsManager.getExpandIndicator() == null
				|| interactorsManager.getIndicatorDimSize() == 0) {
			// Sizes are measured only when nothing is expanded or none are stored yet. Otherwise
			// the sizes from before expansion are kept.
			calcolaDim();
		}
		interactorsManager.setExpandIndicator(null);
		for (int i = 0; i < indicators.size(); i++) {
			if (!interactorsManager.getIconInd()
					.contains(indicators.get(i))) {
				interactorsManager.getIconInd().add(
						indicators.get(i));
			}
		}
		reloadDimensions(position, indList);
	}

	public void deiconifyTechnicalIndicator(List<TechnicalIndicator> indicators) {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		calcolaDim();
		for (int i = 0; i < indicators.size(); i++) {
			interactorsManager.getIconInd().remove(
					indicators.get(i));
		}
		reloadDimensions(position, indList);
	}

	public void moveUpTechnicalIndicator(List<TechnicalIndicator> indicator) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Move Up Technical Indicator");
		}
		List<TechnicalIndicator> indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		if (indList.get(0).getChart() != indicator.get(0).getChart()) {
			calcolaDim();
			IlvChart previusChart = null;
			int count = 0;
			int j = 0;
			boolean found = false;
			// Afterwards count is the size of the chart group just before the moved one, and j is
			// one past its first match, because the loop increments before re-testing found.
			for (j = 0; !found && j < indList.size(); j++) {
				if (j == 0) {
					previusChart = indList.get(j).getChart();
					count = 1;
				} else {
					TechnicalIndicator ind = indList.get(j);
					if (ind.getChart() == previusChart) {
						count += 1;
					} else {
						for (int y = 0; y < indicator.size() && !found; y++) {
							if (ind == indicator.get(y)) {
								found = true;
							}
						}
						if (!found) {
							previusChart = indList.get(j).getChart();
							count = 1;
						}
					}
				}
			}
			// Every indicator is marked moved and removed, then the whole list is re-added in its
			// new order. The positions captured earlier are reapplied afterwards.
			for (int i = 0; i < indList.size(); i++) {
				TechnicalIndicator ind = indList.get(i);
				ind.setMoved(true);
				removeTechnicalIndicator(ind,true);
			}
			int y = 0;
			for (y = 0; y < indicator.size(); y++) {
				for (int k = 1; k <= count; k++) {
					// Each moved indicator is swapped one place earlier, count times, so it passes
					// the whole preceding chart group. This relies on the moved indicators sitting
					// next to each other in indList.
					indList.set(j + y - k, indList.get(j + y - k - 1));
					indList.set(j + y - k - 1, indicator.get(y));
				}
			}
			for (int e = 0; e < indList.size(); e++) {
				TechnicalIndicator ind = indList.get(e);
				addTechnicalIndicator(ind);
			}
			reloadDimensions(position, indList);
		}
	}

	public void moveDownTechnicalIndicator(List<TechnicalIndicator> indicator) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Move Down Technical Indicator");
		}
		List<TechnicalIndicator> indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		if (indList.get(indList.size() - 1).getChart() != indicator.get(0)
				.getChart()) {
			calcolaDim();
			IlvChart previusChart = null;
			int count = 0;
			int j = 0;
			boolean found = false;
			for (j = indList.size() - 1; !found && j >= 0; j--) {
				if (j == indList.size() - 1) {
					previusChart = indList.get(j).getChart();
					count = 1;
				} else {
					TechnicalIndicator ind = indList.get(j);
					if (ind.getChart() == previusChart) {
						count += 1;
					} else {
						for (int y = 0; y < indicator.size() && !found; y++) {
							if (ind == indicator.get(y)) {
								found = true;
							}
						}
						if (!found) {
							previusChart = indList.get(j).getChart();
							count = 1;
						}
					}
				}
			}
			for (int i = 0; i < indList.size(); i++) {
				TechnicalIndicator ind = indList.get(i);
				ind.setMoved(true);
				removeTechnicalIndicator(ind,true);
			}
			int y = 0;
			for (y = 0; y < indicator.size(); y++) {
				for (int k = 1; k <= count; k++) {
					// Mirror of the move-up swap: each moved indicator is swapped one place later,
					// count times, past the following group. j stops one index before the last
					// matched indicator, because the scan decrements after a match.
					TechnicalIndicator temp = indList.get(j + k - y);
					indList.set(j + k - y, indList.get(j
							+ k - y + 1));
					indList.set(j + k - y + 1, temp);
				}
			}
			for (int e = 0; e < indList.size(); e++) {
				TechnicalIndicator ind = indList.get(e);
				addTechnicalIndicator(ind);
			}
			reloadDimensions(position, indList);
		}
	}

	public void reloadDimensions(Double[] position,
			List<TechnicalIndicator> indList) {
		// position is filled from the top divider while indList is read from its end, as
		// calcolaDim maps it. An indicator without a stored size undoes ii++ so it takes no
		// divider. With d = 0.25 on the first slot, position[0] = 1.0 - 0.25 = 0.75.
		for (int ii = 0, jj = indList.size() - 1; ii < position.length
				&& jj >= 0; ii++, jj--) {
			TechnicalIndicator ind = indList.get(jj);
			Double d = interactorsManager.getIndicatorDim(ind);
			if (d != null) {
				double p = (ii - 1) < 0 ? 1.0 : position[ii - 1];
				if (interactorsManager.getIconInd()
						.contains(ind)) {
					// An iconified pane keeps a fixed 17-pixel strip, turned into a fraction of
					// the pane height.
					position[ii] = p - 17.0 / multiSplitPane.getHeight();
				} else {
					if (d != null) {
						position[ii] = p - d;
					}
				}

			} else {
				ii--;
			}
		}
		multiSplitPane.setDividerLocations(position);
	}

	/**
	 * Adds the indicator to the list and to the chart.
	 *
	 * @param indicator
	 *            the specified indicator.
	 */
	protected void addTechnicalIndicator(TechnicalIndicator indicator) {
		if (indicator == null) {
			return;
		}

		if (log.isLoggingInfo()) {
			log.logInfo(this, "Adding Technical Indicator "
					+ indicator.getName() + " with frequency "
					+ ((Frequency) frequencyCombo.getSelectedItem()).getLabel()
					+ " to instrumentId " + this.instrumentId);
		}

		boolean isNewChart = false;

		if (indicator.isPlugOnMainChart()) {

			interactorsManager.addTechnicalIndicator(getMainChart(), indicator, false);

			// createAnnotation replaces the last-price annotation, so its value is saved and
			// restored around it.
			double tmpValue = lastPriceAnnotation.getValue();
			createAnnotation(getMainChart());
			lastPriceAnnotation.setValue(tmpValue);

			adjustYResizing(true);
		} else {

			IlvChart chart = null;
			chart = interactorsManager.getExistignChartFor(indicator);
			if (chart == null) {
				isNewChart = true;
				chart = createLowerChart(indicator);
			}

			if (interactorsManager.getExpandIndicator() != null
					&& !indicator.isVisible()) {
				interactorsManager.setExpandIndicator(null);
				reduxTechnicalIndicator();
			}

			interactorsManager.addTechnicalIndicator(chart, indicator, isNewChart);
			// Final copy so the Runnables can capture it.
			final IlvChart tmpChart = chart;
			Runnable doRun = null;
			if (isNewChart) {
				// A new chart is plugged into the synchronizer and then added to the split pane.
				// Reused charts only need a re-layout.
				multiAxisSynchronizer.plug(chart);
				doRun = new Runnable() {
					@Override
					public void run() {
						multiSplitPane.add(tmpChart);

						tmpChart.invalidate();

						adjustLowerYResizing(true);
						multiSplitPane.invalidate();
						revalidate();
					}
				};

			} else {
				doRun = new Runnable() {
					@Override
					public void run() {
						tmpChart.invalidate();

						adjustLowerYResizing(true);

						multiSplitPane.invalidate();
						revalidate();
					}
				};
			}

			// Runs straight away on the event thread, otherwise waits for it. Either way the
			// layout is done before the divider is read below.
			if (EventQueue.isDispatchThread()) {
				doRun.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(doRun);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		if (interactorsManager.containsIndicatorDim(indicator)) {
			Double[] d = multiSplitPane.getDividerLocations();
			// The stored size is refreshed from the top divider location.
			interactorsManager.putIndicatorDim(indicator, d[0]);
		}

		if (log.isLoggingInfo()) {
			log.logInfo(this, "indicator added");
		}
	}

	private IlvChart createMainChart() {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "createMainChart");
		}
		
		IlvChart chart = createChart();
		chart.setName("MAIN_CHART");

		IlvAxis yAxis = chart.addYAxis(true, false);
		// Keeps the added y axis on the same range as axis 0, so either one can be the visible
		// scale.
		yAxis.synchronizeWith(chart.getYAxis(0), true);
		chart.getYScale(getActiveYAxis()).setStepsDefinition(new IlvDefaultStepsDefinition());
		// The format is cloned because a DecimalFormat is mutable, so each scale needs its own.
		chart.getYScale(getActiveYAxis()).setLabelFormat(new NumberFormatWrapper((NumberFormat) numFmt.clone()));
		chart.getYAxis(getActiveYAxis()).addAxisListener(this);

		setLeftYAxisVisible(isLeftYAxisVisible, chart);

		configXYGrids(chart.getXGrid(), chart.getYGrid(0));
		setXYGridVisibility(isXGridVisible(), isYGridVisible(), chart.getXGrid(), chart.getYGrid(0));

		chart.setForeground(axisColor);
		
		chart.setFont(DEFAULT_FONT);

		return chart;
	}


	public IlvChart getLowerChart(TechnicalIndicator indicator) {
		return createLowerChart(indicator);
	}

	private IlvChart createLowerChart(TechnicalIndicator indicator) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "createLowerChart");
		}
		
		IlvChart chart = createChart();

		// The lower chart follows the main chart's x axis and shows no x scale of its own. Its x
		// grid draws from the main chart's scale.
		chart.synchronizeAxis(mainChart, 1, true);
		chart.setXScale(null);

		IlvAxis yAxis = chart.addYAxis(true, false);
		yAxis.synchronizeWith(chart.getYAxis(0), true);
		chart.setXGrid(new SharedGrid(mainChart.getXScale(),xGridColor));
		setLeftYAxisVisible(isLeftYAxisVisible, chart);

		configXYGrids(chart.getXGrid(), chart.getYGrid(0));
		setXYGridVisibility(isXGridVisible(), isYGridVisible(), chart.getXGrid(), chart.getYGrid(0));

		// Matched literally, leading space included. The volume chart gets four decimals and every
		// other chart gets two.
		if (indicator.getName().equals(" Volume")) {
			chart.getYScale(getActiveYAxis()).setLabelFormat(new EnhancedNumberFormat((NumberFormat) numFmt.clone()));
		} else {
			chart.getYScale(getActiveYAxis()).setLabelFormat(new EnhancedNumberFormat((NumberFormat) num2Fmt.clone()));
		}
		chart.getYScale(getActiveYAxis()).setMinorTickVisible(false);

		addInteractorsToChart(chart,indicator);
		drawingManager.addChart(chart);
		return chart;
	}

	private void addInteractorsToChart(IlvChart chart, TechnicalIndicator indicator){
		interactorsManager.addAutoZoomInteractor(chart, indicator);
		interactorsManager.addPositionTracerInteractor(chart);
	}
	
	public void onClose() {
	}

	/**
	 * Creates a simple chart object.
	 *
	 * @return an instance of <CODE>IlvChart</CODE>
	 */
	protected IlvChart createChart() {
		// Static setting that applies to every IlvChart, not just this one.
		IlvChart.setNoEventThreadUpdate(false);
		
		IlvChart chart = new EnhancedChart();

		chart.setUsingEventThread(true);
		chart.setOptimizedRepaint(false);

		chart.setAntiAliasing(false);

		chart.getChartArea().setBorder(
				BorderFactory.createEmptyBorder(0, 1, 0, 1));
		chart.getXGrid().setMajorPaint(xGridColor);
		chart.getYGrid(0).setMajorPaint(yGridColor);
		// A negative draw order keeps the grids behind the data.
		chart.getXGrid().setDrawOrder(-2);
		chart.getYGrid(0).setDrawOrder(-2);
		chart.setForeground(axisColor);
		chart.setFont(DEFAULT_FONT);

		IlvStyle style = chart.getChartArea().getPlotStyle();
		if (style != null) {
			// Turning the fill off lets the component background show through the plot area.
			chart.getChartArea().setPlotStyle(style.setFillOn(false));
		}
		return chart;
	}

	private void setAxisTransformer(double[] ranges, double frameDelta) {
		try {
			BusinessTimeAxisTransformer trans = new BusinessTimeAxisTransformer(
					ranges, frameDelta);
			this.mainChart.getXAxis().setTransformer(trans);
		} catch (IlvAxisTransformerException e) {
			log.logError(this, "Couldn't set axis transformer: "
					+ e.getMessage());
		}
	}

	private int getActiveYAxis() {
		// Index 0 when the left axis is visible, otherwise the axis added in createMainChart.
		return isLeftYAxisVisible ? 0 : 1;
	}

}
