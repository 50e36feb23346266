/*
 * Shows a rolling time-and-sales table of trades for one instrument in a Swing panel, either in
 * its own frame or embedded in a book view. The constructor picks contract and book graphics from
 * a named template, vertical-book info or application defaults, sizes the panel from the content
 * font and creates one listener chosen by the ticker flag. It then builds the table, adds a popup
 * menu for external panels, and calls refresh. refresh drops the previous instrument, looks up the
 * new one, resets the rows from a cloned empty template and subscribes on a background thread. The
 * listener adds each trade update as a row, and onClose unsubscribes and saves column widths and
 * order.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooser;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

public class ExternalContract extends ExtractPanel {
	
	// number of rows in a contract panel
	public int ROW_NUM	= 23;
	
	/**
	 * getInsets below returns this object, so with the default all-zero insets the table reaches
	 * the panel edges with no inner padding.
	 */
	protected Insets insets = new Insets(0, 0, 0, 0);
	
	/**
	 * General application colours and font, copied once in the constructor; the conf pair styles
	 * the popup menu and the external scroll bar, and bgColor is read again in reloadLayout.
	 */
	protected Color bgColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font df;
	
	/**
	 * Contract-table colours and fonts, unpacked from tableGraphicsCtr in the constructor and
	 * again in reloadGraphics; they must be refreshed whenever that object changes.
	 */
	protected Color ctrBGColor;
	protected Color ctrOddBGColor;
	protected Color ctrFGColor;
	protected Color ctrOddFGColor;
	protected Color ctrHBGColor;
	protected Color ctrHeaderMiddleBGColor;
	protected Color ctrHFGColor;
	protected Font ctrContentFont;
	protected Font ctrHeaderFont;
	/**
	 * Graphics for the contract table and for the book; the book one supplies contractColor, and
	 * both are handed to the configuration actions.
	 */
	protected TableGraphics tableGraphicsCtr;
	protected TableGraphics tableGraphicsBook;
	/**
	 * Optional layout info; when it is a BookVerticalInfo it sets ROW_NUM, the contract graphics
	 * and a dark-grey grid, and its client table format restores column order and widths.
	 */
	protected BookFcInfo bookFcInfo;
	
	protected Application application;
	/**
	 * Frame hosting the panel: its title follows the instrument name, its location places the
	 * popup, and reloadGraphics rescales from its size.
	 */
	protected JInternalFrame ownerFrame;
	
	protected Table  table;
	/**
	 * Feeds the table; every change to the rows reaches the table through setData or setDataSimple
	 * on this object.
	 */
	protected TableDataSource tableDataSouce;
	protected TableFormat tableFormat;
	protected DataFormat contractDataFormat;
	protected DataFormat stockDataFormat;
	/**
	 * Only one of these two listeners is created, chosen by enableTicker, and the same instance is
	 * passed to unsubscribe as to subscribe.
	 */
	protected ContractListener contractListener;
	protected PriceListener priceListener;
	/**
	 * Content font size the stored dimension was last scaled for; reloadGraphics divides by it, so
	 * it is updated after each rescale.
	 */
	protected int oldFontSize;
	/**
	 * Instrument currently shown, or null; addItem compares against it to skip repeats, and it is
	 * the key for unsubscribing.
	 */
	protected String stockInstrumentId;
	protected String stockSymbol;
	/**
	 * Template of ROW_NUM empty rows; every reset clones it into contractsData, and updates are
	 * applied to the clone.
	 */
	protected TableDataI emptyContract;
	protected UpdatableTableData contractsData;
	/**
	 * Registry row of the current instrument; field 0 is read as the instrument id, field 1 as the
	 * symbol, field 6 as the display name.
	 */
	protected DataI anag;
	
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected JPanel utilPanel = null;
	
	protected JScrollPane scrollPane;
	
	/**
	 * False when embedded in a book: then no popup is built, the grid uses the book grid colour,
	 * and onClose unsubscribes on the calling thread.
	 */
	protected boolean isExternal = true;
	/**
	 * When true, trade rows carry a '+' or '-' direction, taken from the update or inferred from
	 * the price move.
	 */
	protected boolean contractColor = true;
	/**
	 * Selects the ticker price manager with ContractListener instead of the stock info manager
	 * with PriceListener.
	 */
	protected boolean enableTicker;
	
	
	/**
	 * Popup actions that open the configuration windows; reloadGraphics renews their constructor
	 * arguments so they edit the current graphics.
	 */
	protected DetachSingleInternalWindowAction confBookAction;

	protected DetachSingleInternalWindowAction confContractAction;
	
	/**
	 * Size the panel asks for, derived from the content font and rescaled by reloadGraphics.
	 */
	protected Dimension preferredDim;
	
	/**
	 * Template whose graphics pair is loaded; it falls back to default_book when the template
	 * yields no book graphics.
	 */
	protected String bookTemplateName = "default_book" ;
	
	/**
	 * Same as the full constructor without layout info, so the panel uses the default row count
	 * and graphics.
	 */
	public ExternalContract(Application appl, String instrumentId, String templateName, JInternalFrame owner, boolean isExternal) {
		this(appl, instrumentId, templateName, owner,isExternal, null);
	}

	
	/**
	 * Order matters: graphics, listener and emptyContract must be ready before createMainPanel,
	 * and the popup must exist before createPopupMenu fills it.
	 */
	public ExternalContract(Application appl, String instrumentId, String templateName, JInternalFrame owner, boolean isExternal, BookFcInfo info) {
		this.application = appl;
		this.bgColor = application.getBackgroundColor();
		this.confBgColor = application.getConfBackgroundColor();
		this.fgColor = application.getForegroundColor();
		this.confFgColor = application.getConfForegroundColor();
		this.df = application.getDefaultFont();
		this.ownerFrame = owner;
		this.isExternal = isExternal;
		this.bookFcInfo = info;
		// A vertical book overrides the default of 23 rows before the empty rows are requested.
		if (bookFcInfo != null && bookFcInfo instanceof BookVerticalInfo) {
			ROW_NUM = ((BookVerticalInfo) bookFcInfo).getRowNum();
		}
		this.enableTicker = application.getUseOptimizedTicker();
		this.contractDataFormat = application.getDataFormat("Contract");
		this.stockDataFormat = application.getDataFormat("Stock");
		this.tableFormat = application.getTableFormat("Contract");
		if(templateName!=null)
			bookTemplateName = templateName;
		// A named template is used only when it returns exactly two graphics, book at index 0 and
		// contract at index 1; any other result falls through to the defaults below.
		if(bookTemplateName!=null && !bookTemplateName.equals("default_book")){
			TableGraphics[] array = application.getFontsColors().getBookTemplate(bookTemplateName);
			if (array!=null){
				if(array.length==2){
					tableGraphicsCtr = array[1];
					tableGraphicsBook = array[0];
				}
			}
		}
		// Contract graphics fallback: the vertical book's own, otherwise the application-wide
		// Contract graphics.
		if(tableGraphicsCtr==null)
			if (bookFcInfo != null && bookFcInfo instanceof BookVerticalInfo) {
				tableGraphicsCtr = ((BookVerticalInfo)bookFcInfo).getCtrTableGraphic();
			} else {
				tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
			}
		// Without template book graphics the defaults are used and the name is reset, so the menu
		// label and getParameters report default_book.
		if(tableGraphicsBook==null){
			tableGraphicsBook = (BookTableGraphic)application.getFontsColors().getTableGraphic("Book");
			bookTemplateName = "default_book";
		}
		ctrBGColor = tableGraphicsCtr.getCBG();
		ctrOddBGColor = tableGraphicsCtr.getOddBG();
		ctrFGColor = tableGraphicsCtr.getCFG();
		ctrOddFGColor = tableGraphicsCtr.getOddFG();
		ctrHBGColor = tableGraphicsCtr.getHBG();
		ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
		ctrHFGColor = tableGraphicsCtr.getHFG();
		ctrContentFont = tableGraphicsCtr.getCFont();
		ctrHeaderFont = tableGraphicsCtr.getHFont();
		oldFontSize = ctrContentFont.getSize();
		// Size scales with the content font against a 10-point base: a 12-point font gives factor
		// 1.2, so 216 wide by 378 high.
		double factor = ctrContentFont.getSize()/10.;
		Double h = 315 * factor;
		Double w = 180 * factor;
		preferredDim = new Dimension (w.intValue(),h.intValue());
		// A nonzero stored contract width replaces only the width; the height stays font-derived.
		if (info != null && info.getContractWidth() != 0)
			preferredDim = new Dimension (info.getContractWidth(), preferredDim.height);
		
		if(tableGraphicsBook!=null)
			contractColor = ((BookTableGraphic) tableGraphicsBook).getContractColor();
		else
			contractColor = ((BookTableGraphic) application.getFontsColors().getTableGraphic("Book")).getContractColor();
		
		// The row template comes from the same manager that will later deliver updates, so its
		// layout matches the listener rows.
		if (enableTicker)
			emptyContract = application.getTickerPriceManager().getEmptyContracts(ROW_NUM);
		else
			emptyContract = application.getStockInfoManager().getEmptyContracts(ROW_NUM);
		contractsData = (UpdatableTableData) emptyContract.clone();
		
		// macchinetta degli update
	    if (enableTicker)
	    	contractListener = new ContractListener();
	    else
	    	priceListener = new PriceListener();
	    
	    // Costruisce il pannellino
	    createMainPanel();
	    
	    if (isExternal) {
	    	// Shifts the popup to stay inside the desktop pane: it moves up by the vertical
	    	// overflow and flips to the left of the click on horizontal overflow.
	    	popup = new JPopupMenu () {
	    	    public void show(Component invoker, int x, int y) {
	    	    	Dimension dim = popup.getPreferredSize();
	    	    	Point loc = ownerFrame.getLocation();
	    	    	// Bottom edge in desktop terms is click y plus popup height, frame top and
	    	    	// header height; y=300, popup 120, frame at 400 and header 20 give 840, so on
	    	    	// an 800-high desktop y becomes 260.
	    	    	int cy = y+dim.height+loc.y+table.getTableHeader().getSize().height;
	    	    	int cx = x+dim.width+loc.x;
					Dimension tot= application.getDesktopPaneDimension();
					boolean flagy= (tot.height>=cy);
					boolean flagx= ((tot.width)>=cx);
					if(!flagy) y -= cy - tot.height;
					if(!flagx)
						 x -= dim.width;
			        super.show(invoker, x, y);
	    	    }
	    	};
		    // The listener is registered through this class's addMouseListener, which routes
		    // PopupListener instances to the table so right-clicks on rows open the menu.
		    popupListener = new PopupListener(popup);
			// crea il menu coi pulsanti
			createPopupMenu();
			// aggiunge il popup al pannello
			this.addMouseListener(popupListener);
	    }
		// effetua una prima chiamata del refresh, se l'instrument id non e' nullo
		if (instrumentId != null)
			refresh(instrumentId);
	}
	
	/**
	 * Builds the table and scroll pane from the current colour fields; it must run after the
	 * constructor has set them and emptyContract.
	 */
	protected void createMainPanel() {
		// Datasource della table
		tableDataSouce = new TableDataSource(tableFormat, contractDataFormat, application);
		
		// La table
		table = new CopyTable(tableDataSouce, tableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, true);
		// Links the data source to the table before any data is set on it.
		tableDataSouce.setTable(table);
	    
	    // Carica i dati nella table
		// Crea la table dati da passare alla Table
		contractsData = (UpdatableTableData) emptyContract.clone();
		// Setta il Table Model
		tableDataSouce.setData(contractsData);
		// Setta il right render
		table.setDefaultQTRender(table.getRightRender());
		// Colori
		table.setBackground(ctrBGColor);
	    table.setOddBgRowColor(ctrOddBGColor);
	    table.setForeground(ctrFGColor);
	    table.setOddFgRowColor(ctrOddFGColor);
	    table.setFont(ctrContentFont);
	    // Grid colour: dark grey in a vertical book, the header background when external,
	    // otherwise the application book grid colour.
	    if (bookFcInfo != null && bookFcInfo instanceof BookVerticalInfo) {
	    	table.setGridColor(Color.DARK_GRAY);
	    } else {
		    if (isExternal)
		    	table.setGridColor(ctrHBGColor);
		    else
		    	table.setGridColor(application.getGridBookColor());
	    }
	    table.getTableHeader().setBackground(ctrHBGColor);
		table.getTableHeader().setForeground(ctrHFGColor);
		table.getTableHeader().setFont(ctrHeaderFont);
		// Header cells get a renderer built from the application background and the middle header
		// colour.
		HeaderGradientTableCellRender headerRender = new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor,  ctrHeaderMiddleBGColor);
		table.getTableHeader().setDefaultRenderer(headerRender);
		// Rows are 4 pixels taller than the content font size, e.g. 16 for a 12-point font.
		table.setRowHeight(ctrContentFont.getSize() + 4);
		// la scroll pane
		scrollPane = new JScrollPane();
		this.setLayout(new BorderLayout(0,0));
		this.add("Center", scrollPane);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollPane.setViewportView(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Background follows the same three cases as the grid: contract colour for a vertical
		// book, conf or application colour for the scroll bar otherwise.
		if (bookFcInfo != null && bookFcInfo instanceof BookVerticalInfo) {
			scrollPane.getViewport().setBackground(ctrBGColor);
			scrollPane.setBackground(ctrBGColor);
			scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), ctrBGColor));
			this.setBackground(ctrBGColor);
		} else {
			if (isExternal) {
				scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), confBgColor));
				scrollPane.setBackground(confBgColor);
			} else {
				scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));
				scrollPane.setBackground(bgColor);
			}
			scrollPane.getViewport().setBackground(bgColor);
			this.setBackground(bgColor);
		}
		// eventuale impostazione di posizione e dimensioni colonne
		if (bookFcInfo != null && bookFcInfo.getContractFcClientTableFormat() != null) {
			// Saved column order is restored only for a list of exactly three names; each name is
			// looked up in the default position map to get its model index.
			ClientTableFormat ctf = bookFcInfo.getContractFcClientTableFormat();
			Vector columnsPosition = ctf.getVisibleColumns();
			if (columnsPosition != null && columnsPosition.size() == 3) {
				Hashtable def = application.getDefaultContractColumnPos();
				for (int i=0;i<columnsPosition.size();i++) {
					int modelPos = ((Integer)def.get((String)columnsPosition.elementAt(i))).intValue();
					int viewPos = table.convertColumnIndexToView(modelPos);
				    // Moving to slots in ascending order keeps earlier placements fixed, because
				    // with distinct names each remaining column sits at slot i or to its right.
				    table.moveColumn(viewPos, i);
				}
			}
			// Saved widths, also only when exactly three, are applied by view position j, so they
			// follow the order just restored.
			Vector columnsSizes = ctf.getVisibleColumnsWitdh();
			if (columnsSizes != null && columnsSizes.size() == 3) {
				for (int j=0;j<columnsSizes.size();j++)
					table.getColumnModel().getColumn(j).setPreferredWidth(((Integer)columnsSizes.elementAt(j)).intValue());
			}
		}
	}
	
	
	
	/**
	 * Toggles the scroll pane's column header view, which holds the table header.
	 */
	public void addRemoveTableHeader(boolean visible) {
		scrollPane.getColumnHeader().setVisible(visible);
	}
	
	public void setVerticalScollBarPolicy(int p) {
		scrollPane.setVerticalScrollBarPolicy(p);
	}
	
	/**
	 * Only stores the name; the graphics it names are loaded on the next reloadGraphics.
	 */
	public void setBookTemplate(String template){
		this.bookTemplateName= template;
	}
	
	public JScrollBar getVerticalScrollBar() {
	   return scrollPane.getVerticalScrollBar();
	}
	
	public void setVerticalScrollBar(JScrollBar sb) {
	    scrollPane.setVerticalScrollBar(sb);
	}

	
	
	
	/**
	 * Creazione del PopUp 
	 *
	 */

	protected void createPopupMenu() {
		// The menu title carries the template name as it is when the menu is built.
		String setupStr = application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu (setupStr + " "+ bookTemplateName);
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);
		String confBookString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/" + application.getResourceString("OPTIONS_LABEL") + " " + application.getResourceString("BOOK_LABEL");
		// The parameter types here and the arguments set below are given in matching order, four
		// for this action and six for the contract one.
		confBookAction = new DetachSingleInternalWindowAction(confBookString, application , 
				  FontsColorsBookChooserWindow.class, new Class[] {Application.class, BookTableGraphic.class, FontsColorsContractChooserWindow.class, String.class }, "Book" + bookTemplateName);
		confBookAction.setConstructorParameters(new Object[] {application , tableGraphicsBook, (FontsColorsContractChooser)null, bookTemplateName });
		confBookAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem =  new JMenuItem(confBookAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);
		String confContractString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/" + application.getResourceString("OPTIONS_LABEL") + " " + application.getResourceString("TIME_SALES_LABEL");
		confContractAction = new DetachSingleInternalWindowAction(confContractString, application , 
				  FontsColorsContractChooserWindow.class, new Class[] {Application.class, TableGraphics.class, BookTableGraphic.class, String.class, String.class, String.class}, "Book"+bookTemplateName);
		confContractAction.setConstructorParameters(new Object[] {application , tableGraphicsCtr, tableGraphicsBook, "Contract", "Book", bookTemplateName});
		confContractAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem2 =  new JMenuItem(confContractAction);
		configuraItem2.setBackground(confBgColor);
		configuraItem2.setForeground(confFgColor);
		configuraItem2.setFont(df);
		settingsMenu.add(configuraItem2);
		popup.add(settingsMenu);
		// Separatore
		popup.add (new MySeparator(confBgColor));
		// The copy item shows an accelerator only when the action defines a keystroke; the close
		// item below follows the same rule.
		CopyLinkAction copyAction = new CopyLinkAction(popup, true);
		JMenuItem menuItem = new JMenuItem(copyAction);
		KeyStroke keyAcc = copyAction.getKeyStroke();
		if (keyAcc != null)
			menuItem.setAccelerator(keyAcc);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		// Separatore
		popup.add (new MySeparator(confBgColor));
		// Closing goes through the owner frame, not this panel.
		CloseAction closeAction  =  new CloseAction(application.getResourceString("CLOSE_LABEL"), application, ownerFrame);
		menuItem = new JMenuItem(closeAction);
		keyAcc = closeAction.getKeyStroke();
		if (keyAcc != null)
			menuItem.setAccelerator(keyAcc);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	}
	
	
	/**
	 * Unsubscribe del vecchio stock e subscribe del nuovo
	 *
	 */
	protected void refresh(String instrumentId) {
		// A null id only clears the rows and the current instrument.
		if (instrumentId != null) {
			if (stockInstrumentId != null) {
				// unsubscription in un thread separato
				final String instrId = new String(stockInstrumentId);
				Runnable unsubscribeRun = new Runnable() {
					public void run() {
						if (enableTicker)
							application.getTickerPriceManager().unsubscribe(instrId, contractListener);
						else
							application.getStockInfoManager().unsubscribe(instrId, priceListener);
					}
				};
				// Unsubscribe and subscribe each run on their own new thread, so their relative
				// order is not fixed by this method.
				new Thread(unsubscribeRun).start();
			}
			// The argument may be an id or a symbol; on a symbol match it is replaced by the row's
			// field 0 so the subscription uses the id.
			anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
			if (anag == null) {
				anag = application.getStockAnagManager().getRowAnagFromSymbol(instrumentId);
				if (anag != null)
					instrumentId = (String)anag.getFieldValue(0);
			}
			// Decimal digits for the price column follow the instrument row, which may be null
			// here.
			DecimalFormat df = application.getDecimalMinDigitFormat(anag);
			table.getRightRender().setDecimalMinDigitFormat(df);
			stockInstrumentId = instrumentId;
			// Rows are reset before the new subscription so no trades of the previous instrument
			// stay visible.
			contractsData = (UpdatableTableData) emptyContract.clone();
			tableDataSouce.setData(contractsData);
			// Clearing lastVolume makes PriceListener skip the first update of the new instrument,
			// because a quantity needs a previous cumulative volume.
			if (priceListener != null)
				priceListener.lastVolume = null;
			// A null symbol in the row keeps the previous stockSymbol; no row clears it.
			if (anag != null) {
				String symbol = (String) anag.getFieldValue(1);
				if (symbol != null) 
					stockSymbol = symbol;
			} else
				stockSymbol = null;
			// Without a registry row nothing is subscribed and the table stays empty.
			if (anag != null) {
				final String isid = instrumentId;
				final String symb = stockSymbol;
				Runnable runnable = new Runnable() {
					public void run() {
						if (enableTicker)
							application.getTickerPriceManager().subscribeStock(isid, contractListener);
						else
							application.getStockInfoManager().subscribeStock(isid, priceListener);
					}
				};
				new Thread(runnable).start();
				// Only external panels retitle their frame, using the instrument name in field 6.
				if (isExternal) {
					String name = (String) anag.getFieldValue(6);
					ownerFrame.setTitle(name);
				}
			}
		} else {
			stockInstrumentId = null;
			contractsData = (UpdatableTableData) emptyContract.clone();
			tableDataSouce.setData(contractsData);
		}	    
	}
	
	/**
	 * Listener per gli aggiornamenti delle informazioni sullo stock
	 *
	 */
	public class ContractListener implements UpdateListener {
	
		/**
		 * Price and direction of the last row added, used to infer the next direction.
		 */
		Number lastPrice = null;
		String lastTrend = null;
		
		/**
		 * Whole-table updates are ignored; trades arrive only through the row update below.
		 */
		public boolean update(TableDataI data) { return true; }
	
		/**
		 * Adds one row per update that has a time and a positive volume, reading time, price,
		 * volume and direction from fields 2 to 5.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			if (dataUpdate != null) {
				Object time = dataUpdate.getFieldValue(2);
				dataUpdate.getFieldValue(6);
				if (time != null) {
					Number prc = (Number) dataUpdate.getFieldValue(3);
					Number volume = (Number) dataUpdate.getFieldValue(4);
					if (volume != null && volume.doubleValue()> 0) {
						String direction = null;
						if (contractColor) {
							direction = (String) dataUpdate.getFieldValue(5);
							// When the feed gives neither '+' nor '-', direction is inferred: a
							// higher price gives '+', a lower one '-', an equal one repeats the
							// last direction, so 10.50 after 10.45 gives '+'. This needs at least
							// one row and a previous price.
							if (direction == null || (!direction.equals("+") && !direction.equals("-"))) {
								if (contractsData != null && contractsData.getRowCount() > 0) {
									if (lastPrice != null) {
										if (prc != null) {
											double prc1 = prc.doubleValue();
											double prcOld2 = lastPrice.doubleValue();
											if (prc1 == prcOld2)
												direction = lastTrend;
											else if (prc1 > prcOld2)
												direction = "+";
											else if (prc1 < prcOld2)
												direction = "-";
										} else
											direction = lastTrend;
									}
								}
							}
						}
						// The row holds a zero key, the instrument, time, price, volume and
						// direction; it is passed with the contract format to
						// insertAndRemoveRowData, then the same data is handed back to the data
						// source.
						ArrayData data = new ArrayData (6, new Object[] { new Integer(0), stockInstrumentId, time,  prc, volume, direction    , null,  null,  null,  null,  null,  null});
						contractsData.insertAndRemoveRowData (contractDataFormat, data);
						tableDataSouce.setDataSimple(contractsData);
						// Updated only for accepted trades, so skipped updates never affect the
						// inferred direction.
						lastPrice = prc;
						lastTrend = direction;
					}
				}
			} 
			return 0;
		}
	
		public void insertRow(DataI data) {}
	
		public boolean isValidListener() { return true; }
	}

	/**
	 * Listener per gli aggiornamenti delle informazioni sullo stock
	 *
	 */
	public class PriceListener implements UpdateListener {
	
		/**
		 * Cumulative volume from the previous update; a row is added only for a positive
		 * difference.
		 */
		Number lastVolume 	= null;
		Number lastPrice 	= null;
		String lastTrend 	= null;
		
		public boolean update(TableDataI data) { return true; }
	
		
		/**
		 * Reads time from field 23, price from 22, cumulative volume from 29 and direction from
		 * 27.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			if (dataUpdate != null) { 
				Object time = dataUpdate.getFieldValue(23);
				Object name = dataUpdate.getFieldValue(6);
				if (time != null && name == null) { // non e' un evento di New ASK BID
					Number prc = (Number) dataUpdate.getFieldValue(22);
					Number volume = (Number) dataUpdate.getFieldValue(29);
					String direction = null;
					if (contractColor) {
						direction = (String) dataUpdate.getFieldValue(27);
						
						if (direction == null || (!direction.equals("+") && !direction.equals("-"))) {
							if (contractsData != null && contractsData.getRowCount() > 0) {
								// Same inference as ContractListener, except a null price leaves
								// the direction unset.
								if (lastPrice != null && prc != null) {
									double prc1 = prc.doubleValue();
									double prcOld2 = lastPrice.doubleValue();
									if (prc1 == prcOld2)
										direction = lastTrend;
									else if (prc1 > prcOld2)
										direction = "+";
									else if (prc1 < prcOld2)
										direction = "-";
								}
							}
						}
					}
					// Quantity is the rise in cumulative volume: 15000 after 12000 adds a row of
					// 3000, while an equal or lower value adds nothing; the first update only
					// seeds lastVolume.
					if (volume!=null && lastVolume!=null){
						long lastVol = lastVolume.longValue();
						long vol = volume.longValue();
						if(vol>lastVol){
							Long qta = new Long(vol-lastVol);
							ArrayData data = new ArrayData (6, new Object[] { new Integer(0), stockInstrumentId, time,  prc, qta, direction});
							contractsData.insertAndRemoveRowData (contractDataFormat, data);
							tableDataSouce.setDataSimple(contractsData);
						}
					}
					// Stored for every update passing the time check, even when no row was added.
					lastVolume = volume;
					lastPrice = prc;
					lastTrend = direction;
				}
			} 
			return 0;
		}
	
		public void insertRow(DataI data) {}
	
		public boolean isValidListener() { return true; }
	}
	
	public String getBookTemplateName(){
		return bookTemplateName;
	}
	
	/**
	 * Imposta il componente da inserire Corner dello scrollpane;
	 * esegue il setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	 */
	public void setCorner(JLabel label) {
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, label);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	}
	
	/**
	 * Reset al corner e resetta la politica della scrollbar verticale 
	 */
	public void resetCorner() {
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JLabel());
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	}
	
	/**
	 * Returns the stored object, so setInsets changes the panel insets without copying.
	 */
	public Insets getInsets() {
		return insets;
	}
	
	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	
	public String getHelpName() {
		return null;
	}


	/**
	 * The registry name in field 6, or the generic time-and-sales label before an instrument is
	 * resolved.
	 */
	public String getTitle() {
		return anag != null ? (String) anag.getFieldValue(6) : application.getResourceString("TIME_SALES_LABEL");
	}

	
	/**
	 * Serialized as id and template joined by '|', e.g. ABC|default_book; with no instrument the
	 * id part reads null.
	 */
	public String getParameters() {
		return stockInstrumentId + "|" + bookTemplateName;
	}
	
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}
	
	/**
	 * Ids starting with '$' are rejected with a warning dialog; otherwise only the text before the
	 * first '|' is used, so ABC|desc refreshes with ABC.
	 */
	public void addItem (String instrumentId) {
		if (instrumentId != null &&  (stockInstrumentId == null || !stockInstrumentId.equals (instrumentId))) {
			if (!instrumentId.startsWith ("$")) {
				// determina l'instrumentId, eventualmente da descrizione
				if (instrumentId != null) {
					for (int i=0;i<instrumentId.length();i++) {
						if (instrumentId.charAt (i) == '|') {
							instrumentId = instrumentId.substring(0,i);
							break;
						}
					}
				}
				// Checked again after trimming, because ABC|desc differs from a current ABC only
				// before trimming.
				if (stockInstrumentId == null || !stockInstrumentId.equals (instrumentId))
					refresh (instrumentId);
			} else
				application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
		}
	}
	
	/**
	 * Returns null when there is no layout info; otherwise records names by view position for the
	 * three-column table whose layout createMainPanel restores.
	 */
	public ClientTableFormat getContractFcClientTableFormat() {
		if (bookFcInfo == null)
			return null;
		ClientTableFormat ctf = new ClientTableFormat();
		Enumeration e= table.getColumnModel().getColumns();
		String[] names = new String[3];
		int sizes[] = new int[3];
		int i = 0;
		while(e.hasMoreElements()){
			TableColumn tc = (TableColumn)e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol = table.convertColumnIndexToView(i);
			names[visibleCol] = cf.getColumnName();
			(sizes[i]) = (int)tc.getWidth();
			i++;
		}
		for (int j=0;j<names.length;j++) {
			ctf.setVisibleColumnInfo(names[j], sizes[j]);
		}
		return ctf;
	}
	
	/**
	 * Adds a marker row at the given time whose price cell holds the localized suspended text,
	 * with direction '-'.
	 */
	public void addSuspended (Number time) {
		ArrayData data = new ArrayData (6, new Object[] { new Integer(0), stockInstrumentId, time,  application.getResourceString("ID_SUSP_LONG"), null,   "-",    null,  null,  null,  null,  null,  null});
		contractsData.insertAndRemoveRowData (contractDataFormat, data);				
		tableDataSouce.setDataSimple(contractsData);
	}
	
	/**
	 * Marks a linked window with a 2-pixel top border on the header; undoLinkWindow removes it.
	 */
	public void linkWindow (Color c) {
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));
	}
	
	public void undoLinkWindow() {
		table.getTableHeader().setBorder(BorderFactory.createEmptyBorder());
	}
	
	/**
	 * PopupListener instances go to the table so clicks on rows reach them; any other listener
	 * goes to the panel.
	 */
	public void addMouseListener(MouseListener ms) {
		if (ms instanceof PopupListener)
			table.addMouseListener(ms);
		else
			super.addMouseListener(ms);
	}
	
	/**
	 * Keys are registered on both the table and the panel, so either one receives them while it
	 * has focus.
	 */
	public void addKeyListener(KeyListener keyListener) {
		table.addKeyListener(keyListener);
		super.addKeyListener(keyListener);
	}
	
	/**
	 * Binds space in the table's focused input map to the given action under a fixed name; a later
	 * call replaces the earlier action.
	 */
	public void addKeyStroke(AbstractAction switchSpaceListener) {
		if (table != null && switchSpaceListener != null) {
				table.getActionMap().put("switchTabWithSpace", switchSpaceListener);
				table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "switchTabWithSpace");
		}
	}
	
	public Dimension getDimension() {
		return preferredDim;
	}
	
	public void setDimension(Dimension d) {
		preferredDim = d;
	}
	
	/**
	 * Re-reads template or default graphics, repaints the table with them, renews the
	 * configuration actions and rescales the stored dimension by the font-size ratio; it always
	 * returns true.
	 */
	public boolean reloadGraphics() {
		Dimension dim = getDimension();
		TableGraphics[] tgArray = null;
		// Unlike the constructor, any non-null template result is used, reading book at index 0
		// and contract at index 1.
		if(bookTemplateName!=null){
			tgArray = application.getFontsColors().getBookTemplate(bookTemplateName);
			if (tgArray!=null){
				tableGraphicsCtr = tgArray[1];
				tableGraphicsBook = tgArray[0];
			}
		}
		  // A vertical book takes fresh info from the application, and its contract graphics
		  // override those of the template.
		  if (bookFcInfo != null && bookFcInfo instanceof BookVerticalInfo) {
			bookFcInfo = application.getBookVerticalInfo();
			tableGraphicsCtr = ((BookVerticalInfo)bookFcInfo).getCtrTableGraphic();
		  } else {
			if(tgArray==null){
				tableGraphicsBook = (BookTableGraphic)application.getFontsColors().getTableGraphic("Book");
				tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
			}
		  }
		ctrBGColor = tableGraphicsCtr.getCBG();
		ctrOddBGColor = tableGraphicsCtr.getOddBG();
		ctrFGColor = tableGraphicsCtr.getCFG();
		ctrOddFGColor = tableGraphicsCtr.getOddFG();
		ctrHBGColor = tableGraphicsCtr.getHBG();
		ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
		ctrHFGColor = tableGraphicsCtr.getHFG();
		ctrContentFont = tableGraphicsCtr.getCFont();
		ctrHeaderFont = tableGraphicsCtr.getHFont();
		if(tableGraphicsBook!=null)
			contractColor = ((BookTableGraphic) tableGraphicsBook).getContractColor();
		else
			contractColor = ((BookTableGraphic) application.getFontsColors().getTableGraphic("Book")).getContractColor();
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor,  ctrHeaderMiddleBGColor));
		table.setBackground(ctrBGColor);
		table.setOddBgRowColor(ctrOddBGColor);
		table.setForeground(ctrFGColor);
	    table.setOddFgRowColor(ctrOddFGColor);
	    table.setFont(ctrContentFont);
		table.getTableHeader().setBackground(ctrHBGColor);
		table.getTableHeader().setForeground(ctrHFGColor);
		table.getTableHeader().setFont(ctrHeaderFont);
		table.setRowHeight(ctrContentFont.getSize() + 4);
		if (isExternal)
		  	table.setGridColor(ctrHBGColor);
		if(confBookAction!=null)
			confBookAction.setConstructorParameters(new Object[] {application , tableGraphicsBook, (FontsColorsContractChooser)null, bookTemplateName });
		if(confContractAction!=null)
			confContractAction.setConstructorParameters(new Object[] {application , tableGraphicsCtr, tableGraphicsBook, "Contract", "Book", bookTemplateName});
		// Rescale example: a 300x400 frame with old font 10 and new font 12 gives 360x480; a
		// maximized frame keeps the previous dimension.
		if (!ownerFrame.isMaximum()) {
			Dimension oldDimension = ownerFrame.getSize();
			Double h = oldDimension.getHeight()*table.getFont().getSize()/oldFontSize;
			Double w = oldDimension.getWidth()*table.getFont().getSize()/oldFontSize;
			dim = new Dimension (w.intValue(),h.intValue());
		}
		// Updated after the rescale so the next call scales from the current font.
		oldFontSize = ctrContentFont.getSize();
		// riseleziona il dimension
		this.setDimension(dim);
		
		return true;
	}

	
	/**
	 * Releases the table, unsubscribes, then saves the visible column widths and positions into
	 * the Contract table format.
	 */
	public void onClose() {
		((CopyTable)table).onClose();
		if (stockInstrumentId != null) {
			// unsubscription in un thread separato
			Runnable runnable = new Runnable() { 
				public void run() {
					if (enableTicker)
						application.getTickerPriceManager().unsubscribe(stockInstrumentId, contractListener);
					else
						application.getStockInfoManager().unsubscribe(stockInstrumentId, priceListener);
				}
			};
			// External panels unsubscribe on a new thread; embedded ones do it before returning.
			if (isExternal)
				new Thread(runnable).start();
			else
				runnable.run();
		}
		// For each model index i, the width is read from the column at its view position and
		// stored with that position, so the merged format keeps both width and order.
		ClientTableFormat ctf = new ClientTableFormat();
		Enumeration e= table.getColumnModel().getColumns();
		int i = 0;
		while(e.hasMoreElements()){
			TableColumn tc = (TableColumn)e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol = table.convertColumnIndexToView(i);
			int w =0;
			w = table.getColumnModel().getColumn(visibleCol).getWidth();
			cf.setColumnWidth(1, w);
			ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
			i++;
		}
		tableFormat.merge(ctf);
		// Hands the merged format to the application under the Contract names, together with the
		// owning frame.
		application.configureTableFormat("Contract", "Contract", tableFormat, ownerFrame);
	}

	/**
	 * Reapplies the application background after a layout change; the contract colours are not
	 * re-read here, so ctrBGColor keeps its last loaded value.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		scrollPane.setBackground(bgColor);
		if (bookFcInfo != null && bookFcInfo instanceof BookVerticalInfo) {
			scrollPane.getViewport().setBackground(ctrBGColor);
			scrollPane.setBackground(ctrBGColor);
			scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), ctrBGColor));
			this.setBackground(ctrBGColor);
		} else {
			if (isExternal) {
				scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), confBgColor));
				scrollPane.setBackground(confBgColor);
			} else {
				scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));
				scrollPane.setBackground(bgColor);
				// Only embedded panels refresh the grid colour here, since it follows the
				// application book grid colour.
				table.setGridColor(application.getGridBookColor());
			}
			scrollPane.getViewport().setBackground(bgColor);
			this.setBackground(bgColor);
		}
		HeaderGradientTableCellRender headerRender = new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor,  ctrHeaderMiddleBGColor);
		table.getTableHeader().setDefaultRenderer(headerRender);
		// Invalidating first makes validate lay this panel out again with the new renderer and
		// scroll bar UI.
		this.invalidate();
		this.validate();
	}
	
}
