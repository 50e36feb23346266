package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.BookFCTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FCOrderEntryWindow extends InternalWindowDropTarget
  implements OrderEntry, HotKeyI {

  protected Color red;
  protected Color green;
  protected Color bookFGColor;
  protected DynamicTickDecoder dynamicTickDecoder;
  protected Table tBook;
  protected TableDataSource tStockPFDataSource;
  protected FcBookUpdateListener bookUpdateListener;
  protected FCStockUpdateListener stockUpdateListener;
  TableDataI stockInfoData;
  protected TableDataI bookData;
  protected TableDataI stockPFInfoData;
  protected UpdatableTableData ordersData;
  protected DataI anag;
  protected TreeMap priceToMktOrder;
  protected StockTrading stockTrading;

  protected String stockInstrumentId;
  protected String stockSymbol;
  protected ExternalContract contractPanel;
  protected JComponent toolbar;
  protected JPanel south;
  protected boolean isOeBarVisible = true;
  protected boolean sMKfound = false;
  protected boolean sMK0found = false;
  protected boolean sMK1found = false;
  protected TableDataChangeHighlighter bookDataChangeHighlighter;
  protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
  protected BookFCTableCellRenderer bidAskRender;
  protected OrderUpdateListners orderListners;
  protected BookFcInfo bookFcInfo;
  protected boolean isPreview = false;

  protected boolean subscriptionOn = false;
  protected int ROWS_NUM = 5;
  protected DecimalFormat decimalMinDigitFormat;
  private KidUtility kidUtility = null;

  /**
   * Switches the window to a new instrument on a worker thread. A null instrumentId, or preview
   * mode, skips all subscriptions and only resets the book to empty rows in doAfter.
   */
  public void refresh(final String instrumentId) {

    InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {

      @Override
      protected void doBefore() {
        // The window stays disabled and the highlighters stay stopped until doAfter re-enables
        // them. This happens only on the same path that re-subscribes.
        if (instrumentId != null && !isPreview) {

          FCOrderEntryWindow.this.setEnabled(false);

          bookDataChangeHighlighter.stop();
          stockPFDataChangeHighlighter.stop();
        }
      }

      @Override
      protected TableDataI doInBackground() throws Exception {
        TableDataI orders = null;
        if (instrumentId != null && !isPreview) {

          // The old subscriptions must be dropped before stockInstrumentId is overwritten, because
          // they are keyed by the previous id.
          if (stockInstrumentId != null) {
            application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
            application.getStockInfoManager().unsubscribe(stockInstrumentId, stockUpdateListener);
            application.getPortafoglioManager().removeListener(stockUpdateListener);
            application.getOrderManager().removeListner(orderListners);
          }
          stockInstrumentId = instrumentId;

          stockInfoData = application.getStockAnagManager().getStocksFromInstrumentIds(new String[] {instrumentId});

          anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
          // Row 0, column 2 of the portfolio data carries the selected instrument id.
          stockPFInfoData.setRowDataField(0, 2, stockInstrumentId); //portafoglio selected value = InstrumentId;
          tStockPFDataSource.setData(stockPFInfoData);

          String priceformatCode = (String)anag.getFieldValue(37);

          dynamicTickDecoder = new DynamicTickDecoder( application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(),
            anag, application.getStockAnagManager().getTickExceptions());
          stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);

          String flagServizio=(String)anag.getFieldValue(17);
          // The KID button is shown only when trading info has a long key. Otherwise it is hidden,
          // so a stale button from the previous instrument does not stay visible.
          if (stockTrading != null && stockTrading.getKeylong() != null) {
            String isinCode=(String)stockInfoData.getRowDataField(0, 3);
            kidUtility.setIsinCode(isinCode);
            kidUtility.getKidButt().setVisible(true);
            kidUtility.setKeyLong(stockTrading.getKeylong());
            kidUtility.setKeyShort(stockTrading.getKeyshort());
            kidUtility.settingFlagDerivato(flagServizio);
          } else {
            kidUtility.getKidButt().setVisible(false);
          }

          //CONTROLLO SMK, SMK0 E SMK1
          sMKfound=false;
          sMK0found=false;
          sMK1found=false;
          if (stockTrading != null) {
            String[] parameters = stockTrading.getConditionalParameters();
            if (parameters != null) {
              for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null) {
                  if (parameters[i].equals("SMK")) {
                    sMKfound=true;
                  }
                }
                if (parameters[i] != null) {
                  if (parameters[i].equals("SMK0")) {
                    sMK0found=true;
                  }
                }
                if (parameters[i] != null) {
                  if (parameters[i].equals("SMK1")) {
                    sMK1found=true;
                  }
                }                
              }
            }
          }


          if (anag != null) {
            String symbol = (String)anag.getFieldValue(1);
            if (symbol != null) stockSymbol = symbol;

            application.getBookManager().subscribe(instrumentId, bookUpdateListener);
            subscriptionOn = true;
            
            application.getStockInfoManager().subscribeStock(instrumentId, stockUpdateListener);
            application.getPortafoglioManager().subscribePortfoglio(stockUpdateListener);

            // Orders are searched only with a symbol. If the search fails, orders stays null and
            // doAfter leaves the book foreground unchanged.
            if (symbol != null) {
              OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
              try {
                orders = application.getOrderManager().search(filter);
                ordersData = (UpdatableTableData)orders;
                orderListners.createHashtables();
                application.getOrderManager().subscribeOrders(orderListners, filter);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
        return orders;
      }

      @Override
      protected void doAfter() {


        if (instrumentId != null && !isPreview) {
          if (anag != null) {
            try {
              TableDataI orders = get();

              if (orders != null) {
                tBook.setForeground(bookFGColor);
              }
            } catch (InterruptedException e) {
              LoggingService.getDefaultLogger().logError(this, e);
            } catch (ExecutionException e) {
              LoggingService.getDefaultLogger().logError(this, e);
            }


            setTitle(application.getResourceString("FC_LABEL") + " - " + anag.getFieldValue(6));

            // The size is captured before the toolbar is rebuilt and restored afterwards, so
            // replacing the bar does not resize the window.
            Dimension d = getSize();
            if (isOeBarVisible) south.remove(toolbar);
            createOEBar();
            stockUpdateListener.initPortfoglio();
            if (isOeBarVisible) {
              south.add(BorderLayout.CENTER, toolbar);
              setSize(d);
            }

          } else {
            stockPFInfoData = null;
            stockSymbol = null;
            setTitle(application.getResourceString("FC_LABEL") + " - " + bookFcInfo.getTemplateName());
          }
          if (contractPanel != null) contractPanel.addItem(instrumentId);
          decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);
          bidAskRender.setDecimalMinDigitFormat(decimalMinDigitFormat);

          bookDataChangeHighlighter.start();
          stockPFDataChangeHighlighter.start();

          FCOrderEntryWindow.this.setEnabled(true);
        } else {
          bookDataChangeHighlighter.stop();
          stockPFDataChangeHighlighter.stop();
          stockInstrumentId = null;


          // Placeholder book with ROWS_NUM rows. Fields 1, 8 and 9 hold the row number, for
          // example 1 to 5 with ROWS_NUM = 5, and every other field is null.
          ArrayData[] emptyData = new ArrayData[ROWS_NUM];

          for (int i = 0; i < emptyData.length; i++) {

            emptyData[i] = new ArrayData(3, new Object[] {null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1), null, null, null, null});

          }
          bookData = new UpdatableTableData(3, emptyData);


          setTitle(application.getResourceString("FC_LABEL") + " - " + bookFcInfo.getTemplateName());
        }
      }
    };
    worker.executeEhanced(this);
  }


  //per scegliere quale ordine mandare in modifica:
  //restituisce l'ordine, 0 se nessun ordine e' modificabile, 2 se ce n'e' piu' di uno
  protected Object getModifyOrder(int col, int row, String sign) {

    TableDataI dataSource = ((TableDataSource)tBook.getModel()).getDataSource();
    if (dataSource != null && stockInstrumentId != null) {
      Double price = null;
      if (col <= 2) {
        price = (Double)dataSource.getRowData(row).getFieldValue(3);
      } else {
        price = (Double)dataSource.getRowData(row).getFieldValue(6);
      }

      Vector orders = new Vector();
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        Number prc = (Number)data.getFieldValue(9);
        // Double.equals is false against a BigDecimal, so stored prices are converted before the
        // comparison. A Long price still never matches.
        if (prc instanceof BigDecimal) prc = new Double(prc.doubleValue());
        if (prc != null && prc.equals(price)) {
          orders.addElement(data);
        }
      }



      // An empty match with a null price falls through to the final return, which also gives 0.
      if (orders.size() == 0) {
        if (price != null) {
          return new Integer(0);
        }
      } else {

        String text = null;
        if (orders.size() == 1) {
          DataI order = ((DataI)orders.elementAt(0));
          String status = (String)order.getFieldValue(15);

          // A single order at that price is returned only if it is PND or ACM and its trimmed side
          // equals sign, ignoring case.
          if (status != null && (status.equals("PND") || status.equals("ACM"))) {
            String sign1 = (String)order.getFieldValue(3);
            if (sign.equalsIgnoreCase(sign1.trim())) {
              return order;
            } else {
              return new Integer(0);
            }
          } else {
            return new Integer(0);
          }
        } else {
          StringBuffer ordNums = new StringBuffer();
          int count = 0;
          // j keeps the index of the last eligible order. It is used only when exactly one is
          // eligible. Two or more give 2.
          int j = -1;
          DataI temp = null;
          for (int i = 0; i < orders.size(); i++) {
            temp = (DataI)orders.elementAt(i);
            String status = (String)temp.getFieldValue(15);
            String sign1 = (String)temp.getFieldValue(3);
            if (status != null && sign.equalsIgnoreCase(sign1.trim())) {
              if (status.equals("PND") || status.equals("ACM")) {
                count++;
                j=i;              
              }
            }
          }

          if (!(count == 0)) {
            if(count==1) {
              DataI order =  (DataI)orders.elementAt(j);
              return order;              
            } else {
              return new Integer(2);
                          
            }
          }
          return new Integer(0);

        }

      }
    }
    else return new Integer(0);
    return new Integer(0);
  }

  protected void modifyOrder(DataI order) {
    modifyOrder(order, null, null);
  }

  @Override
  public void modifyOrder(DataI order, Double newPrice, Integer deltaQty) {
    if (order != null) {
      // Timings are read before any check or dialog, so they reflect the moment of the click.
      Long click_time = application.getPerfomanceManager().getServerTime();
      Long rt = application.getPerfomanceManager().getLastRoundTrip();

      String status = (String)order.getFieldValue(15);

      if (status != null && (status.equals("PND") || status.equals("ACM"))) {

        String cancelStatus = (String)order.getFieldValue(16);
        // A cancel status other than NOR or REJ blocks the modification and shows the order with
        // its quantity and price. A null price is shown with the ECO label.
        if (cancelStatus != null && !cancelStatus.equals("NOR") && !cancelStatus.equals("REJ")) {
          Object pzo = order.getFieldValue(9);
          String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
          String prcStr = application.getResourceString("LOWER_PZO_LABEL");
          String ecoStr = application.getResourceString("ECO");
          String str = "" + order.getFieldValue(1) + " (" + qtaStr + "=" + order.getFieldValue(11) + " " + prcStr + "=" + (pzo == null ? ecoStr : application.getDecimal4digitFormat().format(pzo)) + "), ";
          application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING", str), null, new Dimension(240, 90));

        } else {

          Number orderPrice = (Number)order.getFieldValue(9);

          String priceParam = (String)order.getFieldValue(19);
          // ECO orders, and orders without a price, cannot be modified by price.
          if ((priceParam != null && priceParam.equals("ECO")) || orderPrice == null) {
            application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), null, new Dimension(200, 90));

          } else {
            Object time = order.getFieldValue(13);
            Number trPrice = (Number)order.getFieldValue(21);
            String account = (String)order.getFieldValue(24);

            Number qta = (Number)order.getFieldValue(11);

            // If the user declines the warning, nothing is sent.
            if (!checkWarning(newPrice, qta.doubleValue())) {
              return;
            }

            String flag = (String)order.getFieldValue(38);
            //per gli ordini pendenti si modifica solo la quantita' non eseguita
            if ((flag == null || flag.equals("0")) && status.equals("PND")) {
              Number exeQta = (Number)order.getFieldValue(12);
              if (exeQta != null && qta != null)
                qta = new Long(qta.longValue() - exeQta.longValue());
            }

            // A remaining quantity of 0 sends nothing. A non-zero delta is added to the quantity:
            // 70 with -20 gives 50. A delta that brings the quantity to 0 or below, such as -70,
            // shows a message and stops.
            if (qta != null && qta.longValue() != 0) {
              //variazione quantita'
              if (deltaQty != null && deltaQty.intValue() != 0 && qta.longValue() + deltaQty.longValue() > 0)
                qta = new Double(qta.longValue() + deltaQty.longValue());
              else if (deltaQty != null && deltaQty.intValue() != 0 && qta.longValue() + deltaQty.longValue() <= 0) {
                application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale alla quantit\u00ef\u00bf\u00bd dell'ordine originario.", null, new Dimension(200, 90));
                return;
              }

              // The order time may be stored as epoch milliseconds or as a Date. Both are passed
              // on as a Date.
              OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, (String)order.getFieldValue(3), qta.longValue(), newPrice.doubleValue(),
                  time == null ? null : (time instanceof Number ? new Date(((Number)time).longValue()) : (Date)time),
                  (String)order.getFieldValue(18), (String)order.getFieldValue(19), (String)order.getFieldValue(20), null, 0L,
                  trPrice == null ? 0d : trPrice.doubleValue(), (String)order.getFieldValue(22), account, "FCOE");

              verifyOrder.setNote((String)order.getFieldValue(39));
              // Flag "1" routes to modMktOrder with the new price and quantity. Any other flag
              // goes through modifyOrder with the verify object.
              if (flag != null && flag.equals("1")) {
                application.getOrderEntryManager().modMktOrder(verifyOrder, (Number)order.getFieldValue(0), newPrice, qta, this,
                    application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
              } else {
                application.getOrderEntryManager().modifyOrder(verifyOrder, (Number)order.getFieldValue(0), this,
                    application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
              }
              requestFocus();
            }
          }
        }
      } else {

        application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), null, new Dimension(200, 90));

      }
    }
  }

  @Override
  public Object[] getBidPriceForeground(Object price, int row) {

    return getPriceForeground(price);

  }

  @Override
  public Object[] getAskPriceForeground(Object price, int row) {

    return getPriceForeground(price);

  }

  /**
   * Colore (rosso per acquisto, verde per vendita) e quantita' residua
   * degli ordini presenti al prezzo indicato.
   */
  @Override
  public Object[] getPriceForeground(Object price) {

    Object[] values = new Object[] {null, null};

    if (price != null && price instanceof Number) {

      try {

          Vector v = null;

        try {
            // A key of a different Number type than the map keys can make TreeMap.get throw. v
            // then stays null and empty values are returned.
            v = (Vector)priceToMktOrder.get(price);
        } catch (Exception e) {
            e.printStackTrace();
            Set k = priceToMktOrder.keySet();
            Iterator it = k.iterator();
            while (it.hasNext()) {
                it.next();
            }
        }

        if(v == null || v.size() == 0)return values;

        int qta = 0;

        for(int i = 0; i < v.size(); i++) {
          // Orders no longer in ordersData (row below 0) add nothing.
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
          if(row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            Number q = (Number) o.getFieldValue(11);
            Number qe = (Number) o.getFieldValue(12);
            // Residual quantities are summed over all orders. For example, 100 with 40 executed
            // plus 50 with none executed gives 110.
            if(q != null)qta += q.intValue() - (qe == null ? 0 : qe.intValue() );
            // The color is fixed by the first order found: red for side "C", green for any other
            // side.
            if(values[0] == null && sign.equals("C"))values[0] = red;
            else if(values[0] == null)values[0] = green;
          }
        }

        // A zero total is not shown, even when a color was set.
        if(values[0] != null && qta != 0)values[1] = "" + qta;

      }
      catch(Exception e){e.printStackTrace();}
    }
    return values;

  }

}
