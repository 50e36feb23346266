/*
 * Builds a Swing panel that searches instruments by underlying, issuer, expiry range and strike
 * range, and shows the results in six stacked tables, one for each entry of the search result
 * array. The constructor builds the context menu first, then the filter bar, then the tables. The
 * search button calls refresh on a new thread: refresh checks the filters, calls searchCWAnag and
 * loads only the first row of each result into its table. A left click on column 6 of a table's
 * first row switches that table between its single row and its full result, subscribes or
 * unsubscribes price listeners, and resizes the owner window. optionsData, firstRowsData and
 * priceListeners use the same indexes as tables and tableDataSources, and onClose releases every
 * subscription before refresh loads new results.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.WatchlistEditor;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceOptionsTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OptionRenderInterface;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;

/**
 * Pannello che permette di cercare e visualizzare i warrant dato il sottostante.
 */
public class CWFinderPanel extends JPanel
{

   /**
    * Panel and scroll-area background; the table renderer also uses it for the vertical cell
    * background of rows after the first.
    */
   protected Color bgColor;
   protected Color bgColor1;
   protected Color deskColor;
   /**
    * colore di sfondo delle voci del menu contestuale
    */
   protected Color confBgColor;

   /**
    * colore del primo piano delle etichette
    */
   protected Color fgColor;

   /**
    * colore del primo piano delle voci del menu contestuale
    */
   protected Color confFgColor;

   /**
    * colore dei componenti del pannello filtri
    */
   protected Color compFgColor;

   /**
    * Default application font, used for the labels, menu items and strike fields; boldf is derived
    * from it.
    */
   protected Font df;
   /**
    * Fonts and colours registered under the "Cerca" key; reloadGraphics reads them again, and
    * confAction passes them to the configuration window.
    */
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

   protected Font sf; // small font
   protected Font boldf;

   /**
    * Six tables stacked vertically; table i shows result i, and every table shares the column
    * model of tables[0].
    */
   protected Table[] tables = new Table[6];
   /**
    * Models paired by index with tables; calling setData on one of them decides whether its table
    * shows nothing, one row or every row.
    */
   protected TableDataSource[] tableDataSources = new TableDataSource[6];
   /** The listeners of the prices of each expanded table's warrants */
   protected OptionFinderPanel.OptionPriceListener[][] priceListeners = new OptionFinderPanel.OptionPriceListener[6][];

   /**
    * Column layout registered as "CWFinder"; every TableDataSource and renderer is built with it.
    */
   protected TableFormat tableFormat;
   protected DataFormat dataFormat;

   protected JPanel mainPanel;
   protected JPanel filterPanel;
   protected JScrollPane tableScrollPane;

   // 6 tabelle
   protected JPanel infoPanel;
   protected JPanel tablesPanel;
   protected JPanel containerPanel;

   // dichiarazione componenti di filterPanel
   protected RoundComboBox cwUnderlingCombo;

   protected RoundComboBox cwIssuerCombo;

   protected RoundComboBox fromDateCombo;
   protected RoundComboBox toDateCombo;

   protected RoundNumberField fromStrikeField;
   protected RoundNumberField toStrikeField;
   protected JButton searchButton;

   protected JLabel lblSymbol2;
   protected JLabel lblSymbol;
   protected JLabel lblEmittente;
   protected JLabel lblFromDate;
   protected JLabel lblToDate;
   protected JLabel lblFromStrike;
   protected JLabel lblToStrike;

   // menu contestuale

   /**
    * il menu contestuale
    */
   protected JPopupMenu popup;

   /**
    * listener del menu contestuale
    */
   protected MouseListener popupListener;

   protected CheckDetachInternalWindowAction detachOrderEntry;
   protected CheckDetachInternalWindowAction iwChartAction;
   protected AddToWatchlistAction addToWatchlistAction;

   /**
    * azione per la chiusura della finestra
    */
   protected CloseAction closeAction;

   protected DataI underlyingAnag = null;

   protected String[][] coveredWarrantUnderlyings;
   protected String[][] issuerUnderlyings;

   /**
    * Full search result for each table index; refresh sets it, and the expand click reads it.
    * While it is null, the left-click handler does nothing.
    */
   protected UpdatableTableData[] optionsData = null;

   // firstRowsData[i] è una mini tabella con la prima riga del
   // corrispondente optionsData
   protected UpdatableTableData[] firstRowsData = null;

   /**
    * Supplies colours, resources, data managers and message dialogs for everything in the panel.
    */
   protected Application application;
   /**
    * Internal window holding this panel; the expand and collapse code, refresh and reloadGraphics
    * resize it, and the popup uses its location for placement.
    */
   protected InternalWindow ownerFrame;

   /**
    * Opens the fonts-and-colours window for "Cerca"; reloadGraphics must update its parameters so
    * that the window gets the current TableGraphics.
    */
   protected DetachSingleInternalWindowAction confAction;

   /**
    * Content font size at the last layout, kept so that reloadGraphics can scale the window by how
    * much the size changed.
    */
   protected int oldFontSize;

