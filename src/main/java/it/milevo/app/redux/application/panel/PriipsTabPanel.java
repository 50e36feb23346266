/*
 * Shows a searchable, paged table of PRIIPs instruments and opens a row's KID document when its
 * third cell is clicked. Each row holds an ISIN, a market value and a pipe-joined string of KID
 * fields. The constructor resolves colors and fonts and builds the ISIN search bar. It then fills
 * the table either at once or through refresh, which loads rows for the current ISIN filter and
 * selectedPage on a background worker and then swaps in a new model, table and pagination bar.
 * Pagination labels and the search action only change selectedPage and selectedInterval and then
 * call refresh, so those two fields are the state every reload reads. Table data is never changed
 * in place: each reload builds a fresh PripsTableModel and PripsTable.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.KidUtility;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.MalformedURLException;
import java.util.Dictionary;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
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

public class PriipsTabPanel extends JPanel {

	protected Application application;
	/**
	 * Replaced by a new instance on every createPriipsTable call; the mouse adapters read this
	 * field rather than a captured table, so they act on whichever table is currently shown.
	 */
	protected PripsTable table;
	protected JScrollPane tableScrollPane; 
	protected JPanel filterPanel;
	protected JPanel mainPanel;

	//pagination
	protected JPanel paginationPanel;
	// Pagina selezionata
	protected int selectedPage=0;
	// Paginazione: numero totale di pagine
	protected int numPages = 1;
	protected JLabel pagineLab;
	// Paginazione: seleziona l'intervallo su cui si trova...
	protected int selectedInterval=0;
	// Paginazione: numero di pagine da mostrare
	private static final int INTERVALLO_PAG=5;
	/**
	 * Commands for changePageInterval: UP moves to the next group of INTERVALLO_PAG page labels,
	 * and any other value moves to the previous group.
	 */
	private static final String DOWN_COMMAND = "DOWN";
	private static final String UP_COMMAND = "UP";

	// bottone di ricerca
	protected JLabel lblIsin;
	protected RoundTextField isinField;
	protected JButton btnSearch;
	/**
	 * Shared by the ISIN field's Enter key and the search button; it must be created before
	 * createFilterComponenet attaches it to both.
	 */
	private ActionListener searchActionListner;

	/**
	 * Fixed at three columns and replaced, never mutated, on every reload; createPaginationPanel
	 * reads its row count to decide how many page labels to draw.
	 */
	private PripsTableModel tableModel; 

	// Colori.
	private Color deskColor, bgColor, bg1, fgColor, bgConfColor;
	protected Color confFgColor, compFgColor;

	// Fonts.
	protected Font sf;
	private Font font;
	protected Font contentFont, headerFont;

	// Table even/odd colors
	protected Color tableOddColor, tableOddFgColor, tableEvenColor, tableFGColor, headerBGColor, headerMiddleBGColor, headerFGColor;

	// Mouse adapters
	protected MouseAdapter tableMouseAdapter;
	protected MouseMotionAdapter tableMouseMotionAdapter; 

	// Chars and Strings 
	private static final String EMPTY_VALUE = " - ";
	/**
	 * Compared against the market column in mouseMoved to choose the hand cursor.
	 */
	private static final String KID_FLAG = "S";

	// Popup menu (created but not added)
	protected JPopupMenu popup;
	/**
	 * Joins the four KID fields of the third column in the order SEKIDAV, FLAG_DERIVATO,
	 * CODICE_TITOLO, TIPOLOGIA; openPdf and the renderer split on it again by position.
	 */
	private static final String SEPARATORE = "|";

	// =============================================================================================
	   public PriipsTabPanel(Application appl, boolean flagDialog, TableGraphics tableGraphics) {

		   // flagDialog selects the init* color set and a synchronous first load; otherwise the
		   // application's regular colors are used and rows are loaded through refresh.
		   application = appl;

		   // Setto gli attributi grafici...
		   if (flagDialog) {
			   deskColor = application.getInitDeskColor();
			   bgColor = application.getInitBgColor();
			   bg1 = application.getInitBg1Color();
			   fgColor = application.getInitFgColor();

			   bgConfColor = application.getConfBackgroundColor();
			   confFgColor = application.getConfForegroundColor();

		   } else {
			   deskColor = application.getDeskBackgroundColor();
			   bgColor = application.getBackgroundColor();
			   bg1 = application.getBackground1Color();
			   fgColor = application.getForegroundColor();

			   bgConfColor = application.getConfBackgroundColor();
			   confFgColor = application.getConfForegroundColor();
		   }

		   // Colori e font delle tabelle...
		   font = application.getDefaultFont();
		   // One point smaller than the default font, used for the ISIN text field.
		   sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		   // Each table setting falls back to the panel's own font or colors when TableGraphics
		   // leaves it null; reloadGraphics repeats exactly these rules.
		   headerFont = tableGraphics.getHFont();
		   if (headerFont == null) headerFont = font;

		   contentFont = tableGraphics.getCFont();
		   if (contentFont == null) contentFont = font;

		   headerBGColor = tableGraphics.getHBG();
		   if (headerBGColor == null) headerBGColor = bgColor;

		   headerFGColor = tableGraphics.getHFG();
		   if (headerFGColor == null) headerFGColor = fgColor;

		   tableOddColor = tableGraphics.getOddBG();
		   if (tableOddColor == null) tableOddColor = bgColor;

		   tableOddFgColor = tableGraphics.getOddFG();
		   if (tableOddFgColor == null) tableOddFgColor = fgColor;

		   tableEvenColor = tableGraphics.getCBG();
		   if (tableEvenColor == null) tableEvenColor = bgColor;

		   tableFGColor = tableGraphics.getCFG();
		   if (tableFGColor == null) tableFGColor = fgColor;

		   // No fallback here: a null middle color is passed as is to the header renderer and to
		   // the pagination gradient.
		   headerMiddleBGColor = tableGraphics.getMiddleHBG();

		   // numPages is assigned only here, so later searches and page changes reuse this count
		   // when drawing the pagination bar.
		   numPages = application.getStockAnagManager().getCountCiBiPriips("NUM_PRIIPS");

		   popup = new JPopupMenu();

	       searchActionListner = new ActionListener() {
	    	   public void actionPerformed(ActionEvent e) {
	    		  // A new search restarts from the first page and the first group of page labels
	    		  // before reloading.
	    		  selectedPage = 0;
	    		  selectedInterval = 0;
	    		  Runnable runnable = new Runnable() { public void run() { refresh(); } };
	    		  // refresh is invoked on a separate thread rather than on the event thread that
	    		  // delivered the action.
	    		  new Thread(runnable).start();
	    	    }
		   };
	
		   // Creates the label, field and button that createSearchPanel lays out below, so it has
		   // to run first.
		   createFilterComponenet();

		   mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		   mainPanel.setBackground(deskColor);
		   mainPanel.setLayout(new BorderLayout(5,5));

		   // Il panel di ricerca (super)
		   filterPanel = createSearchPanel();
		   mainPanel.add("Center", filterPanel);

		   // Ora il panel che contiene i filtri di ricerca e la tabella... (full)
		   this.setLayout(new BorderLayout(0,0));
		   this.setBorder( BorderFactory.createMatteBorder(0,1,1, 1, Color.white));
		   // Final layout is search bar North, table Center and pagination bar South, the last
		   // added by createPaginationPanel.
		   this.add("North", mainPanel);

		   // Uso il flag per capire se dialog o no
		   if (flagDialog) {

			   // Dialog mode loads the first page with no ISIN filter synchronously on the
			   // constructing thread, then builds the pagination bar, which needs tableModel
			   // already set.
			   Object[][] celle = loadData(null);
			   tableModel = new PripsTableModel(celle);
			   this.add("Center", createPriipsTable());	   
			   createPaginationPanel();

		   } else {
			   // Tabella vuota
			   Object[][] celle = new Object[1][3];
			   // Placeholder row shown until refresh's worker replaces model and table; the " - "
			   // in column 0 also keeps the renderer from drawing a KID indicator.
			   celle[0][0] = EMPTY_VALUE; celle[0][1] = EMPTY_VALUE; celle[0][2] = EMPTY_VALUE;
			   this.tableModel = new PripsTableModel(celle);
			   this.add("Center", createPriipsTable());
			   // In this mode the pagination bar is built later, in refresh's doAfter, not here.
			   refresh();
		   }
	   }

	// =============================================================================================
	  private void createFilterComponenet(){
		  // Creo i componenti per il filtro
		  lblIsin = new JLabel(application.getResourceString("DC_isincode"));
		  lblIsin.setForeground(fgColor);
		  lblIsin.setFont(font);

		  // Nine columns wide with a rounded border in the desk color; the height is pinned to 17
		  // pixels while the computed width is kept.
		  isinField = new RoundTextField (9, deskColor);
		  isinField.setFont(sf);
		  isinField.setForeground(compFgColor);
		  isinField.addActionListener(searchActionListner);
		  isinField.setPreferredSize(new Dimension(isinField.getPreferredSize().width, 17));

		  btnSearch = GraphicUtil.createGradientTextButton(font, application.getResourceString("SERCH_LABEL"), deskColor);
		  // Button width grows with the configured font size, e.g. 73 + 12 = 85 pixels for size
		  // 12, with height fixed at 18.
		  btnSearch.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
		  btnSearch.addActionListener(searchActionListner);
	  }

	// =============================================================================================
	  protected void createMouseListeners() {
		  // Mouse adapter che gestisce il click sulla tabella...
		  tableMouseAdapter = new java.awt.event.MouseAdapter() {
			  // A left release selects the cell; a release on the third column also opens the KID
			  // using the row's ISIN and its pipe-joined parameter string.
			  public void mouseReleased(java.awt.event.MouseEvent e) {
				  if (SwingUtilities.isLeftMouseButton(e)) {
					  Point p = e.getPoint();
				
					  int col = table.columnAtPoint(p);
					  int row = table.rowAtPoint(p);

					  // Releases below the last row give row -1 and are ignored.
					  if (tableModel != null && row >=0) {
						  // Riabilito la selezione
						  table.changeSelection(row,col, false, false);
						  if (col ==2) {
							  String isin = (String)table.getValueAt(row, 0);
							  String param = (String)table.getValueAt(row, 2);
							  openPdf(isin, param);
						  }	  
					  }  
				  }
			  } // Fine del mouseReleased...

			  public void mouseExited(MouseEvent e) {
				  // Leaving the table restores the default cursor, which mouseMoved may have left
				  // as a hand.
				  PriipsTabPanel.this.setCursor(Cursor.getDefaultCursor());
			  }
		  };

		  tableMouseMotionAdapter = new MouseMotionAdapter() {

			  public void mouseMoved(MouseEvent e) {

				  Point p = e.getPoint();
				  int col = table.columnAtPoint(p);
				  int row = table.rowAtPoint(p);

				  // The market column (index 1) is read only when the pointer is over a row, since
				  // rowAtPoint returns -1 otherwise.
				  String pdf = row >= 0 ? (String)table.getValueAt(row, 1) : null;
				 
				  // Hand cursor only over column 1 when that cell equals KID_FLAG; every other
				  // position gets the default cursor.
				  if (row >=0 
						  && col == 1
						  && KID_FLAG.equals(pdf)) {
					  PriipsTabPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				  } else {
					  PriipsTabPanel.this.setCursor(Cursor.getDefaultCursor());
				  }
			  } // Fine mouseMoved

		  };
	  }

	// =============================================================================================
	
	private void openPdf(String isin,String param){
		
		String sekidav = "";
		String codTitolo = "";
		String flgDerivato = "";
		String tipologia = "";

		// The -1 limit keeps trailing empty fields, so "S|||" still yields four parts and the
		// positions stay aligned.
		String[] parametri = param.split("\\|", -1);

		// Any other part count leaves all four values as empty strings.
		if(parametri != null && parametri.length == 4){
			sekidav = parametri[0];
			flgDerivato = parametri[1];
			codTitolo = parametri[2];
			tipologia = parametri[3];
		}

		// Host and home come from system properties and are concatenated directly with the page
		// name, so any path separators must already be part of those values.
		String reduxHost = System.getProperty("redux.host");
		String home = (String)System.getProperties().get("redux.home");

		String jhtml = "";

		// The page name depends on whether the host string contains this marker at a position
		// after its first character; otherwise the .jhtml page is used.
		if(reduxHost.indexOf("QTR_WLSSVR") > 0)
			jhtml = "kid.jsp";
		else
			jhtml = "kid.jhtml";

		// Optional query parameters are appended only when present, in the order COD_TITOLO,
		// FLG_DER, TIPOLOGIA, followed by the fixed COD_TAB and FLG_PRIIPS pair.
		String stringaAggiuntiva = "";

		if(FideuramUtil.isStringNotNullEmpty(codTitolo))
			stringaAggiuntiva += "&COD_TITOLO=" + codTitolo;

		if(FideuramUtil.isStringNotNullEmpty(flgDerivato))
			stringaAggiuntiva += "&FLG_DER=" + flgDerivato;

		if(FideuramUtil.isStringNotNullEmpty(tipologia))
			stringaAggiuntiva += "&TIPOLOGIA=" + tipologia;

		stringaAggiuntiva += "&COD_TAB=" + FideuramUtil.COD_TAB_I + "&FLG_PRIIPS=S" ;
		
	    // Example: ISIN X with param "S|N|123|AZ" gives host + home +
	    // "kid.jhtml?ISIN=X&COD_TITOLO=123&FLG_DER=N&TIPOLOGIA=AZ&COD_TAB=" + COD_TAB_I +
	    // "&FLG_PRIIPS=S".
	    String pdfUrl = reduxHost + home + jhtml + "?ISIN="+isin + stringaAggiuntiva ;
		try {
			// The URL is opened only when the first field, trimmed, equals FideuramUtil.FLAG_S
			// ignoring case; otherwise the click does nothing.
			if((FideuramUtil.isStringNotNullEmpty(sekidav) && sekidav.trim().equalsIgnoreCase(FideuramUtil.FLAG_S)))
			{	
				// JNLPUtil.showURL is tried first; when it returns false the URL is logged and
				// handed to BrowserLauncher, whose failures are shown in a dialog and logged.
				if(!JNLPUtil.showURL(pdfUrl)){
					LoggingService.getDefaultLogger().logInfo(this, "Apertura pdf dal link:" + pdfUrl);
					try {
						BrowserLauncher.openURL(pdfUrl);
					} catch (Exception ioe) {
						application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
						LoggingService.getDefaultLogger().logError(this, ioe);
					}
				}
			}

		} catch (MalformedURLException me) {
			// Reached when showURL raises MalformedURLException, the only checked exception that
			// can reach the outer try, since BrowserLauncher's are caught inside.
			application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
			LoggingService.getDefaultLogger().logError(this, me);
		} 	
	}

	// =============================================================================================
	  protected JPanel createSearchPanel() {
		  // Grid layout: the ISIN label sits above the field in column 1 and the button sits on
		  // the field's row in column 3; the button's weightx of 1 takes the spare width so the
		  // controls stay to the left.
		  JPanel panel = new JPanel();

		  GridBagLayout gbl = new GridBagLayout();
		  GridBagConstraints gbc = new GridBagConstraints();

		  panel.setLayout(gbl);

		  gbc.fill = GridBagConstraints.NONE;
		  gbc.weightx = 0;
		  gbc.anchor = GridBagConstraints.WEST;
		  gbc.insets = new Insets(0,5,1,5);

		  GraphicUtil.gblAdd(panel, this.lblIsin, gbc, 1, 0, 1, 1);
		  GraphicUtil.gblAdd(panel, this.isinField, gbc, 1, 1, 1, 1);
 
		  gbc.insets = new Insets(0,3,1,5);
		  gbc.weightx = 1;
		  GraphicUtil.gblAdd(panel, this.btnSearch, gbc, 3, 1, 2, 1);

		  panel.setBackground(deskColor);

		  return panel;
	  }

	// =============================================================================================
	  public JScrollPane createPriipsTable() {
		  
			// Each call builds a fresh table over the current tableModel, so callers must set
			// tableModel first and remove the previous tableScrollPane themselves.
			table = new PripsTable(tableModel);		  
			table.setBackground(tableEvenColor);
			table.setOddBgRowColor(tableOddColor);
			table.setForeground(tableFGColor);
			table.setOddFgRowColor(tableOddFgColor);
			table.setFont(contentFont);
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(JLabel.CENTER, bgColor, headerMiddleBGColor));
			table.setGridColor(headerBGColor);
			table.getTableHeader().setBackground(headerBGColor);
			table.getTableHeader().setForeground(headerFGColor);
			table.getTableHeader().setFont(headerFont);				
			// ISIN and market columns get 120 pixels, with the market column capped there, leaving
			// the rest to the KID column under AUTO_RESIZE_LAST_COLUMN.
			table.getColumnModel().getColumn(0).setPreferredWidth(120);
			table.getColumnModel().getColumn(1).setPreferredWidth(120);  
			table.getColumnModel().getColumn(1).setMaxWidth(120);  
			table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			table.setCellSelectionEnabled(true);
			table.getTableHeader().setEnabled(false);
			// Row height follows the default font, e.g. 20 pixels for a 12-point font.
			table.setRowHeight(font.getSize()+8);
			   
			MyTableCellRenderer renderer = new MyTableCellRenderer();
			// Every column reports String.class, which has no default renderer of its own in
			// JTable, so lookup falls back to this renderer registered for Object.
			table.setDefaultRenderer(java.lang.Object.class,renderer );

			// Adapters are built once and attached to each new table.
			if (tableMouseAdapter == null) this.createMouseListeners();
			table.addMouseListener(tableMouseAdapter );
		    table.addMouseMotionListener(tableMouseMotionAdapter);  
		   
		   tableScrollPane = new JScrollPane(table);
		   tableScrollPane.getVerticalScrollBar().setUI( (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), bgConfColor) );
		   tableScrollPane.getHorizontalScrollBar().setUI( (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), bgConfColor) );
		   tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		   tableScrollPane.setBackground(bgConfColor);
		   
		   tableScrollPane.getViewport().setBackground(bgColor);

		   return tableScrollPane;
	  }

	// =============================================================================================
	  public class PripsTableModel implements TableModel {

		  /**
		   * Rows of three cells (ISIN, market, pipe-joined KID fields); the array is kept as
		   * passed and rowCount is fixed at construction.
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

		  public String getColumnName(int columnIndex) {
			  // Header text comes from the resource keys CC_I_col_0 to CC_I_col_2.
			  return application.getResourceString("CC_I_col_"+Integer.toString(columnIndex));
		  }

		  public int getColumnCount() {
			  return 3;
		  }

		  public Class getColumnClass(int columnIndex) {
			  return java.lang.String.class;
		  }

		  public Object getValueAt(int rowIndex, int columnIndex) {
			  return data[rowIndex][columnIndex];
		  }

		  /**
		   * Edits are ignored, and isCellEditable reports every cell as read-only.
		   */
		  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		  }

		  public boolean isCellEditable(int rowIndex, int columnIndex) { 
			  return false;
		  }

		  /**
		   * Listeners are not kept, so the model never signals changes; new data arrives only
		   * through a new model and table.
		   */
		  public void addTableModelListener(TableModelListener l) { 	} 

		  public void removeTableModelListener(TableModelListener l) { }

	  }	

	  /**
	   * Paints cells with alternating row colors and turns the third column into a KID indicator.
	   */
	  class MyTableCellRenderer extends DefaultTableCellRenderer{

		  /**
		   * The icon is loaded once per renderer, and createPriipsTable makes one renderer per
		   * table.
		   */
		  ImageIcon icon = application.getImage("pdfSmall");

		  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			  // Rows 1, 3, 5 and so on (the second, fourth and later alternate rows) take the
			  // table's odd colors; the cast requires the table to implement OddEvenTable, as
			  // PripsTable does.
			  boolean isOddRow = (row % 2) == 1;
			  if (isSelected) {
				  super.setForeground(table.getSelectionForeground());
				  super.setBackground(table.getSelectionBackground());
			  }
			  else if (isOddRow) {
				  super.setBackground(((OddEvenTable)table).getOddBgRowColor());
				  super.setForeground(((OddEvenTable)table).getOddFgRowColor());
			  }
			  else {
				  super.setBackground(table.getBackground());
				  super.setForeground(table.getForeground());
			  }			  
			  setFont(table.getFont());
			  // The icon is cleared first because the same component paints every cell and would
			  // otherwise keep the last PDF icon.
			  setIcon(null);
			  // La terza colonna mostra l'icona del pdf se il KID e' disponibile
			  if(column==2 && table.getValueAt(row, 0)!=null && !table.getValueAt(row, 0).equals(EMPTY_VALUE))
			  {
				  // Column 2 of a real row shows "-" by default, and the icon instead when the
				  // first KID field matches the S flag; the placeholder row skips this branch and
				  // shows its text.
				  setHorizontalAlignment(SwingConstants.CENTER);
				  setText("-");
				  if(table.getValueAt(row, 2)!=null)
				  {
					  // Without a limit, split drops trailing empty strings, so "|||" gives zero
					  // parts; the length check covers that case before valori[0] is read.
					  String[] valori = ((String)table.getValueAt(row, 2)).split("\\|");
					  
					  if (valori!=null && valori.length>0 && FideuramUtil.isStringNotNullEmpty(valori[0]) && valori[0].trim().equalsIgnoreCase(FideuramUtil.FLAG_S))
					  {
						  setText("");
						  setIcon(icon);
					  }
				  }
			  }
			  else {	  
				  setHorizontalAlignment(SwingConstants.LEFT);
				  // All other cells show their value left-aligned through the standard setValue.
				  super.setValue(value);
			  }
			return this;
		  }
	  }
	  
	// =============================================================================================
	// Gestisce la rilettura della tabella...
	  protected void refresh() {
		  // Creo il thread in cui effettuare l'operazione 
		  InternalWindowSwingWorker<Object[][], Object> worker = new InternalWindowSwingWorker<Object[][], Object>() {

			   // Runs off the event thread: a blank or whitespace-only field means no ISIN filter,
			   // while non-blank text is passed untrimmed.
			   protected Object[][] doInBackground() throws Exception {
				   // Cambio il cursore
				   PriipsTabPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				   String isin = null;
				   String s = isinField.getText();
				   if (s!= null && s.trim().length()>0) {
					   isin =s;
				   }

				   Object[][] celle =loadData(isin);
				   return celle;
			   }

			   // Swaps the old scroll pane for a table on the new model, then rebuilds the
			   // pagination bar; this order matters because createPaginationPanel reads the new
			   // model's row count.
			   protected void doAfter()   {
				   try {
				   Object[][] data = this.get();
				   
					   // loadData returns a non-null array in both of its branches.
					   if (data != null) {
						   // Aggiornare il modello...
						   remove(tableScrollPane);
						   tableModel = new PripsTableModel(data);
						   add("Center",createPriipsTable());
						   revalidate();

						   createPaginationPanel();
						   // Ripristino il cursore...
						   PriipsTabPanel.this.setCursor(Cursor.getDefaultCursor());
					   }
				   } catch (InterruptedException e1) {
					   // Load failures are only logged, and the table keeps its previous contents.
					   LoggingService.getDefaultLogger().logError(this, e1); 
				   } catch (ExecutionException e1) {
					   LoggingService.getDefaultLogger().logError(this, e1);
				   }
			   }
		  };
		 
		  // Faccio partire l'esecuzione...
		  worker.executeEhanced();
	  }

	private Object[][] loadData(String isin) {
		// Rows are fetched for the given ISIN (null when no filter was typed) and the current
		// selectedPage, so selectedPage must be set before this call.
		Dictionary<String, String>[] data =  application.getStockAnagManager().getPriips(isin,selectedPage);
		
		   Object[][] celle = (Object[][])null;
		   if(data != null && data.length>0)
		   {
			   // Example: SEKIDAV=S, FLAG_DERIVATO=N, CODICE_TITOLO=123 and TIPOLOGIA=AZ give the
			   // third cell "S|N|123|AZ".
			   celle = new Object[data.length][3];

			   for(int i=0;i<data.length;i++) {
				   celle[i][0] = data[i].get("CODISIN");
				   celle[i][1] = data[i].get("MERCATO");
				   celle[i][2] = KidUtility.toEmpty(data[i].get("SEKIDAV"))
				   + SEPARATORE + KidUtility.toEmpty(data[i].get("FLAG_DERIVATO"))
				   + SEPARATORE + KidUtility.toEmpty(data[i].get("CODICE_TITOLO"))
				   +SEPARATORE+KidUtility.toEmpty(data[i].get("TIPOLOGIA"));
			   }
		   } else {
			   // A null or empty result becomes the single placeholder row, keeping the table at
			   // least one row high and the pagination bar at a single page.
			   celle = new Object[1][3];
			   celle[0][0] = EMPTY_VALUE; celle[0][1] = EMPTY_VALUE; celle[0][2]= EMPTY_VALUE;
		   }
		return celle;
	}

	// =============================================================================================
	/**
	* Serve per aggiornare le fonti della tabella (da punto di configurazione)
	*/
	 public void reloadGraphics(TableGraphics tableGraphics) {
		
	   // Applies the same fallbacks as the constructor, using the panel's current font, bgColor
	   // and fgColor.
	   headerFont = tableGraphics.getHFont();
	   if (headerFont == null) headerFont = font;

	   contentFont = tableGraphics.getCFont();
	   if (contentFont == null) contentFont = font;

	   headerBGColor = tableGraphics.getHBG();
	   if (headerBGColor == null) headerBGColor = bgColor;

	   headerFGColor = tableGraphics.getHFG();
	   if (headerFGColor == null) headerFGColor = fgColor;

	   tableOddColor = tableGraphics.getOddBG();
	   if (tableOddColor == null) tableOddColor = bgColor;

	   tableOddFgColor = tableGraphics.getOddFG();
	   if (tableOddFgColor == null) tableOddFgColor = fgColor;

	   tableEvenColor = tableGraphics.getCBG();
	   if (tableEvenColor == null) tableEvenColor = bgColor;

	   tableFGColor = tableGraphics.getCFG();
	   if (tableFGColor == null) tableFGColor = fgColor;

	   headerMiddleBGColor = tableGraphics.getMiddleHBG();
		   
	   // Ricreo la tabella e la paginazione
	   remove(this.tableScrollPane);
	   add("Center", createPriipsTable());	   
	   createPaginationPanel();
	   revalidate();
	}

	// =============================================================================================
	/**
	* Serve per aggiornare i colori del pannello di ricerca...
	*/
	 public void reloadLayout() {

		 // Uses the regular color getters even for a panel built in dialog mode; table colors are
		 // left to reloadGraphics.
		 deskColor = application.getDeskBackgroundColor();
		 bgColor = application.getBackgroundColor();
		 bg1 = application.getBackground1Color();
		 fgColor =  application.getForegroundColor();
		 bgConfColor = application.getConfBackgroundColor();
		 font = application.getDefaultFont();
		 sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		 // Applico i cambiamenti..
		 mainPanel.setBackground(deskColor);

		 lblIsin.setForeground(fgColor);
		 isinField.setOutBorderColor(deskColor);
		 isinField.setForeground(compFgColor);
		 
		 filterPanel.setBackground(deskColor);
		 tableScrollPane.getViewport().setBackground(bgColor);

		 // A new RoundButtonUI is installed to change the search button's border color, with its
		 // middle color set to white.
		 RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnSearch);
		 ui.setOutBorderColor(deskColor); 

		 ui.setMidleColor(Color.white);
		 btnSearch.setUI(ui);

		 // invalidate followed by validate lays the panel out again with the new colors.
		 this.invalidate();
		 this.validate();		 
	 }

	// =============================================================================================
	  // Tabella con colori alternati per le righe pari/dispari
	  public class PripsTable extends JTable implements OddEvenTable {

		  protected Color oddBgRowColor;
		  protected Color oddFgRowColor;
		  
		  public PripsTable(TableModel model) {
			  super(model);
		  }

		  /**
		   * When no odd color was set, the current background is stored and returned, so later
		   * background changes no longer reach odd rows.
		   */
		  public Color getOddBgRowColor() {
			  if (oddBgRowColor != null) 
				  return oddBgRowColor;
			  else {
				  Color oddBg = getBackground();
				  setOddBgRowColor(oddBg);
				  return oddBg;
			  }
		  }

		  public void setOddBgRowColor(Color oddColor) {
			  oddBgRowColor = oddColor;    	
		  }	

		  /**
		   * Same lazy default as the background: the current foreground is cached as the odd-row
		   * foreground on first read.
		   */
		  public Color getOddFgRowColor() {
			  if (oddFgRowColor != null) 
				  return oddFgRowColor;
			  else {
				  Color oddBg = getForeground();
				  setOddFgRowColor(oddBg);
				  return oddBg;
			  }
		  }

		  public void setOddFgRowColor(Color oddFgColor) {
			  oddFgRowColor = oddFgColor;
		  }

	  }

	// =============================================================================================
	  // Crea un panello in cui mettere il click di paginazione
	 private void createPaginationPanel() {
		
		 // The old bar is removed first so that only one South component remains.
		 if (paginationPanel != null) {
			 remove(paginationPanel);
			 }
		  // Gradient runs from headerBGColor to headerMiddleBGColor.
		  paginationPanel =GraphicUtil.createGradientPanel(headerBGColor, headerMiddleBGColor, 3);

		  GridBagLayout gbl = new GridBagLayout();
		  GridBagConstraints gbc = new GridBagConstraints();

		  paginationPanel.setLayout(gbl);

		  gbc.insets = new Insets(0,3,1,3);
		  gbc.anchor = GridBagConstraints.EAST;
		  // Il label "pagine"
		  gbc.weightx = 1;
		  Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
		  pagineLab = new JLabel(application.getResourceString("PAGES_LABEL") + " ");
		  pagineLab.setForeground(headerFGColor);
		  pagineLab.setFont(bold);
		  // The stretching "pages" label at gridx 0 pushes the page controls, placed from gridx 2
		  // on, to the right.
		  GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1, 1);

		  // I numeri di paginazione
		  gbc.weightx = 0;
		  gbc.fill = GridBagConstraints.NONE;
		  JLabel down,up;
		  // i is the first page index of the current group, e.g. group 2 starts at page index 10.
		  int i = (selectedInterval*INTERVALLO_PAG);
		  int lenght = 0;
		  // With one row or fewer on the first page, which includes the placeholder row, only one
		  // page label is shown. A real one-row result also shows a single page.
		  if(tableModel.getRowCount()<=1 && selectedPage==0)
		  {
			  selectedPage=0;
			  lenght=1;
		  } else {
			  lenght = numPages;
		  }
		  int j = 0;
		  
		  // "<" appears from the second group on, when the first shown index is at least
		  // INTERVALLO_PAG.
		  if (i>=INTERVALLO_PAG) {
			  down= new JLabel("<");
			  down.setForeground(headerFGColor);
			  down.setFont(bold);
			  
			  // DOWN
			  GraphicUtil.gblAdd(paginationPanel, down, gbc, j+2, 0, 1, 1);
			  down.addMouseListener(new java.awt.event.MouseAdapter() {
				  public void mouseReleased(java.awt.event.MouseEvent e) {
					  Object o = e.getSource();
					  if (o instanceof JLabel) {
						  if (e.getClickCount() == 1) {
							  changePageInterval(DOWN_COMMAND);
						  }
					  }
				  }
			  });
			  j++;
		  }

		  // Emits labels from the group's first index up to the group end or lenght, whichever
		  // comes first. Example: with numPages 12, group 1 shows 6 to 10 with both "<" and ">",
		  // and group 2 shows 11 and 12 with no ">".
		  while(i < lenght && ((selectedInterval*INTERVALLO_PAG) <= i && i < (selectedInterval+1)*INTERVALLO_PAG)) { 			
			  JLabel l = new JLabel((i+1)+"");
			  // The current page is marked in red.
			  if (i==selectedPage) {
				  l.setForeground(Color.red);
				  l.setBorder(BorderFactory.createEmptyBorder());
			  } else {
				  l.setForeground(headerFGColor);
			  }
			  l.setFont(bold);
			  GraphicUtil.gblAdd(paginationPanel, l, gbc, j+2, 0, 1, 1);
			  l.addMouseListener(new java.awt.event.MouseAdapter() {
				  public void mouseReleased(java.awt.event.MouseEvent e) {
					  Object o = e.getSource();
					  if (o instanceof JLabel) {
						  JLabel label= (JLabel)o;
						  String text =label.getText().trim();
						  // Label text is one-based, so it is converted back to a zero-based page
						  // index.
						  int p = Integer.parseInt(text);
						  changePage(p-1);
					  }
				  }
			  });
			  i++;
			  j++;
		  }
		  // UP
		  if(i<lenght)
		  {
			  up=new JLabel(">");
			  up.setForeground(headerFGColor);
			  up.setFont(bold);
			  GraphicUtil.gblAdd(paginationPanel, up, gbc, j+2, 0, 1, 1);
			  up.addMouseListener(new java.awt.event.MouseAdapter() {
				  public void mouseReleased(java.awt.event.MouseEvent e) {
					  Object o = e.getSource();
					  if (o instanceof JLabel) {
						  if (e.getClickCount() == 1) {
							  changePageInterval(UP_COMMAND);
						  }
					  }
				  }
				 
			  });
		  }
		  
		  // validate and repaint make the replaced bar show without waiting for another layout
		  // pass.
		  this.add("South", paginationPanel);
		  this.validate();
		  this.repaint();

	  }
	// =============================================================================================
	 public void changePage(int page) {
		 // Clicking the page already shown does not reload.
		 if (selectedPage!=page) {
			 selectedPage=page;
			 refresh();
		 }
	 }
	 
	// =============================================================================================
	 private void changePageInterval(String verso) {
		 // Moving a group also jumps to its first page, e.g. UP from group 1 gives group 2 and
		 // page index 10, while DOWN from group 1 gives group 0 and page 0.
		 if (verso.equals(UP_COMMAND)) {
			 selectedInterval+=1;
			 selectedPage = selectedInterval*INTERVALLO_PAG;
			 refresh();
		 } else {
			 selectedInterval-=1;
			 selectedPage = selectedInterval*INTERVALLO_PAG;
			 refresh();
		 }
		 
	 }
	 /**
	  * Action wrapper around openPdf with a stored parameter string; any exception is printed
	  * rather than propagated.
	  */
	 private class OpenPdfAction extends AbstractAction {
		 
		 private String isinA=null;
		 private String paramA=null;
		
		 public OpenPdfAction(String label, Icon icon, String param) {
			  super(label, icon);
			  this.paramA=param;
		 }
    
		/** Apre il pdf del KID */   
		public void actionPerformed (ActionEvent event) {
			try {
				
				openPdf(this.isinA, this.paramA);
						
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	 }
}
