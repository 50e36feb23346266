/*
 * Provides a tabbed instrument-search window in which a row of tab labels picks a search mode;
 * most modes show their own filter panel above a shared result table, while two modes swap both
 * for a finder panel. Clicking a tab goes through setTabSelection, which removes any open finder
 * and then either builds a finder or calls changeSearchPanel to rebuild that mode's combos and
 * filter panel. Pressing Enter or the search button starts searchAction on a new thread, where
 * getSearchData turns the fields into a ClientStockSearchData and refresh runs the manager's
 * search and loads the table. The field searchType records the active mode and decides how each
 * getter maps combo positions back to list codes. A popup menu and a double-click on the table
 * open other windows for the selected instrument.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ClientStockSearchData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.WatchlistEditor;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.panel.CWFinderPanel;
import it.milevo.app.redux.application.panel.ForexFinderPanel;
import it.milevo.app.redux.application.panel.OptionFinderPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragMultiTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;
import it.milevo.util.IWException;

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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * Internal window whose content pane holds the tab toolbar at the top and mainPanel in the center;
 * mainPanel holds either filterPanel above tableScrollPane or a single finder panel in its place.
 */
public class SearchTabsWindow extends InternalWindowDropTarget {
	/**
	 * Tab positions: each value is both the index of a tab label built in createUpToolbar, whose
	 * component name is this number as text, and the value stored in searchType while that tab is
	 * active. The caption order in createUpToolbar must follow these values.
	 */
	public static final int AZIT_INDEX = 0;
	public static final int AZES_INDEX = 1;
	public static final int CW_INDEX = 2;
	public static final int QUICKCW_INDEX = 3;
	public static final int OP_INDEX = 4;
	public static final int FUIT_INDEX = 5;
	public static final int FUES_INDEX = 6;
	public static final int TS_INDEX = 7;
	public static final int OB_INDEX = 8;
	public static final int ADV_INDEX = 9;

	/**
	 * Tab captions. The tabs map is keyed by these strings, so searchByUnderlying and the
	 * constructor find tab labels through them; two are fixed text and the rest come from
	 * resources.
	 */
	protected String ITALIAN_STOCK_LABEL;
	protected String OTHER_STOCK_LABEL;
	protected String LONG_CW_LABEL;
	protected String QUICKCW_LABEL;
	protected String OPTIONS_LABEL;
	protected String ITALIAN_FUTURES_LABEL;
	protected String OTHER_FUTURES_LABEL;
	protected String GOV_BOUNDS_LABEL;
	protected String BOUND_LABEL;
	protected String ADVANCED_LABEL;

	protected StockAnagManager stockAnagManager;
	protected TableFormat tableFormat;
	protected DragMultiTable table;
	/**
	 * Sorting data source behind the table; results and clears go through setData, and every
	 * handler checks getDataSource() for null before reading rows.
	 */
	protected TableDataSource tableDataSource;
	protected JPanel mainPanel;
	protected JPanel searchPanel;
	protected JPanel tablePanel;
	protected JScrollPane tableScrollPane;
	protected JPanel filterPanel;
	protected OptionFinderPanel optionFinderPanel;
	protected CWFinderPanel cwFinderPanel;
	protected ForexFinderPanel forexFinderPanel;
	/**
	 * Filler panels to the right of the search panel: emptyPanel1 belongs to the first filter
	 * panel and emptyPanel to each later one, so reloadLayout recolours both.
	 */
	protected JPanel emptyPanel;
	protected JPanel emptyPanel1;
	protected JPanel panel2;
	/**
	 * Captions for choiseCombo; getSearchData reads the selected position 0 to 3 in this order as
	 * name, symbol, alpha code or ISIN.
	 */
	protected String[] searchStrType;
	protected RoundComboBox choiseCombo;
	protected RoundTextField symbolField;
	protected RoundComboBox placeCombo;
	protected RoundComboBox instrumentCombo;
	protected RoundComboBox typeCombo;
	protected RoundComboBox underlingCombo;
	protected RoundComboBox mcwUnderlingCombo;
	protected RoundComboBox futItaUnderlingCombo;
	protected RoundComboBox futOtherUnderlingCombo;
	protected RoundComboBox obbUnderlingCombo;
	protected RoundComboBox issuerCombo;
	protected RoundComboBox mcwIssuerCombo;
	protected RoundComboBox futOtherIssuerCombo;
	protected RoundComboBox tresuryIssuerCombo;
	protected RoundComboBox obbIssuerCombo;
	protected RoundDateField expiryDateField;
	protected JLabel lblPlace;
	protected JLabel lblInstrument;
	protected JLabel lblType;
	protected JLabel lblExpiry;
	protected JLabel lblIssuer;
	protected JLabel lblUnderLying;
	protected JButton btnSearch;	
	/**
	 * Shared by the symbol field, the expiry field and the search button; every event starts
	 * searchAction on a fresh thread so the event handler returns at once.
	 */
	private ActionListener searchActionListner;
	protected JPopupMenu popup;	  
	protected PopupListener popupListener;
	/**
	 * Popup actions kept in fields so the popup's show() can enable them and hand them the
	 * selected instrument id.
	 */
	protected DetachInternalWindowAction detachOrderEntry;
	protected DetachInternalWindowAction iwChartAction;
	protected DetachInternalWindowAction optionsAction;
	protected ActionTemplate addItemsAction;
	protected TableGraphics tableGraphics ;
	protected Color tableBGColor;
	protected Color tableODDBGColor ;
	protected Color tableFGColor;
	protected Color tableODDFGColor ;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	protected Font headerFont;
	/**
	 * Content font size the current window size belongs to; reloadGraphics scales the window by
	 * the ratio of the new size to this one and then updates it.
	 */
	protected int oldFontSize;
	protected Color bgColor;
	protected Color deskColor;
	protected Color deselTabColor;
	protected Color confBgColor;   
	protected Color fgColor;
	protected Color confFgColor; 
	protected Color compFgColor; 
	protected Font df;   
	protected Font sf;   
	protected DateFormat dateFormat;
	protected MouseAdapter tabSelectionListener;
	protected JPanel toolbar;
	/**
	 * Currently selected tab label; setTabSelection compares against it to ignore repeated clicks,
	 * and createRelativeBorder builds the toolbar border from it.
	 */
	protected JComponent selectedTab;
	/**
	 * Tab labels keyed by caption, filled by createToolbarButton.
	 */
	protected Hashtable<String, JLabel> tabs = new Hashtable<String, JLabel>(); 
	protected int selectedIndex=0;
	/**
	 * Rows from the stock manager: column 0 is the code put into searches and column 1 the text
	 * shown in combos.
	 */
	protected String allMarkets[][] = null;
	protected String esteroMarkets[][] = null;
	protected String derMarket[][] =null;
	protected String derEsteroMarket[][]=null;   
	/**
	 * Permutation from createMarketCombo: marketIndeces[j] is the position, in the unsorted
	 * description list, of the entry shown at combo index j. typeIndeces and subTypeIndeces play
	 * the same role for the instrument and subtype combos.
	 */
	protected int[] marketIndeces;
	protected String cwSubtype [][];
	protected String optionSubType [][];
	protected String allSubTypes[][];
	protected int[] subTypeIndeces;
	protected String futuresTypes [][];   
	protected String optionTypes [][];
	protected String allTypes[][];
	protected int[] typeIndeces;
	/**
	 * Active tab's index; getSearchData and the get*Value methods branch on it, and
	 * setTabSelection and changeSearchPanel read it to know which content to remove.
	 */
	protected int searchType = 0;  
	/**
	 * Handed only to the OptionFinderPanel when it is first created; may be null.
	 */
	protected Double price;
	protected DetachSingleInternalWindowAction confAction;


	/**
	 * openType -1 makes the main constructor read the tab from the defaultSearchTab resource.
	 */
	public SearchTabsWindow(Application application){
		this(application, -1, null);  
	}   

