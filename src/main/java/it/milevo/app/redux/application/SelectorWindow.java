/*
 * Builds an internal window that searches instruments for the user's margin-trading accounts and
 * lists the results in a sortable, draggable table. The constructor makes one tab per distinct
 * account domain. Each tab (scalper, super cash, super future) picks its own search panel, market
 * list and table format, and changeSearchPanel rebuilds these when another tab is selected. A
 * search reads the fields on the event thread, runs the user manager's selector call on a new
 * thread, and publishResult hands the result back to the event thread, applying only the newest
 * request for the current table source. With no qualifying account, only a warning label is built
 * and table stays null, which onClose, reloadGraphics and reloadLayout check before doing
 * anything.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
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
import java.util.Hashtable;
import java.util.Vector;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;

/**
 * Dropped instruments reach addItem through the drop-target base class. getParameters,
 * getSavedParameters and the two static parameter helpers let the window be saved and reopened on
 * the same tab.
 */
public class SelectorWindow extends InternalWindowDropTarget
{
  /**
   * Domain codes sent to the selector call; refresh maps the selected tab's label to one of them,
   * or to -1 when no label matches.
   */
  public final static int SCALPER_INDEX = 1;
  public final static int SUPER_CASH_INDEX = 2;
  public final static int SUPER_FUTURE_INDEX = 3;

  protected StockAnagManager stockAnagManager;

  protected TableFormat tableFormat;
  /**
   * Null when the window was built in warning mode, so every later override tests it before
   * touching the search widgets.
   */
  protected DragSourceTable table;
  /**
   * Replaced on each tab change; publishResult compares a finished search's source with this field
   * to drop results meant for a table that is no longer shown.
   */
  protected TableDataSource tableDataSource;

  protected JPanel mainPanel;
  protected JPanel searchPanel;
  protected JPanel tablePanel;
  protected JScrollPane tableScrollPane;
  protected JPanel filterPanel;
  protected JPanel emptyPanel;
  protected JPanel emptyPanel1;

  protected RoundTextField symbolField;
  protected RoundTextField descField;
  protected RoundComboBox placeCombo;
  protected RoundComboBox typeCombo;
  protected RoundComboBox marginCombo;

  protected JLabel lblSymbolStock;
  protected JLabel lblDescStock;
  protected JLabel lblSymbolFuture;
  protected JLabel lblDescFuture;
  protected JLabel lblPlace;
  protected JLabel lblType;
  protected JLabel lblMargin;
  protected JButton btnSearch;
  /**
   * One listener is shared by the search button and both text fields, so a button press and Enter
   * in either field start the same search; onClose detaches it from all three.
   */
  private ActionListener searchActionListner;
  /**
   * Raised by one for each search and read back in publishResult, both on the event thread; only a
   * result whose number still equals this value reaches the table.
   */
  private int searchRequest;

  /** Right click popup menu */
  protected JPopupMenu popup;

  /* Listener showing the popup menu */
  protected PopupListener popupListener;

  /** Action for popup */
  protected DetachInternalWindowAction detachOrderEntry;

  /**
   * Opens the chart window; its constructor parameters are reset before each use from the popup or
   * a click on the chart column.
   */
  protected DetachInternalWindowAction iwChartAction;

  /** Table graphics infos */
  protected TableGraphics tableGraphics;

  protected Color tableBGColor;

  protected Color tableODDBGColor;

  protected Color tableFGColor;

  protected Color tableODDFGColor;

  protected Color headerBGColor;

  protected Color headerMiddleBGColor;

  protected Color headerFGColor;

  protected Font contentFont;

  protected Font headerFont;

  /**
   * Content font size at the last layout; reloadGraphics scales the window by the ratio of the new
   * size to this one.
   */
  protected int oldFontSize;

  protected Color bgColor;

  protected Color deskColor;

  protected Color deselTabColor;

  protected Color confBgColor;

  protected Color fgColor;

  protected Color confFgColor;

  protected Color compFgColor;

  /**
   * Default font, used for labels, menu items and the search button.
   */
  protected Font df;

  /**
   * One point smaller than df, used for the text fields and combo boxes.
   */
  protected Font sf;

  /**
   * Bold and one point larger than df; only the warning label uses it.
   */
  protected Font bold;

  protected DateFormat dateFormat;

  protected MouseAdapter tabSelectionListener;

  protected JPanel toolbar;

  /**
   * Its component name is its index in tabsNames as a decimal string, which setTabSelection and
   * refresh decode to find the tab's label.
   */
  protected JComponent selectedTab;

  /**
   * Maps each tab label to its tab component; filled by createToolbarButton.
   */
  protected Hashtable<String, JLabel> tabs = new Hashtable<String, JLabel>();
  protected int selectedIndex = 0;

  /**
   * Market codes of the current tab. placeCombo has a blank first entry, so combo index i stands
   * for markets[i - 1].
   */
  protected String[] markets = null;
  protected String[] futureMarkets = null;
  protected String[] cashMarkets = null;
  protected String[] scalperMarkets = null;
  /**
   * Index 0 means every type; refresh sends the selected index itself as the operation type code.
   */
  protected String[] operType = null;
  /**
   * One label per distinct account domain, in first-seen order; stays null when no account
   * qualifies, which puts the window into warning mode.
   */
  protected String[] tabsNames = null;

  /**
   * Each row holds a numeric margin string at [0], parsed to a Double in refresh, and its display
   * text at [1], shown in marginCombo.
   */
  protected String[][] marg = null;

  /**
   * Localized tab labels; every branch on the tab type compares against these.
   */
  protected String SCALPER_LABEL;
  protected String SUPER_CASH_LABEL;
  protected String SUPER_FUTURES_LABEL;

  static final String SCALPER_TYPE = "Scalper";
  static final String SUPER_CASH_TYPE = "SuperTrader";
  static final String SUPER_FUTURES_TYPE = "SuperFuture";

  /**
   * Label of the tab on show; getParameters returns it so a saved window reopens on the same tab.
   */
  protected String searchType;

