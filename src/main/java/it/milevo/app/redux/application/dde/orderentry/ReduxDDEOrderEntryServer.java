/*
 * Serves order updates to DDE clients under the service IWDDE_OE. The first client connection
 * subscribes this object to the application's order manager. Each update row is then turned into a
 * "?"-separated message, queued, and announced through an advise on topic ORDER_ENTRY, item
 * orderStatus. Advise and request transactions each consume the oldest queued message, sent as
 * plain bytes or as an Excel table block. Updates start flowing only after runServer has started
 * the server and a client has connected, and every step is reported in the supplied text area.
 */
package it.milevo.app.redux.application.dde.orderentry;

import com.neva.Coroutine;
import com.neva.DdeServer;
import com.neva.DdeServerConnectionEvent;
import com.neva.DdeServerConnectionEventAdaptor;
import com.neva.DdeServerConnectionRejectedException;
import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionEventAdaptor;
import com.neva.DdeServerTransactionRejectedException;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.ReduxRegionalFormatUtil;

import java.util.Vector;

import javax.swing.JTextArea;

public class ReduxDDEOrderEntryServer implements UpdateListener {


  /**
   * Stands in for a null field so later values keep their position between separators.
   */
  protected final String EMPTY_FIELD = "   ";

  protected Application application;
  protected DdeServer ddeServer;

  protected JTextArea textArea;

  /**
   * New messages go in at index 0 and handlers remove from the end, so the oldest message is
   * delivered first and each delivery consumes it.
   */
  protected Vector ordersMessage = new Vector();

  /**
   * Stops later connections from subscribing again; stopServer clears it so that a restart
   * subscribes anew.
   */
  protected boolean subcribed = false;

  /**
   * Clipboard format for Text */
  private int CF_TEXT = 1;

  /**
   * We'll need a clipboard format for Microsoft Excel Tables. Tables are sent as a block of bytes representing a range
   * of values. */
  private int xltablefmt = DdeServer.ddeRegisterClipboardFormat("XlTable");

  public ReduxDDEOrderEntryServer(Application appl, JTextArea textArea) {
    this.application = appl;
    this.textArea = textArea;
  }

