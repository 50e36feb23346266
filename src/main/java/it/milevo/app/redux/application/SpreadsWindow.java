/*
 * Shows a sortable, draggable table of the instruments in the basket manager's spread composition,
 * with changes to monitored columns highlighted. The constructor reads colours and fonts from the
 * "Spreads" table graphics and builds the panel, scroll pane and table. It then calls refresh,
 * which loads the stock rows and subscribes them for updates on a background thread. reloadLayout
 * and reloadGraphics reapply colours and fonts after settings change, and onClose unsubscribes the
 * same composition. The static methods supply the constructor parameter classes and the argument
 * values used to create the window.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.ScrollBarUI;

public class SpreadsWindow extends InternalWindow {

  protected Table table;

  protected TableFormat tableFormat;

  protected DataFormat dataFormat;

  protected TableDataI emptyData;

  protected TableDataSource tableDataSource;

  protected TableDataChangeHighlighter dataChangeHighlighter;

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

  protected Color bgColor;

  protected Color bgConfColor;

  protected Color fgColor;

  protected Font font;
  
  /**
   * Content font size that the current window size corresponds to; reloadGraphics divides by it to
   * scale the window, then updates it.
   */
  protected int oldFontSize;
  
  /**
   * Instrument ids read once in the constructor; refresh loads and subscribes them, and onClose
   * unsubscribes them, so the same array is used for both.
   */
  protected String[] composition;

  /**
   * The colour and font fields must be set before createMainPanel, because createTable reads them,
   * and refresh needs the table and data source that createTable builds.
   */
  public SpreadsWindow(Application appl) {
    super(appl, "Spreads", null, "Spreads", true, true, true, true);
    bgColor = application.getBackgroundColor();
    bgConfColor = application.getConfBackgroundColor();
    fgColor = application.getConfForegroundColor();
    font = application.getDefaultFont();

    dataFormat = application.getDataFormat("Stock");
    composition = application.getBasketManager().getSpreadComposition();
    
    // When the user's fonts-colours set has no "Spreads" entry, a clone of the default is
    // registered, so later edits go to the copy and not to the defaults, and later lookups find
    // it.
    tableGraphics = application.getFontsColors().getTableGraphic("Spreads");
    if (tableGraphics == null) {
      tableGraphics = (TableGraphics) application.getDefaultFontsColors()
          .getTableGraphic("Spreads").clone();
      application.getFontsColors().addTableGraphic("Spreads", tableGraphics);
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
    oldFontSize = contentFont.getSize();
    
    getContentPane().add(createMainPanel());
    refresh();
    setTitle(application.getResourceString("spreadsLabel"));

    // Sizes the window to show every row plus 42 px; e.g. 10 rows with a 12-point font (row height
    // 15) give 192.
    int tableHeight = (table.getRowCount() * table.getRowHeight() + 42);
    setSize(new Dimension(getPreferredSize().width, tableHeight));
  }

  protected JPanel createMainPanel() {
    mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 1));
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.add("Center", createTable());
    mainPanel.setBackground(bgColor);
    return mainPanel;
  }

  /**
   * Builds the table over a TableModelSorter, which also gets the header mouse listener, and a
   * highlighter for the format's monitored columns set from application preferences; the data is
   * set to null at the end, so the table stays empty until refresh.
   */
  protected JScrollPane createTable() {
    tableFormat = this.application.getTableFormat("Spreads");
    tableDataSource = new TableModelSorter(tableFormat, dataFormat, application);
    table =
        new DragSourceTable(tableDataSource, tableFormat, true,
            CustomTableCellRenderer.ALLOW_SELECTION, true);
    ((DragSourceTable) table).setDragParameters(5, 0);
    ((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);
    dataChangeHighlighter =
        new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
    dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
    dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
    dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
        new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup()
            .getBiColor2()));
    table.setBackground(tableBGColor);
    table.setOddBgRowColor(tableODDBGColor);
    table.setForeground(tableFGColor);
    table.setOddFgRowColor(tableOddFgColor);
    table.setFont(contentFont);
    // Row height follows the font: 12 points gives 15 px rows, the same rule reloadGraphics
    // applies.
    table.setRowHeight(contentFont.getSize() + 3);
    table.getTableHeader().setDefaultRenderer(
        new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
    table.setGridColor(headerBGColor);
    table.getTableHeader().setBackground(headerBGColor);
    table.getTableHeader().setForeground(headerFGColor);
    table.getTableHeader().setFont(headerFont);
    tableDataSource.setTable(table);
    tableScrollPane = new JScrollPane(table);
    tableScrollPane.getHorizontalScrollBar().setUI(
        (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),
            bgConfColor));
    tableScrollPane.getVerticalScrollBar().setUI(
        (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),
            bgConfColor));
    tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
    tableScrollPane.getViewport().setBackground(bgColor);
    tableScrollPane.setBackground(bgConfColor);
    // Starts with no rows; refresh supplies the real data.
    tableDataSource.setData(null);
    return tableScrollPane;
  }
  
  /**
   * A null or empty composition clears the table; otherwise the rows come from StockAnagManager.
   * Subscription and validate run on a new thread, so this call returns without waiting for them,
   * and every call starts another subscription thread. The highlighter is started after the data
   * is set.
   */
  public void refresh() {
    TableDataI data = null;
    if (composition != null && composition.length != 0) {
      ArrayData[] arrayData = new ArrayData[composition.length];
      data = application.getStockAnagManager().getStocksFromInstrumentIds(composition);
    } else {
      data = null;
    }
    tableDataSource.setData(data);

    Runnable runnable = new Runnable() {
      public void run() {
        application.getStockInfoManager().subscribeStocks(composition, tableDataSource);
        validate();
      }
    };
    (new Thread(runnable)).start();

    dataChangeHighlighter.start();
  }
  
  /**
   * One null argument, in the position of the Application parameter declared by
   * getConstructorParamClasses.
   */
  public static Object[] getDefaultParameters() {
    return new Object[] {null};
  }

  public static Class[] getConstructorParamClasses() {
    return new Class[] {Application.class};
  }

  /**
   * The saved WindowInfo is not read; the window is rebuilt from the application alone.
   */
  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
    return new Object[] {appl};
  }
  
  public String getHelpName() {
    return null;
  }
  
  /**
   * Returns the component name as the window's parameter string.
   */
  public String getParameters() {
    return this.getName();
  }
  
  /**
   * Unsubscribes the composition on a background thread, and closes the drag table right away
   * without waiting for it.
   */
  public void onClose() {
    Runnable runnable = new Runnable() {
      public void run() {
        application.getStockInfoManager().multipleUnsubscribe(composition, tableDataSource);
      }
    };
    (new Thread(runnable)).start();
    ((DragSourceTable) table).onClose();
  }

  /**
   * Refreshes only what depends on the window background: the panel, the header gradient and the
   * viewport; invalidate followed by validate forces a new layout.
   */
  public void reloadLayout() {
    super.reloadLayout();
    bgColor = application.getBackgroundColor();
    mainPanel.setBackground(bgColor);
    headerMiddleBGColor = tableGraphics.getMiddleHBG();
    table.getTableHeader().setDefaultRenderer(
        new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
    tableScrollPane.getViewport().setBackground(bgColor);
    invalidate();
    validate();
  }

  /**
   * Uses the same lookup-or-clone as the constructor, then reapplies every table colour and font;
   * the header gradient reuses the current bgColor field, which only reloadLayout reloads.
   */
  public void reloadGraphics() {
    tableGraphics = application.getFontsColors().getTableGraphic("Spreads");
    if (tableGraphics == null) {
      tableGraphics = (TableGraphics) application.getDefaultFontsColors()
          .getTableGraphic("Spreads").clone();
      application.getFontsColors().addTableGraphic("Spreads", tableGraphics);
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
    table.getTableHeader().setDefaultRenderer(
        new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
    table.setBackground(tableBGColor);
    table.setOddBgRowColor(tableODDBGColor);
    table.setForeground(tableFGColor);
    table.setOddFgRowColor(tableOddFgColor);
    table.setFont(contentFont);
    table.setRowHeight(contentFont.getSize() + 3);
    table.setGridColor(headerBGColor);
    table.getTableHeader().setBackground(headerBGColor);
    table.getTableHeader().setForeground(headerFGColor);
    table.getTableHeader().setFont(headerFont);

    // Scale the window with the font size, never taller than all rows
    if (!this.isMaximum()) {
      // Skipped when maximised, so the maximised bounds are not overwritten.
      Dimension oldDimension = this.getSize();
      // The row cap uses 39 px of extra height here, against 42 in the constructor.
      int tableHeight = (table.getRowCount() * table.getRowHeight() + 39);

      // Example: a window 300 px tall with the font going from 10 to 12 gives 360; with 20 rows of
      // 15 px the cap is 339, so the height becomes 339. Width scales the same way with no cap.
      Double h =
          oldDimension.getHeight() * table.getFont().getSize() / oldFontSize;
      Double w = oldDimension.getWidth() * table.getFont().getSize() / oldFontSize;
      
      int finalH = h > tableHeight ? tableHeight : h.intValue();
      
      this.setSize(new Dimension(w.intValue(), finalH));
    }
    // Updated even when maximised, so the next scaling is relative to the font now in use.
    oldFontSize = contentFont.getSize();
  }

  /**
   * Stops the old highlighter and detaches its listener before creating a new one with the given
   * flags and the user's colours; this method does not call start on the new one, and refresh
   * does.
   */
  public void setHighlighterEnabled(boolean aFlag, boolean aMonoFlag) {
    if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
    dataChangeHighlighter =
      new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
    dataChangeHighlighter.setEnabled(aFlag);
    dataChangeHighlighter.setMonocromatic(aMonoFlag);
    dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
         new Color(application.getUserSetup().getBiColor1()), new Color(application
            .getUserSetup().getBiColor2()));
  }
  
}
