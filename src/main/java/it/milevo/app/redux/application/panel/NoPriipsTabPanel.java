/*
 * Shows a paged, read-only table of securities (ISIN, market, and a "code|type" string) taken from
 * the application's stock registry manager, with an ISIN search box above it and a bar of page
 * links below it. A search (button or Enter in the field) resets paging and calls refresh, whose
 * worker runs loadData in the background and then, in doAfter, swaps in a fresh table and rebuilds
 * the page bar. selectedPage and selectedInterval are shared by loadData, createPaginationPanel,
 * changePage and changePageInterval. tableModel must be assigned before createPriipsTable is
 * called. Clicking a cell in column 2 builds a URL from the "redux.host" and "redux.home" system
 * properties and opens it through JNLP or a browser.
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
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class NoPriipsTabPanel extends JPanel {
 

	protected Application application;

	protected PripsTable table;

	protected JScrollPane tableScrollPane;
	
    protected JPanel filterPanel;

    protected JPanel mainPanel;
 
    protected JPanel paginationPanel;

	/**
	 * Zero-based index of the page that loadData passes to getNoPriips; the page bar shows it as
	 * index + 1. numPages is read once, in the constructor.
	 */
	protected int selectedPage = 0;
	protected int numPages = 1; 
	protected JLabel pagineLab;
	/**
	 * Index of the group of INTERVALLO_PAG page links on show: with 5, interval 2 covers page
	 * indices 10 to 14, labelled 11 to 15.
	 */
	protected int selectedInterval = 0;
    
	private static final int INTERVALLO_PAG = 5;
	 
	private static final String DOWN_COMMAND = "DOWN";
	private static final String UP_COMMAND = "UP";

    protected JLabel lblIsin;
    protected RoundTextField isinField;
    protected JButton btnSearch;
    /**
     * One listener serves both Enter in isinField and the search button, so both reset paging the
     * same way.
     */
    private ActionListener searchActionListner;

	private   PripsTableModel tableModel;


	private   Color deskColor;
	private   Color bgColor;
	private   Color bg1;
	private   Color fgColor;
	private   Color bgConfColor;
    protected Color confFgColor;
    protected Color compFgColor;
	
	protected   Font sf;
	private   Font font;
	
	protected Color tableOddColor;
	protected Color tableOddFgColor;
	protected Color tableEvenColor;
	protected Color tableFGColor;
	protected Font contentFont;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font headerFont;
	
	protected MouseAdapter tableMouseAdapter;
	
	protected MouseMotionAdapter tableMouseMotionAdapter;
	
	/**
	 * Fills all three cells of the single row shown when there is no data; the renderer compares
	 * column 2 against it so that row gets no PDF icon.
	 */
	private static final String EMPTY_VALUE = " - ";
	
	private static final String KID_FLAG = "S";
	
	/**
	 * Joins code and type in column 2; openPdf splits on it, escaped because "|" is alternation in
	 * a regex.
	 */
	private static final String SEPARATORE = "|";
	
	protected JPopupMenu popup;
	
	
	/**
	 * flagDialog picks the "init" colour set and loads the first page synchronously on the calling
	 * thread, building the page bar at once. Otherwise the table starts with a placeholder row,
	 * and refresh fills it in the background, building the page bar only when the data arrives.
	 */
	public NoPriipsTabPanel(Application appl, boolean flagDialog, TableGraphics tableGraphics) {
		super();
		this.application = appl;
		if (flagDialog) {
			deskColor = application.getInitDeskColor();
			bgColor = application.getInitBgColor();
			bg1 = application.getInitBg1Color();
			fgColor = application.getInitFgColor();
			bgConfColor = application.getConfBackgroundColor();
			confFgColor = application.getConfForegroundColor();
		}else{
			deskColor = application.getDeskBackgroundColor();
			bgColor = application.getBackgroundColor();
			bg1 = application.getBackground1Color();
			fgColor = application.getForegroundColor();
			bgConfColor = application.getConfBackgroundColor();
			confFgColor = application.getConfForegroundColor();
		}


	
	    //**valori modificabili****
		font = application.getDefaultFont();
		// One point smaller than the default font; used for the ISIN field.
		sf = new Font(font.getName(), font.getStyle(), font.getSize() -1);

		//COLORI DELLA TABELLA E FONT HEADER E CONTENUTO
		
		headerFont = tableGraphics.getHFont();
		// Each table font and colour falls back to the default font, background or foreground when
		// the TableGraphics value is null. headerMiddleBGColor has no fallback and is passed on as
		// given.
		if(headerFont == null){headerFont = font;}
		contentFont = tableGraphics.getCFont();
		if(contentFont == null){contentFont = font;}
		headerBGColor = tableGraphics.getHBG();
		if(headerBGColor == null){headerBGColor = bgColor;}
		headerFGColor = tableGraphics.getHFG();
		if(headerFGColor == null){headerFGColor = fgColor;}
		tableOddColor = tableGraphics.getOddBG();
		if(tableOddColor ==null){tableOddColor = bgColor;}
		tableOddFgColor = tableGraphics.getOddFG();
		if(tableOddFgColor ==null){tableOddFgColor = fgColor;}
		tableEvenColor = tableGraphics.getCBG(); 
		if(tableEvenColor ==null){tableEvenColor = bgColor;} 
		tableFGColor =  tableGraphics.getCFG() ;
		if(tableFGColor ==null){tableFGColor = fgColor;}
		headerMiddleBGColor = tableGraphics.getMiddleHBG();  
		
	    //FINE VALORI MODIFICABILI

		 numPages = application.getStockAnagManager().getCountCiBiPriips("NUM_NO_PRIIPS");
		 
		 popup = new JPopupMenu(); 

		// Search always restarts from page 1 and the first link group. refresh runs on a new
		// thread here, so the worker is started off the event thread.
		searchActionListner = new ActionListener() {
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

		// Must run after searchActionListner is assigned so the field and button receive the
		// listener, and before createSearchPanel, which lays out the components it creates.
		createFilterComponenet();
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(deskColor);

		mainPanel.setLayout(new BorderLayout(5, 5));
		filterPanel = createSearchPanel();
		mainPanel.add("Center", filterPanel);
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createMatteBorder(0,1,1,1,Color.white));
		add("North", mainPanel);
  
	
  
		Object[][] celle;
		if (flagDialog) { 
			celle = loadData(null);
			tableModel = new PripsTableModel(celle);
			add("Center", createPriipsTable());
			createPaginationPanel();
		}else{
			// A row of three placeholders gives the table a row to show before refresh replaces
			// the model.
			celle = new Object[1][3];
			celle[0][0] = EMPTY_VALUE;
			celle[0][1] = EMPTY_VALUE;
			celle[0][2] = EMPTY_VALUE;
			tableModel = new PripsTableModel(celle);
			add("Center", createPriipsTable());
			refresh();
		}
		
		
	}



	

 

	private void createFilterComponenet() {

		lblIsin = new JLabel(application.getResourceString("DC_isincode"));
		lblIsin.setForeground(fgColor);
		lblIsin.setFont(font);
		isinField = new RoundTextField(9,deskColor);
		isinField.setFont(sf);
		isinField.setForeground(compFgColor);
		isinField.addActionListener(searchActionListner);
	    isinField.setPreferredSize(new Dimension(isinField.getPreferredSize().width, 17));
		
		btnSearch = GraphicUtil.createGradientTextButton( font, application.getResourceString("SERCH_LABEL"), deskColor);
		// The button widens with the font size: a font size of 12 gives 73 + 12 = 85 pixels. The
		// field keeps its preferred width but is fixed at 17 pixels high.
		btnSearch.setPreferredSize(new Dimension(73 + application.getFontSize() , 18));
		btnSearch.addActionListener(searchActionListner);
	}
	
	/**
	 * createPriipsTable calls this only while tableMouseAdapter is null, so every rebuilt table
	 * reuses the same two adapters. They read the field table at event time, so they always act on
	 * the current table.
	 */
	protected void createMouseListeners() {
		
		tableMouseAdapter = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
			    	Point p = e.getPoint();
			        int col = table.columnAtPoint(p);
			        int row = table.rowAtPoint(p);
			        if (tableModel != null) {
				        if (row >= 0) {
				        	table.changeSelection(row, col, false, false);  
				        	
				        	// Column 2 holds the "code|type" string; openPdf receives it together
				        	// with the ISIN from column 0 of the same row.
				        	if(col == 2){
				        		// Azione per pdf
				        		String isin = (String)table.getValueAt(row,0);
				        		String param = (String)table.getValueAt(row, 2);
				        		if(FideuramUtil.isStringNotNullEmpty(param)){
				        			
				        			openPdf(isin, param);
				        			
				        		}

				        		
				        	}

				        }

					}

				}
			}
			
			public void mouseExited(MouseEvent e) {
				
				NoPriipsTabPanel.this.setCursor(Cursor.getDefaultCursor());		
			}

		};
		
		tableMouseMotionAdapter = new MouseMotionAdapter() {
			// Shows a hand cursor over column 1 when the cell holds KID_FLAG, and the default
			// cursor everywhere else.
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int col = table.columnAtPoint(p);
			    int row = table.rowAtPoint(p);
			    String pdf = (String)table.getValueAt(row,1);
				if ( row>=0 && col == 1 && pdf.equals(KID_FLAG) ) {
					NoPriipsTabPanel.this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
				}else{
					NoPriipsTabPanel.this.setCursor(Cursor.getDefaultCursor());	
				}
			}
		};
	}
	
	/**
	 * Builds host + home + page + "?ISIN=" + isin + extra parameters. A limit of -1 keeps trailing
	 * empty parts, so "ABC|" still yields two elements. "ABC|F" gives
	 * "&COD_TITOLO=ABC&TIPOLOGIA=F". Any other part count leaves both empty, and both parameters
	 * are then omitted. COD_TAB and FLG_PRIIPS=N are always appended.
	 */
	private void openPdf(String isin, String param){

			String codTitolo = "";
			String tipologia = "";
		
			// param ha la forma codTitolo|tipologia
			String[] parametri = param.split("\\"+SEPARATORE,-1);
			if(parametri != null && parametri.length == 2){
				codTitolo = parametri[0];
				tipologia = parametri[1];
			}
        	String reduxHost = System.getProperty("redux.host");
        	String home = (String) System.getProperties().get("redux.home");
        	String jhtml =  "kid.jhtml";
        	
        	// kid.jsp replaces kid.jhtml only when the host contains that marker after its first
        	// character; a match at index 0 keeps kid.jhtml.
        	if(reduxHost.indexOf("QTR_WLSSVR") > 0){
        		jhtml =  "kid.jsp";
        	}

        	
        	String stringaAggiuntiva="";

        	if (FideuramUtil.isStringNotNullEmpty(codTitolo)) {
        		stringaAggiuntiva +="&COD_TITOLO="+codTitolo;
        	}
        	if (FideuramUtil.isStringNotNullEmpty(tipologia)) {
        		stringaAggiuntiva +="&TIPOLOGIA="+tipologia;
        	}
        	
        	stringaAggiuntiva += "&COD_TAB="+FideuramUtil.COD_TAB_N;
        	stringaAggiuntiva += "&FLG_PRIIPS=N";
        	
        	String pdfUrl = reduxHost+home+jhtml+"?ISIN="+isin+stringaAggiuntiva;
        	
		try {
			LoggingService.getDefaultLogger().logInfo(this,"Apertura pdf dal link:"+pdfUrl);
			// Tries JNLPUtil.showURL first and falls back to BrowserLauncher only when that
			// returns false. Either failure shows a dialog containing the URL and logs the
			// exception.
			if(!JNLPUtil.showURL(pdfUrl)){
            	try {
					BrowserLauncher.openURL(pdfUrl);

				} catch (Exception e1) {
					application.showMessageDialog("Impossibile avviare il browser: \n"+pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, e1);

				}
        	}
		} catch (MalformedURLException e) {
			application.showMessageDialog("Impossibile avviare il browser: \n"+pdfUrl, "Errore!");
			LoggingService.getDefaultLogger().logError(this, e);

		}
   
	}


	protected JPanel createSearchPanel() {

		JPanel panel = new JPanel();


		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 5, 1, 5);
		
		
		GraphicUtil.gblAdd(panel, lblIsin, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, isinField, gbc, 1, 1, 1, 1);
		gbc.insets = new Insets(0, 3, 1, 5);
		// The button's cell takes the spare horizontal width, and the WEST anchor keeps the button
		// next to the field.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, btnSearch, gbc, 3, 1, 2, 1);

		panel.setBackground(deskColor);
		return panel;
	}



	/**
	 * Builds a new table on the current tableModel and stores the new scroll pane in
	 * tableScrollPane, which refresh and reloadGraphics later remove. Rows are the default font
	 * size + 8 pixels high, so 12 gives 20.
	 */
	public JScrollPane createPriipsTable(){

		table = new PripsTable(tableModel);
		table.setBackground(tableEvenColor);
		table.setOddBgRowColor(tableOddColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableOddFgColor);
		table.setFont(contentFont);
 
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		
		table.setGridColor(headerBGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
	
		table.getColumnModel().getColumn(0).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		// Column 1 is capped at 120 pixels, and AUTO_RESIZE_LAST_COLUMN gives any width change to
		// column 2.
		table.getColumnModel().getColumn(1).setMaxWidth(120);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setCellSelectionEnabled(true);

		table.getTableHeader().setEnabled(false);
		table.setRowHeight(font.getSize() + 8);
		// Installed for Object.class, so it draws every column.
		MyTableCellRenderer renderer = new MyTableCellRenderer();
		table.setDefaultRenderer(Object.class, renderer);
		
		
		if(tableMouseAdapter == null){
			createMouseListeners();
		}
		table.addMouseListener(tableMouseAdapter);
		table.addMouseMotionListener(tableMouseMotionAdapter);
 
		tableScrollPane = new JScrollPane(table);

		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), bgConfColor));
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), bgConfColor));
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.setBackground(bgConfColor);
  		tableScrollPane.getViewport().setBackground(bgColor); 
 		
		return tableScrollPane;
	}

	/**
	 * Read-only model over a fixed array whose row count is taken at construction. Listener
	 * registration is ignored, so new data needs a new model, which is how refresh works. Column
	 * headers come from the resource keys "CC_N_col_0" to "CC_N_col_2".
	 */
	public class PripsTableModel implements TableModel {
	 
		protected Object[][] data;
 
        protected int rowCount;

		public PripsTableModel(Object[][] data) {
			this.data = data;
			rowCount = data.length;
		}

		public int getRowCount() {
			return rowCount;
		}

		public String getColumnName(int columnIndex) {
			return application.getResourceString( "CC_N_col_" + Integer.toString(columnIndex));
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

		public void addTableModelListener(TableModelListener l) {}

		public void removeTableModelListener(TableModelListener l) {}

	}

	/**
	 * Colours rows by zero-based parity through OddEvenTable, so rows 1, 3 and 5 use the odd
	 * colours. Column 2 shows a PDF icon when its value is non-empty and not EMPTY_VALUE;
	 * otherwise it shows "-".
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {
	
		ImageIcon icon = application.getImage("pdfSmall");

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			boolean isOddRow =  row%2 == 1;

			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				if(isOddRow){
					super.setBackground(((OddEvenTable)table).getOddBgRowColor());
					super.setForeground(((OddEvenTable)table).getOddFgRowColor()); 
				}
				else{
					super.setBackground(table.getBackground());
					super.setForeground(table.getForeground());
				}
			}

			setFont(table.getFont());
			// The same label instance draws every cell, so an icon set for one cell must be
			// cleared before drawing the next.
			this.setIcon(null);
			if (column == 2) {
				setHorizontalAlignment(JLabel.CENTER);
				this.setText("-");
				
				if(table.getValueAt(row, 2)!=null){
					String valueCol2 = (String)table.getValueAt(row, 2);
					if(FideuramUtil.isStringNotNullEmpty(valueCol2) && !EMPTY_VALUE.equalsIgnoreCase(valueCol2)){
						this.setText("");
						this.setIcon(icon);
					}
				}

			} else {
				setHorizontalAlignment(JLabel.LEFT);
				super.setValue(value);
			}

			return this;
		}
	}
	
	
	/**
	 * doInBackground sets the wait cursor, reads the ISIN filter and calls loadData. doAfter
	 * replaces the table and page bar, and restores the cursor inside its non-null branch.
	 * Exceptions from the background step reach doAfter through get() and are logged.
	 */
	protected void refresh() {
		InternalWindowSwingWorker<Object[][],Object> worker = new InternalWindowSwingWorker<Object[][],Object>(){
			
			  protected Object[][] doInBackground() throws Exception {
                  
				NoPriipsTabPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String isin = null;

				String s = isinField.getText();
				// Blank or whitespace-only text means no filter (null); non-blank text is passed
				// untrimmed.
				if(s != null && s.trim().length() > 0){ isin = s; };
				
				Object[][] celle = loadData(isin);

				return celle;
					
			}
	         
	        protected void doAfter()  {
             
	            try {
					
	            	Object[][] data = get();
	            	
	                if (data != null) {
	   
	                    	// The old scroll pane is removed before the new one is added, so the
	                    	// centre region holds one table.
	                    	NoPriipsTabPanel.this.remove(tableScrollPane);
	                    	tableModel = new PripsTableModel(data);
	                   	NoPriipsTabPanel.this.add("Center", createPriipsTable());
						NoPriipsTabPanel.this.revalidate();  
						// Built after the new model is assigned because the page bar reads
						// tableModel's row count.
						createPaginationPanel();
						NoPriipsTabPanel.this.setCursor(Cursor.getDefaultCursor());
	                }
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);

				} catch (ExecutionException e) {
					LoggingService
							.getDefaultLogger()
							.logError(
									this,e); 
 				}
             
	        }
	
	        	
		};
		worker.executeEhanced(); 

	}

  

