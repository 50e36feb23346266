/*
 * Gives the client access to the ORDER datastore table and to order queries answered by the order
 * agent. Searches and history queries go to the agent. Overloads that take a DataFormatI map the
 * returned rows through the order table's layout into DataI objects, while the others return the
 * raw rows. Direct reads by instrument id and live subscriptions go to the table itself, with
 * subscriptions filtered by the signed-in customer's id. The table is looked up once and cached.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.OrderAgent;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderHistoryQueryData;
import it.milevo.app.redux.sharedobjects.PartialExecutedOrderDetails;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStoreTrojan;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

public class OrderAnagHome extends HomesFoundations {
  
  /**
   * Name passed to the datastore lookup for the order table.
   */
  private static String ORDER_TABLE_NAME = "ORDER" ;

  public OrderAnagHome(CityHall cityHall) {
    super(cityHall)       ;
  }

  /**
   * Every filter goes to the agent as given; the raw rows are then mapped with the order table's
   * layout.
   */
  public DataI[] searchOrders(String customerId, String symbol, String idPlace, String instrumentType, Number orderNumber, String dossier, String status, String sign, 
      DataFormatI dataFormat) throws IWException {
    Object[][] results = getOrderAgent().searchOrders(customerId, symbol, idPlace, instrumentType, orderNumber, dossier, status, sign);
    return convertToDataIArray(dataFormat, getOrderDataTable(), results) ;
  }
  
  public DataI[] searchOrdersNote(String customerId, String nota, Date fromDate, Date toDate, DataFormatI dataFormat) throws IWException {
    Object[][] results = getOrderAgent().searchOrdersNote(customerId, nota, fromDate, toDate);
    return convertToDataIArray(dataFormat, getOrderDataTable(), results) ;
  }  

  /**
   * Returns the agent's dictionaries for one order without conversion.
   */
  public Dictionary<String, Object>[] getSingleOrderHistory(String customerId, Number orderId) throws IWException {
    return getOrderAgent().getSingleOrderHistory(customerId, orderId)          ;
  }

  /**
   * Raw form; the overload below returns the same agent rows converted through the order table.
   */
  public Object[][] getAdvancedOrderInfo(String customerId, Number orderId) throws IWException {
    return getOrderAgent().getAdvancedOrderInfo(customerId, orderId)      ;
  }
  
  public DataI[] getAdvancedOrderInfo(String customerId, Number orderId, DataFormatI dataFormat) throws IWException {
    Object[][] results =  getOrderAgent().getAdvancedOrderInfo(customerId, orderId)      ;
    return convertToDataIArray(dataFormat, getOrderDataTable(), results);
  }

  public Object[][] getOrderInfoHistory(String customerId, String symbol, String idPlace, String instrumentType, Number orderId, Date fromDate,       
      Date toDate) throws IWException {
    return getOrderAgent().getOrderInfoHistory(customerId, symbol, idPlace, instrumentType, orderId, fromDate, toDate)    ;
  }
  
  public DataI[] getOrderInfoHistory(String customerId, String symbol, String idPlace, String instrumentType, Number orderId, Date fromDate,       
      Date toDate, DataFormatI dataFormat) throws IWException {
    Object[][] results =  getOrderAgent().getOrderInfoHistory(customerId, symbol, idPlace, instrumentType, orderId, fromDate, toDate)    ;
    return convertToDataIArray(dataFormat, getOrderDataTable(), results);
  }  

  /**
   * All filter criteria travel in one OrderHistoryQueryData object instead of separate arguments.
   */
  public DataI[] getOrderInfoHistorySTC(OrderHistoryQueryData queryData, DataFormatI dataFormat) throws IWException {
    Object[][] results =  getOrderAgent().getOrderInfoHistorySTC(queryData);
    return convertToDataIArray(dataFormat, getOrderDataTable(), results);
  }  
  
  /**
   * Removes every listener subscribed on the current customer's orders
   * and returns the removed listeners.
   */
  public DataTableListener[] unsubscribeOrders() throws IWException {
    // Same key that subscribeOrders registers with: a one-element array holding the current
    // customer id.
    Object [] keys = new Object[] { cityHall.getCityMap().getUserHome().getCustomerId() } ;    
    DataStoreTrojan trojan = new DataStoreTrojan(getOrderDataTable());
    DataTableListener [] listeners = null ;
    try {
      // If listing fails, the error is logged and listeners stays null, so null is returned
      // instead of an empty array.
      Vector v = trojan.getChannelsGroups().getAllListeners(keys) ;
      if( v!= null )
        listeners = (DataTableListener[])v.toArray(new DataTableListener[0]) ;
    } catch(Throwable e) {
      LoggingService.getDefaultLogger().logError(this, e) ;
    }
    // Listeners are removed one at a time, so a failure on one is logged and the loop continues.
    if( listeners != null )
      for( int i=0 ; i<listeners.length; i++ ) try {
        getOrderDataTable().unsubscribe(listeners[i]);
      } catch(Throwable e) {
        LoggingService.getDefaultLogger().logError(this, e) ;
      }
    return listeners ;
  }

  /**
   * The key must be built from the current customer id, as in subscribeOrders, for the listener to
   * be found.
   */
  public void unsubscribeOrders(DataTableListener listener) throws IWException {
    Object [] keys = new Object [] { cityHall.getCityMap().getUserHome().getCustomerId() } ;
    getOrderDataTable().unsubscribeFilter(keys, listener);
  }

  public void subscribeOrders(DataTableListener listener) throws IWException {
    Object [] keys = new Object[] { cityHall.getCityMap().getUserHome().getCustomerId() } ;
    getOrderDataTable().subscribeFilter(keys, listener);
  }
  
  public PartialExecutedOrderDetails[] getOrderExecutionDetails(String customerId, Number orderId) throws IWException {
    return getOrderAgent().getOrderExecutionDetails(customerId, orderId);
  }
  
  public Object [] get(String instrumentId) throws IWException {
    // The table key is a one-element String array, so the instrument id is wrapped before the
    // lookup.
    return getOrderDataTable().get(new String [] { instrumentId } );
  }
  
  /**
   * Same lookup, with columnsIndex passed through to the table's get.
   */
  public Object [] get(String instrumentId, byte [] columnsIndex) throws IWException {
    return getOrderDataTable().get(new String [] { instrumentId }, columnsIndex );
  }
  
  public Object [][] multipleGet(String [] instrumentIds) throws IWException {
    
    // Builds one key per id, in order: for instrumentIds {a, b} the keys become {{a}, {b}}. A null
    // array throws NullPointerException here, and an empty one gives an empty key array.
    Object [][] keys = new Object[instrumentIds.length][] ;
    for(int i=0 ; i<instrumentIds.length ; i++)
      keys[i] = new String [] { instrumentIds[i] } ;
        
    return getOrderDataTable().multipleGet(keys) ;
  } 
  
  public DataI getDataI(String instrumentId, DataFormatI df) throws IWException {
    // Reads the raw row first, then converts it with the order table's layout.
    Object [] result = get(instrumentId) ;
    return convertToDataI(df, getOrderDataTable(), result) ;
  }
  
  public DataI [] multipleGetDataI(String [] instrumentIds, DataFormatI df) throws IWException {
    // Reuses multipleGet for the key wrapping, then converts all rows in one call.
    Object [][] results = multipleGet(instrumentIds);
    return convertToDataIArray(df, getOrderDataTable(), results) ;
  } 
  
  public DataTable getOrderDataTable() throws IWException {
    // The first call looks the table up by name and caches it; later calls reuse it.
    if( orderDataTable == null ) orderDataTable = cityHall.dataStore.getDataTable(ORDER_TABLE_NAME) ;
    return orderDataTable ;
  }
  
  private DataTable orderDataTable;
  
  /**
   * Read from the city hall's agent map on every call.
   */
  public OrderAgent getOrderAgent() {
    return cityHall.agentsCarrier.getAgentsMap().getOrderAgent() ;
  }
  
}