  /**
   * openType is a tab label, or null to open on the first tab. The chosen tab decides the search
   * panel, market list and table format.
   */
  public SelectorWindow(Application application, String openType)
  {
    // The four true flags match the resizable, closable, maximizable and iconifiable setters
    // called at the end of the constructor.
    super(application, "Selector", "", "", true, true, true, true);

    this.bgColor = application.getBackgroundColor();
    this.deskColor = application.getDeskBackgroundColor();
    this.deselTabColor = application.getDeselTabColor();
    this.confBgColor = application.getConfBackgroundColor();
    this.fgColor = application.getForegroundColor();
    this.confFgColor = application.getConfForegroundColor();
    this.compFgColor = application.getComponentsForegroundColor();
    this.df = application.getDefaultFont();
    // Derived fonts keep the default face, e.g. a 12 point default gives an 11 point sf and a 13
    // point bold.
    this.sf = new Font(df.getName(), df.getStyle(), df.getSize() - 1);
    this.bold = new Font(df.getName(), Font.BOLD, df.getSize() + 1);
    SCALPER_LABEL = application.getResourceString("SCALPER_LABEL");
    SUPER_CASH_LABEL = application.getResourceString("SUPER_CASH_LABEL");
    SUPER_FUTURES_LABEL = application.getResourceString("SUPER_FUTURES_LABEL");
    this.stockAnagManager = application.getStockAnagManager();
    this.dateFormat = application.getMonthDateFormat();

    operType = new String[]{
        application.getResourceString("ALL_STATUS_LABEL"),
        "Short Overnight"};

    // Maps the domain ids "1", "2" and "3" to the three tab labels.
    Hashtable<String, String> hash = new Hashtable<String, String>();
    hash.put("1", SCALPER_LABEL);
    hash.put("2", SUPER_CASH_LABEL);
    hash.put("3", SUPER_FUTURES_LABEL);
    AccountInfo[] accountInfo = application.getUserManager().getMargTradeAccount();
    Vector<String> vector = new Vector<String>();
    // Collects distinct domain ids, skipping "N" and keeping first-seen order. For example,
    // accounts with domains 2, N, 1, 2 yield [2, 1], so the tabs are super cash then scalper.
    for (int i = 0; i < accountInfo.length; i++)
    {
      String dominio = accountInfo[i].getDominioId();
      if (!dominio.equals("N"))
      {
        if (!vector.contains(dominio))
          vector.add(dominio);
      }
    }
    // With no qualifying id, tabsNames stays null and the else branch below builds only the
    // warning.
    if (vector.size() > 0)
    {
      tabsNames = new String[vector.size()];
      for (int i = 0; i < vector.size(); i++)
        tabsNames[i] = hash.get(vector.get(i));
    }

    if (tabsNames != null)
    {
      // A null type, or one that matches no tab (such as a saved type whose account is gone),
      // falls back to the first tab.
      if (openType == null)
        openType = tabsNames[0];
      else
      {
        boolean flag = false;
        for (int i = 0; i < tabsNames.length; i++)
          if (tabsNames[i].equals(openType))
            flag = true;

        if (!flag)
          openType = tabsNames[0];
      }
      this.searchType = openType;

      searchActionListner = new ActionListener()
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // The fields are read here on the event thread. refresh runs the selector call on a new
          // thread so it does not block the event thread. Every press, or Enter in a text field,
          // starts its own thread.
          refresh();
        }
      };

      // The popup enables its actions and loads their constructor parameters from the current
      // selection just before it is shown.
      popup = new JPopupMenu()
      {
        @Override
        public void show(Component invoker, int x, int y)
        {
          if (invoker instanceof Table)
          {
            Table t = (Table) invoker;
            // Original index in tableDataSource.data
            int row = t.getSelectedRow();
            // Converts the view row to the model row, because sorting reorders the view but
            // getRowData reads by model position.
            if (row >= 0)
              row = t.convertViewRowToModel(row);

            boolean enable = row >= 0;
            boolean enableChart = enable;
            String id = null;
            if (enable)
            {
              // With no data object loaded, both actions stay disabled.
              if (tableDataSource.getDataSource() != null)
              {
                DataI dataRow = tableDataSource.getDataSource().getRowData(row);
                // Field 3 of the row is the instrument id passed to both windows.
                id = (String) dataRow.getFieldValue(3);
                int[] rows = t.getSelectedRows();
                // Both windows need a single instrument, so both are disabled when several rows
                // are selected.
                enableChart = rows.length == 1;
                if (enable)
                  enable = (rows.length == 1);
              } else
                enableChart = enable = false;

            }
            detachOrderEntry.setEnabled(enable);
            // Ten values are passed, matching the order-entry constructor used for double clicks
            // below; only the instrument id changes between calls.
            Object[] params = new Object[]
              {
                application,
                id,
                new Integer(5),
                0,
                false,
                null,
                null,
                null,
                null,
                null
              };
            detachOrderEntry.setConstructorParameters(params);

            params = new Object[]
            {
              application,
              id
            };
            iwChartAction.setConstructorParameters(params);
            iwChartAction.setEnabled(enableChart);

            // Check if popup will exceed desktop pane dimensions
            Dimension dim = popup.getPreferredSize();
            // The popup is kept inside the desktop pane. cy and cx estimate its far edges in
            // desktop coordinates from the click point, scroll offsets, window location and header
            // plus search panel height.
            Point loc = SelectorWindow.this.getLocation();
            // Heights of table header and search panel
            int other
              = table.getTableHeader().getSize().height
                + searchPanel.getSize().height;
            int scrollVert =
              tableScrollPane.getVerticalScrollBar().getValue();
            int scrollHor =
              tableScrollPane.getHorizontalScrollBar().getValue();
            // Example: y 400, vertical scroll 100, popup height 120, window y 200 and other 60
            // give cy 680. On a 600 pixel desktop, y drops by the 80 pixel overflow to 320.
            int cy = y - scrollVert + dim.height + loc.y + other;
            int cx = x - scrollHor + dim.width + loc.x;
            Dimension tot = application.getDesktopPaneDimension();
            boolean flagy = tot.height >= cy;
            boolean flagx = tot.width >= cx;
            if (!flagy)
              y -= cy - tot.height;
            // On horizontal overflow the popup moves left by its full width, so it opens to the
            // left of the pointer.
            if (!flagx)
              x -= dim.width;
          }
          super.show(invoker, x, y);
        }
      };

