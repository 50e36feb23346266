/*
 * Forwards history queries to a remote component. Each public method packs its arguments into an
 * Object array, boxing primitives into wrapper objects, and calls callRemoteMethod on the charting
 * proxy supplied by the shared AgentsMap's telecom agent. It then casts the reply to a fixed array
 * shape. The proxy is fetched again on every call, so only the AgentsMap reference is kept between
 * calls. The variants that take an array of requests send a HistoryRequest array and expect one
 * more array dimension back.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;
import it.milevo.util.historydatastore.HistoryRequest;

public class HistoryAgent {
  /**
   * Every call targets this one component path, and each method name below selects the remote
   * operation on it.
   */
  static final String HISTORYHOME_COMPONENT_PATH = "/it/milevo/app/historyds_client/city/HistoryHome";
  static final String GET_METHOD_NAME = "get";
  static final String GETLAST_METHOD_NAME = "getLast";
  static final String GETFROM_METHOD_NAME = "getFrom";
  static final String GETBYDATE_METHOD_NAME = "getByDate";
  static final String GETLAST_ARR_METHOD_NAME = "getLastArr";
  static final String GETFROM_ARR_METHOD_NAME = "getFromArr";
  static final String GETBYDATE_ARR_METHOD_NAME = "getByDateArr";
  static final String MULTIPLEGET_METHOD_NAME = "multipleGet";

  /**
   * Set once by the constructor. A null map makes every query throw a NullPointerException when it
   * tries to reach the telecom agent.
   */
  AgentsMap agentsMap = null;

  public HistoryAgent (AgentsMap agentsMap){
    this.agentsMap = agentsMap;
  }

  public Object[] get(HistoryRequest req, long from)
      throws IWException {

    // The elements go out in this order, so swapping them changes what the remote operation
    // receives. A non-null reply of another type throws ClassCastException at the cast, and a null
    // reply is returned as null.
    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GET_METHOD_NAME, new Object[] {req, new Long(from)});
    return (Object[])obj;
  }

  public Object[][] getLast(HistoryRequest req,int rowCount,boolean calcBwOption,boolean futureValues)
      throws IWException {

    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GETLAST_METHOD_NAME, new Object[] {req, new Integer(rowCount), new Boolean(calcBwOption), new Boolean(futureValues)});
    return (Object[][])obj;
  }

  public Object[][] getFrom(HistoryRequest req, long tsInizio, boolean calcBwOption,boolean futureValues)
      throws IWException {

    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GETFROM_METHOD_NAME, new Object[] {req, new Long(tsInizio), new Boolean(calcBwOption), new Boolean(futureValues)});
    return (Object[][])obj;
  }

  public Object[][] getByDate (HistoryRequest req, long tsInizio, long tsFine, boolean calcBwOption,boolean futureValues)
      throws IWException {

    // Both bounds are sent as separate Long elements, start first, followed by the two flags.
    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GETBYDATE_METHOD_NAME, new Object[] {req, new Long(tsInizio), new Long(tsFine), new Boolean(calcBwOption), new Boolean(futureValues)});
    return (Object[][])obj;
  }

   public Object[][] multipleGet (HistoryRequest req, long[] tsFrom )
      throws IWException {

    // tsFrom is already an object, so it goes into the argument array as is, with no boxing.
    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,MULTIPLEGET_METHOD_NAME, new Object[] {req, tsFrom});
    return (Object[][])obj;
  }


  public Object[][][] getLastArr(HistoryRequest[] reqs,int rowCount,boolean calcBwOption,boolean futureValues)
      throws IWException {

    // The whole request array is sent as one element, and the reply is cast to a three-level
    // array, one level deeper than in getLast.
    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GETLAST_ARR_METHOD_NAME, new Object[] {reqs, new Integer(rowCount), new Boolean(calcBwOption), new Boolean(futureValues)});
    return (Object[][][])obj;
  }

  public Object[][][] getFromArr(HistoryRequest[] reqs, long tsInizio, boolean calcBwOption,boolean futureValues)
      throws IWException {

    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GETFROM_ARR_METHOD_NAME, new Object[] {reqs, new Long(tsInizio), new Boolean(calcBwOption), new Boolean(futureValues)});
    return (Object[][][])obj;
  }

  public Object[][][] getByDateArr (HistoryRequest[] reqs, long tsInizio, long tsFine, boolean calcBwOption,boolean futureValues)
      throws IWException {

    Object obj = agentsMap.getTelecomAgent().getIWChartingDynamoProxy().callRemoteMethod(HISTORYHOME_COMPONENT_PATH,GETBYDATE_ARR_METHOD_NAME, new Object[] {reqs, new Long(tsInizio), new Long(tsFine), new Boolean(calcBwOption), new Boolean(futureValues)});
    return (Object[][][])obj;
  }

}
