/*
 * Shows the forex watchlist as a sortable table with change highlighting inside an internal frame.
 * A context menu opens tick-by-tick and chart windows, links a chart window, removes or sorts
 * rows, and opens the font, column and contents choosers. The constructor reads colours, fonts and
 * labels, builds the popup and the table, and then calls refresh. Refresh loads the composition
 * and its data in a background worker and subscribes the table source to updates. The shared
 * composition array is set by refresh and read by the popup, the mouse handlers, addItem and the
 * unsubscribe calls. onClose unsubscribes on a separate thread, saves the column layout and undoes
 * any chart link.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexWindow;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.TickByTickWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.ForexWatchlistCreatorWindow;
import it.milevo.app.redux.application.config.SortForexRowsWindow;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.ForexDragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

/**
 * The owner frame is cast to ForexWindow for the link border colour and to InternalWindow when a
 * linked chart is opened, so the owner passed in must be both.
 */
public class ForexWatchlistPanel extends ExtractPanel  {
   
    protected Application application;
    /**
     * Supplies the instrument ids that refresh loads, and receives the client table format that
     * saveTableFormat writes back.
     */
    protected ForexWatchlistComposition forexWatchlistComposition;
    /**
     * Resized after each load and font-size change, and handed to the sort, close and chart-link
     * actions.
     */
    protected JInternalFrame ownerFrame;

    protected Color bgColor, confBgColor, confFgColor;
    protected Font df;

    protected TableGraphics tableGraphics;
    protected Color tableBGColor, tableODDBGColor, tableFGColor, tableODDFGColor, headerBGColor, headerMiddleBGColor, headerFGColor;
    protected Font contentFont;
    /**
     * Point size of the content font last applied; reloadGraphics compares against it so the frame
     * is resized only when the size really changes.
     */
    protected int oldFont;
    protected Font headerFont;

    /**
     * Resource labels that are joined with GT_LABEL to build the link or unlink text of the link
     * menu item.
     */
    protected String linkStr, undoLinkStr;
    protected Color linkColor= Color.decode("0x3D00F5");
    
    /**
     * The popup's link action; each time the menu opens, show resets its label and instrument id
     * to either link or unlink.
     */
    protected ActionLinkIWGT linkExternaIWGT;

    /**
     * Chart window currently linked to this panel; a window that is neither visible nor iconified
     * counts as no link and is dropped when next checked.
     */
    protected InternalWindowDropTarget linkedIWGT;
    protected JPanel mainPanel;

    /**
     * Watches the table format's monitored columns; createTable and setHighlighterEnabled replace
     * it, and reloads stop and restart it.
     */
    protected TableDataChangeHighlighter dataChangeHighlighter;
    protected DragSourceTable table;
    protected TableFormat tableFormat;
    protected DataFormat dataFormat;
    /**
     * Sorting model between the data and the table; it maps view rows to model rows and is the
     * listener handed to subscribe and unsubscribe calls.
     */
    protected TableDataSource tableDataSource;
    protected JScrollPane tableScrollPane;

    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected ActionTemplate removeRow;
    protected DetachInternalWindowAction findForex;
    protected CheckDetachInternalWindowAction openTickByTick;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected MouseAdapter tableMouseAdapter;
    protected MouseMotionAdapter tableMouseMotionAdapter;

    protected DetachSingleInternalWindowAction confAction;
    protected DetachSingleInternalWindowAction columnAction;
    protected DetachSingleInternalWindowAction addRemoveAction;

    /**
     * Instrument ids from the last refresh, written during the worker's background step. The mouse
     * handler indexes it by model row, and the popup falls back to its first entry.
     */
    protected String[] composition;