      popupListener = new PopupListener(popup);

      // The "Cerca" entry supplies the table colours and fonts; reloadGraphics reads it again when
      // graphics change.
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

      // All three market lists are loaded once here; createMarketCombo then picks the one for each
      // tab.
      scalperMarkets = stockAnagManager.getMarketsScalperList();
      cashMarkets = stockAnagManager.getMarketsSCashList();
      futureMarkets = stockAnagManager.getMarketsSFutureList();
      // Order matters: placeCombo, then the other fields and labels, must exist before
      // createMainPanel lays them out. The toolbar needs tabSelectionListener and searchType, and
      // the popup actions must exist before a click can reach them.
      createMarketCombo(openType);

      tabSelectionListener = new MouseAdapter()
      {
        @Override
        public void mouseReleased(MouseEvent e)
        {
          if (SwingUtilities.isLeftMouseButton(e))
          {
            JComponent b = (JComponent) e.getSource();
            setTabSelection(b);
          }
        }
      };
      createCombo();
      createMainPanel(openType);
      createUpToolbar();

      getContentPane().setLayout(new BorderLayout(0, 0));
      getContentPane().add("Center", this.mainPanel);
      getContentPane().add("North", toolbar);

      createPopupMenu();

      // A release on the window outside the table clears the table's row selection.
      addMouseListener(new MouseAdapter()
      {

        @Override
        public void mouseReleased(MouseEvent e)
        {
          Point p = e.getPoint();
          // Clean selection only if not over table
          if (!table.contains(p))
            table.clearSelection();
        }

      });

      // Registers the window itself as a drop target, so an instrument dropped on it reaches
      // addItem.
      initDropTarget(this);
      // Scales the starting size by font size over 10. A 12 point table font gives factor 1.2, a
      // width of 900 and 1.2 times the preferred height.
      double factor = table.getFont().getSize() / 10.00;