	/**
	 * Builds every widget before layout: colours and fonts first, because each create method reads
	 * them, then combos, main panel and toolbar, then the popup actions, and last the requested
	 * tab. underlingId is used only when openType is OP_INDEX or CW_INDEX.
	 */
	public SearchTabsWindow(Application application, int openType, String underlingId, Double price) {
		super(application, "TabSearch", "", "", true, true, true, true);
		this.price = price;
		this.bgColor = application.getBackgroundColor();    
		this.deskColor = application.getDeskBackgroundColor();
		this.deselTabColor = application.getDeselTabColor();
		this.confBgColor = application.getConfBackgroundColor();   
		this.fgColor = application.getForegroundColor();
		this.confFgColor = application.getConfForegroundColor(); 
		this.compFgColor = application.getComponentsForegroundColor();    
		this.df = application.getDefaultFont();
		// Field font: the default font one point smaller, used by the combos and text fields.
		this.sf = new Font(df.getName(), df.getStyle(), df.getSize()-1);
		this.stockAnagManager = application.getStockAnagManager(); 
		this.dateFormat = application.getMonthDateFormat();
		searchStrType = new String[4];   
		searchStrType[0] = application.getResourceString("CC_name");
		searchStrType[1] = application.getResourceString("SYMBOL_LABEL");
		searchStrType[2] = "AlphaCode";
		searchStrType[3] = "Isin";

		try {
			// A negative openType means no tab was requested, so the resource value is used. If it
			// does not parse, openType stays negative and the window keeps the first tab with the
			// default size computed below.
			if (openType < 0) {
				openType = new Integer(application.getResourceString("defaultSearchTab")).intValue();
			}
		} catch (Exception e) {
			System.out.println("Integer parsing of defaultSearchTab parameter Error");                
		}  

		searchActionListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable run = new Runnable () {
					public void run() {
						searchAction();
					}
				};
				// The search runs off the event thread so the listener does not wait for the
				// manager query.
				new Thread(run).start();
			}
		};


		ITALIAN_STOCK_LABEL = application.getResourceString("ITALIAN_STOCK_LABEL");
		OTHER_STOCK_LABEL = application.getResourceString("OTHER_STOCK_LABEL");
		LONG_CW_LABEL = "CW/Certificates";
		QUICKCW_LABEL = "Quick CW";     
		OPTIONS_LABEL = application.getResourceString("OPTIONS_LABEL");
		ITALIAN_FUTURES_LABEL = application.getResourceString("ITALIAN_FUTURES_LABEL");
		OTHER_FUTURES_LABEL = application.getResourceString("OTHER_FUTURES_LABEL");   
		GOV_BOUNDS_LABEL = application.getResourceString("GOV_BOUNDS_LABEL");
		BOUND_LABEL = application.getResourceString("BOUND_LABEL");      
		ADVANCED_LABEL= application.getResourceString("ADVANCED_LABEL");   

		// Popup whose show() first enables or disables each action for the selected table row and
		// passes the row's instrument id to them, then shifts the position so the menu fits the
		// desktop.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {

				if(invoker instanceof Table) {
					Table t = (Table) invoker;   
					// The row is converted to the model because the sorter may reorder the view;
					// -1 means nothing is selected and leaves every action disabled.
					int row = t.getSelectedRow();
					if(row >= 0)
						row = t.convertViewRowToModel(row);
					boolean enable = (row >= 0);
					boolean enableAddWL = enable;
					boolean enableChart = enable;
					boolean enableOptions = enable;
					String id = null;
					if(enable) {
						if (tableDataSource.getDataSource() != null) {
							DataI dataRow =tableDataSource.getDataSource().getRowData(row);
							String service = (String)dataRow.getFieldValue(17);
							id = (String)dataRow.getFieldValue(0);
							enable = enable && !"I".equalsIgnoreCase(service);
							enableAddWL = enable;
							int[] rows = t.getSelectedRows();
							enableChart = rows.length == 1;
							enableOptions = rows.length == 1;
							enableAddWL = rows.length > 0;
							if (enable) {
								enable = rows.length == 1;
							}   
							// Field 15 holds the instrument type; when it is one of the two option
							// types the options action stays disabled.
							String type = (String)dataRow.getFieldValue(15);
							if (type != null && 
								(type.equals(""+application.getStockAnagManager().MIBO_OPTION_TYPE) || 
								type.equals(""+application.getStockAnagManager().STOCK_OPTION_TYPE))) {
								enableOptions = false;
							}                            
						} else {
						  enable = false;
						  enableAddWL = false;
						  enableChart = false;
						  enableOptions = false;
						}
					}     
					 // The actions receive the id even when disabled, and id is null when no row
					 // is selected. The book action's argument list must match the constructor of
					 // the window it opens.
					 detachOrderEntry.setEnabled(enable);
					 Object params[] = {application, id, new Integer(5), 0, false, null, null, null, null, null};
					 detachOrderEntry.setConstructorParameters(params);
					 params = new Object[] {application, id, null, null, true};
					 optionsAction.setConstructorParameters(params);
					 optionsAction.setEnabled(enableOptions);
					 params = new Object[] {application, id};
					 iwChartAction.setConstructorParameters(params);
					 iwChartAction.setEnabled(enableChart);           
					 addItemsAction.setEnabled(enableAddWL);

					 // keep the popup inside the desktop pane
					 Dimension dim =  popup.getPreferredSize();   
					 // cx and cy estimate the popup's bottom-right corner in desktop coordinates:
					 // the click point is in table coordinates, so scroll offsets are removed and
					 // the window origin plus the header and search-panel heights added. Example:
					 // desktop height 600 and cy 650 move y up by 50; if cx passes the width, the
					 // popup opens to the left of the click by its own width.
					 Point loc =	SearchTabsWindow.this.getLocation();
					 int other = (SearchTabsWindow.this.table.getTableHeader().getSize().height + SearchTabsWindow.this.searchPanel.getSize().height);
					 int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
					 int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
					 int cy = y - scrollVert + dim.height + loc.y+other;
					 int cx =  x - scrollHor  + dim.width + loc.x;  
					 Dimension tot = application.getDesktopPaneDimension();
					 boolean flagy = tot.height >= cy;
					 boolean flagx = tot.width >= cx;
					 if (!flagy) {
							y = y - (cy -tot.height) ;
					 } 
					 if (!flagx) {
							x = x - dim.width;
					 }             
				}
				super.show(invoker, x, y);    
			}       
		};    
		// popupListener must exist before createMainPanel runs, because createTablePanel adds it
		// to the table.
		popupListener = new PopupListener(popup);

		// Colours and fonts of the result table come from the table graphic named Cerca;
		// reloadGraphics reads the same entry again.
		tableGraphics = application.getFontsColors().getTableGraphic("Cerca");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();   
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();  
		headerMiddleBGColor = tableGraphics.getMiddleHBG();     
		headerFGColor = tableGraphics.getHFG();   
		contentFont = tableGraphics.getCFont(); 
		headerFont = tableGraphics.getHFont();   
		oldFontSize = contentFont.getSize();

		// symbolField, choiseCombo, expiryDateField and btnSearch are single instances that every
		// filter panel adds to its own grid; a Swing component has one parent, so building a new
		// panel takes them from the old one.
		symbolField = new RoundTextField(8, deskColor);
		symbolField.setFont(sf);
		symbolField.setForeground(compFgColor);
		symbolField.addActionListener(searchActionListner);
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));

		choiseCombo = new RoundComboBox(searchStrType, deskColor);
		choiseCombo.setForeground(compFgColor);
		choiseCombo.setFont(new Font(sf.getName(), 1, sf.getSize()));
		choiseCombo.setPreferredSize(
		new Dimension(choiseCombo.getPreferredSize().width + 3, 17));

		// The expiry field accepts digits and slashes and may be left empty; getSearchData reads
		// it only on tabs other than AZIT_INDEX and AZES_INDEX.
		java.util.Date today = application.getTodayDate();
		expiryDateField = new RoundDateField(dateFormat, 12, "1234567890/",	"mm/aaaa", deskColor);		
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(today);
		yesterday.set(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH - 1, 10, 12);
		expiryDateField.setFont(sf);
		expiryDateField.setForeground(compFgColor);
		expiryDateField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		expiryDateField.setMinimumDate(yesterday.getTime());
		expiryDateField.setAllowEmpty(true);
		expiryDateField.addActionListener(searchActionListner);
		expiryDateField.setPreferredSize(new Dimension(expiryDateField.getPreferredSize().width, 17));

		// The lists are loaded once here; the create methods build combos from them and the
		// get*Value methods read codes back from the same arrays, which keeps positions
		// consistent.
		allMarkets = stockAnagManager.getAllMarket();
		esteroMarkets = stockAnagManager.getEstMarketList();
		derEsteroMarket = stockAnagManager.getDerEstMarketList();
		derMarket = stockAnagManager.getDerMarketList();
		cwSubtype = stockAnagManager.getCWSubTypes();
		optionSubType = stockAnagManager.getOptionSubTypes();
		allSubTypes = stockAnagManager.getAllSubTypes();   
		futuresTypes = stockAnagManager.getFuturesTypes();
		optionTypes = stockAnagManager.getOptionTypes();
		allTypes = stockAnagManager.getAllTypes();

	 // A left-button release on a tab label selects that tab.
	 tabSelectionListener = new MouseAdapter () {
	   public void mouseReleased(MouseEvent e) {
	     if (SwingUtilities.isLeftMouseButton(e)) {   
	        JComponent b = (JComponent)e.getSource();
					SearchTabsWindow.this.setTabSelection(b);
	     }
	   }
	 };

	 // Order matters: createCombo makes the labels and combos that the first filter panel uses,
	 // createMainPanel creates tableDataSource that tab switches clear, and createUpToolbar needs
	 // tabSelectionListener.
	 createCombo();       
	 createMainPanel();
	 createUpToolbar();
	 
	 this.getContentPane().setLayout(new BorderLayout(0,0));
	 this.getContentPane().add("Center",mainPanel);
	 this.getContentPane().add("North",toolbar);
	 this.setMaximizable(true);
	 this.setClosable(true);
	 this.setIconifiable(true);  

	 // createPopupMenu fills the popup and creates the actions whose setEnabled calls run in
	 // show().
	 createPopupMenu();
	 // A release on the window itself clears the table selection when the point lies outside the
	 // table.
	 addMouseListener(new MouseAdapter() {
	   public void mouseReleased(MouseEvent e){
	     Point p = e.getPoint();
	     if (!table.contains(p)) {
	       table.clearSelection();
	     }
	   }
	 });
	 // Registers the window as a drop target; filter and finder panels are registered again each
	 // time they are rebuilt.
	 initDropTarget(this);    
	 setTitle(application.getResourceString("cercaLabel"));
	 // OP_INDEX and CW_INDEX open with the given underlying preselected, ADV_INDEX only switches
	 // tab, and any other value keeps the first tab and sizes the window from the table font.
	 // Example: font size 12 gives factor 1.2 and height 360, and a preferred width of 500 gives
	 // 600, raised to the 650 floor.
	 if (openType == OP_INDEX || openType ==  CW_INDEX) {   
		 searchByUnderlying(underlingId, openType ==  CW_INDEX);
 	 } else if (openType ==  ADV_INDEX) {
     setTabSelection(tabs.get(ADVANCED_LABEL));      
   } else {
			double factor = table.getFont().getSize() / 10.;
			Double h = 300*factor;   
			Double w = ((Integer)this.getPreferredSize().width) * factor;
			if (w <650) {
				w = (double)650;
			}   
			// setSize(Dimension) reaches the overridden setSize(int, int), so the width is also
			// capped at the scroller width.
			setSize(new Dimension(w.intValue(),h.intValue()));
	 }
	 setMinimumSize(new Dimension(700,200));  
	}
	
	public SearchTabsWindow(Application application, int openType, String underlingId) {
	  this(application, openType, underlingId, null);
  }

	 /**
	  * Ignores null and the tab already selected. Moves the selected look to b, rebuilds the
	  * toolbar border, reads the tab index from the component name, removes an open finder, then
	  * builds the option or quick CW finder or calls changeSearchPanel. Example: clicking the tab
	  * named 4 while searchType is 2 removes nothing here and calls createOptionFinder.
	  */
	 protected void setTabSelection(JComponent b) {
	   if (b != null && b != selectedTab) {
	    ((GradientTabLabel)b).setSelected(true);   
	   	b.setForeground(fgColor);          
	   	if (selectedTab != null) {
	   	((GradientTabLabel)selectedTab).setSelected(false);
	   	  	selectedTab.setForeground(deselTabColor);         
	   	}
	   	selectedTab = b;
	   	createRelativeBorder();
	   	// The name is the tab's index as text, set in createUpToolbar after createToolbarButton
	   	// had stored the caption there.
	   	int type = Integer.decode(selectedTab.getName()).intValue();     
	    if (searchType == OP_INDEX) {  
	    	optionFinderPanel.onClose();    
	 			mainPanel.remove(optionFinderPanel);
	   } else if (searchType == QUICKCW_INDEX) {  
	   	cwFinderPanel.onClose();    
	 			mainPanel.remove(cwFinderPanel);
	   }
	   		if (type == OP_INDEX || type == QUICKCW_INDEX) {   
	         if (type == OP_INDEX) {   
	   				createOptionFinder();  
	   				// Finder panels are new or re-added components, so they are registered as drop
	   				// targets again each time.
	   				initDropTarget(optionFinderPanel); 
	         } else if (type == QUICKCW_INDEX) {   
	   				createCWFinder();  
	   				initDropTarget(cwFinderPanel); 
	   	   	}
				} else {
	   			changeSearchPanel(type);                  
				}   
	 }
	 }


		/**
		 * Builds one tab label per caption in the order of the index constants, names each with
		 * its index and marks the first selected, matching the initial searchType of 0 and the
		 * first filter panel from createMainPanel.
		 */
		protected void createUpToolbar(){
				String[] tabsNames = {
					ITALIAN_STOCK_LABEL,   
					OTHER_STOCK_LABEL,
					LONG_CW_LABEL,
					QUICKCW_LABEL,
					OPTIONS_LABEL, 
					ITALIAN_FUTURES_LABEL,
					OTHER_FUTURES_LABEL,
					GOV_BOUNDS_LABEL,
					BOUND_LABEL,
					ADVANCED_LABEL,    
				};
				toolbar = GraphicUtil.createPanelWithInsets(new Insets(3,1,1,0));
				toolbar.setLayout(new BoxLayout(toolbar,BoxLayout.X_AXIS)); 
				toolbar.setBackground(deskColor);
				for (int i = 0; i < tabsNames.length; i++) {
						JComponent t = createToolbarButton(tabsNames[i]);
						toolbar.add(t);
						t.addMouseListener(tabSelectionListener );
						t.setName(""+i);
						if (i == AZIT_INDEX) {
								((GradientTabLabel)t).setSelected(true);
								t.setForeground(fgColor);          
								selectedTab = t;
						} else {
								((GradientTabLabel)t).setSelected(false);
								t.setForeground(deselTabColor);
						}
				}
				// The border depends on selectedTab, so it is built only after the loop has set
				// it.
				createRelativeBorder();    
	}

	/**
	 * Creates a tab label padded with two spaces on each side and records it in tabs under its
	 * caption; createUpToolbar later replaces the name set here with the index.
	 */
	protected JComponent createToolbarButton(String tabname) {
			JLabel b = new GradientTabLabel("  "+tabname+"  ", true, GraphicUtil.getLightColor(deskColor, 90), Color.white);
			b.setFont(new Font(df.getName(), Font.PLAIN,  df.getSize() + 1));
			b.setOpaque(true);
			b.setBackground(deskColor);
			b.setName(tabname);
			tabs.put(tabname, b);
			return b;
	}
	
	protected void createRelativeBorder(){
			// Built from the current selectedTab, so every change of selection or of colours calls
			// this again.
			RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
			toolbar.setBorder(border);
	}
	
	/**
	 * Fills the popup in order: open book, chart, options window, add to watchlist, font and
	 * colour settings, copy and close, with separators between groups. The book and chart actions
	 * receive b, the user's maximum number of books, and a warning built from it; the options
	 * action gets 2 and its own warning.
	 */
	protected void createPopupMenu() {
		int b = application.getUserManager().getMaxNumberOfBook();
		detachOrderEntry = new CheckDetachInternalWindowAction(
    application.getResourceString("OPEN_LABEL") + " "
				  + application.getResourceString("BOOK_LABEL"),
				  application, OrderEntryWindow.class, null, 
				  OrderEntry.class, b, application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(b)));
		JMenuItem menuItem = new JMenuItem(detachOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df); 
		popup.add(menuItem);
		iwChartAction =  new CheckDetachInternalWindowAction(
			   application.getResourceString("OPEN_LABEL")+" Graphic Tool",        
			   application, IWChartWindow.class,  
			   new Class[]{Application.class, String.class},IWChartWindow.class,
			   b, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{new Integer(b), "Graphic Tools"}));
		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		optionsAction =  new CheckDetachInternalWindowAction(
			   application.getResourceString("OPEN_LABEL")+" "+application.getResourceString("turboOptionLabel"), application,
			   OptionsObserverWindow.class, null, OptionsObserverWindow.class, 2, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{new Integer(2), application.getResourceString("turboOptionLabel")}));
		menuItem = new JMenuItem(optionsAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);  
		menuItem.setFont(df);  
		popup.add(menuItem);  
		addItemsAction = new AddItemsAction(application.getResourceString("addWLLabel"));
    menuItem = new JMenuItem(addItemsAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);  
		menuItem.setFont(df);  
    popup.add(menuItem);  
    
		popup.add(new MySeparator(confBgColor));
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),application,
				FontsColorsChooserWindow.class, null, "Cerca");   		
		// The settings window gets the current tableGraphics; reloadGraphics replaces these
		// arguments after reloading so the window edits the new object.
		confAction.setConstructorParameters(new Object[]{application,tableGraphics, "Cerca",  null, "Cerca"});
		confAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);  
		configuraItem.setFont(df);
		popup.add(configuraItem);
		popup.add(new MySeparator(confBgColor));

		// The copy item takes the action's own key stroke as accelerator when it has one.
		ActionTemplate a = new CopyTextAction(popup, application);
		menuItem = new JMenuItem(a);
		KeyStroke keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);   

		popup.add(new MySeparator(confBgColor));

		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"),application, this);
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	}

	/**
	 * Builds placeCombo for the tab: AZES_INDEX and CW_INDEX use foreign markets, FUES_INDEX
	 * foreign derivative markets, OP_INDEX derivative markets and every other tab all markets. The
	 * texts are sorted and the permutation kept in marketIndeces for getMarketValue.
	 */
	protected void createMarketCombo( int type){
		String[][] markets = null;
	
		if (type == AZES_INDEX || type == CW_INDEX) {
				markets = esteroMarkets;
		}				
		else if (type == FUES_INDEX) {
				markets = derEsteroMarket;
		}
		else if (type == OP_INDEX) {
				markets = derMarket;
		}
		else {
				markets = allMarkets;
		}
	
		String[] description = null;
		// Only the all-markets and foreign-derivative lists get a blank entry, letting the user
		// pick no market; getMarketValue subtracts 1 for these. AZES_INDEX and OP_INDEX have no
		// blank, so a market is always sent.
		if (markets == allMarkets ||  markets == derEsteroMarket) {
				description = new String[markets.length + 1];
				description[0] = "";
				for (int i = 1; i < description.length; i++) {
						description[i] = markets[i - 1][1];
				}
		} else if (type == CW_INDEX) {
			    description = new String[markets.length + 2];
			    description[0] = "";
			    description[1] = "SEDEX";
			    for (int i = 2; i< description.length; i++) {
			        description[i] = markets[i-2][1];
			    }
		} else {   
				description = new String[markets.length];
				for (int i = 0; i < description.length; i++) {
						description[i] = markets[i][1];
				}
		}
	
		// The loop below reads marketIndeces[j] as the description position of the j-th shown
		// entry. Example: description blank, Paris, London with indices 0, 2, 1 shows blank,
		// London, Paris; picking index 1 in the all-markets case gives 2 - 1, so allMarkets[1].
		marketIndeces = new int[description.length];
		QuickSort orderSort = new QuickSort();
		orderSort.sort(description, 0, description.length - 1, description.length,
				new StringComparer(), marketIndeces);
		String[] newDescription = new String[description.length];
		for (int j = 0; j < marketIndeces.length; j++) {
				newDescription[j] = description[marketIndeces[j]];
		}
		// A new combo replaces the old one; the caller builds the search panel afterwards so the
		// panel holds this instance.
		placeCombo = new RoundComboBox(newDescription, deskColor);
		placeCombo.setPreferredSize(new Dimension(placeCombo.getPreferredSize().width + 3, 17));
		placeCombo.setForeground(compFgColor);
		placeCombo.setFont(sf);      
	}

	/**
	 * Same scheme for instrumentCombo: OP_INDEX uses option types and both futures tabs use
	 * futures types, with no blank so a type is always sent; other tabs use all types behind a
	 * blank. typeIndeces holds the permutation read by getInstrumentValue.
	 */
	protected void createInstrumentCombo( int type){
		String[][] types = null;
	
		if (type == OP_INDEX) {
			types = optionTypes;
		}
		else if (type == FUIT_INDEX ||  type == FUES_INDEX) {
			types  = futuresTypes;
		}
		else {
				types = allTypes;
		}
	
		String[] description = null;
		if (types == allTypes) {
				description = new String[types.length + 1];
				description[0] = "";
				for (int i = 1; i < description.length; i++) {
						description[i] = types [i - 1][1];
				}
		} else {
				description =  new String[types.length];
				for (int i = 0; i < description.length; i++) {
						description[i] = types[i][1];
				}				
		}
	
		typeIndeces = new int[description.length];
		QuickSort orderSort = new QuickSort();
		orderSort.sort(description, 0, description.length - 1, description.length,
				new StringComparer(), typeIndeces);
		String[] newDescription = new String[description.length];
		for (int j = 0; j < typeIndeces.length; j++) {
				newDescription[j] = description[typeIndeces[j]];
		}
		instrumentCombo = new RoundComboBox(newDescription, deskColor);
		instrumentCombo.setPreferredSize(new Dimension(instrumentCombo.getPreferredSize().width, 17));
		instrumentCombo.setForeground(compFgColor);
		instrumentCombo.setFont(sf);      
	}

	/**
	 * Same scheme for typeCombo: option subtypes, CW subtypes or all subtypes, always behind a
	 * blank first entry; subTypeIndeces holds the permutation read by getSubTypeValue.
	 */
	protected void createSubTypeCombo( int type){
		String[][] subTypes = null;

		if (type == OP_INDEX) {
			subTypes = optionSubType;
		} else if (type == CW_INDEX) {
			subTypes = cwSubtype;
		} else {   
			subTypes = allSubTypes;
		}

		String[] description = null;
	 	description = new String[subTypes.length + 1];
		description[0] = "";
		for (int i = 1; i < description.length; i++) {
			description[i] = subTypes [i - 1][1];
		}
	
		subTypeIndeces = new int[description.length];
		QuickSort orderSort = new QuickSort();
		orderSort.sort(description, 0, description.length - 1, description.length,
				new StringComparer(), subTypeIndeces);
		String[] newDescription = new String[description.length];
		for (int j = 0; j < subTypeIndeces.length; j++) {
				newDescription[j] = description[subTypeIndeces[j]];
		}
	 	typeCombo  = new RoundComboBox(newDescription, deskColor);
		typeCombo.setPreferredSize(new Dimension(typeCombo.getPreferredSize().width, 17));
		typeCombo.setForeground(compFgColor);
		typeCombo.setFont(sf);
	}


		/**
		 * Builds the combos and labels shared by the filter panels from the manager's lists. These
		 * combos keep list order behind a blank, so combo index i stands for list row i - 1, which
		 * getSearchData relies on when it reads codes from the same lists. Underlying and issuer
		 * combos are fixed at 120 by 17 pixels as preferred and maximum size.
		 */
		protected void createCombo() {
	 
	 String[][] result=stockAnagManager.getInstrumentsTypesList();
	 String[] description = null;
	 
	 description  = getDescriptions (result);	 
	 instrumentCombo= new RoundComboBox (description,deskColor);
	 instrumentCombo.setFont(sf);
	 instrumentCombo.setForeground(compFgColor);
	 instrumentCombo.setPreferredSize(new Dimension (instrumentCombo.getPreferredSize().width,17));
	 
		result = stockAnagManager.getInstrumentsSubTypesList();
	 description  = getDescriptions (result);
	 typeCombo=new RoundComboBox(description,deskColor);
	 typeCombo.setFont(sf);
	 typeCombo.setForeground(compFgColor);
	 typeCombo.setPreferredSize(new Dimension (typeCombo.getPreferredSize().width,17));
	 
	 result = stockAnagManager.getUnderlyingsList();
	 description  = getDescriptions (result);
	 underlingCombo=new RoundComboBox (description,deskColor);
	 underlingCombo.setFont(sf);
	 underlingCombo.setForeground(compFgColor);       
	 underlingCombo.setMaximumSize(new Dimension (120,17));
	 underlingCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getCoveredWarrantUnderlyingsList();
	 description  = getDescriptions (result);
	 mcwUnderlingCombo=new RoundComboBox (description,deskColor);
	 mcwUnderlingCombo.setFont(sf);
	 mcwUnderlingCombo.setForeground(compFgColor);  
	 mcwUnderlingCombo.setMaximumSize(new Dimension (120,17)); 
	 mcwUnderlingCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getFutItaUnderlyingsList();
	 description  = getDescriptions (result);
	 futItaUnderlingCombo=new RoundComboBox (description,deskColor);
	 futItaUnderlingCombo.setFont(sf);
	 futItaUnderlingCombo.setForeground(compFgColor);
	 futItaUnderlingCombo.setMaximumSize(new Dimension (120,17));
	 futItaUnderlingCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getFutOtherUnderlyingsList();
	 description  = getDescriptions (result);
	 futOtherUnderlingCombo=new RoundComboBox (description,deskColor);
	 futOtherUnderlingCombo.setFont(sf);
	 futOtherUnderlingCombo.setForeground(compFgColor);
	 futOtherUnderlingCombo.setMaximumSize(new Dimension (120,17));
	 futOtherUnderlingCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getObbUnderlyingsList();
	 description  = getDescriptions (result);
	 obbUnderlingCombo=new RoundComboBox (description,deskColor);
	 obbUnderlingCombo.setFont(sf);
	 obbUnderlingCombo.setForeground(compFgColor);
	 obbUnderlingCombo.setMaximumSize(new Dimension (120,17));
	 obbUnderlingCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getIssuersList();
	 description  = getDescriptions (result);
	 issuerCombo=new RoundComboBox (description,deskColor);
	 issuerCombo.setFont(sf);
	 issuerCombo.setForeground(compFgColor);
	 issuerCombo.setMaximumSize(new Dimension (120,17));
	 issuerCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getCoveredWarrantIssuersList();
	 description  = getDescriptions (result);
	 mcwIssuerCombo=new RoundComboBox (description,deskColor);
	 mcwIssuerCombo.setFont(sf);
	 mcwIssuerCombo.setForeground(compFgColor);
	 mcwIssuerCombo.setMaximumSize(new Dimension (120,17));
	 mcwIssuerCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getFutOtherIssuersList();
	 description  = getDescriptions (result);
	 futOtherIssuerCombo=new RoundComboBox (description,deskColor);
	 futOtherIssuerCombo.setFont(sf);
	 futOtherIssuerCombo.setForeground(compFgColor);
	 futOtherIssuerCombo.setMaximumSize(new Dimension (120,17));
	 futOtherIssuerCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getObbIssuersList();
	 description  = getDescriptions (result);
	 obbIssuerCombo=new RoundComboBox (description,deskColor);
	 obbIssuerCombo.setFont(sf);
	 obbIssuerCombo.setForeground(compFgColor);
	 obbIssuerCombo.setMaximumSize(new Dimension (120,17));
	 obbIssuerCombo.setPreferredSize(new Dimension (120,17));
	 
	 result = stockAnagManager.getTresuryIssuersList();
	 description  = getDescriptions (result);
	 tresuryIssuerCombo=new RoundComboBox (description,deskColor);
	 tresuryIssuerCombo.setFont(sf);
	 tresuryIssuerCombo.setForeground(compFgColor);       
	 tresuryIssuerCombo.setMaximumSize(new Dimension (120,17));
	 tresuryIssuerCombo.setPreferredSize(new Dimension (120,17));    
	 
	 // Labels are shared like the fields; each filter panel places the ones it needs.
	 lblPlace=new JLabel (application.getResourceString("CC_marketId"));
	 lblPlace.setForeground(fgColor);        
	 lblPlace.setFont(df);
	 
	 lblInstrument=new JLabel (application.getResourceString("STOCK_TYPE_LABEL"));
	 lblInstrument.setForeground(fgColor);
	 lblInstrument.setFont(df);
	
	 lblType=new JLabel (application.getResourceString("STOCK_SUB_TYPE_LABEL"));
	 lblType.setForeground(fgColor);
	 lblType.setFont(df);
	 
	 lblExpiry=new JLabel (application.getResourceString("FOTMAT_EXPIRY_LABEL"));
	 lblExpiry.setForeground(fgColor);
	 lblExpiry.setFont(df);
	 
	 lblIssuer=new JLabel (application.getResourceString("ISSUER_LABEL"));
	 lblIssuer.setForeground(fgColor);
	 lblIssuer.setFont(df);
	 
	 lblUnderLying=new JLabel (application.getResourceString("CC_underlyingName"));
	 lblUnderLying.setForeground(fgColor);
	 lblUnderLying.setFont(df);
		
	}
		
		/**
		 * Replaces the filter panel and result table with the option finder, created once and
		 * reused until onClose drops it. Fields and table data are cleared and searchType becomes
		 * OP_INDEX, so getters, addItem and onClose route to the finder; pack() then fits the
		 * window to it.
		 */
		protected void createOptionFinder(){
			if (optionFinderPanel == null) {
					optionFinderPanel = new OptionFinderPanel(this.application,this, price);
			}
			mainPanel.remove(filterPanel);
			mainPanel.remove(tableScrollPane);
			resetFields();
			tableDataSource.setData(null);             
			searchType = OP_INDEX;     
			mainPanel.add(BorderLayout.CENTER, optionFinderPanel);
			pack();
		}

		/**
		 * Same steps for the quick CW finder, with searchType set to QUICKCW_INDEX.
		 */
		protected void createCWFinder(){
			if (cwFinderPanel == null) {
					cwFinderPanel = new CWFinderPanel(application,this);
			}
			mainPanel.remove(filterPanel);	
			mainPanel.remove(tableScrollPane);
			resetFields();
			tableDataSource.setData(null);             
			searchType = QUICKCW_INDEX;    
			mainPanel.add(BorderLayout.CENTER, cwFinderPanel);
			pack();
		}

	/** The tabs and the finders size the window to their tables' full width: no wider than the desktop's visible area. */
	public void setSize(int width, int height) {
		super.setSize(Math.min(width, application.getScrollerSize().width), height);
	}

		
	/**
	 * Removes the current content, which is the finder named by searchType or otherwise
	 * filterPanel, then rebuilds the combos whose content depends on the tab before the panel that
	 * places them. Any type not listed builds the advanced layout.
	 */
	public void changeSearchPanel(int type){
			if (searchType == OP_INDEX) {   
				optionFinderPanel.onClose();  
				mainPanel.remove(optionFinderPanel);
			} else if (searchType == QUICKCW_INDEX) {  
				cwFinderPanel.onClose();    
				mainPanel.remove(cwFinderPanel);
			} else {
				mainPanel.remove(filterPanel);	
			}
			if (type == AZIT_INDEX) {
					searchPanel = createAZMISearchPanel();
			} else if (type == AZES_INDEX){
					createMarketCombo(type);
					searchPanel = createAZESSearchPanel();
			} else if (type == FUIT_INDEX) {
					createInstrumentCombo(type);
					searchPanel = createFUITSearchPanel();
			} else if (type == FUES_INDEX) {
					createInstrumentCombo(type);
					createMarketCombo(type);
					searchPanel = createFUESSearchPanel();
			} else if (type == CW_INDEX) {
					createSubTypeCombo(type);
					createMarketCombo(type);
					searchPanel = createCWSearchPanel();
			} else if (type == OP_INDEX) {
					createInstrumentCombo(type);
					createSubTypeCombo(type);
					createMarketCombo(type);
					searchPanel = createOPSearchPanel();	
			} else if (type == TS_INDEX) {
					searchPanel = createTSSearchPanel(); 			
			} else if (type == OB_INDEX) {
					searchPanel = createOBBSearchPanel(); 			
			} else {
					createMarketCombo(type);
					createInstrumentCombo(type);
					createSubTypeCombo(type);
					searchPanel = createAdvancedSearchPanel();
			}        
			// Fields are reset after the new combos exist so their first entry is selected too;
			// searchType changes only now, after the old content was removed according to its
			// previous value.
			resetFields();
			tableDataSource.setData(null);             
			searchType = type;    
	   
			filterPanel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
			emptyPanel = new JPanel();
  		emptyPanel.setBackground(deskColor);
	    filterPanel.setBackground(deskColor);
	    filterPanel.setLayout(new BorderLayout(0,0));   
			filterPanel.add(BorderLayout.WEST, searchPanel);
	    filterPanel.add(BorderLayout.CENTER, emptyPanel);
			mainPanel.add(BorderLayout.NORTH, filterPanel);
			// The table is added back because the finders remove it; a new filterPanel is created
			// on every switch and registered as a drop target below.
			mainPanel.add(BorderLayout.CENTER, tableScrollPane);
			initDropTarget(filterPanel);
			pack();
	}     
	
	
		/**
		 * Builds the search button wired to the shared listener, its width growing with the
		 * application font size, the first filter panel for tab 0 and the result table beneath it.
		 */
		protected void createMainPanel(){
			mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,5,0));
			mainPanel.setLayout(new BorderLayout(0,0));
			mainPanel.setBackground(bgColor);

			
			btnSearch = GraphicUtil.createGradientTextButton(df,
			application.getResourceString("SERCH_LABEL"), deskColor);
	    btnSearch.setPreferredSize(new Dimension(73
					 + application.getFontSize().intValue(), 18));
	
			btnSearch.addActionListener(searchActionListner);
		
			searchPanel = createAZMISearchPanel();
	 filterPanel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));

	 emptyPanel1 = new JPanel();      
	 emptyPanel1.setBackground(deskColor);
	 filterPanel.setBackground(deskColor);
	    filterPanel.setLayout(new BorderLayout(0,0));   
			filterPanel.add(BorderLayout.WEST, searchPanel);
	    filterPanel.add(BorderLayout.CENTER, emptyPanel1);
	    mainPanel.add(BorderLayout.NORTH, filterPanel);	
	    mainPanel.add(BorderLayout.CENTER, createTablePanel());
		
		}

			/**
			 * Layout for tab 0: search mode, text and button on one row, with no market combo
			 * because getMarketValue sends a fixed market code for this tab.
			 */
			protected JPanel createAZMISearchPanel(){
			JPanel panel= new JPanel();
		 GridBagLayout gbl = new GridBagLayout();
		 GridBagConstraints gbc= new GridBagConstraints();
	
		 panel.setLayout(gbl);

		 gbc.insets = new Insets(3,3,1,5);
		 gbc.fill = GridBagConstraints.NONE;
		 gbc.weightx = 0.0;
		 gbc.anchor = GridBagConstraints.WEST;

		 gbc.insets= new Insets(3,3,1,5);   
		 GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);
		 GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);

		 gbc.insets= new Insets(3,10,1,5);   
		 GraphicUtil.gblAdd(panel,btnSearch,gbc,2,1,1,1);
		 panel.setBackground(deskColor);
		 return panel;
		}

	/**
	 * Layout for AZES_INDEX: text, mode, market combo and button on one row, with the market label
	 * above its combo in column 3.
	 */
	protected JPanel createAZESSearchPanel(){
		JPanel panel= new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc= new GridBagConstraints();
	
		panel.setLayout(gbl);
	  
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
	
		gbc.insets= new Insets(0,0,1,5);
		GraphicUtil.gblAdd(panel,lblPlace,gbc,3,0,1,1);
	
		gbc.insets= new Insets(0,3,1,5);   
		GraphicUtil.gblAdd(panel,symbolField,gbc,0,1,1,1);
	
		gbc.insets= new Insets(0,0,1,5);   
		GraphicUtil.gblAdd(panel,choiseCombo,gbc,1,1,1,1);
	
		GraphicUtil.gblAdd(panel,symbolField,gbc,2,1,1,1);
		GraphicUtil.gblAdd(panel,placeCombo,gbc,3,1,1,1);
	
		gbc.insets= new Insets(0,10,1,5);   
		GraphicUtil.gblAdd(panel,btnSearch,gbc,4,1,1,1);
	 panel.setBackground(deskColor);
		return panel;
	}

	/**
	 * Labels on row 0 sit above mode, text, expiry, market and instrument on row 1; issuer and
	 * underlying labels on row 2 sit above their combos on row 3, each spanning two columns. The
	 * button's column takes the spare width through weightx 1.
	 */
	protected JPanel createFUESSearchPanel(){
		JPanel panel= new JPanel();
	 GridBagLayout gbl = new GridBagLayout();
	 GridBagConstraints gbc= new GridBagConstraints();

	 panel.setLayout(gbl);

	 gbc.fill = GridBagConstraints.NONE;
	 gbc.weightx = 0.0;
	 gbc.anchor = GridBagConstraints.WEST;

	 gbc.insets= new Insets(0,0,1,5);
	 GraphicUtil.gblAdd(panel,lblExpiry,gbc,2,0,1,1);
	 GraphicUtil.gblAdd(panel,lblPlace,gbc,3,0,1,1);
	 GraphicUtil.gblAdd(panel,lblInstrument,gbc,4,0,1,1);  
	     
	     
	 gbc.insets= new Insets(0,3,1,5);   
	 GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);   

	 gbc.insets= new Insets(0,0,1,5);
	 GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);

	 GraphicUtil.gblAdd(panel,expiryDateField,gbc,2,1,1,1);         
	 GraphicUtil.gblAdd(panel,placeCombo,gbc,3,1,1,1);           
	 GraphicUtil.gblAdd(panel,instrumentCombo,gbc,4,1,1,1);

	 gbc.insets= new Insets(0,3,1,5);
	 GraphicUtil.gblAdd(panel,lblIssuer,gbc,0,2,1,1);
	 gbc.insets= new Insets(0,0,1,5);
	 GraphicUtil.gblAdd(panel,lblUnderLying,gbc,2,2,1,1);

	 gbc.insets= new Insets(0,3,1,5);  
	 GraphicUtil.gblAdd(panel,futOtherIssuerCombo,gbc,0,3,2,1);
	 gbc.insets= new Insets(0,0,1,5);
	 GraphicUtil.gblAdd(panel,futOtherUnderlingCombo,gbc,2,3,2,1);

	 gbc.weightx = 1.0;
	 gbc.insets= new Insets(0,10,1,5);   
	 GraphicUtil.gblAdd(panel,btnSearch,gbc,4,3,1,1);
	 panel.setBackground(deskColor);
	 return panel;
	}



	/**
	 * One row under its labels: mode, text, expiry, futItaUnderlingCombo and instrumentCombo, with
	 * the button spanning two columns that take the spare width.
	 */
	protected JPanel createFUITSearchPanel(){
		JPanel panel= new JPanel();
	 GridBagLayout gbl = new GridBagLayout();
	 GridBagConstraints gbc= new GridBagConstraints();

		panel.setLayout(gbl);

	 gbc.fill = GridBagConstraints.NONE;
	 gbc.weightx = 0.0;
	 gbc.anchor = GridBagConstraints.WEST;

	 gbc.insets= new Insets(0,0,1,5);
	 GraphicUtil.gblAdd(panel,lblExpiry,gbc,2,0,1,1);
	 GraphicUtil.gblAdd(panel,lblUnderLying,gbc,3,0,1,1);
	 GraphicUtil.gblAdd(panel,lblInstrument,gbc,4,0,1,1);  
	     
	 gbc.insets= new Insets(0,3,1,5);
	 GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);
	 gbc.insets= new Insets(0,0,1,5);   
	 GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);
	 GraphicUtil.gblAdd(panel,expiryDateField,gbc,2,1,1,1);            
	 GraphicUtil.gblAdd(panel,futItaUnderlingCombo,gbc,3,1,1,1);
	 GraphicUtil.gblAdd(panel,instrumentCombo,gbc,4,1,1,1);
	     
	 gbc.insets= new Insets(0,3,1,5);   
	 gbc.weightx = 1.0;
	 GraphicUtil.gblAdd(panel,btnSearch,gbc,5,1,2,1);
	 panel.setBackground(deskColor);
	 return panel;    
	}

		/**
		 * One row of mode, text, expiry and tresuryIssuerCombo, with labels above expiry and
		 * issuer.
		 */
		protected JPanel createTSSearchPanel(){
	JPanel panel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc= new GridBagConstraints();

	panel.setLayout(gbl);

	gbc.insets= new Insets(0,3,1,5);   

	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;

	gbc.insets= new Insets(0,0,1,5);
	GraphicUtil.gblAdd(panel,lblExpiry,gbc,2,0,1,1);
	GraphicUtil.gblAdd(panel,lblIssuer,gbc,3,0,1,1);

	gbc.insets= new Insets(0,3,1,5);
	GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);
	gbc.insets= new Insets(0,0,1,5);   
	GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);
	GraphicUtil.gblAdd(panel,expiryDateField,gbc,2,1,1,1);            
	GraphicUtil.gblAdd(panel,tresuryIssuerCombo,gbc,3,1,1,1);
	      
	gbc.weightx = 1.0;
	gbc.insets= new Insets(0,3,1,5);
	GraphicUtil.gblAdd(panel,btnSearch,gbc,4,1,1,1);
	panel.setBackground(deskColor);
	return panel;    
		}

		/**
		 * Like the TS_INDEX layout with obbUnderlingCombo added in column 4; getSearchData reads
		 * obbIssuerCombo and obbUnderlingCombo for OB_INDEX.
		 */
		protected JPanel createOBBSearchPanel(){
	JPanel panel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc= new GridBagConstraints();

	panel.setLayout(gbl);

	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;

	gbc.insets= new Insets(0,0,1,5);
	GraphicUtil.gblAdd(panel,lblExpiry,gbc,2,0,1,1);
	GraphicUtil.gblAdd(panel,lblIssuer,gbc,3,0,1,1);
	GraphicUtil.gblAdd(panel,lblUnderLying,gbc,4,0,1,1);

	gbc.insets= new Insets(0,3,1,5);
	GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);
	gbc.insets= new Insets(0,0,1,5);   
	GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);
	GraphicUtil.gblAdd(panel,expiryDateField,gbc,2,1,1,1);            
	GraphicUtil.gblAdd(panel,obbIssuerCombo,gbc,3,1,1,1);
	GraphicUtil.gblAdd(panel,obbUnderlingCombo,gbc,4,1,1,1);
	      
	gbc.weightx = 1.0;
	gbc.insets= new Insets(0,3,1,5);
	GraphicUtil.gblAdd(panel,btnSearch,gbc,5,1,1,1);
	panel.setBackground(deskColor);
	return panel;    
		}

		/**
		 * Row 1 holds mode, text, expiry, mcwIssuerCombo, mcwUnderlingCombo and the button; rows 2
		 * and 3 add the subtype and market combos, which changeSearchPanel rebuilds before calling
		 * this.
		 */
		protected JPanel createCWSearchPanel(){
	   GridBagConstraints gbc= new GridBagConstraints ();
	   GridBagLayout gbl = new GridBagLayout();

	   JPanel panel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));  

	   panel.setLayout(gbl);
	  
	   gbc.fill = GridBagConstraints.NONE;
	   gbc.weightx = 0.0;
	   gbc.anchor = GridBagConstraints.WEST;
	  
	   gbc.insets= new Insets(0,0,1,5);
	   GraphicUtil.gblAdd(panel,lblExpiry,gbc,2,0,1,1);
	   GraphicUtil.gblAdd(panel,lblIssuer,gbc,3,0,1,1);  
	   GraphicUtil.gblAdd(panel,lblUnderLying,gbc,4,0,1,1);
	   
	   gbc.insets= new Insets(0,3,1,5);   
	   GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);
	   gbc.insets= new Insets(0,0,1,5);
	   GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);
	   GraphicUtil.gblAdd(panel,expiryDateField,gbc,2,1,1,1);            
	   GraphicUtil.gblAdd(panel,mcwIssuerCombo,gbc,3,1,1,1);
	   GraphicUtil.gblAdd(panel,mcwUnderlingCombo,gbc,4,1,1,1);
	   
	   gbc.weightx = 1.0;
	   gbc.insets= new Insets(0,3,1,0);   
	   GraphicUtil.gblAdd(panel,btnSearch,gbc,5,1,1,1);  
	  
	   gbc.insets= new Insets(0,5,1,5);
	   GraphicUtil.gblAdd(panel,lblType,gbc,0,2,1,1);  
	   GraphicUtil.gblAdd(panel,lblPlace,gbc,2,2,1,1);
	   
	   gbc.weightx = 1.0;
	   gbc.insets= new Insets(0,3,1,0);      
	   GraphicUtil.gblAdd(panel,typeCombo,gbc,0,3,2,1);
	   GraphicUtil.gblAdd(panel,placeCombo,gbc,2,3,1,1);     
		 panel.setBackground(deskColor);
	   return panel;
	 }


	 protected JPanel createOPSearchPanel(){
	   JPanel panel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	  
	   return panel;
	 }


	 /**
	  * Full layout: mode, text, expiry, market and instrument on row 1; subtype, issuer and a
	  * sub-panel with the underlying combo and search button on row 3, under labels on rows 0 and
	  * 2. panel2 is kept in a field so reloadLayout can recolour it.
	  */
	 protected JPanel createAdvancedSearchPanel(){
	   JPanel panel=	new JPanel();
	   GridBagLayout gbl = new GridBagLayout();
	   GridBagConstraints gbc= new GridBagConstraints();
	  
	   panel.setLayout(gbl);
	  
	   gbc.fill = GridBagConstraints.NONE;
	   gbc.weightx = 0.0;
	   gbc.anchor = GridBagConstraints.WEST;
	   
	   gbc.insets= new Insets(0,0,1,5);
	   GraphicUtil.gblAdd(panel,lblExpiry,gbc,2,0,1,1);
	   GraphicUtil.gblAdd(panel,lblPlace,gbc,3,0,1,1);
	   GraphicUtil.gblAdd(panel,lblInstrument,gbc,4,0,1,1);  
	       
	   gbc.insets= new Insets(0,3,1,5);   
	   GraphicUtil.gblAdd(panel,choiseCombo,gbc,0,1,1,1);
	
	   gbc.insets= new Insets(0,0,1,5);   
	   GraphicUtil.gblAdd(panel,symbolField,gbc,1,1,1,1);
	   GraphicUtil.gblAdd(panel,expiryDateField,gbc,2,1,1,1);         
	   GraphicUtil.gblAdd(panel,placeCombo,gbc,3,1,1,1);           
	   GraphicUtil.gblAdd(panel,instrumentCombo,gbc,4,1,1,1);

	   gbc.insets= new Insets(0,3,1,5);
	   GraphicUtil.gblAdd(panel,lblType,gbc,0,2,1,1);
	   gbc.insets= new Insets(0,0,1,5);
	   GraphicUtil.gblAdd(panel,lblIssuer,gbc,2,2,1,1);  
	   GraphicUtil.gblAdd(panel,lblUnderLying,gbc,3,2,1,1);  

	   gbc.insets= new Insets(0,3,1,5);                           
	   GraphicUtil.gblAdd(panel,typeCombo,gbc,0,3,2,1);
	   gbc.insets= new Insets(0,0,1,5);                           
	   GraphicUtil.gblAdd(panel,issuerCombo,gbc,2,3,1,1);  

	   panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	   panel2.setBackground(deskColor);
	   panel2.setLayout(new BorderLayout(10,0));
	   panel2.add(BorderLayout.WEST,underlingCombo);  
	   panel2.add(BorderLayout.CENTER,btnSearch);
	   gbc.weightx = 1.0;
	     GraphicUtil.gblAdd(panel,panel2,gbc,3,3,2,1);
	   panel.setBackground(deskColor);
	   return panel;
	}


	 	   		/**
	 	   		 * Clears the text fields and selects entry 0 of each combo, the blank entry where
	 	   		 * one exists; the null checks cover combos not yet created, such as placeCombo
	 	   		 * before the first createMarketCombo.
	 	   		 */
	 	   		protected void resetFields(){
	     if(symbolField!= null)
	 	symbolField.setText("");
	     if(choiseCombo!= null)
	 	choiseCombo.setSelectedIndex(0);
	     if(expiryDateField!= null)
					expiryDateField.setText("");
	     if(placeCombo!= null)
	 	placeCombo.setSelectedIndex(0);
	     if(instrumentCombo!= null)
	 	instrumentCombo.setSelectedIndex(0);
	     if(typeCombo!= null)
	 	typeCombo.setSelectedIndex(0);
	     if(issuerCombo!= null)
	 	issuerCombo.setSelectedIndex(0);
	     if(mcwIssuerCombo!= null)
	 	mcwIssuerCombo.setSelectedIndex(0);
	     if(futOtherIssuerCombo!= null)
	 	futOtherIssuerCombo.setSelectedIndex(0);
	     if(obbIssuerCombo != null) 
						obbIssuerCombo.setSelectedIndex(0);
	     if(tresuryIssuerCombo!= null)
	 	    tresuryIssuerCombo.setSelectedIndex(0);
	     if(underlingCombo!= null)
	 	    underlingCombo.setSelectedIndex(0);
	     if(mcwUnderlingCombo!= null)
	 	    mcwUnderlingCombo.setSelectedIndex(0);
	     if(futItaUnderlingCombo!= null)
	 	    futItaUnderlingCombo.setSelectedIndex(0);
	     if(futOtherUnderlingCombo!= null)
	 	    futOtherUnderlingCombo.setSelectedIndex(0);      
	     if(obbUnderlingCombo != null) 
					obbUnderlingCombo.setSelectedIndex(0);
	    }

		/**
		 * Builds the result table on a TableModelSorter whose header listener sorts the view;
		 * since view and model rows then differ, each handler converts rows before reading data.
		 * The table starts empty with a viewport as wide as all columns and 100 pixels tall.
		 */
		protected JScrollPane createTablePanel() {
			tableFormat = application.getTableFormat("Search");
			tableDataSource = new TableModelSorter(tableFormat, application
					.getDataFormat("StockAnag"), this.application);
			table = new DragMultiTable(tableDataSource, tableFormat, true,
		CustomTableCellRenderer.ALLOW_SELECTION, true);   
		 	((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);
		  table.setBackground(tableBGColor);
			table.setOddBgRowColor(tableODDBGColor);
			table.setForeground(tableFGColor); 
			table.setOddFgRowColor(tableODDFGColor);  
			table.setFont(contentFont);
			// Row height is the content font size plus 3; reloadGraphics applies the same rule.
			table.setRowHeight(contentFont.getSize()+3);
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
			table.getTableHeader().setBackground(headerBGColor);
			table.getTableHeader().setForeground(headerFGColor);         
			table.getTableHeader().setFont(headerFont);
			table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			table.setGridColor(headerBGColor);
			table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.WHITE));
			table.addMouseListener(popupListener);       
			table.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
						// Only left presses count, and with no data loaded the handler returns
						// before reading any row.
						if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					if(dataSource==null) {
						return;
					}
					int modelColumn=table.convertColumnIndexToModel(col);
					int modelRow= table.convertViewRowToModel(row);
					String columnName="";
						if(modelColumn>-1){
							columnName=tableFormat.getColumn(modelColumn).getColumnName();
		
							// double click on symbol or name opens the book
							if((columnName.equals("symbol")|| columnName.equals("name"))
							&& e.getClickCount()== 2){
							String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(0);
							String service = (String)dataSource.getRowData(modelRow).getFieldValue(17);
							if(service != null && service.equals("I")) {
								String symbol = (String)dataSource.getRowData(modelRow).getFieldValue(1);
								application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbol), application.getResourceString("WARNING_LABEL"));
							} else if(instrumentId!= null){
								// Same argument list as the popup's book action; only the
								// instrument id differs.
								Object[] params = {application, instrumentId, new Integer(5), 0, false, null, null, null, null, null};
								detachOrderEntry.setConstructorParameters(params);
								detachOrderEntry.perform();
							}  
						}
					}
						}
				}
			});   
			// Hand cursor over the symbol, name and quantity columns; setCursor here is the
			// window's, since the adapter has none of its own.
			table.addMouseMotionListener(new MouseMotionAdapter(){
				public void mouseMoved(MouseEvent e){
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int visibleColumn=table.convertColumnIndexToModel(col);
					String columnName="";
					if(visibleColumn>-1){
							columnName=tableFormat.getColumn(visibleColumn).getColumnName();
							if(columnName.equals("symbol")|| columnName.equals("name") ||	columnName.equals("quantity")){
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
							}else {
									setCursor(Cursor.getDefaultCursor());
							}
						}
				}
			});

			
			// Connects the data source to the table before the empty data set is loaded.
			tableDataSource.setTable(table);
			tableDataSource.setData(null);
	
			tableScrollPane = new JScrollPane(table);
			tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
			tableScrollPane.setBackground(confBgColor);
			tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
			tableScrollPane.getViewport().setBackground(bgColor);
	
			table.setPreferredScrollableViewportSize(
					new Dimension(table.getRealPreferredSize().width, 100));
			
			return tableScrollPane;
		}
		  
	/**
	 * Runs on the worker thread started by a search event. Code 666910 from getSearchData carries
	 * a ready message in its first parameter, the too-long text warnings; other
	 * ApplicationException codes are shown as an expiry-date warning. An IWException from refresh
	 * goes to application.handleException after the catch blocks.
	 */
	private void searchAction() {
		Exception e = null;
	 	ClientStockSearchData dataSearch = null; 
		try {
			dataSearch = getSearchData();  
			refresh(dataSearch);
			
		} catch (IWException ex) {
			e = ex;
		   

		} catch (ApplicationException aex) {
			if (aex.getErrorCode() == 666910L) {
				application.showMessageDialog( (String) aex.getErrorParameters()[0], application.getResourceString("WARNING_LABEL"));
			} else {
   			String txt = application.getResourceString("CC_expiryDate");
				application.showMessageDialog(application.getResourceStringParameter("DATE2_WARNING", txt), application.getResourceString("WARNING_LABEL"));
			}
		}
		if (e != null) {
				application.handleException(e);
		}
	}
	 
	/**
	 * Switches to the CW or options tab, which builds that tab's widgets, then fills them from the
	 * underlying's record; nothing more happens when the id has no record.
	 */
	public void searchByUnderlying(String underlyingId, boolean isCw){
		JComponent c = isCw ? (JLabel)tabs.get(LONG_CW_LABEL) : (JLabel)tabs.get(OPTIONS_LABEL);      
		setTabSelection(c);
		DataI anag =  application.getStockAnagManager().getRowAnagFromInstrumentId(underlyingId);
		if(anag!=null) {
			if(isCw) {
			    // Field 6 holds the underlying name, trimmed before matching against
			    // mcwUnderlingCombo.
			    String underlyingname =  (String) anag.getFieldValue(6);
			    underlyingname = underlyingname != null ? underlyingname.trim() : null;
			    if (underlyingname != null) {    
						mcwUnderlingCombo.setSelectedItem(underlyingname);
						// retry without the trailing dot when the name is not in the list
						if (!mcwUnderlingCombo.getSelectedItem().equals(underlyingname) && underlyingname.endsWith(" .")) { 
							    // Example: ACME . drops its last character and the trim leaves
							    // ACME, which is tried again.
							    underlyingname = underlyingname.substring(0, underlyingname.length()-1).trim();
							    mcwUnderlingCombo.setSelectedItem(underlyingname);
						}
						// The search starts only when the combo now holds the name, so an unknown
						// underlying leaves the tab open with no query.
						if (mcwUnderlingCombo.getSelectedItem().equals(underlyingname)) {
							Runnable run = new Runnable () {
								public void run() {
									searchAction();
								}
							};
							new Thread(run).start();
						}
				  }
				} else {
				    // For options, the underlying's symbol from field 1 goes to the option finder
				    // created by the tab switch above.
				    String symbol = (String) anag.getFieldValue(1);
				    optionFinderPanel.serchByUnderLying(symbol);        
			  }
		}
			      
	}
	     
	/**
	 * Clears the table and returns the text fields and every combo to their first entry.
	 */
	public void reload(){
			tableDataSource.setData(null);
	
			symbolField.setText("");
			choiseCombo.setSelectedIndex(0);
			placeCombo.setSelectedIndex(0);
			instrumentCombo.setSelectedIndex(0);
			typeCombo.setSelectedIndex(0);
			underlingCombo.setSelectedIndex(0);
			mcwUnderlingCombo.setSelectedIndex(0);        
			futItaUnderlingCombo.setSelectedIndex(0);   
			futOtherUnderlingCombo.setSelectedIndex(0);         
			obbUnderlingCombo.setSelectedIndex(0);
			issuerCombo.setSelectedIndex(0);
			mcwIssuerCombo.setSelectedIndex(0);
			futOtherIssuerCombo.setSelectedIndex(0);
			obbIssuerCombo.setSelectedIndex(0);
			tresuryIssuerCombo.setSelectedIndex(0);
			expiryDateField.setText("");
	}
		
	 /**
	  * Shows the wait cursor, searches and loads the result into the table; on IWException the
	  * table is cleared with null and the cursor restored before the exception is rethrown. A
	  * missing or empty result shows the no-data message.
	  */
	 protected void refresh(ClientStockSearchData dataSearch) throws IWException {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));   
	  ArrayTableData anagData  = null;
	  IWException exception = null;
	  try {  
	    anagData = stockAnagManager.search(dataSearch);
			} catch (IWException e) {
			  anagData = null;
	    exception = e;
	  }
	  tableDataSource.setData(anagData);
    this.setCursor(Cursor.getDefaultCursor() );
	
		if (exception != null) {
				throw exception;
		}
	  	if (anagData == null || anagData.getRowCount() == 0 ){
	    	application.showMessageDialog(application.getResourceString("NO_DATA_FOUND_WARNING"), application.getResourceString("WARNING_LABEL"));
	  	}
	}


		/**
		 * Collects the filters of the active tab. Typed text goes to the one field chosen by
		 * choiseCombo, and blank text sends no text filter; alpha codes over 16 characters and
		 * ISIN codes over 12 throw code 666910 with a message.
		 */
		protected ClientStockSearchData getSearchData() throws ApplicationException {
			ClientStockSearchData dataSearch = new ClientStockSearchData();
	
			String value;
			value = symbolField.getText();
			if (value != null && value.trim().length() != 0) {
			  int i = choiseCombo.getSelectedIndex();
					if (i == 0) {
							dataSearch.setName(value.trim());
					} else if (i == 1) {
							dataSearch.setSymbol(value.trim());
					} else if (i == 2) {
							dataSearch.setAlphaCode(value.trim());
							// Length is measured after trimming; example: a 17-character alpha
							// code fails, one of 16 passes.
							if (value.trim().length() > 16) {
							  String e[]=new String[1];
							  e[0]=application.getResourceStringMultiParameter("TOO_LONG_NAME_WARNING", new Object[]{"AlphaCode", "16"});
							  throw new ApplicationException(666910L, new Object[] {e[0]});
							}
					} else if (i == 3) {                
							dataSearch.setIsinCode(value.trim());
							if (value.trim().length() > 12) {
							   String e[]=new String[1];
							   e[0]=application.getResourceStringMultiParameter("TOO_LONG_NAME_WARNING", new Object[]{"Isin", "12"});
							   throw new ApplicationException(666910L, new Object[] {e[0]});
							}
					}
			}
	
			// Each getter returns null when its combo shows the blank entry, and the active tab
			// decides which combo is read.
			dataSearch.setPlace(getMarketValue());
			dataSearch.setType(getInstrumentValue());
			dataSearch.setSubtype(getSubTypeValue());    
	
			int index = 0;
			value = null;
			// Underlying combos keep list order behind a blank, so index 3 maps to row 2 of the
			// list returned by the same manager call; that list must still be in the order the
			// combo was built from.
			if (searchType == CW_INDEX) {
					index = mcwUnderlingCombo.getSelectedIndex();
					if (index != 0) {
							value = stockAnagManager.getCoveredWarrantUnderlyingsList()[index - 1][0];
							dataSearch.setUnderlying(value);
					}
					value = null;
			} else if (searchType == FUIT_INDEX) {
					index = futItaUnderlingCombo.getSelectedIndex();
					if (index != 0) {
							value = stockAnagManager.getFutItaUnderlyingsList()[index - 1][0];
							dataSearch.setUnderlying(value);
					}
				value = null;
			} else if (searchType == FUES_INDEX) {
					index = futOtherUnderlingCombo.getSelectedIndex();
					if (index != 0) {
							value = stockAnagManager.getFutOtherUnderlyingsList()[index - 1][0];
							dataSearch.setUnderlying(value);
					}
					value = null;
			} else if (searchType == OB_INDEX) {   
					index = obbUnderlingCombo.getSelectedIndex();
					if (index != 0) {
							value = stockAnagManager.getObbUnderlyingsList()[index - 1][0];
							dataSearch.setUnderlying(value);
					}
		 		 value = null;       
			} else if (searchType == ADV_INDEX) {
					index = underlingCombo.getSelectedIndex();
					if (index != 0) {
			    value = stockAnagManager.getUnderlyingsList()[index - 1][0];
					dataSearch.setUnderlying(value);
				}
					value = null;
			}   
	
			// Expiry applies to every tab except AZIT_INDEX and AZES_INDEX; check() validates the
			// text and a null date sends no filter.
			if (searchType != AZIT_INDEX && searchType != AZES_INDEX) {
					expiryDateField.check();
					java.util.Date date = expiryDateField.getDate();
					if (date!= null) {
							dataSearch.setExpiryDate(date);
				}
			}
	
			value = null;
			// Issuer uses the same blank-plus-list mapping; tabs without an issuer combo send
			// none.
			if (searchType == ADV_INDEX) {
					index = issuerCombo.getSelectedIndex();
					if (index != 0) {
							value = stockAnagManager.getIssuersList()[index - 1][0];
							dataSearch.setIssuer(value);
					}
		 } else if (searchType == CW_INDEX) {
					index = mcwIssuerCombo.getSelectedIndex();
					if (index != 0) {
			    value = stockAnagManager.getCoveredWarrantIssuersList()[index - 1][0];
				dataSearch.setIssuer(value);
			}
			} else if (searchType == FUES_INDEX) {
					index = futOtherIssuerCombo.getSelectedIndex();
					if (index != 0) {
							value = stockAnagManager.getFutOtherIssuersList()[index - 1][0];
							dataSearch.setIssuer(value);
					}
			} else if (searchType == TS_INDEX) {
					index = tresuryIssuerCombo.getSelectedIndex();
					if (index != 0) {
			    value = stockAnagManager.getTresuryIssuersList()[index - 1][0];
				dataSearch.setIssuer(value);
				}    
			} else if (searchType == OB_INDEX) {
					index = obbIssuerCombo.getSelectedIndex();
					if (index != 0) {
			    value = stockAnagManager.getObbIssuersList()[index - 1][0];
						dataSearch.setIssuer(value);
					}
			}

			return dataSearch;
		 
		}
		 
	 /**
	  * ADV_INDEX maps the combo position through typeIndeces minus the blank; futures and option
	  * tabs have no blank, so the mapped position is used as is; other listed tabs send fixed type
	  * strings from resources or the manager, and AZIT_INDEX sends null.
	  */
	 public String getInstrumentValue() {
	   String value = null;
	   if (searchType == ADV_INDEX) {
			 int index = instrumentCombo.getSelectedIndex();
			 if (index != 0) { 
			   value = stockAnagManager.getInstrumentsTypesList()[typeIndeces[index]-1][0];
	   }  
	   } else if (searchType == OB_INDEX) {
			 value = application.getResourceString("OB_TYPE_STRING");
	   } else if (searchType == TS_INDEX) {
	     value = application.getResourceString("TRESURY_TYPE_STRING");           
	   } else if (searchType == AZES_INDEX) {
			 value = application.getResourceString("AZ_TYPE_STRING");
		 } else if (searchType == CW_INDEX) {
		 	 value = stockAnagManager.CW_TYPE_STRING;    
		 } else if (searchType == FUIT_INDEX || searchType == FUES_INDEX) {
	       int index = instrumentCombo.getSelectedIndex();
	       value = futuresTypes[typeIndeces[index]][0];  
	   } else if (searchType == OP_INDEX) {
	       int index = instrumentCombo.getSelectedIndex();
	       value = optionTypes[typeIndeces[index]][0]; 
	   }
	   return value;
	 }

	 /**
	  * ADV_INDEX and CW_INDEX map the picked subtype through subTypeIndeces minus the blank and
	  * send nothing for the blank; tabs not listed send null.
	  */
	 public String getSubTypeValue() {
	  	String value = null;
	   if (searchType == ADV_INDEX){
			 int index = typeCombo.getSelectedIndex();
			 if (index != 0) {
	       value = allSubTypes[subTypeIndeces[index]-1][0];
	       }
	   } else if (searchType == CW_INDEX) {
	       int index = typeCombo.getSelectedIndex();
	       if (index != 0) {
	         value = cwSubtype[subTypeIndeces[index]-1][0];
	       }
	   }    else if (searchType == OP_INDEX) {
	       int index = typeCombo.getSelectedIndex();
	       value = optionSubType[subTypeIndeces[index]][0];
	   }
	   return value;
	 }


	/**
	 * Combo texts from a manager list: a blank first entry, then column 1 of each row in order.
	 * Example: rows X1 Alpha and X2 Beta give blank, Alpha, Beta.
	 */
	protected String[] getDescriptions ( String[][] result){
		String[] description = new String[result.length + 1];
		description[0] = "";
		for (int i = 1; i < description.length; i++) {
		 	description[i] = result[i - 1][1];
		}
		return description;
	}

	/**
	 * ADV_INDEX and FUES_INDEX treat index 0 as no market and subtract the blank; OP_INDEX and
	 * AZES_INDEX have no blank and always send a market; AZIT_INDEX and FUIT_INDEX send fixed
	 * codes; CW_INDEX handles the SEDEX entry.
	 */
	public String  getMarketValue(){
		 String value = null;
		 if (searchType == ADV_INDEX) {
		 	 int index = placeCombo.getSelectedIndex();
		 	 if (index != 0) {
		  	value = allMarkets[marketIndeces[index]-1][0];
		 	}
		 } else if (searchType == OP_INDEX) {
		       int index = placeCombo.getSelectedIndex();
		       value = derMarket[marketIndeces[index]][0];
		 } else if (searchType == AZES_INDEX) {
		       int index = placeCombo.getSelectedIndex();
		       value = esteroMarkets[marketIndeces[index]][0];
		 } else if (searchType == FUES_INDEX) {
		       int index = placeCombo.getSelectedIndex();
		       if (index != 0) {
		         value = derEsteroMarket[marketIndeces[index]-1][0];
		       }
		 } else if (searchType == AZIT_INDEX) {
		       value = "MTA";
		 } else if (searchType == CW_INDEX) {
		 	       int index = placeCombo.getSelectedIndex();
		 	       if (index != 0) {
		 	         // entry 1 is the SEDEX item added before the foreign markets
		 	         if (marketIndeces[index] == 1) {
		 	          	value = "MCW";
		 	         } else {
		 	          	// Other CW positions skip both the blank and the SEDEX entry, hence the
		 	          	// minus 2.
		 	          	value = esteroMarkets[marketIndeces[index]-2][0];
		 	         }
		 	         
		 	       }
		 } else if (searchType == FUIT_INDEX) {
		 	       value = "DER";   
		 } else if (searchType == CW_INDEX) {   
		 	       value = "MCW";
		 }
	
		 return value;
	}
	
	
	/**
	 * Linking goes to the option finder only while its tab is active; other tabs ignore it.
	 */
	public void addLinkedWindow(InternalWindowDropTarget lw) {
		if (searchType == OP_INDEX && optionFinderPanel != null) {
			optionFinderPanel.addLinkedWindow(lw);
		}
	}

	/**
	 * Null unless the options tab is active.
	 */
	public Color getLinkColor(){
		Color c = null;
		if (searchType == OP_INDEX && optionFinderPanel != null) {
			c = optionFinderPanel.getLinkColor();	
		}
		return c;
	}
	
	/**
	 * Re-reads the Cerca table graphic and applies it to table and header. When the content font
	 * size changed and the window is not maximized, the window scales by new size over old;
	 * example: 400 by 300 at size 10 becomes 480 by 360 at size 12, which setSize may still cap.
	 * Open finders are refreshed too.
	 */
	public void reloadGraphics(){
		tableGraphics = application.getFontsColors().getTableGraphic("Cerca");
	  tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();   
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();  
		headerMiddleBGColor = tableGraphics.getMiddleHBG();     
		headerFGColor = tableGraphics.getHFG();   
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont(); 
			
 		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);   
		table.setOddFgRowColor(tableODDFGColor);   
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
  	table.setGridColor(headerBGColor);
  	table.setFont(contentFont);
	  table.setRowHeight(contentFont.getSize() + 3);  
		table.getTableHeader().setFont(headerFont);					
			
		if (!isMaximum() && oldFontSize != contentFont.getSize()) {
				Dimension oldDimension = this.getSize();
				Double h = oldDimension.getHeight() * contentFont.getSize() / oldFontSize;
				Double w = oldDimension.getWidth() * contentFont.getSize() / oldFontSize;
				this.setSize(new Dimension(w.intValue(),h.intValue()));
			
		}
	     
			// Stored after scaling so the next change scales from this size.
			oldFontSize =  contentFont.getSize();       	     
		if (cwFinderPanel != null) {
				cwFinderPanel.reloadGraphics();     
		}     
		if (forexFinderPanel != null) {
				forexFinderPanel.reloadGraphics();     
		}
		if (optionFinderPanel != null) {
			optionFinderPanel.reloadGraphics();     
		}
	  // Gives the settings window the newly read graphics object.
	  confAction.setConstructorParameters(new Object[]{application,tableGraphics, "Cerca",  null, "Cerca"});
	}   

	public String getHelpName() {
		return "cerca_(crc)_(f11).htm";
	}


	/**
	 * Takes an instrument id that may be followed by a bar and more text, so ABC|X becomes ABC;
	 * ids beginning with $ are ignored. On the options tab the id goes to the finder; elsewhere
	 * the symbol from field 1 of its record is written into the text field, and nothing happens
	 * without a record.
	 */
	public void addItem(String instrumentId) {
		for (int i = 0; i < instrumentId.length(); i++) {
	      if (instrumentId.charAt(i) == '|') {
	          instrumentId = instrumentId.substring(0, i);
	          break;
	      }
		} 
		if (instrumentId.startsWith("$")) {
		  return;
		}      
		if (searchType == OP_INDEX && optionFinderPanel != null) {
	      optionFinderPanel.addItem(instrumentId);
		} else if (symbolField != null) {
			DataI anag =  application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
			if (anag != null) {
					symbolField.setText((String)anag.getFieldValue(1));
			}
		}
	}



	/**
	 * Highlighting is forwarded only while the options tab is active.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	
				if (searchType == OP_INDEX && optionFinderPanel!= null) {
	         optionFinderPanel.setHighlighterEnabled(flag, mono);
				}
	}


	/**
	 * Forwards only when the option finder exists.
	 */
	protected void closeSplashWindow() {
		if (optionFinderPanel != null) {
			optionFinderPanel.closeSplashWindow();
		}
	}

	/**
	 * Releases the active finder and drops the reference, calls the table's own onClose, and
	 * unhooks the shared search listener from the field, button and expiry field.
	 */
	public void onClose(){     
		if (searchType == OP_INDEX) {  
			optionFinderPanel.onClose();
			mainPanel.remove(optionFinderPanel);          
			optionFinderPanel = null;
		} else if (searchType == QUICKCW_INDEX) {  
			cwFinderPanel.onClose();    
			mainPanel.remove(cwFinderPanel);
			cwFinderPanel = null;
		}
		table.onClose();
		symbolField.removeActionListener(searchActionListner);  
		btnSearch.removeActionListener(searchActionListner);  
		if (expiryDateField != null) {
			expiryDateField.removeActionListener(searchActionListner);   
		}     
	}   

	/**
	 * Together with the next two methods these describe the window's stored arguments: a single
	 * Application, given as a null slot by default and as appl when saved. windowInfo is not read,
	 * so the arguments match SearchTabsWindow(Application), which opens on the tab from
	 * defaultSearchTab.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] {  
		  null};
	}
	
	public static Class[] getConstructorParamClasses() {
			return new Class[]{Application.class};   
	}
	
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[] {appl};
	}

	
	/**
	 * Popup action that gathers the instrument ids from field 0 of all selected rows, converting
	 * each view row to the model, and opens a WatchlistEditor with them. Does nothing when no data
	 * is loaded; show() disables it when no row is selected.
	 */
	public class AddItemsAction extends ActionTemplate {   
	
		public AddItemsAction(String name) {
			super(name, SearchTabsWindow.this.application);
		}     
	
		public void actionPerformed(ActionEvent e) {
		 TableDataI data = tableDataSource.getDataSource();
		 if (data != null) {
		  int[] rows = table.getSelectedRows();    
		  String[] instruments = new String[rows.length];
		  int row;
		  for (int i=0; i < rows.length; i++) {
		    row = table.convertViewRowToModel(rows[i]);
		    instruments[i] = (String)data.getRowData(row).getFieldValue(0);
		  }
		  DetachInternalWindowAction showWlEditorAction = new DetachInternalWindowAction(
		          "WatchlistEditor", application, WatchlistEditor.class,
		          new Class[] { Application.class, String[].class });
		  showWlEditorAction.setConstructorParameters(new Object[] {
		          application, instruments});
		  showWlEditorAction.actionPerformed(e);  
		 }
		}  
	} 

	/**
	 * Re-reads the application colours and applies them to fields, combos, panels, labels and
	 * tabs, rebuilds the search button's UI and the toolbar border, then lets open finders reload
	 * theirs.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
	  deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		fgColor = application.getForegroundColor();
  
			symbolField.setOutBorderColor(deskColor);
			choiseCombo.setOutlineBackground(deskColor);   
			expiryDateField.setOutBorderColor(deskColor);
			searchPanel.setBackground(deskColor);   
		filterPanel.setBackground(deskColor);
		mainPanel.setBackground(bgColor);         
			toolbar.setBackground(deskColor);   
		tableScrollPane.setBackground(bgColor);
			tableScrollPane.getViewport().setBackground(bgColor);
		
			lblPlace.setForeground(fgColor);
			lblInstrument.setForeground(fgColor);
			lblType.setForeground(fgColor);
			lblExpiry.setForeground(fgColor);
			lblIssuer.setForeground(fgColor);
			lblUnderLying.setForeground(fgColor);
			if (emptyPanel != null) {
				emptyPanel.setBackground(deskColor);
			} 
			if (emptyPanel1 != null) {
				emptyPanel1.setBackground(deskColor); 
			}
		choiseCombo.setOutlineBackground(deskColor);
		if (placeCombo != null) {
				placeCombo.setOutlineBackground(deskColor);
			}
			instrumentCombo.setOutlineBackground(deskColor);
			typeCombo.setOutlineBackground(deskColor);
			underlingCombo.setOutlineBackground(deskColor);
			mcwUnderlingCombo.setOutlineBackground(deskColor);
			futItaUnderlingCombo.setOutlineBackground(deskColor);
			futOtherUnderlingCombo.setOutlineBackground(deskColor);
			obbUnderlingCombo.setOutlineBackground(deskColor);
			issuerCombo.setOutlineBackground(deskColor);
			mcwIssuerCombo.setOutlineBackground(deskColor);
			futOtherIssuerCombo.setOutlineBackground(deskColor);
			tresuryIssuerCombo.setOutlineBackground(deskColor);
			obbIssuerCombo.setOutlineBackground(deskColor);
	
		// A new RoundButtonUI is created and installed so the button's outer border follows the
		// new desk colour.
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnSearch);
	  ui.setOutBorderColor(deskColor);
	  ui.setMidleColor(Color.white);
	  btnSearch.setUI(ui);    
		
		createRelativeBorder();
		// Every toolbar child is a GradientTabLabel from createUpToolbar, which the cast needs;
		// each tab is reset to the deselected colour and the selected tab set back to fgColor.
		Component[] comps = toolbar.getComponents();
		for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				comps[i].setForeground(deselTabColor); 
				((GradientTabLabel)comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 90));
				if (selectedTab != null) {
						selectedTab.setForeground(fgColor);
				}     
		}
		
		if (optionFinderPanel != null) {
				optionFinderPanel.reloadLayout();
		}
		if (cwFinderPanel != null) {
				cwFinderPanel.reloadLayout();
		}      
		if (forexFinderPanel != null) {
				forexFinderPanel.reloadLayout();
		}
		if (panel2 != null) {
		  panel2.setBackground(deskColor);   
		}
		// invalidate and validate lay the window out again with the new settings.
		invalidate();
		validate();  
	 }
	}
