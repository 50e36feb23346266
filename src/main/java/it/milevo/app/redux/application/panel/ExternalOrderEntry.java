/*
 * Builds a Swing panel for entering buy and sell orders on one instrument, with a one-row live
 * price table above the order form and an optional order book below it. The constructor reads a
 * parameter array (instrument id, form state, book state, book template name), builds the fields,
 * buttons, combos and labels, lays them out, and then calls addItem when an id was given. addItem
 * switches instrument in three steps: it unsubscribes the old instrument on a new thread, rebuilds
 * the combos and layout on the event dispatch thread, and subscribes the new data on another
 * thread. trade and closePosition read the form, validate the combo choices, build
 * OrderEntryVerify objects and pass them to the application's order entry manager, and
 * tradeAdvanced adds linked stop and take orders. The fields stockInstrumentId, anag, stockTrading
 * and tableDataSource are shared by all of these and by the inner classes that read prices from
 * row 0 of the table data.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExternalFrameDropTarget;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.KidUtility;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Implements OrderEntry and, through the inner PriceTableDataSource, keeps the quantity field in
 * step with incoming prices; the owner component must be a JInternalFrame that also implements
 * InternalWindowDropTarget, or a JFrame that implements ExternalFrameDropTarget, because the pack
 * and drop-target calls cast to one or the other.
 */
public class ExternalOrderEntry extends ExtractPanel implements OrderEntry {

	// flag che indica lo stato della rappresentazione grafica expanded o reduced
	public final int EXPAND_STATUS = 1;
	/**
	 * The same pair of values drives both status (short or long form) and status2 (book hidden or
	 * shown); getParameters writes them as 0 or 1 and the constructor turns the text "1" back into
	 * EXPAND_STATUS.
	 */
	public final int REDUX_STATUS = 0;
	
	// Testo relativo al fatto che nessun elemento e' selezionato nelle combo di order entry
	public final String EMPTY_ITEM = "none          ";
	
	// componenti grafici OE
	protected Color bgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font font;
	/**
	 * Color used for the Stop label, while green is used for the Take label.
	 */
	protected Color red = Color.decode("0xCC3300");
	protected Color green = Color.decode("0x009900");

	// formati dei campi OE
	protected DecimalFormat decimalFormat;
	protected DateFormat dateFormat;
	protected DateFormat timeFormat;
	// ausiliari per date
	protected Date today = new Date(System.currentTimeMillis());
	/**
	 * Both dates are fixed when the panel is built; tomorrow is today plus 1000*60*60*24 =
	 * 86,400,000 ms. The validity combo writes them into the validity field for the EDF and VSD
	 * choices.
	 */
	protected Date tomorrow = new Date(today.getTime()+1000*60*60*24);

	/**
	 * Refers to the same editor text field as the local render in createCombo; it is assigned only
	 * when the instrument has quantity parameters, and otherwise keeps its earlier value or stays
	 * null.
	 */
	protected JTextField visQtyFieldRender;
	
	// campi OE
	protected NumberField priceField, quantityField, conditionField, takeField, stopField;
	/**
	 * Spinner wrappers around the matching NumberField; their increments are reset to the
	 * instrument's tick each time addItem runs.
	 */
	protected SpinNumberField snfPrice, snfQuantity, snfCondition, snfTake, snfStop;
	/**
	 * Only read by trade while the field is enabled; the validity combo fills or clears it.
	 */
	protected RoundDateField validityField;
	protected JLabel qLabel, pLabel, vLabel,cLabel, stopLabel, takeLabel;
	
	// combo OE
	protected RoundComboBox priceCombo, quantityCombo, validityCombo, conditionalCombo, accountCombo;
	/**
	 * When selected, the conditional combo is filled from the market conditional parameters and
	 * the take and stop fields are locked.
	 */
	protected JCheckBox condizCheck;	
	
	/**
	 * Null until addItem builds it, so the spinners created in createFields at construction time
	 * get a null decoder and receive the real one in addItem.
	 */
	protected DynamicTickDecoder priceTickDecoder;
	
	// bottoni OE
	protected JButton btnBuy, btnSell, btnBook, btnCloseLdp, kidButt, btnCloseEoc, btnDelete, btnExp;

	// listeners
	protected ActionListener expListener;
	protected MouseListener buyListener, sellListener;
	/**
	 * Kept as fields so that onClose can detach them from the buttons and combos they were added
	 * to.
	 */
	protected ActionListener bookListener, deleteListener, closeEocListener, closeLdpListener, priceComboListener, visualizedQtyActionListener, conditionActionListener;
	/**
	 * Non-null only while a book is attached inside a JInternalFrame; the book receives it so it
	 * can export the entry to an external window.
	 */
	protected ChildAction childAction;
	
	// componenti
	protected ExternalBook book;
	/**
	 * Single-row table fed by tableDataSource; row 0 of its data is the only row that
	 * getLastPrice, NumberTransformer and the price border methods read.
	 */
	protected Table infoTable;
	protected TableDataSource tableDataSource;
	/**
	 * Replaced by setHighlighterEnabled; started when data for an instrument is subscribed and
	 * stopped when the instrument changes or the panel closes.
	 */
	protected TableDataChangeHighlighter dataChangeHighlighter;

	// stato expanded o reduced e stato book aperto o chiuso
	protected int status = REDUX_STATUS, status2 = REDUX_STATUS;
	
	// owner
	protected Application application;
	/**
	 * Packed after each layout change and cast to a frame type, so it must be one of the two frame
	 * kinds handled in bookOnOff.
	 */
	protected Component ownerFrame;

	// strumento
	protected String stockInstrumentId;
	
	// anagrafica
	protected DataI anag;
	
	// stock trading
	protected StockTrading stockTrading;
	
	// colonne della tabella nel book
	private String[] columnsName;
	/**
	 * Column names and sizes handed to each ExternalBook that addBookPanel creates.
	 */
	private int[] columnsSizes;
	/**
	 * Holds infoTable in its center and, while status2 is EXPAND_STATUS, the book in its south
	 * slot; it is rebuilt by expandReduxAction and addItem.
	 */
	protected JPanel tablesPanel;
	protected String maxStr, minStr;
	protected String[] stockInfoTooltips = new String[6];
	/**
	 * Used only while no book exists; once a book is attached, getBookTemplateName asks the book
	 * instead.
	 */
	protected String bookTemplateName = "default_book";
	
	/**
	 * Cached by getTitle from field 47 of row 0; it keeps its previous value whenever the data
	 * source is missing.
	 */
	protected Number rKey;

	/**
	 * Costruttore
	 * 
	 */
	public ExternalOrderEntry(Application appl, Object[] params, Component owner, String[] columns, int[] columnsSize) {
		// The params array is read by position: 0 is the instrument id, 1 the form state, 2 the
		// book state and 3 the book template name; only the first two are required.
		columnsName = columns;
		columnsSizes = columnsSize;
		// inizializza formattatori e colori
		bgColor = appl.getBackgroundColor();
		fgColor = appl.getForegroundColor();
		confFgColor = appl.getConfForegroundColor();
		font = appl.getDefaultFont();
		decimalFormat = appl.getDecimal4digitFormat();
		dateFormat = appl.getDateFormat();
		timeFormat = appl.getLongTimeFormat();
		application = appl;
		ownerFrame = owner;
		String instrumentIdParam = null;
		// cablare identificativo sottostante
		if (params != null && params[0] != null && !params[0].equals("null")) {
			instrumentIdParam = (String) params[0];
		}
		// cablare stato
		if (params != null && params[1] instanceof Number) {
			// The form state may arrive as a Number or as text; any text other than "1", for
			// example "0" or "2", gives the short form.
			status =((Number) params[1]).intValue();
		} else {
			status = params[1].equals("1") ? EXPAND_STATUS : REDUX_STATUS;
		}
		// A missing third entry leaves status2 at REDUX_STATUS, so the book starts hidden.
		if (params != null && params.length > 2) {
			if (params[2] instanceof Number) {
				status2 =((Number) params[2]).intValue();
				} else {
					status2 = params[2].equals("1") ? EXPAND_STATUS : REDUX_STATUS;
				}
		}
		// cablare template book
		if(params != null && params.length>3 && params[3]!=null){
			// A null fourth entry keeps the "default_book" template.
			bookTemplateName = (String)params[3];
		}
		//customizzazioni
		maxStr = application.getResourceString("DC_highPrice");
		minStr = application.getResourceString("DC_lowPrice");
		stockInfoTooltips[0] = application.getResourceString("DC_lastPrice");
		stockInfoTooltips[1] = application.getResourceString("DC_percentageChange");
		stockInfoTooltips[2] = application.getResourceString("DC_trend");
		stockInfoTooltips[3] = application.getResourceString("DC_highPrice");
		stockInfoTooltips[4] = application.getResourceString("DC_lowPrice");
		stockInfoTooltips[5] = application.getResourceString("DC_volume");

		// Order matters here: createButton must run before caricaKidButton and createCombo because
		// kidButt is created there, and fields, buttons, combos and labels must all exist before
		// createMainPanel places them in the grid.
		createFields();
		createButton();
		caricaKidButton();
		createCombo();
		createLabel();
		setLayout(new BorderLayout(0, 3));
		setBackground(bgColor);
		add("Center", createMainPanel());
		// tablesPanel has to exist before addBookPanel, which places the book in its south slot.
		tablesPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		tablesPanel.setBackground(bgColor);
		tablesPanel.setLayout(new BorderLayout(0,0));
		createInfoTable();
		tablesPanel.add("Center",infoTable);
		if (status2 == EXPAND_STATUS) {
			addBookPanel();	
		}
		add("North", tablesPanel);
		// addItem runs last because it tears down and rebuilds the layout that was just assembled,
		// now with combos built for the instrument.
		if (instrumentIdParam != null) {
			addItem(instrumentIdParam);
		}
	}
	
	private KidUtility kidUtility=null;
	/**
	 * Wraps kidButt in a KidUtility; createCombo later shows or hides that button according to the
	 * instrument's trading data.
	 */
	private void caricaKidButton(){
		kidUtility= new KidUtility(application,kidButt);
	}