   public CWFinderPanel(Application appl, InternalWindow owner)
   {
      super();

      // Every colour and font below comes from the application, so these two fields must be set
      // first.
      application = appl;
      ownerFrame = owner;

      bgColor = application.getBackgroundColor();
      deskColor = application.getDeskBackgroundColor();
      bgColor1 = application.getBackground1Color();
      confBgColor = application.getConfBackgroundColor();
      fgColor = application.getForegroundColor();
      confFgColor = application.getConfForegroundColor();
      compFgColor = application.getComponentsForegroundColor();

      df = application.getDefaultFont();
      // Same family and size as the default font, in bold; used for the selected-underlying label.
      boldf = new Font(df.getName(), Font.BOLD, df.getSize());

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

      // Baseline for the proportional resize in reloadGraphics.
      oldFontSize=contentFont.getSize();
      tableFormat = application.getTableFormat("CWFinder");
      dataFormat = application.getDataFormat("Options");

      int maxBook = application.getUserManager().getMaxNumberOfBook();
      // Order-entry action limited to the user's maximum number of books; it is built before
      // createPopupMenu, which assigns detachOrderEntry again.
      detachOrderEntry = new CheckDetachInternalWindowAction("book",
         application, OrderEntryWindow.class, null, OrderEntry.class,
         maxBook,
         application.getResourceStringParameter("BOOK_NUMBER_WARNING", maxBook));

      // Must run before createTables, because each table attaches popupListener, which this call
      // creates.
      createPopupMenu();

      mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      mainPanel.setLayout(new BorderLayout(0, 0));

      // createFilterPanel also assigns filterPanel itself; the popup placement code reads its
      // height.
      filterPanel = createFilterPanel(); // un JPanel
      mainPanel.add(BorderLayout.NORTH, filterPanel);

      // parte centrale, è una JScrollPane
      tableScrollPane = new JScrollPane(createTables());
      // Both scroll bars are painted with a gradient in the panel background colour; reloadLayout
      // repeats this when the colours change.
      tableScrollPane.getHorizontalScrollBar().setUI(
                          (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),
                             bgColor));
      tableScrollPane.getVerticalScrollBar().setUI(
                          (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),
                             bgColor));
      tableScrollPane.setBackground(bgColor);
      tableScrollPane.getViewport().setBackground(bgColor);
      tableScrollPane.setBorder(BorderFactory.createEmptyBorder()); // no bordino
      tableScrollPane.setColumnHeaderView(infoPanel);

      // Viewport hint: 50 pixels narrower than the first table's real preferred width and 150
      // pixels tall.
      tables[0].setPreferredScrollableViewportSize(new Dimension(tables[0].getRealPreferredSize().width - 50, 150));

      mainPanel.add(BorderLayout.CENTER, tableScrollPane);
      mainPanel.setBackground(bgColor);

      setLayout(new BorderLayout(0, 0));
      add(BorderLayout.CENTER, mainPanel);
   }

   protected void createPopupMenu()
   {
      // crea il menu contestuale
      popup= new JPopupMenu()
      {
    	  
         // Enables the row actions for the selected cell, loads their constructor parameters, and
         // moves the popup so it stays inside the desktop before showing it.
         public void show(Component invoker, int x, int y)
         {
            // abilita le azioni in base alla cella selezionata e
            // corregge la posizione perché il popup resti dentro il desktop
            if (invoker instanceof JTable)
            {
               // calcola la riga e la colonna
               JTable t = (JTable) invoker;

               int row = t.getSelectedRow();
               int col = t.getSelectedColumn();

               // The actions stay disabled unless a row and a column are both selected.
               boolean enable = (((col >= 0) && (row >= 0)));

               String id = null;
               if (enable)
               {
                  TableDataSource tds = (TableDataSource) t.getModel();

                  if (tds.getDataSource() != null)
                  {
                     // Column 6 is the central column; cells to its left give the id in field 1,
                     // and cells to its right give the id in field 22.
                     if (col < 6)
                     {
                        id = (String) tds.getDataSource().getRowDataField(row, 1);
                     }
                     else if(col>6)
                     {
                        id = (String) tds.getDataSource().getRowDataField(row, 22);
                     }
                     else
                     {
                        // nessuna azione sulla colonna centrale
                        enable = false;
                     }
                  }
               }

               // aggiorna il listener
               Object[] params =
                  {application, id, new Integer(5), new Integer(0), new Boolean(false), null, null, null, null, null};
               // Order-entry parameters: application, the selected id, then fixed values 5, 0 and
               // false, padded with nulls to ten entries.
               detachOrderEntry.setConstructorParameters(params);
               detachOrderEntry.setEnabled(enable);

               params = new Object[]
                  {application, id};
               // The chart window is built from (Application, String), matching the constructor
               // types given when iwChartAction was created.
               iwChartAction.setConstructorParameters(params);
               iwChartAction.setEnabled(enable);

               addToWatchlistAction.setEnabled(enable);
               
               Dimension dim = popup.getPreferredSize();
               
               Point loc = ownerFrame.getLocation();
               
               // Vertical distance from the frame top to the table area: the header height plus
               // the filter bar height.
               int other=tables[0].getTableHeader().getSize().height+filterPanel.getSize().height;
               int scrollVert=tableScrollPane.getVerticalScrollBar().getValue();
               int scrollHor=tableScrollPane.getHorizontalScrollBar().getValue();
               // Projected bottom edge of the popup in desktop coordinates. Example: y=100, no
               // scroll, popup 150 high, frame at y=300, other=60 gives cy=610.
               int cy = y-scrollVert+dim.height + loc.y +other;
               int cx = x-scrollHor+dim.width + loc.x;

               Dimension tot = application.getDesktopPaneDimension();

               boolean flagy = tot.height >= cy;
               boolean flagx = tot.width >= cx;

               // With a desktop 600 high and cy=610, y moves up by 10 to 90, so the popup ends at
               // the desktop edge.
               if(!flagy)
               {
                  y -= cy - tot.height;
               }

               // Horizontally, the popup flips to the left of the click point by its whole width
               // instead of shifting only by the overflow.
               if (!flagx)
               {
                  x -= dim.width;
               }
            }
            super.show(invoker, x, y);
         }
      };

      application.getResourceString("OPEN_LABEL");

      // PopupListener shows this menu; createTables attaches the listener to all six tables.
      popupListener = new PopupListener(popup);

      int max = application.getUserManager().getMaxNumberOfBook();
      // Order-entry action whose label comes from the resources; the popup checks the book limit
      // before it opens a window.
      detachOrderEntry = new CheckDetachInternalWindowAction
         (application.getResourceString("OPEN_LABEL") + " " + application.getResourceString("BOOK_LABEL"),
          application, OrderEntryWindow.class, null, OrderEntry.class,
          max,
          application.getResourceStringParameter("BOOK_NUMBER_WARNING", max)
          );

      JMenuItem menuItem = new JMenuItem(detachOrderEntry);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);

      // Chart action built with the book limit as its cap and a warning that names "Graphic
      // Tools".
      iwChartAction = new CheckDetachInternalWindowAction(
         "Graphic Tool", application, IWChartWindow.class,
         new Class[]
         {
            Application.class, String.class}
         , IWChartWindow.class, max,
            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] {max, "Graphic Tools"}));

      menuItem = new JMenuItem(iwChartAction);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
      

      // aggiungi a watchlist
      addToWatchlistAction = new AddToWatchlistAction(
         application.getResourceString("addWLLabel"), application);

      menuItem = new JMenuItem(addToWatchlistAction);
      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);

      // linea separatrice
      popup.add(new MySeparator(confBgColor));

      confAction=new DetachSingleInternalWindowAction
                                     (application.getResourceString("FONT_AND_COLOR_LABEL"), application, FontsColorsChooserWindow.class,
         null, "Cerca");
      // Parameters for the fonts-and-colours window: application, this panel's TableGraphics and
      // the "Cerca" key; reloadGraphics sets them again after a change.
      confAction.setConstructorParameters(new Object[] {application, tableGraphics, "Cerca", null, "Cerca"});
      confAction.setPoint(new Point(0, 0));

      JMenuItem configuraItem = new JMenuItem(confAction);
      configuraItem.setBackground(confBgColor);
      configuraItem.setForeground(confFgColor);
      configuraItem.setFont(df);
      popup.add(configuraItem);

      popup.add(new MySeparator(confBgColor));

      // The copy action receives the popup, and its accelerator is installed only when the action
      // defines a key stroke.
      ActionTemplate copyAction = new CopyTextAction(popup, application);
      menuItem = new JMenuItem(copyAction);

      KeyStroke keyStroke = copyAction.getKeyStroke();

      if (keyStroke != null)
      {
         menuItem.setAccelerator(keyStroke);
      }

      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);

      popup.add(new MySeparator(confBgColor));

      // Closes ownerFrame; like the copy item, it shows an accelerator only if one is defined.
      closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"),
      		application,ownerFrame);

      menuItem = new JMenuItem(closeAction);

      keyStroke = closeAction.getKeyStroke();

      if (keyStroke != null)
      {
         menuItem.setAccelerator(keyStroke);
      }

      menuItem.setBackground(confBgColor);
      menuItem.setForeground(confFgColor);
      menuItem.setFont(df);
      popup.add(menuItem);
   }

   /**
    * Costruisce sia filterPanel sia i controlli annessi che gestiscono
    * la ricerca.
    *
    * @return  un JPanel contenente i componenti del filterPanel
    */
   protected JPanel createFilterPanel()
   {
      // filterPanel, un JPanel
      filterPanel = new JPanel();

      // componenti di filterPanel
      searchButton = GraphicUtil.createGradientTextButton(df,
         application.getResourceString("SERCH_LABEL"), deskColor);
      // The button width grows with the application font size, e.g. 73 + 12 = 85 pixels for size
      // 12, and the height is fixed at 18.
      searchButton.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

      searchButton.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  // usiamo un thread
                  Runnable runnable = new Runnable()
                     {
                        public void run()
                        {
                           refresh();
                        }
                  };

                  // refresh runs on its own started thread rather than inside the button's
                  // listener call.
                  new Thread(runnable).start();
               }
            });

      // combo box con i sottostanti
      String[][] resultS = application.getStockAnagManager()
            .getCoveredWarrantUnderlyingsTurboList();
      // Entry 0 of the combo is an empty string, which refresh treats as "no underlying chosen".
      String[] descriptionS = getDescriptions(resultS);
      cwUnderlingCombo = new RoundComboBox(descriptionS, deskColor);
      cwUnderlingCombo.setForeground(compFgColor);
      cwUnderlingCombo.setFont(sf);
      cwUnderlingCombo.setMaximumSize(new Dimension(120, 17));
      cwUnderlingCombo.setPreferredSize(new Dimension(120, 17));
      // Rebuilds both expiry combos every time the underlying changes, so they list only that
      // underlying's expiries.
      cwUnderlingCombo.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               fromDateCombo.removeAllItems();
               toDateCombo.removeAllItems();
               // si suppone di avere un array con tutte le date di scadenza,
               // mese per mese, per il sottostante corrente
               if (cwUnderlingCombo.getSelectedItem().equals(""))
               {
                  fromDateCombo.addItem("mm/aaaa");
                  toDateCombo.addItem("mm/aaaa");
               }
               else
               {
                  Dictionary d;
                  String[] expiryDate;
                  try
                  {
                     d = application.getStockAnagManager()
                           .getExpiryCoveredWarrantUnderlyingsTurboList();
                     // The dictionary is keyed by the description string shown in the combo, not
                     // by a code.
                     expiryDate = (String[]) d.get((String) cwUnderlingCombo.getSelectedItem());

                     for (int i = 0; i < expiryDate.length; i++)
                     {
                        fromDateCombo.addItem(expiryDate[i]);
                        toDateCombo.addItem(expiryDate[i]);
                     }
                  }
                  catch (IWException e1)
                  {
                     // If the expiry list cannot be loaded, the stack trace is printed and both
                     // date combos stay empty.
                     e1.printStackTrace();
                  }
               }
            }
         });

      String[][] resultE = application.getStockAnagManager().getCoveredWarrantIssuersTurboList();

      // Issuer combo with a leading empty entry; refresh passes whatever string is selected
      // straight to the search.
      String[] descriptionE = getDescriptions(resultE);
      cwIssuerCombo = new RoundComboBox(descriptionE, deskColor);
      cwIssuerCombo.setForeground(compFgColor);
      cwIssuerCombo.setFont(sf);
      cwIssuerCombo.setMaximumSize(new Dimension(120, 17));
      cwIssuerCombo.setPreferredSize(new Dimension(120, 17));

      fromDateCombo = new RoundComboBox(deskColor);
      fromDateCombo.setForeground(compFgColor);
      fromDateCombo.setFont(sf);
      fromDateCombo.setMaximumSize(new Dimension(70, 17));
      fromDateCombo.setPreferredSize(new Dimension(70, 17));
      fromDateCombo.addItem("mm/aaaa");

      toDateCombo = new RoundComboBox(deskColor);
      toDateCombo.setForeground(compFgColor);
      toDateCombo.setFont(sf);
      toDateCombo.setMaximumSize(new Dimension(70, 17));
      toDateCombo.setPreferredSize(new Dimension(70, 17));
      toDateCombo.addItem("mm/aaaa");

      // Strike input accepts digits, '.' and ',', formatted with four decimals; allowing empty
      // input lets getNumber return null, which refresh uses for "no strike filter".
      fromStrikeField = new RoundNumberField
         (application.getDecimal4digitFormat(), 8, "0123456789.," , deskColor,true);
      fromStrikeField.setInvalidColor(Color.lightGray);
      fromStrikeField.setName(application.getResourceString("FROM_LABEL") + " strike");
      fromStrikeField.setMinimumNumber(new Double(0));
      fromStrikeField.setAllowMinimumNumber(false);
      fromStrikeField.setAllowEmpty(true);
      fromStrikeField.setFont(df);
      fromStrikeField.setPreferredSize(new Dimension(fromStrikeField.getPreferredSize().width,17));
      
      toStrikeField = new RoundNumberField
         (application.getDecimal4digitFormat(), 8, "0123456789.," , deskColor,true);
      toStrikeField.setInvalidColor(Color.lightGray);
      toStrikeField.setName(application.getResourceString("TO_LABEL") + " strike");
      toStrikeField.setMinimumNumber(new Double(0));
      toStrikeField.setAllowMinimumNumber(false);
      toStrikeField.setAllowEmpty(true);
      toStrikeField.setFont(df);
      toStrikeField.setPreferredSize(new Dimension(toStrikeField.getPreferredSize().width,17));

      // descrizioni dei controlli, dichiarazione
      lblSymbol = new JLabel(application.getResourceString("CC_underlyingName"));

      lblSymbol.setFont(df);
      lblSymbol.setForeground(fgColor);

      lblEmittente = new JLabel(application.getResourceString("ISSUER_LABEL"));
      lblEmittente.setFont(df);
      lblEmittente.setForeground(fgColor);

      lblFromDate = new JLabel(application.getResourceString("FROM_LABEL"));
      lblFromDate.setFont(df);
      lblFromDate.setForeground(fgColor);

      lblToDate = new JLabel(application.getResourceString("TO_LABEL"));
      lblToDate.setFont(df);
      lblToDate.setForeground(fgColor);

      lblFromStrike = new JLabel(application.getResourceString("FROM_LABEL") + " strike");
      lblFromStrike.setFont(df);
      lblFromStrike.setForeground(fgColor);

      lblToStrike = new JLabel(application.getResourceString("TO_LABEL") + " strike");
      lblToStrike.setFont(df);
      lblToStrike.setForeground(fgColor);

      lblSymbol2 = new JLabel(application.getResourceString("CC_underlyingName") + ": --");
      lblSymbol2.setFont(boldf);
      lblSymbol2.setForeground(fgColor);

      // assemblaggio del filterPanel
      filterPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
      filterPanel.setBackground(deskColor);

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      filterPanel.setLayout(gbl);

      gbc.insets = new Insets(2, 5, 2, 5);
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;

      // la prima colonna è occupata dal sottostante
      GraphicUtil.gblAdd(filterPanel, lblSymbol, gbc, 0, 0, 1, 1);
      GraphicUtil.gblAdd(filterPanel, cwUnderlingCombo, gbc, 0, 1, 1, 1);

      // poi c'è l'emittente
      GraphicUtil.gblAdd(filterPanel, lblEmittente, gbc, 2, 0, 1, 1);
      GraphicUtil.gblAdd(filterPanel, cwIssuerCombo, gbc, 2, 1, 1, 1);

      GraphicUtil.gblAdd(filterPanel, lblFromDate, gbc, 3, 0, 1, 1);
      GraphicUtil.gblAdd(filterPanel, fromDateCombo, gbc, 3, 1, 1, 1);

      GraphicUtil.gblAdd(filterPanel, lblToDate, gbc, 4, 0, 1, 1);
      GraphicUtil.gblAdd(filterPanel, toDateCombo, gbc, 4, 1, 1, 1);

      GraphicUtil.gblAdd(filterPanel, lblFromStrike, gbc, 5, 0, 1, 1);
      GraphicUtil.gblAdd(filterPanel, fromStrikeField, gbc, 5, 1, 1, 1);

      GraphicUtil.gblAdd(filterPanel, lblToStrike, gbc, 6, 0, 1, 1);
      GraphicUtil.gblAdd(filterPanel, toStrikeField, gbc, 6, 1, 1, 1);

      // lblSymbol2, è occupata da tre colonne
      GraphicUtil.gblAdd(filterPanel, lblSymbol2, gbc, 0, 3, 3, 1);

      gbc.insets = new Insets(5, 1, 5, 10);
      GraphicUtil.gblAdd(filterPanel, searchButton, gbc, 7, 1, 1, 1);

      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      // An empty label with weightx 1 takes all extra width, which keeps the filters packed on the
      // left.
      GraphicUtil.gblAdd(filterPanel, new JLabel(), gbc, 8, 0, 1, 1);

      return filterPanel;
   }

   protected JComponent createTables()
   {
      // crea il MouseListener per le righe della tabella
      MouseListener tableMouseAdapter = new MouseAdapter()
         {
            // Handles left clicks only, and only after a search has filled optionsData; the index
            // of the clicked table picks the matching optionsData, firstRowsData and
            // priceListeners entries.
            public void mousePressed(MouseEvent e)
            {
               if(SwingUtilities.isLeftMouseButton(e))
               {
                  if(optionsData!=null)
                  {
                     Object source = e.getSource();
                     JTable t = null;
                     int index=-1; 
                     if (source == tables[0])
                     {
                        t = tables[0];
                        index=0;
                     }
                     else if (source == tables[1])
                     {
                        t = tables[1];
                        index=1;
                     }
                     else if (source == tables[2])
                     {
                        t = tables[2];
                        index=2;
                     }
                     else if (source == tables[3])
                     {
                        t = tables[3];
                        index=3;
                     }
                     else if (source == tables[4])
                     {
                        t = tables[4];
                        index=4;
                     }
                     else if (source == tables[5])
                     {
                        t = tables[5];
                        index=5;
                     }
                     
                     if (t != null)
                     {
                        Point p = e.getPoint();
                        int col = t.columnAtPoint(p);
                        int row = t.rowAtPoint(p);
                        
                        // recupera i dati della tabella
                        TableDataSource tds = (TableDataSource)t.getModel();
                        TableDataI dataSource = tds.getDataSource();
                        
                        
                        // Column 6 of the first row is the expand/collapse toggle; a row count
                        // above 1 means the table is expanded.
                        if (row == 0 && col == 6)
                        {
                           // la prima riga è stata cliccata: espande o collassa
                           int tableIndex=index;
                           
                           if (dataSource!=null && dataSource.getRowCount() > 1)
                           {
                              // collassa: rimette la sola prima riga e ridimensiona la finestra
                              tds.setData(firstRowsData[index]);
                              OptionFinderPanel.OptionPriceListener.unsubscribe(application, priceListeners[index]);
                              priceListeners[index] = null;

                              Point frameLoc = ownerFrame.getLocation(); //posizione della finestra aperta
                              Dimension dim1 = ownerFrame.getSize(); //dimensione della finestra aperta	
                              Dimension dim2 = tables[index].getSize(); //dimensioni della tabella nella finestra aperta
                              // Space from the window top to the bottom of the application's
                              // visible area.
                              int dimyS=(int)application.getVisibleRect().getHeight()-frameLoc.y;
                              int rowHeight = tables[index].getRowHeight();
                              int dimy=dim1.height-dim2.height;
                              
                              // With a vertical scroll bar, the height either fits all six tables
                              // plus about ten rows or fills the visible area, and is at least
                              // 210.
                              if(tableScrollPane.getVerticalScrollBar().isVisible())
                              {
                                 if(dimyS>210)
                                 {
                                    ownerFrame.setSize(dim2.width+20, dimyS);
                                 }
                                 else
                                 {
                                    ownerFrame.setSize(dim2.width+6, 210);
                                 }
                                 
                                 Point pt=tables[5].getLocation();
                                 int alt=tables[5].getHeight();
                                 // Example: table 5 at y=300 and 15 high, with rows 15 high, gives
                                 // 300+15+150-10 = 455; this is used if it is below the visible
                                 // space.
                                 int dimmy=pt.y+alt+10*rowHeight-10;
                                 
                                 if(dimmy<(int)application.getVisibleRect().getHeight()-frameLoc.y)
                                 {
                                    if(pt.y+alt+10*rowHeight-10>0)
                                    {
                                       ownerFrame.setSize(dim2.width+6, pt.y+alt+10*rowHeight-10);
                                    }
                                    else
                                    {
                                       ownerFrame.setSize(dim2.width+6, 210);
                                    }
                                 }
                                 else
                                 {
                                    if((int)application.getVisibleRect().getHeight()-frameLoc.y>0)
                                    {
                                       ownerFrame.setSize(dim2.width+20, (int)application.getVisibleRect().getHeight()-frameLoc.y);
                                    }
                                    else
                                    {
                                       ownerFrame.setSize(dim2.width+6, 210);
                                    }
                                    
                                 }                                
                              }
                              else
                              {
                                 // Without a scroll bar, the height is the frame height minus the
                                 // table height plus one row. Example: 400-165+15 = 250, and 210
                                 // when that is smaller.
                                 if(dimy+rowHeight>210)
                                 {
                                    ownerFrame.setSize(dim2.width+6, dimy+rowHeight);
                                 }
                                 else
                                 {
                                    ownerFrame.setSize(dim2.width+6, 210);
                                 }
                              }                              
                           }
                           else if(dataSource != null && dataSource.getRowCount() > 0)
                           {
                              // espande: mostra tutte le righe e ridimensiona la finestra
                              tds.setData(optionsData[index]);
                              priceListeners[index] = OptionFinderPanel.OptionPriceListener.subscribe(application, tds, optionsData[index], null);
                              Point frameLoc = ownerFrame.getLocation(); //posizione della finestra aperta
                              Dimension dim1 = ownerFrame.getSize(); //dimensione della finestra aperta	
                              Dimension dim2 = tables[tableIndex].getRealPreferredSize();//dimensioni della tabella nella finestra aperta
                              int rowCount = optionsData[tableIndex].getRowCount();
                              int rowHeight = tables[tableIndex].getRowHeight();
                              // The window grows by one row height for each added row. Example:
                              // 210 high, 8 rows of 15 gives 210+7*15 = 315.
                              int dimy=dim1.height+(rowCount-1)*rowHeight;
                              int dimyS=(int)application.getVisibleRect().getHeight()-frameLoc.y;
                              
                              // If 315 fits under the visible space (e.g. 700), the window becomes
                              // 315 high; otherwise it fills the visible space and adds 20 to the
                              // width.
                              if(dimy<dimyS)
                              {
                                 ownerFrame.setSize(dim2.width+6, dimy);
                              }
                              else
                              {
                                 ownerFrame.setSize(dim2.width+20, dimyS);
                              }
                           }
                        }
                        else if(row>0)
                        {
                           // doppio click su una riga: apertura dell'order entry
                           String id=null;
                           
                           if(col<6)
                           {
                              id = (String) dataSource.getRowDataField(row, 1);
                           }
                           else if(col>6)
                           {
                              id = (String) dataSource.getRowDataField(row, 22);
                           }
                           
                           id=(id!=null)?id:"0";

                           if (e.getClickCount() == 2 && id!="0")
                           {
                              Object[] params =
                                 {application, id, new Integer(5), new Integer(0),
                                  new Boolean(false), null, null, null, null, null};
                              detachOrderEntry.setConstructorParameters(params);
                              // Runs the same action as the popup item directly, with a null
                              // event; consuming the click stops further handling of it.
                              detachOrderEntry.actionPerformed(null);

                              e.consume();

                              return;
                           }
                        }
                     }
                  }
               }
            }
         };

      CWTableCellRenderer rightRender = null;
      CWTableCellRenderer leftRender = null;
      CWTableCellRenderer centerRender = null;

      // Each table gets its own three renderers, carrying the table's position so that row-0
      // colours alternate between tables.
      for (int i = 0; i < tables.length; i++)
      {
         rightRender = new CWTableCellRenderer(JLabel.RIGHT,
                  CustomTableCellRenderer.ALLOW_SELECTION,i);
         leftRender = new CWTableCellRenderer(JLabel.LEFT,
                  CustomTableCellRenderer.ALLOW_SELECTION,i);
         centerRender = new CWTableCellRenderer(JLabel.CENTER,
                  CustomTableCellRenderer.ALLOW_SELECTION,i);

         tableDataSources[i] = new TableDataSource(tableFormat, dataFormat, application);

         // The table subclass returns the panel's whole tables array from getTableArray, so all
         // six can be reached from any one of them.
         tables[i] = new DragSourceOptionsTable(tableDataSources[i], tableFormat, false,
                  CustomTableCellRenderer.ALLOW_SELECTION, true, 6)
            {
               public Table[] getTableArray()
               {
                  return CWFinderPanel.this.tables;
               }
            };

         tables[i].setRenders(rightRender, leftRender, centerRender);

         // imposta i colori e i font iniziali
         tables[i].setBackground(tableBGColor);
         tables[i].setOddBgRowColor(tableODDBGColor);
        	
         tables[i].setForeground(tableFGColor);
         tables[i].setOddFgRowColor(tableODDFGColor);

         tables[i].setFont(contentFont);
         // Row height is the font size plus 3 pixels; the resize arithmetic in the click handler
         // and in reloadGraphics uses it.
         tables[i].setRowHeight(contentFont.getSize() + 3);
         tables[i].getTableHeader().setReorderingAllowed(false);

          // Even-position tables use the header colour for the grid, and odd ones use that colour
          // lightened by 50.
          tables[i].setGridColor(i % 2 == 0 ? headerBGColor :
              GraphicUtil.getLightColorNew(headerBGColor, 50));

         // Only the first table gets a visible, gradient-painted header; it is added at the top of
         // tablesPanel.
         if (i == 0)
         {
            tables[i].getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(0,
                                                  bgColor, headerMiddleBGColor));

            // solo la prima mostra l'header di tabella
            tables[i].getTableHeader().setBackground(headerBGColor);
            tables[i].getTableHeader().setForeground(headerFGColor);
            tables[i].getTableHeader().setFont(headerFont);
            
            tables[i].getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
                     Color.white));

            // crea il bordo della prima tabella
            tables[i].setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,
                     headerBGColor));
         }
         else
         {
            // le altre tabelle devono avere la stessa struttura e non mostrano
            // l'header
            tables[i].setColumnModel(tables[0].getColumnModel());
            tables[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
                     headerBGColor));
         }

         // aggiunge il listener del menu contestuale
         tables[i].addMouseListener(popupListener);

         // collega il TableDataSource alla tabella relativa
         tableDataSources[i].setTable(tables[i]);
         
         // Both mouse listeners are attached to every table; the popup listener is added first.
         tables[i].addMouseListener(tableMouseAdapter);
         
      }

      // assemblaggio delle 6 tabelle in un unico panel
      tablesPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      tablesPanel.setBackground(bgColor);

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      tablesPanel.setLayout(gbl);

      gbc.insets = new Insets(0, 0, 0, 0);
      gbc.fill = GridBagConstraints.BOTH;

      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      // The first table's header is placed as a separate grid cell above the six tables.
      GraphicUtil.gblAdd(tablesPanel, tables[0].getTableHeader(), gbc, 0, 0, 2, 1);

      gbc.insets = new Insets(0, 0, 0, 0);

      for (int i = 0; i < tables.length; i++)
      {
         gbc.weightx = 0;
         gbc.anchor = GridBagConstraints.WEST;
         // Each table sits in column 0 with no weight, and a weighted empty label fills column 1,
         // so the tables keep their preferred width and stay on the left.
         GraphicUtil.gblAdd(tablesPanel, tables[i], gbc, 0, i + 1, 2, 1);

         gbc.weightx = 1;
         gbc.anchor = GridBagConstraints.EAST;
         GraphicUtil.gblAdd(tablesPanel, new JLabel(), gbc, 1, i + 1, 2, 1);
      }

      containerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      containerPanel.setBackground(bgColor);

      containerPanel.setLayout(new BorderLayout(0, 0));
      // The tables sit at the top of the container, and the empty centre label takes any extra
      // height.
      containerPanel.add(BorderLayout.NORTH, tablesPanel);
      containerPanel.add(BorderLayout.CENTER, new JLabel());

      return containerPanel;
   }

   public void refresh()
   {
      // Every check here either shows a dialog and returns, or ends with the tables reloaded.
      String underling = (String) cwUnderlingCombo.getSelectedItem();

      if (underling.equals(""))
      {
         application.showMessageDialog(application.getResourceString("UNDERLYING_LABEL"));
         return;
      }
      String issuer = (String) cwIssuerCombo.getSelectedItem();

      try
      {
         // check() validates the typed text before it is read; an ApplicationException from here
         // or from the search is handled in the last catch block.
         fromStrikeField.check();
         toStrikeField.check();

         Number fromStrike = fromStrikeField.getNumber();
         Number toStrike = toStrikeField.getNumber();

         // gli strike vanno specificati entrambi o nessuno
         if (fromStrike != null && toStrike == null ||
                  toStrike != null && fromStrike == null)
         {
            application.showMessageDialog(application.getResourceString("STRIKE1_WARNING"));

            return;
         }
         // gli strike vanno inseriti in ordine
         else if (fromStrike != null && toStrike != null &&
                  (fromStrike).doubleValue() >= (toStrike).doubleValue())
         {
            String message = application.getResourceStringMultiParameter("STRIKE2_WARNING", new Object[]{ fromStrikeField.getName(),
                                                           toStrikeField.getName()}
                                                                            );
            application.showMessageDialog(message);

            return;
         }

         //controllo date, non posso mettere from piu grande di to
         String fromExpiryDate = (String) fromDateCombo.getSelectedItem();
         String toExpiryDate = (String) toDateCombo.getSelectedItem();
         
         // non si possono selezionare più di 6 scadenze
         int fromDate= fromDateCombo.getSelectedIndex();
         int toDate = toDateCombo.getSelectedIndex();
         int selectedDate= toDate-fromDate;
         if(selectedDate>5){
            application.showMessageDialog(application.getResourceString("EXPIRY_DATE_WARNING"));
            return;
         }
         
         // Both selected strings are parsed with the application's month format; a ParseException
         // goes to the catch block below.
         java.util.Date fromDateD = application.getMonthDateFormat().parse(fromExpiryDate);
         java.util.Date toDateD = application.getMonthDateFormat().parse(toExpiryDate);

         // Reversed dates empty all six tables before the warning is shown.
         if (fromDateD.after(toDateD))
         {
            tableDataSources[0].setData(null);
            tableDataSources[1].setData(null);
            tableDataSources[2].setData(null);
            tableDataSources[3].setData(null);
            tableDataSources[4].setData(null);
            tableDataSources[5].setData(null);

            application.showMessageDialog(application.getResourceStringMultiParameter("DATE3_WARNING",
                     new Object[]
                     {application.getResourceString("FROM_LABEL"),
                     application.getResourceString("TO_LABEL")}
                                                                              ),
                     application.getResourceString("WARNING_LABEL"));

            return;
         }

         UpdatableTableData[] data =
            application.getStockAnagManager().searchCWAnag(underling, issuer, fromStrike,
               toStrike,
               fromExpiryDate,
               toExpiryDate);

         // ATTENZIONE; search può restituire un array anche vuoto
            if (data == null || data.length==0)
               {
            /* non ho risultati */
                  data = null;
                  firstRowsData=null;

                  tableDataSources[0].setData(null);
                  tableDataSources[1].setData(null);
                  tableDataSources[2].setData(null);
                  tableDataSources[3].setData(null);
                  tableDataSources[4].setData(null);
                  tableDataSources[5].setData(null);

                  lblSymbol2.setText(application.getResourceString("CC_underlyingName") + ": --");

                  application.showMessageDialog(application.getResourceString("NO_DATA_FOUND_WARNING"));

                  return;
               }
         // Releases the price subscriptions of the previous result before its arrays are replaced.
         onClose();
         optionsData = new UpdatableTableData[6];
         firstRowsData=new UpdatableTableData[6];
         // pulisce tutte le tabelle
         for(int j = 0; j < tableDataSources.length; j++)
         {
        	 tableDataSources[j].setData(null);
         }
         
         // ogni tabella mostra inizialmente solo la prima riga dei suoi dati
         for (int i = 0; i < data.length && i < tableDataSources.length; i++)
         {
            if (data[i] != null && (data[i].getRowCount() > 0))
            {
               optionsData[i] = data[i];
               // The collapsed view is a one-row table built from clone() of row 0 of the full
               // result.
               firstRowsData[i]=new UpdatableTableData(16,
                        new ArrayData[] {(ArrayData)optionsData[i].getRowData(0).clone()});
               tableDataSources[i].setData(firstRowsData[i]);
            }
         }
      }
      catch (IWException e)
      {
         // non ho risultati
         optionsData = null;
         firstRowsData=null;
        
         tableDataSources[0].setData(null);
         tableDataSources[1].setData(null);
         tableDataSources[2].setData(null);
         tableDataSources[3].setData(null);
         tableDataSources[4].setData(null);
         tableDataSources[5].setData(null);

         application.handleException(e);

         return;
      }
      catch(ParseException e)
      {
    	  // After a ParseException the stack trace is printed and execution continues to the label
    	  // update and window resize after the try block.
    	  e.printStackTrace();
      }
      catch(ApplicationException ae)
      {
    	  optionsData=null;
    	  String text=null;
    	  // Two specific error codes use BAD_FORMAT_WARNING with the first error parameter; any
    	  // other code is shown as "Error" followed by the code.
    	  if((ae.getErrorCode()!=666903l)&&(ae.getErrorCode()!=666907l))
    	  {
    		  text="Error "+ae.getErrorCode();
    	  }
    	  else
    	  {
    		  text=application.getResourceStringParameter("BAD_FORMAT_WARNING", ae.getErrorParameters()[0]);
    	  }  

         application.showMessageDialog(text);
         return;
      }

      lblSymbol2.setText(application.getResourceString("CC_underlyingName") + ": " + underling);
      int x = tables[0].getSize().width;
      // After a successful search every table is collapsed, so the window is set to the first
      // table's width plus 6 and 210 high.
      ownerFrame.setSize(x + 6, 210);
   }

   /**
    * Reads the "Cerca" fonts and colours again and applies them to all six tables; the window is
    * resized in proportion to the change in font size.
    */
   public void reloadGraphics()
   {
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

      for (int i = 0; i < tables.length; i++)
      {
         // imposta i colori e i font
         tables[i].setBackground(tableBGColor);
         tables[i].setOddBgRowColor(tableODDBGColor);
         tables[i].setForeground(tableFGColor);
         tables[i].setOddFgRowColor(tableODDFGColor);

         // The gradient header renderer is set on every table, although only the first table's
         // header is placed in the layout.
         tables[i].getTableHeader().setDefaultRenderer(
           new HeaderGradientTableCellRender(0,
                                             bgColor, headerMiddleBGColor));
         tables[i].getTableHeader().setBackground(headerBGColor);
         tables[i].getTableHeader().setForeground(headerFGColor);

         tables[i].setFont(contentFont);
         tables[i].setRowHeight(contentFont.getSize() + 3);
         tables[i].getTableHeader().setFont(headerFont);
         
         tables[i].setGridColor(i % 2 == 0 ? headerBGColor :
              GraphicUtil.getLightColorNew(headerBGColor, 50));

         if (i == 0)
         {
            tables[i].setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,
                     headerBGColor));
         }
         else
         {
            tables[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
                     headerBGColor));
         }
      }
      // Gives the configuration window the TableGraphics object that was just read.
      confAction.setConstructorParameters(new Object [] {application, tableGraphics, "Cerca", null, "Cerca"});
      
      // ridimensiona la finestra in proporzione al cambio di font, se non è massimizzata
      if(!ownerFrame.isMaximum())
      {
            Dimension oldDimension=ownerFrame.getSize();
            // Width and height change by 5% for each point of font-size change. Example: 800 wide,
            // font 11 to 13 gives 800+800*2*0.05 = 880.
            Double w=oldDimension.getWidth()+ (oldDimension.getWidth()*(contentFont.getSize()-oldFontSize)*0.05d);
            Double h=oldDimension.getHeight()+ (oldDimension.getHeight()*(contentFont.getSize()-oldFontSize)*0.05d);
    		// Minimum height is 104 plus one row height for each table; with 16-pixel rows that is
    		// 104+96 = 200. The minimum width is 700.
    		int hMin=104;
            for(int i=0; i<tables.length;i++)
            {
         	   hMin=hMin+tables[i].getRowHeight();
            }
    		if(h<hMin)
    		{
         	   h=new Double(hMin);
    		}
    		if(w<700)
    		{
    			w=new Double(700d);
    		}
            
            ownerFrame.setSize(new Dimension(w.intValue(),h.intValue()));
      }
      // Stores the new size so that the next change is measured from it.
      oldFontSize=contentFont.getSize();
   }

   /**
    * Renders the first row of each table as a header-style strip, with the date and the
    * expand/collapse icon in column 6; later rows get the standard rendering with column 6
    * highlighted.
    */
   public class CWTableCellRenderer extends CustomTableCellRenderer implements
        OptionRenderInterface
   {
      /**
       * One shared label is returned for every first-row cell of the renderer, so it is
       * reconfigured on every call.
       */
      JLabel firstRow = new JLabel();
      java.text.DateFormat dateFormat;
      ImageIcon expand;
      ImageIcon collapse;
      Color yellow=Color.decode("0xFFF200");
      Color gray=null;
      /**
       * Index of the table this renderer serves; its parity chooses the plain or lightened header
       * colour.
       */
      int position;
      
      public CWTableCellRenderer(int alignment, int selection, int position)
      {
         super(CWFinderPanel.this.tableFormat, alignment, selection, CWFinderPanel.this.application);
         firstRow.setBackground(CWFinderPanel.this.bgColor);
         firstRow.setFont(CWFinderPanel.this.contentFont);
         firstRow.setForeground(Color.white);
         firstRow.setOpaque(true);
         firstRow.setHorizontalAlignment(JLabel.CENTER);
         firstRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         dateFormat = CWFinderPanel.this.application.getMonthDateFormat();
         expand=CWFinderPanel.this.application.getImage("expande");
         collapse=CWFinderPanel.this.application.getImage("collapse");
         gray=GraphicUtil.getDarkColor(CWFinderPanel.this.bgColor,100);
         this.position=position;
      }
 
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column)
      {
         if (row == 0)
         {
            if(column==6)
            {
               firstRow.setForeground(Color.white);
        	   if (value instanceof Number)
               {
                  // A model with more than one row is expanded, so it shows the collapse icon; a
                  // single row shows the expand icon.
                  if(table.getModel().getRowCount()>1)
                  {
                     // The numeric value in column 6 is formatted with the application's month
                     // date format.
                     firstRow.setText(dateFormat.format(value));
                     firstRow.setIcon(collapse);         
                  }
                  else
                  {
                     firstRow.setText(dateFormat.format(value));
                     firstRow.setIcon(expand);         
                  }
               } 
               else
               {
                  firstRow.setIcon(null);
                  // A non-numeric value in the toggle cell shows "---" without an icon.
                  firstRow.setText("---");
               } 
            }
        	else
            {
               // Other first-row cells show only String values; every other value type leaves the
               // cell blank.
               if(value instanceof String)
               {
                  firstRow.setText((String)value);
               }
               else
               {
                  firstRow.setText("");
               }
            }

            firstRow.setFont(table.getFont());
            
            firstRow.setBackground(position % 2 == 0 ? CWFinderPanel.this.headerBGColor :
                    GraphicUtil.getLightColorNew(CWFinderPanel.this.headerBGColor, 50));
            return firstRow;
         }
         else
         {
            return super.getTableCellRendererComponent(table, value, isSelected,
               hasFocus, row, column);
         }
      }

      /**
       * The first row uses the table's header shade, column 6 a brighter version of the yellow
       * field, and other rows alternate by even and odd row index.
       */
      public Color getRowBackground(int row, int column, JTable table)
      {
        
    	 if (row == 0)
         {
           Color c=position%2==0 ? CWFinderPanel.this.headerBGColor :
               GraphicUtil.getLightColorNew(CWFinderPanel.this.headerBGColor, 50);
           return c;
         }
         if (column == 6)
         {

        	return yellow.brighter();
         }

         return row % 2 == 0 ? CWFinderPanel.this.tableBGColor : CWFinderPanel.this.tableODDBGColor;         
      }
      
      /**
       * Vertical background: the header shade on the first row, the panel background elsewhere.
       */
      public Color getVerticalBackground(int row, JTable table)
      {         
         if(row==0)
         {
            Color c=position%2==0 ? CWFinderPanel.this.headerBGColor :
                GraphicUtil.getLightColorNew(CWFinderPanel.this.headerBGColor, 50);
            return c;
         }
         
         return CWFinderPanel.this.bgColor;
      }
      
      /**
       * Blank for null or EmptyValue; Long values are read as epoch milliseconds; any other type
       * falls back to toString().
       */
      protected void setFirstRowLongTime(Object value)
      {
         if (value == null || value instanceof EmptyValue)
         {
            firstRow.setText("");
         }
         else if (value instanceof Long)
         {
            firstRow.setText(longTimeFormat.format(new Date(((Long) value).longValue())));
         }
         else if (value instanceof Date)
         {
            firstRow.setText(longTimeFormat.format((Date) value));
         }
         else
         {
            firstRow.setText(value.toString());
         }
      }
      
      /**
       * Column 6 is always black on the yellow field unless selected; cells on either side take
       * the row background and foreground.
       */
      protected void setFontAndColors(Table table, Object value, boolean isSelected,
             boolean hasFocus, int row, int column,
             ColumnFormat columnFormat)
      {
         if (isSelected && selectionPolicy == ALLOW_SELECTION)
         {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
         }
         else
         { 
            if (column == 6)
            {
               setForeground(Color.black);
               setBackground(yellow);
            } 
            else
            { 
               setBackground(getRowBackground(row, table));
               if(column>6)
               {
                  setForeground(getRowForeground(row, table));
               }
               else if(column<6)
               {
                  setForeground(getRowForeground(row, table));
               }
            }
         }
         setFont(table.getFont());

         Color back = getBackground();
         // The cell is painted opaque only when its background differs from an opaque table's
         // background.
         boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
         setOpaque(!colorMatch);

         if (hasFocus)
         {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));

            // Editable focused cells switch to the look-and-feel focus colours.
            if (table.isCellEditable(row, column))
            {
               super.setForeground(UIManager.getColor(
                                      "Table.focusCellForeground"));
               super.setBackground(UIManager.getColor(
                                      "Table.focusCellBackground"));
            }
         }
         else
         {
            setBorder(noFocusBorder);
         }
      }
   }
   
   /**
    * Adds an empty first entry, then takes column 1 of each row. Example: two rows give {"",
    * row0[1], row1[1]}.
    */
   protected String[] getDescriptions(String[][] result)
   {
      String[] description = new String[result.length+1];
      
      // la prima descrizione è vuota
      description[0] = "";
      for (int i=1; i<description.length; i++)
      {
         description[i] = result[i-1][1];
      }
      
      return description;
   }
   
   
   
   /**
    * Azione che apre l'editor delle watchlist con i codici degli strumenti
    * selezionati nelle tabelle.
    */
   public class AddToWatchlistAction extends ActionTemplate
   {
      public AddToWatchlistAction(String name, Application application)
      {
         super(name, application);
      }
      
      /**
       * Collects both ids of each selected row in every table, table by table, skipping nulls and
       * keeping duplicates, then opens the watchlist editor with them.
       */
      public void actionPerformed(ActionEvent e)
      {
         Vector instrumentIds = new Vector();
         
         for (int i=0; i<CWFinderPanel.this.tables.length; i++)
         {
            TableDataI data = CWFinderPanel.this.tableDataSources[i].getDataSource();
            
            if (data != null)
            {
               int[] rows = CWFinderPanel.this.tables[i].getSelectedRows();
               
               for (int j=0; rows!=null && j<rows.length; j++)
               {
                  String callId = (String) data.getRowData(rows[j]).getFieldValue(1);
                  String putId = (String) data.getRowData(rows[j]).getFieldValue(22);
                  
                  if (callId != null)
                  {
                     instrumentIds.add(callId);
                  }
                  if (putId != null)
                  {
                     instrumentIds.add(putId);
                  }
               }
            }
         }
         
         String[] array = new String[instrumentIds.size()];
         
         for (int i=0; i<instrumentIds.size(); i++)
         {
            array[i] = (String) instrumentIds.elementAt(i);
         }

         // The editor is built through a constructor taking (Application, String[]), so the
         // parameters must match that order.
         DetachInternalWindowAction showWlEditorAction = new DetachInternalWindowAction("WatchlistEditor", 
                 CWFinderPanel.this.application, WatchlistEditor.class, new Class[] {Application.class, String[].class});
         
         showWlEditorAction.setConstructorParameters(new Object[] {CWFinderPanel.this.application, array});
         
         showWlEditorAction.actionPerformed(null);
      }
   }

   /**
    * Reapplies the application's background, desk and foreground colours to the scroll pane,
    * filter controls and labels; table colours are handled by reloadGraphics.
    */
   public void reloadLayout()
   {
      bgColor = application.getBackgroundColor();
      bgColor1 = application.getBackground1Color();
      deskColor = application.getDeskBackgroundColor();
      fgColor = application.getForegroundColor();
      
      tableScrollPane.getHorizontalScrollBar().setUI(
               (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),
                  bgColor));
      tableScrollPane.getVerticalScrollBar().setUI(
               (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),
                  bgColor));
      
      tableScrollPane.setBackground(bgColor);
      tableScrollPane.getViewport().setBackground(bgColor);

      mainPanel.setBackground(bgColor);
      cwUnderlingCombo.setOutlineBackground(deskColor);
      cwIssuerCombo.setOutlineBackground(deskColor);
      fromDateCombo.setOutlineBackground(deskColor);
      toDateCombo.setOutlineBackground(deskColor);
      filterPanel.setBackground(deskColor);
      fromStrikeField.setOutBorderColor(deskColor);
      toStrikeField.setOutBorderColor(deskColor);
      
      lblSymbol2.setForeground(fgColor);
      lblSymbol.setForeground(fgColor);
      lblEmittente.setForeground(fgColor);
      lblFromDate.setForeground(fgColor);
      lblToDate.setForeground(fgColor);
      lblFromStrike.setForeground(fgColor);
      lblToStrike.setForeground(fgColor);
      tablesPanel.setBackground(bgColor);
      containerPanel.setBackground(bgColor);
      
      searchButton.setBackground(Color.decode("0x969696"));
      // A new button UI is created and assigned, because its border and middle colours are set on
      // the UI object itself.
      RoundButtonUI buttonUi = (RoundButtonUI) RoundButtonUI.createUI(searchButton);
      buttonUi.setOutBorderColor(deskColor);
      buttonUi.setMidleColor(Color.white);
      searchButton.setUI(buttonUi);
   }
   
   
   
	/**
	 * Releases the price subscription of every table index and clears its slot; refresh calls this
	 * before it loads new results.
	 */
	public void onClose()
	{
		for (int i = 0; i < priceListeners.length; i++)
		{
			OptionFinderPanel.OptionPriceListener.unsubscribe(application, priceListeners[i]);
			priceListeners[i] = null;
		}
	}
}