  public void runServer() {

    try {

      ddeServer = new DdeServer();
      ddeServer.setService("IWDDE_OE");

      // Listeners are added before start so that the first connection is already handled.
      ddeServer.addDdeServerConnectionEventListener(new DdeServerConnectionEventAdaptor() {

        public void onConnect(DdeServerConnectionEvent e) throws DdeServerConnectionRejectedException {

          textArea.append("ReduxDDEOrderEntryServer ---> onConnect  e.getTopic = " + e.getTopic() + "\n");

          // Subscribes with an all-null filter, only once and only when an application was
          // supplied.
          if (application != null && !subcribed) {
            application.getOrderManager().subscribeOrders(ReduxDDEOrderEntryServer.this,
                new OrdersFilterData(null, null, null, null));
            subcribed = true;

            textArea.append("ReduxDDEOrderEntryServer ---> onConnect  subscribeOrders\n");
          }

          textArea.append("ReduxDDEOrderEntryServer ---> onConnect New Connection established\n");
        }

        public void onDisconnect(DdeServerConnectionEvent event) {
          textArea.append("ReduxDDEOrderEntryServer onDisconnect ---> Client Disconnected\n");
        }
      });

      ddeServer.addDdeServerTransactionEventListener(new DdeServerTransactionEventAdaptor() {

        public void onAdvStart(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
          textArea.append("ReduxDDEOrderEntryServer ---> onAdvStart e.getTopic() = " + e.getTopic() + " e.getItem() = "
              + e.getItem() + "\n");
        }

        public void onAdvReq(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
          textArea.append("ReduxDDEOrderEntryServer ---> onAdvReq e.getTopic() = " + e.getTopic() + " e.getItem() = "
              + e.getItem() + " e.getFormat() = " + e.getFormat() + "\n");
          // Only the item orderStatus in the text or XlTable format is served; anything else is
          // rejected. An empty queue sets no data and rejects nothing.
          if (e.getItem().equals("orderStatus")) {
            if (e.getFormat() == xltablefmt) {

              int size = ordersMessage.size();
              if (size != 0) {

                // Example: messages A and then B arrive, leaving the queue as [B, A], so this
                // removes A.
                String message = (String) ordersMessage.remove(size - 1);

                e.setRequestedData(buildXLTable(message));
                textArea.append("ReduxDDEOrderEntryServer ---> onAdvReq format = xltablefmt sent = " + message + "\n");
              }
            } else if (e.getFormat() == CF_TEXT) {

              int size = ordersMessage.size();
              if (size != 0) {

                String message = (String) ordersMessage.remove(size - 1);

                e.setRequestedData(message.getBytes());
                textArea.append("ReduxDDEOrderEntryServer ---> onAdvReq format = xltablefmt sent = " + message + "\n");
              }

            } else
              throw new DdeServerTransactionRejectedException();

          } else
            throw new DdeServerTransactionRejectedException();
        }

        // Same logic as onAdvReq on the same queue, so requests and advises draw from one shared
        // stream of messages.
        public void onRequest(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {

          textArea.append("ReduxDDEOrderEntryServer ---> onRequest ---> e.getTopic() = " + e.getTopic()
              + " e.getItem() = " + e.getItem() + "\n");

          if (e.getItem().equals("orderStatus")) {
            if (e.getFormat() == xltablefmt) {

              int size = ordersMessage.size();
              if (size != 0) {

                String message = (String) ordersMessage.remove(size - 1);

                e.setRequestedData(buildXLTable(message));
                textArea.append("ReduxDDEOrderEntryServer ---> onAdvReq format = xltablefmt sent = " + message + "\n");
              }
            } else if (e.getFormat() == CF_TEXT) {

              int size = ordersMessage.size();
              if (size != 0) {

                String message = (String) ordersMessage.remove(size - 1);

                e.setRequestedData(message.getBytes());
                textArea.append("ReduxDDEOrderEntryServer ---> onAdvReq format = xltablefmt sent = " + message + "\n");
              }

            } else
              throw new DdeServerTransactionRejectedException();

          } else
            throw new DdeServerTransactionRejectedException();

        }

        public void onAdvStop(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
          textArea.append("ReduxDDEOrderEntryServer ---> onAdvStop Connection stoped\n");
        }

      });

      ddeServer.start();

      textArea.append("ReduxDDEOrderEntryServer Dde server started.\n");
      textArea.append("ReduxDDEOrderEntryServer Waiting for transaction...\n");

    } catch (Exception exc) {

      // Failure is only reported; ddeServer may stay assigned but not started.
      textArea.append("ReduxDDEOrderEntryServer Unable to start DDE server\n");
      exc.printStackTrace();

    }
  }

  public void stopServer() {

    // Assumes application is non-null, and unsubscribes before the server is stopped.
    application.getOrderManager().removeListner(this);
    subcribed = false;
    textArea.append("ReduxDDEOrderEntryServer ddeServer Stop");

    if (ddeServer != null) {
      ddeServer.stop();
    }

  }

  /**
   * Sends each row through the row update with key index 0; that method returns 0, so the result
   * stays true, and null data also gives true.
   */
  public boolean update(TableDataI data) {

    boolean result = true;

    for (int i = 0; data != null && i < data.getRowCount(); i++) {
      int pos = (int) update(data.getRowData(i), 0);
      result = result && (pos >= 0);
    }

    return result;
  }

  /**
   * Reads field 0 as the id; rows whose id is null are logged but neither queued nor advised.
   */
  public int update(DataI dataUpdate, int keyIndex) {

    Object id = dataUpdate.getFieldValue(0);

    textArea.append("ReduxDDEOrderEntryServer ---> update  " + dataUpdate);

    if (id != null) {

      // orderStatus
      Object orderStatus = dataUpdate.getFieldValue(15);
      if (orderStatus == null)
        orderStatus = EMPTY_FIELD;

      Object cancelStatus = dataUpdate.getFieldValue(16);
      if (cancelStatus == null)
        cancelStatus = EMPTY_FIELD;

      Object exeQty = dataUpdate.getFieldValue(12);
      if (exeQty == null)
        exeQty = EMPTY_FIELD;

      Object exePrc = dataUpdate.getFieldValue(26);
      if (exePrc == null)
        exePrc = EMPTY_FIELD;
      else
        exePrc = ReduxRegionalFormatUtil.getDecimalFormat().format(((Number) exePrc).doubleValue());

      Number externalNumberId = (Number) dataUpdate.getFieldValue(36);
      String exId = null;
      // Example: id 7, status "REQ", cancel null, field 12 = 10, price null, field 36 = 55 gives
      // "7?REQ?   ?10?   ?55?".
      if (externalNumberId != null && externalNumberId.longValue() > 0 && orderStatus.equals("REQ")) {
        exId = externalNumberId.toString();
      }

      String message = id + "?" + orderStatus + "?" + cancelStatus + "?" + exeQty + "?" + exePrc +  "?";
      
      if(exId!=null) {
      	message += exId + "?";
      }

      // The message is queued before postAdvise so that the advise handler finds it.
      ordersMessage.add(0, message);

      try {
        // Makes the library call onAdvReq for advise links; if it fails, the trace is printed and
        // the message stays queued.
        ddeServer.postAdvise("ORDER_ENTRY", "orderStatus");

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    return 0;
  }

  public void insertRow(DataI data) {

  }

  public boolean isValidListener() {
    return true;
  }

  /**
   * Builds a 13-byte header followed by the string's bytes; only the words at offsets 10 and 12
   * depend on the input, so a 5-character string gives an 18-byte array.
   */
  byte[] buildXLTable(String s) {
    // Build a properly formatted XLTABLE
    byte b[] = new byte[13 + s.length()];
    Coroutine.setWORDAtOffset(b, 16, 0);
    Coroutine.setWORDAtOffset(b, 4, 2);
    Coroutine.setWORDAtOffset(b, 1, 4);
    Coroutine.setWORDAtOffset(b, 1, 6);
    Coroutine.setWORDAtOffset(b, 2, 8);
    Coroutine.setWORDAtOffset(b, 1 + s.length(), 10); // StringLen + 1
    Coroutine.setBYTEAtOffset(b, s.length(), 12); // pstringLen
    System.arraycopy(s.getBytes(), 0, b, 13, s.length()); // Contents

    return b;
  }

}
