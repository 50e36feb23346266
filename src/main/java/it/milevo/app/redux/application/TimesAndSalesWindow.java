/*
 * Shows a live times-and-sales tick list for one instrument inside an internal window, with an
 * optional search bar above it and a right-click popup menu. The constructor reads colors and
 * fonts from the application and builds the popup before it creates the first TimesAndSalesPanel,
 * because every panel gets the popup listener attached. Searching, addItem, the TAH toggle and
 * reloadGraphics all rebuild the panel the same way: clear the content pane, create and subscribe
 * a new panel, re-add the panels, re-init the drop target and revalidate. Column widths and window
 * size are the base pixel values divided by the ratio of the application font size to the table
 * font size. getParameters and getSavedParameters save and restore the pair "ric|flag".
 */
package it.milevo.app.redux.application;

import isg.lib.Settings;
import isg.lib.TSSettings;
import isg.lib.TimesAndSalesPanel;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsTBTChooserWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class TimesAndSalesWindow extends InternalWindowDropTarget
{

  /**
   * Application colors and font. The plain pair colors the search bar, and the conf pair and df
   * style the popup menu items.
   */
  protected Color bgColor;
  protected Color confBgColor;
  protected Color fgColor;
  protected Color confFgColor;
  protected Font  df;   //default font

  /**
   * Row colors and text color from the "AllTicks" table graphics. They are copied into each new
   * TSSettings.
   */
  protected Color evenColor;
  protected Color oddColor;
  protected Color FGColor;

  protected Font  contentFont;

  protected TableGraphics tableGraphics;

  protected JPopupMenu popup;
  protected PopupListener popupListener;

  protected ActionTemplate tahAction;
  protected JTextField     addItemField;

  /**
   * isgSymbol is what the panel subscribes to. ric is what getParameters saves. stockInstrumentId
   * is anag field 0, used by the TAH toggle to look the instrument up again.
   */
  protected String         isgSymbol;
  protected String         ric;
  protected String         stockInstrumentId;
  protected TSSettings     tsSettings;
  protected Settings       settings;
  protected TimesAndSalesPanel    tsPanel;
  protected JPanel         utilPanel = null;
  /**
   * When true the search bar is placed at North on every layout; when false it is built but never
   * added.
   */
  protected boolean        hideFilterON = true;
  /**
   * Passed to anag2IsgSymbol to choose which symbol is subscribed. The popup toggle flips it, and
   * addItem resets it to false.
   */
  protected boolean        isTah = false;

  protected JButton btnSearch;
  protected JLabel  empty;

  protected DetachSingleInternalWindowAction confAction;

  /**
   * Base sizes in pixels: three column widths, extra width and window height, all divided by the
   * font factor before use.
   */
  private static final int initialH = 300;
  private static final int firstC = 53;
  private static final int secondC = 59;
  private static final int thirdC = 48;
  private static final int offset = 22;



  public TimesAndSalesWindow(Application application, String ric, boolean hideFilter)
  {
    super(application, "AllTicks", "", " ", true, true, true, true);

    bgColor = application.getBackgroundColor();
    confBgColor = application.getConfBackgroundColor();
    fgColor = application.getForegroundColor();
    confFgColor = application.getConfForegroundColor();
    df = application.getDefaultFont();

    tableGraphics = application.getFontsColors().getTableGraphic("AllTicks");
    evenColor = tableGraphics.getCBG();
    oddColor = tableGraphics.getOddBG();
    FGColor = tableGraphics.getCFG();
    contentFont = tableGraphics.getCFont();

    if(ric != null)
      this.ric = ric;

    hideFilterON = hideFilter;

    // A null or unknown ric gives a null anag, which later selects the blank panel and the generic
    // title.
    DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(ric);
    if(anag != null)
      stockInstrumentId = (String)anag.getFieldValue(0);

    settings = application.getIsgSettings();

    // Popup whose show renames the toggle entry just before display, so its label always tracks
    // isTah.
    popup = new JPopupMenu()
    {
      public void show(Component invoker, int x, int y)
      {
        // the toggle entry offers the mode that is not currently shown
        if(TimesAndSalesWindow.this.isTah)
          TimesAndSalesWindow.this.tahAction.setName("AllTicks " + TimesAndSalesWindow.this.application.getResourceString("NEG_LABEL"));
        else
          TimesAndSalesWindow.this.tahAction.setName("AllTicks " + "TAH");

        super.show(invoker, x, y);

      }
    };

    // Must exist before any createTimesAndSalesPanel call, since each new panel registers this
    // listener.
    popupListener = new PopupListener(popup);

    createPopupMenu();

    // With a ric whose anag is null, or whose symbol cannot be mapped, the DataI overload leaves
    // tsPanel null. The check below then falls back to a blank panel, so Center never receives
    // null.
    if(ric == null)
      createTimesAndSalesPanel();
    else {
      createTimesAndSalesPanel(anag);
    }
    if(tsPanel == null)
      createTimesAndSalesPanel();


    addItemField = new JTextField("", 8);
    addItemField.setFont(contentFont);
    // Enter fires the field's text as the action command. Blank input is ignored; anything else is
    // trimmed and upper-cased before the lookup.
    addItemField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        String userRic = e.getActionCommand();
        if((userRic != null) && (userRic.trim().length() != 0))
        {
          createTimesAndSalesPanel(userRic.toUpperCase().trim());
        }
      }
    });

    btnSearch = new JButton(application.getImage("refreshFund"));
    btnSearch.setMargin(new Insets(0,0,0,0));
    btnSearch.setBorder(BorderFactory.createEmptyBorder(0,0,0,0) );
    btnSearch.setBackground(bgColor);
    // The button does the same lookup as Enter, but reads the field text directly.
    btnSearch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        String userRic = addItemField.getText();
        if((userRic != null) && (userRic.trim().length() != 0))
        {
          createTimesAndSalesPanel(userRic.toUpperCase().trim());
        }
      }

    });

    // Search bar grid: field in column 0, button in column 1, and an empty label in column 2 whose
    // weightx of 1 takes the spare width and keeps the first two at the left.
    utilPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
    utilPanel.setBackground(bgColor);
    utilPanel.setBorder(BorderFactory.createLineBorder(GraphicUtil.getDarkColor(bgColor, 20)));

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    utilPanel.setLayout(gbl);
    gbc.insets = new Insets(3,3,3,3);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(utilPanel, addItemField, gbc, 0, 0, 1, 1);
    GraphicUtil.gblAdd(utilPanel, btnSearch, gbc, 1, 0, 1, 1);

    gbc.insets = new Insets(3,20,3,20);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.EAST;
    empty = new JLabel("");
    empty.setBackground(bgColor);
    GraphicUtil.gblAdd(utilPanel, empty, gbc, 2, 0, 1, 1);


    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());

    if(hideFilterON)
      cp.add("North", utilPanel);

    cp.add("Center", tsPanel);


    // Called again after every rebuild, since each one clears and refills the content pane.
    initDropTarget(this);

    if(anag != null)
      setTitle("AllTicks " + (String)anag.getFieldValue(1));
    else
    {
      setTitle(application.getResourceString("AllTicksLabel"));
    }

    // scale the window to the ratio between the application font and the table font
    double factor = (double)application.getFont().getSize() / (double)tableGraphics.getCFont().getSize();

    Dimension d = new Dimension( (int)(firstC/factor) + (int)(secondC/factor) + (int)(thirdC/factor) + offset, (int)(initialH/factor));
    setPreferredSize(d);
    setSize(d);

  }



  protected void createPopupMenu()
  {

    // The name is left empty here because the popup's show sets it on every display.
    tahAction = new TahAction("");

    JMenuItem menuItem = new JMenuItem(tahAction);
    KeyStroke keyStroke = tahAction.getKeyStroke();
    if(keyStroke != null )
      menuItem.setAccelerator(keyStroke);
    
    
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(df);

    popup.add(menuItem);

    confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
                                                      application,
                                                      FontsColorsTBTChooserWindow.class,
                                                      null);

    // The font/color chooser is built with the application and the tableGraphics object current at
    // this point, and opens at (0,0).
    confAction.setConstructorParameters(new Object [] { application, tableGraphics });
    confAction.setPoint(new Point(0,0));
    JMenuItem configuraItem = new JMenuItem(confAction);
    configuraItem.setBackground(confBgColor);
    configuraItem.setForeground(confFgColor);
    configuraItem.setFont(df);
    popup.add(configuraItem);

    popup.add(new MySeparator(confBgColor));

    CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"),
      application, this);

    menuItem = new JMenuItem(closeAction);
    
    keyStroke = closeAction.getKeyStroke();
    if(keyStroke != null)
      menuItem.setAccelerator(keyStroke);
    
    menuItem.setBackground(confBgColor);
    menuItem.setForeground(confFgColor);
    menuItem.setFont(df);
    popup.add(menuItem);
  }

  /**
   * Resolves a typed symbol. On success the window is rebuilt, and ric, stockInstrumentId and the
   * title take anag fields 1, 0 and 1. An unknown symbol shows a warning and leaves the window
   * unchanged.
   */
  protected void createTimesAndSalesPanel(String userRic)
  {

    DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(userRic);

    if(anag != null)
    {
      Container cp = getContentPane();
      cp.removeAll();

      // If the symbol cannot be mapped, tsPanel is left as it was (not disposed), so the old panel
      // is what gets re-added.
      createTimesAndSalesPanel(anag);

      cp.add("Center", tsPanel);

      if(hideFilterON)
        cp.add("North", utilPanel);

      initDropTarget(this);

      revalidate();

      ric = (String)anag.getFieldValue(1);

      stockInstrumentId = (String)anag.getFieldValue(0);

      setTitle("AllTicks " + (String)anag.getFieldValue(1));
    }
    else
    {
      application.showMessageDialog(application.getResourceString("CODE0_WARNING"));
    }
  }



  /**
   * Maps anag to a subscription symbol using the current isTah, then replaces the panel. A null
   * mapping changes nothing, and a null anag only shows a warning. Row height is font size plus 4,
   * e.g. an 11pt font gives 15.
   */
  protected void createTimesAndSalesPanel(DataI anag)
  {
    if(anag != null)
    {
      String isgCode = application.anag2IsgSymbol(anag, isTah);

      if(isgCode != null)
      {
        isgSymbol = isgCode;

        tsSettings = new TSSettings();

        // Order is odd color first, then even.
        tsSettings.GridBGColors = new Color[]{oddColor, evenColor};
        tsSettings.GridFGColors = FGColor;
        tsSettings.GridTextFont = contentFont;
        tsSettings.GridLineColor = GraphicUtil.getDarkColor(bgColor, 20);
        tsSettings.RowHeaderHeight = 0;
        tsSettings.RowHeight = contentFont.getSize() + 4;

        // The old panel is disposed before it is replaced.
        if(tsPanel != null)
          tsPanel.dispose();

        tsPanel = TimesAndSalesPanel.createTimesAndSalesList(tsSettings, settings, this);
        tsPanel.addMouseListener(popupListener);

        double factor = (double)application.getFont().getSize() / (double)tableGraphics.getCFont().getSize();
        tsPanel.setColoumnWidths( (int)(firstC/factor), (int)(secondC/factor), (int)(thirdC/factor));

        tsPanel.subscribeSymbol(isgSymbol);
      }
    }
    else
    {
      application.showMessageDialog(application.getResourceString("CODE0_WARNING"));
    }
  }


  /**
   * Builds an empty, unsubscribed panel. Unlike the scaled path, its column widths are the
   * unscaled base values.
   */
  protected void createTimesAndSalesPanel()
  {

    tsSettings = new TSSettings();

    tsSettings.GridBGColors = new Color[]{oddColor, evenColor};
    tsSettings.GridFGColors = FGColor;
    tsSettings.GridTextFont = contentFont;
    tsSettings.GridLineColor = GraphicUtil.getDarkColor(bgColor, 20);
    tsSettings.RowHeaderHeight = 0;
    tsSettings.RowHeight = contentFont.getSize() + 4;

    if(tsPanel != null)
      tsPanel.dispose();

    tsPanel = TimesAndSalesPanel.createTimesAndSalesList(tsSettings, settings, this);
    tsPanel.addMouseListener(popupListener);
    tsPanel.setColoumnWidths(53, 59, 48);

  }

  /**
   * Accepts an instrument id, skipping ids that start with "$". Only instruments whose anag field
   * 4 is MTA, MCW or DER are shown, with isTah reset to false first. Everything else gets the
   * ALLTICK warning in a 220x90 dialog.
   */
  public void addItem(String instrumantId)
  {
    Container cp;
    DataI anag = null;

    if( (instrumantId != null) && (!instrumantId.startsWith("$")))
    {
      anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumantId);
    }

    String mkt = null;

    if(anag != null)
      mkt = (String)anag.getFieldValue(4);

    if((mkt != null) && (mkt.equals("MTA") || mkt.equals("MCW") || mkt.equals("DER")))
    {
      isTah = false;

      cp = getContentPane();
      cp.removeAll();

      createTimesAndSalesPanel(anag);

      cp.add("Center", tsPanel);

      if(hideFilterON)
        cp.add("North", utilPanel);

      initDropTarget(this);

      revalidate();

      ric = (String)anag.getFieldValue(1);

      stockInstrumentId = (String)anag.getFieldValue(0);

      setTitle("AllTicks " + (String)anag.getFieldValue(1));
    }
    else
    {
      application.showMessageDialog(application.getResourceString("ALLTICK_WARNING"), 
                                    null, 
                                    new Dimension(220, 90));
    }
  }


  /**
   * Flips isTah and rebuilds from stockInstrumentId, leaving title and ric as they were. If the
   * lookup returns null, the warning appears and the existing panel is re-added, but isTah stays
   * flipped.
   */
  protected void negToThaAction()
  {
    isTah =!isTah;

    Container cp;
    DataI anag = null;

    anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);

    cp = getContentPane();
    cp.removeAll();

    createTimesAndSalesPanel(anag);


    cp.add("Center", tsPanel);


    if(hideFilterON)
    {
      cp.add("North", utilPanel);
    }

    initDropTarget(this);

    revalidate();


  }

  /**
  *   does nothing: the filter panel is handled through hideFilterON here
  */
  public void hideFilterPanel()
  {
  }

  /**
   * The panel is released before the window, and nulling it makes a second dispose skip it.
   */
  public void dispose()
  {
    if(tsPanel != null)
    {
      tsPanel.dispose();
      tsPanel = null;
    }

    super.dispose();
  }



  public String getParameters()
  {
    // Example: ric "ABC" with the bar shown gives "ABC|1". A null ric is written as "null|...",
    // which getSavedParameters turns back into null.
    return ric + "|" + (hideFilterON ? 1 : 0);
  }

  public String getHelpName()
  {
    return "";
  }

  public void setHighlighterEnabled(boolean highlighterEnabled, boolean tickMarkEnabled)
  {
  }

  /**
   * Assigns the new colors and font first, so the TSSettings built during the rebuild picks them
   * up. The rebuild uses the current isTah. Afterwards widths are set again and the window is
   * resized from the new factor, replacing any size the user chose.
   */
  public void reloadGraphics()
  {
    getSize();

    tableGraphics = application.getFontsColors().getTableGraphic("AllTicks");
    evenColor = tableGraphics.getCBG();
    oddColor = tableGraphics.getOddBG();
    FGColor = tableGraphics.getCFG();

    double factor = (double)application.getFont().getSize() / (double)tableGraphics.getCFont().getSize();

    contentFont = tableGraphics.getCFont();


    if(ric == null)
      createTimesAndSalesPanel();
    else
      createTimesAndSalesPanel(ric);


    // Applies the factor even to the blank panel, whose own creation used unscaled widths.
    tsPanel.setColoumnWidths( (int)(firstC/factor), (int)(secondC/factor), (int)(thirdC/factor));


    Dimension newDim = new Dimension( (int)(firstC/factor) + (int)(secondC/factor) + (int)(thirdC/factor) + offset, (int)(initialH/factor));
    setPreferredSize(newDim);
    setSize(newDim);

  }

  public void onClose()
  {
  }


  /**
   * Matches the constructor order: application, symbol, filter flag.
   */
  public static Object[] getDefaultParameters()
  {
    return new Object[]{null, null, new Boolean(false)};
  }

  public static Class[] getConstructorParamClasses()
  {
    // Must match the constructor signature exactly, including the primitive boolean.
    return new Class[]{Application.class, String.class, boolean.class};
  }


  /**
   * Parses the saved "symbol|flag" string. The literal "null" becomes null, and the flag is true
   * only for 1. Example: "ABC|1" gives {appl, "ABC", true}. A non-numeric flag makes the Integer
   * constructor throw NumberFormatException.
   */
  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
  {
    String symbol = null;
    boolean showFilter = false;

    if(windowInfo != null)
    {
      String[] array = windowInfo.createArrayParameters();

      if( (array != null) && (array[0] != null))
        symbol = array[0].equals("null") ? null : array[0];

      if( (array != null) && (array.length >= 2) && (array[1] != null))
        showFilter = (new Integer(array[1])).intValue() == 1;
    }

    return new Object[]{appl, symbol, new Boolean(showFilter)};
  }


  /**
   * Popup action behind the toggle entry. Its label is set by the popup's show.
   */
  public class TahAction extends ActionTemplate
  {
    public TahAction(String name)
    {
      super(name, TimesAndSalesWindow.this.application);
    }

    public void actionPerformed(ActionEvent e)
    {
      negToThaAction();
    }
  }

  /**
   * Re-reads the background color and reapplies it to the search bar widgets. The grid line color
   * is changed in place on the current settings, and any later rebuild derives it from bgColor
   * anyway.
   */
  public void reloadLayout()
  {
    super.reloadLayout();
    bgColor = application.getBackgroundColor();
    btnSearch.setBackground(bgColor);
    utilPanel.setBackground(bgColor);
    utilPanel.setBorder(BorderFactory.createLineBorder(GraphicUtil.getDarkColor(bgColor, 20)));
    empty.setBackground(bgColor);
    tsSettings.GridLineColor = GraphicUtil.getDarkColor(bgColor, 20);

    invalidate();
    validate();
  }


}
