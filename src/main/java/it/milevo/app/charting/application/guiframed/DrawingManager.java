/*
 * Coordinates the drawing tools across a framed chart's main chart and any charts added later, by
 * keeping one ChartDrawingManager per chart and passing each command to all of them. chartsVector
 * and chartDrawers are parallel lists: entry i of one belongs with entry i of the other, and the
 * main chart sits at index 0. createDrawingToolBar builds a column of toggle buttons, each named
 * after a draw-style constant; a click calls changeDrawStyle, which clears the previous button and
 * sends the new style to every drawer. Color, erase, stop, enable and save/restore calls are
 * passed to every drawer in the same way. Several methods (changeDrawStyle, setDrawColor,
 * fireExternalMouseEvent) use toolbar fields that are only set once createDrawingToolBar has run.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.event.ChartInteractionEvent;
import ilog.views.chart.event.ChartInteractionListener;

import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.decorations.ChanelLines;
import it.milevo.app.charting.application.guiframed.decorations.EllipseLine;
import it.milevo.app.charting.application.guiframed.decorations.FibFanLines;
import it.milevo.app.charting.application.guiframed.decorations.FibTimePeriodLines;
import it.milevo.app.charting.application.guiframed.decorations.FibonacciLines;
import it.milevo.app.charting.application.guiframed.decorations.FreeLine;
import it.milevo.app.charting.application.guiframed.decorations.GannFanLines;
import it.milevo.app.charting.application.guiframed.decorations.HorizontalLine;
import it.milevo.app.charting.application.guiframed.decorations.LabelLine;
import it.milevo.app.charting.application.guiframed.decorations.RectangleLine;
import it.milevo.app.charting.application.util.ButtonUtil;
import it.milevo.app.charting.application.util.ColorDialog;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * Opera gestioni linee, decorazioni, tool per il disegno,etc. 
 * Ha e utilizza le classi chartsVector(ChartDrawingManager).
 */
public class DrawingManager implements ChartInteractionListener {

	/**
	 * Host chart frame; it supplies the main chart, the background colors and the number format
	 * given to charts added later.
	 */
	private FramedChart framedChart=null;
	
	// Contatore generale per cambiare colore all'indicatore a cui viene legato
	private int indicatorCounter = 0;
	
	
	/*
     * Chiavi dei parametri salvati nella hashtable
     */
    public static final String DM_DRAWING_COLOR = "DM_DRAWING_COLOR";
    /**
     * Stored as the string form of the boolean, "true" or "false"; setParameters reads it back
     * ignoring case and surrounding spaces.
     */
    public static final String DM_AUTOMAIC_COLOR_FLAG = "DM_AUTOMAIC_COLOR_FLAG";
    
	
    //costanti interne
    public static final String NONE_STYLE = "NONE_STYLE";
    /**
     * Each style constant is also set as the name of its toggle button, so the shared action
     * listener gets the style back from getName().
     */
    public static final String FREE_LINE = "FREE_LINE";
    public static final String FAN_GANN_LINES = "FAN_GANN_LINES";
    public static final String FAN_FIB_LINES = "FAN_FIB_LINES";
	public static final String HORIZONTAL_LINE = "HORIZONTAL_LINE";
	public static final String CHANEL = "CHANEL";
	public static final String FIB_LINES = "FIB_LINES";
	public static final String FIB_TIME_PERIOD_LINES = "FIB_TIME_PERIOD_LINES";
	public static final String RECTANGLE_LINES = "RECTANGLE_LINES";
	public static final String ELLIPSE_LINES = "ELLIPSE_LINES";
	public static final String LABEL_LINES = "LABEL_LINE";
	public static final String AT_ORDER = "AT_ORDER";
	/**
	 * These two name the plain erase buttons; unlike the styles above, they never go through
	 * changeDrawStyle.
	 */
	public static final String ERASE = "ERASE";
	public static final String ERASE_ALL = "ERASE_ALL";
	
	//Variabili di stato
	public String drawStyle = NONE_STYLE;
	

	//***********************VARIABLES**********************//
	
	//costanti di GUI e immagini
	protected JToggleButton freeLineBtn;
	protected JToggleButton gannLinesBtn;
	protected JToggleButton fibFanLinesBtn;
	protected JToggleButton orizontalLineBtn;
	protected JToggleButton chanelBtn;
	protected JToggleButton fibLinesBtn;
	protected JToggleButton fibTimeLinesBtn;
	protected JToggleButton rectangleBtn;
	protected JToggleButton ellipseBtn;
	protected JToggleButton labelBtn;
	protected JButton eraseBtn;
	protected JButton eraseAllBtn;
	/**
	 * A label used as a swatch: its background shows the current draw color, and its mouse
	 * listener makes it behave like a button.
	 */
	protected JLabel colorLineBtn;
	protected JPanel colorPanel;
	protected JLabel arrowBtn;
	protected JPanel drawingBar;
	/**
	 * Red is both the starting color and the value the chooser's reset button restores.
	 */
	protected Color drawColor = java.awt.Color.red;
	private static final Logger log = LoggingService.getDefaultLogger();
	