/**
 * 
 * @param isin filtro sul codice ISIN, null per nessun filtro
 * @return Ritorna una matrice con una riga per titolo: ISIN, mercato e codice titolo|tipologia
 */
	private Object[][] loadData(String isin){
		
		// One dictionary per row of the selected page, filtered by ISIN when isin is not null.
		Dictionary<String,String>[] data = application.getStockAnagManager().getNoPriips(isin,selectedPage);
		Object[][] celle = (Object[][])null;
		
		if(data != null && data.length > 0){
			
			celle = new Object[data.length][3];
	 
			for(int i = 0; i < data.length; i++){
				celle[i][0] = data[i].get("CODISIN");
				celle[i][1] = data[i].get("MERCATO");
				// Code and type are joined with SEPARATORE into the string that openPdf later
				// splits back into its two parts.
				celle[i][2] = KidUtility.toEmpty(data[i].get("CODICE_TITOLO")) + SEPARATORE + KidUtility.toEmpty(data[i].get("TIPOLOGIA"));
			}
 
		}else{
			// An empty or null result gives one placeholder row, which the page bar treats as a
			// single page when on page 0.
			celle = new Object[1][3];
			celle[0][0] = EMPTY_VALUE;
			celle[0][1] = EMPTY_VALUE;
			celle[0][2] = EMPTY_VALUE;
		} 		
		
		return celle;
		
	}
	

	/**
	 * Applies the same null fallbacks as the constructor, then rebuilds the table on the existing
	 * model and the page bar with the current paging, so data and page are kept.
	 */
	public void reloadGraphics(TableGraphics tableGraphics) {
		headerFont = tableGraphics.getHFont();
		if(headerFont == null){headerFont = font;}
		contentFont = tableGraphics.getCFont();
		if(contentFont == null){contentFont = font;}
		headerBGColor = tableGraphics.getHBG();
		if(headerBGColor == null){headerBGColor = bgColor;}
		headerFGColor = tableGraphics.getHFG();
		if(headerFGColor == null){headerFGColor = fgColor;}
		tableOddColor = tableGraphics.getOddBG();
		if(tableOddColor ==null){tableOddColor = bgColor;}
		tableOddFgColor = tableGraphics.getOddFG();
		if(tableOddFgColor ==null){tableOddFgColor = fgColor;}
		tableEvenColor = tableGraphics.getCBG(); 
		if(tableEvenColor ==null){tableEvenColor = bgColor;} 
		tableFGColor =  tableGraphics.getCFG() ;
		if(tableFGColor ==null){tableFGColor = fgColor;}
		headerMiddleBGColor = tableGraphics.getMiddleHBG();  
	
		remove(tableScrollPane);
		add("Center", createPriipsTable());
		createPaginationPanel();
		revalidate();  
		
	}
	

	/**
	 * Rereads the application colours and default font and applies them to the existing filter
	 * components and viewport. Table colours and fonts are handled by reloadGraphics.
	 */
	public void reloadLayout(){
		
		deskColor = application.getDeskBackgroundColor();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();
		bgConfColor = application.getConfBackgroundColor();
	 
	
		
		//**valori modificabili****
		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() -1);
		
		
	///////impostazione filtro sintetico
	
		mainPanel.setBackground(deskColor);

		lblIsin.setForeground(fgColor);
		isinField.setOutBorderColor(deskColor);
		isinField.setForeground(compFgColor);
		
		filterPanel.setBackground(deskColor);
		tableScrollPane.getViewport().setBackground(bgColor);
				// A new RoundButtonUI is created and installed so the button picks up the new
				// border colour.
				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSearch);
				ui.setOutBorderColor(deskColor);
				ui.setMidleColor(Color.WHITE);
		    	btnSearch.setUI(ui);
				
				invalidate();
				validate();
		}

		
	/**
	 * Each odd-row getter falls back to the table's own colour when none was set, and caches it. A
	 * later setBackground or setForeground then no longer affects odd rows unless the setter is
	 * called again.
	 */
	public class PripsTable extends JTable implements OddEvenTable {
 
		protected Color oddBgRowColor;
	 	
		protected Color oddFgRowColor;

		public PripsTable(TableModel model) { 
			 super(model);
		 }
	  
		
		
		public Color getOddBgRowColor(){
			if(oddBgRowColor != null){
				return oddBgRowColor;
			}
			 Color oddBg = this.getBackground();
			 setOddBgRowColor(oddBg);
			 return oddBg;
		}
		 
		public void setOddBgRowColor(Color oddColor){
			oddBgRowColor = oddColor;
		}
 
		public Color getOddFgRowColor(){
			if(oddFgRowColor != null){
				return oddFgRowColor;
			}
			 Color oddBg = this.getForeground();
			 setOddFgRowColor(oddBg);
			 return oddBg;
		}
		 
		public void setOddFgRowColor(Color oddFgColor){
			oddFgRowColor = oddFgColor;
		}


	}

  
	/**
	 * Replaces any previous bar with the "Pages" label, a "<" link when past the first group, up
	 * to INTERVALLO_PAG numbered links, and a ">" link when pages remain. With numPages 12 and
	 * interval 1, it shows "<", 6 to 10, and ">". With interval 2, it shows "<", 11 and 12, and no
	 * ">".
	 */
	private void createPaginationPanel(){

		if(paginationPanel != null){remove(paginationPanel);}

		paginationPanel = GraphicUtil.createGradientPanel(headerBGColor, headerMiddleBGColor, 3);
		
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		paginationPanel.setLayout(gbl);
 
		

 
		gbc.insets = new Insets(0, 3, 1, 3);
		
		gbc.anchor = GridBagConstraints.EAST;

		gbc.weightx = 1.0;
		
		Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
		pagineLab  = new JLabel(application.getResourceString("PAGES_LABEL") +" ");
		pagineLab.setForeground(headerFGColor);
		pagineLab.setFont(bold);
		GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1, 1);
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE; 
		
		

		

		// i starts at the first page index of the current group: interval 2 with 5 pages per group
		// gives 10.
		int i = selectedInterval*INTERVALLO_PAG;

		JLabel l;
		
		int lenght = 0;
		
		// A single row on the first page, which includes the placeholder row, is shown as one
		// page.
		if(tableModel.getRowCount()<=1 && selectedPage==0){
			
			selectedPage = 0;
			
			lenght = 1;
			
		} else {lenght = numPages;}
		

		int j=0;

		
		// STAMPO I PUNTINI ALL'INDIETRO

		if ( i >= INTERVALLO_PAG ) {
			
			l = new JLabel("<");
			l.setForeground(headerFGColor);
			l.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, l, gbc, j+2, 0, 1, 1);
			l.addMouseListener( new MouseAdapter() {
				
				public void mouseReleased(MouseEvent e) {
					Object o = e.getSource();
					if (o instanceof JLabel && e.getClickCount() == 1 ) {
						changePageInterval(DOWN_COMMAND);
					}
				}
			});
			
			
			j++;
	 
		}
		
		 
		
		for (; i < lenght && selectedInterval*INTERVALLO_PAG <= i && 
				i < (selectedInterval+1)*INTERVALLO_PAG; i++) {
		 
			
			l = new JLabel(""+(i+1));
			// The current page is drawn in red.
			if (i == selectedPage) {
				l.setForeground( Color.RED );
				l.setBorder(BorderFactory.createEmptyBorder());

			} else {
				l.setForeground(headerFGColor);
			}
			
			

			l.setFont(bold);

		GraphicUtil.gblAdd(paginationPanel, l, gbc, j+2, 0, 1, 1);
		
		l.addMouseListener( new MouseAdapter() {
			
			public void mouseReleased(MouseEvent e) {
				Object o = e.getSource();
				if (o instanceof JLabel) {
					JLabel label = (JLabel)o;
					String text = label.getText().trim();
					// The label shows the one-based number, and changePage takes the zero-based
					// index.
					int p = Integer.parseInt(text);
					changePage(p-1);
						
				}
			}
	

		});

			j ++;
			
		}


		// STAMPO I PUNTINI IN AVANTI

		if ( i < lenght ) {
			
			l = new JLabel(">");
			l.setForeground(headerFGColor);
			l.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, l, gbc, j+2, 0, 1, 1);
		l.addMouseListener( new MouseAdapter() {
			
			public void mouseReleased(MouseEvent e) {
				Object o = e.getSource();

				if (o instanceof JLabel && e.getClickCount() == 1) {
					changePageInterval(UP_COMMAND);
			 	}
			}
		});
			 }

	

		add("South", paginationPanel);
		validate();
		repaint();
	}

	/**
	 * Clicking the page already shown does nothing. Otherwise refresh reloads with the same ISIN
	 * filter.
	 */
	public void changePage(int page){

		if(selectedPage != page){
			selectedPage  = page; 
			refresh();
			
		}

	}
	
	/**
	 * Moves one group and jumps to its first page. UP from interval 1 gives interval 2 and page 10
	 * (label 11); DOWN from 2 gives interval 1 and page 5 (label 6). Any value other than
	 * UP_COMMAND moves down.
	 */
	private void changePageInterval(String verso){

		if(verso.equals(UP_COMMAND)){
			selectedInterval++;
			selectedPage =  selectedInterval*INTERVALLO_PAG;
			refresh();
		}else{
			selectedInterval--;
			selectedPage =  selectedInterval*INTERVALLO_PAG;
			refresh();
		}

	}

	/**
	 * Runs openPdf with the stored ISIN and code, printing any exception. openPdf splits the code
	 * on SEPARATORE, so a code without "|", such as "ABC", yields one part and adds neither
	 * COD_TITOLO nor TIPOLOGIA.
	 */
	private class OpenPdfAction extends AbstractAction {


		private String isinA = null;

		private String codTitoloA = null;
		  
		public OpenPdfAction(String label,	Icon icon, String isin, String codTitolo) {
			
			super(label,icon);
		 
			isinA = isin;
			
			codTitoloA = codTitolo;
			
		}

		public void actionPerformed(ActionEvent e) {
			try {

	 			openPdf(isinA,codTitoloA);
	      
			} catch (Exception exc) {
				 exc.printStackTrace();
			}
		}
		
		
		
	}

 

}
