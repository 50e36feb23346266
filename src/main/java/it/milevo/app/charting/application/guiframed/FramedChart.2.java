package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvLogarithmicAxisTransformer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.BenchMarkValuesDisplayer;
import it.milevo.app.charting.application.guiframed.indicator.SpreadValuesDisplayer;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.application.util.PopupButton;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.monitoring.UpdateChecker;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Realizza le funzioni relative a grafici dei titoli.
 */
public class FramedChart  extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck {
	
	
	/**
	 * Ultimo candle time
	 */
	private double lastCandleTime = 0d;

	/**
	 * Frame temporale selezionato
	 */
	public byte frameSelected = 4;

	private boolean visibleFew;
	private boolean refPriceVisible = false;
	private boolean refPriceSet = false;
	private boolean isXGridVisible = false;
	private boolean isYGridVisible = false;
	private boolean isLeftYAxisVisible = false;

	/**
	 * Label mostrata durante il fetching dei dati dal server
	 */
	private JLabel messageLabel;

	/**
	 * Boolean di stato "Sto elaborando dati"
	 */
	private boolean isWorking = false;

	/**
	 * Scrollbar per muoversi all'interno del grafico
	 */
	JScrollBar sb;

	/**
	 * Ultimo timestamp su asse X
	 */
	private double lastTickXValue = 0D;
	private boolean isLastTickXValueVisible = true;

	/**
	 * NumberFormat
	 */
	public NumberFormat numFmt = new DecimalFormat("#.####");
	public NumberFormat num2Fmt = new DecimalFormat("#.##");

	/**
	 * Frame contenitore del ChartComponent
	 */
	protected GraphicInterface graphicComponent;

	/** Valore Ref Price */
	private double refPriceValue = 0.0d;
	
	protected boolean isDelayInstrument;
	
	private int yAxisAlingCount;
	private int yAxisAlingValue = 20;

	/**
	 * Stock da visualizzare nel grafico
	 */
	private Series series;
	
	/**
	 * Grafico principale
	 */
	private IlvChart mainChart;

	/**
	 * Pannello principale
	 */
	JPanel mainPanel;

	/**
	 * Toolbar contenente i pulsantini
	 */
	public JToolBar toolBar;
	
	private PopupButton techGridYButton;
	private JToggleButton refPriceButton;
	private JToggleButton gridXButton;

	/**
	 * StockInfoDispatcher
	 */
	private StockInfosDispatcher stockInfosDispatcher;

	/**
	 * Logger
	 */
	private static final Logger log = LoggingService.getDefaultLogger();

	/**
	 * Oggetto calendario
	 */
	private Calendar calendar;

	/**
	 * Classe di supporto per la gestione dei dati stockdata
	 */
	private StockDataFramed stockDataFramed = new StockDataFramed();
	
	/**
	 * ChartingLifeCycleManager
	 */
	ChartingLifeCycleManager chartingLifeCycleManager;	
	
	private ResourceBundle indicatorsLabels;
	
	/**
	 * Background per le impostazioni swing della toolbar principale
	 */
	protected Color bgColor;
	
	/**
	 * Toolbar laterale per il disegno su grafico
	 */
	protected JComponent drawingToolbar;
	
	/**
	 * Stroke usato per le linee tratteggiate 
	 */
	private static final BasicStroke DEFAULT_GRID_STROKE = new BasicStroke(
		0.7f,
		BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_MITER,
		10f,
		new float[] {2f},
		0f);

	private QuoteDisplayPanel quoteDisplayPanel;

	private MultiAxisSynchronizer multiAxisSynchronizer;

	/** Indica se visualizzare gli header dei grafici */
	private boolean showChartsHeader = false;

	/**
	 * Indica se visualizzare l'indicatore della posizione del mouse
	 */
	private boolean showCross = false;

	private PositionTracerDispatcher crossVisualizer;

	private RendererManager redererManager;

	private Frame applicationFrame;
	
	private InteractorsManager interactorsManager;
	
	private DrawingManager drawingManager;
	
	private Color annotationColor = PLOT_FOREGROUND;

	PropertyChangeSupport propertysupport;
	
	private Color chartsBackground = Color.black; 
	/**
	 * Pannello di contenimento del grafico
	 */
	private IWMultiSplitPane multiSplitPane;

	private ViewBoundaries viewBoundaries;

	int yAxisTransformer;

	private BenchMarkValuesDisplayer benchMarkValuesDisplayer;