	/**
	 * Hover listener shared by the swatch, the arrow and their panel. The label listeners call it
	 * only when an event arrives, so assigning it later in createDrawingToolBar is enough.
	 */
	private MouseListener mouseOverListener = null;
	
	//Vettori
    protected Vector chartsVector = new Vector();
    protected Vector chartDrawers = new Vector();
    /**
     * fireExternalMouseEvent checks only this drawer's active interactor, whichever chart the
     * event came from.
     */
    protected ChartDrawingManager mainChartDrawer = null;
    
    //Formatter
    public DecimalFormat decimalFormat;
	
	//ParametriAutomatici
	protected boolean automaticColor = false;
    
    
    //*****************COSTRUTTORI*************************
	public DrawingManager(FramedChart f){
		super();
		
		framedChart = f;
		
		//crea il mangare per ogni chart
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ITALIAN);
        // configure new separator
        dfs.setDecimalSeparator('.');
        // The symbols are Italian but the decimal separator is forced to '.', and the pattern has
        // no grouping, so 1234.56789 formats as "1234.5679".
        decimalFormat = new DecimalFormat("#.####");
        decimalFormat.setDecimalFormatSymbols(dfs);      
        // The main chart gets its drawer here, at index 0 of both lists, before any addChart call.
        mainChartDrawer = new ChartDrawingManager(
				framedChart,framedChart.getMainChart(),decimalFormat
        );
        chartsVector.add(framedChart.getMainChart());
        chartDrawers.add(mainChartDrawer);
		
	}//fine costruttore
	
    /*
     * Gestisce l'aggiunta di un grafico al framedChart
     */
    public void addChart(IlvChart chart){
    	// Stops every drawer before the lists change, so none is left halfway through a drawing.
    	// The new drawer is then given the current style so it matches the others.
    	stopDraw(); // ferma tutti i chartsDrawers
    	
    	// aggiungi il grafico al vettore    	
    	chartsVector.add(chart);
    	
    	// crea il chartDrawingManager per il grafico aggiunto
    	ChartDrawingManager chartDrawingManager = new ChartDrawingManager(
				framedChart,chart,(DecimalFormat)framedChart.numFmt
        );
    	
    	// aggiungi il drawingManager al vettore
    	chartDrawers.add(chartDrawingManager);
    	
    	//ripristina tutto come prima di aggiungere il grafico
    	chartDrawingManager.changeDrawStyle(drawStyle);
    	
    }
    
    /*
     * Gestisce la rimozione di un grafico al framedChart
     */
    public void removeChart(IlvChart chart){
    	
    	// Same as in addChart: all drawing stops before a drawer is removed.
    	stopDraw(); // ferma tutti i chartsDrawers
    	
    	// The index found in chartsVector is used for both lists, which depends on them being
    	// parallel. An unknown chart gives -1 and changes nothing.
    	int index = chartsVector.indexOf(chart);
    	if(index>=0){
    		chartsVector.remove(index);
    		chartDrawers.remove(index);
    	} 
    	
    }
    //*********************GESTIONE INTERACTION DI CIASCUN CHART *************************//
	public void interactionPerformed(ChartInteractionEvent event) {
		
	}
	
	/**
	 * Sends the motion event to every drawer in list order.
	 */
	public void fireExternalMouseMotionEvent(MouseEvent e){
		ChartDrawingManager cdm = null;
		for(int i=0;i<chartDrawers.size();i++){
			cdm= (ChartDrawingManager)chartDrawers.elementAt(i);
			cdm.fireExternalMouseMotionEvent(e);
		}
	}
	
	
	/*
	 * Gestisce l'evento dei mouse event
	 */
	public void fireExternalMouseEvent(MouseEvent e){
		// verifica se si trova sopra una decorazione, in questo caso seleziona lo stile
		// ma non fa niente altro 
		// verifica che ci sia un click senza interaction attiva oppure una pressione con interaction attiva
		if( (SwingUtilities.isLeftMouseButton(e)
			 && (   (e.getID() == MouseEvent.MOUSE_CLICKED && mainChartDrawer.getActiveInteractor()==null)
					||(e.getID() == MouseEvent.MOUSE_PRESSED && mainChartDrawer.getActiveInteractor()!=null)
			 )       	
		   )
		  ){
		
				// Reached only on a left click while the main drawer has no active interactor, or
				// on a left press while it has one. Passing true asks only the drawer whose chart
				// area sent the event.
				IlvChartDecoration dec=isOverDecoration(e, true);
				if(dec!=null){
					//seleziona lo stile a seconda del tipo di decorazione workato
					String ds=null;
					
					// FreeLine and GannFanLines are tested with separate ifs, and the else-if
					// chain starts at FibFanLines. A decoration of any other class leaves ds null,
					// so nothing changes.
					if(dec instanceof FreeLine){
						freeLineBtn.setSelected(true);
						ds = FREE_LINE;
					}
					if(dec instanceof GannFanLines){					
						gannLinesBtn.setSelected(true);
						ds = FAN_GANN_LINES;
					}
					if(dec instanceof FibFanLines){
						fibFanLinesBtn.setSelected(true);
						ds = FAN_FIB_LINES;
					}else
					if(dec instanceof ChanelLines){
						chanelBtn.setSelected(true);
						ds = CHANEL;
					}else
					if(dec instanceof HorizontalLine){
						orizontalLineBtn.setSelected(true);
						ds = HORIZONTAL_LINE;
					}else
					if(dec instanceof FibonacciLines){
						fibLinesBtn.setSelected(true);
						ds = FIB_LINES;
					}else
					if(dec instanceof FibTimePeriodLines){
						fibTimeLinesBtn.setSelected(true);
						ds = FIB_TIME_PERIOD_LINES;
					}else
					if(dec instanceof RectangleLine){
						rectangleBtn.setSelected(true);
						ds = RECTANGLE_LINES;
					}else
					if(dec instanceof EllipseLine){
						ellipseBtn.setSelected(true);
						ds = ELLIPSE_LINES;
					}else
					if(dec instanceof LabelLine){
						labelBtn.setSelected(true);
						ds = LABEL_LINES;
					}
					
					//se vi è stato cambio di stile deseleziona il pulsante attivo precedentemente
					if(ds!=null){
						
						// setSelected on a toggle button does not fire an ActionEvent, so the
						// style has to be changed here directly; changeDrawStyle then clears the
						// previously selected button. If ds is already the current style, the call
						// does nothing.
						changeDrawStyle(ds);
						e.consume();
						
						//*********TRACE
						if(LoggingService.getDefaultLogger().isLoggingInfo()){
							LoggingService.getDefaultLogger().logInfo(this,"Changed DrawStyle to:"+ds);
						}
					}
				}
		}
	}//fire Mouse Event
	//*********************FUNZIONI DI GESTIONE *************************//
	
	protected JComponent createDrawingToolBar() {
	   
		// Selecting a button switches to its style. Deselecting falls back to NONE only if that
		// button's style is the current one, so an old deselect cannot wipe out a newer style.
		ActionListener buttonActionListener =
		    new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
				   //***** disegno di default se diverso da none e quindi sotto
				   JToggleButton btn = (JToggleButton)e.getSource();
				   String ds = btn.getName();	//nome che rappresenta il draw style
				   
				   if(btn.isSelected()){
					   changeDrawStyle(ds);
				   }else {
					   if(ds.equals(drawStyle)) changeDrawStyle(NONE_STYLE);
				   }
			   }
		    };
		    
		// The grid is 16 rows by 1 column with gaps of 3 and 5. The code adds 14 items (10
		// toggles, separator, color panel, two erase buttons), so the last two rows stay empty.
		drawingBar = StockUtil.createPanelWithInsets(new Insets(15,2,0,4));
		
		GridLayout grid = new GridLayout(16, 1,3,5);
		drawingBar.setLayout(grid);		
		
		Icon icon = StockUtil.loadIcon("horizontalLine.gif");		
		// A 2-pixel top border filled by tiling the icon.
		drawingBar.setBorder(BorderFactory.createMatteBorder(2,0,0,0,icon));
		
		Color bg = framedChart.getBackgroundColor();		
		// Uses dark gray when the host returns no background color.
		drawingBar.setBackground(bg!=null?bg:java.awt.Color.DARK_GRAY);
	    
		Dimension size = new Dimension(22, 20);		
				
		//pulsante free lines  (toggle)	
		freeLineBtn = ButtonUtil.createToggleButton(
				"line.gif","line_down.gif","line_over.gif", 
				size,FREE_LINE,"Free line",framedChart
		); 
		
		freeLineBtn.setSelected(false);
		freeLineBtn.setOpaque(false);
		freeLineBtn.setMargin(new Insets(0, 0, 0, 0));
		// The action listener and changeDrawStyle both depend on this name matching the button's
		// style constant. The order of add calls sets the top-to-bottom order of the buttons.
		freeLineBtn.setName(FREE_LINE);
		            		
		freeLineBtn.addActionListener(buttonActionListener);
		drawingBar.add(freeLineBtn);
		
		//pulsante orizontal line  (toggle)		
		 orizontalLineBtn = ButtonUtil.createToggleButton(
				"horizontal.gif","horizontal_down.gif","horizontal_over.gif", 
				size,HORIZONTAL_LINE,"Horizontal line",framedChart
		 ); 
				 
		orizontalLineBtn.setName(HORIZONTAL_LINE);
		orizontalLineBtn.setOpaque(false);
		orizontalLineBtn.setMargin(new Insets(0, 0, 0, 0));
		orizontalLineBtn.addActionListener(buttonActionListener);
		drawingBar.add(orizontalLineBtn);
		
		//pulsante chanel lines  (toggle)		
		chanelBtn = ButtonUtil.createToggleButton(
				"chanel.gif","chanel_down.gif","chanel_over.gif", 
				size,CHANEL,"Channel",framedChart
		); 
				
		
		chanelBtn.setMargin(new Insets(0, 0, 0, 0));
		chanelBtn.setOpaque(false);
		chanelBtn.setName(CHANEL);
		
		chanelBtn.addActionListener(buttonActionListener);
		drawingBar.add(chanelBtn);
		
		//pulsante fibonacci lines (toggle)	
		fibLinesBtn = ButtonUtil.createToggleButton(
				"fibonacci.gif","fibonacci_down.gif","fibonacci_over.gif", 
				size,FIB_LINES,"Fibonacci lines",framedChart
		); 
				
		fibLinesBtn.setMargin(new Insets(0, 0, 0, 0));
		fibLinesBtn.setName(FIB_LINES);
		fibLinesBtn.setOpaque(false);
		fibLinesBtn.addActionListener(buttonActionListener);
		drawingBar.add(fibLinesBtn);
		
		//pulsante fibonacci time period lines (toggle)	
		fibTimeLinesBtn = ButtonUtil.createToggleButton(
				"fibTimePeriod.gif","fibTimePeriod_down.gif","fibTimePeriod_over.gif", 
				size,FIB_TIME_PERIOD_LINES,"Fibonacci Time Periods",framedChart
		); 
				
		fibTimeLinesBtn.setMargin(new Insets(0, 0, 0, 0));
		fibTimeLinesBtn.setName(FIB_TIME_PERIOD_LINES);
		fibTimeLinesBtn.setOpaque(false);
		fibTimeLinesBtn.addActionListener(buttonActionListener);
		drawingBar.add(fibTimeLinesBtn);
		
		//pulsante gann  (toggle)	
		gannLinesBtn = ButtonUtil.createToggleButton(
				"gannFanLines.gif","gannFanLines_down.gif","gannFanLines_over.gif", 
				size,FAN_GANN_LINES,"Fan Gann lines",framedChart
		); 
				
		gannLinesBtn.setSelected(false);
		gannLinesBtn.setOpaque(false);
		gannLinesBtn.setMargin(new Insets(0, 0, 0, 0));
		gannLinesBtn.setName(FAN_GANN_LINES);
		
		
		gannLinesBtn.addActionListener(buttonActionListener);
		drawingBar.add(gannLinesBtn);
		
		//pulsante fibonacci fan lines (toggle)	
		fibFanLinesBtn = ButtonUtil.createToggleButton(
				"fibFanLines.gif","fibFanLines_down.gif","fibFanLines_over.gif", 
				size,FAN_FIB_LINES,"Fan Fibonacci lines",framedChart
		); 
				
		fibFanLinesBtn.setSelected(false);
		fibFanLinesBtn.setOpaque(false);
		fibFanLinesBtn.setMargin(new Insets(0, 0, 0, 0));
		fibFanLinesBtn.setName(FAN_FIB_LINES);
		
		fibFanLinesBtn.addActionListener(buttonActionListener);
		drawingBar.add(fibFanLinesBtn);
		
		//pulsante rectangle (toggle)	
		rectangleBtn = ButtonUtil.createToggleButton(
				"rettangolo.gif","rettangolo_down.gif","rettangolo_over.gif", 
				size,RECTANGLE_LINES,"Rectangle",framedChart
		); 
				
		rectangleBtn.setMargin(new Insets(0, 0, 0, 0));
		rectangleBtn.setName(RECTANGLE_LINES);
		rectangleBtn.setOpaque(false);
		rectangleBtn.addActionListener(buttonActionListener);
		drawingBar.add(rectangleBtn);
		
		//pulsante ellisse (toggle)	
		ellipseBtn = ButtonUtil.createToggleButton(
				"ellisse.gif","ellisse_down.gif","ellisse_over.gif", 
				size,ELLIPSE_LINES,"Ellipse",framedChart
		); 
				
		ellipseBtn.setMargin(new Insets(0, 0, 0, 0));
		ellipseBtn.setName(ELLIPSE_LINES);
		ellipseBtn.setOpaque(false);
		ellipseBtn.addActionListener(buttonActionListener);
		drawingBar.add(ellipseBtn);
		
		//pulsante label (toggle)	
		labelBtn = ButtonUtil.createToggleButton(
				"text.gif","text_down.gif","text_over.gif", 
				size,LABEL_LINES,"Annotation",framedChart
		); 
				
		labelBtn.setMargin(new Insets(0, 0, 0, 0));
		labelBtn.setName(LABEL_LINES);
		labelBtn.setOpaque(false);
		labelBtn.addActionListener(buttonActionListener);
		labelBtn.setEnabled(true);
		drawingBar.add(labelBtn);
	
	    //line		
		Icon icon2 = StockUtil.loadIcon("separatore.gif");
		// A separator image between the drawing styles and the color and erase controls.
		JLabel line = new JLabel(icon2);
		line.setBackground(framedChart.getBackgroundColor());
		drawingBar.add(line);
		
	    //pulsante color framedChart color	    
	    arrowBtn = new JLabel(StockUtil.loadIcon("smallArrow.gif"));
	    arrowBtn.setBorder(BorderFactory.createLineBorder(framedChart.getBackgroundColor(),1));
	    // On press the arrow shows a gray background; on release it goes back to the host color
	    // and opens the color chooser. Enter and exit are handled by the shared hover listener.
	    arrowBtn.addMouseListener(new MouseAdapter(){
	    	public void mouseEntered(MouseEvent e){
	    		mouseOverListener.mouseEntered(e);
			}
			public void mouseExited(MouseEvent e){
				mouseOverListener.mouseExited(e);
			}
			public void mousePressed(MouseEvent e){
				JLabel s = (JLabel)e.getSource();
				s.setBackground(java.awt.Color.decode("0x83827E"));
				s.setOpaque(true);
			}
			public void mouseReleased(MouseEvent e){
				JLabel s = (JLabel)e.getSource();
				s.setBackground(framedChart.getBackgroundColor());
				s.setOpaque(false);
				showColorChooser();
			}	    	
	    });
	    
		//pulsante color buttons inner color 
		colorLineBtn = new JLabel("");
		colorLineBtn.setOpaque(true);
		colorLineBtn.setBackground(drawColor);
		colorLineBtn.setToolTipText("Change color");
		
		colorLineBtn.setBorder(BorderFactory.createLineBorder(framedChart.getBackgroundColor(),3));
		
		// Releasing the mouse on the swatch resends the current color to every drawer; it does not
		// open the chooser.
		colorLineBtn.addMouseListener(new MouseAdapter(){
	    	public void mouseEntered(MouseEvent e){
	    		mouseOverListener.mouseEntered(e);
			}
			public void mouseExited(MouseEvent e){
				mouseOverListener.mouseExited(e);
			}
			public void mouseReleased(MouseEvent e){				
				colorActionPerformed();
			}
	    });
		
		// The panel holds the swatch in the center and the arrow on the east side.
		colorPanel = StockUtil.createPanelWithInsets(new Insets(0,0,0,0));
		Border emptyBorder = BorderFactory.createLineBorder(framedChart.getBackgroundColor(),1);
		
		// The hover border is a 1-pixel dark/white matte plus a 2-pixel line, 3 pixels on each
		// side. That matches the 3-pixel flat border restored on exit, so the swatch keeps its
		// size. The arrow's two 1-pixel mattes likewise match its 1-pixel flat border.
		mouseOverListener = new MouseAdapter(){
			public void mouseEntered(MouseEvent e){
				colorLineBtn.setBorder(
					BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
				        BorderFactory.createMatteBorder(0,0,1,1,java.awt.Color.decode("0x83827E")),
				        BorderFactory.createMatteBorder(1,1,0,0,java.awt.Color.white)
				    	),
				    	BorderFactory.createLineBorder(framedChart.getBackgroundColor(),2)
				    )
				);
			    arrowBtn.setBorder(
			    	BorderFactory.createCompoundBorder(
			    		BorderFactory.createMatteBorder(0,0,1,1,java.awt.Color.decode("0x83827E")),
				        BorderFactory.createMatteBorder(1,1,0,0,java.awt.Color.white)
				    )
			    );
			}
			
			public void mouseExited(MouseEvent e){
				colorLineBtn.setBorder(BorderFactory.createLineBorder(framedChart.getBackgroundColor(),3));
				arrowBtn.setBorder(BorderFactory.createLineBorder(framedChart.getBackgroundColor(),1));
			}
		};
		
		// Also attached to the panel, so hovering over the gaps around the swatch and arrow
		// highlights them too.
		colorPanel.addMouseListener(mouseOverListener);
		colorPanel.setBorder(emptyBorder);
		colorPanel.setLayout(new BorderLayout(0,0));
		colorPanel.setBackground(framedChart.getBackgroundColor());
		// Uses the add(String, Component) form, which BorderLayout treats as a position
		// constraint.
		colorPanel.add("Center",colorLineBtn);
		colorPanel.add("East",arrowBtn);
		
		drawingBar.add(colorPanel);
		
		// Pulsante erase
		icon = StockUtil.loadIcon("erase.gif");
		eraseBtn = new JButton(icon);		
		eraseBtn.setBorder(BorderFactory.createEmptyBorder());		
		eraseBtn.setToolTipText("Delete selected");
		eraseBtn.setBackground(framedChart.getBackgroundColor());
		eraseBtn.setOpaque(false);
		eraseBtn.setMargin(new Insets(0,0,0,0));
		eraseBtn.setName(ERASE);
		// StockUtil swaps the erase icon for its hover version while the pointer is over the
		// button.
		MouseListener eraseOverListener = StockUtil.createMouseOverButtonListener(eraseBtn,"erase.gif","erase_over.gif");
		eraseBtn.addMouseListener(eraseOverListener);
				
		eraseBtn.addActionListener(
							new ActionListener() {
			                   public void actionPerformed(ActionEvent e) {
			                      // Every drawer is asked to erase its selected decoration.
			                      eraseSelectedDecoration();
								}
			                   }
							);
		
		drawingBar.add(eraseBtn);
		
		// Pulsante erase all
		icon = StockUtil.loadIcon("eraseAll.gif");
		eraseAllBtn = new JButton(icon);		
		eraseAllBtn.setBorder(BorderFactory.createEmptyBorder());		
		eraseAllBtn.setToolTipText("Delete all");
		eraseAllBtn.setBackground(framedChart.getBackgroundColor());
		eraseAllBtn.setOpaque(false);
		eraseAllBtn.setMargin(new Insets(0,0,0,0));
		eraseAllBtn.setName(ERASE_ALL);
		MouseListener eraseAllOverListener = StockUtil.createMouseOverButtonListener(eraseAllBtn,"eraseAll.gif","eraseAll_over.gif");
		eraseAllBtn.addMouseListener(eraseAllOverListener);
		
		eraseAllBtn.addActionListener(
				new ActionListener() {
	               public void actionPerformed(ActionEvent e) {
	                  eraseAllDecorations();
					}
	               }
				);
		
		drawingBar.add(eraseAllBtn);
		
		// The bar is placed NORTH so it keeps its preferred height at the top; the empty label in
		// CENTER takes the remaining space.
		JPanel barContainer = new JPanel(new BorderLayout(0,0));
		barContainer.setBackground(framedChart.getBackgroundColor());
								
		JLabel empty = new JLabel("");
		empty.setBackground(framedChart.getBackgroundColor());
		
		barContainer.add("Center",empty);
		barContainer.add("North",drawingBar);
		
		return barContainer;
	}
	
	
	//setta il colore di sfondo alla toolbar
	protected void setDrawingToolbarBackground(Color c){
		// Only the panel and the bar take the new color c. The swatch and arrow borders are
		// rebuilt from framedChart's background color.
		colorPanel.setBackground(c);
		drawingBar.setBackground(c);
		colorLineBtn.setBorder(BorderFactory.createLineBorder(framedChart.getBackgroundColor(),3));		
		arrowBtn.setBorder(BorderFactory.createLineBorder(framedChart.getBackgroundColor(),1));
	}
	
	
	/**
	 * Pushes the current drawColor to every drawer first, then calls each drawer's own
	 * colorActionPerformed.
	 */
	protected void colorActionPerformed(){
		setDrawColor(drawColor);
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.colorActionPerformed();
		}
	}
	
    /**
     * Recolors the drawing in progress on each drawer: the active interactor if there is one,
     * otherwise the temporary one. The only shown caller passes drawColor.
     */
    protected void setColor(Color color) {
        ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			
			if(dm.getActiveInteractor()!=null)
				dm.getActiveInteractor().setColor(drawColor);
			else if(dm.getTempActiveInteractor()!=null)//interactor temporaneo (durante il disegno)
				dm.getTempActiveInteractor().setColor(drawColor);	
		}
		
		
    }
	
	/**
	 * The chooser colors the swatch while the user picks, but drawColor and the drawers change
	 * only when OK is pressed.
	 */
	protected void showColorChooser(){
		
		//****CHOOSER
        JColorChooser tcc = new JColorChooser();
        tcc.setBackground(framedChart.getConfBackgroundColor());
        tcc.setColor(drawColor);
        tcc.setPreviewPanel(null);
        // Live preview: every change in the chooser's selection recolors the swatch.
        tcc.getSelectionModel().addChangeListener(new ChangeListener(){
        	public void stateChanged(ChangeEvent e) {
        	  Color newColor = tcc.getColor();
        	  colorLineBtn.setBackground(newColor);
        	}
        });

        
    	JPanel preview = new JPanel();
		preview.setBackground(framedChart.getConfBackgroundColor());
		tcc.setPreviewPanel(preview);
		
		
		// OK commits the color through setDrawColor, which updates the field, the swatch and every
		// drawer.
		ActionListener okListner = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				tcc.setVisible(false);
				Color color = tcc.getColor();
				colorLineBtn.setBackground(color);
				setDrawColor(color);				
			}
		};
		
		
		// Cancel repaints the swatch from the unchanged drawColor, which undoes the live preview.
		ActionListener cancelListner = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				tcc.setVisible(false);
				colorLineBtn.setBackground(drawColor);
			}
		};
		
		
		// Reset sets drawColor and the chooser to red directly; the drawers get red only if OK is
		// pressed afterwards.
		ActionListener resetListner = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				colorLineBtn.setBackground(java.awt.Color.red);
				drawColor = java.awt.Color.red;
				tcc.setColor(drawColor);				
			}
		};
		
		// Index 2 is removed before index 1 so the lower index still points to the original second
		// panel. Only the first panel remains.
		AbstractColorChooserPanel objs[] = tcc.getChooserPanels();
		tcc.removeChooserPanel(objs[2]);
		tcc.removeChooserPanel(objs[1]);
		objs[0].setBackground(framedChart.getConfBackgroundColor());
		JDialog dialog = new ColorDialog(framedChart,
				   "Colori", 
				   true ,
				   tcc,
				   okListner , 
				   cancelListner ,
				   resetListner , 
				   framedChart.getConfBackgroundColor(),
				   drawColor);
		
        dialog.setBackground(framedChart.getConfBackgroundColor());
        dialog.show();
        
        
	}
	
	/*
	 * Cambia lo stile di disegno di ultima
	 */
	public void changeDrawStyle(String ds){
		
		
	//Deseleziona il pulsante del vecchio stile
	if(!ds.equals(drawStyle)){
		// Clears the previous style's button. Two separate chains check it, but any one style
		// matches at most one button.
		if(!drawStyle.equals(NONE_STYLE)){
			if(drawStyle.equals(FREE_LINE))
				freeLineBtn.setSelected(false);
			else if(drawStyle.equals(FAN_GANN_LINES))
				gannLinesBtn.setSelected(false);
			else if(drawStyle.equals(FAN_FIB_LINES))
				fibFanLinesBtn.setSelected(false);
			
			if(drawStyle.equals(HORIZONTAL_LINE))
				orizontalLineBtn.setSelected(false);
			else if(drawStyle.equals(CHANEL))
				chanelBtn.setSelected(false);
			else if(drawStyle.equals(FIB_LINES))
				fibLinesBtn.setSelected(false);
			else if(drawStyle.equals(FIB_TIME_PERIOD_LINES))
				fibTimeLinesBtn.setSelected(false);			
			else if(drawStyle.equals(RECTANGLE_LINES))
				rectangleBtn.setSelected(false);
			else if(drawStyle.equals(ELLIPSE_LINES))
				ellipseBtn.setSelected(false);
			else if(drawStyle.equals(LABEL_LINES))
				labelBtn.setSelected(false);
		}
		
		//cambia stile a ciascun chart drawer
		ChartDrawingManager dm = null;
		// Every drawer gets the new style before drawStyle records it.
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.changeDrawStyle(ds);
		}
		
		// All of this block, including the automatic color step, runs only when ds differs from
		// the current style, so picking the same style again does not move to the next color.
		drawStyle = ds;		
		//assesengna colore
		if(automaticColor && ds!=NONE_STYLE){
			// The counter wraps around the table: with five colors, the sixth change (counter 5)
			// uses index 0 again.
			drawColor = StockColors.COLOR_CHOOSER[indicatorCounter%StockColors.COLOR_CHOOSER.length];
			// setDrawColor updates the swatch and the drawers; setColor also recolors any
			// interactor still being drawn.
			setDrawColor(drawColor);
			setColor(drawColor);
			colorLineBtn.setBackground(drawColor);
			indicatorCounter++;
		}
		
	}
	
	}
	
	/*
	 * ferma il disegno su tutti i chart drawer
	 */
	public void stopDraw(){
		// Called before charts are added or removed and before a full save.
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.stopDraw();
		}
	}
	
	/*
	 * dispose totale dei chart
	 */
	public void disposeAll(){
		// Disposes each chart but leaves both lists and their drawers unchanged.
		for(Object obj : chartsVector){
			if(obj!=null){
				((IlvChart)obj).dispose();
			}
		}
	}
		
	/**
	 * Every drawer is asked to erase all of its decorations.
	 */
	protected void eraseAllDecorations(){
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.eraseAllDecorations();
		}
	}
	
	/**
	 * Uses colorLineBtn, so the toolbar must already exist; setParameters reaches this method too.
	 */
	protected void setDrawColor(Color c){
		drawColor = c;
		colorLineBtn.setBackground(c);
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.setDrawColor(c);
		}
	}
	
	/**
	 * Every drawer is asked to drop all of its drawing interactors.
	 */
	protected void eraseAllDrawingInteractors(){
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.eraseAllDrawingInteractors();
		}
	}
	
	//*************CANCELLA OGGETTO SELEZIONATO*********************//
	protected void eraseSelectedDecoration(){
		// Every drawer is asked to erase its selected decoration; this is the erase button's
		// action.
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.eraseSelectedDecoration();
		}
	}
	
	
	//*************COPY OGGETTO SELEZIONATO*********************//
	protected void copySelectedDecoration(){
		// Every drawer is asked to copy its selected decoration.
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm= (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.copySelectedDecoration();
		}
	}	
	
    
    /*
     * Ritorna i parametri del drawingManager in hastable
     */
	public Hashtable getParameters(Hashtable parameters,boolean isTemplate){
		// A full save stops drawing, then stores each drawer's result under "CHART_" plus its
		// index; two charts give CHART_0 and CHART_1. Each drawer also receives the table and its
		// index. A template save stores only the two settings below.
		if(!isTemplate){
			
			// ferma il disegno
			stopDraw();
			
			//put dei parametri dei singoli chart drawers con tag unico per ciascuno
			ChartDrawingManager dm = null;
			for(int i=0;i<chartDrawers.size();i++){
				dm= (ChartDrawingManager)chartDrawers.elementAt(i);
				parameters.put(
						"CHART_"+i,
						dm.getParameters(parameters,i)
				);
			}
		}
				
		// Both values are saved as strings. getRGB includes alpha, so opaque red is saved as
		// "-65536".
		parameters.put(DM_AUTOMAIC_COLOR_FLAG,""+automaticColor);
		
		if(drawColor!=null)
			parameters.put(DM_DRAWING_COLOR,""+drawColor.getRGB());
		
		
		return parameters;
	}
	
	
	/**
	 * A full restore erases everything, resets the style to NONE, then lets drawer i read its own
	 * data. This assumes the charts are in the same order as when they were saved.
	 */
	public void setParameters(Hashtable hash,boolean isTemplate){
		String value;
		
		if(!isTemplate){
			
			// cancella tutti
			eraseAllDecorations();
			
			//setta lo stile a none
			changeDrawStyle(NONE_STYLE);
			
			//set del singolo chartDraweer
			for(int i=0;i<chartDrawers.size();i++){
				((ChartDrawingManager)chartDrawers.elementAt(i)).setParameters(hash,i);
			}
		}
		
		value = 			
				(String)hash.get(DM_DRAWING_COLOR);		
		
		if( value!=null) {
			// parseInt throws NumberFormatException on a value that is not an integer. new
			// Color(int) drops alpha, so "-65536" comes back as opaque red.
			int rgb = Integer.parseInt(value);
			setDrawColor(new Color(rgb));
		}
		    
		value = 			(String)hash.get(DM_AUTOMAIC_COLOR_FLAG);		
		if( value!=null) {
			// Any value other than "true", ignoring case and spaces, turns automatic color off.
			this.automaticColor = value.trim().equalsIgnoreCase("true");
		}
		
    }
	
	
	/**
	 * Enables or disables drawing on every drawer.
	 */
	public void setDrawingEnabled(boolean enabled){		  
		ChartDrawingManager dm = null;
		for(int i=0;i<chartDrawers.size();i++){
			dm = (ChartDrawingManager)chartDrawers.elementAt(i);
			dm.setDrawingEnabled(enabled);
		}
	}
	
	
	/**
	 * Sets each decoration's visibility, not its enabled state; each list item must be an
	 * IlvChartDecoration or the cast fails.
	 */
	private void setDecorationsEnabled(List decoretions, boolean enabled) { 
		Iterator iter = decoretions.iterator();
		while ( iter.hasNext() ) {
			IlvChartDecoration dec = (IlvChartDecoration) iter.next();
			dec.setVisible(enabled);
		}	 
	 }
	
	
	//formattazione
    public void setMaximumFractionDigits(int num){
    	// Zero or a negative count gives the pattern "#" with no decimals. num=3 gives "#.###", so
    	// 2.71828 formats as "2.718".
    	if(num <= 0){
    		decimalFormat.setMaximumFractionDigits(0);
    		decimalFormat.applyPattern("#");
    	}else{
    		StringBuffer pattern = new StringBuffer("#.");
    		for(int i=0;i<num;i++) pattern.append("#");
    		decimalFormat.setMaximumFractionDigits(num);
    		decimalFormat.setMinimumFractionDigits(num);
    		decimalFormat.applyPattern(pattern.toString());
    	}
    }
	
	/**
	 * Same as the two-argument version with active set to false.
	 */
	public IlvChartDecoration isOverDecoration(MouseEvent e){
		return isOverDecoration(e,false);
	}	
	
	//controlla da tutti i drawer se e' su una decorazione
	public IlvChartDecoration isOverDecoration(MouseEvent e, boolean active){
		// Only the drawer whose chart area sent the event is asked, using the event's point as it
		// is. The loop stops at the first decoration found.
		Point p = e.getPoint();		
		IlvChartDecoration result = null;		
		for(int i=0;i<chartDrawers.size() && result==null;i++){
			ChartDrawingManager cdm = (ChartDrawingManager) chartDrawers.elementAt(i);			
			if(e.getSource()==cdm.getOwnerChart().getChartArea()){
				result= ((ChartDrawingManager)chartDrawers.elementAt(i)).isOverDecoration(p,active);
				
			}
		}		
		return result;
	}	
	
	//flag colore automatico
	public void setAutomaticColor(boolean p){
		// Does not reset indicatorCounter, so turning the flag back on continues from the last
		// color used.
		automaticColor = p;
	}
	public boolean getAutomaticColor(){
		return automaticColor;
	}
	
	
	
} //fine drawing manager
