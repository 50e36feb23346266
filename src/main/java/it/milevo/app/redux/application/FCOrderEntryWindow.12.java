package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.ConfigureIwFcBookAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.OrderEntryBarInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.config.FCBookOeBarChooserWindow;
import it.milevo.app.redux.application.config.FcBookOptionsWindow;
import it.milevo.app.redux.application.config.FcOeBookColumnsChooserWindow;
import it.milevo.app.redux.application.dialog.BookFcNameDialog;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {

  protected DynamicTickDecoder dynamicTickDecoder;

  protected TableDataSource tStockPFDataSource;

  TableDataI stockInfoData;

  protected PopupListener popupListener;

  protected TableFormat tBookFcTableFormat;

  protected UpdatableTableData ordersData;

  protected DataI anag;

  protected String stockInstrumentId;

  protected JPanel hotKeyPanel;

  protected JPanel south;

  protected boolean isHotKeyToolbarOn = false;

  protected ActionTemplate showHotKeyToolbarAction;

  protected ConfigureIwFcBookAction configureTemplate;

  protected StockTrading stockTrading;

  protected BookFcInfo bookFcInfo;

  protected String configStr;

  protected String hideToolbarStr;

  protected String showToolbarStr;

  protected JMenu settingsMenu;

  /**
   * I will save the Book FC configuration
   */
  public class SaveTemplateAction extends ActionTemplate {

    public SaveTemplateAction(String name) {
      super(name, FCOrderEntryWindow.this.application);
    }

    public void actionPerformed(ActionEvent event) {
      // Copies the current size and both table formats into bookFcInfo before writing, so the
      // saved template matches what is on screen.
      bookFcInfo.setTemplateDimension(getSize());
      bookFcInfo.setBookFcClientTableFormat(getBookFcClientTableFormat());
      bookFcInfo.setContractFcClientTableFormat(getContractFcClientTableFormat());
      application.writeBookFcTemplate(null);
    }
  }

  /**
   * I will save the Book FC configuration with a new name
   */
  public class SaveAsTemplateAction extends ActionTemplate {

    public SaveAsTemplateAction(String name) {
      super(name, FCOrderEntryWindow.this.application);
    }

    public void actionPerformed(ActionEvent event) {
      BookFcNameDialog dialog = new BookFcNameDialog(application, application.externalFrame);
      dialog.show();
      boolean go = dialog.getResult();
      if (go) {
        String name = dialog.getText();
        if (name != null && name.trim().length() != 0) {
          // An existing name only raises a warning. Nothing is saved or switched.
          if (application.getBookFcTemplates().getTemplate(name) != null) {
            application.showMessageDialog(
                application.getResourceStringParameter("IWFCBOOK_WARNING", "template"),
                application.getResourceString("WARNING_LABEL"));
          } else {
            // copy the current configuration
            BookFcInfo newBookFc = (BookFcInfo) bookFcInfo.clone();
            // The clone keeps the previous template unchanged under its old name.
            newBookFc.setTemplateName(name);

            // save configuration as new template
            application.getBookFcTemplates().addTemplate(newBookFc);

            // set as current the new template
            bookFcInfo = newBookFc;
            configureTemplate.setTemplateName(name);
            settingsMenu.setText(configStr + " " + name);
            setTitle(application.getResourceString("FC_LABEL") + " - "
                + bookFcInfo.getTemplateName());
            // save configuration as new template
            application.writeBookFcTemplate(null);
          }
        } else {
          // A null or blank name is rejected.
          application.showMessageDialog(application.getResourceString("IWFC_NAME_WARNING"));
        }
      }
    }
  }

  protected JPanel createHotKeysToolbar() {
    return new HotKeyExternalPanel(application, this, 1);
  }

  public void hideShowHotKeysToolbar(boolean show, boolean showWarning) {
    // Acts only when the requested state differs from the current one, so asking twice for the
    // same state leaves the toolbar as it is.
    if (show != isHotKeyToolbarOn) {
      hideShowHotKeysToolbar(showWarning);
    }
  }

  /**
   * Toggles the toolbar and resizes the window by the toolbar height so the rest of the content
   * keeps its size. The on/off flag flips only when a toggle really happens. If there are no
   * visible hot keys and the toolbar is hidden, nothing changes and only the optional warning is
   * shown.
   */
  public void hideShowHotKeysToolbar(boolean showWarning) {
    // nothing to show when there are no visible hot keys and the toolbar is hidden
    if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {
      if (showWarning) {
        application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
      }
    } else {
      Dimension dim = getSize();
      if (isHotKeyToolbarOn) {
        showHotKeyToolbarAction.setName(showToolbarStr);
        // When hiding, the panel is laid out, so its actual height is what must be taken off.
        int h = hotKeyPanel.getSize().height;
        south.remove(hotKeyPanel);
        this.setSize(dim.width, dim.height - h);
        this.revalidate();
      } else {
        showHotKeyToolbarAction.setName(hideToolbarStr);
        // The panel is built lazily and reused on later shows. Its drop target is set up only when
        // it is created.
        if (hotKeyPanel == null) {
          hotKeyPanel = createHotKeysToolbar();
          initDropTarget(hotKeyPanel);
        }
        south.add("South", hotKeyPanel);
        // The panel has just been added and is not laid out yet, so its preferred height is used.
        int h = hotKeyPanel.getPreferredSize().height;
        this.setSize(dim.width, dim.height + h);
        this.revalidate();
        if (popupListener != null) {
          hotKeyPanel.addMouseListener(popupListener);
        }
      }
      // The flag is flipped only after the layout change, because the branches above rely on its
      // old value.
      isHotKeyToolbarOn = !isHotKeyToolbarOn;
    }
  }

  public void reloadHotKeysToolbar() {
    // Rebuilds the toolbar after the hot key set changes. A hidden toolbar that was never built
    // stays unbuilt.
    if (isHotKeyToolbarOn) {
      HotKeysInfos hotKeysInfos = application.getHotKeysInfos();
      if (hotKeysInfos.getVisibleCount() == 0) {
        // With the toolbar on and no visible keys, this call takes the hide branch. A fresh empty
        // panel is then kept for the next show.
        hideShowHotKeysToolbar(true);
        hotKeyPanel = createHotKeysToolbar();
      } else {
        Dimension dim = getSize();
        south.remove(hotKeyPanel);
        hotKeyPanel = createHotKeysToolbar();
        south.add("South", hotKeyPanel);
        initDropTarget(hotKeyPanel);
        // Restores the size saved before the swap, so replacing the panel does not resize the
        // window.
        this.setSize(dim);
      }
    } else {
      if (hotKeyPanel != null) {
        hotKeyPanel = createHotKeysToolbar();
      }
    }
  }

  /**
   * Toggle the hot keys toolbar
   * 
   */
  public class ShowToolbarAction extends ActionTemplate {

    public ShowToolbarAction(String name) {
      super(name, null);
    }

    public void actionPerformed(ActionEvent e) {
      // Called with true, so the user is warned when there are no hot keys to show.
      hideShowHotKeysToolbar(true);
    }
  }

  // ////////////////////////////////////
  // //////////HotKey interfaces////////
  // //////////////////////////////////
  public ActionListener getHotKeyActionListener(HotKey hk) {
    return new HotKeyActionListener(application, this, hk);
  }

  public Number getAskPrice() {
    return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 21);
  }

  public Number getBidPrice() {
    return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 18);
  }

  /**
   * The default quantity is truncated to an Integer.
   */
  public Number getDefaultQtyFromAnag() {
    return (application.getUserSetup()
        .getDefultQuantityFromAnag(anag)).intValue();
  }

  public String getMarket() {
    return (String) anag.getFieldValue(4);
  }

  public Number getPFQuantity() {
    // An empty quantity field reads as 0 instead of null.
    if ((tStockPFDataSource.getDataSource()).getRowDataField(0, 31) != null) {
      return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 31);
    } else {
      return new Integer(0);
    }
  }

  public Number getPmcPrice() {
    return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 32);
  }

  public String getStockInstrumentId() {
    return stockInstrumentId;
  }

  public Number getTick() {
    // With no anag loaded, the tick defaults to 1.
    return (anag == null ? new Double(1)
        : (Number) anag.getFieldValue(9));
  }

  public DynamicTickDecoder getDynamicTickDecoder() {
    return dynamicTickDecoder;
  }

  public boolean isTradable() {
    // Needs both an instrument id and a StockTrading before orders can be placed.
    return (stockInstrumentId != null && stockTrading != null);
  }

  /**
   * With toModify, only ACM and PND orders are returned. Otherwise ACS and REQ are included too,
   * and WAI only when waitOrders is set. Status is field 15 and side is field 3. A sign value
   * other than the three handled ones, or null ordersData, gives an empty vector.
   */
  public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {
    Vector orders = new Vector();
    if (sign == HotKey.ALL_ORDERS) {
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        String status = (String) data.getFieldValue(15);
        if (toModify) {
          if (status.equals("ACM") || status.equals("PND"))
            orders.add(data);
        } else if (status.equals("ACM") || status.equals("ACS")
            || status.equals("PND") || status.equals("REQ")
            || (status.equals("WAI") && waitOrders))
          orders.add(data);
      }
    } else if (sign == HotKey.SALE_ORDERS) {
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        String orderSign = (String) data.getFieldValue(3);
        String status = (String) data.getFieldValue(15);
        if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {
          if (status.equals("ACM") || status.equals("PND"))
            orders.add(data);
        } else if (orderSign.equals(HotKey.SELL_SIGN)
            && (status.equals("ACM") || status.equals("ACS")
                || status.equals("PND") || status.equals("REQ") || (status
                    .equals("WAI") && waitOrders)))
          orders.add(data);

      }
    } else if (sign == HotKey.PURCHASE_ORDERS) {
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        String orderSign = (String) data.getFieldValue(3);
        String status = (String) data.getFieldValue(15);
        if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
          if (status.equals("ACM") || status.equals("PND"))
            orders.add(data);
        } else if (orderSign.equals(HotKey.BUY_SIGN)
            && (status.equals("ACM") || status.equals("ACS")
                || status.equals("PND")
                || status.equals("REQ") || (status.equals("WAI") && waitOrders)))
          orders.add(data);
      }
    }
    return orders;
  }

  public void verifyAndInsertOrders(String xmlCondition, String sign, long qty, double prc,
      String qtyParam, String priceParam, double trigPrc, String trigParam,
      String tradeAccountParameter) {

    OrderEntryVerify oev = null;

    // The server time and last round trip are read before any check, so they reflect the moment of
    // the click.
    Long click_time =
        (Long) application.getPerfomanceManager().getServerTime();

    Long rt = application.getPerfomanceManager().getLastRoundTrip();

    try {
      // When checkWarning returns false, the order is dropped with no message.
      if (!checkWarning(prc, qty))
        return;

      if (xmlCondition == null) {
        // a trigger parameter needs a trigger price
        if (trigParam != null && trigPrc == 0) {
          // Error 668014 is caught below and shown as "Undefined: " followed by the trigger price
          // label.
          throw new ApplicationException(
              668014L, new Object[] {
                application.getResourceString("DC_triggerPrice")});
        }

        oev =
            new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam,
                "VSC", null, 0L, trigPrc, trigParam,
                tradeAccountParameter, "DEFLT");

        // The stock row is fetched again on every call and kept in stockInfoData.
        stockInfoData =
            application.getStockAnagManager().getStocksFromInstrumentIds(
                new String[] {stockInstrumentId});

        application.getOrderEntryManager().trade(oev, FCOrderEntryWindow.this,
            stockInfoData.getRowData(0), click_time, rt);
      } else {

        oev =
            new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam,
                "VSC", null, 0L, 0.0, null, tradeAccountParameter,
                stockInstrumentId, xmlCondition, null, null, null, "0", "DEFLT");

        DataI anag =
            application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);

        VerifyOrderResult[] results =
            application.getOrderEntryManager().verifyMultipleDynamicOrders(
                FCOrderEntryWindow.this, anag, new OrderEntryVerify[] {oev}, "0", false, click_time,
                rt);
        // A null result inserts nothing.
        if (results != null) {
          // The first result is the parent order. Its row keeps a null parent id.
          Number fatherNum = results[0].getOrderId();
          Number[][] orderNums = new Number[results.length][2];

          orderNums[0][0] = fatherNum;

          // the following orders are children of the first one
          for (int i = 1; i < results.length; i++) {
            orderNums[i][0] = results[i].getOrderId();
            orderNums[i][1] = fatherNum;
          }

          Date d = new Date(System.currentTimeMillis());
          String date = application.getMonthTimeFormat().format(d);

          // The alias is anag field 1, then the current time in the application's month-time
          // format.
          String alias = "" + anag.getFieldValue(1) + " " + date;

          application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);

        }

      }

    } catch (Exception ex) {
      // Only error codes 668014 and 668015 get a dialog here. Other ApplicationException codes are
      // shown nothing. Any other exception goes to the application handler.
      if (ex instanceof ApplicationException) {
        ApplicationException ae = (ApplicationException) ex;
        if (ae.getErrorCode() == 668014L) {
          application.showMessageDialog("Undefined: " + ae.getErrorParameters()[0]);
        } else if (ae.getErrorCode() == 668015L) {
          application.showMessageDialog("Malformat: " + ae.getErrorParameters()[0]);
        }
      } else {
        application.handleException(ex);
      }
    }
  }

  /**
   * Sends a sell and a buy for the same quantity and account in one multiTrade call. The anag
   * array runs parallel to the order array, with one row per order in the same order.
   */
  public void verifyAndInsertTwoOrders(long qty, Double SellPrc, Double BuyPrc, String account) {
    OrderEntryVerify oevSell;
    OrderEntryVerify oevBuy;

    Long click_time =
        (Long) application.getPerfomanceManager().getServerTime();
    Long rt = application.getPerfomanceManager().getLastRoundTrip();

    oevSell =
        new OrderEntryVerify(getStockInstrumentId(), HotKey.SELL_SIGN, qty, SellPrc
            .doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null,
            account, "DEFLT");

    oevBuy =
        new OrderEntryVerify(getStockInstrumentId(), HotKey.BUY_SIGN, qty, BuyPrc
            .doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null,
            account, "DEFLT");

    application.getOrderEntryManager().multiTrade(new OrderEntryVerify[] {oevSell, oevBuy},
        FCOrderEntryWindow.this, new DataI[] {
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())},
        click_time, rt);
  }

  public class NumberTransformer implements NumberTransformerI {
    private char charPrice;

    private char charBid;

    private char charAsk;

    private boolean priceShortcut;

    private boolean bidShortcut;

    private boolean askShortcut;

    private boolean isKMShortcutOn;

    public NumberTransformer(char priceChar, char bidChar, char askChar, boolean priceShortcut,
        boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
      charPrice = priceChar;
      charBid = bidChar;
      charAsk = askChar;
      this.priceShortcut = priceShortcut;
      this.bidShortcut = bidShortcut;
      this.askShortcut = askShortcut;
      this.isKMShortcutOn = isKMShortcutOn;
    }

    public Number getPrice() {
      return getLastPrice();
    }

    public Number getBid() {
      return getBidPrice();
    }

    public Number getAsk() {
      return getAskPrice();
    }

    public Number getTick() {
      // Unlike the outer getTick, this returns null rather than 1 when no anag is loaded.
      if (anag != null)
        return (Number) anag.getFieldValue(9);
      return null;
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
      return dynamicTickDecoder;
    }

    public char getCharOfPrice() {
      return charPrice;
    }

    public char getCharOfBid() {
      return charBid;
    }

    public char getCharOfAsk() {
      return charAsk;
    }

    public void setCharOfPrice(char c) {
      charPrice = c;
    }

    public void setCharOfBid(char c) {
      charBid = c;
    }

    public void setCharOfAsk(char c) {
      charAsk = c;
    }

    public boolean isAskShortcutOn() {
      return askShortcut;
    }

    public boolean isBidShortcutOn() {
      return bidShortcut;
    }

    public boolean isPriceShortcutOn() {
      return priceShortcut;
    }

    public boolean isKMShortcutOn() {
      return isKMShortcutOn;
    }
  }

  public class ConfOptionsAction extends ActionTemplate {
    public ConfOptionsAction(String actionName, Application app) {
      super(actionName, app);
    }

    public void actionPerformed(ActionEvent event) {
      // The window key includes the template name, so each template gets its own detached options
      // window. The constructor parameters must match the Class array in order and type.
      DetachSingleInternalWindowAction action =
          new DetachSingleInternalWindowAction("Options", application,
              FcBookOptionsWindow.class, new Class[] {Application.class,
                  String.class, BookFcInfo.class}, "IwFcBook"
                  + bookFcInfo.getTemplateName());
      action.setConstructorParameters(new Object[] {application,
          bookFcInfo.getTemplateName(), bookFcInfo});
      action.setPoint(new Point(0, 0));
      action.actionPerformed(event);
    }
  }

  public class ConfOeBarAction extends ActionTemplate {
    public ConfOeBarAction(String actionName, Application app) {
      super(actionName, app);
    }

    public void actionPerformed(ActionEvent event) {
      DetachSingleInternalWindowAction action =
          new DetachSingleInternalWindowAction("OeBar", application,
              FCBookOeBarChooserWindow.class, new Class[] {Application.class,
                  String.class, String.class, OrderEntryBarInfo.class},
              "IwFcBook" + bookFcInfo.getTemplateName());
      // The parameter list must line up with the four classes declared above.
      action.setConstructorParameters(new Object[] {application, "IwFcBook",
          bookFcInfo.getTemplateName(), bookFcInfo});
      action.setPoint(new Point(0, 0));
      action.actionPerformed(event);
    }
  }

  public class ConfOeBookAction extends ActionTemplate {
    public ConfOeBookAction(String actionName, Application app) {
      super(actionName, app);
    }

    public void actionPerformed(ActionEvent event) {
      DetachSingleInternalWindowAction action =
          new DetachSingleInternalWindowAction("OeBook", application,
              FcOeBookColumnsChooserWindow.class, new Class[] {
                  Application.class, String.class, String.class,
                  TableFormat.class, String.class, BookFcInfo.class},
              "IwFcBook" + bookFcInfo.getTemplateName());
      // Here the window key is passed both as the key and as a constructor argument.
      action.setConstructorParameters(new Object[] {application, "IwFcBook",
          "IwFcBook" + bookFcInfo.getTemplateName(), tBookFcTableFormat,
          bookFcInfo.getTemplateName(), bookFcInfo});
      action.setPoint(new Point(0, 0));
      action.actionPerformed(event);

    }
  }

}