	/**
	 * Builds the info table only once (guarded by the null check), so the same table and data
	 * source survive every instrument change and layout rebuild.
	 */
	protected void createInfoTable() {
		if (infoTable == null) {
			TableFormat tableFormat =
				(TableFormat)application.getTableFormat("StockPriceSmall");
			// The data source is the inner PriceTableDataSource, so every price update also passes
			// through the quantity recalculation in this panel.
			tableDataSource = new PriceTableDataSource(tableFormat,
					(DataFormat)application.getDataFormat("Stock"), application);
			infoTable = new Table(tableDataSource, tableFormat, false, 0, false );
			tableDataSource.setTable(infoTable);
			Color bookBg = (Color)application.getFontsColors().getTableGraphic("Book").getCBG();
			Color bookFg = (Color)application.getFontsColors().getTableGraphic("Book").getCFG();
			infoTable.setBackground(bookBg);
			// A null foreground in the Book table graphics falls back to the panel's foreground
			// color.
			if (bookFg != null)
				infoTable.setForeground(bookFg);
			else 
				infoTable.setForeground(fgColor);
			infoTable.setFont(font);
			// Row height is the font size plus 3 pixels, for example 14 for an 11-point font.
			infoTable.setRowHeight(font.getSize()+3);
			infoTable.setGridColor(Color.white);
			infoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			infoTable.setBorder(BorderFactory.createMatteBorder(0,0,1,0, GraphicUtil.getDarkColor(bgColor, 90)));
			// The highlighter watches the columns that the table format marks as monitored and
			// takes its on/off state, mode and colors from the application settings.
			dataChangeHighlighter = new TableDataChangeHighlighter(this, infoTable, ((TableFormat) tableFormat).getMonitoredColums());
			dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
			dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
			dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
				 																				new Color(application.getUserSetup().getBiColor1()),
				 																				new Color(application.getUserSetup().getBiColor2()));		
			
		}		
	}

	/**
	 * Definisce il pannello principale dell'OE
	 *
	 */
	protected JPanel createMainPanel() {
		// Creates a new expand button and a new grid panel on every call; expandReduxAction and
		// addItem call this again, so the listener is attached to each new button.
		btnExp = new JButton();	
		btnExp.setActionCommand("expand");
		expListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandReduxAction();
			}
		};
		btnExp.addActionListener(expListener);
		// The icon shows the action the button will perform: expand while the form is short,
		// reduce while it is long.
		if (status == REDUX_STATUS) {
			btnExp.setIcon(application.getImage("espandi"));
		} else {
			btnExp.setIcon(application.getImage("riduci"));
		}
		btnExp.setMargin(new Insets(0, 0, 0, 0));
		btnExp.setBackground(bgColor);
		btnExp.setBorder(BorderFactory.createEmptyBorder());
		JLabel label = new JLabel("");
		label.setBackground(bgColor);
		
		JPanel expPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		expPanel.setBackground(bgColor);
		expPanel.setLayout(new BorderLayout(0, 0));
		expPanel.add("Center", label);
		expPanel.add("East", btnExp);
		
		JPanel oeUpperPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 3, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		oeUpperPanel.setLayout(gbl);
		oeUpperPanel.setBackground(bgColor);
		
		// Riga 0 1 gruppo
		gbc.insets = new Insets(5, 0, 0, 3);
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds book, buy, sell and delete-all; column 3 is left empty in this row.
		GraphicUtil.gblAdd(oeUpperPanel, btnBook, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, btnBuy, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, btnSell, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, btnDelete, gbc, 4, 0, 1, 1);
		// Riga 1 2 gruppo
		GraphicUtil.gblAdd(oeUpperPanel, qLabel, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, snfQuantity, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, snfPrice, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, pLabel, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, accountCombo, gbc, 4, 1, 1, 1);
		// Riga 2 3 gruppo
		gbc.insets = new Insets(5, 3, 0, 3);
		GraphicUtil.gblAdd(oeUpperPanel, btnCloseEoc, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, quantityCombo, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, priceCombo, gbc, 2, 2, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, btnCloseLdp, gbc, 3, 2, 1, 1);
		GraphicUtil.gblAdd(oeUpperPanel, kidButt, gbc, 4, 2, 1, 1);
		// In the short form the expand control sits at the end of row 2; in the long form it moves
		// to row 5, column 4.
		if (status == REDUX_STATUS) {
			GraphicUtil.gblAdd(oeUpperPanel, expPanel, gbc, 5, 2, 1, 1);
		}

		// Riga 3 4 gruppo
		if (status == EXPAND_STATUS) {
			// Rows 3 to 5 (validity, condition, stop and take) exist only in the long form;
			// expandReduxAction clears validity and condition when the form collapses, because
			// trade still reads enabled fields even when they are not shown.
			GraphicUtil.gblAdd(oeUpperPanel, vLabel, gbc, 0, 3, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, validityField, gbc, 1, 3, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, snfCondition, gbc, 2, 3, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, cLabel, gbc, 3, 3, 1, 1);
			// Riga 4 5 gruppo
			GraphicUtil.gblAdd(oeUpperPanel, validityCombo, gbc, 1, 4, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, conditionalCombo, gbc, 2, 4, 1, 1);
			// The market-condition checkbox is placed only when the application setting allows it,
			// spanning two columns.
			boolean condizioneCheck = application.getCondizioneCheck();
			if (condizioneCheck) {
				GraphicUtil.gblAdd(oeUpperPanel, condizCheck, gbc, 3, 4, 2, 1);
			}
			// Riga 5 6 gruppo
			GraphicUtil.gblAdd(oeUpperPanel, stopLabel, gbc, 0, 5, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, snfStop, gbc, 1, 5, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, snfTake, gbc, 2, 5, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, takeLabel, gbc, 3, 5, 1, 1);
			GraphicUtil.gblAdd(oeUpperPanel, expPanel, gbc, 4, 5, 1, 1);
			
		}
		return oeUpperPanel;
	}

	/**
	 * Crea le eticchette
	 *
	 */
	protected void createLabel() {
		// Label texts come from resource keys, except Val., Take and Stop, which are fixed
		// strings.
		qLabel =
			new JLabel(application.getResourceString("LOWER_QTA_LABEL"), JLabel.CENTER);
		qLabel.setBackground(bgColor);
		qLabel.setForeground(fgColor);
		qLabel.setFont(font);
		
		pLabel =
			new JLabel(application.getResourceString("LOWER_PZO_LABEL"), JLabel.CENTER);
		pLabel.setBackground(bgColor);
		pLabel.setForeground(fgColor);
		pLabel.setFont(font);
		
		vLabel = new JLabel("Val.", JLabel.CENTER);
		vLabel.setBackground(bgColor);
		vLabel.setForeground(fgColor);
		vLabel.setFont(font);
		
		cLabel =
			new JLabel(
				application.getResourceString("SHORT_COND_LABEL"),
				JLabel.CENTER);
		cLabel.setBackground(bgColor);
		cLabel.setForeground(fgColor);
		cLabel.setFont(font);

		takeLabel = new JLabel("Take", JLabel.LEFT);
		takeLabel.setBackground(bgColor);
		takeLabel.setForeground(green);
		takeLabel.setFont(font);
		
		stopLabel = new JLabel("Stop", JLabel.RIGHT);
		stopLabel.setBackground(bgColor);
		stopLabel.setForeground(red);	
		stopLabel.setFont(font);
		
	}

	/**
	 * Crea i bottoni
	 *
	 */
	protected void createButton() {
		// Bottone 'compra'
		Font sFont = new Font("Sans Serif",Font.BOLD,font.getSize()-1);
		// Buy and sell take their fill colors from graphic settings and share one bold font one
		// point smaller than the panel font.
		btnBuy = new JButton(application.getResourceString("ACQUISTA_LABEL"));
		btnBuy.setMargin(new Insets(0, 0, 0, 0));
		btnBuy.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
		btnBuy.setForeground(Color.white);
		btnBuy.setFont(sFont);
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnBuy);	
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
		btnBuy.setUI(ui);
		btnBuy.setBorder(BorderFactory.createEmptyBorder());
		// Trades on mouse press, not on action. With the order message setting off, every press
		// trades; with it on, only a press whose click count is 1 trades, so the second press of a
		// double click (count 2) does not send a second order.
		buyListener = new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				if(!application.getUserSetup().getShowOrderEntryMsg())
				{
					trade(true);
				}
				else 
				if(e.getClickCount()==1)
				{
					trade(true);
				}
			}	
		};
		btnBuy.addMouseListener(buyListener);
		
		//Bottone 'vendi'
		btnSell = new JButton(application.getResourceString("SELL_LABEL"));
		btnSell.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
		btnSell.setForeground(Color.white);
		btnSell.setFont(sFont);
		btnSell.setMargin(new Insets(0, 0, 0, 0));	
		ui = (RoundButtonUI)RoundButtonUI.createUI(btnBuy);	
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
		btnSell.setUI(ui);
		btnSell.setBorder(null);
		sellListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(!application.getUserSetup().getShowOrderEntryMsg())
				{
					trade(false);
				}
				else 
				if(e.getClickCount()==1)
				{
					trade(false);
				}
			}
		};
		btnSell.addMouseListener(sellListener);
		
		// Bottone 'book'
		btnBook = new JButton();
		btnBook.setIcon(application.getImage("bookSmall"));
		btnBook.setMargin(new Insets(0, 0, 0, 0));	
		btnBook.setBackground(bgColor);
		btnBook.setBorder(BorderFactory.createEmptyBorder());
		btnBook.setToolTipText("Book");
		bookListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				bookOnOff();
			}	
		};
		btnBook.addActionListener(bookListener);
		
		// Bottone 'delete'
		btnDelete = new JButton();
		btnDelete.setIcon(application.getImage("revocaOrdiniMed"));
		btnDelete.setMargin(new Insets(0, 0, 0, 0));	
		btnDelete.setBackground(bgColor);
		btnDelete.setBorder(BorderFactory.createEmptyBorder());
		btnDelete.setToolTipText(application.getResourceString("DELETE_ALL_TOOLTIP"));
		deleteListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteAllOrders();
			}	
		};
		btnDelete.addActionListener(deleteListener);
		
		// Bottone 'closeEoc'
		Font bold = new Font(font.getName(),Font.BOLD,font.getSize());
		// Closes the position at market: closePosition(false) leaves the price at 0.
		btnCloseEoc = new JButton(application.getResourceString("CAM"));
		btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
		btnCloseEoc.setBackground(Color.darkGray);
		btnCloseEoc.setForeground(confFgColor);
		btnCloseEoc.setFont(bold);
		btnCloseEoc.setOpaque(true);
		ui = (RoundButtonUI)RoundButtonUI.createUI(btnCloseEoc);	
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCloseEoc.setUI(ui);
		btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
	
		// Chiudere posizione
		btnCloseEoc.setPreferredSize(new Dimension(32, 17));
		btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));
		closeEocListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closePosition(false);
			}	
		};
		btnCloseEoc.addActionListener(closeEocListener);
		
		// Kid Button non visibile
		kidButt = new JButton();
		kidButt.setIcon(application.getImage("kidIcon"));
		kidButt.setBorder(BorderFactory.createEmptyBorder());
		kidButt.setVisible(false);
		
		// Bottone 'closeLdp'
		btnCloseLdp = new JButton(application.getResourceString("CAP"));
		btnCloseLdp.setMargin(new Insets(0, 0, 0, 0));
		btnCloseLdp.setBackground(Color.darkGray);
		btnCloseLdp.setForeground(confFgColor);
		btnCloseLdp.setFont(bold);
		btnCloseLdp.setOpaque(true);
		ui = (RoundButtonUI)RoundButtonUI.createUI(btnCloseLdp);	
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCloseLdp.setUI(ui);
		btnCloseLdp.setBorder(BorderFactory.createEmptyBorder());
		// Chiudere posizione
		btnCloseLdp.setPreferredSize(new Dimension(32, 17));		
		btnCloseLdp.setToolTipText(application.getResourceString("CAP_LABEL"));		
		// Closing at a price needs a price that is present and not zero; otherwise the bad-format
		// message names the price field and nothing is sent.
		closeLdpListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Number priceNum = priceField.getNumber();
				if (priceNum != null && priceNum.doubleValue() != 0) {
					closePosition(true);
				} else {
					String text = 
						application.getResourceStringParameter("BAD_FORMAT_WARNING", priceField.getName());
					application.showMessageDialog(text);		
				}
			}	
		};
		btnCloseLdp.addActionListener(closeLdpListener);
	}
	/**
	 * Toggles the book. Opening is allowed only while the number of windows registered for
	 * OrderEntry is below the user's maximum; for example, with a maximum of 3 and 3 open, a
	 * warning appears and status2 stays unchanged. Closing removes the book, lets it release its
	 * resources and drops the reference.
	 */
	protected void bookOnOff() {
		boolean flag = false;
		if (status2 == REDUX_STATUS) {
			int maxNumberOfBook = application.getUserManager().getMaxNumberOfBook();
			Vector<JInternalFrame> vect = application.getWindowsManager().getWindowByInstance(OrderEntry.class);
			int openedBooks = vect.size();
			if (openedBooks < maxNumberOfBook) {
				flag = true;
				status2 = EXPAND_STATUS;
			} else {
				//Cablati
				application.showMessageDialog("Non e' permesso aprire piu' di "+maxNumberOfBook+" book contemporaneamente",
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(maxNumberOfBook)));
			}
		} else {
			flag = true;
			status2 = REDUX_STATUS;
		}
		
		// flag is true only when the state actually changed, so the owner is packed only after a
		// real change.
		if (status2 == EXPAND_STATUS && flag) {
			addBookPanel();
		 } else if (flag) {
			tablesPanel.remove(book);
			book.onClose();
			book = null;
		}			
		if (flag) {
			if (ownerFrame instanceof JInternalFrame) {
				((JInternalFrame) ownerFrame).pack();
			} else {
				((JFrame) ownerFrame).pack();
			}
		}
	}
	
	/**
	 * Builds a new ExternalBook for the current instrument and template; the export action is
	 * offered only inside internal frames.
	 */
	protected void addBookPanel() {
		if (ownerFrame instanceof JInternalFrame) {
			childAction = new ChildAction(application.getResourceString("EXPORT_LABEL"));
		} else {
			childAction = null;
		}
		book = new ExternalBook(application, stockInstrumentId, 0, getBookTemplateName(), ownerFrame, columnsName, columnsSizes, childAction);
		// The book receives the order entry's price field.
		book.setPriceField(priceField);
		tablesPanel.add("South",book);			
		// The drop target is set up again after the book is added so that the new component is
		// covered as well.
		if (ownerFrame instanceof JInternalFrame) {
			((InternalWindowDropTarget)ownerFrame).initDropTarget((JComponent)ownerFrame);	
		}else{
			((ExternalFrameDropTarget)ownerFrame).initDropTarget(ownerFrame);	
		}
		book.getBookTable();
		book.getUpperBook();
	}

	/**
	 * Crea i campi OE
	 *
	 */
	protected void createFields() {
		
		// recupera tick
		Number tick = null;
		// anag is null while the constructor runs, so tick stays null at that point and the
		// spinner increments are set later by addItem.
		if(anag!=null){
			tick = (Number) anag.getFieldValue(9);		
		}
		
		// campi di inserimento con parametri specifici
		quantityField = createIntegerField(5);
		// Quantity must be strictly greater than 0 and may not be left empty, which lets trade
		// call longValue on it after check.
		quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
		quantityField.setMinimumNumber(new Double(0));
		quantityField.setAllowMinimumNumber(false);
		quantityField.setAllowEmpty(false);
		quantityField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		quantityField.setFont(font);
		
		Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
		snfQuantity = new SpinNumberField(quantityField,added, Color.lightGray, 4, bgColor);

		Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
		// The quantity field is marked updateable only when the default quantity is exactly 0; a
		// null default leaves it not updateable. While updateable, each price update may derive a
		// quantity from the user's counter value.
		boolean defIsZero = (def!=null && def.intValue()==0);
		quantityField.setUpdateable(defIsZero);
		quantityField.setNumber(def);
		
		// Price may be empty, which trade treats as 0, but when filled it must be greater than 0.
		priceField = createNumberField(5);
		priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
		snfPrice = new SpinNumberField(priceField, tick,
		    priceTickDecoder, Color.lightGray, 4, bgColor);
		priceField.setMinimumNumber(new Double(0));
		priceField.setAllowMinimumNumber(false);	
		priceField.setAllowEmpty(true);
		priceField.setFont(font);
		priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width, 17));
		
		validityField = createDateField(5);
		validityField.setName(application.getResourceString("VALIDITY_LABEL"));
		// Dates before the construction day are rejected by the validity field.
		validityField.setMinimumDate(today);
		validityField.setAllowEmpty(true);
		validityField.setFont(font);
		validityField.setPreferredSize(new Dimension(validityField.getPreferredSize().width, 17));

		conditionField = createNumberField(5);
		conditionField.setName(application.getResourceString("CONDITION_LABEL"));
		// Unlike the price, take and stop spinners, the condition spinner is built without the
		// tick decoder until addItem sets one.
		snfCondition = new SpinNumberField(conditionField, tick, 
		    Color.lightGray, 4, bgColor);
		conditionField.setMinimumNumber(new Double(0));
		conditionField.setAllowMinimumNumber(false);	
		conditionField.setAllowEmpty(true);
		conditionField.setFont(font);
		conditionField.setPreferredSize(new Dimension(conditionField.getPreferredSize().width, 17));
		
		takeField = createNumberField(5);
		takeField.setName("Take");
		snfTake = new SpinNumberField(takeField, tick, 
		    priceTickDecoder, Color.lightGray, 4, bgColor);
		takeField.setMinimumNumber(new Double(0));
		takeField.setAllowMinimumNumber(false);	
		takeField.setAllowEmpty(true);
		takeField.setPreferredSize(new Dimension(takeField.getPreferredSize().width, 17));
		takeField.setFont(font);
		
		stopField = createNumberField(5);
		stopField.setName("Stop");
		snfStop = new SpinNumberField(stopField, tick,  
		    priceTickDecoder, Color.lightGray, 4, bgColor);
		stopField.setMinimumNumber(new Double(0));
		stopField.setAllowMinimumNumber(false);	
		stopField.setAllowEmpty(true);
		stopField.setPreferredSize(new Dimension(stopField.getPreferredSize().width, 17));
		stopField.setFont(font);
	}

	/**
	 * Crea le combo OE
	 * 
	 */
	protected void createCombo() {
		// With an instrument known, the trading data decides whether the kid button is shown; it
		// is shown only when trading data exists and has a long key, and then it receives the
		// fields and keys it needs.
		if (stockInstrumentId != null) {
			stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
			String flagServizio = (String)anag.getFieldValue(17);
			if (stockTrading != null  && stockTrading.getKeylong()!=null) {
				String isinCode = (String)anag.getFieldValue(3);
				kidUtility.setIsinCode(isinCode);
				kidUtility.getKidButt().setVisible(true);
				kidUtility.setKeyLong(stockTrading.getKeylong());
				kidUtility.setKeyShort(stockTrading.getKeyshort());
				kidUtility.settingFlagDerivato(flagServizio);
			} else {
				kidUtility.getKidButt().setVisible(false);
			}
		}

		// Each price parameter code is shown as its SMALL_ resource text or, when that is missing,
		// as the code itself; there is no placeholder item, so combo index i is parameter i, which
		// trade relies on.
		String[] param =
			(stockTrading == null) ? null : stockTrading.getPriceParameters();
		if (param != null) {
			String defaultString = application.getResourceString("SMALL_LDP");
			priceCombo = new RoundComboBox(bgColor);
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString("SMALL_"+param[i]);
				priceCombo.addItem(s != null ? s : param[i]);
			}
			// Selects the entry whose text matches the SMALL_LDP resource; if no item has that
			// text, the selection is left unchanged.
			priceCombo.setSelectedItem(defaultString);
			priceComboListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Choosing ECO or MTL clears the price, because trade rejects a non-zero price
					// with either of them.
					String priceParam =
						stockTrading.getPriceParameters()[priceCombo
							.getSelectedIndex()];
					if (priceParam != null
						&& (priceParam.equals("ECO") || priceParam.equals("MTL"))) {
						priceField.setText("");
					}
				}	
			};
			priceCombo.addActionListener(priceComboListener);
		} else {
			// Without trading data each combo holds a single empty item, which is the state at
			// construction time.
			priceCombo = new RoundComboBox(new String[] { "" }, bgColor);
		}
		priceCombo.setFont(font);
		priceCombo.setPreferredSize(
			new Dimension(priceCombo.getPreferredSize().width + 3, 17));
		
		if (stockTrading != null && stockTrading.getQuantityParameters()!=null) {
			param = stockTrading.getQuantityParameters();
			quantityCombo = new RoundComboBox(bgColor);
			
			// The custom editor shows the user's default visible quantity when the VIS item is
			// selected.
			quantityCombo.setEditor(new MyBasicComboBoxEditor());
			final JTextField render = ((JTextField)quantityCombo.getEditor().getEditorComponent());
			render.setEditable(false);
			render.setBackground(Color.white);
			render.getCaret().setVisible(false);

			visQtyFieldRender = ((JTextField)quantityCombo.getEditor().getEditorComponent());
			visQtyFieldRender.setEditable(false);
			visQtyFieldRender.getCaret().setVisible(false);
			visQtyFieldRender.setBackground(Color.white);
			// Item 0 is the placeholder, so quantity parameter k sits at combo index k+1; for
			// example, with parameters {IOC, VIS}, index 2 maps to VIS.
			quantityCombo.addItem("none          ");
			
			visQtyFieldRender.addFocusListener(new FocusAdapter(){

				// When the user leaves the editor, the typed text is normalized through the number
				// format; text that does not parse is left as typed.
				public void focusLost(FocusEvent e){
					String str = visQtyFieldRender.getText();
					if (visQtyFieldRender.isEditable() && str!=null && str.trim().length()!= 0) {
						String num = null;
						try {
							Number n = (Number)application.getNumberFormat().parse(str);
							num = application.getNumberFormat().format(n);
						} catch(Exception ex) {
							num = str;
						}
						visQtyFieldRender.setText(num);
					}
				}
				
				public void focusGain(FocusEvent e){
					System.out.println(" render focusGain ");
				}
				
			});
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString("SMALL_"+param[i]);
				quantityCombo.addItem(s != null ? s : param[i]);
			}	
			quantityCombo.setSelectedItem("");			
			// The listener is created once and reused when addItem rebuilds the combos; it reads
			// the quantityCombo field, so it always acts on the combo that exists at that moment.
			if (visualizedQtyActionListener == null) {
				visualizedQtyActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int index = quantityCombo.getSelectedIndex();
						String[] qtaParams = stockTrading.getQuantityParameters();
						JTextField render = ((JTextField)quantityCombo.getEditor().getEditorComponent());
						// Only the VIS parameter makes the editor editable and focuses it so a
						// visible quantity can be typed; any other choice, including the
						// placeholder at index 0, locks the editor again.
						if (index > 0 && qtaParams != null && qtaParams.length >= index - 1) {
							String param = stockTrading.getQuantityParameters()[index - 1];
							if ( param != null && param.equals("VIS") ){
								quantityCombo.setEditable(true);
								render.getCaret().setVisible(true);
								render.setEditable(true);
								render.requestFocus();
								render.selectAll();								
							} else {
								render.setEditable(false);
								render.getCaret().setVisible(false);
								render.setBackground(Color.white);
							}
						} else if (index != -1){
							render.setEditable(false);
							render.getCaret().setVisible(false);
							render.setBackground(Color.white);
						}
					}	
				};
			}
			quantityCombo.addActionListener(visualizedQtyActionListener);
		} else {
			quantityCombo = new RoundComboBox(new String[] { "" }, bgColor);
		}

		quantityCombo.setFont(font);
		quantityCombo.setPreferredSize(
				new Dimension(quantityCombo.getPreferredSize().width + 3, 17));
		
		// The validity combo has no placeholder item, so its index maps directly to a time
		// parameter.
		param = (stockTrading == null)
				? null
				: stockTrading.getTimeParameters();
		if (param != null) {
			validityCombo = new RoundComboBox(bgColor);
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				validityCombo.addItem(s != null ? s : param[i]);
			}
			validityCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String validityParam =
						stockTrading.getTimeParameters()[validityCombo
							.getSelectedIndex()];
					// VSC, VAC, VSS, VSA and ESP clear the date, EDF sets tomorrow and VSD sets
					// today; trade then requires a date for VSD and EDF and rejects one for every
					// other choice.
					if (validityParam != null) {
						if (validityParam.equals("VSC")
							|| validityParam.equals("VAC")
							|| validityParam.equals("VSS")
							|| validityParam.equals("VSA") 
							|| validityParam.equals("ESP")) {
							// se VSC, VAC, VSS, VSA, ESP svuota dataField
							validityField.setText("");									
						} else if (validityParam.equals("EDF")) {
							// se EDF, imposta dataField a domani
							validityField.setDate(tomorrow);
						} else if(validityParam.equals("VSD")){
							validityField.setDate(today);
						}	
					}	
				}	
			});
		} else {
			validityCombo = new RoundComboBox(new String[] { "" }, bgColor);
		}
		validityCombo.setFont(font);
		validityCombo.setPreferredSize(
			new Dimension(validityCombo.getPreferredSize().width + 3, 17));
		
		// Item 0 is the placeholder here too, and the labels use the SHORT_ resource prefix.
		if (stockTrading != null && stockTrading.getConditionalParameters() != null) {
			param =  stockTrading.getConditionalParameters();
				conditionalCombo = new RoundComboBox(bgColor);
				conditionalCombo.addItem("none          ");
				for (int i = 0; i < param.length; i++) {
					String s = application.getResourceString("SHORT_" + param[i]);
					conditionalCombo.addItem(s != null ? s : param[i]);
				}
				conditionalCombo.setSelectedItem("none          ");
				// Created once and reused across rebuilds, like the quantity listener, and
				// re-added by the checkbox handler after it refills the combo.
				if(conditionActionListener==null) {
					conditionActionListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// se seleziona none, svuota conditionField
							if (conditionalCombo.getSelectedItem().equals("none          " )) {
								conditionField.setText("");
							}	
						}	
					};
				}
				conditionalCombo.addActionListener(conditionActionListener);
		} else {
			conditionalCombo = new RoundComboBox(new String[] { "" }, bgColor);
		}
		conditionalCombo.setFont(font);
		conditionalCombo.setPreferredSize(
			new Dimension(conditionalCombo.getPreferredSize().width + 3, 17));

		// Enabled only when an instrument is set; toggling it swaps the conditional list between
		// the market and normal parameter sets, and trade reads isSelected to know which array the
		// combo index points into.
		condizCheck = new JCheckBox("a mercato");
		condizCheck.setFont(font);
		condizCheck.setBackground(bgColor);
		if (stockInstrumentId == null) {
			condizCheck.setEnabled(false);
		}
		condizCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener is detached before the items are replaced so that removeAllItems
				// and addItem do not fire the clearing of the condition field.
				conditionalCombo.removeActionListener(conditionActionListener);
				conditionalCombo.removeAllItems();
				if (condizCheck.isSelected()) {
					takeField.setText("");
					takeField.setEditable(false);
					stopField.setText("");
					stopField.setEditable(false);
					if (stockTrading != null
						&& stockTrading.getMktConditionalParameters() != null) {
						String[] param =
							stockTrading.getMktConditionalParameters();
						conditionalCombo.addItem("none          ");
						for (int i = 0; i < param.length; i++) {
							String s = application.getResourceString(param[i]);
							conditionalCombo.addItem(s != null ? s : param[i]);
						}
						conditionalCombo.setSelectedItem("none          " );
						conditionalCombo.addActionListener(conditionActionListener);
					
					} else {
						conditionalCombo.addItem("none          ");
					}	
				} else {
					takeField.setEditable(true);
					stopField.setEditable(true);
					if (stockTrading != null
						&& stockTrading.getConditionalParameters() != null) {
						String[] param =
							stockTrading.getConditionalParameters();
						conditionalCombo.addItem("none          ");
						for (int i = 0; i < param.length; i++) {
							String s = application.getResourceString(param[i]);
							conditionalCombo.addItem(s != null ? s : param[i]);
						}
						conditionalCombo.setSelectedItem("none          " );
						conditionalCombo.addActionListener(conditionActionListener);
					} else {
						conditionalCombo.addItem("none          ");
					}
				}
				conditionalCombo.setFont(font);
				conditionalCombo.setBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			}	
		});

		// Account codes are turned into descriptions for display; the combo index matches the
		// index in getAccounts, which trade and closePosition use to get the code back.
		param = (stockTrading == null) ? new String[] {"none"} : stockTrading.getAccounts();
		String[] desc = application.getUserManager().getDescFromTradeIds(param);
		accountCombo = new RoundComboBox(desc, bgColor);
		accountCombo.setFont(font);
		String defaultAccount = application.getUserSetup().getDefaultAccount();
		// Preselects the user's default account by its description.
		accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
		accountCombo.setMaximumSize(new Dimension(50, 17));
		accountCombo.setPreferredSize(new Dimension(50, 17));
	}

	/**
	 * Integer entry accepts digits and dots, with the price, bid and ask shortcuts off and the KM
	 * shortcut on.
	 */
	public NumberField createIntegerField(int size) {
		NumberField numberField = new RoundNumberFieldSpecialized(
		    application.getIntegerFormat(), size, (Number)null,
			  "0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true),
				bgColor, false);
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}

	/**
	 * Decimal entry accepts digits, dots and commas, with the price, bid and ask shortcuts on and
	 * the KM shortcut off.
	 */
	public NumberField createNumberField(int size) {
		NumberField numberField = new RoundNumberFieldSpecialized(
		        decimalFormat, size, (Number)null,"0123456789.,",
		        new NumberTransformer('p','b','a', true, true, true, false),
		        bgColor, false);
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}
	
	public RoundDateField createDateField(int size) {
		// Date entry accepts digits and slashes and shows the gg/mm/aa pattern.
		RoundDateField dateField = new RoundDateField(dateFormat, size, "0123456789/", "gg/mm/aa", bgColor);
		dateField.setInvalidColor(Color.lightGray);
		return dateField;
	}

	/**
	 * Returns the title
	 *
	 * @return java.lang.String
	 */
	public String getTitle() {
		// The title is the name from field 6 of the instrument data, prefixed with "*" when field
		// 47 of the live row is numerically zero; with no instrument data it falls back to a
		// resource label.
		String title = null;
		if (anag != null) {
			if(tableDataSource!=null && tableDataSource.getDataSource()!=null)
			rKey = (Number)tableDataSource.getDataSource().getRowDataField(0, 47);
			if(rKey!=null && rKey.doubleValue() == 0){
				title = "*" + (String) anag.getFieldValue(6);
			}else
			title = (String) anag.getFieldValue(6);
		} else {
			title = application.getResourceString("reductBookLabel");
		}
		return title;
	}

	/**
	 * Switcha tra stato expanded e reduced
	 *
	 */
	public void expandReduxAction() {
		// Swaps between the short and long form by discarding the whole layout and building it
		// again, including a new expand button.
		invalidate();	
		removeAll();
		if (status == REDUX_STATUS) {
			status = EXPAND_STATUS;
		} else {
			status = REDUX_STATUS;
		}
		
		add("Center", createMainPanel());	
		tablesPanel.removeAll();
		tablesPanel.add("Center",infoTable);
		// On collapse the validity and condition values and their combos are reset so hidden
		// long-form fields cannot carry values into the next trade.
		if (status == REDUX_STATUS) {
			validityField.setText("");
			conditionField.setText("");
			if (validityCombo.getItemCount() > 0) {
				validityCombo.setSelectedIndex(0);
			}
			if(conditionalCombo.getItemCount() > 0) {
				conditionalCombo.setSelectedIndex(0);
			}
		}
		// The existing book component is put back unchanged when it is open.
		if (status2 == EXPAND_STATUS) {
			tablesPanel.add("South",book);
		}
		add("North", tablesPanel);
		revalidate();
		if (ownerFrame instanceof JInternalFrame) {
			((JInternalFrame)ownerFrame).pack();
		} else {
			((JFrame)ownerFrame).pack();	
		}	
	}
	
	/**
	 * Refreshes the quantity spinner step from user settings, only when an instrument is set and a
	 * step value exists.
	 */
	public void reloadQuantityIncrement() {
		if(snfQuantity!=null && stockInstrumentId!=null){
			Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
			if(added!=null)
				snfQuantity.setIncrement(added);
		}
	}

	/**
	 * Ignores null and the current id; ids starting with "$" are refused with a warning, and
	 * nothing changes.
	 */
	public void addItem(String instrumentId) {
		if (instrumentId != null && !instrumentId.equals(stockInstrumentId)) {
				if (!instrumentId.startsWith("$")) {
				if (stockInstrumentId != null) {
					dataChangeHighlighter.stop();
					// The old id is captured because stockInstrumentId is overwritten below before
					// the unsubscribe thread runs.
					final String oldIst = stockInstrumentId;
					Runnable unsubscribeRun = new Runnable(){
						public void run(){
							application.getStockInfoManager().unsubscribe(oldIst, tableDataSource);								
						}
					};
					Thread unsubscribeThread = new Thread(unsubscribeRun);
					unsubscribeThread.start();
				}	
				// Gestione per esportazione strumento tra book 
				if (instrumentId!=null) {
					// Anything from the first '|' onward is dropped, for example "ABC|1|0" becomes
					// "ABC", so ids exported from a book can be accepted.
					for (int i = 0; i < instrumentId.length(); i++) {
						char ist = instrumentId.charAt(i);
						if (ist=='|') {
							instrumentId = instrumentId.substring(0,i);
							break;
						} 	
					}
				}
				stockInstrumentId = instrumentId;
				// The instrument data is fetched here on the calling thread, before the rebuild
				// and the subscription threads read it.
				anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
				Runnable runnable = new Runnable(){

					// Runs on the event dispatch thread: it reloads the trading data, rebuilds the
					// combos and layout, builds the tick decoder, and sets quantity and price
					// defaults.
					public void run(){
					if (stockInstrumentId != null) {
					    stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
					}
					invalidate();	
					removeAll();
					tablesPanel.removeAll();
					createCombo();
					setLayout(new BorderLayout(0, 3));
					setBackground(bgColor);
					add("Center", createMainPanel());	
					tablesPanel.add("Center",infoTable);		
					add("North", tablesPanel);
					if (status2 == EXPAND_STATUS) {
						// An open book is switched to the new instrument too and put back in the
						// south slot.
						book.addItem(stockInstrumentId);
						tablesPanel.add("South",book);
					}
					
					// creazione tick dinamico
					String priceformatCode = (String)anag.getFieldValue(37);
					// The tick map is chosen by the price format code in field 37 of the
					// instrument data.
					priceTickDecoder =new DynamicTickDecoder(
					          application.getStockAnagManager().getTickMap(priceformatCode),
										application.getClockManager(),
										anag,
										application.getStockAnagManager().getTickExceptions());
					
				    Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
					snfQuantity.setIncrement(added);
					
					Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
				    // recupera ultimo prezzo	
					Number last = getLastPrice(stockInstrumentId);

					// With no default quantity, a counter value is used instead: quantity is
					// counter value divided by last price, truncated to int; for example, 10000 /
					// 3.0 gives 3333, and the last price is also written into the price field.
					if (def==null || def.intValue()==0) {
						
						// E' scattata l'attribuzione di un VALORE di copertura.
						String sym = (String)anag.getFieldValue(1);
						Number ctv = application.getUserSetup().getContervalue(sym); 
						// ctv rappresenta il valore di copertura 
						if (last != null && ctv!=null && ctv.intValue()!=0){
							// E' presente un VALORE di copertura ed un ULTIMO prezzo
							// La quantita conseguente e' : (vqv/up) rappresentata nella variabile def
							def = new Integer(((int)(ctv.intValue()/last.doubleValue())));
							
							quantityField.setNumber(def);
							priceField.setNumber(last);
						} else {
							// E' presente un VALORE di copertura ma NON un 
							// ULTIMO prezzo o non ho un valore di copertura.							

							// setta default QTA e flag updateable = true
							quantityField.setNumber(def);
							// Leaving the field updateable lets the first price update compute the
							// quantity through updateQuantityField.
							quantityField.setUpdateable(true);
						}
						
					} else {
		
						// setta default QTA, mentre nel campo prezzo
						// mette l'ultimo prezzo se c'è, altrimenti vuoto.
						if (last!=null) {
							quantityField.setNumber(def);
						  	priceField.setNumber(last);	
						} else {
							quantityField.setNumber(def);
							priceField.setText("");
						}
						
					}
		
					// Stop and take values never carry over from the previous instrument.
					takeField.setNumber(null);
					stopField.setNumber(null);	
					 
					// All four price spinners step by the instrument's tick from field 9 and use
					// the new dynamic decoder.
					Number tick = (Number) anag.getFieldValue(9);
					snfPrice.setIncrement(tick);
					snfCondition.setIncrement(tick);
					snfTake.setIncrement(tick);
					snfStop.setIncrement(tick);
					snfPrice.setDynamicTickDecoder(priceTickDecoder);
					snfCondition.setDynamicTickDecoder(priceTickDecoder);
					snfTake.setDynamicTickDecoder(priceTickDecoder);
					snfStop.setDynamicTickDecoder(priceTickDecoder);
					
					// The drop target is set up again and the owner repacked because the
					// components were replaced; the internal frame title is then refreshed from
					// getTitle.
					validate();
					if (ownerFrame instanceof JInternalFrame) {
						((InternalWindowDropTarget)ownerFrame).initDropTarget((JComponent)ownerFrame);	
						((JInternalFrame)ownerFrame).pack();
					}else{
						((ExternalFrameDropTarget)ownerFrame).initDropTarget(ownerFrame);		
						((JFrame)ownerFrame).pack();
					}
					if(ownerFrame instanceof JInternalFrame){
						((JInternalFrame)ownerFrame).setTitle(getTitle());
					}				
					}	
				};
				// The panel rebuild runs on the event dispatch thread and the data subscription on a
				// separate thread, with no ordering between them.
				SwingUtilities.invokeLater(runnable);
				// sottoscrive i dati del nuovo strumento
				Runnable runnable2 = new Runnable(){
					// Installs a fresh one-row, 73-column data set whose column 0 is the
					// instrument id, which is what getLastPrice matches against, and then starts
					// highlighting and subscribes it to live updates.
					public void run(){
						UpdatableTableData data = new UpdatableTableData(5, new Object[1][73]);
					     data.setRowDataField(0, 0, stockInstrumentId);
						tableDataSource.setData(data);
						dataChangeHighlighter.start();
						application.getStockInfoManager().subscribeStock(stockInstrumentId, tableDataSource);		
					}	
				};
				Thread thredBookUp2 = new Thread(runnable2);
				thredBookUp2.start();
		} else {
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
		 	}	
		}		
	}

	/**
	 * Returns false when the user declines a warning. The price check compares the order price
	 * with the last price: perc = |order - last| / last * 100, so 10.5 against 10 gives 5%, and a
	 * dialog appears when that reaches the user's threshold. The value check runs only if the
	 * price check passed, and only for a non-zero quantity.
	 */
	private boolean checkWarning(double orderPrice, double orderQuantity) {
		boolean result = true;
		/*
		 * Nota : 
		 * Il controllo sui parametri numerici d'entrata (quantita' e prezzo) restituisce un true
		 * se non ci sono parametri ammissibili come effettivo controllo per i 2 warnings.
		 */
		if (orderPrice != 0) {
			// A null threshold, a zero order price or a missing last price skips the price
			// warning.
			Number warningPercPrice = application.getUserSetup().getPercPriceWarning();
			if (warningPercPrice != null ) {
				Number lastPrice = getLastPrice(stockInstrumentId);
				if (lastPrice!=null) {
					double wp = warningPercPrice.doubleValue();
					double last = lastPrice.doubleValue();
					double perc = Math.abs(((orderPrice - last) / last*100.0));
					if (perc >= wp) {
				 		result = application.showOptionDialog(this, application.getResourceString("PERC_PRICE_WARNING") +
				 		" " + application.getDecimal2digitFormat().format(perc) + "%", application.getResourceString("WARNING_LABEL"));
					}	
				}
			}	
		}
		if (result) {
			if (orderQuantity != 0) {
				Number warningControval = application.getUserSetup().getcontrovalWarning();
				if (warningControval != null) {
					double wc = warningControval.doubleValue();
					DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
					Number c = (Number)anag.getFieldValue(8);
					String undName = (String)anag.getFieldValue(11);
					// The multiplier from field 8 defaults to 1 when absent.
					double coeff = (c!=null ? c.doubleValue() : 1);
					double controval = 0.0;
					// With no order price the last price is used instead: value = last * quantity
					// * multiplier, for example 10 * 100 * 1 = 1000, which triggers the dialog
					// when the threshold is 1000.
					if (orderPrice == 0) {			
						Number lastPrice = getLastPrice(stockInstrumentId);
						if (lastPrice!=null) {
							double last = lastPrice.doubleValue();
							// For underlyings in the currency futures list the price is left out
							// and the value is quantity times multiplier.
							if (
									undName!=null
									&& application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())
									) {
								controval = orderQuantity*coeff;
							}else{
							 controval = last*orderQuantity*coeff;
							}
							if (controval >= wc) {
				 				result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") +
 								   " " + application.getDecimal2digitFormat().format(wc), application.getResourceString("WARNING_LABEL")); 					
							}	
						}	
					} else if (orderPrice != 0) {
						if (
								undName!=null
								&& application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())
						) {
							controval = orderQuantity*coeff;
						}else{
						 controval = orderPrice*orderQuantity*coeff;
						}
						
						if (controval >= wc) {
				 			result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") +
				 					" " + application.getDecimal2digitFormat().format(wc), application.getResourceString("WARNING_LABEL"));
						}	
					}
				}
			}	
		}	
		return result;
	}
	
	/**
	 * Fills the quantity from the counter value only when the field is empty or 0 and the price is
	 * positive: for example, 5000 / 12.3 gives 406. It always marks the field not updateable
	 * afterwards, so the automatic fill happens at most once until addItem re-enables it.
	 */
	protected void updateQuantityField(Number price) {
		Number q = quantityField.getNumber();
		if(q==null || q.intValue()==0){
			Number ctr = application.getUserSetup().getContervalue((String)anag.getFieldValue(1));
			if(ctr!=null && ctr.intValue()!=0){
					if(price.doubleValue()>0){
						quantityField.setNumber(new Integer((int)(ctr.intValue()/price.doubleValue())));
					}
				}
			}
		quantityField.setUpdateable(false);
	}

	/**
	 * Reads field 22 of row 0 and falls back to field 19 when 22 is missing or 0; it returns null
	 * unless row 0 belongs to the given instrument.
	 */
	public Number getLastPrice(String instrument){
		Number price = null;
		if(stockInstrumentId!=null){
			TableDataI stocks = tableDataSource.getDataSource();
			if(stocks!=null){
				DataI row = stocks.getRowData(0);
				if(row!=null && stocks.getRowData(0).getFieldValue(0).equals(instrument)){
					price = (Number)stocks.getRowData(0).getFieldValue(22);
					if(price==null || price.doubleValue()==0){
						price = (Number)stocks.getRowData(0).getFieldValue(19);
					}
				}
			}
		}
		// un prezzo a zero vale come prezzo assente
		return price!=null&&price.doubleValue()==0?null:price;
	}

	/**
	 * Cancella tutti gli ordini
	 */
	public void deleteAllOrders() {
		// Does nothing without an instrument; when the user setting asks for confirmation, the
		// delete is sent only if the dialog returns true.
		if (stockInstrumentId != null) {
			boolean result = true;
			if (application.getUserSetup().getShowCancelMsg()) {
				String sym = (String)anag.getFieldValue(1);
				result = application.showCancelOrderDialog(
					application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", sym),
					application.getResourceString("UPPER_DELETE_ORDER"), new Dimension(220, 70));
			}
			if(result)
			{
				application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
			}	
		}
	}

	/**
	 * Chiude la posizione
	 *
	 */
	public void closePosition(boolean ldp) {
		/*
		 * Se si clicca 'chiudi posizione' con eoc deve assumere come prezzo
		 * zero; se si usa ldp deve assumere come prezzo il prezzo indicato
		 * nell'apposito campo.
		 */
		try {
			// Server time and last round trip are taken at the moment of the click and passed to
			// the manager with the order.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			
			// Both the instrument and its trading data are needed; without trading data a warning
			// is shown.
			if (stockInstrumentId != null && stockTrading != null) {
				Number priceNum = null;
				// priceNum resta null se EOC
				if(ldp) {
					// check() runs before getNumber, so an invalid price raises an exception,
					// which handleException below receives.
					priceField.check();
					priceNum =priceField.getNumber();	
				}
				// When the user setting is on, all orders on the instrument are cancelled before
				// the close is sent, possibly after a confirmation dialog.
				if(application.getUserSetup().getEnableDeleteOrders())
					deleteAllOrders();
				// The close order is always a "C" with quantity 0 and no validity or trigger, so
				// checkWarning sees quantity 0 and only the price warning can apply.
				long quantity = 0;
				double price = priceNum == null ? 0: priceNum.doubleValue();
				double trigPrice = 0;
				Date validity = null;
	        	if (!checkWarning(price, 0)) {
					return;
		    	}
		    	String tradeAccountParameter = null;
		    	if (stockTrading != null && stockTrading.getAccounts() != null) {
		    		int j = accountCombo.getSelectedIndex();
		    		tradeAccountParameter = stockTrading.getAccounts()[j];
		    	}
				// No account code means no order; the exception goes to handleException.
				if (tradeAccountParameter == null) {
					ApplicationException exception =
					new ApplicationException(667029);
						throw exception;
				}
				OrderEntryVerify verifyOrder =
					new OrderEntryVerify(
						stockInstrumentId,
						"C",
						quantity,
						price,
						validity,
						null,
						null,
						null,
						null,
						0,
						trigPrice,
						null,
						tradeAccountParameter,
						"SMALL");
				// Rejects a trigger type without a trigger price and a trigger price without a
				// type.
				checkParameters(verifyOrder); 
				application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter, null, click_time, rt);
			} else {
				if (stockTrading == null) {
					application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
				}	
			}
		} catch (Exception e) {
			application.handleException(e);
		}

	}
	
	/**
	 * Inserisce un ordine di compravendita
	 *
	 */
	public void trade(boolean buy) {
		try {
			application.getPerfomanceManager().getServerTime();
			application.getPerfomanceManager().getLastRoundTrip();
			// t0 is the local time of the click and is passed to the order manager for simple
			// orders.
			long t0 = System.currentTimeMillis();
			if (stockInstrumentId != null && stockTrading != null) {
				long quantity = 0;
				double price = 0;
				double trigPrice = 0;
				Date validity = null;
				// Quantity is validated first; since the field may not be empty, getNumber is
				// expected to be non-null after check.
				quantityField.check();
				quantity = quantityField.getNumber().longValue();
				// Price, validity and condition are read only while their fields are enabled; a
				// disabled field leaves 0 or null.
				if(priceField.isEnabled())
				{
					priceField.check();
					price = priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue();
					// A declined warning ends the trade silently.
					if (!checkWarning(price, quantity)) {
						return;
					}
				} 
				if(validityField.isEnabled())
				{
					validityField.check();
					validity = validityField.getDate();
				}
				if (conditionField.isEnabled())
				{
					conditionField.check();
					Number prc = conditionField.getNumber();
					if (prc != null) {
						trigPrice = prc.doubleValue();
					}
				}	
				String quantityParameter = null;
				// Index 0 is the placeholder and means no quantity parameter; an index above 0
				// maps to parameter index - 1; index -1 means the user typed a value into the
				// editable combo, which is parsed as the visible quantity.
				int index = quantityCombo.getSelectedIndex();
				int visQuantity = 0;
				if(index > 0) {
					quantityParameter = stockTrading.getQuantityParameters()[index - 1];
				}else if (index < 0 ) {
					// quantita' visualizzata digitata nell'editor della combo
					try{
						visQuantity = application.getNumberFormat().parse(quantityCombo.getEditor().getItem().toString()).intValue();
					}catch(Exception e){
						visQuantity = 0;
						// An unparseable visible quantity is reported through the catch below,
						// which also reopens the editor for input.
						throw new ApplicationException(668012,
							new Object[] {application.getResourceString("VIS_QUANTITY_LABEL")});
					}
				}
				// The price combo has no placeholder, so its index is used directly.
				String priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
				
				// Price rules: ECO and MTL require a price of 0, and every other price parameter
				// requires a non-zero price; with an empty price field any limit parameter fails
				// here.
				if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL")
							&& price == 0) {
					ApplicationException exception =
								new ApplicationException(
									666908,
									new Object[] {
										application.getResourceString(
											"LONG_PZO_LABEL")});
							throw exception;
				}
				if (priceParameter.equals("ECO") && price != 0) {
				ApplicationException exception =
							new ApplicationException(
									666909,
									new Object[] {
										application.getResourceString(
											"LONG_PZO_LABEL")});
						throw exception;
				}
				if (priceParameter.equals("MTL") && price != 0) {
					ApplicationException exception =
								new ApplicationException(
										666909,
										new Object[] {
											application.getResourceString(
												"LONG_PZO_LABEL")});
							throw exception;
				}
				// VSD and EDF need a date; every other validity parameter must have an empty date.
				String timeParameter = stockTrading.getTimeParameters()[validityCombo.getSelectedIndex()];
				if ((timeParameter.equals("VSD") || timeParameter.equals("EDF")) && validity == null) {
					ApplicationException exception =
								new ApplicationException(
										667021);
						throw exception;
				}
				if (!(timeParameter.equals("VSD") || timeParameter.equals("EDF")) && validity != null) {
					ApplicationException exception =
								new ApplicationException(
										667021);
							throw exception;
				}
				String trigPriceParameter = null;
				// Index 0 is the placeholder, so no trigger type is sent; otherwise index - 1
				// points into the market list when the checkbox is selected, or into the normal
				// list when it is not.
				index = conditionalCombo.getSelectedIndex();
				if (index != 0) {
					if (condizCheck.isSelected()) {
						trigPriceParameter = stockTrading.getMktConditionalParameters()[index - 1];
					} else {
						trigPriceParameter = stockTrading.getConditionalParameters()[index - 1];
					}	
				}
				String tradeAccountParameter = null;
				if (stockTrading != null && stockTrading.getAccounts() != null) {
					int j = accountCombo.getSelectedIndex();
					tradeAccountParameter = stockTrading.getAccounts()[j];
				}
				// An account is required, as in closePosition.
				if (tradeAccountParameter == null) {
					ApplicationException exception =
							new ApplicationException(667029);
						throw exception;
				}
				stopField.check();
				takeField.check();
				Number stopPrice = stopField.getNumber();
				Number takePrice = takeField.getNumber();
				// A visible quantity cannot be combined with a stop or take price.
				if(visQuantity != 0 && (stopPrice != null || takePrice != null)) {
					throw new ApplicationException(668013);
				}
				// Any quantity parameter other than the placeholder text is rejected together with
				// MTL.
				if(quantityParameter!=null && priceParameter!=null && !(quantityParameter.equals(EMPTY_ITEM)) && priceParameter.equals("MTL")) {
					throw new ApplicationException(668016);
				}
				// cabla le qty di mercato (IOC) e limite (FOK)
				if (quantityParameter!=null) {
					if(quantityParameter.equals("IOC")) {
						quantityParameter = "EOC";
					} else if (quantityParameter.equals("FOK")){
						quantityParameter = "TON";
					}
				}	
				OrderEntryVerify verifyOrder =
							new OrderEntryVerify(
									stockInstrumentId,
									buy ? "C" : "V",
									quantity,
									price,
									validity,
									quantityParameter,
									priceParameter,
									timeParameter,
									null,
									visQuantity,
									trigPrice,
									trigPriceParameter,
									tradeAccountParameter,
									"SMALL");
				checkParameters(verifyOrder); 
				// Without stop or take the order goes straight to the manager; with either,
				// tradeAdvanced runs on a new thread so its verification and any dialogs do not
				// block the caller.
				if (stopPrice == null && takePrice == null) {
					long t2 = System.currentTimeMillis();
					application.getOrderEntryManager().trade(verifyOrder, null, anag, null, new Long(t0));
					
				} else {
					Runnable runnable = new Runnable(){
						public void run(){
							tradeAdvanced(verifyOrder, stopPrice, takePrice);
						}
						
					};
					Thread runnableThread = new Thread(runnable);
					runnableThread.start();
				}
			} else {
				if (stockTrading == null) {
					application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
				}	
			}	
		} catch (ApplicationException e) {
			// Each known error code becomes a specific message; any other ApplicationException
			// goes to handleException, and exceptions of other types are not caught here.
			String text = null;
			if (e.getErrorCode() == 666908
				|| e.getErrorCode() == 666907
					|| e.getErrorCode() == 666903) {
				text =
					application.getResourceStringParameter(
						"BAD_FORMAT_WARNING",
						e.getErrorParameters()[0]);
				application.showMessageDialog(text);	
					
			} else if(e.getErrorCode() == 668013 || e.getErrorCode()== 668012 ) {
				// For visible-quantity errors the quantity editor is reopened and its text
				// selected so the user can correct it.
				final JTextField render = ((JTextField)quantityCombo.getEditor().getEditorComponent());
				render.getCaret().setVisible(true);
				render.setEditable(true);
				render.requestFocus();
				render.selectAll();
				
				if(e.getErrorCode() == 668013) {
					application.showMessageDialog(
							application.getResourceString("VIS_QTY_WARNING"),
							"WARNING",
							new Dimension(200, 90));
				} else {
					text =
						application.getResourceStringParameter(
								"BAD_FORMAT_WARNING",
								e.getErrorParameters()[0]);
					application.showMessageDialog(text);
				}
			}else if (e.getErrorCode() == 666909) {
				text =
					application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);	
			} else if (e.getErrorCode() == 666900) {
				text =
					application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text);	
			} else if (e.getErrorCode() == 666902) {
				text =
					application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text);	
			} else if (e.getErrorCode() == 668016) {
				application.showMessageDialog(
						application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
						application.getResourceString("WARNING_LABEL"),
						new Dimension(300, 90));
			}else {
				application.handleException(e);
			}	
		} 
	}

	/**
	 * Inserisce un ordine di compravendita con trigger di stop e/o take
	 *
	 */
	public void tradeAdvanced(
		OrderEntryVerify oev,
		Number stopPrice,
		Number takePrice) {
		// Runs off the event thread: it builds the parent order plus one or two child orders and
		// verifies them together.
		Long click_time = application.getPerfomanceManager().getServerTime();
		Long rt = application.getPerfomanceManager().getLastRoundTrip();
			
		
		OrderEntryVerify[] verifyArray = null;
		// gli ordini di stop e take hanno segno opposto all'ordine principale
		boolean buy = (oev.getSign() != "C") ? true : false;
		String sign = buy ? "C" : "V";
		String mkt = (String)anag.getFieldValue(4);
		String qtaParam = null;
		// When both triggers are given, the child direction decides their order: for buy children
		// (closing a sell) the stop must be above the take, and for sell children the stop must be
		// below it; for example, stop 9 and take 11 pass for sell children, while stop 11 and take
		// 9 show a warning and nothing is sent.
		if (stopPrice != null && takePrice != null) {
			if (
				((!buy) && stopPrice.doubleValue() >= takePrice.doubleValue())
					|| (buy && stopPrice.doubleValue() <= takePrice.doubleValue())) {
				application.showMessageDialog(
						application.getResourceString("COND38_WARNING"));
				return;
			}
			// The array is parent, stop, take; each child is an ECO order with price 0, the
			// parent's quantity, validity and account, and the stop or take value as its trigger
			// price.
			verifyArray = new OrderEntryVerify[3];
			verifyArray[0] = oev;
			// The stop child gets TRD0 when the children buy and TRD1 when they sell; the take
			// child gets the reverse.
			verifyArray[1] = new OrderEntryVerify(
				oev.getInstrumentId(),
				sign,
				oev.getOrderQuantity(),
				0.0,
				oev.getValidity(),
				qtaParam,
				"ECO",
				oev.getValidityParameter(),
				oev.getQuantityLimit(),
				0,
				stopPrice.doubleValue(),
				buy ? "TRD0" : "TRD1",
				oev.getTradeAccountCod(),
				oev.getTriggerInstrumentId(),
				null,
				null,
				null,
				null,
				"0",
				"BKCON");
			verifyArray[2] = new OrderEntryVerify(
				oev.getInstrumentId(),
				sign,
				oev.getOrderQuantity(),
				0.0,
				oev.getValidity(),
				qtaParam,
				"ECO",
				oev.getValidityParameter(),
				oev.getQuantityLimit(),
				0,
				takePrice.doubleValue(),
				buy ? "TRD1" : "TRD0",
				oev.getTradeAccountCod(),
				oev.getTriggerInstrumentId(),
				null,
				null,
				null,
				null,
				"0",
				"BKCON");
		} else if (stopPrice != null) {
			verifyArray = new OrderEntryVerify[2];
			verifyArray[0] = oev;
			verifyArray[1] = new OrderEntryVerify(
				oev.getInstrumentId(),
				sign,
				oev.getOrderQuantity(),
				0.0,
				oev.getValidity(),
				qtaParam,
				"ECO",
				oev.getValidityParameter(),
				oev.getQuantityLimit(),
				0,
				stopPrice.doubleValue(),
				buy ? "TRD0" : "TRD1",
				oev.getTradeAccountCod(),
				oev.getTriggerInstrumentId(),
				null,
				null,
				null,
				null,
				"0",
				"BKCON");
		} else if (takePrice != null) {
			verifyArray = new OrderEntryVerify[2];
			verifyArray[0] = oev;
			verifyArray[1] = new OrderEntryVerify(
				oev.getInstrumentId(),
				sign,
				oev.getOrderQuantity(),
				0.0,
				oev.getValidity(),
				qtaParam,
				"ECO",
				oev.getValidityParameter(),
				oev.getQuantityLimit(),
				0,
				takePrice.doubleValue(),
				buy ? "TRD1" : "TRD0",
				oev.getTradeAccountCod(),
				oev.getTriggerInstrumentId(),
				null,
				null,
				null,
				null,
				"0",
				"BKCON");
		}
		// The first result is the parent; the children are linked to it. For three results the
		// pairs are {parent, null}, {child1, parent} and {child2, parent}.
		VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleOrders(null, anag, verifyArray, "0", click_time, rt);
		if (results != null) {
			Number fatherNum = results[0].getOrderId();
			int orderNum = results.length;
			Number[][] orderNums = new Number[orderNum][2];
			orderNums[0][0] = fatherNum;
			for (int i = 1; i < orderNums.length; i++) {
				orderNums[i][0] = results[i].getOrderId();
				orderNums[i][1] = fatherNum;
			}
			Date d = new Date(System.currentTimeMillis());
			String date = application.getMonthTimeFormat().format(d);
			// The group alias is the instrument symbol from field 1 followed by the current
			// month-time text.
			String alias = "" + anag.getFieldValue(1) + " " + date;
			application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
		}	
	}
	
	/**
	 * Both the trigger type and the trigger price must be given, or neither: a type with price 0
	 * or a price with no type throws.
	 */
	private void checkParameters(OrderEntryVerify verifyOrder) throws ApplicationException{
		ApplicationException exception = null;
		double trigPrice = verifyOrder.getTriggerPrice();
		String trigPriceParameter = verifyOrder.getTriggerType();
		
		if (trigPriceParameter!=null && trigPrice==0){
			exception = new ApplicationException(668007);
			throw exception;
		} else 
		if (trigPriceParameter==null && trigPrice!=0){
			exception = new ApplicationException(668006);
			throw exception;
		}
	
	}

	public boolean isBookVisible() {
		return (status2 == EXPAND_STATUS);
	}

	/**
	 * Produces the text the constructor understands, for example "ABC|1|0|default_book"; with no
	 * instrument the first part is "null", which the constructor treats as absent.
	 */
	public String getParameters() {
		return stockInstrumentId + "|" + status + "|" + status2+"|"+getBookTemplateName();
	}

	public String getColumnsName() {
		if (book != null) {
			return book.getColumnsName();
		} else {
			return null;
		}	
	}

	/**
	 * Column names and sizes exist only while a book is open; otherwise null.
	 */
	public String getColumnsSize() {
		if (book != null) {
			return book.getColumnsSize();
		} else {
			return null;
		}	
	}

	public Dimension getDimension() {
		return null;
	}
	
	/**
	 * Only an open book is refreshed; the method always reports true.
	 */
	public boolean reloadGraphics() {
		if (status2 == EXPAND_STATUS) {
			book.reloadGraphics();
		}
		return true;
	}

	public String getHelpName() {
		return "compravendita_(cv).htm";
	}

	/**
	 * Replaces the highlighter instead of reconfiguring it: the old one is stopped and its
	 * listener removed, a new one is built with the given flags, and it is started only when an
	 * instrument is set.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		if(book!=null)book.setHighlighterEnabled(flag, mono);
		dataChangeHighlighter.stop();
		dataChangeHighlighter.removeAslistner();
		dataChangeHighlighter = new TableDataChangeHighlighter(this, infoTable, ((TableFormat)(application.getTableFormat("StockPriceSmall"))).getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
		 																				new Color(application.getUserSetup().getBiColor1()),
		 																				new Color(application.getUserSetup().getBiColor2()));	
		if (stockInstrumentId != null) {
			dataChangeHighlighter.start();
		}
		System.out.println("External order entry");
	}

	public Object[] getBidPriceForeground(Object price, int row) {
		return null;
	}
	public Object[] getAskPriceForeground(Object price, int row) {
		return null;
	}
	public Object[] getPriceForeground(Object price) {
		return null;
	}

	/**
	 * Prefers the open book's template so that getParameters and the exported window keep whatever
	 * the book currently uses.
	 */
	public String getBookTemplateName() {
		return book==null?bookTemplateName:book.getBookTemplateName();
	}
	
	public String getInstrumentId(){
		return stockInstrumentId;
	}
	
		
	/**
	 * Returns copies of the first two graphics of the template so callers can change them without
	 * touching the stored template.
	 */
	public TableGraphics[] getTemplateTableGraphics() {
		TableGraphics[] array = application.getFontsColors().getBookTemplate(getBookTemplateName());
		return new TableGraphics[]{(TableGraphics)array[0].clone(), (TableGraphics)array[1].clone()};
	}

	public void onClose() {
		// unsubscribe precedente tableDataSource
		if (stockInstrumentId!=null) {
			// Unsubscribes on a separate thread with the id captured now, then stops highlighting,
			// closes the book and detaches the listeners that were kept as fields.
			final String oldIst = stockInstrumentId;
			Runnable unsubscribeRun = new Runnable(){
				public void run(){
					application.getStockInfoManager().unsubscribe(oldIst, tableDataSource);								
				}
			};
			Thread unsubscribeThread = new Thread(unsubscribeRun);
			unsubscribeThread.start();
		}
		
		dataChangeHighlighter.stop();
		if (book!=null) { 
			book.onClose();
		}
		// rimuove listeners
		btnExp.removeActionListener(expListener);
		btnBuy.removeMouseListener(buyListener);
		btnSell.removeMouseListener(sellListener);
		btnBook.removeActionListener(bookListener);
		btnDelete.removeActionListener(deleteListener);
		btnCloseEoc.removeActionListener(closeEocListener);
		btnCloseLdp.removeActionListener(closeLdpListener);
		priceCombo.removeActionListener(priceComboListener);
	}	
	/**
	 * Keeps instrumentId equal to the panel's current instrument whenever a non-null row arrives.
	 */
	public class FrameListener implements UpdateListener {
		
		public String instrumentId = null;
		
		public boolean update(TableDataI data) {
			// Forwards each row to the single-row update with key index -1; a null table does
			// nothing and still returns true.
			for (int i = 0; data!=null && i < data.getRowCount(); i++) {
				update(data.getRowData(i), -1);
			}	
			return true;		
		}
			
		public void insertRow(DataI data) {
		}
			
		public boolean isValidListener() {
			return true;
		}
			
		public int update(DataI dataUpdate, int keyIndex) {
			//Copia instrumentId del sottostante
			if (dataUpdate!=null && !(stockInstrumentId.equals(instrumentId))) {
				instrumentId = stockInstrumentId;	
			}	
			return 0;
		}	
	}

	/**
	 * Editor for the quantity combo that shows the user's default visible quantity for the
	 * instrument in place of the VIS label.
	 */
	public class MyBasicComboBoxEditor extends BasicComboBoxEditor {

		String t = null;
		
    public MyBasicComboBoxEditor() {
    	t = application.getResourceString("SMALL_VIS");
    }
	
    /**
     * Any item other than null or the VIS label is shown as its own text; null or the label shows
     * the default visible quantity.
     */
    public void setItem(Object anObject) {
  		if (anObject!=null && !anObject.equals(t)){
  			editor.setText(anObject.toString());
  		} else {
  			editor.setText(String.valueOf(application.getUserSetup().getVisQuantityFromAnag(anag)));
  		}
    }
    
    /**
     * Empty overrides, so focus changes do nothing extra in this editor.
     */
    public void focusGained(FocusEvent e) {
    	
    }
    
    public void focusLost(FocusEvent e) {
    }
	}

	/**
	 * Export action offered by the book: it opens the same order entry in a new external window.
	 */
	public class ChildAction extends ActionTemplate {
		
		public ChildAction(String name) {
				super(name, ExternalOrderEntry.this.application);
		}
		
		public void actionPerformed(ActionEvent e) {
			// The same four values getParameters writes, passed as an array so the new window
			// rebuilds this entry in the same state.
			String[] parameters = { ExternalOrderEntry.this.stockInstrumentId, ExternalOrderEntry.this.status + "", ExternalOrderEntry.this.status2 + "", ExternalOrderEntry.this.getBookTemplateName() };
			JFrame frame = new ExternalFrameDropTarget(ExternalOrderEntry.this.application, parameters,ExternalFrameDropTarget.ORDER_ENTRY_NID);			
			ExternalOrderEntry.this.application.getWindowsManager().addChildren(frame);
			frame.pack();
			frame.show();
		}
	}
	
	public class PriceTableDataSource extends TableDataSource {
		public PriceTableDataSource(
		TableFormat tf, DataFormat df, Object functionLocalParameters) {
			super(tf, df, functionLocalParameters);
		}

		/**
		 * Synchronized because updates arrive from data threads. When field 22 holds a number and
		 * the quantity is still updateable, the quantity is derived from that price and the
		 * internal frame title refreshed; the row is then handed to the normal table update.
		 */
		public synchronized int update(DataI dataUpdate, int keyIndex) {
			Object pzo = dataUpdate.getFieldValue(22);
			if (pzo!=null && quantityField.isUpdateable() && ((pzo instanceof Number)) ) {
				updateQuantityField((Number)pzo);
				if(ownerFrame instanceof JInternalFrame){
					((JInternalFrame)ownerFrame).setTitle(ExternalOrderEntry.this.getTitle());
				}
			}				
			return super.update(dataUpdate, keyIndex);
		}	
	}
	
	/**
	 * Supplies the number fields with live price, bid, ask and tick values, and with the key
	 * characters and shortcut flags set for each field type.
	 */
	public class NumberTransformer implements NumberTransformerI {
		
		private char charPrice,charBid,charAsk;
		private boolean priceShortcut,bidShortcut,askShortcut;
		private boolean isKMShortcutOn;
		
		public NumberTransformer(char price, char bid, char ask, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
			charPrice = price;
			charBid = bid;
			charAsk = ask;
			this.priceShortcut = priceShortcut;
			this.bidShortcut = bidShortcut;
			this.askShortcut = askShortcut;
			this.isKMShortcutOn = isKMShortcutOn;
		}
		
		/**
		 * Price, bid and ask come from fields 22, 34 and 37 of row 0; each returns null while
		 * there is no data source.
		 */
		public Number getPrice() {
			if (tableDataSource!=null && tableDataSource.getDataSource()!=null) {
				return (Number)tableDataSource.getDataSource().getRowDataField(0,22);
			}	
		return null;
		}
		
		public Number getBid() {
			if (tableDataSource!=null && tableDataSource.getDataSource()!=null) {
				return (Number)tableDataSource.getDataSource().getRowDataField(0,34);
			}	
		return null;
		}
		
		public Number getAsk() {
			if (tableDataSource!=null && tableDataSource.getDataSource()!=null) {
				return (Number)tableDataSource.getDataSource().getRowDataField(0,37);
			}	
		return null;
		}
		
		/**
		 * Reads the tick from the instrument data, but only once table data exists.
		 */
		public Number getTick() {
			if (tableDataSource!=null && tableDataSource.getDataSource()!=null) {
				return (Number)anag.getFieldValue(9);
			}	
		return null;
		}

		/**
		 * Returns the priceTickDecoder.
		 * @return DynamicTickDecoder
		 */
		public DynamicTickDecoder getDynamicTickDecoder() {
			// Returns the decoder currently held by the panel, so fields see the one rebuilt by
			// the latest addItem.
			return priceTickDecoder;
		}

		public char getCharOfPrice() {
			return charPrice;
		}

		public char getCharOfBid() {
			return charBid;
		}

		public char getCharOfAsk() {
			return charAsk;
		}
		
		public void setCharOfPrice(char c) {
			this.charPrice = c;
		}

		public void setCharOfBid(char c) {
			this.charBid = c;
		}

		public void setCharOfAsk(char c) {
			this.charAsk = c;
			}
		
		public boolean isAskShortcutOn() {
			return this.askShortcut;
		}
		
		public boolean isBidShortcutOn() {
			return this.bidShortcut;
			}

		public boolean isPriceShortcutOn() {
		   return this.priceShortcut;
		}
		
		public boolean isKMShortcutOn() {
			return isKMShortcutOn;
		}
	}

	public Object[] getPriceBackground(Object price) {
		return null;
	}
	
	public Number getMaxPrice(){
		return null;
	}
	
	public Number getMinPrice(){
		return null;
	}
	
	/**
	 * Marks a bid level only when field 56 of row 0 is "1" and the given price equals the positive
	 * value in field 58.
	 */
	public Boolean getBidPriceBorder(Object price, int row){
		String flagMM = (String)tableDataSource.getDataSource().getRowDataField(0,56);
		if(flagMM!=null && flagMM.equals("1")&& price!=null && price instanceof Number){
			Number mmbidPrice = (Number)tableDataSource.getDataSource().getRowDataField(0,58);
		if(mmbidPrice!=null && mmbidPrice.doubleValue()>0 && mmbidPrice.doubleValue()==((Number)price).doubleValue())
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule for the ask side, comparing against the positive value in field 60.
	 */
	public Boolean getAskPriceBorder(Object price, int row){
		String flagMM = (String)tableDataSource.getDataSource().getRowDataField(0,56);
		if(flagMM!=null && flagMM.equals("1")&& price!=null && price instanceof Number){
			Number mmaskPrice = (Number)tableDataSource.getDataSource().getRowDataField(0,60);
		if(mmaskPrice!=null && mmaskPrice.doubleValue()>0 && mmaskPrice.doubleValue()==((Number)price).doubleValue())
			return true;
		}
		return false;
	}
}