      Double h = this.getPreferredSize().height * factor;
      Double w = 750 * factor;
      this.setSize(new Dimension(w.intValue(), h.intValue()));
    } else
    {
      // No margin trading account: show only a warning
      JLabel warningLabel = new JLabel(application.getResourceString("SELECTOR_WARNING"));
      warningLabel.setBackground(bgColor);
      warningLabel.setForeground(fgColor);
      warningLabel.setFont(bold);

      // The warning label sits in column 1 with weight 0, between two empty labels of weight 1
      // that share the spare width, which keeps it centred.
      JPanel warningPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      warningPanel.setLayout(new BorderLayout(0, 0));
      warningPanel.setBackground(bgColor);
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      warningPanel.setLayout(gbl);
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(0, 0, 1, 5);
      GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 0, 0, 1, 1);

      gbc.weightx = 0.0;
      GraphicUtil.gblAdd(warningPanel, warningLabel, gbc, 1, 0, 1, 1);

      gbc.weightx = 1.0;
      GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 2, 0, 1, 1);

      this.getContentPane().add("Center", warningPanel);

      this.setSize(new Dimension(400, 200));
    }
    // Runs for both branches, so the warning-mode window also gets its title and frame controls.
    this.setTitle("Selector");

    this.setMaximizable(true);
    this.setClosable(true);
    this.setIconifiable(true);
  }


  /**
   * Creates the right click popup menu
   */
  protected void createPopupMenu()
  {
    // The per-user book limit caps how many windows each action may open; the warning message
    // carries the same number.
    int maxBook = application.getUserManager().getMaxNumberOfBook();

    // Opens an OrderEntryWindow; its constructor parameters are set before each use by the popup
    // and by the double-click handler.
    detachOrderEntry = new CheckDetachInternalWindowAction(
        application.getResourceString("OPEN_LABEL")
        + " " + application.getResourceString("BOOK_LABEL"), application,
        OrderEntryWindow.class, null,
        OrderEntry.class, maxBook,
        application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBook)));
    JMenuItem menuItem = new JMenuItem(detachOrderEntry);
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(df);
    popup.add(menuItem);

    // The parameter classes Application and String match the two-value arrays set before each
    // chart use.
    iwChartAction = new CheckDetachInternalWindowAction(
        application.getResourceString("OPEN_LABEL") + " Graphic Tool",
        application,
        IWChartWindow.class,
        new Class[]
        {
          Application.class, String.class
        },
        IWChartWindow.class, maxBook,
        application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]
        {
          Integer.valueOf(maxBook), "Graphic Tools"
        }));
    menuItem = new JMenuItem(iwChartAction);
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(df);
    popup.add(menuItem);

    // Separator
    popup.add(new MySeparator(confBgColor));

    // To copy selected cell to clipboard
    final ActionTemplate copyAction =
      new CopyTextAction(popup, application);
    // The accelerator is set only when the copy action defines a key stroke.
    menuItem = new JMenuItem(copyAction);
    KeyStroke keyStroke = copyAction.getKeyStroke();
    if (keyStroke != null)
      menuItem.setAccelerator(keyStroke);
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(df);
    popup.add(menuItem);

    // Separator
    popup.add(new MySeparator(confBgColor));

    // Close item
    CloseAction closeAction =
      new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
    // Closes this window through the application.
    menuItem = new JMenuItem(closeAction);
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(df);
    popup.add(menuItem);
  }

  /**
   * Create main border panel
   *
   */
  protected void createMainPanel(String type)
  {
    // Builds the filter strip (search panel on the left, an empty filler panel on the right) above
    // the table. The search button is created before the search panel because each panel places
    // it.
    mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.setBackground(bgColor);

    btnSearch = GraphicUtil.createGradientTextButton(df,
        application.getResourceString("SERCH_LABEL"), deskColor);
    // The button widens with the font size, e.g. 85 pixels at size 12.
    btnSearch.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

    btnSearch.addActionListener(searchActionListner);

    // A type matching none of the labels leaves searchPanel as it was.
    if (type.equals(SCALPER_LABEL))
    {
      searchPanel = createScalperSearchPanel();
    } else if (type.equals(SUPER_CASH_LABEL))
    {
      searchPanel = createSuperCashSearchPanel();
    } else if (type.equals(SUPER_FUTURES_LABEL))
    {
      searchPanel = createSuperFutureSearchPanel();
    }

    filterPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));

    emptyPanel1 = new JPanel();
    emptyPanel1.setBackground(deskColor);

    filterPanel.setBackground(deskColor);
    filterPanel.setLayout(new BorderLayout(0, 0));
    filterPanel.add("West", searchPanel);
    filterPanel.add("Center", emptyPanel1);

    mainPanel.add("North", filterPanel);

    // Instantiate table model and table
    mainPanel.add("Center", createTablePanel(type));
  }

  /**
   * Builds a new table and data source on each call, with the table format chosen by tab label, so
   * a tab change never reuses the previous table.
   */
  protected JScrollPane createTablePanel(String type)
  {
    if (type.equals(SCALPER_LABEL))
    {
      tableFormat = application.getTableFormat("Selector_Scalper");
    } else if (type.equals(SUPER_CASH_LABEL))
    {
      tableFormat = application.getTableFormat("Selector_SuperTrader");
    } else if (type.equals(SUPER_FUTURES_LABEL))
    {
      tableFormat = application.getTableFormat("Selector_SuperFuture");
    }

    // The sorter holds the rows, formats them with the "DispoTit" data format, and sorts when a
    // header is clicked once the header listener is added.
    tableDataSource = new TableModelSorter(tableFormat, application.
        getDataFormat("DispoTit"), application);
    table = new DragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
    table.setDragParameters(27, 3);
    ((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);

    // Set adequate table graphics
    table.setBackground(tableBGColor);
    table.setOddBgRowColor(tableODDBGColor);
    table.setForeground(tableFGColor);
    table.setOddFgRowColor(tableODDFGColor);
    table.setFont(contentFont);
    // Row height follows the font with 3 pixels of spacing; reloadGraphics applies the same rule.
    table.setRowHeight(contentFont.getSize() + 3);

    table.getTableHeader().setDefaultRenderer(
        new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor,
        headerMiddleBGColor));

    table.getTableHeader().setBackground(headerBGColor);
    table.getTableHeader().setForeground(headerFGColor);
    table.getTableHeader().setFont(headerFont);
    table.getTableHeader().setBorder(
        BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
    table.setGridColor(headerBGColor);
    table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.WHITE));
    // Shows the popup on the platform's popup trigger; the popup's show override then enables the
    // actions.
    table.addMouseListener(popupListener);

    // A double press on the symbol, name or isincode column opens an order entry for that row's
    // instrument; a single press on the grafico column opens its chart.
    table.addMouseListener(new MouseAdapter()
    {

      @Override
      public void mousePressed(MouseEvent e)
      {
        if (SwingUtilities.isLeftMouseButton(e))
        {
          Point p = e.getPoint();

          int col = table.columnAtPoint(p);
          int row = table.rowAtPoint(p);

          // Does nothing until the source holds a data object.
          TableDataI dataSource = tableDataSource.getDataSource();
          if (dataSource != null)
          {
            // Column and row are converted to model indexes, so the column name and row data stay
            // right after columns are moved or rows sorted.
            int modelColumn = table.convertColumnIndexToModel(col);
            int modelRow = table.convertViewRowToModel(row);
            String columnName = "";
            if (modelColumn > -1)
            {
              columnName = tableFormat.getColumn(modelColumn).getColumnName();
              if (columnName.equals("symbol") || columnName.equals("name")
                  || columnName.equals("isincode"))
              {
                // Double click opens the order entry
                if (e.getClickCount() == 2)
                {
                  // Field 3 again gives the instrument id; a null id opens nothing.
                  String instrumentId
                    = (String) dataSource.
                      getRowData(modelRow).
                      getFieldValue(3);

                  if (instrumentId != null)
                  {
                    Object[] params = new Object[]
                    {
                      application, instrumentId, new Integer(5), 0,
                      false, null, null, null, null, null
                    };

                    detachOrderEntry.setConstructorParameters(params);
                    detachOrderEntry.perform();

                  }
                }
              } else if (columnName.equals("grafico"))
              {
                // Unlike the order entry, the chart opens on a single press.
                String instrumentId
                  = (String) dataSource.
                    getRowData(modelRow).
                    getFieldValue(3);

                if (instrumentId != null)
                {
                  Object[] params = new Object[]
                  {
                    application, instrumentId
                  };

                  iwChartAction.setConstructorParameters(params);
                  iwChartAction.perform();
                }
              }
            }

          }

        }
      }
    });

    // Shows a hand cursor over the same four clickable columns; the cursor is set on the whole
    // window.
    table.addMouseMotionListener(new MouseMotionAdapter()
    {

      @Override
      public void mouseMoved(MouseEvent e)
      {
        Point p = e.getPoint();

        int col = table.columnAtPoint(p);

        int visibleColumn = table.convertColumnIndexToModel(col);
        String columnName = "";
        if (visibleColumn > -1)
        {
          // Hand cursor over clickable columns
          columnName = tableFormat.getColumn(visibleColumn).getColumnName();
          if (columnName.equals("symbol") || columnName.equals("name")
              || columnName.equals("isincode") || columnName.equals("grafico"))
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          else
            setCursor(Cursor.getDefaultCursor());

        }

      }
    });

    // Container for table
    tableDataSource.setTable(table);
    // Start with an empty table
    tableDataSource.setData(null);
    //Create a scrollpane for the table
    tableScrollPane = new JScrollPane(table);
    // Only the vertical scroll bar gets the gradient UI.
    tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
    tableScrollPane.setBackground(confBgColor);
    tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
    tableScrollPane.getViewport().setBackground(bgColor);

    // Preferred viewport size
    table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width, 100));
    // The returned scroll pane is also stored in tableScrollPane, which changeSearchPanel removes
    // on the next tab change.
    return tableScrollPane;
  }

  /**
   * Creates the text fields, the margin and type combos and the labels once. All three search
   * panels reuse them, and Swing removes a component from its old parent when it is added to a new
   * one.
   */
  protected void createCombo()
  {
    symbolField = new RoundTextField(8, deskColor);
    symbolField.setFont(sf);
    symbolField.setForeground(compFgColor);
    // Enter in either text field starts a search, as the button does.
    symbolField.addActionListener(searchActionListner);
    symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));

    descField = new RoundTextField(12, deskColor);
    descField.setFont(sf);
    descField.setForeground(compFgColor);
    descField.addActionListener(searchActionListner);
    descField.setPreferredSize(new Dimension(descField.getPreferredSize().width, 17));

    marg = stockAnagManager.getMarginiPanieri();

    String[] marginiPanieri = null;

    // The margin combo gets a blank first entry, then the display text of each margin row. With
    // two rows it has three entries, and index 2 makes refresh read marg[1][0].
    marginiPanieri = new String[marg.length + 1];
    marginiPanieri[0] = "";
    for (int i = 1; i < marginiPanieri.length; i++)
      marginiPanieri[i] = marg[i - 1][1];

    marginCombo = new RoundComboBox(marginiPanieri, deskColor);
    marginCombo.setFont(sf);
    marginCombo.setForeground(compFgColor);
    marginCombo.setPreferredSize(new Dimension(marginCombo.getPreferredSize().width + 7, 17));

    // The type combo lists operType directly; its selected index is what refresh sends.
    typeCombo = new RoundComboBox(operType, deskColor);
    typeCombo.setFont(sf);
    typeCombo.setForeground(compFgColor);
    typeCombo.setPreferredSize(new Dimension(typeCombo.getPreferredSize().width + 7, 17));

    lblPlace = new JLabel(application.getResourceString("CC_marketId"));
    lblPlace.setForeground(fgColor);
    lblPlace.setFont(df);

    lblType = new JLabel(application.getResourceString("STOCK_SUB_TYPE_LABEL"));
    lblType.setForeground(fgColor);
    lblType.setFont(df);

    lblSymbolStock = new JLabel(application.getResourceString("CC_symbol"));
    lblSymbolStock.setForeground(fgColor);
    lblSymbolStock.setFont(df);

    lblDescStock = new JLabel(application.getResourceString("TITLE_LABEL"));
    lblDescStock.setForeground(fgColor);
    lblDescStock.setFont(df);

    lblSymbolFuture = new JLabel(application.getResourceString("DC_symbol") + " " + application.getResourceString("STR_15"));
    lblSymbolFuture.setForeground(fgColor);
    lblSymbolFuture.setFont(df);

    lblDescFuture = new JLabel(application.getResourceString("STR_15"));
    lblDescFuture.setForeground(fgColor);
    lblDescFuture.setFont(df);

    lblMargin = new JLabel(application.getResourceString("DC_margineP"));
    lblMargin.setForeground(fgColor);
    lblMargin.setFont(df);

  }

  /**
   * Ignores null and a press on the tab already selected. Otherwise it swaps the selected and
   * deselected colours, moves the toolbar border under the new tab, and rebuilds the search area
   * for the tab's label.
   */
  protected void setTabSelection(JComponent b)
  {
    if (b != null && b != selectedTab)
    {
      ((GradientTabLabel) b).setSelected(true);
      b.setForeground(fgColor);

      if (selectedTab != null)
      {
        ((GradientTabLabel) selectedTab).setSelected(false);
        selectedTab.setForeground(deselTabColor);
      }
      selectedTab = b;

      createRelativeBorder();
      // The name set in createUpToolbar is the tab's index, e.g. "1" selects tabsNames[1].
      int type = Integer.decode(selectedTab.getName()).intValue();
      changeSearchPanel(tabsNames[type]);
    }
  }

  public void changeSearchPanel(String type)
  {
    // The current size is saved and restored at the end, so rebuilding the panels does not resize
    // the window.
    Dimension dim = getSize();
    mainPanel.remove(filterPanel);
    mainPanel.remove(tableScrollPane);

    // A new placeCombo must exist before the search panel is built, because each panel adds it.
    createMarketCombo(type);

    if (type.equals(SCALPER_LABEL))
    {
      searchPanel = createScalperSearchPanel();
    } else if (type.equals(SUPER_CASH_LABEL))
    {
      searchPanel = createSuperCashSearchPanel();
    } else if (type.equals(SUPER_FUTURES_LABEL))
    {
      searchPanel = createSuperFutureSearchPanel();
    }

    // The new table replaces tableDataSource, so a search still running for the old tab is ignored
    // when it finishes.
    tableScrollPane = createTablePanel(type);
    // Clears the shared fields and combos. Combos not shown on the new tab go back to their first
    // entry, so refresh sends no margin or type filter for them.
    resetFields();
    tableDataSource.setData(null);
    searchType = type;

    filterPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));

    emptyPanel = new JPanel();
    emptyPanel.setBackground(deskColor);

    filterPanel.setBackground(deskColor);
    filterPanel.setLayout(new BorderLayout(0, 0));
    filterPanel.add("West", searchPanel);
    filterPanel.add("Center", emptyPanel);

    mainPanel.add("North", filterPanel);
    mainPanel.add("Center", tableScrollPane);
    // Calls initDropTarget on the new filter panel, as the constructor does for the window.
    initDropTarget(filterPanel);
    this.setSize(dim);
  }

  /**
   * Rebuilds placeCombo for a tab: a blank entry, then each market's "MKT_" resource text, or the
   * bare code when no resource exists. With markets {A, B} and only A having text, the entries are
   * "", A's text and "B".
   */
  protected void createMarketCombo(String type)
  {
    if (type.equals(SCALPER_LABEL))
    {
      markets = scalperMarkets;
    } else if (type.equals(SUPER_CASH_LABEL))
    {
      markets = cashMarkets;
    } else if (type.equals(SUPER_FUTURES_LABEL))
    {
      markets = futureMarkets;
    }

    String[] description = new String[]
      {
        " "
      };

    // With a null list the combo holds a single space and refresh never indexes markets.
    if (markets != null)
    {
      description = new String[markets.length + 1];
      description[0] = "";
      for (int i = 1; i < description.length; i++)
      {
        if (application.getResourceString("MKT_" + markets[i - 1]) != null)
          description[i] = application.getResourceString("MKT_" + markets[i - 1]);
        else
          description[i] = markets[i - 1];
      }
    }

    placeCombo = new RoundComboBox(description, deskColor);
    placeCombo.setPreferredSize(new Dimension(placeCombo.getPreferredSize().width + 7, 17));
    placeCombo.setForeground(compFgColor);
    placeCombo.setFont(sf);
  }

  /**
   * Scalper layout: labels in row 0 and inputs in row 1 for symbol, description, margin, market
   * and type. The button spans columns 5 and 6 with weight 1, taking the spare width.
   */
  private JPanel createScalperSearchPanel()
  {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    panel.setLayout(gbl);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0, 0, 1, 5);
    GraphicUtil.gblAdd(panel, lblSymbolStock, gbc, 0, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblDescStock, gbc, 1, 0, 1, 1);

    GraphicUtil.gblAdd(panel, lblMargin, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblPlace, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblType, gbc, 4, 0, 1, 1);

    // Inputs anchor west; only the first input gets a 3 pixel left inset.
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 3, 1, 5);
    GraphicUtil.gblAdd(panel, symbolField, gbc, 0, 1, 1, 1);
    gbc.insets = new Insets(0, 0, 1, 5);
    GraphicUtil.gblAdd(panel, descField, gbc, 1, 1, 1, 1);

    GraphicUtil.gblAdd(panel, marginCombo, gbc, 2, 1, 1, 1);
    GraphicUtil.gblAdd(panel, placeCombo, gbc, 3, 1, 1, 1);
    GraphicUtil.gblAdd(panel, typeCombo, gbc, 4, 1, 1, 1);

    gbc.insets = new Insets(0, 3, 1, 5);
    gbc.weightx = 1.0;
    GraphicUtil.gblAdd(panel, btnSearch, gbc, 5, 1, 2, 1);

    panel.setBackground(deskColor);

    return panel;
  }

  /**
   * Same layout without the margin column, so refresh reads marginCombo at its reset blank entry.
   */
  private JPanel createSuperCashSearchPanel()
  {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    panel.setLayout(gbl);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0, 0, 1, 5);
    GraphicUtil.gblAdd(panel, lblSymbolStock, gbc, 0, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblDescStock, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblPlace, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblType, gbc, 3, 0, 1, 1);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 3, 1, 5);
    GraphicUtil.gblAdd(panel, symbolField, gbc, 0, 1, 1, 1);
    gbc.insets = new Insets(0, 0, 1, 5);
    GraphicUtil.gblAdd(panel, descField, gbc, 1, 1, 1, 1);
    GraphicUtil.gblAdd(panel, placeCombo, gbc, 2, 1, 1, 1);
    GraphicUtil.gblAdd(panel, typeCombo, gbc, 3, 1, 1, 1);

    gbc.insets = new Insets(0, 3, 1, 5);
    gbc.weightx = 1.0;
    GraphicUtil.gblAdd(panel, btnSearch, gbc, 4, 1, 2, 1);

    panel.setBackground(deskColor);
    return panel;
  }

  /**
   * Only symbol, description and market; typeCombo and marginCombo stay at index 0, so refresh
   * sends type "0" and no margin.
   */
  private JPanel createSuperFutureSearchPanel()
  {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    panel.setLayout(gbl);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0, 0, 1, 5);
    GraphicUtil.gblAdd(panel, lblSymbolStock, gbc, 0, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblDescStock, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(panel, lblPlace, gbc, 2, 0, 1, 1);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 3, 1, 5);
    GraphicUtil.gblAdd(panel, symbolField, gbc, 0, 1, 1, 1);
    gbc.insets = new Insets(0, 0, 1, 5);
    GraphicUtil.gblAdd(panel, descField, gbc, 1, 1, 1, 1);
    GraphicUtil.gblAdd(panel, placeCombo, gbc, 2, 1, 1, 1);

    gbc.insets = new Insets(0, 3, 1, 5);
    gbc.weightx = 1.0;
    GraphicUtil.gblAdd(panel, btnSearch, gbc, 3, 1, 2, 1);

    panel.setBackground(deskColor);
    return panel;
  }

  protected void resetFields()
  {
    if (symbolField != null)
      symbolField.setText("");
    if (descField != null)
      descField.setText("");
    if (placeCombo != null)
      placeCombo.setSelectedIndex(0);
    if (typeCombo != null)
      typeCombo.setSelectedIndex(0);
    // The item count check stops setSelectedIndex(0) from being called on an empty combo.
    if (marginCombo != null && marginCombo.getItemCount() > 0)
      marginCombo.setSelectedIndex(0);
  }

  /**
   * Adds one tab per entry of tabsNames. Each tab's name is replaced by its index string, and the
   * tab matching searchType starts selected.
   */
  protected void createUpToolbar()
  {
    toolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 1, 1, 0));
    toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
    toolbar.setBackground(deskColor);

    for (int i = 0; i < this.tabsNames.length; i++)
    {
      JComponent t = createToolbarButton(tabsNames[i]);
      toolbar.add(t);

      t.addMouseListener(tabSelectionListener);
      t.setName("" + i);

      if (tabsNames[i].equals(searchType))
      {
        ((GradientTabLabel) t).setSelected(true);
        t.setForeground(fgColor);
        selectedTab = t;
      } else
      {
        ((GradientTabLabel) t).setSelected(false);
        t.setForeground(deselTabColor);
      }
    }
    createRelativeBorder();
  }

  protected JComponent createToolbarButton(String tabname)
  {
    // The label is padded with two spaces on each side; its name is first the label text, then
    // overwritten with the index in createUpToolbar.
    JLabel b = new GradientTabLabel("  " + tabname + "  ",
        true,
        GraphicUtil.getLightColor(deskColor, 90),
        Color.white);

    b.setFont(new Font(df.getName(), Font.PLAIN, df.getSize() + 1));
    b.setOpaque(true);
    b.setBackground(deskColor);
    b.setName(tabname);

    tabs.put(tabname, b);
    return b;
  }

  protected void createRelativeBorder()
  {
    // The bottom border is drawn relative to selectedTab, so it is rebuilt each time the selection
    // or the layout colours change.
    RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white,
        selectedTab);
    toolbar.setBorder(border);
  }


  /**
   * Builds the search arguments from the shown tab and fields, then runs the selector call off the
   * event thread.
   */
  private void refresh()
  {
    int dominio = -1;
    int type = Integer.decode(selectedTab.getName()).intValue();
    if (tabsNames[type].equals(SCALPER_LABEL))
    {
      dominio = SCALPER_INDEX;
    } else if (tabsNames[type].equals(SUPER_CASH_LABEL))
    {
      dominio = SUPER_CASH_INDEX;
    } else if (tabsNames[type].equals(SUPER_FUTURES_LABEL))
    {
      dominio = SUPER_FUTURE_INDEX;
    }

    // Blank or whitespace-only text becomes null, meaning no filter on that field.
    String symbol = null;
    if (symbolField.getText().trim().length() > 0)
      symbol = symbolField.getText().trim();

    String desc = null;
    if (descField.getText().trim().length() > 0)
      desc = descField.getText().trim();

    String mkt = null;
    // Index 0 is the blank entry, so index 2 selects markets[1].
    int index = placeCombo.getSelectedIndex();
    if (index != 0)
      mkt = markets[index - 1];

    // Type index 0 sends "0"; index 1 sends "1".
    String opType = "0";
    if (typeCombo.getSelectedIndex() != 0)
      opType = "" + (typeCombo.getSelectedIndex());

    Number leva = null;
    if (marginCombo.getSelectedIndex() != 0)
    {
      String margine = marg[marginCombo.getSelectedIndex() - 1][0];
      leva = new Double(margine);
    }

    // Everything the worker thread needs is copied into finals first, so the thread never reads
    // the fields or widgets. The request number and the source identify this search in
    // publishResult.
    final int request = ++searchRequest;
    final TableDataSource source = tableDataSource;
    final int domain = dominio;
    final String searchDesc = desc;
    final String searchSymbol = symbol;
    final String searchMkt = mkt;
    final Number searchLeva = leva;
    final String searchOpType = opType;

    // The wait cursor is reset once the call ends, whether it succeeds, throws IWException or
    // fails otherwise. On IWException the table keeps its previous data. Only the latest search
    // started on the shown tab updates the table.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // publishResult sits in finally, so it runs on every outcome. An unchecked failure reaches it
    // with done false and no error, so only the cursor is reset before the exception continues on
    // the worker thread.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        TableDataI data = null;
        IWException error = null;
        boolean done = false;
        try
        {
          data = application.getUserManager().selector(domain, searchDesc, searchSymbol, searchMkt, searchLeva, searchOpType);
          done = true;
        } catch (IWException ex)
        {
          error = ex;
        } finally
        {
          publishResult(request, source, done, data, error);
        }
      }
    }).start();
  }

  /**
   * Posts the outcome to the event thread, where searchRequest and tableDataSource are also
   * written.
   */
  private void publishResult(final int request, final TableDataSource source, final boolean done,
      final TableDataI data, final IWException error)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        setCursor(Cursor.getDefaultCursor());
        // Errors are reported even for a superseded search. Data is applied only when both tests
        // pass. For example, if searches 4 and 5 are running and 4 ends second, searchRequest is
        // already 5 and 4's rows are dropped.
        if (error != null)
          application.handleException(error);
        else if (done && request == searchRequest && source == tableDataSource)
          source.setData(data);
      }
    });
  }

  /**
   * Provides the "default" values for constructor parameters in the same order
   * as the constructor.
   */
  public static Object[] getDefaultParameters()
  {
    // A null type makes the constructor open the first tab.
    return new Object[]
      {
        null, null
      };
  }

  /**
   * Provides the parameter classes in the same order as the constructor.
   */
  public static Class[] getConstructorParamClasses()
  {
    // Must stay in step with the constructor's (Application, String) signature.
    return new Class[]
      {
        Application.class, String.class
      };
  }

  /**
   * Gets the saved parameters of the selector window.
   * The type is null if there is no saved parameter value.
   */
  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
  {
    // The saved parameter string is the tab label written by getParameters; with no saved info the
    // type stays null.
    String type = null;
    if (windowInfo != null)
    {
      String par = windowInfo.getParameters();
      if (par != null)
        type = par;
    }

    return new Object[]
      {
        appl, type
      };
  }

  @Override
  public String getParameters()
  {
    return this.searchType;
  }

  /** Fills the search fields from the dropped instrument */
  @Override
  public void addItem(String instrumentId)
  {
    // Keeps the part before the first '|'. "ABC|X" becomes "ABC", and a string with no '|' is kept
    // whole, since the loop then stops at its length.
    int index;
    for (index = 0; index < instrumentId.length(); index++)
    {
      if (instrumentId.charAt(index) == '|')
        break;
    }
    instrumentId = instrumentId.substring(0, index);

    // Ids starting with "$" are not searched; a warning is shown instead.
    if (!instrumentId.startsWith("$"))
    {
      // The fields are null in warning mode, so nothing is filled there.
      if (this.symbolField != null && descField != null)
      {
        DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
        if (anag != null)
        {
          String service = (String) anag.getFieldValue(17);
          String symb = (String) anag.getFieldValue(1);
          // When field 17 is "I", a warning naming the symbol (field 1) is shown instead of
          // filling the fields.
          if (service != null && service.equals("I"))
          {
            application.showMessageDialog(
                application.getResourceStringParameter("CODE4_WARNING", symb),
                application.getResourceString("WARNING_LABEL"));
          } else
          {
            this.symbolField.setText(symb);
            this.descField.setText((String) anag.getFieldValue(6));
            // The market is selected by the same text createMarketCombo puts in the combo: the
            // "MKT_" resource when present, otherwise the code.
            String mkt = (String) anag.getFieldValue(4);
            String mktDesc = application.getResourceString("MKT_" + mkt);
            this.placeCombo.setSelectedItem(mktDesc != null ? mktDesc : mkt);
          }
        }
      }
    } else
    {
      application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
    }
  }

  /**
   * No help page is returned for this window.
   */
  @Override
  public String getHelpName()
  {
    return null;
  }

  /**
   * Does nothing in warning mode. Otherwise it closes the table and detaches the shared search
   * listener from the three widgets it was added to.
   */
  @Override
  public void onClose()
  {
    if (table == null)
      return;
    table.onClose();
    symbolField.removeActionListener(searchActionListner);
    descField.removeActionListener(searchActionListner);
    btnSearch.removeActionListener(searchActionListner);
  }

  /**
   * Kept empty; this window has no highlighting.
   */
  @Override
  public void setHighlighterEnabled(boolean b, boolean sourceImpression)
  {

  }

  /**
   * Reapplies the "Cerca" colours and fonts to the current table; skipped in warning mode.
   */
  @Override
  public void reloadGraphics()
  {
    if (table == null)
      return;
    this.tableGraphics = application.getFontsColors().getTableGraphic("Cerca");

    this.tableBGColor = tableGraphics.getCBG();
    this.tableODDBGColor = tableGraphics.getOddBG();
    this.tableFGColor = tableGraphics.getCFG();
    this.tableODDFGColor = tableGraphics.getOddFG();
    this.headerBGColor = tableGraphics.getHBG();
    this.headerMiddleBGColor = tableGraphics.getMiddleHBG();
    this.headerFGColor = tableGraphics.getHFG();
    this.contentFont = tableGraphics.getCFont();
    this.headerFont = tableGraphics.getHFont();

    // Set adeguate table graphics
    this.table.getTableHeader().setDefaultRenderer(
        new HeaderGradientTableCellRender(SwingConstants.CENTER, this.bgColor,
        this.headerMiddleBGColor));
    this.table.setBackground(this.tableBGColor);
    this.table.setOddBgRowColor(this.tableODDBGColor);
    this.table.setForeground(this.tableFGColor);
    this.table.setOddFgRowColor(this.tableODDFGColor);
    this.table.getTableHeader().setBackground(this.headerBGColor);
    this.table.getTableHeader().setForeground(this.headerFGColor);
    this.table.setGridColor(this.headerBGColor);
    this.table.setFont(this.contentFont);
    this.table.setRowHeight(this.contentFont.getSize() + 3);
    this.table.getTableHeader().setFont(this.headerFont);

    // Unless maximized, the window is scaled by new over old font size. 750 by 400 at size 10
    // becomes 900 by 480 at size 12.
    if (!this.isMaximum() && this.oldFontSize != this.contentFont.getSize())
    {
      Dimension oldDimension = this.getSize();
      Double h = oldDimension.getHeight()
        * contentFont.getSize() / this.oldFontSize;
      Double w = oldDimension.getWidth()
        * contentFont.getSize() / this.oldFontSize;
      this.setSize(new Dimension(w.intValue(), h.intValue()));
    }
    // Stored even when no resize happened, so the next change scales from the current size.
    this.oldFontSize = this.contentFont.getSize();
  }

  @Override
  public void reloadLayout()
  {
    // The base class reloads first; warning mode then stops, because the search widgets were never
    // created.
    super.reloadLayout();
    if (table == null)
      return;

    bgColor = application.getBackgroundColor();
    deskColor = application.getDeskBackgroundColor();
    deselTabColor = application.getDeselTabColor();
    fgColor = application.getForegroundColor();

    symbolField.setOutBorderColor(deskColor);
    descField.setOutBorderColor(deskColor);
    searchPanel.setBackground(deskColor);
    filterPanel.setBackground(deskColor);

    mainPanel.setBackground(bgColor);
    toolbar.setBackground(deskColor);

    tableScrollPane.setBackground(bgColor);
    tableScrollPane.getViewport().setBackground(bgColor);

    lblPlace.setForeground(fgColor);
    lblMargin.setForeground(fgColor);
    lblType.setForeground(fgColor);
    lblSymbolStock.setForeground(fgColor);
    lblDescStock.setForeground(fgColor);
    lblSymbolFuture.setForeground(fgColor);
    lblDescFuture.setForeground(fgColor);

    if (emptyPanel != null)
      emptyPanel.setBackground(deskColor);
    if (emptyPanel1 != null)
      emptyPanel1.setBackground(deskColor);

    placeCombo.setOutlineBackground(deskColor);
    marginCombo.setOutlineBackground(deskColor);
    typeCombo.setOutlineBackground(deskColor);

    // A fresh button UI is built, because the outline colour is set on the UI object and must
    // follow the new desk colour.
    RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSearch);
    ui.setOutBorderColor(deskColor);
    ui.setMidleColor(Color.white);
    btnSearch.setUI(ui);

    createRelativeBorder();

    // Every tab first gets the deselected colours and the new border colour, then the selected tab
    // gets fgColor back.
    Component[] comps = toolbar.getComponents();
    for (int i = 0; i < comps.length; i++)
    {
      comps[i].setBackground(deskColor);
      comps[i].setForeground(deselTabColor);
      ((GradientTabLabel) comps[i]).setBorderColor(
          GraphicUtil.getLightColor(bgColor, 90));
      if (selectedTab != null)
        selectedTab.setForeground(fgColor);
    }

    // Invalidates and revalidates the window so the recoloured components are laid out again.
    invalidate();
    validate();
  }
}
