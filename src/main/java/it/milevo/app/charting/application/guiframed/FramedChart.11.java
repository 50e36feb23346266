package it.milevo.app.charting.application.guiframed;
import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvLogarithmicAxisTransformer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.configuration.BeanConfigAction;
import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder;
import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.charting.application.util.MultiFunctionMenuItem;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.im.InputContext;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck {

	public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);

	private JLabel messageLabel;

	private boolean isEmptySeries;

	JScrollBar sb;

	JScrollBar sbY;

	protected GraphicInterface graphicComponent;

	private IlvChart mainChart;

	public JToolBar toolBar;

	protected boolean isToolbarVisible = true;

	private JToggleButton headersButton;

	private JComboBox frequencyCombo;

	private JToggleButton crossButton;

	private final static Logger log = LoggingService.getDefaultLogger();

	private StockDataFramed stockDataFramed = new StockDataFramed(); 

	protected Color bgColor;

	protected Color confColor = new Color(212,208,200);

	protected JComponent drawingToolbar;

	//drawing stuff

	/**
	 * The dispatcher to handle the position tracing through a crossways indicator
	 */
	private PositionTracerDispatcher crossVisualizer;

	private InteractorsManager interactorsManager;

	/**
	 * The manager for user drawings
	 */
	private DrawingManager drawingManager;

	//automatic scale limit annotation    
	private IlvScaleAnnotation lastPriceAnnotation;

	private Color annotationColor = PLOT_FOREGROUND;

	/**
	 * dealing with colors
	 */
	private Color plotForegroundColorUp = Color.black;

	private Color plotForegroundColorDown = PLOT_FOREGROUND;

	private Color plotOutlineColorUp = PLOT_FOREGROUND;

	private Color plotOutlineColorDown = PLOT_FOREGROUND;

	private Color axisColor = AXIS_COLOR;

	PropertyChangeSupport propertysupport;

	private Color chartsBackground = Color.black;    

	private ViewBoundaries viewBoundaries;

	int yAxisTransformer;

	/**
	 * Current symbol
	 */
	private String symbol = "";

	public Color xGridColor = GRID_COLOR;

	public Color yGridColor = GRID_COLOR;

	/**
	 * Saved state of the headers button while the cross is shown. The flag marks whether a restore
	 * is still pending.
	 */
	boolean headersButtonSelected = true;
	boolean restablishHeadersButtonState  = false;

	/**
	 * Adds to the builder's menu an item for an indicator created by the builder,
	 * with actions to toggle, configure and delete it
	 */
	private void addPluggableIndicator(TechnicalIndicator tmpIndicator, TechnicalIndicatorBuilder tmpIndicatorBuidler,boolean active){

		TechnicalIndicatorAction action = new TechnicalIndicatorAction(tmpIndicator, stockDataFramed, active);
		
		BeanConfigAction actionConfig = new IndicatorConfigurationAction(getApplicationFrame(), tmpIndicator, tmpIndicator.getName());
		
		JMenu menu = tmpIndicatorBuidler.getMenu();

		DeleteIndicatorAction actionDelete = new DeleteIndicatorAction(menu, tmpIndicator);
		
		JCheckBox checkBox = new JCheckBox(tmpIndicator.getName(), active) {

			// Returning null gives this check box no input context, so no input method is attached
			// to it inside the menu item.
			@Override
			public InputContext getInputContext() {
				return null;
			}
		};

		checkBox.setFont(DEFAULT_FONT);

		MultiFunctionMenuItem item = new MultiFunctionMenuItem(checkBox, action, StockUtil.loadIcon("config.gif"), StockUtil.loadIcon("config_over.gif"),  
							StockUtil.loadIcon("config_down.gif"), StockUtil.loadIcon("eraseAll.gif"),
							StockUtil.loadIcon("eraseAll_over.gif"), StockUtil.loadIcon("eraseAll_down.gif"), 
							actionConfig, actionDelete);
		
		item.setFont(DEFAULT_FONT);
		// The hook ties the indicator to its menu item. The configuration and reset actions find
		// the item through it later.
		tmpIndicator.setHook(item);

		//Initialize the delete indicator actions with the created item
		actionDelete.setItem(item);	

		// When the builder's menu holds only one item, a separator is put in front of it (index
		// 0). Every indicator item then goes at count - 2, above the separator, so the separator
		// and that last item stay at the bottom. Example: one item → separator inserted → two
		// items, and the first indicator goes to index 0. With three items, the next indicator
		// goes to index 1, below the earlier ones.
		if (menu.getItemCount() == 1) {
			menu.add(new JSeparator(), menu.getItemCount() - 1);
		}
		
		//add the items
		menu.add(item, menu.getItemCount() - 2);
		
		//set active
		action.updateEnabled();
		
		// The item's selection is set after the action state is updated, so the check box matches
		// the active flag it was built with.
		item.setSelected(active);
	}

	class TechnicalIndicatorBuilderAction extends IndicatorAction {

		private boolean add = false;

		public TechnicalIndicatorBuilderAction(TechnicalIndicatorBuilder indicator, IlvDataSource dataSource)     {
			this(indicator, dataSource, true);
		}

		public TechnicalIndicatorBuilderAction(TechnicalIndicatorBuilder indicator, IlvDataSource dataSource, boolean add)     {
			super(indicator, dataSource);

			this.add = add;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isEnabled()) {
				return;
			}
			
			// With add set, each call builds a new indicator from the builder. It is added to the
			// menu and the chart only if the user confirms the configuration dialog. Otherwise the
			// builder itself is removed from the chart.
			if (add) {
				TechnicalIndicatorBuilder tmpIndicatorBuidler = (TechnicalIndicatorBuilder) getIndicator();
				TechnicalIndicator tmpIndicator = tmpIndicatorBuidler.createIndicator();
				
				//show the parameters configuration of the new indicator

				boolean confirmed = PropertyBeanContainer.showContainter(FramedChart.this.getApplicationFrame(), FramedChart.this, tmpIndicator,
						                getIndicator().getLabelName(), FramedChart.this.getConfBackgroundColor(), false, true);
				
				//if the user confirms the indicator is added
				if (confirmed) {
					FramedChart.this.addPluggableIndicator(tmpIndicator,tmpIndicatorBuidler,true);
					FramedChart.this.addTechnicalIndicator(tmpIndicator);
				}
			} else { 
				FramedChart.this.removeTechnicalIndicator(getIndicator(), false);
			}
		}
	}

	class IndicatorConfigurationAction extends BeanConfigAction {

		TechnicalIndicator indicator;

		public IndicatorConfigurationAction(Frame frame, TechnicalIndicator indicator, String nome) {
			super(frame, FramedChart.this, indicator, nome, FramedChart.this.getConfBackgroundColor());
			this.indicator = indicator;
		} 

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);

			// A cancelled dialog leaves the chart ranges and the menu text untouched.
			if (!isConfirmed())	return;

			//refresh the y range of the chart holding the indicator
			if (indicator.getChart() == FramedChart.this.getMainChart()) FramedChart.this.adjustYResizing(true);
			else FramedChart.this.adjustLowerYResizing(true);

			//get the hook
			Component hook = indicator.getHook();
			
			//see if hook is a actually a menu item
			if (hook != null && hook instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) hook;

				//update the item
				item.setText(indicator.getName());
				item.invalidate();
				// The text change can alter the item's width, so the whole menu is repainted, not
				// only the item.
				item.getParent().repaint();
			}
		}
	}

	class TechnicalIndicatorAction extends IndicatorAction { 

		private boolean added = false;

		public TechnicalIndicatorAction(TechnicalIndicator indicator, IlvDataSource dataSource)     {
			this(indicator, dataSource, false);
		}

		public TechnicalIndicatorAction(TechnicalIndicator indicator, IlvDataSource dataSource, boolean added)     {
			super(indicator, dataSource);

			this.added = added;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isEnabled()) {
				return;
			}

			// A null chart means the indicator is not currently plotted, so this action toggles
			// it. The builder's list of added indicators follows the same add or remove.
			if (getIndicator().getChart() == null) {
				FramedChart.this.addTechnicalIndicator(getIndicator());
				
				//keep the builder's list of added indicators in sync
				TechnicalIndicatorBuilder builder = getIndicator().getBuilder();
				if (builder != null){
					builder.getIndicatorsAdded().add(getIndicator());
				}
				
			} else {
				FramedChart.this.removeTechnicalIndicator(getIndicator(), false);
				
				//same as above
				TechnicalIndicatorBuilder builder = getIndicator().getBuilder();
				if (builder != null){
					builder.getIndicatorsAdded().remove(getIndicator());
				}
			}
		}
	}

	class ResetIndicatorsAction extends AbstractAction {

		private JPopupMenu popupmenu;

		public ResetIndicatorsAction(String name, JPopupMenu popupmenu) {
			super(name);

			this.popupmenu = popupmenu;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			List activeindicators = FramedChart.this.interactorsManager.getActiveTechIndicator();

			Iterator iter = activeindicators.iterator();
			while (iter.hasNext()) {
				TechnicalIndicator ind = (TechnicalIndicator) iter.next();
				FramedChart.this.removeTechnicalIndicator(ind, true);

				Component hook = ind.getHook();
				if (hook != null && hook instanceof JMenuItem) {
					JMenuItem tmpMenuItem = (JMenuItem) hook;

					// the menu item is removed for sharable indicators and for
					// builders that plug on the main chart; otherwise it is
					// only deselected
					if ((!ind.isSharable()) && ((!ind.isPlugOnMainChart()) || (!(ind instanceof TechnicalIndicatorBuilder)))) {
						tmpMenuItem.setSelected(false);
					} else {
						tmpMenuItem.getParent().invalidate();
						tmpMenuItem.getParent().remove(tmpMenuItem);
						popupmenu.validate();
					}
				}
			}

			// The data range is reset before the y range is adjusted, so values of the removed
			// indicators no longer widen the axis.
			FramedChart.this.resetDataRange(); 
			FramedChart.this.adjustYResizing(true);
		}
	}

	class CompactMenuAction extends AbstractAction {

		FramedChart framedChart;

		public CompactMenuAction(String name, FramedChart framedChart) {
			super(name);

			this.framedChart = framedChart;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Forwards the menu event unchanged to the chart's own action handler.
			framedChart.actionPerformed(event);
		}
	}

	class DeleteIndicatorAction extends AbstractAction {

		private JMenu menu;

		private JMenuItem item;

		private TechnicalIndicator indicator;
		
		public DeleteIndicatorAction(JMenu menu, JMenuItem item, TechnicalIndicator indicator) {
			
			this.menu = menu;
			
			this.item = item;

			this.indicator = indicator;
			
		}

		public DeleteIndicatorAction(JMenu menu, TechnicalIndicator indicator) {
			
			this(menu, null, indicator);
		}
		
		public void setItem(JMenuItem item) {
			this.item = item;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		
			// The menu item is removed first, then the indicator. The true flag is passed as in
			// the reset action.
			menu.remove(item);

			FramedChart.this.removeTechnicalIndicator(indicator, true);
		}
	}


	private void createAnnotation(IlvChart chart) {
		// Only one last-price annotation exists at a time. The previous one is removed from the
		// active y axis scale before a new one replaces it.
		IlvScale scale = chart.getScale(chart.getYAxis(getActiveYAxis()));
		if (lastPriceAnnotation != null) {
			scale.removeAnnotation(lastPriceAnnotation);
		}

		lastPriceAnnotation = new IlvScaleAnnotation((double) 0, null);        

		IlvLabelRenderer labelRenderer = lastPriceAnnotation.getLabelRenderer();
		// The label text uses the chart background color and the label background uses
		// annotationColor. This is why setChartsBackground recolors the text and
		// setAnnotationColor recolors the background.
		labelRenderer.setColor(getChartsBackground());
		labelRenderer.setBackground(annotationColor);
		labelRenderer.setOpaque(true);

		scale.addAnnotation(lastPriceAnnotation);
	}

	/**     
	 * Returns the background color    
	 * @return background color    
	 */
	public Color getBackgroundColor() {
		return bgColor;
	}

	public Color getConfBackgroundColor() {
		return confColor;
	}

	/**     
	 * Returns the manager of interactors    
	 * @return interactor manager   
	 */
	public InteractorsManager getInteractorsManager(){
		return interactorsManager;
	}

	/**     
	 * Returns the manager of user drawings    
	 * @return drawing manager   
	 */
	public DrawingManager getDrawingManager(){
		return drawingManager;
	}

	/**     
	 * Returns the scale label color   
	 * @return scale label color   
	 */
	public Color getScaleLabelColor(){
		return getMainChart().getXScale().getForeground();
	}

	/**
	 * Returns the scale label font   
	 * @return scale label font  
	 */
	public Font getScaleLabelFont(){
		return getMainChart().getXScale().getLabelFont();
	}

	/**
	 * Sets the charts background color
	 * @param color the new charts background color
	 */
	public void setChartsBackground(Color color) {
		if (log.isLoggingDebug())
			log.logDebug(this, "setChartsBackground");
		
		chartsBackground = color;
		setBackground(color);
		// crossVisualizer, propertysupport and interactorsManager must already be set, because
		// they are used without null checks.
		crossVisualizer.setLabelColor(color);
		propertysupport.firePropertyChange("FRAMEDCHART_BACKGROUND", null, color);

		// update last price labels
		if (lastPriceAnnotation != null)
			lastPriceAnnotation.getLabelRenderer().setColor(color);

		// Last-value labels of indicators follow the same rule as the last-price label: their text
		// takes the chart background color.
		Iterator iter = interactorsManager.getActiveTechIndicator().iterator();
		//for each indicator
		while (iter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) iter.next();

			if (indicator.getShowLastValue()) {
				IlvScaleAnnotation[] annotations = indicator.getLastValueAnnotations();
				if (annotations != null) {
					for (int ii = 0; ii < annotations.length; ii++) {
						annotations[ii].getLabelRenderer().setColor(color);
					}
				}
			}
		}
		if(graphicComponent!=null && sb!=null){
			graphicComponent.changeColor(sb, chartsBackground, axisColor);
		}
		if(sbY!=null){
			graphicComponent.changeColor(sbY, chartsBackground, axisColor);
		}
	}

	public Color getChartsBackground(){
		return chartsBackground;
	}

	/**
	 * Set the color of the last price annotation 
	 */
	public void setAnnotationColor(Color color){
		annotationColor=color;
		if(lastPriceAnnotation!=null){
			lastPriceAnnotation.getLabelRenderer().setBackground(color);
		}

		if(messageLabel != null){
			messageLabel.setForeground(color);
		}
	}

	/**
	 * retrieve the color of the last price annotation 
	 */
	public Color getAnnotationColor(){
		return annotationColor;
	}

	/**
	 * set the color of the plot when price go up
	 */
	public void setPlotForegroundColorUp(Color color){
		plotForegroundColorUp = color;
		// With a null old value, PropertyChangeSupport always fires, even when the color is
		// unchanged. The same holds for the other color properties below.
		propertysupport.firePropertyChange("PLOT_FOREGROUND_UP",null,color);
	}


	public Color getPlotForegroundColorUp(){
		return plotForegroundColorUp;
	}

	/**
	 * set the color of the plot when price go down
	 */
	public void setPlotForegroundColorDown(Color color){
		plotForegroundColorDown = color;
		propertysupport.firePropertyChange("PLOT_FOREGROUND_DOWN",null,color);
	}


	public Color getPlotForegroundColorDown(){
		return plotForegroundColorDown;
	}

	/**
	 * set the outline of the plot when price go up
	 */
	public void setPlotOutlineColorUp(Color color){
		plotOutlineColorUp = color;
		propertysupport.firePropertyChange("PLOT_OUTLINE_UP",null,color);
	}


	public Color getPlotOutlineColorUp(){
		return plotOutlineColorUp;
	}

	/**
	 * set the outline of the plot when price go down
	 */
	public void setPlotOutlineColorDown(Color color){
		plotOutlineColorDown = color;
		propertysupport.firePropertyChange("PLOT_OUTLINE_DOWN",null,color);
	}


	public Color getPlotOutlineColorDown(){
		return plotOutlineColorDown;
	}

	/**
	 * set the color of the charts axis
	 */
	public void setChartsAxisColor(Color color){
		axisColor = color;
		propertysupport.firePropertyChange("CHARTS_AXIS_COLOR",null,color);

		//setting color for indicators values displayers
		getBenchMarkValuesDisplayer().setAxisColor(color);
		getSpreadValuesDisplayer().setAxisColor(color);
		if(graphicComponent!=null && sb!=null){
			graphicComponent.changeColor(sb, chartsBackground, axisColor);
		}
		if(sbY!=null){
			graphicComponent.changeColor(sbY, chartsBackground, axisColor);
		}
	}


	public Color getChartsAxisColor(){
		return axisColor;
	}

	/**
	 * set the color of the cross indicator lines
	 */
	public void setAxisIndicatorColor(Color color){
		crossVisualizer.setLinesColor(color);
	}


	public Color getAxisIndicatorColor(){
		return crossVisualizer.getLinesColor();
	}


	/***************************************
	 * view boundaries section
	 * 
	 ***************************************/ 


	public ViewBoundaries getViewBoundaries(){
		return viewBoundaries;
	}

	public void setViewBoundaries(ViewBoundaries viewBoundaries){
		setViewBoundaries(viewBoundaries, true);
	}

	public void setViewBoundaries(ViewBoundaries newViewBoundaries, boolean reload) {
		if (log.isLoggingDebug())
			log.logDebug(this, "setting viewboundaries property \n old property " + viewBoundaries + "\n new property "
					+ newViewBoundaries);
		ViewBoundaries oldView = viewBoundaries;
		this.viewBoundaries = newViewBoundaries;

		// When reload is true, the previous boundaries must be non-null, because equals is called
		// on them. A new chart is requested only when the boundaries actually differ.
		if (reload && (!oldView.equals(newViewBoundaries))) {
			if (log.isLoggingDebug())
				log.logDebug(this, "needed new chart request to reflect the viewboundaries property");
			makeNewChart();
		}
	}

	/***************************************
	 * Scale transformers section
	 ***********************************************/ 
	public int getYAxisTransformer(){
		return yAxisTransformer;
	}

	public void setYAxisTransformer( int index){
		yAxisTransformer=index;
		if (log.isLoggingDebug())
			log.logDebug(this,"settign axis transformet to type " +index);
		IlvAxisTransformer transformer = null;
		IlvAxisTransformer rightTransformer = null;
		// Index 0 removes both transformers, 1 installs an exponent transformer and 2 a
		// logarithmic one. Any other index also leaves both axes untransformed, yet is stored as
		// is. Left and right axes each get their own transformer instance.
		switch (index) {
		case 0: 
			transformer = null;
			rightTransformer  =null;
			break;
		case 1: 
			transformer = new ExponentAxisTransformer(0.3679);
			rightTransformer = new ExponentAxisTransformer(0.3679);
			break;
		case 2: 
			transformer = new IlvLogarithmicAxisTransformer(2.718281);
			rightTransformer = new IlvLogarithmicAxisTransformer(2.718281);
			break;   
		default:{
		}
		}                          
		mainChart.getYAxis(0).setTransformer(transformer);             
		mainChart.getYAxis(1).setTransformer(rightTransformer);

		// The range is recomputed only after the transformers change, so it is taken in the new
		// scale.
		resetDataRange();
		adjustYResizing(true);  
		mainChart.getChartArea().invalidate();
		mainChart.getChartArea().repaint();

	}

	/***************************************
	 * Grid colors section
	 ***********************************************/ 
	
	/**
	 * x axis grid color
	 * 
	 */
	public void setXGridColor(Color color){
		//set the main chart           
		xGridColor = color;
		mainChart.getXGrid().setMajorPaint(color);
		mainChart.getXGrid().setMinorPaint(color);
		
		//sets also every technical indicator
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) iter.next();             
			IlvChart chart = indicator.getChart();
			chart.getXGrid().setMajorPaint(color);
			chart.getXGrid().setMinorPaint(color);
			repaint();
		}    
		mainChart.repaint();
	}

	
	public Color getXGridColor(){
		return xGridColor;
	}
	
	/**
	 * y axis grid color
	 * 
	 */
	public void setYGridColor(Color color){
		yGridColor = color;
		// Only the first y grid of each chart is recolored.
		mainChart.getYGrid(0).setMajorPaint(color);
		mainChart.getYGrid(0).setMinorPaint(color);

		//sets also every technical indicator
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) iter.next();                        
			IlvChart chart = indicator.getChart();
			chart.getYGrid(0).setMajorPaint(color);
			chart.getYGrid(0).setMinorPaint(color);
			repaint();
		}           
		mainChart.repaint();
	}

	
	public Color getYGridColor(){
		return yGridColor;
	}


	/***************************************
	 * Cross indicator section
	 ***********************************************/ 

	public void setDrawCrossTooltip(boolean drawCrossTooltip){
		crossVisualizer.setDrawCrossTooltip(drawCrossTooltip);

	}


	public boolean getDrawCrossTooltip(){
		return crossVisualizer.isDrawCrossTooltip();
	}
	
	/**
	 * \brief Show the cross on the chart.
	 * 
	 *  \param isSelected - indicates if the cross is to be shown or not 
	 */
	public void setShowCross(boolean isSelected){
		// Turning the cross on saves the headers button state and hides the headers. Turning it
		// off restores that state once, and only if it differs now. Example: headers on, cross on
		// → headers off; cross off → headers on again. If the user switched the headers back on
		// meanwhile, nothing is changed.
		if(isSelected){
			headersButtonSelected = headersButton.isSelected();
			restablishHeadersButtonState  = true;
			
			setHeadersActive(false);
			
		}else{
			if(restablishHeadersButtonState){
				restablishHeadersButtonState = false;
				if(headersButtonSelected != headersButton.isSelected()) {
					setHeadersActive(headersButtonSelected);
				}
			}
		}
		interactorsManager.setPostionIndicatorActive(isSelected);
	}

	
	public boolean getShowCross(){
		// The result comes from the toolbar button, not from the interactors manager.
		return crossButton.isSelected();
	}

	public void setAutomaticColor(boolean automatic){
		drawingManager.setAutomaticColor(automatic);
	} 

	public boolean getAutomaticColor(){
		return drawingManager.getAutomaticColor();
	}

	class FramedChartListener implements ChartListener {

		public void chartAreaChanged(ChartAreaEvent evt) {
		}
	}

	protected boolean isEmptySeries(Series series) {
		// A null series, null values or zero points all count as empty.
		return series == null || series.getPointsValues() == null || series.getPointsValues().length == 0;
	}

	@Override
	public void setBidAskSeries(Series askSeries, Series bidSeries) throws IWException {
	}

	public int getToolbarSize() {
		return toolBar.getHeight();
	}

	public boolean isToolbarVisible() {
		return isToolbarVisible;
	}

	public int getWestToolBarSize() {
		return drawingToolbar.getWidth();
	}

	public int getScrollHeight() {
		return sb.getHeight();
	}

	public String getSymbol() {
		return symbol;
	}

	public String timeFrameSelected() {
		// The combo must have a selection of type Frequency, or the cast or the getLabel call
		// fails.
		return ((Frequency) frequencyCombo.getSelectedItem()).getLabel();
	}

	/**
	 * Creates a frame for the indicator info and sets its icons, using
	 * setIconImages through reflection when it is available
	 */
	public void detachIndicatorInfoFrame(String titolo) {
		JFrameWithHyperlink frame = new JFrameWithHyperlink(titolo);
		try {
			URL url = getResource("GT_16x16.gif");
			if (url != null) {
				Toolkit.getDefaultToolkit().getImage(url);
			}
			// setIconImages is looked up by reflection. When the runtime lacks it, or the call
			// fails for any reason, the frame falls back to the single 16x16 icon.
			Method m = frame.getClass().getMethod("setIconImages", List.class);
			List<Image> frameSmallicons = new Vector<>();
			frameSmallicons.add(StockUtil.loadImage("GT_16x16.gif"));
			frameSmallicons.add(StockUtil.loadImage("GT_24x24.gif"));
			frameSmallicons.add(StockUtil.loadImage("GT_32x32.gif"));
			frameSmallicons.add(StockUtil.loadImage("GT_48x48.gif"));
			m.invoke(frame, frameSmallicons);
		} catch (NoSuchMethodException e) {
			frame.setIconImage(StockUtil.loadImage("GT_16x16.gif"));
		} catch (Exception e) {
			frame.setIconImage(StockUtil.loadImage("GT_16x16.gif"));
		}
	}

	/**
	 * Returns the URL of a resource found relative to this class,
	 * or null if the name is null
	 */
	public URL getResource(String resource){
		if(resource != null){
			// The lookup is relative to the runtime class, so a subclass in another package
			// resolves names against its own package.
			URL iconURL = this.getClass().getResource(resource);
			return iconURL;
		}
		return null;
	}
}