	private SpreadValuesDisplayer spreadValuesDisplayer;

	UpdateChecker updateChecker;
	
	
	public Color xGridColor = GRID_COLOR;
	public Color yGridColor = GRID_COLOR;
	JPopupMenu compactMenu = new JPopupMenu();
	PopupButton compactMenuButton = new PopupButton(StockUtil.loadIcon("show_tool.gif"),StockUtil.loadIcon("show_tool_down.gif"),StockUtil.loadIcon("show_tool_over.gif"),compactMenu);
	boolean firstCompact = true;
	/**
	 * Registered toolbar buttons in their original order, used to put restored buttons back in
	 * their slots.
	 */
	ArrayList buttonToolbarPosition = new ArrayList();
	
	/**
	 * Menu action for a toolbar button moved into the compact menu; it sends the event, with the
	 * button's action command, back to this chart's actionPerformed, so the menu item behaves like
	 * the button.
	 */
	class CompactMenuAction extends AbstractAction{

		FramedChart framedChart;
		public CompactMenuAction(String name, FramedChart framedChart){			
			super(name);
			this.framedChart = framedChart;
		}

		public void actionPerformed(ActionEvent event) {
			framedChart.actionPerformed(event);
		}
 		
	}

	// metodo costruttore - INIZIO
	public FramedChart(Frame applicationFrame, ChartingLifeCycleManager chartingLifeCycleManager,GraphicInterface graphicInterface) {

		if (log.isLoggingInfo()) {
			log.logInfo(this, "************** MAKING Framed Chart **********************");
		}
		
		this.yAxisAlingCount=0;
		// A non-integer value of the system property throws NumberFormatException and stops
		// construction.
		yAxisAlingValue = Integer.parseInt(System.getProperty("chart.y_axix_align_interval",String.valueOf(20)));
		
		// il label degli indicatori viene preso una volta sola
		indicatorsLabels = ChartingSystem.getInstance().getIndicatorsLabels();

		viewBoundaries = new ViewBoundaries();
		propertysupport = new PropertyChangeSupport(this);
		
		multiSplitPane = new IWMultiSplitPane(0, 2);
		multiSplitPane.setOpaque(false);
		this.applicationFrame = applicationFrame;
		this.bgColor = applicationFrame.getBackground();

		graphicComponent = graphicInterface;

		// Called before mainChart exists. Everything below depends on createMainChart, which runs
		// after this call.
		super.init(this);

		this.chartingLifeCycleManager = chartingLifeCycleManager;

		// A minimum of two fraction digits makes 3.5 print as "3.50". numFmt keeps up to four
		// digits and drops trailing zeros.
		num2Fmt.setMinimumFractionDigits(2);

		isWorking = false;

		mainChart = createMainChart();
		// The toolbar is refitted only when the plot width changes. Height changes are ignored.
		mainChart.addChartListener(new ChartListener() {
			public void chartAreaChanged(ChartAreaEvent e) {
				if (e.getOldPlotRect().getWidth() != mainChart
						.getChartArea().getPlotRect().getWidth()) {
					rearrangeToolbar(toolBar, mainChart.getChartArea()
							.getPlotRect().getWidth());
				}
			}
		});
		
		// Codes the right Y axis transformer: 1 for exponent, 2 for logarithmic, 0 for any other.
		IlvAxisTransformer trans = mainChart.getYAxis( 1 ).getTransformer();
		if (trans instanceof ExponentAxisTransformer) {
			this.yAxisTransformer = 1;
		}else if ((Object) trans instanceof IlvLogarithmicAxisTransformer) {
			this.yAxisTransformer = 2;
		}else{
			this.yAxisTransformer = 0;
		}
		

		drawingManager = new DrawingManager(this);
		calendar = Calendar.getInstance(Locale.ITALY);
		
		redererManager= new RendererManager(mainChart,0,stockDataFramed,FramedChartHelper.getCandleWidth(frameSelected),getPlotForegroundColorUp(),
				getPlotForegroundColorDown(),getPlotOutlineColorUp(),getPlotOutlineColorDown(),chartsBackground);		
		// The cross tracer gets its own clone of numFmt, so later changes to numFmt do not affect
		// the tracer's labels.
		crossVisualizer = new PositionTracerDispatcher(mainChart, Color.lightGray, this.getChartsBackground(), mainChart.getXScale().getLabelFont(), (NumberFormat)numFmt.clone());
		 stockInfosDispatcher = new StockInfosDispatcher(this);
		 quoteDisplayPanel= new QuoteDisplayPanel(this);
		 benchMarkValuesDisplayer = new BenchMarkValuesDisplayer(this); 
		 spreadValuesDisplayer = new SpreadValuesDisplayer(); 
		 interactorsManager = new InteractorsManager(this);
		 
		// The managers are wired to each other before the interactors are added to the chart.
		interactorsManager.setPositionTracerDispatcher(crossVisualizer);
		interactorsManager.setDrawingManager(drawingManager);
		interactorsManager.setStockInfoDispatcher(stockInfosDispatcher);
		crossVisualizer.setInteractorsManager(interactorsManager);		
		this.addInteractorsToChart(getMainChart(), null);
		
		multiAxisSynchronizer = new MultiAxisSynchronizer(mainChart,isLeftYAxisVisible);
	    interactorsManager.setHeadersActive(showChartsHeader);
	    interactorsManager.setPostionIndicatorActive(showCross);
		
	    
		propertysupport.addPropertyChangeListener(interactorsManager  );
		propertysupport.addPropertyChangeListener(redererManager  );
		setLayout(new BorderLayout());

		// crea la toolbar
		toolBar = createToolBar();
		add(toolBar, BorderLayout.NORTH);
		
		 drawingToolbar = drawingManager.createDrawingToolBar();
		 add(drawingToolbar, BorderLayout.WEST);
		
		setBackground(chartsBackground);

		setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		// messageLabel visualizzato durante il fetching dei dati
		messageLabel = new JLabel("Fetching data...", JLabel.CENTER);
		messageLabel.setForeground(annotationColor);
		messageLabel.setVisible(false);

		mainChart.setMinimumSize(new Dimension(250, 100));
		// aggiunta del grafico
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(mainChart,BorderLayout.CENTER);
		mainPanel.setOpaque(false);
		
		multiSplitPane.add(mainPanel);

		add(multiSplitPane, BorderLayout.CENTER);

		// crea la scrollbar
		sb = createScrollbar();
		add(sb, BorderLayout.SOUTH);

		interactorsManager.setScrollBarListener(sb);
		
		createAnnotation(mainChart);
	}
	// metodo costruttore - FINE

