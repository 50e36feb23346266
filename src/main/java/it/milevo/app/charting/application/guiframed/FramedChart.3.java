package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.event.AxisListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.util.ButtonUtil;
import it.milevo.app.charting.application.util.DefaultOpenWindow;
import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.charting.application.util.NumberFormatWrapper;
import it.milevo.app.charting.application.util.PopupButton;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Chart with a toolbar of zoom, grid, crosshair, header, renderer, frequency and range controls.
 * This class is the action listener for most of those controls.
 */
public class FramedChart extends AbstractChartExample
		implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck {

	// =========================================================================
	// CONSTANTS
	// =========================================================================

	public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);

// =========================================================================
// VARIABLES
// =========================================================================

	private boolean isXGridVisible = false;
	private boolean isYGridVisible = false;

	/** The value of the minimum tick (minimum unit of value to display) */
	public double minimumTick;
	/**
	 * Multiplier derived from the minimum tick by setMinimumTick.
	 */
	public double fact = -9999;

	protected GraphicInterface graphicComponent;

	private PopupButton techIndicatorsButton;
	private PopupButton techGridYButton;

	private JToggleButton refPriceButton;
	private JToggleButton gridXButton;
	private JToggleButton headersButton;
	private JToggleButton lineButton;
	private JToggleButton candleButton;
	private JToggleButton stickButton;
	private JComboBox frequencyCombo;
	private JComboBox defaultOpenWindowCombo;
	private JToggleButton zoomInButton;
	private JToggleButton zoomOutButton;
	private JToggleButton zoomInYButton;
	private JToggleButton zoomYResetButton;
	private JToggleButton zoomOutYButton;
	private JToggleButton resetZoomButton;
	private JToggleButton crossButton;
	private static final Logger log = LoggingService.getDefaultLogger();

	// =========================================================================
	// VARIABLES
	// =========================================================================
	public byte frameSelected = 4;
	protected Color bgColor;
	private PositionTracerDispatcher crossVisualizer;
	private RendererManager redererManager;
	private InteractorsManager interactorsManager;
	private DrawingManager drawingManager;
	private JPopupMenu indicatorsMenu;
	/**
	 * Holds the toolbar controls in the order they are added. Separators are not stored, so an
	 * index here is not the toolbar's component index.
	 */
	ArrayList buttonToolbarPosition = new ArrayList();

	// =========================================================================
	// MINIMUM TICK
	// =========================================================================

	/**
	 * Set the minimum tick value.
	 * @param minimumTick the minimum tick value
	 */
	public void setMinimumTick(double minimumTick) {
		if (log.isLoggingDebug()) log.logDebug(this, "setting minimum tick: " + minimumTick);

		this.minimumTick = minimumTick;
		// Zero or negative ticks are replaced by 0.0001 before the precision is derived, so the
		// precision and fact always come from a positive tick.
		if (minimumTick <= 0)
			this.minimumTick = minimumTick = 0.0001;

		// fact is 10 raised to the precision, so a precision of 4 gives 10000.0; until this method
		// first runs, fact keeps its initial -9999.
		int precision = FramedChartHelper.computeMinimumTickPrecision(this.minimumTick);
		fact = Math.pow(10d, precision);
		// The crosshair, the drawing manager and the Y axis labels all get the same precision.
		// crossVisualizer and drawingManager must already be set, or this throws
		// NullPointerException.
		crossVisualizer.setScale(precision);
		// The Y scale label format must be a NumberFormatWrapper, or the casts below throw
		// ClassCastException. Setting both minimum and maximum fraction digits makes every label
		// show exactly the precision's number of decimals.
		drawingManager.setMaximumFractionDigits(precision);
		
		((NumberFormatWrapper) getMainChart().getYScale(getActiveYAxis()).getLabelFormat()).setMinimumFractionDigits(precision);
		((NumberFormatWrapper) getMainChart().getYScale(getActiveYAxis()).getLabelFormat()).setMaximumFractionDigits(precision);
	}

	// =========================================================================
	// TOOLBAR
	// =========================================================================

	/**
	 * The toolbar containing the charting command actions icons.
	 */
	@Override
	protected JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();

		// The toolbar is fixed in place and uses the chart background color.
		toolbar.setFloatable(false);
		toolbar.setBackground(bgColor);

		populateToolBar(toolbar);

		return toolbar;
	}

	@Override
	protected void populateToolBar(JToolBar toolbar) {
		if (log.isLoggingDebug()) log.logDebug(this, "Populating Toolbar");
		toolbar.addSeparator(new Dimension(1, 3));
		Dimension size = new Dimension(22, 20);
		// TECHNICAL INDICATORS POPUP
		indicatorsMenu = new JPopupMenu();
		createTechnicalAction();
		techIndicatorsButton = new PopupButton(StockUtil.loadIcon("funzioni.gif"),
				StockUtil.loadIcon("funzioni_down.gif"),
				StockUtil.loadIcon("funzioni_over.gif"), indicatorsMenu);
		techIndicatorsButton.setSize(size);
		toolbar.add(techIndicatorsButton);
		buttonToolbarPosition.add(techIndicatorsButton);

		// created but not added to the toolbar
		refPriceButton = ButtonUtil.createToggleButton("ref_price.gif", "ref_price_down.gif",
				"ref_price_over.gif", size, "RefPrice_CMD",
				"Prezzo riferimento", this);
		// refPriceButton stays unselected and disabled and is not stored in buttonToolbarPosition.
		refPriceButton.setSelected(false);
		refPriceButton.setEnabled(false);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomInButton = ButtonUtil.createToggleButton("zoom_orizzontale_piu.gif", "zoom_orizzontale_piu_down.gif",
				"zoom_orizzontale_piu_over.gif", size, "ZoomIn_CMD",
				"Zoom In", this);
		zoomInButton.setSelected(false);
		toolbar.add(zoomInButton);
		buttonToolbarPosition.add(zoomInButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomOutButton = ButtonUtil.createToggleButton("zoom_orizzontale_meno.gif", "zoom_orizzontale_meno_down.gif",
				"zoom_orizzontale_meno_over.gif", size, "ZoomOut_CMD",
				"Zoom Out", this);
		zoomOutButton.setSelected(false);
		toolbar.add(zoomOutButton);
		buttonToolbarPosition.add(zoomOutButton);

		toolbar.addSeparator(new Dimension(1, 3));
		resetZoomButton = ButtonUtil.createToggleButton("reset.gif", "reset_down.gif",
				"reset_over.gif", size, "ResetZoom_CMD",
				"Reset zoom", this);
		resetZoomButton.setSelected(false);
		toolbar.add(resetZoomButton);
		buttonToolbarPosition.add(resetZoomButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomInYButton = ButtonUtil.createToggleButton("zoom_verticale_piu.gif", "zoom_verticale_piu_down.gif",
				"zoom_verticale_piu_over.gif", size, "ZoomInY_CMD",
				"Zoom In Y", this);
		zoomInYButton.setSelected(false);
		toolbar.add(zoomInYButton);
		buttonToolbarPosition.add(zoomInYButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomOutYButton = ButtonUtil.createToggleButton("zoom_verticale_meno.gif", "zoom_verticale_meno_down.gif",
				"zoom_verticale_meno_over.gif", size, "ZoomOutY_CMD",
				"Zoom Out Y", this);
		zoomOutYButton.setSelected(false);
		toolbar.add(zoomOutYButton);
		buttonToolbarPosition.add(zoomOutYButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomYResetButton = ButtonUtil.createToggleButton("reset_Y.gif", "reset_Y_down.gif",
				"reset_Y_over.gif", size, "ZoomYReset_CMD",
				"Zoom Y Reset", this);
		zoomYResetButton.setSelected(false);
		toolbar.add(zoomYResetButton);
		buttonToolbarPosition.add(zoomYResetButton);

		toolbar.addSeparator(new Dimension(1, 3));
		crossButton = ButtonUtil.createToggleButton("cross.gif", "cross_down.gif",
				"cross_over.gif", size, "Cross_CMD",
				"Show cross", this);
		// The cross and headers buttons start from interactorsManager's state, so
		// interactorsManager must be set before the toolbar is populated.
		crossButton.setSelected(interactorsManager.getPositionIndicatorsActive());
		toolbar.add(crossButton);
		buttonToolbarPosition.add(crossButton);

		toolbar.addSeparator(new Dimension(1, 3));
		JPopupMenu gridYMenu = new JPopupMenu();
		gridYMenu.setLabel("YGrid");

		// One point smaller than DEFAULT_FONT: 10 becomes 9.
		Font f = new Font(DEFAULT_FONT.getName(), Font.PLAIN, DEFAULT_FONT.getSize() - 1);

		// The Few, All and None items send YGrid_CMD_Few, YGrid_CMD_All and YGrid_CMD_None to this
		// class's actionPerformed.
		JMenuItem gridYFew = new JMenuItem("Few");
		gridYFew.setBackground(getConfBackgroundColor());
		gridYFew.setActionCommand("YGrid_CMD_Few");
		gridYFew.addActionListener(this);
		gridYFew.setFont(f);
		gridYMenu.add(gridYFew);

		JMenuItem gridYAll = new JMenuItem("All");
		gridYAll.setBackground(getConfBackgroundColor());
		gridYAll.setFont(f);
		gridYAll.setActionCommand("YGrid_CMD_All");
		gridYAll.addActionListener(this);
		gridYMenu.add(gridYAll);

		JMenuItem gridYNone = new JMenuItem("None");
		gridYNone.setBackground(getConfBackgroundColor());
		gridYNone.setActionCommand("YGrid_CMD_None");
		gridYNone.addActionListener(this);
		gridYNone.setFont(f);
		gridYMenu.add(gridYNone);

		techGridYButton = new PopupButton(StockUtil.loadIcon("horizontal_line.gif"),
				StockUtil.loadIcon("horizontal_line_down.gif"),
				StockUtil.loadIcon("horizontal_line_over.gif"), gridYMenu);
		techGridYButton.setSelected(isYGridVisible());
		techGridYButton.setSize(size);
		techGridYButton.setJPopupMenu(gridYMenu);
		toolbar.add(techGridYButton);
		buttonToolbarPosition.add(techGridYButton);

		toolbar.addSeparator(new Dimension(1, 3));
		gridXButton = ButtonUtil.createToggleButton("vertical_line.gif", "vertical_line_down.gif",
				"vertical_line_over.gif", size,
				"XGrid_CMD", "XGrid", this);
		gridXButton.setSelected(isXGridVisible());
		toolbar.add(gridXButton);
		buttonToolbarPosition.add(gridXButton);

		toolbar.addSeparator(new Dimension(1, 3));
		headersButton = ButtonUtil.createToggleButton("headers.gif", "headers_down.gif",
				"headers_over.gif", size,
				"Headers_CMD", "Show data", this);
		headersButton.setSelected(interactorsManager.getHeadersActive());
		toolbar.add(headersButton);
		buttonToolbarPosition.add(headersButton);

		toolbar.addSeparator(new Dimension(1, 3));
		toolbar.addSeparator(new Dimension(1, 3));
		lineButton = ButtonUtil.createToggleButton("grafico_linee.gif", "grafico_linee_down.gif",
				"grafico_linee_over.gif", size, "LINE_CMD",
				"Line", this);
		toolbar.add(lineButton);
		buttonToolbarPosition.add(lineButton);

		toolbar.addSeparator(new Dimension(1, 3));
		candleButton = ButtonUtil.createToggleButton("grafico_candele.gif", "grafico_candele_down.gif",
				"grafico_candele_over.gif", size, "CANDLE_CMD",
				"Candle", this);
		candleButton.setSelected(false);
		toolbar.add(candleButton);
		buttonToolbarPosition.add(candleButton);

		toolbar.addSeparator(new Dimension(1, 3));
		stickButton = ButtonUtil.createToggleButton("grafico_barre.gif", "grafico_barre_down.gif",
				"grafico_barre_over.gif", size, "STICK_CMD",
				"Stick", this);
		stickButton.setSelected(false);
		toolbar.add(stickButton);
		buttonToolbarPosition.add(stickButton);

		toolbar.addSeparator(new Dimension(1, 3));

		// This runs only after the line, candle and stick buttons exist, so the active renderer
		// type from redererManager is applied with all three in place.
		setRendererType(redererManager.getActiveRendererType());

		JButton configBtn = new JButton(StockUtil.loadIcon("config.gif"));
		configBtn.setPreferredSize(size);
		configBtn.setMinimumSize(size);
		configBtn.setMaximumSize(size);
		configBtn.setRolloverIcon(StockUtil.loadIcon("config_over.gif"));
		configBtn.setSelectedIcon(StockUtil.loadIcon("config_down.gif"));
		configBtn.setMargin(new Insets(0, 0, 0, 0));
		configBtn.setBorder(new EmptyBorder(0, 0, 0, 0));
		configBtn.setOpaque(false);
		configBtn.setToolTipText("Configure");
		configBtn.setActionCommand("Configure");
		// This button has its own listener instead of this class. It opens the configuration
		// container with this chart passed as both of its component arguments.
		configBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PropertyBeanContainer.showContainter(getApplicationFrame(), FramedChart.this, FramedChart.this, "Configure", getConfBackgroundColor());
			}
		});
		toolbar.add(configBtn);
		buttonToolbarPosition.add(configBtn);

		toolbar.addSeparator(new Dimension(1, 3));

		// Without a graphicComponent, a plain combo with an etched border and a width limit is
		// built here.
		if (graphicComponent != null)
				frequencyCombo = graphicComponent.createCombo(bgColor, Frequency.frequencies);
		else {
			frequencyCombo = new JComboBox(Frequency.frequencies);
			frequencyCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			frequencyCombo.setMaximumSize(new Dimension(80, 100));
		}
		frequencyCombo.setFont(DEFAULT_FONT);
		// The selection is set before this is added as listener, so the initial selection does not
		// send CHANGE_FREQUENCY_CMD to actionPerformed.
		frequencyCombo.setSelectedItem(Frequency.findFor(frameSelected));
		frequencyCombo.setActionCommand("CHANGE_FREQUENCY_CMD");
		frequencyCombo.addActionListener(this);
		frequencyCombo.setToolTipText("Frequency");
		toolbar.add(frequencyCombo);
		buttonToolbarPosition.add(frequencyCombo);

		if (graphicComponent != null)
				defaultOpenWindowCombo = graphicComponent.createCombo(bgColor, DefaultOpenWindow.getTimeListFor(frameSelected));
		else {
			defaultOpenWindowCombo = new JComboBox(DefaultOpenWindow.getTimeListFor(frameSelected));
			defaultOpenWindowCombo.setMaximumSize(new Dimension(85, 100));
			defaultOpenWindowCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		defaultOpenWindowCombo.setFont(DEFAULT_FONT);
		// The selected range is the DefaultOpenWindow.defaultOpenWindow entry at the frequency's
		// default index; an index outside that array throws ArrayIndexOutOfBoundsException.
		defaultOpenWindowCombo.setSelectedItem(DefaultOpenWindow.defaultOpenWindow[Frequency.findFor(frameSelected).getDefaultWindowOpenIndex()]);
		defaultOpenWindowCombo.setActionCommand("CHANGE_OPEN_WINDOW_DEFAULT_CMD");
		defaultOpenWindowCombo.addActionListener(this);
		defaultOpenWindowCombo.setToolTipText("Range");
		toolbar
				.add(defaultOpenWindowCombo);
		buttonToolbarPosition.add(defaultOpenWindowCombo);

		// showMonitoring always returns true, so the series data button is always added.
		if (showMonitoring()) {
			toolbar.addSeparator(new Dimension(1, 3));
			JButton seriesDataBtn = new JButton(StockUtil.loadIcon("export.gif"));
			seriesDataBtn.setActionCommand("VIEW_DATA");
			seriesDataBtn.addActionListener(this);
			seriesDataBtn.setPreferredSize(size);
			seriesDataBtn.setMinimumSize(size);
			seriesDataBtn.setMaximumSize(size);
			seriesDataBtn.setRolloverIcon(StockUtil.loadIcon("export.gif"));
			seriesDataBtn.setSelectedIcon(StockUtil.loadIcon("export.gif"));
			seriesDataBtn.setMargin(new Insets(0, 0, 0, 0));
			seriesDataBtn.setBorder(new EmptyBorder(0, 0, 0, 0));
			seriesDataBtn.setOpaque(false);
			seriesDataBtn.setToolTipText("Show series data");
			toolbar.add(seriesDataBtn);
			buttonToolbarPosition.add(seriesDataBtn);
		}

		// Leaves 3 pixels above and below the toolbar controls.
		toolbar.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
	}

	/**
	 * Returns the menu held by the indicators button, so this throws NullPointerException if
	 * called before populateToolBar.
	 */
	public JPopupMenu getIndicatorsMenu() {
		return techIndicatorsButton.getJPopupMenu();
	}

	public JPopupMenu getIncatorsMenu() {
		return techIndicatorsButton.getJPopupMenu();
	}

	private boolean showMonitoring() {
		return true;
	}
}
