/*
 * Shows a live table of instrument ticks that reach a new high or low, compared against a chosen
 * period that is picked in a combo box at the top of the window. The constructor resolves the
 * instrument list, builds the table, combo and popup menu, and calls reloadFilterList, which asks
 * the manager to subscribe TickerListenerInstr for the listed instruments. Each tick reaches
 * TickerListenerInstr.update, which, for periods other than Intraday, checks it against
 * instrumentMap; setSelectedPeriod fills that map in a background worker. The loading and
 * selectedPeriodLoading flags make the listener drop ticks while the list or the period is being
 * reloaded. onClose saves the filter and unsubscribes the listener.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.InstrumentDetail;
import it.milevo.app.redux.application.bean.PeriodEnum;
import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;
import it.milevo.app.redux.application.bean.TickerMmTableGraphic;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsTickerMmChooserWindow;
import it.milevo.app.redux.application.config.OnTickersInstrumentsSaved;
import it.milevo.app.redux.application.config.TickerMaxMinInstrMktFilterWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundComboBoxRender;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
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
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;

public class TickerMaxMinInstrWindow extends InternalWindowDropTarget {

	private static final long serialVersionUID = 1L;

	/**
	 * Row count of the empty ticker template; it is read only the first time reloadFilterList
	 * finds emptyTicker null, so changing it afterwards has no effect.
	 */
	public int ROW_NUM = 50;
	
	/**
	 * Localized label compared against Alert column values by the renderer to pick the max
	 * foreground colour; MIN does the same for the min colour.
	 */
	private String MAX;

	private String MIN;

	protected Application application;

	protected Table table;

	protected TableDataSource tableDataSouce;

	protected TableFormat tableFormat;

	protected DataFormat dataFormat;

	/**
	 * Working table contents, cloned from emptyTicker on every reloadFilterList; the listener
	 * inserts accepted ticks here and then pushes it to the data source.
	 */
	protected UpdatableTableData tickerData;

	/**
	 * Template fetched once from the manager and never modified; each reload clones it, so the
	 * table restarts with ROW_NUM empty rows.
	 */
	protected TableDataI emptyTicker;

	protected TickerListenerInstr tickerListenerInstr;

	protected JPopupMenu popup;

	protected PopupListener popupListenerInstr;

	protected JPanel mainPanel;

	protected JPanel topPanel;

	protected JScrollPane scrollPane;

	protected JComboBox comboBox;
	
	JMenuItem mktFilterItem;
	
	protected Color bgColor;

	protected Color confBgColor;

	protected Color fgColor;

	protected Color confFgColor;

	protected Font df;
	
	/**
	 * Variabili per settaggio Tabella
	 */
	protected TickerMmTableGraphic tableGraphics;

	protected Color contentBGColor;

	protected Color contentOddBGColor;

	protected Color contentFGColor;

	protected Color contentOddFGColor;

	protected Color headerBGColor;

	protected Color headerMiddleBGColor;

	protected Color headerFGColor;

	protected Font contentFont;

	protected Font headerFont;

	/**
	 * Content font size at the last layout, used as the divisor when reloadGraphics scales the
	 * window to a new font size.
	 */
	protected int oldFontSize;
	/**
	 *  Azioni
	 */
	protected CheckDetachInternalWindowAction detachOrderEntry;
	
	protected DetachSingleInternalWindowAction confAction;

	protected DetachSingleInternalWindowAction mktFilterAction;
	
	protected CopyTextAction copyAction;
	
	protected PeriodEnum defaultPeriod = PeriodEnum.Intraday;
	
	/**
	 * Updated only in the worker's doAfter, so while a period is loading it still holds the
	 * previous period.
	 */
	protected PeriodEnum selectedPeriod;
	
	/**
	 * True while reloadFilterList changes subscriptions; both flags make the listener ignore ticks
	 * and make addItem refuse new instruments.
	 */
	protected boolean loading = false;
	
	protected boolean selectedPeriodLoading = false;
	
	/**
	 * Upper bound on list size that addItem checks against, taken from the user manager.
	 */
	private int maxInstruments;
	
	/**
	 * Gestione Lista di Filtri Static e Dynamic
	 */
	protected TickerMaxMinInstrFilterConfig filterConfig;
	
	/**
	 * Per-instrument detail for the selected non-Intraday period, keyed by instrument id;
	 * setSelectedPeriod replaces the whole map, and it is empty when the load is skipped.
	 */
	Map<String, InstrumentDetail> instrumentMap = new HashMap<String, InstrumentDetail>();
	
	/**
	 * Costruttore 
	 * 
	 * @param appl
	 *            {@link Application}
	 * @param periodCode
	 *            codice del periodo selezionato
	 */
	public TickerMaxMinInstrWindow(Application appl, String periodCode) {
		super(appl, "TickerMaxMinInstr", "", "TickerMaxMinInstr", true, true, true, true);
		this.application = appl;
		//inizializzazione filterConfig
		filterConfig = appl.getTickerMaxMinInstrManager().getFilterConfig();
		// With no saved list, the first static list becomes both the default list and the saved
		// list.
		if (filterConfig.getSavedList() == null) {
			//settaggio default prima lista static
			filterConfig.setDefaultList(filterConfig.getStaticLists()[0]);
			filterConfig.setSavedList(filterConfig.getDefaultList());
		} else {
			filterConfig.setSavedList(filterConfig.getSavedList());
		}
	
		String listName = filterConfig.getSavedList();
		//gestione delle liste DYNAMIC
		String[] tickerListNames = appl.getTickerMaxMinInstrManager().getTickerInstrumentNames();
		// Only dynamic lists are deduplicated and capped; a static list keeps the names exactly as
		// the manager returned them.
		if (filterConfig.isDynamicList(listName)) {
			tickerListNames = getWithoutDuplicates(tickerListNames);
			// Above 100 unique names the user is warned and only the first 100 are kept; for
			// example, 130 unique names leave 100, in the set's iteration order.
			if(tickerListNames.length>100) {
				application.showMessageDialog(application.getResourceStringParameter("CODE9_WARNING", ""),
						application.getResourceString("WARNING_LABEL"));
				tickerListNames = getSlicedInstrListArray(tickerListNames);
			}		
			// Stores the trimmed names back under the list name, so the saved list matches what is
			// subscribed.
			filterConfig.updateList(listName, tickerListNames);
		}
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		maxInstruments = application.getUserManager().getMaxNumberOfItemsForWL();
		MAX = application.getResourceString("MAX_LBL");
		MIN = application.getResourceString("MIN_LBL");
		dataFormat = appl.getDataFormat("TickerMaxMin");
		tableFormat = appl.getTableFormat("TickerMaxMinInstr");
		//grafica dell'utente, altrimenti copia di quella di default
		tableGraphics = (TickerMmTableGraphic) appl.getFontsColors().getTableGraphic("TickerMaxMinInstr");
		// Without a user graphic, a clone of the default one is registered for the user, so later
		// font and colour edits change the user copy and not the defaults.
		if (tableGraphics == null) {
			tableGraphics = (TickerMmTableGraphic) appl.getDefaultFontsColors()
                    .getTableGraphic("TickerMaxMinInstr").clone();
			appl.getFontsColors().addTableGraphic("TickerMaxMinInstr",tableGraphics);
		}
		
		tickerListenerInstr = new TickerListenerInstr();
		
		int maxBook = appl.getUserManager().getMaxNumberOfBook();
		// The book action stops opening windows once maxBook are open and shows the warning with
		// that number.
		detachOrderEntry = new CheckDetachInternalWindowAction(
				application.getResourceString("BOOK_LABEL"), appl,
				OrderEntryWindow.class, null, OrderEntry.class, maxBook,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING",maxBook));
		
		mainPanel = GraphicUtil.createPanelWithInsets();
		mainPanel.setLayout(new BorderLayout(0, 0));
		add(mainPanel);

		topPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 5, 3, 1));
		topPanel.setBackground(bgColor);
		topPanel.setLayout(new BorderLayout(0, 0));
		
		//ComboBox per Scelta del periodo
		comboBox= new RoundComboBox( PeriodEnum.values(),
				bgColor,new PeriodRoundComboBoxRender(application));		
		//inizializzazione SelectedPeriod	
		if(periodCode != null && !periodCode.isEmpty())
		{
			// An unknown or empty code leaves selectedPeriod null, and the next check falls back
			// to Intraday.
			selectedPeriod = PeriodEnum.getByCode(periodCode);
		}
		if(selectedPeriod==null)
		{
			selectedPeriod = defaultPeriod;
		}
		// Must run before the combo listener and reloadFilterList, because both use table and
		// tableDataSouce.
		createTable();
			
		((RoundComboBox) comboBox).setBorder(BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		
		// A combo change starts the background period load; selectedPeriod itself changes only
		// when that load finishes.
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("COMBO BOX CHANGED :  " + comboBox.getSelectedItem());
				setSelectedPeriod((PeriodEnum) comboBox.getSelectedItem());	
				comboBox.transferFocus();

			}
		});	
	
		topPanel.add(comboBox, BorderLayout.BEFORE_LINE_BEGINS);
		
		mainPanel.add(topPanel, BorderLayout.PAGE_START);
			
		if(tickerListNames != null)
		{
			// Passes the whole list as added with nothing removed; reloadFilterList also selects
			// the period again, so the period data is loaded for these instruments.
			reloadFilterList(new String[0], tickerListNames);
		}
		else{
			reloadFilterList(new String[0], appl.getTickerMaxMinInstrManager().getTickerInstrumentNames());
		}
		
		popup = new JPopupMenu() {
			// Closes the window's splash window before the menu appears.
			public void show(Component invoker, int x, int y) {
				application.getWindowsManager().removeAndCloseSplashWindow(
						TickerMaxMinInstrWindow.this);
				super.show(invoker, x, y);
			}
		};
		
		popupListenerInstr = new PopupListener(popup);
		
		createPopupMenu();
		//Mettere il listener
		table.addMouseListener(popupListenerInstr);	
		// A double left click on a real row opens a book window for the instrument id in field 0;
		// the view row is converted because the table may be sorted, and EmptyValue placeholder
		// rows are ignored.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int row = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSouce.getDataSource();
					if (row >= 0 && dataSource != null) {
						int modelRow = table.convertViewRowToModel(row);
						if (e.getClickCount() == 2) {
							Object object = dataSource.getRowData(modelRow).getFieldValue(0);
							if(object instanceof EmptyValue){
								return;
							}else{
								String instrumentId = (String) object;
								if (instrumentId != null) {
									Object[] params = { application, instrumentId,
											new Integer(5), 0, false, null, null, null, null, null };
									detachOrderEntry.setConstructorParameters(params);
									detachOrderEntry.perform();
								}
							}
						}
					}
				}
			}
			
		});
		getContentPane().add(mainPanel);

		pack();

		initDropTarget(this);
		// The title ends with the name of the list being shown; the filter callback updates it
		// when another list is saved.
		setTitle(application.getResourceString("TICKERMMINSTRTITLE_LBL")+" - "+ listName);
	}
	
	/**
	 * Removes duplicate ids through a HashSet, so the result order is not the input order; for
	 * example, {A, B, A} gives two entries in hash order.
	 */
	private String[] getWithoutDuplicates (String[] tickerListNames){
		Set<String> strs = new HashSet<String>();
		for (String s : tickerListNames) {
		strs.add(s);
		}
		return strs.toArray(new String[strs.size()]);
	}
	
	/**
	 * Keeps the first 100 entries, so the input must hold at least 100; the constructor calls it
	 * only when there are more than 100.
	 */
	private String[] getSlicedInstrListArray(String[] tickerListNames){
		String[] tickerListNamesAppoggio = tickerListNames;
		tickerListNames = new String[100];
		for(int i=0; i<100; i++) {
			tickerListNames[i] = tickerListNamesAppoggio[i];
		}
		return tickerListNames;
	}
	
	/**
	 * Fills the popup with a settings submenu (font/colour window and instrument filter window),
	 * copy link, copy text on Ctrl+C, a separator and close; popup must already exist, because the
	 * items are added to it and CopyLinkAction receives it.
	 */
	protected void createPopupMenu() {
		String settingsStr = application.getResourceString("SETTINGS_LABEL");
		String settingsMenuStr = settingsStr + "...";
		JMenu settingsMenu = new JMenu(settingsMenuStr);
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);
				
		confAction = new DetachSingleInternalWindowAction(
				application.getResourceString("FONT_AND_COLOR_LABEL"),
				application, FontsColorsTickerMmChooserWindow.class, null);
		// The font/colour window gets the current tableGraphics object; reloadGraphics sets these
		// parameters again because it replaces that object.
		confAction.setConstructorParameters(new Object[] {application,
				tableGraphics, "TickerMaxMinInstr","TickerMaxMinInstr" });
		confAction.setPoint(new Point(0, 0));	
		
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);
		
		mktFilterAction = new DetachSingleInternalWindowAction ("Filtro Instruments",
				application, TickerMaxMinInstrMktFilterWindow.class, null);
		// After the filter window saves, the table is reloaded only when the list changed, with
		// the removed and new ids; the title is updated either way.
		mktFilterAction.setConstructorParameters(new Object[] {application, new OnTickersInstrumentsSaved() {
			@Override
			public void onChanged(Vector<String> removedInstruments,
					Vector<String> newInstruments, String savedList, boolean ischange) {
				if(ischange){
					reloadFilterList(removedInstruments.toArray(new String[0]), newInstruments.toArray(new String[0]));
				}
				setTitle(application.getResourceString("TICKERMMINSTRTITLE_LBL")+" - "+ savedList);
			}	
		}});
		
		mktFilterAction.setPoint(new Point(0, 0));	
		
		mktFilterItem = new JMenuItem(mktFilterAction);
		mktFilterItem.setBackground(confBgColor);
		mktFilterItem.setForeground(confFgColor);
		mktFilterItem.setFont(df);
		settingsMenu.add(mktFilterItem);
				
		popup.add(settingsMenu);
		//CopyLinkEntry
		ActionTemplate copyLink = new CopyLinkAction(popup, true);
		JMenuItem menuItem = new JMenuItem(copyLink);
		KeyStroke keyStroke = copyLink.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);	
		popup.add(menuItem);
		//CopyTextEntry
		String copyMenuStr = application.getResourceString("COPY_TEXT_LABEL");
		copyAction = new CopyTextAction(copyMenuStr);
		JMenuItem copy = new JMenuItem(copyAction);
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		copy.setBackground(confBgColor);
		copy.setForeground(confFgColor);
		copy.setFont(application.getDefaultFont());
		popup.add(copy);
		popup.add(new MySeparator(confBgColor));
		
		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	}
	
	/**
	 * Creates the data source, wraps it in a CopyTable and links it back with setTable, then
	 * applies the user graphic and puts the table in a scroll pane with no horizontal bar.
	 */
	protected void createTable() {
		tableDataSouce = new TMMDataSource(tableFormat, dataFormat,
				application);
		table = new CopyTable(tableDataSouce, tableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, true);
		
		tableDataSouce.setTable(table);

		// The table gets three renderer instances, for right, left and centre alignment, all
		// sharing the Alert colouring logic.
		TickerMaxMinTableCellRender rightRender = new TickerMaxMinTableCellRender(
				tableFormat, SwingConstants.RIGHT,
				CustomTableCellRenderer.ALLOW_SELECTION, application);
		
		TickerMaxMinTableCellRender leftRender   = new TickerMaxMinTableCellRender(
				tableFormat, SwingConstants.LEFT,
				CustomTableCellRenderer.ALLOW_SELECTION,application);
		
		TickerMaxMinTableCellRender centerRender = new TickerMaxMinTableCellRender(
				tableFormat, SwingConstants.CENTER,
				CustomTableCellRenderer.ALLOW_SELECTION,application);
		
		table.setRenders(rightRender, leftRender, centerRender);
		
		table.setOddBgRowColor(tableGraphics.getOddBG());

		table.setForeground(tableGraphics.getCFG());

		table.setOddFgRowColor(tableGraphics.getOddFG());

		table.setBackground(tableGraphics.getCBG());
		
		table.setFont(tableGraphics.getCFont());

		oldFontSize = tableGraphics.getCFont().getSize();

		// Row height follows the content font plus 3 pixels; a 12-point font gives 15-pixel rows.
		table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
		
		//colori Header Tabella
		table.getTableHeader().setBackground(tableGraphics.getHBG());
		
		table.getTableHeader().setForeground(tableGraphics.getHFG());
		
		table.getTableHeader().setFont(tableGraphics.getHFont());
		
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(
						SwingConstants.CENTER, bgColor,tableGraphics.getMiddleHBG()));
		table.setGridColor(tableGraphics.getHBG());
		
		// scrollPane
		scrollPane = new JScrollPane();

		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		scrollPane.setViewportView(table);

		scrollPane.setHorizontalScrollBarPolicy(
 				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// scrollBar con GradientScrollBarUI
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI
				.createUI(scrollPane.getVerticalScrollBar(),
						confBgColor));
			
		scrollPane.setBackground(confBgColor);
		scrollPane.getViewport().setBackground(confBgColor);
		mainPanel.add(scrollPane, BorderLayout.CENTER);

	}

	public void onClose() {
		// Saves the instrument filter before unsubscribing the listener from every instrument.
		application.writeIwTickerMaxMinInstrFilter();
		application.getTickerMaxMinInstrManager().unSubscribeAll(tickerListenerInstr);
		
	}

	/**
	 * Receives ticks from the manager's subscriptions and decides which of them go into the table.
	 */
	public class TickerListenerInstr implements UpdateListener {

		public boolean isValidListener() {
			return true;
		}

		/**
		 * Accepts a full table update only when no list or period reload is in progress.
		 */
		public boolean update(TableDataI data) {
			if(!loading&&!selectedPeriodLoading){
				return true;
			}
			return false;
		}

		// inserisce l'aggiornamento se supera il max/min del periodo selezionato (sempre in Intraday)
		public int update(DataI dataUpdate, int keyIndex) {
			// Ticks that arrive during a reload are dropped, because the table and instrumentMap
			// are being replaced.
			if(loading||selectedPeriodLoading){
   				return 0;
   			}
			if(dataUpdate!=null){
				// Fields used: 0 instrument id, 1 time, 2 symbol, 3 low, 4 high; field 5 is then
				// set to whichever of high or low is used.
				Object idInstr = dataUpdate.getFieldValue(0);
				Object time = dataUpdate.getFieldValue(1);
				Object symbol = dataUpdate.getFieldValue(2);
				dataUpdate.getFieldValue(6);	
				Double high = (Double) dataUpdate.getFieldValue(4);
				Double low = (Double) dataUpdate.getFieldValue(3);
				boolean insert;
				InstrumentDetail instrumentDetail = null;
		    	boolean isIntraday = selectedPeriod==PeriodEnum.Intraday;
				// For Intraday instrumentDetail stays null, so every tick with a time and a price
				// is inserted.
				if(!isIntraday&&instrumentMap.containsKey(idInstr)){
					instrumentDetail = instrumentMap.get(idInstr);
				}
				// A tick needs a time and at least one of high or low; if both are present, only
				// high is checked.
				if((time!=null)&&(high!=null||low!=null)){
					insert = instrumentDetail==null;
					if(high!=null){
						// With stored detail, a high is inserted only above the stored max; for
						// example, max 10.5 accepts 10.7 and discards 10.4.
						if(instrumentDetail!=null&&(isIntraday||high>instrumentDetail.getMax())){
							insert = true;
						}
						dataUpdate.setFieldValue(5, high);	
					}else if(low!=null){
						// A low is inserted only below the stored low; an instrument with no
						// stored detail is always inserted because insert starts true.
						if(instrumentDetail!=null&&(isIntraday||low<instrumentDetail.getLow())){
							insert = true;
						}
						dataUpdate.setFieldValue(5, low);
					}
					if(insert){
						System.out.println("instrument aggiornato: " + idInstr + "(" + symbol + ")|" + low + "|" + 
								high + (instrumentDetail!=null?"(database:" + instrumentDetail.getLow() + "|" +instrumentDetail.getMax() + ")":"(null)"));	
						tickerData.insertAndRemoveRowData(dataFormat, dataUpdate);
					} else {
						System.out.println("instrument scartato: " + idInstr + "(" + symbol + ")|" + low + "|" + 
								high + (instrumentDetail!=null?"(database:" + instrumentDetail.getLow() + "|" +instrumentDetail.getMax() + ")":"(null)"));
					}
					// The data source is refreshed for discarded ticks too.
					tableDataSouce.setDataSimple(tickerData);
				}
			}
			return 0;
		}

		public void insertRow(DataI data) {
		}
	}
	
	/**
	 * Swaps subscriptions and resets the table; loading stays true meanwhile so the listener drops
	 * ticks, and the finally block clears it even if the manager throws.
	 */
	public void reloadFilterList(String[] removed, String[] added){
		try{
			System.out.println("reload");
			loading = true;
			application.getTickerMaxMinInstrManager().loadFilterList(removed, added, tickerListenerInstr);
			if(emptyTicker == null){
				emptyTicker = application.getTickerMaxMinInstrManager().getEmptyTicker(ROW_NUM);
			}
			// Each reload starts from a fresh clone, so rows from the previous list do not remain.
			tickerData = (UpdatableTableData) emptyTicker.clone(); 
			tableDataSouce.setData(tickerData);
			if(selectedPeriod!=null){
				PeriodEnum old = selectedPeriod;
				// Clearing and then restoring the selection makes the combo fire its listener,
				// which reloads the period data for the new instruments.
				comboBox.setSelectedItem(null);
				comboBox.setSelectedItem(old);
			}
		}finally{
			loading = false;
		}
	}
	// ricarica colori e font della tabella
	public void reloadGraphics() {
		// Reads the user graphic again, because the font/colour window may have saved a new
		// object.
		tableGraphics = (TickerMmTableGraphic) application.getFontsColors()
				.getTableGraphic("TickerMaxMinInstr");
		table.setOddBgRowColor(tableGraphics.getOddBG());
		table.setForeground(tableGraphics.getCFG());
		table.setOddFgRowColor(tableGraphics.getOddFG());
		table.setBackground(tableGraphics.getCBG());
		table.setFont(tableGraphics.getCFont());
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor,tableGraphics.getMiddleHBG()));
		// set per il colore dell'header
		table.getTableHeader().setBackground(tableGraphics.getHBG());
		table.getTableHeader().setForeground(tableGraphics.getHFG());
		table.getTableHeader().setFont(tableGraphics.getHFont());
		table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
		table.setGridColor(tableGraphics.getHBG());
		
		confAction.setConstructorParameters(new Object[] { application,
				tableGraphics, "TickerMaxMinInstr","TickerMaxMinInstr" });
		// Unless maximized, the window is scaled by new size over old size; 400x300 at size 10
		// becomes 480x360 at size 12. The table font is set above, so the ratio uses the new size.
		if (!isMaximum()) {
			Dimension oldDimension = getSize();
			Double h = (oldDimension.getHeight() * table.getFont().getSize())
					/ oldFontSize;
			Double w = (oldDimension.getWidth() * table.getFont().getSize())
					/ oldFontSize;
			setSize(new Dimension(w.intValue(), h.intValue()));
		}
		// Stored only after the resize, so the next reload divides by this size.
		oldFontSize = tableGraphics.getCFont().getSize();
	}	
	
	/**
	 * Re-reads the application colours for the top panel and combo outline, then lays the window
	 * out again.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		topPanel.setBackground(bgColor);
		((RoundComboBox)comboBox).setOutlineBackground(bgColor);
		invalidate();
		validate();
	}	

	public void setHighlighterEnabled(boolean flag, boolean mono) {

	}

	public String getHelpName() {
		return null;
	}

	// classi dei parametri del costruttore
	public static Class[] getConstructorParamClasses() {
		// Matches the constructor's parameters, Application and the period code.
		return new Class[] { Application.class,String.class };
	}

	// parametri di default
	public static Object[] getDefaultParameters() {
		return new Object[] { null,null };
	}
	
	/**
	 * The first saved parameter string is used as the period code; with no window info or no
	 * parameters the code is null, and the constructor then uses Intraday.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String[] array = null;
		if(windowInfo != null) {
			array = windowInfo.createArrayParameters();
		}
		String defaultSelectedPeriod = null;
		if(array != null) {
			defaultSelectedPeriod = array[0];
		}
		return new Object[]{appl,defaultSelectedPeriod};
	}
	
	// parametri salvati della finestra: periodo selezionato
	public String getParameters() {
		// Empty when no period is set; otherwise the selected period's string form.
		String preappend = "";
		if (selectedPeriod != null) {
			preappend = selectedPeriod.toString();
		}
		return preappend;
	}
	
	public String[] getTickerInstrumentNames(){
		return application.getTickerMaxMinInstrManager().getTickerInstrumentNames();
	}
	
	/**
	 * Colours cells by selection, change highlighting, column expression or alternating rows, and
	 * colours Alert cells with the max or min colour when their value equals the MAX or MIN label.
	 */
	public class TickerMaxMinTableCellRender extends CustomTableCellRenderer {
		
		public TickerMaxMinTableCellRender(TableFormat tf, int alignment, int selection, Application appl) {
			super(tf, alignment, selection, appl);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
				// Columns may be reordered in the view, so the model index is used to find the
				// ColumnFormat.
				int visCol = table.convertColumnIndexToModel(column);
				String name = tableFormat.getColumn(visCol).getColumnName();
				boolean isAlertColumn = name.equals("Alert");
				
			if (isSelected && selectionPolicy == ALLOW_SELECTION) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				ColumnFormat columnFormat = tableFormat.getColumn(visCol);
				if (columnFormat.getHighlightDataChanges()
						&& table instanceof Table
						&& ((Table) table).getHighlighter() != null && ((Table) table).getHighlighter().isEnabled()) {
					// When the column highlights changes and the table's highlighter is on, the
					// table gives the highlight colour, starting from the row background.
					Color c = getRowBackground(row, table);
					c = ((Table) table).getBackground(c, row, column);
					setBackground(c);
				} else {
					// A column background expression, evaluated with null, overrides the
					// alternating row background.
					if (columnFormat.getBgColorExp() != null) {
						setBackground((Color) columnFormat.getBgColorExp()
								.evaluate(null));
					} else {
						setBackground(getRowBackground(row, table));
					}

				}
				if(isAlertColumn) {
					Color alertFg = null;
					if(value != null && value.equals(MAX)) {
						alertFg = tableGraphics.getMaxFG();
					}else if(value != null && value.equals(MIN)){
						alertFg = tableGraphics.getMinFG();		
					}
					// Alert values other than the two labels, and null, keep the normal row
					// foreground.
					setForeground(alertFg!=null?alertFg:getRowForeground(row, table));
				}else{
					setForeground(getRowForeground(row, table));
				}
			}
			setFont(table.getFont());

			if (hasFocus) {

				setBorder(UIManager
						.getBorder("Table.focusCellHighlightBorder"));

				if (table.isCellEditable(row, column)) {

					super.setForeground(UIManager
							.getColor("Table.focusCellForeground"));

					super.setBackground(UIManager
							.getColor("Table.focusCellBackground"));
				}
			} else {

				setBorder(noFocusBorder);
			}
			setIcon(null);

			ColumnFormat columnFormat = tableFormat.getColumn(visCol);

			// The column's renderer number selects date, long-time, short-time or default
			// formatting.
			if (columnFormat.getRendererNum().intValue() == RenderConstantList.DATE_RENDERER_NUM) {
				setDate(value);
			} else if (columnFormat.getRendererNum().intValue() == RenderConstantList.LONG_TIME_RENDERER_NUM) {
				setLongTime(value);
			} else if (columnFormat.getRendererNum().intValue() == RenderConstantList.SHORT_TIME_RENDERER_NUM) {
				setShortTime(value);
			} else {
				setRenderedValue(columnFormat, value);
			}

			Color back = getBackground();
			boolean colorMatch = (back != null) && (back.equals(table.getBackground()))
					&& table.isOpaque();
			// A cell whose background equals the opaque table's background is left non-opaque, so
			// the table paints it.
			setOpaque(!colorMatch);

			return this;
		}
		
	}
	
	public class CopyTextAction extends AbstractAction{
		public CopyTextAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Takes the table from the popup's invoker, so it expects the popup was opened on the
			// table, where popupListenerInstr is attached.
			CopyTable table = (CopyTable) popup.getInvoker();
			table.copyTextSelectionToClipBoard();
		}
		
	}
	
	private class TMMDataSource extends TableDataSource{

		public TMMDataSource(TableFormat tableFormat, DataFormat dataFormat,
				Application application) {
			super(tableFormat, dataFormat, application);
		}
		
		/**
		 * Synchronized on this data source, so concurrent updates run one at a time.
		 */
		public synchronized int update(DataI dataUpdate, int keyIndex) {
			return super.update(dataUpdate, keyIndex);
		}
	}
	
	@Override
	public void addItem(String instrumentId) {

		if(instrumentId == null){
			return;
		}

		DataI anag = null;
		try {
			anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
		} catch (Exception ex){
			anag = null;
			return;
		}
		String symbol = (String) anag.getFieldValue(1);
		filterConfig = application.getTickerMaxMinInstrManager().getFilterConfig();
		System.out.println("getListaSelezionata" + filterConfig.getSavedList());
		if(filterConfig.isStaticList(filterConfig.getSavedList())){
			application.showMessageDialog(application.getResourceStringParameter("CODE11_WARNING", symbol),
					application.getResourceString("WARNING_LABEL"));
			return;
		}
		if(selectedPeriodLoading||loading)
		{
			application.showMessageDialog("Finestra in fase di aggiornamento. Impossibile aggiungere lo Strumento",
					application.getResourceString("WARNING_LABEL"));
			return;
		}
		// lo esegue solo se la finestra non è in fase di caricamento
		String[] tickerInstrumentNames = application.getTickerMaxMinInstrManager().getTickerInstrumentNames();
		if(tickerInstrumentNames==null){
			tickerInstrumentNames = new String[0];
		}
		// The message reports the excess: with a limit of 50 and 53 names it says 3 too many.
		if(tickerInstrumentNames.length>maxInstruments){
			application.showMessageDialog("Hai inserito " + (tickerInstrumentNames.length-maxInstruments) 
					+ " instruments in più rispetto al limite prestabilito(" + maxInstruments + ")",
					application.getResourceString("WARNING_LABEL"));
			return;
		}
		for (String instrumentIdItem : tickerInstrumentNames) {
			if(instrumentId.equals(instrumentIdItem)){
			application.showMessageDialog(application.getResourceStringParameter("CODE12_WARNING", ""),
					application.getResourceString("WARNING_LABEL"));
			return;
			}				
		}		
		// se la finestra dei filtri non è aperta aggiunge direttamente lo strumento alla lista salvata
		Vector<JInternalFrame> wins = application.getWindowsManager().getWindowByClass(
				"it.milevo.app.redux.application.config.TickerMaxMinInstrMktFilterWindow");
		// With no filter window open, the id is added to the saved list and only that id is
		// subscribed through reloadFilterList.
		if (wins.size() == 0) {
			filterConfig.addInstrToList(filterConfig.getSavedList(), instrumentId);		
			reloadFilterList(new String[0], new String[]{instrumentId});
			return;
		}
		TickerMaxMinInstrMktFilterWindow filterWin = (TickerMaxMinInstrMktFilterWindow) wins.get(0);
		// With a filter window open, the symbol, not the id, goes to that window, and only if its
		// list has focus; otherwise nothing is added.
		if (filterWin.isListFocused()) {
			filterWin.addItemToList(symbol);
		}
	}
	