	public void quit() {

		interactorsManager.clear();
	}

	/**
	 * Returns null instead of throwing when the key is missing from the indicator labels.
	 */
	public String getResourceString(String nm) {

		String str;
		try {
			str = indicatorsLabels.getString(nm);

		} catch (MissingResourceException mre) {
			str = null;
		}
		return str;
	}	
	/**
	 * Fits the toolbar to the plot width. If the toolbar's minimum width is wider than the plot,
	 * buttons are moved from the right end into the compact menu. Otherwise buttons come back from
	 * the menu, last one moved first, while they still fit. A width of zero or less does nothing.
	 */
	public void rearrangeToolbar(JToolBar toolbar, double width) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Rearranging Toolbar");
		}
		if (width <= 0) {
			return;
		}
		if (toolbar.getMinimumSize().getWidth() > width) {
			// posso ridurre proseguendo fino a che la dimensione minima della toolbar e' maggiore della 
			// larghezza dello schermo  
			boolean toolbarRearrangeEnd = false;
			while (toolbar.getMinimumSize().getWidth() > width && !toolbarRearrangeEnd) {
				toolbar.revalidate();
				// cerca, a ritroso dalla fine della toolbar, l'ultimo separatore o pulsante spostabile nel menu
				Component comp = null;
				// Scanning starts at index count-11, so the last ten toolbar components are never
				// moved or removed. PopupButton instances, such as the compact menu button, are
				// skipped.
				int j = 10;
				while (((!(comp instanceof JToolBar.Separator)
								&& !(comp instanceof JButton) && !(comp instanceof JToggleButton)) || comp instanceof PopupButton)
						&& (j + 2 <= toolbar.getComponentCount())) {
					j++;
					comp = toolbar.getComponent(toolbar.getComponentCount()
							- j);
				}

				// No movable component was found within range, so shrinking stops even if the
				// toolbar is still too wide.
				if (j + 2 >= toolBar.getComponentCount()) {
					toolbarRearrangeEnd = true;
					continue;
				}
				// A separator is dropped rather than moved, and the width check runs again.
				if (comp instanceof JToolBar.Separator) {
					toolbar.remove(comp);
					continue;
				}

				else if ((comp instanceof JButton) || (comp instanceof JToggleButton)) {
					JMenuItem item = new JMenuItem(new CompactMenuAction("", this));
					item.setBackground(bgColor);
					if (comp instanceof JButton){
						item.setIcon(((JButton) comp).getIcon());
						item.setActionCommand(((JButton) comp).getActionCommand());
						item.setToolTipText(((JButton) comp).getToolTipText());
					}
					else{
						item.setIcon(((JToggleButton) comp).getIcon());
						item.setActionCommand(((JToggleButton) comp).getActionCommand());
						item.setToolTipText(((JToggleButton) comp).getToolTipText());				
					}
					compactMenu.add(item);
					// The compact menu button is added only once. firstCompact is set back to true
					// when the menu becomes empty again.
					if(firstCompact){
						toolbar.add(compactMenuButton);
						firstCompact=false;
					}
					
					// the button is removed from the toolbar and added to the menu
					toolbar.remove(comp);
				}

			}
		} else {
			boolean toolbarRearrangeEnd = false;
			while (!toolbarRearrangeEnd) {
				toolbar.revalidate();

				if (compactMenu.getComponentCount() == 0) {
					return;
				}

				// The newest menu item is restored first. Its action command is looked up in
				// buttonToolbarPosition to find the button and its original slot.
				JMenuItem item = (JMenuItem)compactMenu.getComponent(compactMenu.getComponentCount() - 1);
				
				String action = item.getActionCommand();
				int position = -1;
				JButton jbutton = null;
				JToggleButton jToggleButton = null;

				double buttonWidth = 0.0;
				boolean found = false;
				for(int j = 0; j < buttonToolbarPosition.size() && !found ; j++){
					Object o = buttonToolbarPosition.get(j);
					if (o instanceof JButton){
						if (action.equals(((JButton)o).getActionCommand())){
							position=j;
							jbutton = ((JButton)o);
							jToggleButton = null;
							buttonWidth = jbutton.getSize().getWidth();
							found = true;
						}
					}
					else if (o instanceof JToggleButton){
						if (action.equals(((JToggleButton)o).getActionCommand())){
							position=j;
							jbutton = null;
							jToggleButton = ((JToggleButton)o);
							buttonWidth = jToggleButton.getSize().getWidth();
							found = true;
						}			
					}					
				}
				// if true add the button to the toolbar otherwise set end of rearrangement
				if (toolbar.getMinimumSize().getWidth() + 4
						+ buttonWidth < width) {
					
					//copy tool component in a temp array
					int componentsCount = toolbar.getComponentCount();
					// positionTemp counts only non-separator components, so it lines up with the
					// indexes in buttonToolbarPosition.
					int positionTemp = -1 ;
					ArrayList newToolbarComponents = new ArrayList();
					Component comp = null;
					for(int k = 0; k<componentsCount;k++){
						comp = toolbar.getComponent(k);
						if (comp instanceof JToolBar.Separator) {
							newToolbarComponents.add(comp);
						}
						else{
							newToolbarComponents.add(comp);
							positionTemp++;
						}
						if (positionTemp + 1 == position){
							// Dimension entries mark spacing, and each one becomes a separator
							// when the toolbar is rebuilt. A trailing one is added when the
							// restored button is the last registered one.
							newToolbarComponents.add(new Dimension(1,3));
							if (jbutton != null){
								newToolbarComponents.add(jbutton);
							}
							else{
								if (jToggleButton != null)
								newToolbarComponents.add(jToggleButton);
							}
							if(position +1 == buttonToolbarPosition.size() ){
								newToolbarComponents.add(new Dimension(1,3));
							}								
							positionTemp++;
							compactMenu.remove(item);
						}
					}
					toolbar.removeAll();
					for(int k = 0; k< newToolbarComponents.size(); k++){
						if (newToolbarComponents.get(k) instanceof Dimension)
							toolbar.addSeparator((Dimension)newToolbarComponents.get(k));
						else
							toolbar.add((Component)newToolbarComponents.get(k));
					}

					// With the menu empty, its button is removed and the next shrink adds it
					// again.
					if (compactMenu.getComponentCount() == 0) {
						toolbar.remove(compactMenuButton);
						firstCompact=true;
						toolbarRearrangeEnd = true;
						continue;
					}
				} else {
					toolbarRearrangeEnd = true;
				}
			}
		}
		// The toolbar's contents changed, so its layout is redone and it is repainted.
		toolbar.revalidate();
		toolbar.invalidate();
		toolbar.validate();
		toolbar.repaint();
	}

	public double getCandleWidth() {

		return FramedChartHelper.getCandleWidth(frameSelected);

	}

	/** Configura colori, tratto e ordine di disegno delle grid X e Y */
	private void configXYGrids(IlvGrid xGrid, IlvGrid yGrid) {
		xGrid.setMajorPaint(xGridColor);
		xGrid.setMajorStroke(DEFAULT_GRID_STROKE);
		yGrid.setMajorPaint(yGridColor);
		yGrid.setMinorPaint(xGridColor);
		yGrid.setMinorStroke(DEFAULT_GRID_STROKE);
		yGrid.setMajorStroke(DEFAULT_GRID_STROKE);
		// A draw order of -1 draws the grids before chart elements that have a higher order.
		xGrid.setDrawOrder(-1);
		yGrid.setDrawOrder(-1);
	}

	private void setXYGridVisibility(boolean xGridVisible,
			boolean yGridVisible, IlvGrid xGrid, IlvGrid yGrid) {

		setXGridVisible(xGridVisible, xGrid);
		setYGridVisible(yGridVisible, yGrid);
	}

	/**
	 * Set grid X minor and major line visible
	 * 
	 * @param visible
	 */
	private void setXGridVisible(boolean visible, IlvGrid xGrid) {
		xGrid.setMinorLineVisible(visible);
		xGrid.setMajorLineVisible(visible);
	}

	/**
	 * Set grid Y minor and major line visible; with few visible lines the
	 * minor lines are updated automatically
	 * 
	 * @param visible
	 */
	private void setYGridVisible(boolean visible, IlvGrid yGrid) {

		// When visibleFew is set, the minor Y lines follow the automatic rule and ignore the
		// visible argument. The major lines always follow visible.
		if (visibleFew) {
			autoYGridMinorLineVisible(yGrid);
		} else {
			yGrid.setMinorLineVisible(visible);
		}
		
		yGrid.setMajorLineVisible(visible);
	}

	/**
	 * Exactly one of Y scales 0 and 1 is shown: the left scale when visible is true, the right
	 * scale otherwise.
	 */
	private void setLeftYAxisVisible(boolean visible, IlvChart chart) {
		if (visible) {
			chart.getYScale(0).setVisible(true);
			chart.getYScale(1).setVisible(false);
		} else {
			chart.getYScale(0).setVisible(false);
			chart.getYScale(1).setVisible(true);
		}

	}

	/**
	 * Stores the newest tick time and, if the previous tick was on screen and the new one lies
	 * past the visible maximum, scrolls the X axis forward. Visibility is judged on the old
	 * lastTickXValue before it is overwritten. A value of 0 means no tick yet. updateChecker must
	 * be set before this runs.
	 */
	private void saveLastTick(double contractTimeDouble) {

		if ((lastTickXValue > 0)
				&& (mainChart.getXAxis().getVisibleMin() <= lastTickXValue)
				&& (lastTickXValue <= mainChart.getXAxis().getVisibleMax())) {
			isLastTickXValueVisible = true;
		} else {
			isLastTickXValueVisible = false;
		}

		lastTickXValue = contractTimeDouble;

		if (isLastTickXValueVisible
				&& (contractTimeDouble > mainChart.getXAxis().getVisibleMax())) {

			IlvAxis xAxis = mainChart.getXAxis();

			IlvDataInterval visibleDataInterval = xAxis.getVisibleRange();
			double newVisibleMinAutoResizeble = visibleDataInterval.getMin();
			double newVisibleMaxAutoResizeble = visibleDataInterval.getMax();
			double delta = 0;

			// Only frequency 0 adds time padding. A visible span under 120000 ms (2 minutes) gets
			// 15000 ms, and a longer one gets 60000 ms.
			if (series.getFrequency() == 0) {

				if ((visibleDataInterval.getMax() - visibleDataInterval.getMin()) < 120000) {

					// 1 visualizzo 15 secondi in piu
					delta = 15000;
				} else {

					// 2 visualizzo 1 minuto in piu
					delta = 60000;
				}
			}
			
			// The view moves ahead by 20% of the candles now visible, truncated. For example, 47
			// visible candles give 9, and 4 candles give 0.
			int candlesIncrement = (int) (getCandleCountInInterval(newVisibleMinAutoResizeble,newVisibleMaxAutoResizeble)  * 0.20);
			
			newVisibleMaxAutoResizeble = updateChecker.getNewCandleTime(candlesIncrement,lastCandleTime + delta);

			// The new maximum is capped at the data maximum. Otherwise one unit is taken off the
			// computed candle time.
			if (newVisibleMaxAutoResizeble > xAxis.getDataMax()) {
				xAxis.setVisibleRange(newVisibleMinAutoResizeble, xAxis
						.getDataMax());
			} else {
				xAxis.setVisibleRange(newVisibleMinAutoResizeble,
						newVisibleMaxAutoResizeble - 1);
			}
			adjustXLabel();

		}
	}

	/**
	 * Counts high-series points whose X lies within [min, max], with both ends included. This is a
	 * linear scan over the whole data set.
	 */
	private int getCandleCountInInterval(double min, double max) {

		IlvDataSet highDataSet = stockDataFramed.getHighDataSet();

		int candlesCount = 0;

		for (int i = 0; i < highDataSet.getDataCount(); i++) {

			if ((min <= highDataSet.getXData(i))
					&& (highDataSet.getXData(i) <= max)) {

				candlesCount += 1;
			}

		}

		return candlesCount;
	}

	public IlvChart getMainChart() {

		return mainChart;

	}

	public StockDataFramed getDataSource() {

		return stockDataFramed;
	}

	public void setIsDelayInstrument(boolean isDelay) {
		this.isDelayInstrument =isDelay;

	}


	public void setRefPriceValue(double refPriceValue, boolean isSubscribed) {

		if (log.isLoggingDebug()) {
			log.logDebug(this, "Ref price value: " + refPriceValue);
		}

		// A value is accepted only when subscribed or when it is zero. Any other value is ignored
		// and leaves the previous state unchanged. refPriceButton must already exist.
		if (isSubscribed || refPriceValue == 0.0) {

			this.refPriceValue = refPriceValue;

			refPriceSet = true;
			refPriceButton.setEnabled(true);
			// Applies any visibility that was requested before a value arrived.
			setRefPriceVisible(getRefPriceVisible());
	
			quoteDisplayPanel.setRef(refPriceValue);
		}
	}



	public double getRefPriceValue(){
		return refPriceValue;
	}

	public JScrollBar getsb() {
		return sb;
	}

	public boolean isXGridVisible(){
		return isXGridVisible;
	}


	/**
	 * The button, the flag, the main chart and every secondary indicator chart are kept in step.
	 */
	public void setXGridVisible(boolean visible) {
		
		if(gridXButton.isSelected()!=visible)gridXButton.setSelected(visible);
		isXGridVisible = visible;
		setXGridVisible(visible, mainChart.getXGrid());
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			IlvChart chart = ((TechnicalIndicator)iter.next()).getChart();
			setXGridVisible(visible, chart.getXGrid());
			repaint();
		}
		mainChart.repaint();
	}
	public boolean isYGridVisible(){
		return isYGridVisible;
	}

	/**
	 * The icons for all three button states are swapped, so the button shows the grid state even
	 * when the mouse is over it.
	 */
	public void setYGridVisible(boolean visible) {
		
		if(techGridYButton.isSelected()!=visible) techGridYButton.setSelected(visible);
		if(visible){
			techGridYButton.setIcon(StockUtil.loadIcon("horizontal_line_down.gif"));
			techGridYButton.setSelectedIcon(StockUtil.loadIcon("horizontal_line_down.gif"));
			techGridYButton.setRolloverIcon(StockUtil.loadIcon("horizontal_line_down.gif"));
		}else{
			techGridYButton.setIcon(StockUtil.loadIcon("horizontal_line_over.gif"));
			techGridYButton.setSelectedIcon(StockUtil.loadIcon("horizontal_line_over.gif"));
			techGridYButton.setRolloverIcon(StockUtil.loadIcon("horizontal_line_over.gif"));
		}

		isYGridVisible = visible;
		setYGridVisible(visible, mainChart.getYGrid(0));
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			IlvChart chart = ((TechnicalIndicator)iter.next()).getChart();
			setYGridVisible(visible, chart.getYGrid(0));
			repaint();
		}
		mainChart.repaint();
	}
	public boolean getRefPriceVisible() {

		return refPriceVisible;
	}
	/**
	 * Visualizza la riga che indica il ref price (se settato)
	 * @param visible
	 */
	public void setRefPriceVisible(boolean visible) {
		refPriceVisible=visible;
		if (refPriceSet) {
			showRefPriceIndicator(visible);

		}
	}
}
