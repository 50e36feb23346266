/*
 * Shows news rows in a sortable table, with the selected item's text in an HTML pane below a split
 * divider and a filter dialog for provider, dates, symbol, language, sector, segment and
 * description. The constructor reads colours and fonts, then builds the popups, the table, the
 * text pane and the filter widgets, and finally calls refresh. refresh searches on a background
 * thread and keeps the table model subscribed to the news manager. Table clicks and keys load text
 * into the pane or open a maximized frame. getParameters and getSavedParameters share one
 * pipe-separated state string.
 */
package it.milevo.app.redux.application;

import com.sun.java.swing.plaf.windows.WindowsSplitPaneUI;

import ilog.views.util.java2d.IlvPattern;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.NewsFilterData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsNewsChooserWindow;
import it.milevo.app.redux.application.config.RssAddRemoveFeed;
import it.milevo.app.redux.application.manager.NewsManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MyBasicSplitPaneDivider;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.MyBasicSplitPaneUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupHtmlFrame;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Fields are filled in a fixed order: colours and fonts in the constructor and reloadGraphics, the
 * table and panes in createTable and createMessagePanel, and the filter widgets in
 * createFilterComponents. Later methods expect all of them to exist.
 */
public class NewsWindow extends InternalWindowDropTarget {
	/**
	 * Empty code that means no filter. The provider, sector and segment combos map their index 0
	 * entry to it, and the RSS merge in refresh runs only when the provider equals it.
	 */
	public static final String ALL_PROVIDER = "";
	/**
	 * Foreground that TextAreaRenderer uses for titles whose row has a true value in field 9.
	 */
	protected  Color red =Color.decode("0xCC3300");
	protected Color bgColor;

	protected Color bg1;
	protected Color deskColor;
	protected Color bgConfColor;
	protected Color fgConfColor;
	protected Color fgCompColor;
	protected Color fgColor;
	protected Font font;

	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font headerFont;
	protected Color tableEvenColor;
	protected Color tableOddColor;
	protected Color tableFGColor;
	protected Color tableOddFgColor;
	protected Font contentFont;
	protected TableGraphics tableGraphics;

	/**
	 * Last applied filter values. refresh updates them and getParameters saves provider,
	 * description and language; the constructor and createFilterComponents use them to preselect
	 * combo entries.
	 */
	protected String selectedProvider;
	protected String selectedDescription;
	protected String selectedLanguage;
	protected String selectedSettore;
	protected String selectedSegmento;

	protected RoundComboBox providerCombo;
	protected RoundDateField fromDateField;
	protected RoundDateField toDateField;

	protected RoundTextField symbolField;
	protected RoundComboBox languagesCombo;
	protected RoundComboBox settoriCombo;
	protected RoundComboBox segmentiCombo;
	protected RoundTextField descriptionField;

	protected JEditorPane textPane;

	protected JButton searchButton;
	protected JButton closeButton;

	protected JLabel lblSymbol;
	protected JLabel descriptionSymbol;
	protected JLabel lblFrom;
	protected JLabel lblTo;
	protected JLabel lblProvider;
	protected JLabel lblLanguage;
	protected JLabel lblSettori;
	protected JLabel lblSegmenti;
	protected String[] lang;
	protected String[] providerCodes;
	protected String[] settori;
	protected String[] segmenti;
	/**
	 * Links fromDateField and toDateField; refresh reads the from and to dates it applies through
	 * this object.
	 */
	protected GraphicUtil.FromToDatesContraintsManager dateConstraint;

	/**
	 * Shared renderer that NewsTable returns for the column named newsTitle.
	 */
	protected TextAreaRenderer newsRenderer;

	protected DateFormat dateFormat;
	protected DateFormat longTimeFormat;
	protected MyBasicSplitPaneDivider divider;

	protected JPopupMenu popup;
	protected JPopupMenu newsContentMenu;
	protected PopupListener popupListener;
	protected DetachSingleInternalWindowAction confAction;
	protected AbstractAction showFilterAction;
	protected Table table;
	protected TableFormat tableFormat;
	protected TableModelSorter tableDataSource;
	protected JPanel mainPanel;
	protected JScrollPane scrollPane;
	protected JScrollPane tableScrollPane;
	protected JSplitPane splitPane;
	protected PopupHtmlFrame newsContentFrame;

	protected JPanel providerPanel;
	protected JPanel panelF;
	protected JPanel finalPanel;
	protected JPanel buttonPanel1;
	protected JPanel symbolPanel;

	protected JPanel segmentPanel;
	protected JPanel descriptionPanel;
	protected JPanel datePanel;

	protected String stockSymbol;
	/**
	 * False until the first refresh subscribes tableDataSource. After that, refresh swaps the
	 * filter with removeListener and addListener instead of subscribing again.
	 */
	protected boolean isSubcribed = false;
	protected String SETTING_COMAND;
	protected String fromStr;
	protected String toStr;
	protected NewsManager newsManager;

	/**
	 * Content font size the current window size was scaled for. reloadGraphics compares it with
	 * the new size to rescale the window.
	 */
	protected int oldFontSize;

	/**
	 * Divider position restored from saved parameters, or null to place the divider at half the
	 * initial height.
	 */
	protected Integer dividerLocation;

	protected ActionListener providerActionListener;

	// last arrow key used to move the table selection
	private int oldKeySelection;

	/**
	 * Argument order matches getConstructorParamClasses, and getSavedParameters produces values in
	 * this order. A null symbol, provider or language leaves that filter empty, and a null
	 * description is stored as an empty string.
	 */
	public NewsWindow(Application appl,String symbol,String provider, String stockDesc,Integer dividerLocation,String language) {
		super(appl, "News", "", "News", true, true, true, true);

		bgColor = application.getBackgroundColor();

		bg1 = application.getBackground1Color();
		deskColor = application.getDeskBackgroundColor();
		bgConfColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		fgConfColor = application. getConfForegroundColor();
		fgCompColor = application. getComponentsForegroundColor();
		font =  application. getDefaultFont();

		newsManager = application.getNewsManager();
		this.dividerLocation = dividerLocation;
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
		longTimeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);

		providerCodes = application.getNewsManager().getProviderCodes();
		settori = application.getNewsManager().getSettori();
		segmenti = application.getNewsManager().getSegmenti();
		stockSymbol = symbol;
	

		selectedProvider = provider ;
		selectedDescription = stockDesc != null ? stockDesc : "";
		selectedLanguage = language;
		// When the user set has no Ticker graphics, the defaults are used and a clone of them is
		// registered under Ticker, so later lookups find an entry.
		tableGraphics = application.getFontsColors().getTableGraphic("Ticker");
		if (tableGraphics == null) {
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Ticker");
			application.getFontsColors().addTableGraphic("Ticker",(TableGraphics)tableGraphics.clone());
		}

		tableEvenColor = tableGraphics.getCBG();
		Color odd = tableGraphics.getOddBG();
		// Without an odd-row background, odd rows take the header background and the header takes
		// the window foreground colour.
		if (odd == null) {
			tableOddColor = tableGraphics.getHBG();
			headerBGColor = fgColor;
		}
		else {
			tableOddColor = odd;
			headerBGColor = tableGraphics.getHBG();
		}
		headerMiddleBGColor = tableGraphics.getMiddleHBG();

		tableOddFgColor = tableGraphics.getOddFG();
		tableFGColor = tableGraphics.getCFG();
		headerFGColor = tableGraphics.getHFG();

		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		// Kept so reloadGraphics can scale the window by the ratio of the new font size to the old
		// one.
		oldFontSize = contentFont.getSize();

		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		fromStr = application.getResourceString("FROM_LABEL");
		toStr = application.getResourceString("TO_LABEL");

		// Frame used by Enter and by double click to show a news item's full text in a maximized
		// window.
		newsContentFrame = new PopupHtmlFrame(application, application.getImage("smallicon").getImage(),
			tableEvenColor,tableFGColor,contentFont );

		// Popup whose show first closes any open filter dialog, then shifts the menu so it stays
		// inside the desktop pane.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {

