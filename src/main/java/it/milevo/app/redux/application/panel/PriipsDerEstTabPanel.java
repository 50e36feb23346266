/*
 * Shows a searchable, paged three-column table of derived PRIIPs rows (ISIN, alphacode, document
 * flag) and opens the matching document in a browser when a flag cell is clicked. The constructor
 * resolves colours and fonts, builds the filter fields and the table, then either loads the first
 * page synchronously (dialog mode) or hands the first query to refresh. refresh runs loadData in a
 * background worker, which queries the stock manager for the current page and filters; loadData
 * also stores each row's dictionary in dataMap by alphacode. The mouse handlers later read that
 * map to find the KEYLONG/KEYSHORT key for openPdf. After each load the table scroll pane and the
 * pagination bar are rebuilt, and selectedPage and selectedInterval drive both the query and the
 * page labels.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.MalformedURLException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Pannello con la tabella dei PRIIPs derivati: i link nella tabella aprono il pdf
 * con FLG_PRIIPS=S e il codice tabellone nella url.
 */
public class PriipsDerEstTabPanel extends JPanel {

	/**
	 * Source of colours, fonts, resource strings, icons and the stock manager used for the page
	 * count and every query.
	 */
	protected Application application;
	/**
	 * A new instance is created by createPriipsTable on each reload; the mouse handlers read this
	 * field, so they always act on the table currently shown.
	 */
	protected  PripsTable table;
	/**
	 * The CENTER child of the panel; it is removed and replaced each time the table is rebuilt.
	 */
	protected  JScrollPane tableScrollPane;
	protected  JPanel filterPanel;
	protected  JPanel mainPanel;
	protected JPanel paginationPanel;
	/**
	 * Zero-based page index passed to the query; the pagination label for page index i shows i+1.
	 */
	protected int selectedPage = 0;
	/**
	 * Only the constructor assigns this value, from the stock manager's count, so later searches
	 * do not change the number of page labels offered.
	 */
	protected int numPages = 1;
	protected JLabel pagineLab;
	/**
	 * Index of the block of INTERVALLO_PAG page labels currently shown; block k covers page
	 * indexes k*5 to k*5+4, e.g. block 2 shows labels 11 to 15.
	 */
	protected int selectedInterval = 0;
	private static final int INTERVALLO_PAG = 5;
	private static final String DOWN_COMMAND = "DOWN";
	private static final String UP_COMMAND = "UP";

	// COMPONENTI per la ricerca tabella
	protected JLabel lblIsin;
	protected JLabel lblACode;
	protected RoundTextField isinField;
	protected RoundTextField aCodeField;	
	protected JButton btnSearch;
	
	/**
	 * Maps an alphacode to its full row dictionary as filled by loadData; a repeated alphacode
	 * keeps the last row loaded, and an unknown one yields a null key in getKeyFromAlphacode.
	 */
	protected HashMap<String, Dictionary> dataMap = new HashMap<String, Dictionary>();
	
	/**
	 * Shared by both text fields (fired on Enter) and the search button, so every way of searching
	 * restarts from the first page.
	 */
	private ActionListener  searchActionListner;
	private PripsTableModel tableModel;
	// colori gestiti per layout
	private Color deskColor;
	private Color bgColor;
	private Color bg1;
	private Color fgColor;
	private Color bgConfColor;
	protected Color confFgColor;
	protected Color compFgColor;
	/**
	 * The default font made one point smaller, used for the two filter fields.
	 */
	protected Font sf;
	
	private Font font;
	protected Color tableOddColor;
	protected Color tableOddFgColor;
	protected Color tableEvenColor;
	protected Color tableFGColor;
	protected  Font contentFont;
	protected  Color headerBGColor;
	protected  Color headerMiddleBGColor;
	protected  Color headerFGColor;
	protected  Font headerFont;
	protected MouseAdapter tableMouseAdapter;
	protected MouseMotionAdapter tableMouseMotionAdapter;
	
	/**
	 * Placeholder used in all three columns when there is nothing to show; in column 2 it matches
	 * neither flag, so the cell shows "-" and is not a link.
	 */
	private static final String EMPTY_VALUE = " - ";
	/**
	 * Column-2 value for a row with a single document: a click opens the long key directly.
	 */
	private static final String KID_FLAG = "S";
	/**
	 * Column-2 value for a row that also has a short key: a click opens a popup offering both
	 * documents.
	 */
	private static final String KIID_FLAG_LS = "D";
	/**
	 * Selectors for getKeyFromAlphacode; only TYPE_LONG is tested there, so any other value reads
	 * KEYSHORT.
	 */
	private static final String TYPE_LONG = "L";
	private static final String TYPE_SHORT = "S";
	
