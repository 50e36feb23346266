package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.Hashtable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Vertical book window for one instrument at a time, with an order-entry strip below the book.
 * status 0 gives the reduced layout and status 1 the expanded layout with a lateral panel. Clicks
 * on the book place orders, move them or delete them.
 */
public class VerticalOrderEntry extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI
{
   protected Table tBook;

   protected DataI anag = null;

   protected VerticalDataSouce tableDataSource;

   protected String stockInstrumentId = null;

   protected VerticalUpdateListener bookListener;

   protected UpdatableTableData normalBook;
   
   protected JPanel mainPanel, orderEntryPanel, lateralPanel, lateralInfoPanel, bookPanel, saerchCondPanel, hotKeysPanel, south;
   
   protected ExternalContract timesAndSalesPanel;

   protected UpdatableTableData stockData, ordersData;

   protected Hashtable priceToMktOrder, priceToWaitOrder;
   
   protected UpdateListener frameListener;

   protected PortafoglioUpdateListner portafoglioListner;

   protected OrderUpdateListners orderListners;
   
   protected DecimalFormat decimalMinDigitFormat;
   
   protected ActionTemplate searchAction;
   
   protected NumberField quantityField; 
   
   protected SpinNumberField snfQuantity;
   
   protected RoundTextField symbolField;
   
   protected JButton btnDeleteOrders, btnCloseEoc;
   
   protected RoundComboBox accountCombo;
   
   protected String[] accountsId;
   
   protected String lastSelectedAccount;
   
   protected StockTrading stockTrading;
   
   protected RoundComboBox priceParCombo, ticksCombo;
   
   protected Color bgColor, confFgColor;
   
   protected Font df;
   
   protected Color bookFGColor;

   protected boolean isHotKeyToolbarOn;
   
   /**
    * lastSelCol and lastSelRow hold a pending order move from the price column. -1 means none is
    * pending.
    */
   protected int lastSelCol = -1, lastSelRow = -1, status = 0;

   protected void createMouseListeners()
   {
      // A single click on column 2 picks an order and a click on another row of that column moves
      // it there. Columns 1 and 3 trade and column 5 deletes. Nothing happens until an instrument
      // is loaded.
      MouseListener bookMouseListener = new MouseAdapter()
      {
         // Holds the order picked by the first click of a move. It is null when no single order
         // was picked.
         DataI lastSelectedOrder;

         public void mouseReleased(MouseEvent e)
         {
            long now = System.currentTimeMillis();
            long then = e.getWhen();
            if (stockInstrumentId != null && e.getClickCount() == 1)
            {
               int col = tBook.columnAtPoint(e.getPoint());
               int row = tBook.rowAtPoint(e.getPoint());
               boolean enableMouseModify = application.getUserSetup().getEnableMouseModify();
               if (col >= 0 && row >= 0)
               {
                  if (enableMouseModify && col == 2)
                  {
                     // This is the second click, on a different row. A click on the same row falls
                     // through and picks again from that row.
                     if (lastSelCol == col && lastSelRow != row)
                     {
                        if (lastSelectedOrder == null)
                        {
                           // The first click found several orders at that price, so the move is
                           // refused because the order is ambiguous.
                           application.showMessageDialog(getResourceString("MUCH_MOD_ORDER_WARNING"), "INFO", new Dimension(200, 90));
                        }
                        else
                        {
                           String price = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                           try
                           {
                              // DecimalFormat.parse gives a Long for whole values. For example,
                              // "101" becomes Long 101, which is then widened to the Double 101.0.
                              Number p = decimalMinDigitFormat.parse(price);
                              if (p != null)
                              {
                                 Double prc = p instanceof Double ? (Double) p : new Double(p.doubleValue());
                                 modifyOrder(lastSelectedOrder, prc, null);
                              }
                           }
                           catch (Exception ex)
                           {
                              ex.printStackTrace();
                           }
                        }
                        // The pending move always ends after a second click, whether it succeeded,
                        // failed to parse or was refused.
                        lastSelCol = -1;
                        lastSelRow = -1;
                        lastSelectedOrder = null;

                     }
                     else
                     {
                        String price = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                        // This returns either the one order at this price or a Number counting the
                        // orders there.
                        Object result = getModifyOrder(price);
                        if (result instanceof DataI)
                        {
                           DataI order = (DataI) result;
                           lastSelCol = col;
                           lastSelRow = row;
                           lastSelectedOrder = order;
                        }
                        else
                        {
                           int c = ((Number) result).intValue();
                           // With several orders the cell stays marked, so the next click shows
                           // the warning. With one or none the selection clears.
                           if (c > 1)
                           {
                              lastSelCol = col;
                              lastSelRow = row;
                           }
                           else
                           {
                              lastSelCol = -1;
                              lastSelRow = -1;
                           }
                           lastSelectedOrder = null;
                        }
                     }
                  }
                  else
                  {
                     // Any click outside column 2, or with mouse modify turned off, cancels a
                     // pending move. The click still goes on to the trade and delete checks below.
                     lastSelCol = -1;
                     lastSelRow = -1;
                     lastSelectedOrder = null;
                  }
                  // Every trade takes its price from column 2 of the clicked row. Rows with no
                  // price, or with a price that does not parse, do nothing.
                  if (col == 1 || col == 3)
                  {
                     String p = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                     if (p != null)
                     {
                        Number priceNum = null;
                        try
                        {
                           priceNum = decimalMinDigitFormat.parse(p);
                        }
                        catch (Exception ex)
                        {
                           ex.printStackTrace();
                           priceNum = null;
                        }
                        if (priceNum != null)
                        {
                           if (SwingUtilities.isLeftMouseButton(e))
                           {
                              // A left click passes the price as the second argument. A right
                              // click passes it as the third, with 0 in the other slot. The first
                              // argument is true only for column 1.
                              trade(col == 1, priceNum.doubleValue(), 0);
                           }
                           else if (SwingUtilities.isRightMouseButton(e))
                           {
                              trade(col == 1, 0, priceNum.doubleValue());
                           }
                        }
                     }
                  }
                  else if (col == 5)
                  {
                     if (SwingUtilities.isLeftMouseButton(e))
                     {
                        String p = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                        if (p != null)
                        {
                           deleteOrdersOnPrice(p);
                        }
                     }
                  }
               }
            }
         }
      };
      MouseMotionAdapter mouseMotion = new MouseMotionAdapter()
      {
         // The modify cursor shows over the column of a pending move. The hand cursor shows over
         // the other clickable columns. With no instrument loaded the cursor is left as it was.
         public void mouseMoved(MouseEvent e)
         {
            if (stockInstrumentId != null)
            {
               Point p = e.getPoint();
               int col = ((Table) e.getSource()).columnAtPoint(p);
               if (col == 1 || col == 2 || col == 3 || col == 5)
               {
                  if (lastSelCol > -1 && lastSelCol > -1 && lastSelCol == col)
                  {
                     setCursor(application.getModifyCursor());
                  }
                  else
                     setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
               }
               else
                  setCursor(Cursor.getDefaultCursor());
            }

         }
      };
      tBook.addMouseMotionListener(mouseMotion);
      tBook.addMouseListener(bookMouseListener);

   }