/**
 * Loads per-period details in a worker. doBefore marks the load skipped when there are no
 * instruments, no value, or Intraday; otherwise it sets selectedPeriodLoading and disables the
 * combo until doAfter.
 */
protected void setSelectedPeriod(PeriodEnum value) {
		
        InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>() {
        	
        	boolean skipped = false;
        
        	@Override
        	protected void doBefore(){
        		if((getTickerInstrumentNames()==null||getTickerInstrumentNames().length<=0)||value == null || value == PeriodEnum.Intraday)
        		{
        			skipped = true;
        		}
        		else{
        			selectedPeriodLoading = true;
        			comboBox.setEnabled(false);
        		}
        	}
        	
            @Override
            protected String doInBackground() throws Exception {
            	try{
            		if(!skipped){
            			if(value != PeriodEnum.Intraday){
            				mktFilterItem.setEnabled(false);
            			}
            			// Replaces instrumentMap with the details of the current instruments for
            			// the new period; a skipped load leaves it empty.
            			instrumentMap = application.getTickerMaxMinInstrManager().getInstrumentDetailByPeriod(getTickerInstrumentNames(),value);
            			for (Map.Entry<String, InstrumentDetail> entry : instrumentMap.entrySet()) {
            					System.out.println("Key: " + entry.getKey() + " | Value: " + entry.getValue());
            			}
            		}else{
            			instrumentMap = new HashMap<String, InstrumentDetail>();
            		}
            		// Clears columns 0 to 6 in both cases, so rows from the previous period are
            		// not kept.
            		tableDataSouce.clear(new int[]{0,1,2,3,4,5,6});
            	}catch(IWException e){
            		System.out.println("Error :" + e.getMessage());
            	}
                return null;
            }

            @Override
            protected void doAfter() {
            	// The flag, the filter menu item and the combo are reset only when the load was
            	// not skipped, but selectedPeriod is updated in both cases.
            	if(!skipped){
            		selectedPeriodLoading = false;
            		mktFilterItem.setEnabled(true);
            		comboBox.setEnabled(true);
            	}
            	selectedPeriod = value;
            }
        };
        worker.executeEhanced(this);
    }
	
	/**
	 * Shows each PeriodEnum as the resource string "period." plus its code, and other values by
	 * their string form.
	 */
	class PeriodRoundComboBoxRender extends RoundComboBoxRender
	{
		private static final long serialVersionUID = 1L;
		Application application;
		public PeriodRoundComboBoxRender(Application application)
		{
			super();
			this.application = application;
		}
		
		@Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // Set the font
            setFont(list.getFont());
            // Set the text
            if (value instanceof Icon) {
                setIcon((Icon) value);
            } else if(value instanceof PeriodEnum){
            	setText((value == null) ? "" : application.getResourceString("period."+((PeriodEnum)value).getCode()));
            } else {
                setText((value == null) ? "" : value.toString());
            }

            // Passes the row index to the inherited round label UI.
            roundLableUI.setCurrentIndex(index);

            return this;
        }
	}
}
