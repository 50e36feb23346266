/*
 * Shows the list of continuous futures, fetched once from the stock-anag manager, in a sortable,
 * draggable table inside an internal window. The constructor reads colours and fonts from the
 * "Indici" watchlist graphics, loads the data, builds the table through createMainPanel and
 * createTable, then adds the popup menu and sizes the window from the font. The table must exist
 * before createPopupMenus' listener is attached, and data must be loaded before createTable, which
 * hands it to the data source. The popup's chart action reads the selected row at show time.
 * reloadGraphics and reloadLayout re-apply styling to the same table and scale the window when the
 * font size changes.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.ScrollBarUI;

public class ContinuosWindow extends InternalWindow {


  /**
   * Created in createTable, so it is null until createMainPanel runs; the popup, reloadGraphics
   * and onClose all use it.
   */
  protected CopyTable table;

  protected TableFormat tableFormat;
  protected DataFormat dataFormat;
  protected TableDataI emptyData;
  protected TableDataSource tableDataSource;
  /**
   * No code here assigns this highlighter, and setHighlighterEnabled does nothing.
   */
  protected TableDataChangeHighlighter dataChangeHighlighter;
  /**
   * Continuous futures rows, loaded once in the constructor; if loading throws, it stays null and
   * the table is given null data.
   */
  protected TableDataI data;

  protected JPanel searchPanel;
  protected JPanel mainPanel;
  protected JScrollPane tableScrollPane;

  protected TableGraphics tableGraphics;
  protected Color tableBGColor;
  protected Color tableODDBGColor;

  protected Color tableFGColor;
  protected Color tableOddFgColor;
  protected Color headerBGColor;
  protected Color headerMiddleBGColor;

  protected Color headerFGColor;

  protected Font contentFont;
  protected Font headerFont;
  /**
   * Field initializers run after the superclass constructor returns, so the inherited application
   * reference is already set here.
   */
  protected Color bgColor = (Color) application.getBackgroundColor();
  protected Color confBgColor = (Color) application.getConfBackgroundColor();
  protected Color fgColor = (Color) application.getForegroundColor();
  protected Color confFgColor = (Color) application.getConfForegroundColor();
  protected Font font = application.getDefaultFont();
  /**
   * Content font size that the current window size was scaled for; reloadGraphics divides by it,
   * so it must never be zero.
   */
  protected int oldFontSize;

  protected JPopupMenu popup;
  protected MouseListener popupListener;

  /**
   * Opens a chart window for the selected row; its constructor parameters are refreshed each time
   * the popup is shown.
   */
  protected CheckDetachInternalWindowAction iwChartAction;

  protected it.milevo.app.redux.application.action.ActionTemplate closeAction;
  
  
  public ContinuosWindow(Application appl) {
    super(appl, "Continuous Futures", null, appl.getResourceString("continuosLabel"), true, true, true, true);
    // Uses the graphics stored for the "Indici" watchlist; if none exist, a clone of the generic
    // "Watchlist" graphics is stored under that key so later reloads find it.
    tableGraphics = application.getWatchlistsCompositions().getWLTableGraphics("Indici");
    if (tableGraphics == null) {
      tableGraphics = (TableGraphics)(application.getFontsColors().getTableGraphic("Watchlist").clone());
      application.getWatchlistsCompositions().setWLTableGraphics("Indici", tableGraphics);
    }
    tableBGColor = tableGraphics.getCBG();
    tableODDBGColor = tableGraphics.getOddBG();
    tableFGColor = tableGraphics.getCFG();
    tableOddFgColor = tableGraphics.getOddFG();
    headerBGColor = tableGraphics.getHBG();
    headerMiddleBGColor = tableGraphics.getMiddleHBG();
    headerFGColor = tableGraphics.getHFG();
    contentFont = tableGraphics.getCFont();
    headerFont = tableGraphics.getHFont();
    oldFontSize = (int) contentFont.getSize();
    dataFormat = application.getDataFormat("StockAnag");
    popup = new JPopupMenu() {
      @Override
      public void show(Component invoker, int x, int y) {

        // the chart action is enabled only when a row is selected
        Table t = (Table) table;
        // A selected row is given as a view index, which differs from the model index once the
        // sorter has reordered the rows.
        int row = t.getSelectedRow();

        TableDataI data = (TableDataI) tableDataSource.getDataSource();
        boolean enable = row >= 0 && (data != null);

        String id = null;
        if (enable) {
          row = table.convertViewRowToModel(row);
          // Column 0 of the model row is taken as the instrument id passed to the chart window
          // together with the application.
          id = (String) tableDataSource.getDataSource().getRowDataField(row, 0);
        }
        Object[] params = {application, id};
        iwChartAction.setConstructorParameters(params);
        iwChartAction.setEnabled(enable);

        iwChartAction.setEnabled(enable);

        // keep the popup inside the desktop pane
        Dimension dim = popup.getPreferredSize();
        Point loc = ContinuosWindow.this.getLocation();
        // cy is where the popup's bottom edge would land in desktop coordinates, counting the
        // window origin and the table header height.
        int cy = y + dim.height + loc.y + ((Table) table).getTableHeader().getSize().height;
        int cx = x + dim.width + loc.x;
        Dimension tot = application.getDesktopPaneDimension();
        boolean flagy = tot.height >= cy ? true : false;
        boolean flagx = tot.width >= cx ? true : false;
        if (!flagy) {
          // Moves the popup up by exactly the overflow; for example, with a desktop 800 high and
          // cy 850, y drops by 50.
          y -= (cy - tot.height);
        }
        if (!flagx) {
          // On horizontal overflow the popup is moved a full popup width to the left, so it opens
          // to the left of the click.
          x -= (dim.width);
        }

        super.show(invoker, x, y);
      }
    };
    popupListener = new PopupListener(popup);

    // On failure the exception is passed to the application handler and construction continues
    // with empty data.
    try {
      data = application.getStockAnagManager().getContinuosList();
    }
    catch (Exception e) {
      application.handleException(e);
    }
    getContentPane().add(createMainPanel());
    createPopupMenus();
    table.addMouseListener(popupListener);
    // Scales the base size of 320x340 by font size over 10; a 12-point font gives a factor of 1.2
    // and a window of 384x408.
    double factor = table.getFont().getSize() / 10.0;
    Double h = 340.0 * factor;
    Double w = 320.0 * factor;
    this.setSize(new Dimension(w.intValue(),h.intValue()));

  }

  protected void createPopupMenus() {

    // The user's book limit caps how many chart windows this action may open, and it fills the
    // warning message.
    int max = application.getUserManager().getMaxNumberOfBook();

    // The chart window is built reflectively from the Application and String constructor
    // parameters that the popup sets before showing.
    iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class, new Class[]{Application.class, String.class}, IWChartWindow.class, max,
            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{Integer.valueOf(max),"Graphic Tools"}));
    JMenuItem menuItem = new JMenuItem(iwChartAction);
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(font);
    popup.add(menuItem);

    popup.add(new MySeparator(confBgColor));

    ActionTemplate a = new CopyTextAction(popup, application);
    menuItem = new JMenuItem(a);
    // The accelerator is set only if the action defines a key stroke.
    KeyStroke keyStroke = a.getKeyStroke();
    if (keyStroke != null) {
      menuItem.setAccelerator(keyStroke);
    }
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(font);
    popup.add(menuItem);

    popup.add(new MySeparator(confBgColor));

    closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
    menuItem = new JMenuItem(closeAction);
    keyStroke = closeAction.getKeyStroke();
    if (keyStroke != null) {
      menuItem.setAccelerator(keyStroke);
    }
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(font);
    popup.add(menuItem);

  }

  protected JPanel createMainPanel() {
    mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 1));
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.add("Center", createTable());
    mainPanel.setBackground(bgColor);
    return mainPanel;
  }

  protected JScrollPane createTable() {
    tableFormat = application.getTableFormat("Continuos");
    // The sorter serves as the table model; it is also wired to header clicks below so that column
    // sorting works.
    tableDataSource = new TableModelSorter(tableFormat, dataFormat, application);
    table = new DragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
    ((DragSourceTable) table).setDragParameters(1, 0);
    ((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);

    table.setBackground(tableBGColor);
    table.setOddBgRowColor(tableODDBGColor);
    table.setForeground(tableFGColor);
    table.setOddFgRowColor(tableOddFgColor);
    table.setFont(contentFont);
    // Row height is font size plus 3 pixels, so a 12-point font gives 15-pixel rows.
    table.setRowHeight(((int) contentFont.getSize()) + 3);
    // The header gradient runs from the window background to the configured middle header colour.
    table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,
            (Color) bgColor, (Color) headerMiddleBGColor));
    table.setGridColor(headerBGColor);
    table.getTableHeader().setBackground((Color) headerBGColor);
    table.getTableHeader().setForeground((Color) headerFGColor);
    table.getTableHeader().setFont(headerFont);
    tableDataSource.setTable(table);

    tableScrollPane = new JScrollPane(table);
    tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
    tableScrollPane.getHorizontalScrollBar().setUI((
            ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
    tableScrollPane.getVerticalScrollBar().setUI((
            ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
    tableScrollPane.getViewport().setBackground(bgColor);
    tableScrollPane.setBackground(confBgColor);

    // Data is set after the table is linked to the data source, so the rows show at once.
    tableDataSource.setData(data);
    return tableScrollPane;
  }

  @Override
  public String getHelpName() {
    // No help page is linked to this window.
    return null;
  }

  @Override
  public void setHighlighterEnabled(boolean flag, boolean mono) {

  }

  @Override
  public void reloadGraphics() {
    // Looks up the graphics again, with the same fallback as the constructor, so later edits to
    // the watchlist style take effect.
    tableGraphics = application.getWatchlistsCompositions().getWLTableGraphics("Indici");
    if (tableGraphics == null) {
      tableGraphics = (TableGraphics)(application.getFontsColors().getTableGraphic("Watchlist").clone());
      application.getWatchlistsCompositions().setWLTableGraphics("Indici", tableGraphics);
    }
    tableBGColor = tableGraphics.getCBG();
    tableODDBGColor = tableGraphics.getOddBG();
    tableFGColor = tableGraphics.getCFG();
    tableOddFgColor = tableGraphics.getOddFG();
    headerBGColor = tableGraphics.getHBG();
    headerMiddleBGColor = tableGraphics.getMiddleHBG();
    headerFGColor = tableGraphics.getHFG();
    contentFont = tableGraphics.getCFont();
    headerFont = tableGraphics.getHFont();

    table.setBackground(tableBGColor);
    table.setOddBgRowColor(tableODDBGColor);
    table.setForeground(tableFGColor);
    table.setOddFgRowColor(tableOddFgColor);
    table.setFont(contentFont);
    table.setRowHeight(((int) contentFont.getSize()) + 3);
    table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, (Color) bgColor, (Color) headerMiddleBGColor));
    table.getTableHeader().setBackground((Color) headerBGColor);
    table.getTableHeader().setForeground((Color) headerFGColor);
    table.getTableHeader().setFont(headerFont);
    table.setGridColor(headerBGColor);
    // A maximized window keeps its size; only the styling changes.
    if (!isMaximum()) {
      // rescale the window to the new font size, no taller than the table content
      int tableHeight = (table.getRowCount()*table.getRowHeight())+40;
      Dimension oldDimension = getSize();
      // Scales both sides by new font size over old; a 300x200 window going from 10 to 12 points
      // becomes 360x240, then height is capped at tableHeight.
      Double h = oldDimension.getHeight() * table.getFont().getSize() / oldFontSize;
      Double w = oldDimension.getWidth() * table.getFont().getSize() / oldFontSize;
      int finalH = h > tableHeight ? tableHeight : h.intValue();
      this.setSize(new Dimension(w.intValue(),finalH));

    }
    // Stored after resizing so the next reload scales relative to this font, including when the
    // window is maximized.
    oldFontSize = (int) contentFont.getSize();
  }

  @Override
  public void onClose() {
    // Closing is delegated to the table so it can release its own resources.
    table.onClose();
  }

  public static Object[] getDefaultParameters() {
    // One slot per constructor parameter listed in getConstructorParamClasses, left null here.
    return new Object[]{null};
  }

  public static Class[] getConstructorParamClasses() {
    return new Class[]{Application.class};
  }

  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
    // Only the application is restored; nothing is read from windowInfo.
    return new Object[]{appl};
  }

  @Override
  public void reloadLayout() {
    super.reloadLayout();
    // The window background may have changed, so the header renderer is rebuilt with it, as are
    // the panel and viewport.
    bgColor = application.getBackgroundColor();
    mainPanel.setBackground(bgColor);
    headerMiddleBGColor = tableGraphics.getMiddleHBG();
    table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
    tableScrollPane.getViewport().setBackground(bgColor);
    invalidate();
    validate();
  }
}
