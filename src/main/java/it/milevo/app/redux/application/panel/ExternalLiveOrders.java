/*
 * Shows the working orders of one instrument in a table where each order's quantity and price can
 * be edited as drafts and then sent as an order modification. Building the panel resolves the
 * instrument and its tick rules, builds the popup and table, and calls refresh, which loads the
 * current orders through OrdersListener and subscribes it to the order manager. Columns 6 and 8
 * show drafts kept per order id in quantityHT and pricesHT, not the order fields. The drafts
 * change through the cell editor, the spin buttons and the repeat timer, and are reset by every
 * incoming update. Rows whose status leaves the live set are removed two seconds later on a
 * separate thread.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExtractWindow;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsOrderChooserWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OrderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.ScrollBarUI;

public class ExternalLiveOrders extends ExtractPanel{
	
	/**
	 * Model column indexes of the draft quantity and price. A spin press stores one of them in
	 * scrollCol, and ScrollListener compares scrollCol with them to decide whether a tick steps
	 * the quantity or the price.
	 */
	protected int QTA_COLUMN = 6;
	protected int PZO_COLUMN = 8;
	
	/**
	 * View column indexes of the quantity and price spin buttons.
	 */
	protected int QTA_SPIN_COLUMN = 7;
	protected int PZO_SPIN_COLUMN = 9;
		
	/* anagrafica dello strumento */
	protected DataI anag = null;
	
	/* background e foreground */
	protected Color bgColor;
	/**
	 * The conf colors and df style every popup menu item, while bgColor paints the panel, the
	 * scroll pane and the header gradient.
	 */
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font df;
	
	/**
	 * Read from the "Order" table graphics in the constructor and read again by reloadGraphics,
	 * which then reapplies them to the table.
	 */
	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableODDFGColor;
	protected Color tableFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	
	protected Font contentFont;
	protected Font headerFont;
	
	/**
	 * Holds the appl argument, but the OrdersListener built just before it uses appl directly, so
	 * the listener does not depend on this field being set.
	 */
	protected Application application;
	/**
	 * Gives the popup's screen offset and is closed by CloseAction. reloadGraphics casts it to
	 * ExtractWindow and resizes it.
	 */
	protected JInternalFrame ownerFrame;
	
	/**
	 * The instrument whose orders are listed. It stays null when params[0] is null or the text
	 * "null", addItem replaces it, and getParameters returns it.
	 */
	private String stockInstrumentId;
	
	/**
	 * The popup recomputes which actions are enabled each time it is shown. popupListener is added
	 * to and removed from the table together with it.
	 */
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	
	/**
	 * Kept in a field so that onClose can remove the same instance that createTable added.
	 */
	protected MouseAdapter tableMouseListener;

	// popupmenu operations
	protected ActionTemplate deleteOrder;
	/**
	 * modifyOrder must exist before createTable runs, because the table receives it as an action.
	 * deleteOrder and closeAction are built later, in createPopupMenu.
	 */
	protected ActionTemplate modifyOrder;
	protected ActionTemplate closeAction;
	
	/* main panel */
	protected JPanel mainPanel;
	
	/* tabella e chiamate di popolamento */
	protected TableDataChangeHighlighter dataChangeHighlighter;
	/**
	 * These three are rebuilt together by createTable. The data source also stores the draft
	 * values through the MixTableDataSource subclass.
	 */
	protected Table table;
	protected TableFormat tableFormat;
	protected TableDataSource tableDataSource;
	
	/**
	 * Created first in the constructor and kept for the panel's lifetime. refresh unsubscribes and
	 * resubscribes this same instance, and onClose unsubscribes it.
	 */
	protected OrdersListener ordersListener;
	
	protected JScrollPane tableScrollPane;
		
	protected TableGraphics tableGraphics;
	
	/**
	 * Status colour table from the fonts and colours settings, handed to the String cell renderer.
	 */
	protected Hashtable<String,Color> orderStatusColor;
	
	/**
	 * Draft price per order id, read back as column 8. A missing entry is stored as 0.0 the first
	 * time the column is read.
	 */
	protected Hashtable<Number,Number> pricesHT = new Hashtable<Number,Number>();
	/**
	 * Draft quantity per order id, read back as column 6. A missing entry is stored as Integer 0
	 * on first read, and values are stored as Integer.
	 */
	protected Hashtable<Number,Number> quantityHT = new Hashtable<Number,Number>();
	/**
	 * Last dynamic tick found for each order id. Raising a price probes with this step before
	 * looking up the tick at the probed price, and any setValueAt on column 8 refreshes the entry.
	 */
	protected Hashtable<Number,BigDecimal> lastDyntick = new Hashtable<Number,BigDecimal>();
		
	 /*Serie de attributi que hay que incrementar */
	protected Timer scrollTimer;
	/**
	 * View row and model column of the spin button being held. The step methods convert the row to
	 * the model themselves.
	 */
	protected int scrollRow = 0;
	protected int scrollCol = 0;
	/**
	 * SCROLL_DIRECTION_UP when the press fell in the upper half of the cell, which steps up.
	 * Otherwise it is SCROLL_DIRECTION_DOWN, which steps down.
	 */
	protected int scrollDirection = 0;
	public static final int SCROLL_DIRECTION_UP = 0;
	public static final int SCROLL_DIRECTION_DOWN = 1;
	/**
	 * Counts repeat ticks since the last press. Once it passes 10, ScrollListener cuts the timer
	 * delay from 200 ms to 5 ms, and mouseReleased resets both values.
	 */
	protected int scrollTimes = 0;
	/**
	 * Null when no instrument was given. It maps a price to its dynamic tick through the anag
	 * record's tick map, the clock and the tick exceptions.
	 */
	protected DynamicTickDecoder dynamicTickDecoder;
		
	/**
	 * Opens the fonts and colours chooser for "Order". reloadGraphics hands it the new
	 * tableGraphics, so the chooser edits the current object.
	 */
	protected DetachSingleInternalWindowAction confAction;
	
	/**
	 * Crea il pannello degli ordini attivi di uno strumento.
	 * 
	 * @param appl
	 *          Applicazione padre di questo pannello.
	 * @param params
	 *          Lista della configurazione
	 * @param owner
	 *          Frame interno di appartenenza
	 */
	public ExternalLiveOrders(Application appl, Object[] params, JInternalFrame owner) {
		
		//applicazione
		ordersListener = new OrdersListener(appl);
		application = appl;
		
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		
		//prende il codice dell'istrumento dal parametro
		if(params[0]!=null && !params[0].equals("null"))
			stockInstrumentId = (String) params[0];
		
		//ottiene il riferimento alla finestra di appartenenza
		ownerFrame = owner;
		
		//ottiene la descrizione con alcuni campi dell'anagrafica
		if(stockInstrumentId!=null){
			// Runs only when an instrument is known. Without one, anag and dynamicTickDecoder stay
			// null until addItem supplies an id.
			anag =application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
			// Field 37 of the anag record is the price format code, which selects the tick map
			// used for price steps.
			String priceformatCode = (String) anag.getFieldValue(37);
			dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),application.getClockManager(),anag,application.getStockAnagManager().getTickExceptions());
		}
		
		//costruisce l'oggetto che contiene i parametri grafici della tabella
		tableGraphics = application.getFontsColors().getTableGraphic("Order");
		orderStatusColor = application.getFontsColors().getOrderStatusColor();
		
		//prende i colori base
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		//prende i font base
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		//crea il popup menu
		popup = new JPopupMenu() {
      // Before each display, Cancel is enabled only for a single selected cell whose order field
      // 14 equals 1. Modify is enabled for any single selected cell unless modification is
      // disabled for the whole application.
      public void show(Component invoker, int x, int y) {
      	if(invoker instanceof Table){
      		Table t = (Table)invoker;
      		int row = t.getSelectedRow();
      		boolean enable = row>=0;
      		boolean cancelEnable = enable;             
      		if ( enable ) {         	
          	int[] cols = t.getSelectedColumns();
          	int[] rows = t.getSelectedRows();
          	enable = (cols.length==1 && rows.length==1);
          	cancelEnable = enable ;
          	if(cancelEnable){
          		// The selected row is a view row, so it is converted before reading field 14 from
          		// the model data.
          		Number allowCancel = (Number)tableDataSource.getDataSource().getRowData(t.convertViewRowToModel(row)).getFieldValue(14);
          		cancelEnable = allowCancel!=null && allowCancel.intValue() == 1;
          	}                                       
          }                                                        
      		deleteOrder.setEnabled(cancelEnable);
      		boolean disable = application.getDisableModifyOrder();
      		modifyOrder.setEnabled(enable&&!disable);
      	}
      	// Keeps the popup inside the desktop pane. cy is the menu's bottom edge in desktop
      	// coordinates; for example y 300, menu height 120, frame y 200 and header 20 give 640, and
      	// on a 600-pixel desktop y moves up to 260. A horizontal overflow instead moves x left by
      	// the full menu width.
      	Dimension dim = popup.getPreferredSize();
      	Point loc = ownerFrame.getLocation();
      	int cy = y + dim.height + loc.y + table.getTableHeader().getSize().height;
      	int cx = x + dim.width + loc.x;
      	Dimension tot = application.getDesktopPaneDimension();
        boolean flagy = tot.height>=cy; 
        boolean flagx = tot.width>=cx; 
        if(!flagy)
        	y-=(cy-tot.height);
        if(!flagx)
        	x-=dim.width;
      	super.show(invoker, x, y);
      }
	   };
		popupListener = new PopupListener(popup);
	
		//pannello di appartenenza
		setLayout (new BorderLayout(0, 0));
		setBackground(bgColor);
		
		// Built before createMainPanel because createTable passes it into the DragSourceTable
		// action array.
		modifyOrder = new ActionModifyOrder(application.getResourceString("MODIFY_LABEL"));
		add("Center",createMainPanel());
		
		createPopupMenu();
		
		// dataChangeHighlighter is created inside createTable, so it can be started only after
		// createMainPanel has returned.
		dataChangeHighlighter.start();
		ScrollListener scrollListener = new ScrollListener();
		// Repeats spin steps every 200 ms while a spin button is held. Presses can only arrive
		// after construction ends, so it exists before the mouse handlers read it.
		scrollTimer = new Timer(200,scrollListener);	
}

	/**
	 * Menu order is Cancel, Modify with its F7 accelerator, a separator, fonts and colours, then
	 * Close. Each item takes the conf colours and the default font.
	 */
	protected void createPopupMenu(){
		//inizializza il popup menu
		JMenuItem menuItem = null;
		deleteOrder = new ActionDeleteOrder(application.getResourceString("LOWER_DELETE_ORDERS"));
		menuItem = new JMenuItem(deleteOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		menuItem = new JMenuItem(modifyOrder);
		KeyStroke keyStroke = modifyOrder.getKeyStroke();
		if (keyStroke!=null)
			menuItem.setAccelerator (keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));
		
		//azione che permette di modificare il frame
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),application,FontsColorsOrderChooserWindow.class,null,"Order");
		// The chooser receives the same tableGraphics object this panel paints from.
		// reloadGraphics sets these parameters again after the object is replaced.
		confAction.setConstructorParameters(new Object[]{application,tableGraphics,"Order","Order"});
		confAction.setPoint(new Point(0,0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		popup.add(configuraItem);
		
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"),application,ownerFrame);
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke!=null)
			menuItem.setAccelerator (keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	}	
	
	/**
	 * Crea il pannello contenente la tabella.
	 * 
	 * @return il pannello principale
	 */
	public JPanel createMainPanel(){
		// Wraps the scroll pane from createTable in a panel with zero insets and a BorderLayout.
		mainPanel = GraphicUtil.createPanelWithInsets (new Insets(0,0,0,0));
		mainPanel.setLayout (new BorderLayout(0, 0));
		mainPanel.setBackground(bgColor);
		mainPanel.add("Center",createTable());			
		mainPanel.setBackground(bgColor);
		return mainPanel;
	}
	
	/**
	 * Crea la tabella vera e propria.
	 * 
	 * @return lo scroll pane contenente la tabella
	 */
	@SuppressWarnings("serial")
	protected JScrollPane createTable() {
		
		//ottiene la struttura richiesta
		tableFormat = application.getTableFormat("LiveOrders");
		
		// Only true when the table is built again. The old data source stops feeding the table and
		// the listener is unsubscribed before both are replaced.
		if (tableDataSource!=null) {
			tableDataSource.removeTableModelListener(table);
			application.getOrderManager().removeListner(ordersListener);
		}

		// MixTableDataSource serves columns 6 and 8 from the draft tables instead of the order
		// record.
		tableDataSource = new MixTableDataSource(tableFormat,application.getDataFormat("Order"),application);
		
		table = new DragSourceTable(tableDataSource,tableFormat,true,CustomTableCellRenderer.ALLOW_SELECTION,true,new ActionTemplate[]{modifyOrder});
		table.addMouseListener(popupListener);
		
		// The editor field accepts only digits, comma and dot and uses the application's
		// four-digit decimal format.
		NumberField field = new NumberField (application.getDecimal4digitFormat(), 9, "0123456789,.");
		// A single click starts editing, so one click on a quantity or price cell opens the
		// editor.
		NumberCellEditor defaultEditor = new NumberCellEditor(field);
		defaultEditor.setClickCountToStart (1);
		// While a Price or Quantity cell is being edited, a right click on the editor steps the
		// value up and any other button steps it down. The new value stays in the field until
		// editing is committed.
		field.addMouseListener(new MouseAdapter () {
	    public void mousePressed (MouseEvent e) {
				int editRow = table.getEditingRow();
				int selectCol = table.getSelectedColumn();
				TableDataI dataSource = tableDataSource.getDataSource();
	    	if(dataSource!=null){
	    		DataI order = dataSource.getRowData(editRow);
				int modelColumn = table.convertColumnIndexToModel(selectCol);
				String columnName = "";
				if ( modelColumn>-1 ) { //estraila colonna corrente analizza il comportamento di inserimento dati                      
				  	columnName = tableFormat.getColumn(modelColumn).getColumnName();	                  
				  	Number number =null;
						if(columnName.equals("Price") && order!=null){					
							// Field 9 of anag is the static tick, used whenever no dynamic tick is
							// found. For example, with tick 0.01, no stored dynamic tick and value
							// 1.50, a right click probes 1.51; if the decoder returns null for
							// 1.51, the result is 1.51.
							BigDecimal tick = (BigDecimal)anag.getFieldValue(9);
							Number orderId = (Number)order.getFieldValue(0);
							BigDecimal dynTick = lastDyntick.get(orderId);						
							BigDecimal value = DynamicTickDecoder.numberToBigDecimal(field.getNumber());
							if(SwingUtilities.isRightMouseButton(e)){							
								BigDecimal temp = value;
								temp = temp.add(dynTick==null?tick:dynTick);
								dynTick = dynamicTickDecoder.findDinamicTick(temp);								
								value = value.add(dynTick==null?tick:dynTick);
								if(dynTick!=null)
									lastDyntick.put(orderId,dynTick);						
							}
							else{						
								// A step down happens only when the value is at least one static
								// tick. The dynamic tick is looked up at the current value, not at
								// the lower price.
								if((field.getNumber()).doubleValue()>= tick.doubleValue()){
									BigDecimal temp = value;
									dynTick = dynamicTickDecoder.findDinamicTick(temp);									
									value = temp.subtract(dynTick==null?tick:dynTick);
									if(dynTick!=null)
										lastDyntick.put(orderId,dynTick);
								}
							}													
							if(value!=null)
								field.setNumber(value);									
						}
						else if(columnName.equals("Quantity") && order!=null){											
							// The quantity step comes from the user setup for this instrument. For
							// example, with step 100 and value 250, a left click gives 150, and a
							// right click gives 350.
							Number inc = application.getUserSetup().getAddedQuantityFromAnag(anag);
							Number value = null;										
							if(SwingUtilities.isRightMouseButton(e))								
								value = DynamicTickDecoder.sum(field.getNumber(),inc);									
							else if((field.getNumber()).doubleValue()>= inc.doubleValue())
								value = DynamicTickDecoder.subtract(field.getNumber(),inc);
							if(value!=null)
								field.setNumber(value);									
						}
				}	                            
			}
	    }
	  });
		
		// One editor serves the String, Integer, Long and Double columns, so every editable cell
		// shares the spin-on-click behaviour.
		table.setDefaultEditor(String.class, defaultEditor);
		table.setDefaultEditor(Integer.class, defaultEditor);
		table.setDefaultEditor(Long.class, defaultEditor);
		table.setDefaultEditor(Double.class, defaultEditor);

		// String cells are coloured through orderStatusColor, the status colour table from the
		// fonts and colours settings.
		table.setDefaultRenderer(String.class,new OrderTableCellRenderer(tableFormat,orderStatusColor,2,CustomTableCellRenderer.ALLOW_SELECTION,application));
		
		((DragSourceTable)table).setDragParameters(5, 0);
		// Watches the format's monitored columns and flashes changed cells using the user's mono
		// or two colour setup.
		dataChangeHighlighter = new TableDataChangeHighlighter(this,table,tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
		dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),new Color(application.getUserSetup().getBiColor1()),new Color(application.getUserSetup().getBiColor2()));

		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.setFont(contentFont);
		// Row height is the font size plus 8, so a 12-point font gives 20-pixel rows, the height
		// used in getDimension's example.
		table.setRowHeight(contentFont.getSize()+8);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,bgColor,headerMiddleBGColor));
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
		table.setGridColor(headerBGColor);
		table.setBorder(BorderFactory.createLineBorder(Color.white));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		
		//RENDERER CENTRALE PER LA TABELLA
		CustomTableCellRenderer r = new CustomTableCellRenderer(tableFormat,0,CustomTableCellRenderer.ALLOW_SELECTION,application){
			public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column){
				Component comp=super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
				if(column==0 && tableDataSource.getDataSource()!=null){
					DataI order = tableDataSource.getDataSource().getRowData(row);
					String oper = (String)order.getFieldValue(24);
					String canc = (String)order.getFieldValue(16);
					
					// Field 16 is the cancel state. Any value other than null or "NOR" is shown
					// through its ID_CS_ resource; otherwise the text says no cancel was
					// requested.
					if(canc!=null && !canc.equals("NOR"))
						canc =application.getResourceString("ID_CS_"+canc);
					else
						canc = application.getResourceString("NO_CAN_REQ_LABEL");
					
					String account = application.getUserManager().getDescFromAccountId(oper);
					String sign = (String)order.getFieldValue(3);
					// Tooltip: field 1, then the side name from field 3, then the account
					// description for field 24 (or the raw id if none is found), then the cancel
					// text.
					String tooltipText= ""+order.getFieldValue(1)+" - "+application.getResourceString("ID_OS_"+sign)+" - "+(account==null?oper:account)+(canc==null?"":" - "+canc);
					((JLabel)comp).setToolTipText(tooltipText);
				}
				return comp;
				
			}
		};
		
		table.setCenterRender(r);		
		
		// A press on a spin cell starts the repeat timer, a click applies one step, and a release
		// stops the timer and handles the cancel and modify button columns.
		tableMouseListener = new MouseAdapter() {
	      public void mousePressed(MouseEvent e) {	          	

	        if (SwingUtilities.isLeftMouseButton(e)) {	        		
	          Point p = e.getPoint();
	          int col = table.columnAtPoint(p);
	          int row = table.rowAtPoint(p);
	          //ANALISI DEL COMPORTAMENTO DELLE CELLE IN QUALSIASI COLONNA ...
						TableDataI dataSource = tableDataSource.getDataSource();
			      if(dataSource!=null){
			      	int modelColumn = table.convertColumnIndexToModel(col);
			                        table.convertViewRowToModel(row);
			                          String columnName = "";
			                          if ( modelColumn>-1 ) { //estraila colonna corrente analizza il comportamento di inserimento dati                      
			                              columnName = tableFormat.getColumn(modelColumn).getColumnName();
			                              //avvia lo scorrimento continuo dei pulsanti spin
			                              if(columnName.equals("spinbutton1")){
		                              	// Finds which half of the row was hit. With 20-pixel rows
		                              	// and row 3, the row starts at 60, so y 67 gives an offset
		                              	// of 7, below 10, which means up.
		                              	int h = table.getRowHeight();
		                              	int th = h * row;
		                              	int ph = e.getPoint().y-th;		                              		
		                              	scrollCol = QTA_COLUMN;
		                              	scrollRow = row;
		                              	if(ph<h/2)
		                              		scrollDirection = SCROLL_DIRECTION_UP;
		                              	else
		                              		scrollDirection = SCROLL_DIRECTION_DOWN;	                              	
		                              	// The timer's first tick arrives only after its 200 ms
		                              	// delay, so a quick click is handled by mouseClicked
		                              	// alone.
		                              	scrollTimer.start();
		                              }else if(columnName.equals("spinbutton2")){
		                              	int h = table.getRowHeight();
		                              	int th = h * row;
		                              	int ph = e.getPoint().y-th;		                              		
		                              	scrollCol = PZO_COLUMN;
		                              	scrollRow = row;
		                              	if(ph<h/2)
		                              		scrollDirection = SCROLL_DIRECTION_UP;
		                              	else
		                              		scrollDirection = SCROLL_DIRECTION_DOWN;
		                              	scrollTimer.start();
			                              }
			     }
	        }				
	      }
	      }
	      // One step per click on a spin cell: the upper half increases and the lower half
	      // decreases. Column spinbutton1 steps the quantity and spinbutton2 steps the price.
	      public void mouseClicked(MouseEvent e){
	      	if (SwingUtilities.isLeftMouseButton(e)) {	        		
	          Point p = e.getPoint();
	          int col = table.columnAtPoint(p);
	          int row = table.rowAtPoint(p);
	          //ANALISI DEL COMPORTAMENTO DELLE CELLE IN QUALSIASI COLONNA ...
						TableDataI dataSource = tableDataSource.getDataSource();            
			      if(dataSource!=null){
			      	int modelColumn = table.convertColumnIndexToModel(col);
			                        	table.convertViewRowToModel(row);
			                          String columnName = "";
			                          if ( modelColumn>-1 ) { //estraila colonna corrente analizza il comportamento di inserimento dati                      
			                              columnName = tableFormat.getColumn(modelColumn).getColumnName();
			                              //metà superiore della cella incrementa, metà inferiore decrementa
			                              if(columnName.equals("spinbutton1")){
		                              	int h = table.getRowHeight();
		                              	int th = h * row;
		                              	int ph = e.getPoint().y-th;
		                              	if(ph<h/2)
		                              		increaseQuantity(row);
		                              	else                             		
		                              		decreaseQuantity(row);
		                              	
		                              }
		                              else if(columnName.equals("spinbutton2")){
		                              	int h = table.getRowHeight();
		                              	int th = h * row;
		                              	int ph = e.getPoint().y-th;		                              		
		                              	scrollCol = PZO_COLUMN;
		                              	scrollRow = row;
		                              	if(ph<h/2)
		                              		increasePrice(row);
		                              	else                             		
		                              		decreasePrice(row);		                              	
			                              }
			     }
	        }
				}
	      }
	      // Any left release stops the repeat, even when the release lands outside the spin cell.
	      public void mouseReleased(MouseEvent e) {	          	

	        if (SwingUtilities.isLeftMouseButton(e)) {	        		
	          // Any left release stops the spin repeat, wherever it lands. The count and the
	          // 200 ms delay are reset for the next press.
	          scrollTimer.stop();
	          scrollTimes=0;
	          scrollTimer.setDelay(200);
	          Point p = e.getPoint();
	          int col = table.columnAtPoint(p);
	          int row = table.rowAtPoint(p);
	          //ANALISI DEL COMPORTAMENTO DELLE CELLE IN QUALSIASI COLONNA ...
						TableDataI dataSource = tableDataSource.getDataSource();            
			      if(dataSource!=null){
			      	int modelColumn = table.convertColumnIndexToModel(col);
			                        int modelRow = table.convertViewRowToModel(row);
			                          String columnName = "";
			                          if ( modelColumn>-1 ) { //estraila colonna corrente analizza il comportamento di inserimento dati                      
			                              columnName = tableFormat.getColumn(modelColumn).getColumnName();
										                  //se l'elemento è il pulsante per la cancellazione della riga ...
			                              if(columnName.equals("deleteOrder")){
			                                  // Cancel is attempted only when field 14 equals 1.
			                                  // The order id (field 0) and number (field 1) are
			                                  // passed on.
			                                  Number allowCancel = (Number)dataSource.getRowData(modelRow).getFieldValue(14);
			                                  if(allowCancel!=null && allowCancel.intValue() == 1){
			                                      Number orderId = (Number)dataSource.getRowData(modelRow).getFieldValue(0);
			                                      Number orderNum = (Number)dataSource.getRowData(modelRow).getFieldValue(1);
			                                      deleteOrder(orderId,orderNum,allowCancel);
			                                  }
			                              }                              
			                              else if(columnName.equals("modify")){
			                              	// modifyOrder receives the model row, the index it
			                              	// uses to read the drafts.
			                              	modifyOrder(dataSource.getRowData(modelRow),modelRow);
			                              }

			     }
	        }				
	      }
	      }
	};
		
	table.addMouseListener(tableMouseListener);	
	
	// The data source gets a reference to the table it feeds.
	tableDataSource.setTable(table);
	
	tableScrollPane = new JScrollPane(table);	
	tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
	tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),bgColor));
	tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),bgColor));
	tableScrollPane.setBackground(bgColor);
	tableScrollPane.getViewport().setBackground(bgColor);
	
	// Starts the first load. Until the worker finishes, the table has no rows.
	refresh();
	return tableScrollPane;
	}
		
	/**
	 * Loading data before subscribing means later updates apply to the rows already there. The
	 * highlighter is stopped for the reload, so the bulk reload does not flash as changes.
	 */
	protected void refresh(){
		InternalWindowSwingWorker<Void,Object> worker = new InternalWindowSwingWorker<Void,Object>(){
			@Override
			protected Void doInBackground() throws Exception {

				dataChangeHighlighter.stop();
				// toglie il listner se questo e` un refresh
				if (tableDataSource != null) {
					application.getOrderManager().removeListner(ordersListener);
				}
				// Reads anag again, because addItem may have changed the instrument. Field 1 is
				// the symbol the search filters on.
				anag =application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
				String symbol = (String)anag.getFieldValue(1);
				
				// Filters on the symbol only. The other three criteria are null.
				OrdersFilterData ordersFilterData = new OrdersFilterData(symbol,null,null,null);
				TableDataI data = ordersListener.getData(ordersFilterData);
				ordersListener.setData(data);
				// Updates from the order manager arrive after this through ordersListener.update
				// and insertRow.
				application.getOrderManager().subscribeOrders(ordersListener,ordersFilterData);
				
				dataChangeHighlighter.start();
				return null;
			}
			
			
		};
		worker.executeEhanced();
	}
	
	/**
	 * Does the same reload as refresh, but synchronously with a wait cursor. Any exception
	 * restores the cursor and goes to the application's handler.
	 */
	protected void refresh_old(){
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			dataChangeHighlighter.stop();		
			// toglie il listner se questo e` un refresh
			if(tableDataSource!=null)
				application.getOrderManager().removeListner(ordersListener);
			anag =application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
			String symbol = (String)anag.getFieldValue(1);
	
			OrdersFilterData ordersFilterData = new OrdersFilterData(symbol,null,null,null);
			TableDataI data = ordersListener.getData(ordersFilterData);
			ordersListener.setData(data);
			application.getOrderManager().subscribeOrders(ordersListener,ordersFilterData);
			dataChangeHighlighter.start();
			setCursor(Cursor.getDefaultCursor());
		}
		catch (Exception e) {
			setCursor(Cursor.getDefaultCursor());
			application.handleException(e);
		}
	}
		
	/**
	 * Procedura per la cancellazione di un ordine inviato.
	 * 
	 * @param orderId
	 *          codice dell'ordine
	 * @param orderNumber
	 *          numero dell'ordine
	 * @param allowCancel
	 *          indica se l'ordine e` cancellabile
	 */
	protected void deleteOrder(Number orderId,Number orderNumber,Number allowCancel){
		

		// Nothing happens without an order number or when allowCancel is 0. The confirmation
		// dialog appears only when the user setup asks for it, and declining it sends nothing.
		if(orderNumber != null && allowCancel.intValue() != 0){
			boolean result = true;
			
			if (application.getUserSetup().getShowCancelMsg()) {
				String text = application.getResourceStringParameter(
						"DELETE_ORDER_WARNING",orderNumber);
				result = application.showCancelOrderDialog(text,
						application.getResourceString("UPPER_DELETE_ORDER"),null);
			}
			
			if(result){
				// The cancel request goes by order id, not by the number shown in the dialog.
				application.getOrderEntryManager().deleteOrder(orderId);
			}
		}
	}

	/**
	 * row must be a model row, because the drafts are read through tableDataSource. Every rejected
	 * case shows a dialog instead of sending.
	 */
	protected void modifyOrder(DataI order,int row){
		if( order != null){
			// Server time and last round trip are taken first, before any dialog, so they reflect
			// the moment of the request.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			String status = (String)order.getFieldValue(15);
			// Only orders in status PND or ACM can be modified, and only when field 16 (the cancel
			// state) is null, "NOR" or "REJ".
			if(status != null && (status.equals("PND")|| status.equals("ACM"))){
				String cancelStatus = (String)order.getFieldValue(16);
				if(cancelStatus==null || cancelStatus.equals("NOR") || cancelStatus.equals("REJ")){
					String priceParam = (String)order.getFieldValue(19);
					Number orderPrice = (Number)order.getFieldValue(9);
					// A price parameter of "ECO" or a null order price blocks modification with
					// BEST_MODIFY_WARNING.
					if((priceParam != null && priceParam.equals("ECO"))||orderPrice==null){
						application.showMessageDialog( application.getResourceString("BEST_MODIFY_WARNING"),null,new Dimension(200,90));
					}
					else{
						// The price and quantity sent are the drafts in columns 8 and 6, not the
						// order's fields 9 and 11.
						Number price =(Number) tableDataSource.getValueAt(row,8);
						try{
							// Formatting and parsing with the four-digit format rounds the draft
							// to that format's precision. If parsing fails, the unrounded draft is
							// kept.
							String p =application.getDecimal4digitFormat().format(price.doubleValue());
							price = application.getDecimal4digitFormat().parse(p);
						}
						catch(ParseException e){
							e.printStackTrace();
						}
						Number qta =(Number) tableDataSource.getValueAt(row, 6);
						// A draft quantity of zero or less is rejected with a format warning.
						if(qta!=null && qta.longValue()>0){
							Long longDate = (Long)order.getFieldValue(13);
							Date date = longDate != null ? new Date(longDate.longValue()) : null;
							OrderEntryVerify verify = new OrderEntryVerify(stockInstrumentId,(String)order.getFieldValue(3),qta.longValue(),price.doubleValue(),date,
									(String)order.getFieldValue(18),priceParam,(String)order.getFieldValue(20),null,0L,0.0,null,
									(String)order.getFieldValue(24),"SMALL");	
							verify.setNote((String)order.getFieldValue(39));
							// When field 38 is "1", modMktOrder is called with the draft price and
							// quantity. Otherwise modifyOrder gets only the verify object built
							// from them.
							String flag = (String)order.getFieldValue(38);
							if(flag != null && flag.equals("1"))
								application.getOrderEntryManager().modMktOrder(verify,(Number)order.getFieldValue(0), price,qta,ownerFrame,anag,click_time,rt);
							else
								application.getOrderEntryManager().modifyOrder(verify,(Number)order.getFieldValue(0), ownerFrame,anag,click_time,rt);
						}
						else{
							application.showMessageDialog( application.getResourceStringParameter("BAD_FORMAT_WARNING",application.getResourceString("LONG_QTA_LABEL")),null,new Dimension(200,90));
						}
					}
				}
			else
					application.showMessageDialog( application.getResourceString("CANCEL_MODIFY_WARNING"),null,new Dimension(200,90));
			}
			else
				application.showMessageDialog( application.getResourceString("MODIFY_RESTRICT_WARNING"),null,new Dimension(200,90));
		}
	}

	/**
	 * row is a view row. The static tick is read before the null check, so nothing changes when
	 * anag has no tick.
	 */
	public void increasePrice(int row) {
		row = table.convertViewRowToModel(row);

        BigDecimal t = (BigDecimal) anag.getFieldValue(9);
    	Number ordId = (Number)tableDataSource.getDataSource().getRowData(row).getFieldValue(0);
    	BigDecimal dynTick =lastDyntick.get(ordId);   		        
        if (t!= null) {

            // Probes with the last dynamic tick (or the static tick), then steps by the tick found
            // at the probed price. For example, price 10.00 with a stored tick of 0.05 probes
            // 10.05; if the decoder returns 0.05, the new price is 10.05 and 0.05 is remembered.
            BigDecimal pzo = DynamicTickDecoder.numberToBigDecimal((Double)tableDataSource.getValueAt(row, 8));
			BigDecimal temp = pzo;
			temp = temp.add(dynTick==null?t:dynTick);
			dynTick = dynamicTickDecoder.findDinamicTick(temp);            

			pzo = pzo.add(dynTick==null?t:dynTick);
			if(dynTick!=null)
				lastDyntick.put(ordId,dynTick);            
            // Written through setValueAt, which stores the draft, refreshes lastDyntick and fires
            // a cell update.
            tableDataSource.setValueAt(new Double(pzo.doubleValue()), row, 8);
        } 
    }
    
    /**
     * Unlike increasePrice, the tick is looked up at the current price, and the price must be
     * above one static tick. So at 0.01 with tick 0.01, nothing changes.
     */
    public void decreasePrice(int row) {
		row = table.convertViewRowToModel(row);

        BigDecimal t = (BigDecimal) anag.getFieldValue(9); 
    	Number orderId = (Number)tableDataSource.getDataSource().getRowData(row).getFieldValue(0);  	        
        if (t!= null) { //se dentro il range
           
            BigDecimal pzo = DynamicTickDecoder.numberToBigDecimal((Number)tableDataSource.getValueAt(row, 8));

            if(pzo.doubleValue() > t.doubleValue()){
            	BigDecimal temp = pzo;
            	BigDecimal dynTick = dynamicTickDecoder.findDinamicTick(temp);  
        		
        		pzo = pzo.subtract(dynTick==null?t:dynTick);
        		if(dynTick!=null)
        			lastDyntick.put(orderId,dynTick); 
	                tableDataSource.setValueAt(new Double(pzo.doubleValue()), row, 8);                
            }
        } 
    }

    /**
     * Steps only when column 6 is editable for this row. A null step becomes 0, which leaves the
     * quantity unchanged, e.g. 300 with step 100 gives 400.
     */
    public void increaseQuantity(int row) {
		row = table.convertViewRowToModel(row);
		if (tableDataSource.isCellEditable(row,QTA_COLUMN)) {
			
			Number inc = application.getUserSetup().getAddedQuantityFromAnag(anag);
		            
			if (inc == null)
				inc = new Integer(0);
            
			if(inc!=null){
				int lotMin = inc.intValue();
			    int qta = ((Integer)tableDataSource.getValueAt(row,6)).intValue();
			    // The value is passed as an Integer, which setValueAt stores as it is.
			    tableDataSource.setValueAt(new Integer(Integer.toString(qta+lotMin)),row,6);
		        }                     
			} 
    }
    /**
     * A step down happens only while the quantity is greater than the step, so it never reaches
     * zero. For example, with step 100, 250 gives 150, but 100 stays 100.
     */
    public void decreaseQuantity(int row) {
		row = table.convertViewRowToModel(row);
		if (tableDataSource.isCellEditable(row,QTA_COLUMN)) {
	            
	        Number dec = application.getUserSetup().getAddedQuantityFromAnag(anag);
	            
	        if (dec == null || dec.intValue() == 0)
	        	dec = new Integer(0);	 

	        if(dec!=null){
	        	int lotMin = dec.intValue();
	            int qta  = ((Number)tableDataSource.getValueAt(row,6)).intValue();
	            if(qta > lotMin){        
	            	tableDataSource.setValueAt(new Integer(Integer.toString(qta-lotMin)),row,6);
	            }    
	        }                
		} 
    }
   /**
	 * Inner Classes
	 */

    // MODIFICA ORDINI LIVE
    public class MixTableDataSource extends TableDataSource {
        public MixTableDataSource (TableFormat tf,DataFormatI df,Object appl) {
            super(tf,df,appl);
        }
        /**
         * Only columns 6 and 8 can be edited. Column 8 is always editable. Column 6 is editable
         * unless field 38 is "1" and the status (field 15) is "PND".
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {        	
        	boolean editFlag = false;  
        	if(columnIndex == 6 || columnIndex == 8){
	        	String flag = (String)dataSource.getRowData(rowIndex).getFieldValue(38);	                
				if(columnIndex == 6 && dataSource!=null && flag != null && flag.equals("1")){
					String status = (String)dataSource.getRowData(rowIndex).getFieldValue(15);
					if(status==null || (status != null && !status.equals("PND")))
						editFlag = true;						
				}					
				else				
					editFlag = true;
        	}      
            return editFlag ;
          }
          /**
           * Columns 6 and 8 are read from the draft tables keyed by the row's order id. Every
           * other column comes from the order record.
           */
          public Object getValueAt (int rowIndex,int columnIndex) { 
            if(dataSource!=null){                               
                if(columnIndex==6 || columnIndex==8){
                    Number oId = (Number)dataSource.getRowData(rowIndex).getFieldValue(0);                        
                    if(columnIndex == 6){
                        if(quantityHT.get(oId)==null)
                            quantityHT.put(oId,new Integer(0));                                                 
                        return quantityHT.get(oId);                                                                 
                    }                    
                    else{
                        if(pricesHT.get(oId)==null)
                            pricesHT.put(oId,new Double(0));                    
                        return pricesHT.get(oId);
                    }                        
                }                                   
            }
                              
            return super.getValueAt(rowIndex, columnIndex);        
          }
        /**
         * Column 6 stores an Integer: null becomes 0, text is parsed with the four-digit format
         * and truncated, and any other value goes through its text. A parse failure stores 0.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex){
            if(dataSource!=null && columnIndex == 6){              
                Number oId = (Number)dataSource.getRowData(rowIndex).getFieldValue(0);
                if (aValue == null)
                    quantityHT.put(oId,new Integer(0));                     
                else if(aValue instanceof String){
                    int q=0;
                    try{
                        q = (application.getDecimal4digitFormat().parse((String)aValue)).intValue();
                    }catch(Exception e){e.printStackTrace();}
                    quantityHT.put(oId,new Integer(q));
                }              
                else if(aValue instanceof Integer)
                    quantityHT.put(oId,(Number) aValue);
                else
                    quantityHT.put(oId,new Integer(aValue.toString()));
                // Only the edited cell is announced, so listeners repaint that cell alone.
                TableModelEvent e = new TableModelEvent(this,rowIndex,rowIndex,columnIndex,TableModelEvent.UPDATE);
                fireTableChanged(e);
            }
            else if(dataSource!=null && columnIndex == 8){
                Number oId = (Number)dataSource.getRowData(rowIndex).getFieldValue(0);
                if (aValue == null)
                    pricesHT.put(oId,new Double(0));                     
                else if(aValue instanceof String){
                    // Column 8 stores a Double: null becomes 0.0, text is parsed (a failure gives
                    // 0.0), any Number is converted, and anything else goes through its text.
                    double p=0;
                    try{
                        p = (application.getDecimal4digitFormat().parse((String)aValue)).doubleValue();
                    }catch(Exception e){e.printStackTrace();}
                    pricesHT.put(oId,new Double(p));
                }            
                else if(aValue instanceof Double)
                    pricesHT.put(oId,(Number) aValue);
                else if(aValue instanceof Number){
                    Double price = new Double(((Number) aValue).doubleValue());                    
                	pricesHT.put(oId,price);
                }                
                else
                    pricesHT.put(oId,new Double(aValue.toString()));
                TableModelEvent e = new TableModelEvent(this,rowIndex,rowIndex,columnIndex,TableModelEvent.UPDATE);            
                // Each stored price refreshes the remembered dynamic tick, so later spin steps use
                // the tick at this price.
                BigDecimal dyntick = dynamicTickDecoder.findDinamicTick(pricesHT.get(oId));
                if(lastDyntick != null && dyntick!=null)
                	lastDyntick.put(oId,dyntick);
                fireTableChanged(e);
            }
            else{
                super.setValueAt(aValue,rowIndex,columnIndex);
            }
        }
    }
    /**
     * Cancels the order on the row under the popup when a column is selected. Fields 0, 1 and 14
     * are read from the model row.
     */
    public class ActionDeleteOrder extends ActionTemplate {
		public ActionDeleteOrder (String name) {
			super(name,null);
		}
		public void actionPerformed (ActionEvent e) {
      Table t = (Table)popup.getInvoker();
      int viewCol = t.getSelectedColumn();
      if (viewCol>=0) {
    	  t.convertColumnIndexToModel(viewCol);
    	  int row = t.convertViewRowToModel(t.getSelectedRow());
                      
          Number orderId = (Number)tableDataSource.getDataSource().getRowData(row).getFieldValue(0);                      	  
          Number orderNumber = (Number)tableDataSource.getDataSource().getRowData(row).getFieldValue(1);
          Number allowCancel = (Number)tableDataSource.getDataSource().getRowData(row).getFieldValue(14);
          deleteOrder(orderId,orderNumber,allowCancel);
        }
    }
}
    	 /**
    	  * F7 is the keystroke, and the same action is given to the table as well as the popup
    	  * menu.
    	  */
    	 public class ActionModifyOrder extends ActionTemplate {
    		 public ActionModifyOrder (String name) {
    			 super(name,null);
    			 keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F7,0);
    		 }
    		 public void actionPerformed (ActionEvent e) {
    			 if(!application.getDisableModifyOrder()){
    				// When fired from the table, the event source is the table. From the menu, the
    				// source is the item, so the popup's invoker is used instead.
    				Object source = e.getSource(); 
    				Table t= null;
    				if(source instanceof Table)
    					 t= (Table)e.getSource();
    				else
    					t= ( Table ) popup.getInvoker ();
    				int viewCol = t.getSelectedColumn();
    				 if (viewCol>=0) {
    					 t.convertColumnIndexToModel(viewCol);
    					 int row = t.convertViewRowToModel(t.getSelectedRow());
	                	 DataI order = tableDataSource.getDataSource().getRowData(row);	                	 
	                	 modifyOrder(order,row);	                 			                                        
    				 }
    				 else
    					 application.showMessageDialog( application.getResourceString("SELECT_MOD_WARNING"),application.getResourceString("WARNING_LABEL"),new Dimension(220,70));
    			 }
    			 else
    				 application.showMessageDialog( application.getResourceString("MOD_DISABLE_WARNING"),application.getResourceString("WARNING_LABEL"),new Dimension(220,70));

    		 }

    	 }
		
	/**
	 * The value the editor hands back is the raw field text, which MixTableDataSource.setValueAt
	 * parses with the four-digit format.
	 */
	public class NumberCellEditor extends DefaultCellEditor {
		public NumberCellEditor(final NumberField textField){
			super(textField);
			// setValue shows a Number directly and parses text. Anything else, or text that cannot
			// be parsed, clears the field.
			delegate = new DefaultCellEditor.EditorDelegate () {
			  public void setValue (Object value) {
			    if ( value instanceof Number )
			      textField.setNumber ((Number) value);
			    else if ( value instanceof String ){
			      Number n = null;
			      try {
			    	n =(application.getDecimal4digitFormat().parse ((String) value));
			      }
			      catch (Exception e) {
			    	e.printStackTrace();
			        n = null;
			      }
			      if ( n != null )
			        textField.setNumber (n);
			      else
			        textField.setText ("");
			    }
			    else
			        textField.setText ("");
			  }
			  public Object getCellEditorValue () {
			    return (textField.getText());
			  }
			};
			// Registering the delegate on the field means pressing Enter stops editing and commits
			// the text.
			textField.addActionListener (delegate);
		}
	}
	
	/**
	 * orderData holds every order found for the instrument, and the table only receives clones of
	 * the rows in live states. Updates change orderData first and then the table.
	 */
	public class OrdersListener implements UpdateListener{
		public UpdatableTableData orderData;
		public DataFormat dataFormat;
		public OrdersListener(Application appl){
			dataFormat = appl.getDataFormat("Order");
		}
		/**
		 * Costruisce un TableDataI con i dati ottenuti mediante la ricerca.
		 * 
		 * @param ofd
		 *          oggetto contenente i dati relativi alla ricerca
		 * @throws IWException 
		 */
		public TableDataI getData(OrdersFilterData ofd) throws IWException{
			// Stores the full search result in orderData and returns the filtered clone meant for
			// the table.
			orderData=(UpdatableTableData)application.getOrderManager().search(ofd);
			return filterData(orderData);
		}

		/**
		 * The loop seeds the drafts. The price draft is field 9. The quantity draft is field 11
		 * minus executed field 12 when field 38 is not "1", e.g. 500 with 200 executed gives 300;
		 * otherwise it is field 11.
		 */
		public void setData(TableDataI newData) {
			orderData=(UpdatableTableData)newData;
			tableDataSource.setData(filterData(newData));
            for(int i=0;newData!=null&&i<newData.getRowCount();i++){
				Number price = (Number)newData.getRowData(i).getFieldValue(9);
				Number qta = (Number)newData.getRowData(i).getFieldValue(11);			
				Number exeQta = (Number)newData.getRowData(i).getFieldValue(12);
				String flag = (String)newData.getRowData(i).getFieldValue(38);
				if(exeQta!=null && flag != null && !flag.equals("1"))
					qta = Long.valueOf(qta.longValue()-exeQta.longValue());
				// Goes through table.setValueAt, so the values land in pricesHT and quantityHT.
				table.setValueAt(price,i,8);
				table.setValueAt(qta,i,6);
            }
		}
		
		/* filtro i dati ricevuti */
		protected TableDataI filterData(TableDataI data) {
			// Scans orderData, which every caller has set before calling. Statuses WAI, REQ, ACS,
			// ACM and PND are kept.
			Vector<Integer> indeces = new Vector<Integer>();
			DataI row = null;
			String status = null;
			for(int i=0; orderData!=null && i<orderData.getRowCount(); i++) {
				row = orderData.getRowData(i);
				status = (String)row.getFieldValue(15);

				if (status!=null &&  (status.equals("WAI") || status.equals("REQ") || status.equals("ACS") || status.equals("ACM") || status.equals("PND"))) {
					indeces.add(new Integer(i));
				}
			}
			ArrayData[] rowsData = new ArrayData[indeces.size()];
			for(int i=0; i<indeces.size(); i++) {
				int j=((Integer)(indeces.elementAt(i))).intValue();				
				// The rows are cloned, so the table's rows stay separate objects from those in
				// orderData.
				rowsData[i]=(ArrayData)(orderData.getRowData(j)).clone2();
			}
			return new UpdatableTableData(7,rowsData);
		}
		
		

	/**
	 * Returns the row index in orderData for the key, or -1 when the key is unknown or either side
	 * is null. An update to a known order also resets both drafts, discarding any edit in
	 * progress.
	 */
	public int update(DataI dataUpdate, int keyIndex) {
		int row = -1;
		if (orderData != null && dataUpdate != null) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {
				row = orderData.getRowNum(dataFormat, key, keyIndex);
				if ( row != -1 ) {
					String st = (String)orderData.getRowData(row).getFieldValue(15);
					// A stored TEX, PEX, NEX or RJM status overrides the incoming one, so a later
					// update cannot move an order out of these statuses.
					if( st != null && ( st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM") )){
		                  dataUpdate.setFieldValue(15,st);	                
	                  }
					  orderData.updateRowData(dataFormat, key, dataUpdate, keyIndex);
	                  // r is the row index in the table's data source, and the quantity and price
	                  // drafts are reset on that row.
	                  int r = tableDataSource.update(dataUpdate,keyIndex); 
	                  Object qty = tableDataSource.getDataSource().getRowDataField(r, 11);
	                  Number exeQty = (Number)dataUpdate.getFieldValue(12);
	                  String flag = (String)tableDataSource.getDataSource().getRowDataField(r, 38);
	                  // The quantity draft is field 11 minus executed quantity when field 38 is
	                  // set to something other than "1" and an executed quantity came in. When
	                  // field 38 is "1" or null, the full quantity is used.
	                  if(qty!=null && qty instanceof Number){
	                	  if(flag != null && !flag.equals("1")){
	                		  if(exeQty!=null)
	                			  table.setValueAt(Long.valueOf(((Number)qty).longValue()-exeQty.longValue()), r, QTA_COLUMN);
	                	  }
	                	  else
	                		  table.setValueAt(Long.valueOf(((Number)qty).longValue()), r, QTA_COLUMN);
	                  }	                
	                  Object pzo = tableDataSource.getDataSource().getRowDataField(r, 9);                                
	                  if(pzo!=null && pzo instanceof Number)
	                	  table.setValueAt(new Double(((Number)pzo).doubleValue()), r, PZO_COLUMN);
	                  if (r>=0)
						table.repaint();
				}
			}
		}
		// After the update, an order in TEX, PEX, RJB, RJM or NEX is scheduled for removal. The
		// rest stay in the table.
		if ( row>=0 ) {		                       
              boolean erese = false;              
              String status = (String)orderData.getRowData(row).getFieldValue(15);                
              Number num = (Number)dataUpdate.getFieldValue(0);
              if (status != null) {                                                
                  tableDataSource.update(dataUpdate,keyIndex);
                  if ( status.equals("TEX") || status.equals("PEX")|| status.equals("RJB") || status.equals("RJM")||status.equals("NEX")) {
                      erese = true;
            	  }
            }
            if (erese == true) {                   
            	// Removal runs on a separate thread after a delay, so the final status stays
            	// visible for a moment.
            	OrderEreser oe = new OrderEreser(num);
            	new Thread(oe).start();
            }     
        
        }
		return row;

	}


	
		/**
		 * A new order always goes into orderData. It reaches the table only in a live status, and
		 * its drafts are then written to view row 0.
		 */
		public void insertRow(DataI rowData) {		
			int row =0;
			if(orderData==null)
				orderData = new UpdatableTableData(dataFormat.getNid().intValue(), new ArrayData[] { (ArrayData) rowData });
			else
	        	row = orderData.insertRowData(dataFormat,true, rowData);
	        String status = (String)rowData.getFieldValue(15);                            
	        if ( status.equals("WAI") ||  status.equals("REQ") ||  status.equals("ACS") ||  status.equals("ACM")||  status.equals("PND")) {                 
	            tableDataSource.insertRow(rowData);
				Number price = (Number)rowData.getFieldValue(9);
				Number qta = (Number)rowData.getFieldValue(11);				
				table.setValueAt(price,0,8);
				table.setValueAt(qta,0,6);
	        }
       
		}

		/**
		 * Applies each row as a single update keyed on field 0, and reports success.
		 */
		public boolean update(TableDataI data) {
			for(int i=0;i<data.getRowCount();i++)
            	update(data.getRowData(i),0);
			return true;
		}
		public boolean isValidListener(){
			return true;
		}
		
	}
	
	/**
	 * Waits two seconds, then removes the order from the table's data source by the number passed
	 * in. An interruption or failure is printed and the row stays.
	 */
	public class OrderEreser implements Runnable {
        Number orderNumber = null;
        public OrderEreser (Number number) {
            orderNumber = number;
        }
        public void run () {
            try {
                Thread.sleep(2000);	                
                tableDataSource.removeRow(orderNumber);
            }
            catch (Exception e) {
            	e.printStackTrace();

            }
        }
    }  
	
	/**
	 * Each tick applies one step in the held direction. The first 11 ticks run at the 200 ms
	 * delay; from the 12th, scrollTimes is above 10 and the delay drops to 5 ms.
	 */
	public class ScrollListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			if(scrollTimes>10)
				scrollTimer.setDelay(5);
			else
				scrollTimes++;
			if(scrollCol==QTA_COLUMN){
				if(scrollDirection==SCROLL_DIRECTION_UP)
					increaseQuantity(scrollRow);
				else if(scrollDirection==SCROLL_DIRECTION_DOWN)
					decreaseQuantity(scrollRow);
			}
			else if(scrollCol==PZO_COLUMN){
				if(scrollDirection==SCROLL_DIRECTION_UP)
					increasePrice(scrollRow);
				else if(scrollDirection==SCROLL_DIRECTION_DOWN)
					decreasePrice(scrollRow);
			}
		}
	}
	
	/**
	 * Shows the symbol (anag field 1) once an instrument is known.
	 */
	public String getTitle(){
		String title = application.getResourceString("LIVE_ORDERS_LABEL");
		if(anag!=null)
			return title+" - "+anag.getFieldValue(1);
		return title;
	}
	
	/**
	 * The instrument id, the same kind of value the constructor reads from params[0].
	 */
	public String getParameters(){
		return stockInstrumentId;
	}

	public String getHelpName() {
		return "";
	}

	/**
	 * Ids starting with "$" are rejected with a warning. The comparison with the current id
	 * happens before trimming, so "ABC|X" reloads even when the current id is "ABC".
	 */
	public void addItem(String instrumentId) {
		if(instrumentId==null || instrumentId.equals(stockInstrumentId))return;
		if(!instrumentId.startsWith("$")){
			if(instrumentId!=null){
				// Keeps the text before the first '|', e.g. "ABC|X" becomes "ABC".
				for(int i=0; i<instrumentId.length(); i++){
					if((instrumentId.charAt(i)=='|')){
						instrumentId=instrumentId.substring(0,i);
						break;
					}
				}
			}
			stockInstrumentId=instrumentId;
			// the caller titles the window from anag at once; refresh reloads it off the event thread
			anag =application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
			refresh();
		}else
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
		
	}

	/**
	 * A 2-pixel top border in the link colour marks the window as linked; undoLinkWindow replaces
	 * it with an empty border.
	 */
	public void linkWindow(Color c) {
		setBorder(BorderFactory.createMatteBorder(2,0,0,0,c));		
	}

	public void undoLinkWindow() {
		setBorder(BorderFactory.createEmptyBorder());		
	}

	/**
	 * Width is 10 plus every column's preferred width, no more than the desktop's visible area (the
	 * table scrolls inside), as the matrix. Height is 24 plus one row per order and one
	 * for the header, with at least three rows, plus the horizontal scroll bar when the width is
	 * bounded. Example with 20-pixel rows: 5 orders give 144, and 1 order gives 84.
	 */
	public Dimension getDimension() {
		Dimension dim = null;
		int h;
		int w=10;
		for(int i=0;i<table.getColumnCount();i++)
			w+=table.getColumnModel().getColumn(i).getPreferredWidth();
		if(table.getRowCount()<3)
			h=table.getRowHeight()*3+24;
		else 
			h=table.getRowHeight()*(table.getRowCount()+1)+24;		
		if (w > application.getScrollerSize().width) {
			w = application.getScrollerSize().width;
			// The scroll bar thickness comes from the current look and feel.
			h += javax.swing.UIManager.getInt("ScrollBar.width");
		}
		return new Dimension(w,h);
	}

	/**
	 * The old highlighter is stopped and detached before a new one replaces it. The new one is
	 * configured but not started here.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter(this,table,tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),new Color(application.getUserSetup().getBiColor1()),new Color(application.getUserSetup().getBiColor2()));
	}

	public boolean reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("Order");

		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
			//prende i font base
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0,
						bgColor,headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		// Unlike createTable, this also stops columns from being dragged into a new order.
		table.getTableHeader().setReorderingAllowed(false);
		table.setGridColor(headerBGColor);
		
		Font oldFont =table.getFont();
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize()+8);
		table.getTableHeader().setFont(headerFont);
		table.repaint();
		
		int w=10;
		for(int i=0;i<table.getColumnCount();i++)
			w+=table.getColumnModel().getColumn(i).getPreferredWidth();
		// Keeps at least the old width scaled by the font ratio, dividing first. For example,
		// width 400 from 12 to 14 points gives 400/12 = 33, times 14 = 462. The height has no
		// three-row minimum, unlike getDimension.
		w = Math.max(w,(((ExtractWindow)ownerFrame).getSize().width / oldFont.getSize() * contentFont.getSize()));
		((ExtractWindow)ownerFrame).setSize(w, table.getRowHeight()*(table.getRowCount()+1)+24);
		confAction.setConstructorParameters(new Object[]{application,tableGraphics,"Order","Order"});
		return false;
	}
	
	/**
	 * Undoes the registrations made by createTable and refresh: the order subscription, the mouse
	 * and popup listeners, and the data source's table and highlighter listeners.
	 */
	public void onClose() {
		((CopyTable)table).onClose();
		application.getOrderManager().removeListner(ordersListener);
		table.removeMouseListener(tableMouseListener);
		tableDataSource.removeTableModelListener (table);
		table.removeMouseListener (popupListener);
		tableDataSource.removeTableModelListener (table);
		tableDataSource.removeTableModelListener(dataChangeHighlighter);
		table.removeListeners();
	}
}