    /**
     * Order matters: colours, fonts and labels are read before the popup and the table use them,
     * and refresh runs last because it needs tableDataSource and the highlighter that createTable
     * builds.
     */
    public ForexWatchlistPanel (Application appl, JInternalFrame owner) {
        super();
        this.application= appl;
        this.forexWatchlistComposition= application.getForexWatchlistComposition();
        this.ownerFrame= owner;

        this.dataFormat= application.getDataFormat("Forex");

        this.bgColor= application.getBackgroundColor();
        this.confBgColor= application.getConfBackgroundColor();
        this.confFgColor= application.getConfForegroundColor();
        df= application.getDefaultFont();

        // Falls back to the default graphics and registers them under the same key, so
        // reloadGraphics, which reads FontsColors with no fallback, finds an entry later.
        tableGraphics= application.getFontsColors().getTableGraphic("ForexWatchlist");
        if (tableGraphics== null) {
            tableGraphics= application.getDefaultFontsColors().getTableGraphic("ForexWatchlist");
            application.getFontsColors().addTableGraphic("ForexWatchlist", tableGraphics);
        }
        tableBGColor= tableGraphics.getCBG();
        tableODDBGColor= tableGraphics.getOddBG();
        tableFGColor= tableGraphics.getCFG();
        tableODDFGColor= tableGraphics.getOddFG();
        headerBGColor= tableGraphics.getHBG();
        headerMiddleBGColor= tableGraphics.getMiddleHBG();
        headerFGColor= tableGraphics.getHFG();
        contentFont= tableGraphics.getCFont();
        oldFont= contentFont.getSize();
        headerFont= tableGraphics.getHFont();

        linkStr= application.getResourceString("LINK_LABEL");
        undoLinkStr= application.getResourceString("UNLINK_LABEL");

        createPopupMenu();

        setLayout(new BorderLayout(0, 0));
        setBackground(bgColor);
        add("Center", createTable());
        // Data arrives asynchronously, so the table is shown empty until the worker finishes.
        refresh();
    }

    /**
     * Builds a new table, sorter, highlighter and scroll pane from the current table format,
     * replacing those fields. reloadTableFormat calls it again to rebuild the table after the
     * columns change.
     */
    protected JScrollPane createTable() {
        tableFormat= application.getTableFormat("ForexWatchlist");
        tableDataSource= new TableModelSorter(tableFormat, dataFormat, application);
        table= new ForexDragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
        ((ForexDragSourceTable)table).setDragParameters(21, 0);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);

        dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
        dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
        dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableODDBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableODDFGColor);
        table.setFont(contentFont);
        // Row height is the font size plus 3, so a 12-point font gives 15-pixel rows;
        // reloadGraphics uses the same formula.
        table.setRowHeight(contentFont.getSize() + 3);

        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.white));
        table.setGridColor(headerBGColor);
        table.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.white));
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);

        createPopupMenu();
        // The listeners are created only once and reused, so a table rebuilt by reloadTableFormat
        // gets the same handlers.
        if (tableMouseAdapter== null) createMouseListeners();
        table.addMouseMotionListener(tableMouseMotionAdapter);
        table.addMouseListener(popupListener);
        table.addMouseListener(tableMouseAdapter);
        table.add(popup);
        tableDataSource.setTable(table);

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tableScrollPane.getHorizontalScrollBar().setUI(
           (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar().setUI(
           (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBackground(confBgColor);
        // The new table starts empty; reloadTableFormat puts the previous data back after this
        // call.
        tableDataSource.setData(null);
        // The preferred viewport is the table's real preferred width minus 30, and 150 pixels
        // high.
        table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width-30, 150));
        return(tableScrollPane);
    }

    /**
     * Builds the context menu and assigns the action fields it holds; show later updates the
     * chart, tick and link actions, and reloadGraphics updates confAction.
     */
    protected void createPopupMenu(){
        popup= new JPopupMenu(){
           // Recomputes the link state and the target instrument every time the menu opens, just
           // before it is displayed.
           @Override
           public void show(Component invoker, int x, int y){
              checkLinkedWindows();
              JTable t= table;
              int row0= t.getSelectedRow();
              // Converts the selected view row to a model row because sorting reorders rows; with
              // no selection the row is -1 and no data row is read.
              int row= row0>=0 ? table.convertViewRowToModel(row0) : -1;
              String id= null;
              if (row>= 0 && tableDataSource.getDataSource()!= null) {
                  id= (String)tableDataSource.getDataSource().getRowDataField(row, 0);
              }
              // With no selected row, the first composition entry is used; if the composition is
              // also empty, id stays null.
              if (id== null && composition!= null && composition.length> 0) id= composition[0];
              // The chart and tick windows get the id with a "$" prefix, while the link action
              // stores the bare id because its actionPerformed adds the prefix itself.
              Object[] params= { application, "$"+id};
              iwChartAction.setConstructorParameters(params);
              openTickByTick.setConstructorParameters(params);

             params = new Object[] { application, id };
             // A live link turns the item into an unlink entry with no id; otherwise any stale
             // link is forgotten and the item offers to link the current instrument.
             if (isLinkedwindowOn(linkedIWGT)){
                linkExternaIWGT.setName(undoLinkStr+" "+application.getResourceString("GT_LABEL"));
                linkExternaIWGT.setId(null);
             } 
             else{
                linkedIWGT= null;
                linkExternaIWGT.setName(linkStr+" "+application.getResourceString("GT_LABEL"));
                linkExternaIWGT.setId(id);
             }
             super.show( invoker, x, y );
          }
      };
		
      // Opens this menu for mouse events on the table, where createTable registers the listener.
      popupListener= new PopupListener(popup);
		
      String openLabel= application.getResourceString("OPEN_LABEL");
      // The same maximum and a warning built from it go to both window-opening actions; only the
      // window kind in the warning differs.
      int max= application.getUserManager().getMaxNumberOfBook();
      String tickByTickLabel= openLabel+" "+application.getResourceString("tickByTickLabel");
      openTickByTick= new CheckDetachInternalWindowAction(tickByTickLabel,
                      application, TickByTickWindow.class,
                      new Class[] { Application.class, String.class },
                      TickByTickWindow.class, max,
                      application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                      new Object[] { Integer.valueOf(max), "TickByTick"}));
      JMenuItem menuItem= new JMenuItem(openTickByTick);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
      
      iwChartAction= new CheckDetachInternalWindowAction(openLabel+" Graphic Tool",
                      application, IWChartWindow.class,
                      new Class[] { Application.class, String.class },
                      IWChartWindow.class, max,
                      application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                      new Object[] { Integer.valueOf(max), "Graphic Tools"}));

      menuItem= new JMenuItem(iwChartAction);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
		
      JMenu linkMenu= new JMenu(linkStr+"...");
      linkMenu.setBackground(confBgColor);
      linkMenu.setForeground(confFgColor);		
      linkMenu.setFont(df);
      popup.add(linkMenu);
		
      linkExternaIWGT = new ActionLinkIWGT(linkStr+" "+application.getResourceString("GT_LABEL"), application);
      menuItem= new JMenuItem(linkExternaIWGT);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      linkMenu.add(menuItem);
      popup.add(linkMenu);
      
      popup.add(new MySeparator(confBgColor));
		
      // Removes every selected row, not only the one under the pointer.
      removeRow= new ActionRemoveRow(application.getResourceString("REMOVE_ROW_LABEL"));
      menuItem= new JMenuItem(removeRow);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);

      DetachInternalWindowAction sortRow= new DetachInternalWindowAction(application.getResourceString("SORT_ROWS_LABEL"),
                                              application, SortForexRowsWindow.class, null);
      sortRow.setConstructorParameters(new Object[] { application, ownerFrame });
      menuItem= new JMenuItem(sortRow);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
      
      popup.add(new MySeparator(confBgColor));
      
      String settingStr= application.getResourceString("SETTINGS_LABEL");
      JMenu settingsMenu= new JMenu(settingStr+"...");
      settingsMenu.setBackground(confBgColor);
      settingsMenu.setForeground(confFgColor);      
      settingsMenu.setFont(df);
        
      confAction= new DetachSingleInternalWindowAction(
                      application.getResourceString("FONT_AND_COLOR_LABEL"),
                      application, FontsColorsChooserWindow.class, null, "Forex");
      // These parameters are set again in reloadGraphics, so the chooser always receives the
      // current tableGraphics object.
      confAction.setConstructorParameters(new Object[] { application, tableGraphics, "Forex", null, "ForexWatchlist" });
      confAction.setPoint(new Point(0, 0));

      JMenuItem configuraItem= new JMenuItem(confAction);
      configuraItem.setBackground(confBgColor);
      configuraItem.setForeground(confFgColor);
      configuraItem.setFont(df);
      settingsMenu.add(configuraItem);

      columnAction= new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"),
                      application, ColumnsChooserWindow.class, null, "ForexWatchlist");
      // Because createTable calls this method after assigning tableFormat, the column chooser gets
      // the format of the table that was just built.
      columnAction.setConstructorParameters(new Object[] { application, "Forex", "ForexWatchlist", tableFormat, application.getDataFormat("Forex"), null });
      columnAction.setPoint(new Point(0, 0));

      JMenuItem columnChooserItem= new JMenuItem(columnAction);
      columnChooserItem.setBackground(confBgColor);
      columnChooserItem.setForeground(confFgColor);
      columnChooserItem.setFont(df);
      settingsMenu.add(columnChooserItem);

      addRemoveAction= new DetachSingleInternalWindowAction(
                      application.getResourceString("ADD_REMOVE_LABEL"),
                      application, ForexWatchlistCreatorWindow.class, null, "Forex");
      addRemoveAction.setConstructorParameters(new Object[] { application });
      addRemoveAction.setPoint(new Point(0, 0));

      JMenuItem addRemoveItem= new JMenuItem(addRemoveAction);
      addRemoveItem.setBackground(confBgColor);
      addRemoveItem.setForeground(confFgColor);
      addRemoveItem.setFont(df);
      settingsMenu.add(addRemoveItem);
      popup.add(settingsMenu);
      popup.add(new MySeparator(confBgColor));
		
      // Copy
      ActionTemplate copy= new CopyTextAction(popup, application);
      menuItem= new JMenuItem(copy);
      KeyStroke keyStroke= copy.getKeyStroke();
      // The accelerator is set only when the copy action defines a keystroke.
      if (keyStroke!= null) menuItem.setAccelerator(keyStroke);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
		
      popup.add(new MySeparator(confBgColor));

      // Close window
      CloseAction closeAction= new CloseAction(application.getResourceString("CLOSE_LABEL"), application, ownerFrame);
      menuItem= new JMenuItem(closeAction);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
    }

    protected void createMouseListeners(){
      tableMouseAdapter= new MouseAdapter() {

        @Override
        public void mouseReleased(MouseEvent e) {
          // Only the left button acts here; popupListener handles the menu.
          if (SwingUtilities.isLeftMouseButton(e)) {
            Point p= e.getPoint();
            int col= table.columnAtPoint(p);
            int row= table.rowAtPoint(p);
            TableDataI dataSource= tableDataSource.getDataSource();
            // A click below the last row (row -1) or with no data loaded does nothing.
            if (dataSource != null && row >= 0) {
              int modelColumn = table.convertColumnIndexToModel(col);
              int modelRow = table.convertViewRowToModel(row);
              String columnName = "";
              // Outside any column, columnAtPoint gives -1, so the name stays empty and matches no
              // branch.
              if (modelColumn>-1) columnName= tableFormat.getColumn(modelColumn).getColumnName();
              if (columnName.equals("symbol")
               || columnName.equals("name")) {
                // Only single clicks forward to the linked chart; double clicks are ignored.
                if (modelRow>= 0 && e.getClickCount()== 1) {
                  // Sends the clicked instrument, "$"-prefixed, to the linked chart and raises it;
                  // if that window is gone, the link is cleared instead.
                  if (isLinkedwindowOn(linkedIWGT)) {
                    linkedIWGT.addItem("$"+composition[modelRow]);
                    linkedIWGT.moveToFront(); 
                  } else linkedIWGT= null;
                }
              }
              else if (columnName.equals("deleteRow")) {
                // Unsubscribes using the id in field 0 of the model row; when the row data or id
                // is missing, it takes the id from composition at the view row and skips the
                // unsubscribe. Either way the item is removed from the watchlist.
                String instrumentId= null;
                DataI rowData= dataSource.getRowData(modelRow);
                if (rowData!= null) {
                  instrumentId= (String)rowData.getFieldValue(0);
                  if (instrumentId!= null) {
                    application.getForexAnagManager().unsubscribeForex(instrumentId, tableDataSource);
                  } else instrumentId= composition[row];
                } else instrumentId= composition[row];
                application.removeForexWatchlistItem(instrumentId);
              }
            }
          }
        }
      };
      
      // Shows a hand cursor over the clickable symbol, name and delete columns.
      tableMouseMotionAdapter= new MouseMotionAdapter() {

        @Override
        public void mouseMoved(MouseEvent e) {
          Point p= e.getPoint();
          int col= table.columnAtPoint(p);
          int visibleColumn= table.convertColumnIndexToModel(col);
          String columnName= "";
          if (visibleColumn>-1) columnName= tableFormat.getColumn(visibleColumn).getColumnName();
          if (columnName.equals("symbol")
           || columnName.equals("name")
           || columnName.equals("deleteRow")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          }
          else setCursor(Cursor.getDefaultCursor());
        }
      };
    }

    public void refresh() {
      InternalWindowSwingWorker<TableDataI, Object> worker= new InternalWindowSwingWorker<TableDataI, Object>() {

         @Override
         protected TableDataI doInBackground() throws Exception {
            TableDataI data= null;
            // Reads the composition in the background and publishes it to the shared field that
            // the handlers use.
            composition= forexWatchlistComposition.getComposition();
            // A null or empty composition leaves data null, so the table is cleared, and
            // subscribeForex is still called with that composition.
            if (composition== null || composition.length== 0) data= null;
            else {
               data= application.getForexAnagManager().getForexAnagFromInstrumentIds(composition);
            }
            tableDataSource.setData(data);
            // The subscription comes after setData, so updates target rows that are already
            // loaded.
            application.getForexAnagManager().subscribeForex(composition, tableDataSource);
            return(data);
         }

         // get() turns a failure in the background step into an ExecutionException; it is logged,
         // and validation, highlighter start and resizing are skipped.
         @Override
         protected void doAfter() {
            try {
               TableDataI data= get();
               ForexWatchlistPanel.this.validate();
               dataChangeHighlighter.start();
               // Fits the frame to the rows and columns just loaded.
               ownerFrame.setSize(getDimension());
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
     * Height is one row per table row plus one, plus 31, capped at 600: 10 rows of 15 pixels give
     * (10+1)*15+31 = 196, while 38 rows give 616, which is capped to 600. Width is the sum of the
     * column widths plus half the column count plus one, so five 100-pixel columns give 500+2+1 =
     * 503, capped at 800.
     */
    @Override
    public Dimension getDimension() {
       int height= (table.getRowCount() + 1) * table.getRowHeight()+ 31;
       if (height > 600) height = 600;
       int w= 0, w0;
       for (int i= 0; i< table.getColumnCount(); i++) {
          w0= table.getColumnModel().getColumn(i).getWidth();
          w+= w0;
       }
       w= w+ table.getColumnModel().getColumnCount()/2+1;
       // narrower than its columns, the table gets a horizontal scroll bar, and the height grows by the bar so it does not cover the last row
       if (w> 800) { w= 800; height= Math.min(600, height + javax.swing.UIManager.getInt("ScrollBar.width")); }
       Dimension dim= new Dimension(w, height);
       return(dim);
    }

    @Override
    public void onClose(){
      Runnable runnable1= new Runnable() {
        @Override
        public void run() {
           // Runs on a new thread so closing does not wait for the unsubscribe.
           application.getForexAnagManager().unsubscribeForex(composition, tableDataSource);
           validate();
        }
      };
      new Thread(runnable1).start();
      // Persists the current column layout together with the composition.
      saveTableFormat();
      // Releases the link so the chart window is no longer tied to this panel.
      if (linkedIWGT!= null) linkedIWGT.undoLinkWindow();
    }

    @Override
    public String getTitle() {
       return(application.getResourceString("forexWatchlistLabel"));
    }

    /**
     * The panel reports no parameters, help name or column strings; its column layout is persisted
     * through saveTableFormat.
     */
    @Override
    public String getParameters() {
       return("");
    }
    
    @Override
    public String getHelpName() {
      return("");
    }

    @Override
    public String getColumnsName() {
       return(null);
    }
    
    @Override
    public String getColumnsSize() {
       return(null);
    }

    /**
     * Accepts one id or several joined by '|', each of which may carry a '$' prefix. The limit is
     * checked for the whole batch before any item is added.
     */
    @Override
    public void addItem(String instrumentId) {
       int maxItems= application.getUserManager().getMaxNumberOfItemsForForexWL();
       int numOfItems= composition.length;
       int numberOfInstrumentsToAdd= 1;
       int k= 0;
       // Counts separators except in the final position, so a trailing '|' adds nothing: "A|$B|"
       // counts 2 instruments.
       while (k < instrumentId.length() - 1) {
          if (instrumentId.charAt(k++) == '|') numberOfInstrumentsToAdd++;
       }
       // All or nothing: with 19 items, a limit of 20 and two new ids, 21 > 20, so the warning
       // appears and nothing is added.
       if (numOfItems + numberOfInstrumentsToAdd <= maxItems) {
          Vector<String> results = new Vector<String>();
          Vector<Integer> instrumentsStarts = new Vector<Integer>();
          instrumentsStarts.add(Integer.valueOf(0));
          int i= 0;
          String tmp = new String(instrumentId);
          int start;
          // collect the absolute positions of the '|' separators
          for (; i < instrumentId.length(); i += start + 1) {
            start = tmp.indexOf("|");
            if (start == -1) break;
            tmp = tmp.substring(start+1);
            instrumentsStarts.add(Integer.valueOf(start + i));
          }
          Enumeration<Integer> enumeration= instrumentsStarts.elements();
          int[] indici= new int[instrumentsStarts.size()];
          i= 0;
          while (enumeration.hasMoreElements()) {
            indici[i] = enumeration.nextElement().intValue();
            i++;
          }
          // Cuts between separators: for "A|$B|", substring(0,1) gives "A", substring(2,4) gives
          // "$B", and the empty piece after the last '|' is dropped. A string with no separator is
          // used whole.
          if (instrumentsStarts.size() > 1) {
            results.add(instrumentId.substring(0, indici[1]));
            for (int j = 1; j < indici.length - 1; j++) {
              results.add(instrumentId.substring(indici[j] + 1, indici[j + 1]));
            }
            String lastPiece= instrumentId.substring(indici[indici.length - 1] + 1);
            if (lastPiece.length() > 0) results.add(lastPiece);
          }
          else results.add(instrumentId);
          Enumeration en = results.elements();
          while (en.hasMoreElements()) {
            String str = (String) en.nextElement();
            // Strips the '$' prefix before the id goes to the application.
            if (str.startsWith("$")) str= str.substring(1);
            application.addForexWatchlistItem(str);
          }
          table.repaint();
       } else {
          application.showMessageDialog(
                   application.getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(maxItems)),
                   application.getResourceString("WARNING_LABEL"));
       }
    }

    /**
     * Re-reads the graphics and reapplies them to the existing table without rebuilding it,
     * relying on the entry the constructor registered.
     */
    @Override
    public boolean reloadGraphics() {
      tableGraphics= application.getFontsColors().getTableGraphic("ForexWatchlist");
      tableBGColor= tableGraphics.getCBG();
      tableODDBGColor= tableGraphics.getOddBG();
      tableFGColor= tableGraphics.getCFG();
      tableODDFGColor= tableGraphics.getOddFG();
      headerBGColor= tableGraphics.getHBG();
      headerMiddleBGColor= tableGraphics.getMiddleHBG();
      headerFGColor= tableGraphics.getHFG();
      contentFont= tableGraphics.getCFont();
      headerFont= tableGraphics.getHFont();

      table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
      table.setBackground(tableBGColor);
      table.setOddBgRowColor(tableODDBGColor);
      table.setForeground(tableFGColor);
      table.setOddFgRowColor(tableODDFGColor);
      table.getTableHeader().setBackground(headerBGColor);
      table.getTableHeader().setForeground(headerFGColor);
      table.setGridColor(headerBGColor);
      table.setFont(contentFont);
      table.setRowHeight(contentFont.getSize()+3);
      table.getTableHeader().setFont(headerFont);
      // The frame is resized only on a size change: going from 12 to 14 points moves rows from 15
      // to 17 pixels. Colour-only changes keep the frame size.
      if (oldFont!= tableGraphics.getCFont().getSize()) {
         ownerFrame.setSize(getDimension());
         oldFont= tableGraphics.getCFont().getSize();
      }
      // Resets the chooser parameters so it edits the graphics object just loaded.
      confAction.setConstructorParameters(new Object[] { application, tableGraphics, "Forex", null, "ForexWatchlist" });
      return(true);
    }

    @Override
    public void reloadTableFormat() {
        // Detaches updates before the rebuild and stops the highlighter tied to the old table;
        // both are attached again to the new objects at the end.
        application.getForexAnagManager().removeUpdateListners(composition, tableDataSource);
        dataChangeHighlighter.stop();
        // Keeps the loaded data, because createTable clears the source with setData(null).
        TableDataI tempDataSource= tableDataSource.getDataSource();
        // The old scroll pane size is reapplied to the new one, so the window layout does not
        // jump.
        Dimension size= tableScrollPane.getSize();
        remove(tableScrollPane);
        JScrollPane newScroll= createTable();
        tableDataSource.setData(tempDataSource);
        add("Center", newScroll);
        newScroll.revalidate();
        newScroll.setSize(size);
        application.getForexAnagManager().addUpdateListners(composition, tableDataSource);
        dataChangeHighlighter.start();
    }

    /**
     * Replaces the highlighter instead of reconfiguring it: the old one is stopped and detached,
     * and a new one gets the flags and the user colours. It is started whatever flag says;
     * setEnabled carries the flag.
     */
    @Override
    public void setHighlighterEnabled(boolean flag, boolean monocromatic) {
       dataChangeHighlighter.stop();
       dataChangeHighlighter.removeAslistner();
       dataChangeHighlighter= new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
       dataChangeHighlighter.setEnabled(flag);
       dataChangeHighlighter.setMonocromatic(monocromatic);
       dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
       dataChangeHighlighter.start();
    }

    public class ActionRemoveRow extends ActionTemplate {

      public ActionRemoveRow(String name) {
         super(name, ForexWatchlistPanel.this.application);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        JTable t= table;
        int[] rows= t.getSelectedRows();
        final String instrumentsIds[]= new String[rows.length];
        for (int i= 0; (rows != null && i < rows.length); i++) {
          // Converts each selected view row to a model row through the sorter before reading its
          // id from field 0.
          int row= tableDataSource.convertViewRowToModel(rows[i]);
          String symbol= (String)tableDataSource.getDataSource().getRowData(row).getFieldValue(0);
          instrumentsIds[i]= symbol;
        }
        Runnable runnable1= new Runnable() {
         @Override
         public void run() {
            application.getForexAnagManager().unsubscribeForex(instrumentsIds, tableDataSource);
            validate();
         }
        };
        // Unsubscribes on a separate thread, while the removal itself is requested on the calling
        // thread.
        new Thread(runnable1).start();
        application.removeForexWatchlistItems(instrumentsIds);
      }
    }
    
    /**
     * Unsubscribes the ids the composition returns now, stops the highlighter, and lets refresh
     * reload, resubscribe and restart it.
     */
    public void changeForexWatchlistItems() {
       Runnable runnable= new Runnable() {
          @Override
          public void run() {
             application.getForexAnagManager().unsubscribeForex(forexWatchlistComposition.getComposition(), tableDataSource);
          }
       };
       new Thread(runnable).start();
       dataChangeHighlighter.stop();
       refresh();
    }
    
    
    /**
     * Like changeForexWatchlistItems, but the caller supplies the previous ids to unsubscribe.
     */
    public void changeAllForexWatchlistItems(String[] oldItems) {
      final String[] old= oldItems;    
      Runnable runnable= new Runnable() {
        @Override
        public void run() {
         application.getForexAnagManager().unsubscribeForex(old, tableDataSource);
        }
      };
      new Thread(runnable).start();
      dataChangeHighlighter.stop();
      refresh();
    }
    
    /**
     * Order: build the client format from the live columns, merge it into tableFormat, store it in
     * the composition, apply it through the application, then write the composition.
     */
    public void saveTableFormat() {
        ClientTableFormat ctf = getClientTableFormat();
        tableFormat.merge(ctf);
        forexWatchlistComposition.setClientWLTableFormat(ctf);
        application.configureTableFormat("Forex", "ForexWatchlist", tableFormat,ownerFrame);
        application.writeForexWatchlistComposition(forexWatchlistComposition);
     }

    /**
     * For each model column i, stores its name, its view position and a width. The width is the
     * minimum pixel width when that is set and positive, otherwise 0.
     */
    public ClientTableFormat getClientTableFormat() {
        ClientTableFormat ctf = new ClientTableFormat();
        ctf.setFreezeColumn(tableFormat.getFreezeColumn());
        Enumeration e = table.getColumnModel().getColumns();
        for(int i=0;e.hasMoreElements();++i) {
            TableColumn tc= (TableColumn)e.nextElement();
            ColumnFormat cf = tableFormat.getColumn(i);
            // JTable returns -1 here for a model column that is not displayed.
            int visibleCol= table.convertColumnIndexToView(i);
            int w= 0;
            Integer num= cf.getColMinPixelWidth();
            if (num!=null && num.intValue()>0) 
              w= cf.getColMinPixelWidth();
            ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
        }
        return ctf;
    }


    /**
     * Toggles the chart link: it unlinks a live link, and otherwise opens a new chart window for
     * the stored instrument with the owner frame as an extra parameter.
     */
    public class ActionLinkIWGT extends ActionTemplate{

       String linkedInstrumentId;

       public ActionLinkIWGT(String str, Application appl){
          super(str, appl);
       }

       /**
        * Set by the popup's show; it is null when the menu is in unlink mode.
        */
       public void setId(String id) {
          linkedInstrumentId= id;
       }

       @Override
       public void actionPerformed(ActionEvent e) {
          // The unlink path clears the field and resets the frame border through
          // checkLinkedWindows.
          if (linkedIWGT!= null) {
             linkedIWGT.undoLinkWindow();
             linkedIWGT= null;
             checkLinkedWindows();
          } 
          else {
             int max= application.getUserManager().getMaxNumberOfBook();
             CheckDetachInternalWindowAction chartAction= new CheckDetachInternalWindowAction("Graphic Tool",
                                                          application, IWChartWindow.class,
                                                          new Class[] { Application.class, String.class }, IWChartWindow.class, max,
                                                          application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                                                          new Object[] { Integer.valueOf(max), "Graphic Tools"}),
                                                          (InternalWindow)ownerFrame);
             // Uses the same "$" prefix and window limit as the popup's chart action.
             Object[] params= { application, "$"+linkedInstrumentId};
             chartAction.setConstructorParameters(params);
             chartAction.perform();
          }
       }
    }
    
    /**
     * A linked window counts as present while visible or iconified; a hidden window does not.
     */
    protected boolean isLinkedwindowOn(InternalWindow iw){
       return(iw!= null && (iw.isVisible() || iw.isIcon()));
    }

    /**
     * Resets the owner's top border to the application background when no live link exists.
     */
    protected void checkLinkedWindows(){
       if (!isLinkedwindowOn(linkedIWGT)) ((ForexWindow)ownerFrame).setTopBorderColor(application.getBackground());
    }
    
    /**
     * Returns an empty vector or one holding the live linked chart.
     */
    @Override
    public Vector getLinkedWindow(){
       Vector linkedWindow= new Vector();
       if (isLinkedwindowOn(linkedIWGT)) {
          linkedWindow.add(linkedIWGT);
       }
       return(linkedWindow);
    }

    @Override
    public Color getLinkColor(){
       return(linkColor);
    }

    /**
     * Only IWChartWindow instances are stored as the link, but the border takes the link colour
     * for any window passed in.
     */
    @Override
    public void addLinkedWindow(InternalWindowDropTarget lw){
       if (lw instanceof IWChartWindow) linkedIWGT= lw;
       ((ForexWindow)ownerFrame).setTopBorderColor(linkColor);
    }
    
    /**
     * Rebuilds the header renderer because it receives the background colour when it is created.
     */
    @Override
    public void reloadLayout() {
      super.reloadLayout();
      bgColor= application.getBackgroundColor();
      setBackground(bgColor);
      table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
      tableScrollPane.getViewport().setBackground(bgColor);
    }


}