	/**
	 * A single popup reused for every click; its items are removed and rebuilt for the row that
	 * was clicked.
	 */
	protected JPopupMenu  popup; // popup per la scelta del pdf

	// con flagDialog a true si usano i colori iniziali e i dati vengono caricati subito,
	// altrimenti la prima interrogazione viene lanciata in background
	@SuppressWarnings("serial")
    public PriipsDerEstTabPanel(Application appl, boolean flagDialog, TableGraphics tableGraphics) {
		// Colours and fonts must be resolved first, because the filter components, the search
		// panel and the table all read these fields while they are built.
		super();
		this.application = appl;
		// inizializza i colori di Default se la chiamata avviene da dialog
		if (flagDialog) {
			this.deskColor = application.getInitDeskColor();
			this.bgColor = application.getInitBgColor();
			this.bg1 = application.getInitBg1Color();
			this.fgColor = application.getInitFgColor();
			this.bgConfColor = application.getConfBackgroundColor();
			this.confFgColor = application.getConfForegroundColor();
		}
		else {

			// setta i colori per la tabella
			this.deskColor = this.application.getDeskBackgroundColor();
			this.bgColor = this.application.getBackgroundColor();
			this.bg1 = this.application.getBackground1Color();
			this.fgColor = this.application.getForegroundColor();
			this.bgConfColor = this.application.getConfBackgroundColor();
			this.confFgColor = this.application.getConfForegroundColor();
		}
		// The base font also sets the row height, the smaller field font and the bold pagination
		// font.
		this.font = this.application.getDefaultFont();
		this.sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		// Each TableGraphics value falls back to the base font or colour when null;
		// headerMiddleBGColor, assigned below, has no fallback and may stay null.
		this.headerFont = tableGraphics.getHFont();
		if(this.headerFont == null)
			this.headerFont = this.font;
		this.contentFont = tableGraphics.getCFont();
		if(this.contentFont == null)
			this.contentFont = this.font;
		this.headerBGColor = tableGraphics.getHBG();
		if(this.headerBGColor == null)
			this.headerBGColor = this.bgColor;
		this.headerFGColor = tableGraphics.getHFG();
		if(this.headerFGColor ==null)
			this.headerFGColor = this.fgColor;
		this.tableOddColor = tableGraphics.getOddBG();
		if(this.tableOddColor == null)
			this.tableOddColor = this.bgColor;
		this.tableOddFgColor = tableGraphics.getOddFG();
		if(this.tableOddFgColor == null)
			this.tableOddFgColor = this.fgColor;
		this.tableEvenColor = tableGraphics.getCBG();
		if(this.tableEvenColor == null)
			this.tableEvenColor = this.bgColor;
		this.tableFGColor = tableGraphics.getCFG();
		if(this.tableFGColor == null)
			this.tableFGColor = this.fgColor;
		this.headerMiddleBGColor = tableGraphics.getMiddleHBG();

		// quante pagine di dati?
		this.numPages = this.application.getStockAnagManager().getCountCiBiPriips("NUM_PRIIPS_DER");

		// costruzione del popup menu
		popup = new JPopupMenu();

		// listener per la ricerca a seguito di action sui campi
		this.searchActionListner = new ActionListener() {

			// Resets page and block to zero before querying, so a new filter never asks for a page
			// index left over from the previous result; the refresh call itself runs on a new
			// thread.
			public void actionPerformed(ActionEvent e) {
				selectedPage = 0;
				selectedInterval = 0;
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
					}
				};
				new Thread(runnable).start();
			}
		};
		// creazione della ricerca
		this.createFilterComponenet();

		// The outer panel holds the search panel and sits NORTH, leaving CENTER for the table
		// scroll pane and SOUTH for the pagination bar.
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		mainPanel.setBackground(deskColor);
		mainPanel.setLayout(new BorderLayout(5,5));
		filterPanel = createSearchPanel();
		mainPanel.add(BorderLayout.CENTER, filterPanel);
		// Layout di base
		this.setLayout(new BorderLayout(0,0));
		this.setBorder(BorderFactory.createMatteBorder(0,1,1,1,Color.white));
		this.add(BorderLayout.NORTH, mainPanel);

		// datamodel e tabella
		Object[][] celle = null;
		// In dialog mode page 0 is loaded with no filters before the panel returns and the
		// pagination bar is built at once; otherwise a placeholder table is shown and refresh
		// builds the real table and the bar when its worker completes.
		if (flagDialog) {
			celle = loadData(null , null);
			this.tableModel = new PripsTableModel(celle);
			this.add(BorderLayout.CENTER, createPriipsTable());
			createPaginationPanel();
		} else {
			// One placeholder row, so the table and its column model exist before the first
			// background load.
			celle = new Object[1][3];
			celle[0][0] = EMPTY_VALUE;
			celle[0][1] = EMPTY_VALUE;
			celle[0][2] = EMPTY_VALUE;
			this.tableModel = new PripsTableModel(celle);
			this.add(BorderLayout.CENTER, createPriipsTable());
			// prima interrogazione lanciata in automatico
			refresh();
		}
	}

	// --------------------------------- creazione componenti grafici
	private void createFilterComponenet() {
		// Must run after searchActionListner is assigned, because both fields and the button
		// register that listener here.
		this.lblIsin = new JLabel(this.application.getResourceString("DC_isincode"));
		this.lblIsin.setForeground(fgColor);
		this.lblIsin.setFont(font);
		this.lblACode = new JLabel(this.application.getResourceString("DC_alphacode"));
		this.lblACode.setForeground(fgColor);
		this.lblACode.setFont(font);
		this.isinField = new RoundTextField(9, this.deskColor);
		this.isinField.setFont(sf);
		this.isinField.setForeground(compFgColor);
		this.isinField.addActionListener(this.searchActionListner);
		// Keeps the width derived from 9 columns but forces the field height to 17 px.
		this.isinField.setPreferredSize(new Dimension(this.isinField.getPreferredSize().width, 17));
		
		this.aCodeField = new RoundTextField(9, this.deskColor);
		this.aCodeField.setFont(sf);
		this.aCodeField.setForeground(compFgColor);
		this.aCodeField.addActionListener(this.searchActionListner);		
		this.aCodeField.setPreferredSize(new Dimension(this.aCodeField.getPreferredSize().width, 17));
		
		this.btnSearch = GraphicUtil.createGradientTextButton( font, this.application.getResourceString("SERCH_LABEL"), deskColor);
		// ridimensiona il bottone in base alla dimensione del font
		this.btnSearch.setPreferredSize(new Dimension(70+3 + this.application.getFontSize().intValue(), 18));
		this.btnSearch.addActionListener(this.searchActionListner);
	}

	// ------------------------------- creazione Listener per la tabella
	protected void createMouseListeners(){

		// Built only once (see createPriipsTable) and attached to every new table; the handlers
		// reach the table and model through fields, so they follow each replacement.
		this.tableMouseAdapter = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);
					// rowAtPoint returns -1 for a click below the last row, which is ignored.
					if(tableModel != null && row >= 0) {
						// Selects the clicked cell so the row whose document opens is highlighted.
						table.changeSelection(row, col, false, false); 
						// Only the document-flag column reacts; the alphacode from column 1 of the
						// same row is the key into dataMap.
						if(col == 2) {
							String alphacode = (String) table.getValueAt(row, 1);
							String pdf = (String)table.getValueAt(row, 2);
							if(KID_FLAG.equals(pdf)) { // apri la url (senza scegliere il tipo di pdf)
								openPdf(getKeyFromAlphacode(alphacode, TYPE_LONG));
							} else if(KIID_FLAG_LS.equals(pdf)) { // apri il popup
								// Cleared first because the popup is shared; each item is an
								// OpenPdfAction holding this row's long or short key.
								popup.removeAll();
								
								// create the long version
								OpenPdfAction actionLong = new OpenPdfAction("Long", application.getImage("pdfSmall"), getKeyFromAlphacode(alphacode, TYPE_LONG));
								JMenuItem menuItem = new JMenuItem();
								menuItem.setAction(actionLong);
								menuItem.setBackground(bgConfColor);
								menuItem.setForeground(confFgColor);
								menuItem.setFont(application.getDefaultFont());
								popup.add(menuItem);

								// create the short version
								OpenPdfAction actionShort = new OpenPdfAction("Short", application.getImage("pdfSmall"), getKeyFromAlphacode(alphacode, TYPE_SHORT));
								menuItem = new JMenuItem();
								menuItem.setAction(actionShort);
								menuItem.setBackground(bgConfColor);
								menuItem.setForeground(confFgColor);
								menuItem.setFont(font);
								popup.add(menuItem);
								
								// visualizza il popup
								Rectangle rect = table.getCellRect(row, col, true);
								int x = Double.valueOf(rect.getCenterX()).intValue();
								int y = Double.valueOf(rect.getCenterY()).intValue();
								popup.show(e.getComponent(), x, y);
							} // else: caso PDF=EMPTY_VALUE: non attiva link
						}
					}
				}
			}
			// Restores the cursor when the pointer leaves the table, because mouseMoved may have
			// left the hand cursor set.
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}
		};
		// Shows the hand cursor on the panel only over column-2 cells holding either flag,
		// matching exactly the cells that mouseReleased acts on.
		this.tableMouseMotionAdapter = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int col = table.columnAtPoint(p);
				int row = table.rowAtPoint(p);
				// check pdf condition
				String pdf = row >= 0 ? (String)table.getValueAt(row, 2) : null;
				if( row >= 0 && col == 2 &&
				        (KID_FLAG.equals(pdf) || KIID_FLAG_LS.equals(pdf))) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		};
	}

	/**
	 * Restituisce la chiave per Alphacode e tipo di KID passati
	 * @param alphacode
	 * @param type
	 * @return String stringa con la chiave, null se alphacode non valido
	 */
	private String getKeyFromAlphacode(String alphacode, String type) {
		// The lookup needs the row dictionary stored by loadData for this alphacode; without it,
		// or without the requested entry, the result is null.
		String key = null;
		Dictionary d = (Dictionary)dataMap.get(alphacode);
		if(d != null) {
			if(TYPE_LONG.equals(type))
				key = (String)d.get("KEYLONG");
			else
				key = (String)d.get("KEYSHORT");
		}
		return key;
	}

	/**
	 * Lancia browser/pdfReader verso la URL del kid costruita col codice passato 
	 * @param key
	 */
	private void openPdf(String key) {
		String reduxHost = System.getProperty("redux.host");
		String home = (String)System.getProperties().get("redux.home");
		// la jsp da chiamare dipende dal server
		String jhtml = (reduxHost.indexOf("QTR_WLSSVR")>0) ? "kid.jsp" : "kid.jhtml";
		String stringaAggiuntiva = "&COD_TAB=" + FideuramUtil.COD_TAB_E;
		// Query built as host + home + page + "?ISIN=" + key, then the table code and
		// FLG_PRIIPS=S; a key of "ABC" gives "...?ISIN=ABC&COD_TAB=" followed by the constant and
		// "&FLG_PRIIPS=S".
		String pdfUrl = reduxHost + home + jhtml + "?ISIN=" + key + stringaAggiuntiva + "&FLG_PRIIPS=S";
		try{
			LoggingService.getDefaultLogger().logInfo(this, "Apertura pdf dal link:" + pdfUrl);
			// When showURL returns false the system browser is tried directly; a failure there, or
			// a MalformedURLException from showURL, shows an error dialog with the URL and logs
			// the exception.
			if(!JNLPUtil.showURL(pdfUrl)){
				// Chiamata diretta al browser
				try {
					BrowserLauncher.openURL(pdfUrl);
				} catch (Exception ioe) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, ioe);
				}
			}
		}catch(MalformedURLException me){
			application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
			LoggingService.getDefaultLogger().logError(this, me);
		}
	}


	/** Creazione del panel contenitore dei campi searchable
	 * @return il panel con i 2 campi di ricerca a fianco di un bottone per la ricerca
	 */
	protected JPanel createSearchPanel() {

		// Labels sit on grid row 0 and fields on row 1 in columns 1 and 3; the button spans
		// columns 5 and 6 on the field row.
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		// Labels affiancate
		gbc.fill = GridBagConstraints.NONE; 
		gbc.weightx = 0.0;  
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,5,1,5);

		GraphicUtil.gblAdd(panel, lblIsin, gbc, 1, 0, 1 ,1);
		GraphicUtil.gblAdd(panel, lblACode, gbc, 3, 0, 1 ,1);

		// Componenti a fianco delle Labels
		GraphicUtil.gblAdd(panel, isinField, gbc, 1, 1, 1 ,1);
		GraphicUtil.gblAdd(panel, aCodeField, gbc, 3, 1, 1 ,1);

		gbc.insets = new Insets(0,3,1,5);
		// Only the button gets horizontal weight, so it absorbs the extra width and, with the WEST
		// anchor, the group stays packed to the left.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, btnSearch, gbc, 5, 1, 2 ,1);
		panel.setBackground(deskColor);
		return panel;
	}

	/**
	 * Crea la tabella
	 * @return
	 */
	public JScrollPane createPriipsTable() {
		// Builds a new table over whatever tableModel holds now; callers remove the previous
		// tableScrollPane before adding the returned one.
		this.table = new PripsTable(this.tableModel);
		this.table.setBackground(this.tableEvenColor);
		this.table.setOddBgRowColor(this.tableOddColor);
		this.table.setForeground(this.tableFGColor);
		this.table.setOddFgRowColor(this.tableOddFgColor);
		this.table.setFont(this.contentFont);
		// The header gradient runs from the base background to headerMiddleBGColor, while the
		// plain header background below uses headerBGColor.
		this.table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor) );
		// imposta la linea di separazione
		this.table.setGridColor(this.headerBGColor);
		this.table.getTableHeader().setBackground(this.headerBGColor);
		this.table.getTableHeader().setForeground(this.headerFGColor);
		this.table.getTableHeader().setFont(this.headerFont);
		// All three columns prefer 120 px and the flag column is capped at 120, so resizing space
		// goes to the first two.
		this.table.getColumnModel().getColumn(0).setPreferredWidth(120);
		this.table.getColumnModel().getColumn(1).setPreferredWidth(120);
		this.table.getColumnModel().getColumn(2).setPreferredWidth(120);
		this.table.getColumnModel().getColumn(2).setMaxWidth(120);
		
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// la cella si puo selezionare
		this.table.setCellSelectionEnabled(true);
		this.table.getTableHeader().setEnabled(false);
		// Row height follows the base font, e.g. size 12 gives 20 px.
		this.table.setRowHeight(this.font.getSize()+ 8);
		// One renderer for every Object cell, which covers all three columns because
		// getColumnClass returns String.
		MyTableCellRenderer renderer = new MyTableCellRenderer();
		this.table.setDefaultRenderer(Object.class, renderer);		
		// Listeners are created on the first build and reused afterwards, so each handler is
		// created only once no matter how often the table is rebuilt.
		if(this.tableMouseAdapter == null)
			this.createMouseListeners();
		this.table.addMouseListener(this.tableMouseAdapter);
		this.table.addMouseMotionListener(this.tableMouseMotionAdapter);
		this.tableScrollPane = new JScrollPane(this.table);

		// imposta la GradientScrollBarUI
		this.tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(this.tableScrollPane.getVerticalScrollBar(), bgConfColor) );
		this.tableScrollPane .getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(this.tableScrollPane.getHorizontalScrollBar(), bgConfColor) );

		// Nascondi il bordo
		this.tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		this.tableScrollPane.setBackground(this.bgConfColor);
		this.tableScrollPane.getViewport().setBackground(this.bgColor);
		return this.tableScrollPane;
	}		

	// ----------------------------- DataModel della tabella
	@SuppressWarnings("unchecked")
	public class PripsTableModel implements TableModel {

		/**
		 * Holds the rows by reference; the row count is fixed when the model is built. Writes are
		 * ignored and listeners are not stored, so new data always arrives as a new model and a
		 * new table.
		 */
		protected Object[][] data;
		protected int rowCount;

		public PripsTableModel(Object[][] data) {			
			this.data = data;
			this.rowCount = data.length;
		}

		public int getRowCount() {
			return rowCount;
		}

		/**
		 * Column 0 and 1 headers come from resource strings; the flag column header is ".".
		 */
		public String getColumnName(int columnIndex) {
			if(columnIndex==0)
				return application.getResourceString("CC_isin_confl");
			else if (columnIndex==1)
				return application.getResourceString("DC_alphacode");
			else
				return ".";
		}

		public int getColumnCount() {
			return 3;
		}

		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return data[rowIndex][columnIndex];
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public void addTableModelListener(TableModelListener l) {
		}

		public void removeTableModelListener(TableModelListener l) {

		}
	}

    /**
	 * Inner Cell Renderer per posizionare icone e testo
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {

		/**
		 * A single renderer instance serves every cell, so each call below resets the colours,
		 * icon, text and alignment that an earlier cell may have set.
		 */
		ImageIcon icon;
		ImageIcon iconMulti;

		public MyTableCellRenderer() {
			super();
			icon = application.getImage("pdfSmall");
			iconMulti =  application.getImage("pdfSmallMulti");
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
		        boolean isSelected, boolean hasFocus, int row, int column) {
			// Rows 1, 3, 5… take the odd-row colours; the cast requires the table to implement
			// OddEvenTable, which PripsTable does.
			boolean isOddRow = row%2 == 1;
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				if(isOddRow) {
					super.setBackground(((OddEvenTable)table).getOddBgRowColor());
					super.setForeground(((OddEvenTable)table).getOddFgRowColor());
				} else {
					super.setBackground(table.getBackground());
					super.setForeground(table.getForeground());
				}
			}					
			this.setFont(table.getFont());
			// The icon is cleared on every call; otherwise a flag icon would carry over to the
			// next cell painted.
			this.setIcon(null);

			if(column==2){	
				this.setHorizontalAlignment(SwingConstants.CENTER);
				// default
				this.setText("-");
				// Column 2 shows "-" by default, a single icon for S and the multi icon for D; the
				// " - " placeholder matches neither and shows "-".
				if(table.getValueAt(row, 2) != null){
					if (table.getValueAt(row, 2).equals(KID_FLAG)) {
						this.setText("");
						this.setIcon(icon);
					} else if (table.getValueAt(row, 2).equals(KIID_FLAG_LS)) {
						this.setText("");
						this.setIcon(iconMulti);
					}
				}
			} else{
				this.setHorizontalAlignment(SwingConstants.LEFT);
				// For the ISIN and alphacode columns DefaultTableCellRenderer.setValue shows the
				// value's text, or an empty string for null.
				super.setValue(value);				
			}

			return this;
		}	
	}	

	/**
	 * Refresh dei dati  
	 */
    protected void refresh() {
        // costruisce lo swingworker
        InternalWindowSwingWorker<Object[][], Object> worker = new InternalWindowSwingWorker<Object[][], Object>() {
            // A field that is empty or only whitespace gives a null filter; otherwise the text is
            // passed untrimmed. The wait cursor set here is reset in doAfter.
            protected Object[][] doInBackground() throws Exception {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Object[][] celle = null;
                String isin = null;
                String s = isinField.getText();
                if (s != null && s.trim().length() > 0) {
                    isin = s;
                }
                String aCode = null;
                String c = aCodeField.getText();
                if (c != null && c.trim().length() > 0) {
                    aCode = c;
                }

                celle = loadData(isin, aCode);
                return celle;
            }

            protected void doAfter() {
                try {
                    // get() returns loadData's array, which is never null because loadData falls
                    // back to a placeholder row; any exception thrown in the background arrives
                    // here as ExecutionException and is logged.
                    Object[][] data = get();
                    if (data != null) {
                    	// The old scroll pane is removed first so it does not remain a child of
                    	// the panel alongside the new one in CENTER.
                    	remove(tableScrollPane);
                        tableModel = new PripsTableModel(data);
                        add(BorderLayout.CENTER, createPriipsTable());
                        revalidate();
                        // The pagination bar is rebuilt after the new model is set because its
                        // layout depends on the model's row count.
                        createPaginationPanel();
                        setCursor(Cursor.getDefaultCursor());
                    }
                } catch (InterruptedException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                } catch (ExecutionException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                }
            }
        };
        worker.executeEhanced();
    }

    /**
     * Carica i dati nel datamodel
     * @return Object[][] data
     * @param String isin
     * @param String aCode
     */
    @SuppressWarnings("unchecked")
	private Object[][] loadData(String isin, String aCode) {

        // The query uses the current selectedPage, so callers set the page before loading.
        Dictionary<String, String>[] data = this.application.getStockAnagManager().getPriipsDer(isin, aCode, selectedPage);
        Object[][] celle = null;
        if (data != null && data.length > 0) {
            celle = new Object[data.length][3];
            for (int i = 0; i < data.length; i++) {
                celle[i][0] = data[i].get("CODISIN");
                String alpha = data[i].get("ALPHACODE");
                celle[i][1] = alpha;
                // The flag column is derived: D when a short key exists, otherwise the SEKIDAV
                // value. So a row with only SEKIDAV = "S" gets the single link, while a row with a
                // KEYSHORT gets the popup whatever SEKIDAV holds.
                if(data[i].get("KEYSHORT") != null)
                	celle[i][2] = KIID_FLAG_LS;
                else
                	celle[i][2] = data[i].get("SEKIDAV");
				// Stores the whole dictionary so a later click can fetch KEYLONG or KEYSHORT by
				// alphacode; entries from earlier pages remain and a repeated alphacode is
				// overwritten.
				this.dataMap.put(alpha, data[i]);
            }
        } else {
            // An empty or null result becomes one placeholder row, which also collapses pagination
            // to a single page.
            celle = new Object[1][3];
            celle[0][0] = EMPTY_VALUE;
            celle[0][1] = EMPTY_VALUE;
            celle[0][2] = EMPTY_VALUE;
        }
        return celle;
    }


	/**
	 * Metodo per il ridisegno dei colori della tabella
	 * @param tableGraphics
	 */
	public void reloadGraphics(TableGraphics tableGraphics) {

		// Applies the same null fallbacks as the constructor, then rebuilds the table with the
		// existing model and the pagination bar so the new colours take effect.
		this.headerFont = tableGraphics.getHFont();
		if(this.headerFont == null)
			this.headerFont = this.font;
		this.contentFont = tableGraphics.getCFont();
		if(this.contentFont == null)
			this.contentFont = this.font;
		this.headerBGColor = tableGraphics.getHBG();
		if(this.headerBGColor == null)
			this.headerBGColor = this.bgColor;
		this.headerFGColor = tableGraphics.getHFG();
		if(this.headerFGColor ==null)
			this.headerFGColor = this.fgColor;
		this.tableOddColor = tableGraphics.getOddBG();
		if(this.tableOddColor == null)
			this.tableOddColor = this.bgColor;
		this.tableOddFgColor = tableGraphics.getOddFG();
		if(this.tableOddFgColor == null)
			this.tableOddFgColor = this.fgColor;
		this.tableEvenColor = tableGraphics.getCBG();
		if(this.tableEvenColor == null)
			this.tableEvenColor = this.bgColor;
		this.tableFGColor = tableGraphics.getCFG();
		if(this.tableFGColor == null)
			this.tableFGColor = this.fgColor;
		this.headerMiddleBGColor = tableGraphics.getMiddleHBG();
			
		this.remove(this.tableScrollPane);
		this.add(BorderLayout.CENTER, this.createPriipsTable());
		this.createPaginationPanel();
		this.revalidate();
	}
	
	/**
	 * Metodo per il ridisegno dei colori del layout
	 */
	public void reloadLayout() {
		// setta i colori per la tabella
		this.deskColor = this.application.getDeskBackgroundColor();
		this.bgColor = this.application.getBackgroundColor();
		this.bg1 = this.application.getBackground1Color();
		this.fgColor = this.application.getForegroundColor();
		this.bgConfColor = this.application.getConfBackgroundColor();
		this.font = this.application.getDefaultFont();
		this.sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		mainPanel.setBackground(deskColor);
		lblIsin.setForeground(fgColor);
		isinField.setOutBorderColor(deskColor);
		isinField.setForeground(compFgColor);
		lblACode.setForeground(fgColor);
		aCodeField.setOutBorderColor(deskColor);
		aCodeField.setForeground(compFgColor);
		filterPanel .setBackground(deskColor);

		tableScrollPane .getViewport().setBackground(this.bgColor);
		// A fresh RoundButtonUI is created and installed so the search button's outer border
		// follows the new desk colour.
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnSearch);
		ui.setOutBorderColor(deskColor);
		ui.setMidleColor(Color.white);
		btnSearch.setUI(ui);
		this.invalidate();
		this.validate();
	}

	/**
	 * TABLE 
	 *
	 */
	public class PripsTable extends JTable implements OddEvenTable{

		protected Color oddBgRowColor; 
		protected Color oddFgRowColor; 

		public PripsTable(TableModel model) {
			super(model);		
		}

		/**
		 * When no odd-row colour is set, the table's current background is used and stored, so
		 * later background changes do not reach odd rows once this has been read.
		 */
		public Color getOddBgRowColor() {
			if(this.oddBgRowColor != null)
				return this.oddBgRowColor;
			else {
	    		Color oddBg = this.getBackground();
				this.setOddBgRowColor(oddBg);
				return oddBg;
			}
		}

		public void setOddBgRowColor(Color oddColor) {
			this.oddBgRowColor = oddColor;			
		}

		/**
		 * Same lazy default as the background getter, taken from the table's foreground.
		 */
		public Color getOddFgRowColor() {
			if(this.oddFgRowColor != null)
				return this.oddFgRowColor;
			else {
	    		Color oddBg = this.getForeground();
				this.setOddFgRowColor(oddBg);
				return oddBg;
			}
		}

		public void setOddFgRowColor(Color oddFgColor){
			this.oddFgRowColor = oddFgColor;
		}
	}
	
	/**
	 * Viene ridisegnato un panel per la visualizzazione del numero pagine
	 *
	 */
	private void createPaginationPanel() {

		// Replaces any earlier bar so only one pagination panel occupies SOUTH.
		if(paginationPanel != null)
			remove(paginationPanel);
		paginationPanel = GraphicUtil.createGradientPanel(headerBGColor, headerMiddleBGColor, 3);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		paginationPanel.setLayout(gbl);

		gbc.insets = new Insets(0,3,1,3);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		Font bold = new Font(font.getName(), Font.BOLD, font.getSize());		
		this.pagineLab = new JLabel(this.application.getResourceString("PAGES_LABEL") +" ");
		this.pagineLab.setForeground(this.headerFGColor);
		this.pagineLab.setFont(bold);
		GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1 ,1);
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		// pagine da selectedInterval * 5 a (selectedInterval + 1) * 5 - 1
		int i = this.selectedInterval * INTERVALLO_PAG; 
		int lenght = 0;
		// A table of at most one row on the first page collapses pagination to a single page.
		// This includes the " - " placeholder row shown when nothing matched.
		if(tableModel.getRowCount() <= 1 && this.selectedPage == 0) {
			this.selectedPage = 0;
			lenght = 1;
		} else {
			lenght = this.numPages; 
		}
		int j= 0;
		// The "<" arrow appears only from block 1 onward, since i >= 5 only then.
		if(i >= INTERVALLO_PAG){
			JLabel downLabel = new JLabel("<");
			downLabel.setForeground(this.headerFGColor);
			downLabel.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, downLabel, gbc, j+2, 0, 1 ,1);
			downLabel.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					Object o = e.getSource();
					if(o instanceof JLabel){
						if(e.getClickCount() == 1) {
							changePageInterval(DOWN_COMMAND);
						}
					}
				}		
			});
			j++;			
		}		

		// Adds labels for the current block without going past lenght: with 12 pages and block 2,
		// labels 11 and 12 appear and i stops at 12.
		for (; i < lenght && this.selectedInterval *INTERVALLO_PAG <= i && i < ((this.selectedInterval+1) * INTERVALLO_PAG); i++) {
			JLabel l = new JLabel(""+ (i+1));
			// The current page is marked in red.
			if(i == this.selectedPage){
				l.setForeground(Color.red);
				l.setBorder(BorderFactory.createEmptyBorder());
			} else{
				l.setForeground(this.headerFGColor);
			}
			l.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, l, gbc, j+2, 0, 1 ,1);
			l.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// cambia la pagina dei dati visualizzati secondo il numero premuto
					Object o = e.getSource();
					if(o instanceof JLabel){
						JLabel label = (JLabel)o;
						String text = label.getText().trim();
						// The label text is parsed back into a page number and made zero-based, so
						// label "7" selects page index 6.
						int p = Integer.parseInt(text);
						changePage(p-1);
					}
				}
			});
			j++;
		}

		// When i has not reached lenght, pages remain past this block, e.g. block 0 with 12 pages
		// stops at i = 5, so ">" is added; j keeps each label in the next grid column after the
		// title.
		if(i < lenght){	
			JLabel upLabel = new JLabel(">");
			upLabel.setForeground(this.headerFGColor);
			upLabel.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, upLabel, gbc, j+2, 0, 1 ,1);
			upLabel.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					Object o = e.getSource();
					if(o instanceof JLabel){
						if(e.getClickCount() == 1) {
							changePageInterval(UP_COMMAND);
						}
					}
				}		
			});
		}
		this.add(BorderLayout.SOUTH, paginationPanel);
		this.validate();
		this.repaint();
	}

	/**
	 * Modifica la selectedPage
	 * @param page
	 */
	public void changePage(int page){
		// Clicking the page already shown does nothing; the block is unchanged because every page
		// label belongs to the current block.
		if(this.selectedPage != page) {
			this.selectedPage = page;		
			refresh();
		}
	}

	/**
	 * cambio della paginazione
	 * @param verso
	 */
	private void changePageInterval (String verso) {
		// Moving block jumps to its first page: ">" from block 0 gives block 1 and page index 5
		// (label 6). Any value other than UP counts as moving down.
		if(verso.equals(UP_COMMAND)) {
			this.selectedInterval += 1;
			this.selectedPage = this.selectedInterval * INTERVALLO_PAG;
			refresh();
		} else {
			this.selectedInterval -= 1;
			this.selectedPage = this.selectedInterval * INTERVALLO_PAG;
			refresh();
		}
	}

	/**
	 * Azione custom
	 * 
	 */
	@SuppressWarnings("serial")
	private class OpenPdfAction extends AbstractAction {

		/**
		 * The key is fixed when the popup item is built for a row; the action forwards it to
		 * openPdf and prints any exception.
		 */
		private String key = null;

		public OpenPdfAction(String label, Icon icon, String key) {
			super(label, icon);
			this.key = key;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				openPdf(this.key);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
}
