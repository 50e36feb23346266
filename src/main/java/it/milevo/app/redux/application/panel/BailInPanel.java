/*
 * Shows an information text with a clickable link, an ISIN search field, a two-column table of
 * ISIN codes and names loaded one page at a time from getStockAnagManager(), and a bar of page
 * numbers. A search from the button or from Enter in the field resets to the first page and calls
 * refresh. refresh loads rows in a background worker, then builds a new table model, table and
 * pagination bar. Clicking a page label goes through changePage to refresh with a new zero-based
 * selectedPage, reusing whatever is in the ISIN field. The table model cannot change once built,
 * so every data or style change replaces the whole table scroll pane in the Center region of the
 * panel.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.app.redux.table.TextAreaRenderer;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.util.Dictionary;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class BailInPanel extends JPanel {
	protected Application application;
	
	/**
	 * Replaced by a new instance each time createBailInTable runs, so no reference to it should be
	 * kept across a refresh.
	 */
	protected BITable table;
	/**
	 * Scroll pane currently in the Center region; callers remove it before createBailInTable
	 * overwrites this field, or the old pane would stay a child of the panel.
	 */
	protected JScrollPane tableScrollPane;
	
	protected JPanel filterPanel;
	protected JPanel messagePanel;
	protected JPanel mainPanel;
	
	protected JTextPane textPane;
	protected JLabel lblInfoText = null;
	/**
	 * Null until the first call to createPaginationPanel, which removes the previous instance
	 * before building a new one.
	 */
	protected JPanel paginationPanel;
	/**
	 * Zero-based page index passed to getBailIn; page labels show it plus one.
	 */
	protected int selectedPage =0;
	/**
	 * Number of page labels in the pagination bar; it is read only in the constructor, so later
	 * searches and page changes reuse the same count.
	 */
	protected int numPages =1;
	protected JLabel pagineLab;
	
	protected JLabel lblIsin;
	protected RoundTextField isinField;
	
	protected JButton btnSearch;
	/**
	 * Shared by isinField and btnSearch; it must be assigned before createFilterComponenet
	 * registers it on them.
	 */
	private ActionListener searchActionListner;
	
	/**
	 * Always replaced rather than changed, since BailInTableModel ignores writes and listeners.
	 */
	private BailInTableModel tableModel;
	
	/**
	 * Taken in the constructor from either the init colors or the regular application colors;
	 * reloadLayout always re-reads the regular ones.
	 */
	private Color deskColor, bgColor, bg1, fgColor, bgConfColor;
	protected Color  confFgColor, compFgColor;
	protected Font sf;
	private Font font;
	
	/**
	 * Table colors from TableGraphics, each one falling back to bgColor or fgColor when the getter
	 * returns null.
	 */
	protected Color tableOddColor, tableOddFgColor, tableEvenColor, tableFGColor;
	protected Font contentFont;
	protected Color headerBGColor, headerMiddleBGColor, headerFGColor;
	protected Font headerFont;
	
	/**
	 * Cell text for the single placeholder row shown before the first load completes.
	 */
	private static final String EMPTY_VALUE = " - ";
	
	public BailInPanel(Application appl, boolean flagDialog, TableGraphics tableGraphics) {
		super();
		
		application = appl;
		
		if(flagDialog){
			deskColor = application.getInitDeskColor();
			bgColor = application.getInitBgColor();
			bg1 = application.getInitBg1Color();
			fgColor = application.getInitFgColor();
			bgConfColor = application.getConfBackgroundColor();
		}else{
			deskColor = application.getDeskBackgroundColor();
			bgColor = application.getBackgroundColor();
			bg1 = application.getBackground1Color();
			fgColor = application.getForegroundColor();
			bgConfColor = application.getConfBackgroundColor();
		}
		
		font = application.getDefaultFont();
		// ISIN field font, one point smaller than the default font; for example, size 12 gives 11.
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);
		
		// Each TableGraphics value falls back to the panel's own font or color when null, except
		// headerMiddleBGColor, which is kept as returned.
		headerFont =  tableGraphics.getHFont();
		if (headerFont == null) headerFont = font;
		
		contentFont = tableGraphics.getCFont();
		if (contentFont == null) contentFont = font; 
		
		headerBGColor = tableGraphics.getHBG();
		if(headerBGColor == null) headerBGColor = bgColor;
		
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
	
		numPages = appl.getStockAnagManager().getCountCiBiPriips("NUM_BI");
		
		// Used by the search button and by Enter in the ISIN field: it goes back to page 0 and
		// calls refresh on a new thread instead of the event thread.
		this.searchActionListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedPage = 0;
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
					}
				};
				new Thread(runnable).start();
			}
		};
		
		// Must come after the listener above is assigned, because it registers that listener, and
		// before createSearchPanel, which lays out the label, field and button made here.
		createFilterComponenet();
		
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(deskColor);
		mainPanel.setLayout(new BorderLayout(5, 5));
		
		messagePanel = createMessagePanel();
		mainPanel.add("North",messagePanel);
		
		filterPanel = createSearchPanel();
		mainPanel.add("Center", filterPanel);
		
		setLayout(new BorderLayout(0,0));
		add("North", mainPanel);
		
		// Dialog mode: page selectedPage (0) is loaded unfiltered on the calling thread. A null
		// result gives an empty table.
		if (flagDialog) {
			Object[][] celle = loadData(null);
			if (celle == null) {
				celle = new Object[0][2];
			}
			tableModel = new BailInTableModel(celle);
			add("Center", createBailInTable());
			createPaginationPanel();
		}else{
			// Placeholder row shown until the refresh worker replaces the model; the model reads
			// only the first two of these three cells.
			Object[][] celle = new Object[1][3];
			celle[0][0] = EMPTY_VALUE;
			celle[0][1] = EMPTY_VALUE;
			celle[0][2] = EMPTY_VALUE;
			tableModel = new BailInTableModel(celle);
			add("Center", createBailInTable());
			// Loads in the background; in this mode the pagination bar is first built by the
			// worker's doAfter, not here.
			refresh();
		}
	}
	
	private void createFilterComponenet() {
		lblIsin = new JLabel("Isin");
		lblIsin.setForeground(fgColor);
		lblIsin.setFont(font);
		
		isinField = new RoundTextField(9, deskColor);
		isinField.setFont(sf);
		isinField.setForeground(compFgColor);
		isinField.addActionListener(searchActionListner);
		isinField.setPreferredSize(new Dimension(isinField.getPreferredSize().width,17));
		
		btnSearch = GraphicUtil.createGradientTextButton(font, application.getResourceString("SERCH_LABEL"), deskColor);
		// Button width grows with the application font size; for example, size 12 gives 85 by 18
		// pixels.
		btnSearch.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnSearch.addActionListener(this.searchActionListner);
		
	}

	/**
	 * @return JPanel
	 */
	protected JPanel createMessagePanel(){
		textPane = new JTextPane();
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		textPane.setEditable(false);
		textPane.setFont(font);
	    
		Document doc = textPane.getDocument();
		// The regular style inherits from the default style context's base style and adds center
		// alignment; the info text below is inserted with it.
		Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
	    Style regular = textPane.addStyle("regular", s);
	    StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);
	    // If inserting the text fails, the stack trace is printed and the pane stays empty.
	    try{
	    	doc.insertString(doc.getLength(), application.getResourceString("BAIL_IN_INFO_TEXT"), textPane.getStyle("regular"));
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
		// Read once and captured by the click handler below.
		final String pdfUrl = application.getGraphicString("bail_in_url");
		lblInfoText = new JLabel();
		lblInfoText.setBackground(bg1);
		lblInfoText.setForeground(fgColor);
		lblInfoText.setFont(font);
		lblInfoText.setText(application.getResourceString("BAIL_IN_INFO_PDF"));
		lblInfoText.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				try {
					// Tries JNLPUtil.showURL first and uses BrowserLauncher only when it returns
					// false; a failure on either path shows an error dialog and logs the
					// exception.
					if (!JNLPUtil.showURL(pdfUrl)) {
						try {
							BrowserLauncher.openURL(pdfUrl);
						} catch (Exception ioe) {
							application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
							LoggingService.getDefaultLogger().logError(this, ioe);
						}
					}
				} catch (MalformedURLException me) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, me);
				}
			}
		});
		
		JScrollPane textScrollPane = new JScrollPane(textPane);
    	// Both scroll bars get the gradient UI in bgConfColor, the same as the table's scroll
    	// pane.
    	textScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(textScrollPane.getVerticalScrollBar(), bgConfColor) );
    	textScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(textScrollPane.getHorizontalScrollBar(), bgConfColor) );
    	textScrollPane.setBorder(BorderFactory.createEmptyBorder());
    	textScrollPane.setBackground(bgConfColor);
    	textScrollPane.setPreferredSize(new Dimension(200,100));
    	textScrollPane.getViewport().setBackground(bg1);
    	JPanel p = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
    	p.setBackground(bg1);
    	// Double frame: a one-pixel gray outer line around a one-pixel white inner line.
    	p.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1), new LineBorder(Color.white, 1)));
		p.setLayout(new BorderLayout(0,0));
		p.add("Center",textScrollPane);
		p.add("South",lblInfoText);
		
		return p;
	}
	
	/**
	 * @return JPanel
	 */
	protected JPanel createSearchPanel(){
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		
		gbc.insets = new Insets(0, 5, 1, 5);
		GraphicUtil.gblAdd(panel, lblIsin, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(0, 5, 1, 5);
		GraphicUtil.gblAdd(panel, isinField, gbc, 1, 1, 1, 1);
		
		gbc.insets = new Insets(0, 3, 1, 5);
		// weightx is 0 for the label and field and 1 for the button, so the button's cell takes
		// the panel's extra width.
		gbc.weightx=1;
		GraphicUtil.gblAdd(panel, btnSearch, gbc, 3, 1, 2, 1);
		
		panel.setBackground(deskColor);
		return panel;
	}
	
	public JScrollPane createBailInTable() {
		
		// Builds a fresh BITable over the current tableModel and stores it and its new scroll pane
		// in the fields; the caller must already have removed the previous tableScrollPane.
		table = new BITable(tableModel);
		table.setBackground(tableEvenColor);
		table.setOddBgRowColor(tableOddColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableOddFgColor);
		table.setFont(contentFont);
		
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER,bgColor, headerMiddleBGColor));
		table.setGridColor(headerBGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		
		// The widths are preferences only; with AUTO_RESIZE_LAST_COLUMN, later width changes go to
		// the name column.
		table.getColumnModel().getColumn(0).setPreferredWidth(90);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setCellSelectionEnabled(true);
		table.getTableHeader().setEnabled(false);
		
		// Row height follows the default font rather than contentFont; for example, size 12 gives
		// 20 pixels.
		table.setRowHeight(font.getSize() + 8);
		
		// One renderer instance serves both columns.
		TextAreaRenderer renderer = new TextAreaRenderer();
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), bgConfColor) );
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), bgConfColor) );
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.setBackground(bgConfColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		
		return tableScrollPane;
	}
	
	/**
	 * Read-only model with two fixed columns. It keeps the array it is given and that array's
	 * length, and it ignores writes and listener registration, so new data always needs a new
	 * model.
	 */
	public class BailInTableModel implements TableModel {
		protected Object[][] data;
		protected int rowCount;
		
		public BailInTableModel(Object[][] data) {
			this.data = data;
			// The row count is fixed here; getValueAt indexes data directly, so each row needs at
			// least two cells.
			this.rowCount = data.length;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			return rowCount;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int columnIndex) {
			// Index 0 gets the ISIN header; any other index gets the name header.
			if (columnIndex == 0) {
				return application.getResourceString("CC_isin_confl");
			} else {
				return application.getResourceString("CC_name");
			}
		}
		
		public int getColumnCount() {
			return 2;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			return data[rowIndex][columnIndex];
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
		 */
		public void addTableModelListener(TableModelListener l) {
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
		 */
		public void removeTableModelListener(TableModelListener l) {
		}

	}
	
	protected void refresh(){
			// doInBackground reads the field and loads the current page; doAfter then swaps in a
			// table built from the result.
			InternalWindowSwingWorker<Object[][],Object> worker = new InternalWindowSwingWorker<Object[][],Object>(){
				protected Object[][] doInBackground() throws Exception {
					// The wait cursor set here is reset in doAfter only when the loaded data is
					// not null.
					BailInPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String isin = null;
					String s = isinField.getText();
					// Blank or whitespace-only input means no filter, so isin stays null;
					// otherwise the untrimmed text is passed, so " AB " is sent with its spaces.
					if(s != null && s.trim().length()>0){
						isin = s;
					}
					Object[][] celle = loadData(isin);
					return celle;
				}
				protected void doAfter() {
					try {
						Object[][] data = get();
						// A null result leaves the current table, pagination bar and cursor as
						// they are.
						if(data != null){
							// The old scroll pane must be removed before createBailInTable
							// overwrites tableScrollPane.
							BailInPanel.this.remove(tableScrollPane);
							tableModel = new BailInTableModel(data);
							BailInPanel.this.add("Center",createBailInTable());
							BailInPanel.this.revalidate();
							// Rebuilt after the new model is set, because the number of page
							// labels depends on the model's row count.
							createPaginationPanel();
							BailInPanel.this.setCursor(Cursor.getDefaultCursor());
						}
					} catch (InterruptedException e1) {
						// Both failures are only logged, and the previous table stays in place.
						LoggingService.getDefaultLogger().logError(this, e1);
					} catch (ExecutionException e1) {
						LoggingService.getDefaultLogger().logError(this, e1);
					}
						
				}
			};
			worker.executeEhanced();
	}
	
	private Object[][] loadData(String isin){
		// Converts the manager's dictionaries for the current selectedPage into rows of ISINCODE
		// and NAME. It returns null when the manager returns null and an empty array for an empty
		// result; a missing key gives a null cell.
		Dictionary<String,String>[] data = application.getStockAnagManager().getBailIn(isin,selectedPage);
		Object[][] celle = null;
		if(data != null){
			celle = new Object[data.length][2];
			for (int i = 0; i < data.length; i++) {
				
				celle[i][0] = data[i].get("ISINCODE");
				celle[i][1] = data[i].get("NAME");
			}
		}
		return celle;
	}
	
	public void reloadGraphics(TableGraphics tableGraphics){
		// Uses the same null fallbacks as the constructor, based on the panel's current font and
		// colors.
		headerFont =  tableGraphics.getHFont();
		
		if (headerFont == null) headerFont = font;
		
		contentFont = tableGraphics.getCFont();
		if (contentFont == null) contentFont = font; 
		
		headerBGColor = tableGraphics.getHBG();
		if(headerBGColor == null) headerBGColor = bgColor;
		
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
		
		// Keeps the existing model: only the table and the pagination bar are rebuilt with the new
		// styling.
		remove(tableScrollPane);
		add("Center", createBailInTable());
		createPaginationPanel();
		revalidate();
	}
	
 	public void reloadLayout()
	{		
		//Colori
		deskColor = application.getDeskBackgroundColor();
		// Always takes the regular application colors, even for a panel built in dialog mode.
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();
		bgConfColor = application.getConfBackgroundColor();
		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);
		
		mainPanel.setBackground(deskColor);
		
		//message panel
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		messagePanel.setBackground(bg1);
		lblIsin.setForeground(fgColor);
		lblInfoText.setForeground(fgColor);
				
		//search panel
		isinField.setOutBorderColor(deskColor);
		isinField.setForeground(compFgColor);
		filterPanel.setBackground(deskColor);
		
		//table
		tableScrollPane.getViewport().setBackground(bgColor);
		
		//button
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnSearch);
		// A new RoundButtonUI is created and installed on the button so its outer border takes the
		// new desk color.
		ui.setOutBorderColor(deskColor);
		ui.setMidleColor(Color.white);
		btnSearch.setUI(ui);
		
		this.invalidate();
		this.validate();
	}
	
   /**
     * JTable with separate colors for odd rows
     */
    public class BITable extends JTable implements OddEvenTable{
        
        /**
         * Odd-row colors for the OddEvenTable contract; while unset, each getter adopts the
         * table's current background or foreground and stores it, so later changes to those do not
         * reach odd rows.
         */
        protected Color oddBgRowColor;
        protected Color oddFgRowColor;
        
        public BITable(TableModel model) {
            super(model);
        }
        
        /**
         * @see it.milevo.app.redux.table.OddEvenTable#getOddBgRowColor()
         */
        public Color getOddBgRowColor(){
            if(oddBgRowColor != null){
                return oddBgRowColor;
            }
            Color oddBg = getBackground();
            setOddBgRowColor(oddBg);
            return oddBg;
        }
        
        /**
         * @see it.milevo.app.redux.table.OddEvenTable#setOddBgRowColor(java.awt.Color)
         */
        public void setOddBgRowColor(Color oddColor){
            oddBgRowColor = oddColor;
        }
        
        /**
         * @see it.milevo.app.redux.table.OddEvenTable#getOddFgRowColor()
         */
        public Color getOddFgRowColor(){
            if(oddFgRowColor != null){
                return oddFgRowColor;
            }
            Color oddBg = getForeground();
            setOddFgRowColor(oddBg);
            return oddBg;
        }
        
        /**
         * @see it.milevo.app.redux.table.OddEvenTable#setOddFgRowColor(java.awt.Color)
         */
        public void setOddFgRowColor(Color oddFgColor){
            oddFgRowColor = oddFgColor;
        }
    }
    
    private void createPaginationPanel(){
    	// Removes any earlier bar so that only one is in the South region.
    	if(paginationPanel  != null){
    		remove(paginationPanel);
    	}
    	paginationPanel = GraphicUtil.createGradientPanel(headerBGColor, headerMiddleBGColor, 3);
    	GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		paginationPanel.setLayout(gbl);
    	gbc.insets = new Insets(0, 3, 1, 3);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx=1;
		
		// Caption and page labels use a bold copy of the default font.
		Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
		
		pagineLab = new JLabel(application.getResourceString("PAGES_LABEL") + " ");
		pagineLab.setForeground(headerFGColor);
		pagineLab.setFont(bold);
		
		// The caption is the only component with weightx 1 and is anchored EAST, so its cell takes
		// the spare width and the page numbers end up on the right.
		GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1, 1);
		
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;
		int i=0;
		int lenght =0;
		
		// With zero or one row on the first page, including the placeholder row, only page "1"
		// is shown. Otherwise numPages labels are shown, e.g. 4 pages
		// give labels 1 to 4 with the current one in red.
		if(tableModel.getRowCount()<=1 && selectedPage==0){
			selectedPage=0;
			lenght = 1;
		}else{
			lenght = numPages;
		}
		for (; i < lenght; i++) {
			// The label text is the one-based page number; the click handler parses it back into a
			// page index.
			JLabel l = new JLabel(i+1+"");
			
			// The current page is red; the other pages use the header foreground color.
			if(i == selectedPage){
				l.setForeground(Color.red);
				l.setBorder(BorderFactory.createEmptyBorder());
			}else{
				l.setForeground(headerFGColor);
			}
			l.setFont(bold);
			
			GraphicUtil.gblAdd(paginationPanel, l, gbc, i+2, 0, 1, 1);
			
			l.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent e){
					Object o = e.getSource();
					if(o instanceof JLabel){
						JLabel label = (JLabel) o;
						String text = label.getText().trim();
						// The text "3" leads to changePage(2); clicking the current page is
						// ignored there.
						int p = Integer.parseInt(text);
						changePage(p-1);
					}
				}
			});
		}
		
		// Added to the South region, then validate and repaint show the new bar at once.
		add("South",paginationPanel);
		validate();
		repaint();
    }
    
    public void changePage(int page){
    	// Refreshes only when the page actually changes; refresh reads the ISIN field again, so
    	// text that was typed but never searched also filters the new page.
    	if(selectedPage != page){
    		selectedPage = page;
    		refresh();
    	}
    }
}