   protected void createCloseButton()
   {
      Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
      btnCloseEoc = new JButton(application.getResourceString("CAM"));
      btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
      btnCloseEoc.setBackground(Color.darkGray);
      btnCloseEoc.setForeground(confFgColor);
      btnCloseEoc.setFont(bold);
      btnCloseEoc.setOpaque(true);
      RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
      ui.setOutBorderColor(bgColor);
      ui.setMidleColor(Color.white);
      btnCloseEoc.setUI(ui);
      btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
      // The height is 17 to match the other order-entry controls.
      btnCloseEoc.setPreferredSize(new Dimension(32, 17));
      btnCloseEoc.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            closePosition();
         }
      });
      btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));
   }

   protected void createDeleteButton()
   {

      btnDeleteOrders = new JButton();
      btnDeleteOrders.setIcon(application.getImage("revocaOrdiniMed"));
      btnDeleteOrders.setMargin(new Insets(0, 0, 0, 0));
      btnDeleteOrders.setBackground(bgColor);
      btnDeleteOrders.setBorder(BorderFactory.createEmptyBorder());
      btnDeleteOrders.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            deleteAllOrders();
         }
      });
      btnDeleteOrders.setToolTipText(application.getResourceString("DELETE_ALL_TOOLTIP"));
   }

   /**
    * Rebuilds the account, price-parameter and tick combos for the instrument in field 0 of data.
    * A null data gives a "none" account combo with no listener.
    */
   protected void createCombo(DataI data)
   {
      stockTrading = null;
      String instrumentId = null;
      if (data != null)
      {
         instrumentId = (String) data.getFieldValue(0);
         stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
      }

      accountsId = stockTrading == null ? null : stockTrading.getAccounts();
      if (accountsId != null)
      {
         String[] desc = application.getUserManager().getDescFromTradeIds(accountsId);
         accountCombo = new RoundComboBox(desc, bgColor);
         // Items are descriptions, not ids, so the default account id is mapped to its
         // description. lastSelectedAccount already holds a description.
         if (lastSelectedAccount == null)
         {
            String defaultAccount = application.getUserSetup().getDefaultAccount();
            accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
         }
         else
         {
            accountCombo.setSelectedItem(lastSelectedAccount);
         }
         if (accountCombo.getItemCount() == 0)
         {
            // The combo is never left empty.
            accountCombo.addItem("none");
         }
         ActionListener accountActionListener = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Remembers the description so the choice survives the combos being rebuilt for
               // another instrument.
               lastSelectedAccount = (String) accountCombo.getSelectedItem();
               portafoglioListner.initPortfoglio();
            }
         };
         accountCombo.addActionListener(accountActionListener);
      }
      else
         accountCombo = new RoundComboBox(new String[] { "none" }, bgColor);
      accountCombo.setFont(df);
      accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));
      // There is no portfolio to load without an instrument.
      if (data != null)
         portafoglioListner.initPortfoglio();
      priceParCombo = new RoundComboBox(new Object[] { getResourceString("ECO"), getResourceString("LDP"), getResourceString("MTL") }, bgColor);
      priceParCombo.setFont(df);
      priceParCombo.setPreferredSize(new Dimension(priceParCombo.getPreferredSize().width + 3, 17));
      priceParCombo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Indices 0 and 2 force "0 tick" and lock the tick combo. Only index 1 allows choosing
            // ticks.
            if (priceParCombo.getSelectedIndex() == 0 || priceParCombo.getSelectedIndex() == 2)
            {
               ticksCombo.setSelectedItem("0 tick");
               ticksCombo.setEnabled(false);
            }
            else
            {
               ticksCombo.setEnabled(true);
            }
         }
      });
      // The listener above reads ticksCombo when an event fires, so the combo must exist before
      // the user can change priceParCombo.
      ticksCombo = new RoundComboBox(ticksDesc, bgColor);
      ticksCombo.setSelectedItem("0 tick");
      ticksCombo.setFont(df);
      ticksCombo.setPreferredSize(new Dimension(ticksCombo.getPreferredSize().width + 3, 17));
      // Starts disabled to match priceParCombo's initial index 0.
      ticksCombo.setEnabled(false);
   }

   protected void createTextFields(DataI data)
   {
      // The quantity accepts digits and '.'. The 0 minimum is set as not allowed, and empty input
      // is rejected.
      quantityField =
         new RoundNumberFieldSpecialized(application.getIntegerFormat(), 8, null, "0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor, false);
      quantityField.setInvalidColor(Color.lightGray);
      quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width, 17));
      quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
      quantityField.setMinimumNumber(new Double(0));
      quantityField.setAllowMinimumNumber(false);
      quantityField.setAllowEmpty(false);
      Number added = application.getUserSetup().getAddedQuantityFromAnag(data);
      // The spin step and the default quantity both come from the instrument data.
      snfQuantity = new SpinNumberField(quantityField, added, null, Color.lightGray, 4);
      Number def = application.getUserSetup().getDefultQuantityFromAnag(data);
      if (def != null && def.intValue() == 0)
         quantityField.setUpdateable(true);
      quantityField.setNumber(def);
      quantityField.setFont(df);
      symbolField = new RoundTextField("", 8, bgColor);
      symbolField.setFont(df);
      symbolField.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(e.getActionCommand());
            if (instId != null)
            {
               // Entering the symbol already shown does nothing, apart from the focus transfer.
               if (stockInstrumentId == null || !instId.equals(stockInstrumentId))
               {
                  DataI an = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
                  String service = (String) an.getFieldValue(17);
                  // Instruments whose field 17 is "I" or null are refused with CODE4_WARNING.
                  if (service != null && !service.equalsIgnoreCase("I"))
                  {

                     String stockSymbol = e.getActionCommand().toUpperCase();
                     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     symbolField.setText(stockSymbol);
                     // refresh must run before the order-entry panel is rebuilt for the new
                     // instrument. The new panel is then registered again as a drop target.
                     refresh(instId);
                     getSize();
                     south.remove(orderEntryPanel);
                     if (status == 0)
                        orderEntryPanel = VerticalOrderEntry.this.createReductOrderEntryPanel(true);
                     else
                        orderEntryPanel = VerticalOrderEntry.this.createExpandOrderEntryPanel(true);
                     south.add("Center", orderEntryPanel);
                     portafoglioListner.initPortfoglio();
                     initDropTarget(orderEntryPanel);
                     revalidate();
                     setCursor(Cursor.getDefaultCursor());
                  }
                  else
                  {
                     application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand()));
                  }
               }
            }
            else
            {
               // An unknown symbol gives CODE5_WARNING.
               application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e.getActionCommand()));
            }
            symbolField.transferFocus();
         }
      });
      symbolField.setMinimumSize(new Dimension(60, 17));
      symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
      JButton button = new JButton(application.getImage("lenteSmall"));
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setBorder(BorderFactory.createEmptyBorder());
      button.setActionCommand("search");
      button.addActionListener(searchAction);
      button.setBackground(bgColor);
      saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      saerchCondPanel.setBackground(bgColor);
      saerchCondPanel.setLayout(new BorderLayout(0, 0));
      saerchCondPanel.add("Center", symbolField);
      saerchCondPanel.add("East", button);
   }

   protected JPanel createMainPanel()
   {

      mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      createBookTablePanel();
      if (status == 0)
         orderEntryPanel = VerticalOrderEntry.this.createReductOrderEntryPanel(false);
      else
         orderEntryPanel = VerticalOrderEntry.this.createExpandOrderEntryPanel(false);
      mainPanel.setBackground(bgColor);
      mainPanel.setLayout(new BorderLayout(0, 0));
      mainPanel.add("Center", bookPanel);
      hotKeysPanel = south = new JPanel(new BorderLayout());
      south.add("Center", orderEntryPanel);
      hotKeysPanel = createHotKeysToolbar();
      // The toolbar is always built but is only placed in the layout when isHotKeyToolbarOn is
      // set.
      if (isHotKeyToolbarOn)
         south.add("South", hotKeysPanel);
      mainPanel.add("South", south);
      if (status == 1)
      {
         lateralPanel = createLateralPanel();
         mainPanel.add("East", lateralPanel);
      }
      return mainPanel;
   }

   protected JPanel createHotKeysToolbar()
   {
      return new HotKeyExternalPanel(application, this, 1);
   }

   /**
    * Switches the window to instrumentId. Unknown or null ids are ignored. Subscriptions change on
    * a background thread, while stockInstrumentId is updated at once on the calling thread.
    */
   protected void refresh(String instrumentId)
   {
      if (instrumentId != null)
      {
         DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
         if (data != null)
         {

            anag = data;
            // One row of 73 fields, with the instrument id in field 0.
            stockData = new UpdatableTableData(5, new ArrayData[] { new ArrayData(5, new Object[73]) });
            stockData.getRowData(0).setFieldValue(0, instrumentId);
            String name = (String) anag.getFieldValue(6);
            setFrameTitle(name, null);

            decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);

            if (timesAndSalesPanel != null)
               timesAndSalesPanel.addItem(instrumentId);
            // The old id is captured before stockInstrumentId is overwritten below, so the worker
            // unsubscribes the right instrument even though it runs later.
            final String oldInstrument = stockInstrumentId;
            final String newInstrument = instrumentId;
            Runnable runnable = new Runnable()
            {

               public void run()
               {

                  // This is skipped on the first load, when nothing is subscribed yet.
                  if (oldInstrument != null)
                  {
                     application.getBookManager().unsubscribe(oldInstrument, bookListener);
                     application.getStockInfoManager().unsubscribe(oldInstrument, frameListener);
                     application.getOrderManager().removeListner(orderListners);
                     updateUpperInfoTable(null);
                     if (lateralInfoPanel != null)
                        updateLateralInfoTable(null);
                     portafoglioListner.clearPortafolio();
                     // Each of the 20 blank book rows carries its 1-based row number in fields 1,
                     // 8 and 9.
                     Object[][] emptyData = new Object[20][8];
                     for (int i = 0; i < 20; i++)
                     {
                        emptyData[i] = new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1) };

                     }
                     normalBook = new UpdatableTableData(3, emptyData);
                     ordersData = null;
                     // Price-to-order maps from the old instrument are dropped so that no click
                     // can reach its orders.
                     priceToMktOrder.clear();
                     priceToWaitOrder.clear();
                     tableDataSource.setData(getEmptyData());
                  }
                  // Set before subscribing so the first book update for the new instrument starts
                  // from a reset.
                  bookListener.needReset = true;
                  application.getBookManager().subscribe(newInstrument, bookListener);
                  application.getStockInfoManager().subscribeStock(newInstrument, frameListener);
                  // The portfolio subscription is made only once and kept across instrument
                  // changes.
                  if (!portafoglioListner.isSubcribed())
                  {
                     application.getPortafoglioManager().subscribePortfoglio(portafoglioListner);
                     portafoglioListner.setSubscribed(true);
                  }
                  portafoglioListner.initPortfoglio();
                  String symbol = (String) anag.getFieldValue(1);
                  OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
                  try
                  {
                     TableDataI orders = application.getOrderManager().search(filter);
                     ordersData = (UpdatableTableData) orders;
                     // The hashtables are built before subscribing so that order updates arriving
                     // right away have somewhere to go.
                     orderListners.createHashtables();
                     application.getOrderManager().subscribeOrders(orderListners, filter);
                     if (orders != null)
                     {
                        tBook.setForeground(bookFGColor);

                     }
                  }
                  catch (Exception e)
                  {
                     // On failure the subscriptions made above stay in place and ordersData stays
                     // null.
                     e.printStackTrace();
                  }
               }
            };
            Thread t = new Thread(runnable);
            t.start();
            stockInstrumentId = instrumentId;
         }
      }
   }

}