				application.getWindowsManager().removeAndCloseSplashWindow(NewsWindow.this);
				Dimension dim = popup.getPreferredSize();
				Point loc = getLocation();

				int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
				int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();

				// Estimates where the menu's lower-right corner lands on the desktop after
				// removing the table scroll offset. Example: y 400, scroll 100, menu height 150
				// and window y 300 give cy 750; on a desktop 700 high, y drops by 50 to 350.
				int  cy = y - scrollVert  + dim.height + loc.y;
				int cx = x - scrollHor +  dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >=  cx;

				if(!flagy) y -=   (cy - tot.height);
				// On horizontal overflow the menu opens to the left of the point, one menu width
				// back.
				if(!flagx) x -=  dim.width;
				super.show(invoker, x, y);
			}
		};

		popupListener = new PopupListener(popup);
		// The popup is filled before the table and text pane are built, because both register
		// popupListener.
		createPopupMenu();
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(createMainPanel());
		// createMainPanel must run first because createMessagePanel sizes its scroll pane from the
		// table's preferred width. textPane only exists once createMessagePanel has run, so the
		// next line depends on this call.
		splitPane.setBottomComponent(createMessagePanel());
		textPane.setMinimumSize(new Dimension(0,0));
		
		textPane.setFont(contentFont);
		tableScrollPane.setMinimumSize(new Dimension(200,50));
		splitPane.setOneTouchExpandable(true);
		splitPane.setBackground(bgColor);
		splitPane.setBorder(BorderFactory.createEmptyBorder());

		// The custom split UI and divider styling are installed only when the current UI is the
		// Windows one. Otherwise divider stays null, and reloadLayout checks for that.
		SplitPaneUI ui = splitPane.getUI();	
		if (ui instanceof WindowsSplitPaneUI) {
			MyBasicSplitPaneUI myUi = new MyBasicSplitPaneUI();
			splitPane.setUI(myUi);
			divider = (MyBasicSplitPaneDivider)myUi.getDivider();
			divider.setBackground(bgConfColor);
			divider.setArrowButtonBackground(bgConfColor);

			divider.setBackgroundPaint(new IlvPattern(6, bgConfColor, null));
			divider.setArrowColor(deskColor);
			divider.setBorder(BorderFactory.createMatteBorder(1,0,1,0,bgColor));
		}
		splitPane.setDividerSize(7);
		
		getContentPane().setLayout(new BorderLayout(0,0));
		getContentPane().setBackground(bgColor);
		getContentPane().add("Center", splitPane);

		// Filter widgets are built after the panes and before refresh, which reads the combos, the
		// date fields and the text fields.
		createFilterComponents();
		refresh();
		initDropTarget(this);
		// Initial size scales with the content font. Example: font size 12 gives factor 1.2, a
		// window of 900 by 396 and, with no saved position, a divider at 198.
		double factor = contentFont.getSize()/10.0;

		Double h = 330d * factor;
		Double w = 750d * factor;
		setSize(new Dimension(w.intValue(),h.intValue()));
		if(dividerLocation != null)
		splitPane.setDividerLocation(dividerLocation.intValue());
		else
		{
			Double splitLocation= (h.doubleValue()/2.0);
			splitPane.setDividerLocation(splitLocation.intValue());
		}
	}

	protected void closeSplashWindow()
	{
		application.getWindowsManager().removeAndCloseSplashWindow(this);
	}

	/**
	 * Fills the table popup (refresh, font and colour, RSS setup, filter, close) and the
	 * content-frame popup (copy, print). Every item uses the configuration colours.
	 */
	protected void createPopupMenu() {

		JMenuItem menuItem = new JMenuItem(new RefreshAction(application.getResourceString("REFRESH_LABEL"), application));
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(application.getDefaultFont());
		popup.add(menuItem);

		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
				application,
				FontsColorsNewsChooserWindow.class,
				null);
		// The font and colour window is built with the current tableGraphics; reloadGraphics
		// resets these parameters whenever the graphics change.
		confAction.setConstructorParameters(new Object[] {application,tableGraphics,"Ticker","Ticker"});
		confAction.setPoint(new Point(0,0));

		menuItem = new JMenuItem(confAction);
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		// The RSS setup window receives the application and this window, matching the constructor
		// types in the Class array.
		DetachSingleInternalWindowAction subcribeAction = new DetachSingleInternalWindowAction(application.getResourceString("RSS_SETUP"),
				application,RssAddRemoveFeed.class, new Class[] {Application.class,NewsWindow.class});
		subcribeAction.setConstructorParameters(new Object[]  {application,this});
		subcribeAction.setPoint(new Point(0,0));
		menuItem = new JMenuItem(subcribeAction);
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
		menuItem = new JMenuItem(showFilterAction);
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		popup.add(new MySeparator(bgConfColor));

		CloseAction closeAction = new it.milevo.app.redux.application.action.CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		// The close shortcut is shown only when CloseAction supplies a key stroke.
		KeyStroke keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		// Popup menu per il frame del contenuto delle news
		newsContentMenu = new JPopupMenu();
		JMenuItem mi = new JMenuItem(new CopyTextAction(application.getResourceString("COPY_TEXT_LABEL")));
		mi.setBackground(bgConfColor);
		mi.setForeground(fgConfColor);
		mi.setFont(application.getDefaultFont());
		newsContentMenu.add(mi);
		newsContentMenu.add(new MySeparator(bgConfColor));

		mi = new JMenuItem(new PrintAction(application.getResourceString("printLabel")));
		mi.setBackground(bgConfColor);
		mi.setForeground(fgConfColor);
		mi.setFont(application.getDefaultFont());
		newsContentMenu.add(mi);
		// The copy and print menu opens on the content frame, not on the table.
		PopupListener framePopupListener = new PopupListener(newsContentMenu);
		newsContentFrame.addPopupMouseListener(framePopupListener);

	}

	/**
	 * Wraps the table scroll pane from createTable in a borderless panel stored in mainPanel.
	 */
	public  javax.swing.JPanel createMainPanel() {
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0,0));
		mainPanel.setBackground(bgColor);
		mainPanel.add("Center", createTable());
		mainPanel.setBackground(bgColor);
		return mainPanel;
	}

	/**
	 * Builds the sortable model, the NewsTable view and its scroll pane, and attaches the key and
	 * mouse handlers that load news content.
	 */
	protected javax.swing.JScrollPane createTable() {

		tableFormat = application.getTableFormat("News");
		// When called again, the old model stops notifying the previous table before it is
		// replaced.
		if(tableDataSource != null)tableDataSource.removeTableModelListener(table);

		tableDataSource = new it.milevo.app.redux.table.TableModelSorter(tableFormat, application.getDataFormat("News"),application) {
				
				// Every row the model inserts, such as from a live news update, clears the table
				// selection.
				public synchronized void insertRow(it.milevo.app.redux.data.DataI rowData) {
					super.insertRow(rowData);
					table.clearSelection();
				}
			};
			
			
		newsRenderer = new TextAreaRenderer();
		table = new NewsTable ( tableDataSource, tableFormat);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Base row height is the font size plus 8. TextAreaRenderer raises single rows above this
		// for long titles.
		table.setRowHeight(contentFont.getSize() + 8);
		table.setBackground(tableEvenColor);
		table.setOddBgRowColor(tableOddColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableOddFgColor);
		table.setFont(contentFont);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER,bgColor,headerMiddleBGColor));
		table.setGridColor(headerBGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		// Column 3 gets its own TextAreaRenderer instance. NewsTable.getCellRenderer still returns
		// newsRenderer first for the column named newsTitle.
		table.getColumnModel().getColumn(3).setCellRenderer(new TextAreaRenderer());
		tableDataSource.setTable(table);
		tableDataSource.addMouseListenerToHeaderInTable(table);

		table.addMouseListener(popupListener);
		// Swing key listeners run before the table's own key bindings, so these handlers see the
		// selection as it was before the key moved it.
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
					// Up and Down predict the row the selection will move to and load that row's
					// content into the text pane.
					if(ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN)
					{
							int[] rowsSelected = table.getSelectedRows();	
							if (rowsSelected.length == 0) return;
							int viewRow = -1;
						
							if(ke.getKeyCode() == KeyEvent.VK_UP)		{		
									// With several rows selected, the end that moves depends on
									// the previous direction. Example: rows 4 to 6 were selected
									// with Down, then Up targets row 5, the last row minus one.
									// Otherwise Up targets the first selected row minus one.
									if(oldKeySelection == KeyEvent.VK_DOWN && rowsSelected.length > 1){
											viewRow = rowsSelected[rowsSelected.length -1] - 1;		
									}
									else										
										viewRow = rowsSelected[0] - 1;		
									oldKeySelection = KeyEvent.VK_UP;
							}
							else{
									if(oldKeySelection == KeyEvent.VK_UP && rowsSelected.length > 1){
											viewRow = rowsSelected[0] + 1;		
									}
									else								
										viewRow = rowsSelected[rowsSelected.length -1] + 1;		
									oldKeySelection = KeyEvent.VK_DOWN;
							}
							
							
							// No content is loaded when the predicted row falls outside the table,
							// for example Up on the first row.
							if(viewRow < 0 || viewRow >= table.getRowCount()) return;
							int row = table.convertViewRowToModel(viewRow);
							TableDataI news =	tableDataSource.getDataSource();
							if(news == null) return;
							DataI data = news.getRowData(row);
							if(data == null) return;
							
							// Field 2 holds a file name or link. Entries starting with rss: are
							// fetched synchronously from the news manager; other names, pdf names
							// and null go through the background worker.
							String filename = (String)data.getFieldValue(2);
							if (filename != null && !filename.endsWith("pdf") ) {
								if(filename.startsWith("rss:")){
									String title =  (String)data.getFieldValue(1);
									String newsId = (String)data.getFieldValue(0);
		
									String text = newsManager.getRssContent(newsId, title,textPane.getFont().getFontName());
		
									textPane.setText(text);
									// RSS text is always shown black on white, whatever the table
									// colours.
									textPane.setBackground(Color.white);
									textPane.setForeground(Color.black);
									textPane.setCaretPosition(0);
								}
								else {
									getNewsContent(data);
								}
							}
							else {
								getNewsContent(data);
							}
							
					}
					
					else  if(ke.getKeyCode() == KeyEvent.VK_ENTER )
					{
						int	viewRow = table.getSelectedRow();		
						if (viewRow < 0) {return;}
						int row = table.convertViewRowToModel(viewRow);
						TableDataI news =	tableDataSource.getDataSource();
						if(news == null) return;
						it.milevo.app.redux.data.DataI data = news.getRowData(row);
						if(data == null) return;

						/* mostro il contenuto completo della news */
						String newsId = (String)data.getFieldValue(0);
						if (newsId != null) {
							String title = (String)data.getFieldValue(1);
							String provider = (String)data.getFieldValue(7);		
							String text = null;
							// The provider code in field 7 picks HTML content for MI and plain
							// content for any other code. This fetch runs on the event thread.
							if ( "MI".equals(provider.trim()) ) {
								text = newsManager.getNewsHtmlContent(newsId, title,textPane.getFont().getFontName());							
							}
							else {
								text = newsManager.getNewsContent(newsId, title,textPane.getFont().getFontName());
							}
							Color bg = (row % 2 == 0) ?  table.getBackground() :  table.getOddBgRowColor();
							Color fg =  (row % 2 == 0) ?  table.getForeground() : table.getOddFgRowColor();
							Object date = data.getFieldValue(4);
							Object code = data.getFieldValue(7);
		
							if(newsContentFrame.isVisible() ) newsContentFrame.setVisible(false);
							newsContentFrame.setText(text);
							newsContentFrame.getTextPane().setForeground(fg);
							String frameTitle = null;
							// The frame title is the item's date and time from field 4, which may
							// be a Date or epoch milliseconds, and falls back to News. The field 7
							// code is appended in brackets.
							if (date != null && ( date instanceof Date)) {
								frameTitle = dateFormat.format((Date)date);
								frameTitle += " " + longTimeFormat.format((Date)date);
							}
							else if (date != null && ( date instanceof Number)) {
								frameTitle = dateFormat.format(new java.util.Date(((Number)date).longValue()));
								frameTitle += " " + longTimeFormat.format(new java.util.Date(((Number)date).longValue()));
							}
							else {
								frameTitle =  "News";
							}
		
							if (code != null) frameTitle += " (" + code  + ")";
		
							newsContentFrame.setTitle(frameTitle);
							newsContentFrame.setSize(350,200);
							newsContentFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
							newsContentFrame.setLocation(0,0);
							newsContentFrame.setVisible(true);
							
						}
						
						// The selection is set one row above, so the table's Enter binding, which
						// runs after this listener and moves down one row, leaves the same row
						// selected. On row 0 the selection goes to the last row and one column
						// left, because wrapping from the last row also advances a column.
						if (viewRow > 0) {
							table.setRowSelectionInterval(viewRow -1,viewRow -1);
						
						}
						else {
				
							table.setRowSelectionInterval(table.getRowCount() -1, table.getRowCount() -1);
							if(table.getSelectedColumn() > 0)
								table.setColumnSelectionInterval(table.getSelectedColumn()-1,table.getSelectedColumn()-1);
							else	
								table.setColumnSelectionInterval(0,0);
																																																	
						}
					
					}
					
				}
			}
		);

		table.addMouseListener(new MouseAdapter() {
			
			// A single left click on the filename column opens the link. On any other column it
			// loads the row's content into the text pane, the same way the arrow keys do.
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 1)) {
					Point p = e.getPoint();

					int col = table.columnAtPoint(p);
					int viewRow = table.rowAtPoint(p);
					int visibleColumn = table.convertColumnIndexToModel(col);
					String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
					if (viewRow >= 0) {
						int row = table.convertViewRowToModel(viewRow);
						if (columnName.equals("filename")) {
							TableDataI news =	tableDataSource.getDataSource();
							if(news == null) return;
							it.milevo.app.redux.data.DataI data = news.getRowData(row);
							if(data == null) return;
							
							String filename = (String)data.getFieldValue(2);
							if (filename != null )  {
								try {
									// The rss: prefix is dropped. new URL only checks that the
									// text parses; a malformed value is printed and nothing opens.
									if(filename.startsWith("rss:"))
									filename = filename.substring(4);
									
									new URL(filename);
									// The system browser is tried only when JNLPUtil.showURL
									// returns false. A browser failure shows a message dialog and
									// is logged.
									if(JNLPUtil.showURL(filename))
										{
										}else
									
									try {
										BrowserLauncher.openURL(filename);
									} catch (Exception ioe) {
										application.showMessageDialog("Impossibile avviare il browser: \n" + filename,"Errore!");
										LoggingService.getDefaultLogger().logError(this, ioe);
									}
								}
								catch(MalformedURLException urlEx) {
									urlEx.printStackTrace();
								}
							}
						}
						else {
							TableDataI news =	tableDataSource.getDataSource();
							if(news == null) return;
							it.milevo.app.redux.data.DataI data = news.getRowData(row);
							if(data == null) return;
								
							String filename = (String)data.getFieldValue(2);
							if (filename != null && !filename.endsWith("pdf") ) {
								if(filename.startsWith("rss:")){
									String title =  (String)data.getFieldValue(1);
									String newsId = (String)data.getFieldValue(0);
		
									String text = newsManager.getRssContent(newsId, title,textPane.getFont().getFontName());
		
									textPane.setText(text);
									textPane.setBackground(Color.white);
									textPane.setForeground(Color.black);
									textPane.setCaretPosition(0);
								}
								else {
									getNewsContent(data);
								}
							}
							else {
								getNewsContent(data);
							}
						}
					}
				}
			}


			 // A left double click opens the selected row's full text in the content frame, as
			 // Enter does, but without moving the selection.
			 public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
						int	viewRow = table.getSelectedRow();		
						if (viewRow < 0) {return;}
						int row = table.convertViewRowToModel(viewRow);
						TableDataI news =	tableDataSource.getDataSource();
						if(news == null) return;
						it.milevo.app.redux.data.DataI data = news.getRowData(row);
						if(data == null) return;

						/* mostro il contenuto completo della news */
						String newsId = (String)data.getFieldValue(0);
						if (newsId != null) {
							String title = (String)data.getFieldValue(1);
							String provider = (String)data.getFieldValue(7);						
							String text = null;
							if ( "MI".equals(provider.trim()) ) {
								text = newsManager.getNewsHtmlContent(newsId, title,textPane.getFont().getFontName());
							}
							else {
								text = newsManager.getNewsContent(newsId, title,textPane.getFont().getFontName());
							}
							Color bg = (row % 2 == 0) ?  table.getBackground() :  table.getOddBgRowColor();
							Color fg =  (row % 2 == 0) ?  table.getForeground() : table.getOddFgRowColor();
							Object date = data.getFieldValue(4);
							Object code = data.getFieldValue(7);

							// The frame is hidden before its text and title change, and shown
							// again at the end.
							if(newsContentFrame.isVisible() ) newsContentFrame.setVisible(false);
							newsContentFrame.setText(text);
							newsContentFrame.getTextPane().setForeground(fg);
							String frameTitle = null;
							if (date != null && ( date instanceof Date)) {
								frameTitle = dateFormat.format((Date)date);
								frameTitle += " " + longTimeFormat.format((Date)date);
							}
							else {

								if (date != null  && ( date instanceof Number)) {
									frameTitle = dateFormat.format(new java.util.Date(((Number)date).longValue()));
									frameTitle += " " + longTimeFormat.format(new java.util.Date(((Number)date).longValue()));
								}
								else {
									frameTitle =  "News";
								}
							}

							if (code != null) frameTitle += " (" + code  + ")";

							newsContentFrame.setTitle(frameTitle);
							newsContentFrame.setSize(350,200);
							newsContentFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
							newsContentFrame.setLocation(0,0);
							newsContentFrame.setVisible(true);
						}
				}
			 }
		
		});


		
		
		// The table scroll bars get gradient UIs, and the popup also opens on empty space below
		// the rows.
		tableScrollPane = new javax.swing.JScrollPane(table);
		tableScrollPane.getVerticalScrollBar().setUI((javax.swing.plaf.ScrollBarUI)it.milevo.app.redux.awt.ui.GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),bgConfColor));
		tableScrollPane.getHorizontalScrollBar().setUI((javax.swing.plaf.ScrollBarUI)it.milevo.app.redux.awt.ui.GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),bgConfColor));
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.setBackground(bgConfColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.addMouseListener(popupListener);
		return tableScrollPane;

	}

	/**
	 * Fetches a news item's text on a background worker and puts it into textPane when the result
	 * is not null.
	 */
	protected  void getNewsContent( final DataI data) {
		InternalWindowSwingWorker <String , Object> worker = new InternalWindowSwingWorker<String , Object>() {
			protected String doInBackground() throws Exception	{
				String text = null;
				String newsId = (String)data.getFieldValue(0);
				if (newsId != null) {
					String title = (String)data.getFieldValue(1);
					String provider = (String)data.getFieldValue(7);
					// Here both the MI and FD providers use HTML content. A null news id yields
					// null, which leaves the pane unchanged.
					if ( "MI".equals(provider.trim()) || "FD".equals(provider.trim())) {
						text = newsManager.getNewsHtmlContent(newsId, title,textPane.getFont().getFontName());
					}
					else {
						text = newsManager.getNewsContent(newsId, title,textPane.getFont().getFontName());
					}
				}
				return text;
			}

			// get() returns the text computed in doInBackground. An interrupted or failed fetch is
			// only logged.
			protected void doAfter() {
				try	{
					String text = get();

					if (text != null) {
						textPane.setText(text);
						textPane.setBackground(Color.white);
						textPane.setForeground(Color.black);
						textPane.setCaretPosition(0);
					}

				}
				catch(java.lang.InterruptedException ex)
				{LoggingService.getDefaultLogger().logError(this, ex );}
				catch(java.util.concurrent.ExecutionException ex)
				{LoggingService.getDefaultLogger().logError(this, ex );}
			}
		};

		worker.executeEhanced();
	}

	/**
	 * Builds the widgets shared by NewsFilterWindow. Each combo puts an all entry at index 0, so
	 * entry i+1 maps to array index i, and the current selected values pick the first entry shown.
	 */
	protected  void createFilterComponents() {

		String[] providerDesc = application.getNewsManager().getProviderDesc();
		// providerDesc must be no longer than providerCodes, and a null description shows the code
		// instead. Example: with codes A and B and selectedProvider B, the initial index is 2.
		String[] description = new String[providerDesc.length + 1];
		description[0] =  application.getResourceString("ALL_STATUS_LABEL");
		int selectedProvIndex = 0;
		for(int i = 0; i < providerDesc.length; i++)	{
			if(selectedProvider != null && selectedProvider.equals(providerCodes[i]))
				selectedProvIndex = i + 1;
			description[i +1] =  providerDesc[i] != null ? providerDesc[i] : providerCodes[i];
		}

		providerCombo = new RoundComboBox(description,bgConfColor);
		providerCombo.setFont(font);
		providerCombo.setForeground(fgCompColor);
		providerCombo.setSelectedIndex(selectedProvIndex);
		providerCombo.setPreferredSize(new Dimension(providerCombo.getPreferredSize().width +3, 17));

		// The sector and segment filters are enabled only for provider MI. Any other choice,
		// including all, resets both to all and disables them.
		providerActionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int i= providerCombo.getSelectedIndex();
				String providerCode = (i == 0) ? ALL_PROVIDER :providerCodes[i -1];
				if (providerCode != null) {
					if (providerCode.equals("MI") ) {
						segmentiCombo.setEnabled(true);
						settoriCombo.setEnabled(true);
					}
					else {
						segmentiCombo.setSelectedIndex(0);
						segmentiCombo.setEnabled(false);
						settoriCombo.setSelectedIndex(0);
						settoriCombo.setEnabled(false);
					}
				}
			}
		};

		// The listener is added after the initial selection, so it does not fire for it, and the
		// segment and sector combos start disabled.
		providerCombo.addActionListener(providerActionListener);

		// Both date fields default to today, cannot be empty or later than today, and are
		// constrained against each other through dateConstraint.
		fromDateField = new RoundDateField(dateFormat,8,"1234567890/","dd/mm/yyyy",bgConfColor);
		fromDateField.setName(fromStr);
		fromDateField.setFont(font);
		fromDateField.setForeground(fgCompColor);
		fromDateField.setMaximumDate(application.getTodayDate());
		fromDateField.setAllowEmpty(false);
		fromDateField.setInvalidColor(java.awt.Color.red);
		fromDateField.setDate(application.getTodayDate());
		fromDateField.setPreferredSize(new Dimension(fromDateField.getPreferredSize().width, 17));
		toDateField = new RoundDateField(dateFormat,8,"1234567890/","dd/mm/yyyy",bgConfColor);
		toDateField.setName(toStr);
		toDateField.setFont(font);
		toDateField.setForeground(fgCompColor);
		toDateField.setAllowEmpty(false);
		toDateField.setMaximumDate(application.getTodayDate());
		toDateField.setInvalidColor(java.awt.Color.red);
		toDateField.setDate(application.getTodayDate());
		toDateField.setPreferredSize(new Dimension(toDateField.getPreferredSize().width, 17));
		dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField,toDateField);

		symbolField = new RoundTextField(10, bgConfColor);
		symbolField.setFont(font);
		symbolField.setForeground(fgCompColor);
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));

		if (stockSymbol != null)	symbolField.setText(stockSymbol);
		lang = application.getNewsManager().getNewsLanguages();
		String[] languages = new String[lang.length +1];
		languages[0] = application.getResourceString("ALL_STATUS_LABEL");
		int selectedLangIndex =0;
		for(int i = 0; i < lang.length; i++)	{
			if(selectedLanguage != null && selectedLanguage.equals(lang[i]))
				selectedLangIndex = i + 1;

			// Each language code is shown by its code_LABEL resource, or by the code itself when
			// there is none.
			String l = application.getResourceString(lang[i]+"_LABEL");
			languages[i +1] = ( l != null) ? l : lang[i];
		}

		languagesCombo = new RoundComboBox(languages,bgConfColor);
		languagesCombo.setFont(font);
		languagesCombo.setForeground(fgCompColor);
		languagesCombo.setSelectedIndex(selectedLangIndex);
		languagesCombo.setPreferredSize(new Dimension(languagesCombo.getPreferredSize().width +3, 17));

		// aggiungo segmenti lista
		String[] segmentiArray = new String[segmenti.length +1];
		segmentiArray[0] = application.getResourceString("ALL_STATUS_LABEL");
		int selectedSegmentiIndex =0;
		// selectedSegmento and selectedSettore are set only by refresh, so on the first build
		// these loops keep index 0.
		for(int i = 0; i < segmenti.length; i++)	{
			if(selectedSegmento != null && selectedSegmento.equals(segmenti[i]))
			selectedSegmentiIndex = i + 1;
			segmentiArray[i +1] = segmenti[i];
		}
		segmentiCombo = new RoundComboBox(segmentiArray,bgConfColor);
		segmentiCombo.setFont(font);
		segmentiCombo.setEnabled(false);
		segmentiCombo.setForeground(fgCompColor);
		segmentiCombo.setSelectedIndex(selectedSegmentiIndex);
		segmentiCombo.setPreferredSize(new Dimension(segmentiCombo.getPreferredSize().width +3, 17));

		// aggiungo settori lista
		String[] settoriArray = new String[settori.length +1];
		settoriArray[0] = application.getResourceString("ALL_STATUS_LABEL");
		int selectedSettoriIndex =0;
		for(int i = 0; i < settori.length; i++)	{
			if(selectedSettore != null && selectedSettore.equals(settori[i]))
			selectedSettoriIndex = i + 1;
			settoriArray[i +1] = settori[i];
		}
		settoriCombo = new RoundComboBox(settoriArray,bgConfColor);
		settoriCombo.setFont(font);
		settoriCombo.setEnabled(false);
		settoriCombo.setForeground(fgCompColor);
		settoriCombo.setSelectedIndex(selectedSettoriIndex);
		settoriCombo.setPreferredSize(new Dimension(settoriCombo.getPreferredSize().width +3, 17));

		// OK runs refresh on a new thread and then closes the filter dialog. refresh starts its
		// own worker thread, so the dialog closes without waiting for the search.
		searchButton = GraphicUtil.createGradientTextButton(font,(String)application.getResourceString("OK_BTN_LABEL"),bgConfColor);
		searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
						application.getWindowsManager().removeAndCloseSplashWindow(NewsWindow.this);
					}
				};
				new Thread(runnable).start();
			}
		});

		descriptionField = new RoundTextField(10, bgConfColor);
		descriptionField.setFont(font);
		descriptionField.setForeground(fgCompColor);
		descriptionField.setPreferredSize(new Dimension(descriptionField.getPreferredSize().width, 17));

		if (selectedDescription != null)	descriptionField.setText(selectedDescription);

		lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
		lblSymbol.setFont(font);
		lblSymbol.setForeground(fgConfColor);

		lblFrom = new JLabel(fromStr);
		lblFrom.setForeground(fgConfColor);
		lblFrom.setFont(font);
		lblTo = new JLabel(toStr);
		lblTo.setForeground(fgConfColor);
		lblTo.setFont(font);
		lblProvider = new JLabel(application.getResourceString("PROVIDER_LABEL"));
		lblProvider.setForeground(fgConfColor);

		lblProvider.setFont(font);
		lblLanguage = new JLabel(application.getResourceString("LANGUAGE_LABEL"));
		lblLanguage.setForeground(fgConfColor);
		lblLanguage.setFont(font);
		
		lblSegmenti = new JLabel(application.getResourceString("SEGMENTI_LABEL"));
		lblSegmenti.setForeground(fgConfColor);
		
		lblSegmenti.setFont(font);
		lblSettori = new JLabel(application.getResourceString("SETTORI_LABEL"));
		lblSettori.setForeground(fgConfColor);
		
		lblSettori.setFont(font);
		
		descriptionSymbol = new JLabel(application.getResourceString("CC_name"));
		descriptionSymbol.setFont(font);
		descriptionSymbol.setForeground(fgConfColor);

	}

	/**
	 * Builds the read-only HTML pane for news text. Activated links go to JNLPUtil.showURL first
	 * and to the system browser only when that returns false.
	 */
	protected JScrollPane createMessagePanel() {
		textPane = new JEditorPane();
		textPane.setContentType("text/html");
		textPane.setBackground(Color.white);
		textPane.setForeground(Color.black);
		textPane.setText("");
		textPane.setFont(contentFont);
		textPane.setEditable(false);

		textPane.addMouseListener(popupListener);

		textPane.addHyperlinkListener(
			new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						java.net.URL url = e.getURL();
						 if( JNLPUtil.showURL(url)){
						 }else	{
							 try {
								BrowserLauncher.openURL(url.toString());
							} catch (Exception ioe) {
								application.showMessageDialog("Impossibile avviare il browser: \n" + url.toString(),"Errore!");
								LoggingService.getDefaultLogger().logError(this, ioe);
							}
						 }
					}
				}
			});

		scrollPane = new JScrollPane(textPane);
		scrollPane.getVerticalScrollBar().setUI((javax.swing.plaf.ScrollBarUI)it.milevo.app.redux.awt.ui.GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgConfColor));

		// The preferred width follows the table, so createTable must have run before this.
		scrollPane.setPreferredSize(new Dimension(table.getRealPreferredSize().width,100));
		scrollPane.setMinimumSize(new Dimension(10,10));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		return scrollPane;
	}

	/**
	 * Reads the filter widgets on a new thread, searches, loads the results and keeps the table
	 * model subscribed with the latest filter. RSS items are merged in when no narrowing filter is
	 * set, and validation failures appear as warning dialogs.
	 */
	public  void refresh() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {

					java.util.Date from  = dateConstraint.getFromDate(); 
					java.util.Date to = toDateField.getDate(); 
					// A to date that is not strictly before today raises 666906 with the To label.
					// The catch block below shows that as DATE5_WARNING.
					if(to != null && ! to.before (application.getTodayDate()))
					{
						throw new ApplicationException(666906l, new Object[] {application.getResourceString("TO_LABEL")});
					}
					to = dateConstraint.getToDate();
					int i= providerCombo.getSelectedIndex();
					// Index 0 is the all entry, so i is shifted down by one to index
					// providerCodes.
					String provider = (i == 0) ? ALL_PROVIDER : providerCodes[i -1];
					selectedProvider = provider;
					
					stockSymbol = symbolField.getText();
					String descr2 = null;
					String instrumentId = null;
					// A blank symbol means no instrument filter. Otherwise the upper-cased symbol
					// must be found by getStockAnagManager, whose row gives the instrument id in
					// field 0; an unknown symbol raises 666702, shown as CODE1_WARNING.
					if (stockSymbol != null) {
						stockSymbol = stockSymbol.trim();
						if (stockSymbol.length() == 0) {
							stockSymbol = null;
						}
						else {

							DataI anag = application. getStockAnagManager().getRowAnagFromSymbol(stockSymbol.toUpperCase());
							if (anag == null) {
								 ApplicationException ex =new ApplicationException(666702l, new String[] {stockSymbol});
								 throw ex;
							}
							instrumentId  = (String)anag.getFieldValue(0); 					
						}
					}

					// Only a non-blank description filters, and the field is rewritten trimmed.
					// Otherwise selectedDescription becomes empty.
					String description = descriptionField.getText();
					if (description != null) {
						description = description.trim();
						if (description.length() > 0) {
							descriptionField.setText(description);
							descr2 = description;
						}
					}
					selectedDescription = (descr2 != null) ? descr2 : "";

					i= languagesCombo.getSelectedIndex();
					// The all entry for language maps to null, while the all entry for sector and
					// segment maps to ALL_PROVIDER.
					String language = (i == 0) ? null : lang[i -1];
					selectedLanguage = language;

					int set= settoriCombo.getSelectedIndex();
					String settore = (set == 0) ? ALL_PROVIDER :settori[set -1];
					selectedSettore = settore;

					int seg= segmentiCombo.getSelectedIndex();
					String segmento = (seg == 0) ? ALL_PROVIDER :segmenti[seg -1];
					selectedSegmento = segmento;

					final NewsFilterData newsFilter = new NewsFilterData(provider,from, to, instrumentId,descr2, language, settore, segmento);

					// The old listener is removed before searching and added back with the new
					// filter afterwards, so updates follow one filter at a time.
					if(isSubcribed) application.getNewsManager().removeListener(tableDataSource);
					
					TableDataI news = (TableDataI)application.getNewsManager().search(newsFilter);
					// Results are loaded here only when the model has at most one row. The thread
					// below loads them again in every case, either merged with RSS or alone.
					if(tableDataSource.getRowCount() <= 1)
					tableDataSource.setData(news);

					final String instrumentIdF = instrumentId;
					final String descr2F = descr2;
					final TableDataI newsF = news;
					final String providerF = provider;
					// without symbol, description and provider filters the RSS feeds are merged into the news
					Runnable runnableRss= new Runnable(){
						public void run() {
							// RSS feeds are merged only when there is no instrument, no
							// description and the provider is all. Example: 30 news rows and 5
							// feed rows fill a 35-row array, which NewsManager.sortNews orders
							// before it is loaded.
							if(  (instrumentIdF == null && descr2F == null) &&  (providerF.equals(ALL_PROVIDER))  )		
							{
								TableDataI feedRss = newsManager.loadRss();
								ArrayData [] d   = new ArrayData[newsF.getRowCount() + feedRss.getRowCount()];

								for(int j = 0;  j < newsF.getRowCount(); j++)
									d[j] = (ArrayData)  newsF.getRowData(j);

								for(int j = 0;  j < feedRss.getRowCount(); j++)
									d[j  +  newsF.getRowCount() ] =  (ArrayData)  feedRss.getRowData(j);

								ArrayTableData  newsAndRss   = new ArrayTableData(13, d);
								newsAndRss =   (ArrayTableData)NewsManager.sortNews(newsAndRss);
								tableDataSource.setData(newsAndRss);					
							}
							else{
								tableDataSource.setData(newsF);
							}
						}
					};							
					// The merge runs on yet another thread, so refresh subscribes and clears the
					// pane before the new rows appear.
					new Thread(runnableRss).start();					

	
					if(isSubcribed) application.getNewsManager().addListener(tableDataSource, newsFilter);
					else {
						// The first successful refresh subscribes the model; later calls take the
						// addListener branch.
						application.getNewsManager().subscribe(tableDataSource, newsFilter);
						isSubcribed  = true;
					}

					// Clears the previous item's text once the new filter is in place.
					textPane.setText("");
				}

				catch(ApplicationException e) {
					// The error code picks the warning text. 666901 and 666906 use DATE5_WARNING
					// when the parameter is the To label and DATE3_WARNING otherwise; any other
					// code goes to handleException.
					long error = e.getErrorCode();
					if (error == 666702) {
						String temp = (String)e.getErrorParameters()[0];
						application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING",temp), application.getResourceString("WARNING_LABEL"));
					}
					else if (error == 666900) {
						String temp = (String)e.getErrorParameters()[0];
						application.showMessageDialog(application.getResourceStringParameter("DATE2_WARNING",temp), application.getResourceString("WARNING_LABEL"));
					}
					else if (error == 666901 || error == 666906) {
						String temp = (String)e.getErrorParameters()[0];
						if(temp != null && temp.equals( toStr))
						{
							application.showMessageDialog(application.getResourceStringParameter("DATE5_WARNING",temp), application.getResourceString("WARNING_LABEL"));
						}else
							application.showMessageDialog(application.getResourceStringMultiParameter("DATE3_WARNING",new Object[]{temp, toStr}), application.getResourceString("WARNING_LABEL"));
					}
					else if (error == 666902) {
						String temp = (String)e.getErrorParameters()[0];

						application.showMessageDialog(application.getResourceStringParameter("DATE5_WARNING",temp), application.getResourceString("WARNING_LABEL"));
					}
					else application.handleException(e);
				}
			}
		};
		new Thread(runnable).start();
	}



	public String getHelpName() {
		return "";
	}
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	/**
	 * Reads the Ticker graphics again after a font or colour change and applies them to the table
	 * and text pane. It uses the same fallback and odd-row rules as the constructor.
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("Ticker");
		if (tableGraphics == null) {
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Ticker");
			application.getFontsColors().addTableGraphic("Ticker",(TableGraphics)tableGraphics.clone());
		}

		tableEvenColor = tableGraphics.getCBG();
		Color odd = tableGraphics.getOddBG();
		if (odd == null) {
			tableOddColor = tableGraphics.getHBG();
			headerBGColor = fgColor;
		}
		else {
			tableOddColor = odd;
			headerBGColor = tableGraphics.getHBG();
		}
		headerMiddleBGColor = tableGraphics.getMiddleHBG();

		tableOddFgColor = tableGraphics.getOddFG();
		tableFGColor = tableGraphics.getCFG();
		headerFGColor = tableGraphics.getHFG();

		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER,bgColor,headerMiddleBGColor));
		table.setBackground(tableEvenColor);
		table.setForeground(tableFGColor);
		table.setOddBgRowColor(tableOddColor);
		table.setOddFgRowColor(tableOddFgColor);
		table.setFont(contentFont);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.setGridColor(headerBGColor);

		table.setRowHeight(contentFont.getSize() + 8);
		textPane.setFont(contentFont);

		confAction.setConstructorParameters(new Object[] {application,tableGraphics,"Ticker","Ticker"});
		// A window that is not maximized is scaled by the new font size over the old. Example: 750
		// by 330 going from size 10 to 12 becomes 900 by 396, with the divider at 198.
		if (!isMaximum() && oldFontSize != contentFont.getSize()) {
			Dimension oldDimension = getSize();

			Double h =(oldDimension.getHeight() * table.getFont().getSize()/(double) oldFontSize);
			Double w = (oldDimension.getWidth() * table.getFont().getSize()/(double)oldFontSize);

			setSize(new Dimension(w.intValue(),h.intValue()));
			Double splitLocation= (h.doubleValue()/2.0);
			splitPane.setDividerLocation(splitLocation.intValue());

		}
		// Updated even when the window is maximized, so later changes scale from the current size.
		oldFontSize = contentFont.getSize();
	}

	/**
	 * Produces symbol|provider|description|divider|language|, writing empty values as null;
	 * getSavedParameters reads the same order. A null symbol is concatenated as the text null,
	 * which the reader also treats as absent.
	 */
	public String getParameters() {

		return ""+ stockSymbol +"|"+ ((selectedProvider != null && selectedProvider.trim().length() != 0) ? selectedProvider : "null" )+"|"+(selectedDescription.equals("")?"null":selectedDescription) +"|"+splitPane.getDividerLocation() +"|"+((selectedLanguage != null && selectedLanguage.trim().length() != 0) ? selectedLanguage : "null") +"|";
	}
	/**
	 * Unsubscribes the model on a new thread, then stores column widths and column order in the
	 * News table format.
	 */
	public void onClose() {

		((it.milevo.app.redux.table.CopyTable)table).onClose();
		
		Runnable runnable = new Runnable() {
			public void run() {

				application.getNewsManager().unsubscribe(tableDataSource);

			}
		};
		new Thread(runnable).start();

		ClientTableFormat ctf = new ClientTableFormat();
		// Model column i is matched to its view position. Widths are saved only when the window is
		// not maximized, while the visible order is recorded for every column.
		Enumeration e = table.getColumnModel().getColumns();
		int i = 0;
		while(e.hasMoreElements()) {
			TableColumn tc = (TableColumn)e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol = table.convertColumnIndexToView(i);
			int w =0;
			if(!isMaximum())
			{
				w = table.getColumnModel().getColumn(visibleCol).getWidth();
				cf.setColumnWidth(1, w);
			}
			else	w = 0;
			ctf.setVisibleColumnInfo(cf.getColumnName(),0, visibleCol);
			i++;
		}
		// The merged format is passed to configureTableFormat under the name News.
		tableFormat.merge(ctf);
		application.configureTableFormat("News","News", tableFormat,this);

	}

	/**
	 * Six nulls, one for each constructor argument including the application.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] {null,  null, null, null,null, null};
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] {Application.class,String.class, String.class,String.class, Integer.class,String.class};
	}

	/**
	 * Parses the pipe-separated saved state into constructor arguments. Missing entries and the
	 * text null leave an argument null, and a non-numeric divider entry makes new Integer throw
	 * NumberFormatException.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String ric = null;
		String provider = null;
		String stockDesc = null;
		Integer dividerPosition = null;
		String language = null;
		
		if (windowInfo != null) {
				String[] array = windowInfo.createArrayParameters();
				if (array != null && array[0] != null && ! array[0].equals("null"))	ric = array[0];
				if (array != null  && array.length >= 2 && array[1] != null && !array[1].equals("null")) provider = array[1];
				if (array != null  && array.length >= 3 && array[2] != null && !array[2].equals("null")) stockDesc = array[2];
				if (array != null  && array.length >= 4 && array[3] != null && !array[3].equals("null")) dividerPosition = new Integer(array[3]);
				if (array != null  && array.length >= 5 && array[4] != null && !array[4].equals("null")) language = array[4];
		}

		return new Object[] {appl, ric, provider,stockDesc,dividerPosition,language};
	}

	/**
	 * The popup's Refresh item runs the search again with the current filter widgets.
	 */
	class RefreshAction extends ActionTemplate {
		public RefreshAction(String name, Application appl) {
			super(name, appl);
		}
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	}

	/**
	 * Shows the filter dialog centred on this window. It is created on first use and registered
	 * with the windows manager, so later calls reuse it.
	 */
	public class ShowFilterAction extends AbstractAction {
		public ShowFilterAction(String  name) {
			super(name);
		}

		public void setName(String newName) {
			putValue("Name", newName);
		}

		public void actionPerformed(ActionEvent e) {

				SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(NewsWindow.this);
		if (splashWindow == null) {

					Dimension dim = new Dimension(330,220);
					splashWindow = new NewsFilterWindow(dim);
					splashWindow.addToDesktopPane();
					Point p = getLocation();
					Dimension dim1 = getSize();
					Dimension dim2 = splashWindow.getSize();
					// Centres the dialog, and clips it to the intersection if it would leave the
					// visible area. Example: a window at 100,50 sized 750 by 330 and a dialog of
					// 330 by 220 give 310,105.
					int x = p.x + dim1.width / 2 - dim2.width / 2;
					int y = p.y + dim1.height / 2 - dim2.height / 2;
					Rectangle rect = application.getVisibleRect();
					Rectangle splashRect = new Rectangle(x,y,dim.width,dim.height);
					if(!rect.contains(splashRect))
					{
						splashRect = rect.intersection(splashRect);
					}
					Point p1 = new Point(splashRect.x,splashRect.y);
					splashWindow.setLocation(p1);
					application.getWindowsManager().addSplashWindow(NewsWindow.this,splashWindow);
					splashWindow.show();
				}
				else {
					// A reused dialog is only centred again, without the visible-area check.
					Point p = getLocation();
					Dimension dim1 = getSize();
					Dimension dim2 = splashWindow.getSize();
					Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height / 2 - dim2.height / 2);
					splashWindow.setLocation(p1);
					splashWindow.show();
				}

		}
	}

	/**
	 * Prints the content frame's text pane through GraphicUtil.print, with a clip sized from the
	 * text wrapped at 120 columns.
	 */
	public class PrintAction  extends AbstractAction  {
		public PrintAction(String  name) {
			super(name);
		}

		public void setName(String newName) {
			putValue("Name", newName);
		}

		public void actionPerformed(ActionEvent e) {
				String[] lines = GraphicUtil.wordWrap(newsContentFrame.getTextPane().getText(),120);
				Graphics g = newsContentFrame.getGraphics();
				// The clip height is the line height times the number of wrapped lines, and the
				// clip is cleared after printing.
				int h = g.getFontMetrics().getHeight() * lines.length;
				g.setClip(10, 10, newsContentFrame.getWidth()+10, h);
				GraphicUtil.print(newsContentFrame,newsContentFrame.getTextPane());
				g.setClip(null);

			}
		}


	/**
	 * Copies the content frame's text to the system clipboard, wrapped at 80 columns with a
	 * newline after each line.
	 */
	public class CopyTextAction  extends AbstractAction  {
		public CopyTextAction(String  name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
				String[] lines = GraphicUtil.wordWrap(newsContentFrame.getTextPane().getText(),80);
				StringBuffer buffer = new StringBuffer();
				for(int i=0; i < lines.length; i++) {
					buffer.append(lines[i] + "\n");
				}

				StringSelection string_selection = new StringSelection(buffer.toString());
					Clipboard clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
					clip_board.setContents(string_selection, string_selection);

			}
		}


	/**
	 * Dialog that holds the shared filter widgets. searchButton and closeButton both close it
	 * through removeAndCloseSplashWindow.
	 */
	public class NewsFilterWindow extends SplashWindow {
		public NewsFilterWindow(Dimension dim) {
			super(NewsWindow.this.application, NewsWindow.this.application.getResourceString("NEWS_FILTER_LABEL"),true);
			setSize(dim);

			create();
		}

		/**
		 * Lays out rows for provider, dates, symbol and language, segment and sector, then
		 * description, with the buttons below. The widgets come from createFilterComponents and
		 * are placed here, not created again.
		 */
		protected void create() {

			providerPanel = GraphicUtil.createPanelWithInsets(new  Insets(0,0,0,0));
			providerPanel.setBackground(bgConfColor);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			providerPanel.setLayout(gbl);
			gbc.insets = new Insets(3,3,3,3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(providerPanel, lblProvider, gbc,0,0,1,1);
			GraphicUtil.gblAdd(providerPanel, providerCombo, gbc,1,0,1,1);
			
			datePanel = GraphicUtil.createPanelWithInsets(new  Insets(6,0,6,0));
			datePanel.setBackground(bgConfColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			datePanel.setLayout(gbl);
			gbc.insets = new Insets(0,3,0,3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(datePanel, lblFrom, gbc,0,0,1,1);
			GraphicUtil.gblAdd(datePanel, fromDateField, gbc,1,0,1,1);
			GraphicUtil.gblAdd(datePanel, lblTo, gbc,2,0,1,1);
			GraphicUtil.gblAdd(datePanel, toDateField, gbc,3,0,1,1);


			symbolPanel = GraphicUtil.createPanelWithInsets(new  Insets(6,0,6,0));
			symbolPanel.setBackground(bgConfColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			symbolPanel.setLayout(gbl);
			gbc.insets = new Insets(0,3,0,3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0,3,0,3);
			gbc.weightx = 0.0;
			GraphicUtil.gblAdd(symbolPanel, lblSymbol, gbc,0,0,1,1);
			GraphicUtil.gblAdd(symbolPanel, symbolField, gbc,1,0,1,1);		
			GraphicUtil.gblAdd(symbolPanel, lblLanguage, gbc,2,0,1,1);
			GraphicUtil.gblAdd(symbolPanel,languagesCombo, gbc,3,0,1,1);
			
			segmentPanel = GraphicUtil.createPanelWithInsets(new  Insets(6,0,6,0));
			segmentPanel.setBackground(bgConfColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			segmentPanel.setLayout(gbl);
			gbc.insets = new Insets(0,3,0,3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor =GridBagConstraints.WEST;
			GraphicUtil.gblAdd(segmentPanel, lblSegmenti, gbc,0,0,1,1);
			GraphicUtil.gblAdd(segmentPanel, segmentiCombo, gbc,1,0,1,1);
			GraphicUtil.gblAdd(segmentPanel, lblSettori, gbc,2,0,1,1);
			GraphicUtil.gblAdd(segmentPanel, settoriCombo, gbc,3,0,1,1);

			descriptionPanel = GraphicUtil.createPanelWithInsets(new  Insets(6,3,6,3));
			descriptionPanel.setBackground(bgConfColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			descriptionPanel.setLayout(gbl);
			gbc.insets = new Insets(0,3,0,3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(descriptionPanel, descriptionSymbol, gbc,0,0,1,1);
			GraphicUtil.gblAdd(descriptionPanel, descriptionField, gbc,1,0,1,1);
			

			// Cancel closes the dialog without searching. The edited values stay in the widgets
			// and apply on the next refresh.
			closeButton = GraphicUtil.createGradientTextButton(font, (String)application.getResourceString("CANCEL_BTN_LABEL"),bgConfColor);
			closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					application.getWindowsManager().removeAndCloseSplashWindow(NewsWindow.this);
				}
			});

			buttonPanel1 = GraphicUtil.createPanelWithInsets(new  Insets(6,3,6,3));
			buttonPanel1.setBackground(bgConfColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			gbc.insets = new Insets(0,3,0,3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;

			gbc.weightx = 0.0;
			GraphicUtil.gblAdd(buttonPanel1, searchButton, gbc,0,0,1,1);
			GraphicUtil.gblAdd(buttonPanel1, closeButton, gbc,1,0,1,1);


			// Only the description row stretches across the remaining width.
			panelF = GraphicUtil.createPanelWithInsets(new  Insets(5,10,5,10));
			panelF.setBackground(bgConfColor);
			panelF.setBorder(  BorderFactory.createCompoundBorder(
					new LineBorder(application.getConfLine1Color(),1), new LineBorder(application.getConfLine2Color(),1))
					);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			panelF.setLayout(gbl);
			gbc.insets = new Insets(0,0,0,0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;

			GraphicUtil.gblAdd(panelF, providerPanel, gbc,0,0,1,1);
			GraphicUtil.gblAdd(panelF, datePanel, gbc,0,1,1,1);
			GraphicUtil.gblAdd(panelF, symbolPanel, gbc,0,2,1,1);
			GraphicUtil.gblAdd(panelF, segmentPanel, gbc,0,3,1,1);
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0,3,0,3);
			GraphicUtil.gblAdd(panelF, descriptionPanel, gbc,0,4,GridBagConstraints.REMAINDER,1);

			finalPanel = GraphicUtil.createPanelWithInsets(new  Insets(5,5,5,5));
			finalPanel.setBackground(bgConfColor);
			finalPanel.setLayout(new BorderLayout(0,0));
			finalPanel.add("Center", panelF);
			finalPanel.add("South", buttonPanel1 );

			getContentPane().add(finalPanel);

		}
	}

	/**
	 * Reads the desktop colours again and applies them to the divider, split pane, viewport and
	 * dialog buttons. closeButton is null until the filter dialog is first built, hence the
	 * checks.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		deskColor = application.getDeskBackgroundColor();
		bgConfColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();

		if (divider != null) {
			divider.setBackground(bgConfColor);
			divider.setArrowButtonBackground(bgConfColor);
			divider.setBackgroundPaint(new IlvPattern(6, bgConfColor, null));
			divider.setArrowColor(deskColor);
			divider.setBorder(BorderFactory.createMatteBorder(1,0,1,0,bgColor));
		}
		splitPane.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);

		if (searchButton != null) {
			RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(searchButton);
			ui.setOutBorderColor(bgConfColor);
			ui.setMidleColor(Color.white);
			searchButton.setUI(ui);
		}
		if (closeButton != null) {
			RoundButtonUI closeUi = (RoundButtonUI)RoundButtonUI.createUI(closeButton);
			closeUi.setOutBorderColor(bgConfColor);
			closeUi.setMidleColor(Color.white);
			closeButton.setUI(closeUi);
		}

		invalidate();
        validate();

	}

	/**
	 * Puts the symbol of the given instrument id into the symbol filter and searches again. A null
	 * id or an unknown one leaves the filter unchanged.
	 */
	public void addItem(String instrumentId) {
		if (instrumentId != null) {
			String symbol = application. getStockAnagManager().getSymbolFromInstrumentId(instrumentId); 
			
			if (symbol != null) {
				symbolField.setText(symbol);
				refresh();
			}
		}
	}

	

	/**
	 * Returns newsRenderer for the column whose format name is newsTitle, and the CopyTable
	 * renderer for every other column.
	 */
	public class NewsTable extends it.milevo.app.redux.table.CopyTable {
        public NewsTable(it.milevo.app.redux.table.TableDataSource tds, it.milevo.app.redux.table.tableformat.TableFormat tf) {
            super(tds, tf,true,CustomTableCellRenderer.ALLOW_SELECTION,true);

        }
		public TableCellRenderer getCellRenderer(int row, int column) {

			int col = convertColumnIndexToModel(column);
			ColumnFormat cf = tableFormat.getColumn(col);
			String name = cf.getColumnName();
			if ("newsTitle".equals(name)) {
				return newsRenderer;
			}


			return super.getCellRenderer(row, column);
        }
  	}

	/**
	 * Word-wrapping text renderer that also raises its row's height to fit the estimated number of
	 * lines.
	 */
	public class TextAreaRenderer extends JTextArea implements TableCellRenderer {
		public TextAreaRenderer() {
			super();
			setLineWrap(true);
			setWrapStyleWord(true);
		}
		public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else {
				// Stripe parity uses the row index passed in by the table, and field 9 is read from
				// the matching model row. A
				// true value in field 9 paints the title red in place of the stripe foreground.
				boolean isOddRow = (row % 2 == 1);
				if (isOddRow) {
					setBackground(table.getOddBgRowColor());
				}
				else {
					setBackground(table.getBackground());
				}

				TableDataI dataNews = (TableDataI)tableDataSource.getDataSource();
				if (dataNews != null) {
					Boolean newDataFlag = (Boolean)dataNews.getRowDataField(table.convertViewRowToModel(row),9);
        			if (newDataFlag != null && newDataFlag.booleanValue()) {
						setForeground(red);
					}
					else {
						if (isOddRow) {
							setForeground(tableOddFgColor);
						}
						else {
							setForeground(tableFGColor);
						}
					}
				}
				else {
					setForeground(tableFGColor);
				}
			}

			setFont(table.getFont());
			// A focused cell gets the look-and-feel focus border; the focus colours apply only
			// when the cell is editable.
			if (hasFocus) {
				setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
				if (table.isCellEditable(row, column)) {
					super.setForeground( UIManager.getColor("Table.focusCellForeground") );
					super.setBackground( UIManager.getColor("Table.focusCellBackground") );
				}
			} else {
				setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			}

			// estimate the wrapped line count from the text length and the column width
			int length = obj.toString().length();
			int pixel = table.getColumnModel().getColumn(column).getWidth();
			// Each character counts as 5.7 pixels, plus one line. Example: 100 characters in a
			// 190-pixel column give 3, then 4 lines; with font size 12 the row becomes 80 pixels
			// high.
			int rows = (int)(((double)length * 5.7) / pixel);
			rows ++;
			if (rows >= 1) {
				int height_wanted = (contentFont.getSize() +  8)* rows;
				// Only a differing height is set, so repainting an unchanged row does not resize
				// it again.
				if (height_wanted != table.getRowHeight(row)) {
					table.setRowHeight(row, height_wanted);
				}
			}
			setText((String)obj.toString());
			return this;
		}
	}

}
