/*
 * Gives the client access to historical data by forwarding each query unchanged to the history
 * agent obtained from the city hall. The single-request methods return a row or a matrix of rows.
 * The Arr variants take an array of requests and return one extra array dimension. The two
 * calculate flags are passed straight through, so their effect is decided by the agent, not here.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.HistoryAgent;
import it.milevo.util.IWException;
import it.milevo.util.historydatastore.HistoryRequest;

public class HistoryHome extends HomesFoundations {
  
  
  public HistoryHome(CityHall cityHall) {
    super(cityHall);
  }
  
  /**
   * Asks the agent for the row identified by rowId under the given request.
   */
  public Object[] get(HistoryRequest historyRequest, long rowId) throws IWException  {
    return getHistoryAgent().get(historyRequest, rowId);
  }

  /**
   * maxRows and both flags are forwarded as given; nothing is checked or clamped here.
   */
  public Object[][] getLast(HistoryRequest historyRequest, int maxRows, boolean calculateTimeFrameIfNecessary,       
      boolean calculateLastTimeFrame) throws IWException {
    return getHistoryAgent().getLast(historyRequest, maxRows, calculateTimeFrameIfNecessary, calculateLastTimeFrame);
  }

  /**
   * The date is a long timestamp passed unchanged to the agent.
   */
  public Object[][] getFrom(HistoryRequest historyRequest, long date, boolean calculateTimeFrameIfNecessary,        
      boolean calculateLastTimeFrame) throws IWException  {
    return getHistoryAgent().getFrom(historyRequest, date, calculateTimeFrameIfNecessary, calculateLastTimeFrame);
  }
  
  /**
   * Both range bounds go to the agent as given; their order is not checked here.
   */
  public Object[][] getByDate(HistoryRequest historyRequest, long dateFrom, long dateTo, boolean calculateTimeFrameIfNecessary,       
      boolean calculateLastTimeFrame) throws IWException  {
    return getHistoryAgent().getByDate(historyRequest, dateFrom, dateTo, calculateTimeFrameIfNecessary, calculateLastTimeFrame);
  }

  /**
   * All ids are sent to the agent in a single call.
   */
  public Object[][] multipleGet(HistoryRequest historyRequest, long[] rowIds) throws IWException  {
    return getHistoryAgent().multipleGet(historyRequest, rowIds);
  }
  
  /**
   * Batch form of getLast: the same maxRows and flags apply to every request in the array.
   */
  public Object[][][] getLastArr(HistoryRequest[] historyRequest, int maxRows, boolean calculateTimeFrameIfNecessary,   
      boolean calculateLastTimeFrame) throws IWException {
    return getHistoryAgent().getLastArr(historyRequest, maxRows, calculateTimeFrameIfNecessary, calculateLastTimeFrame);
  }

  public Object[][][] getFromArr(HistoryRequest[] historyRequest, long date, boolean calculateTimeFrameIfNecessary,    
      boolean calculateLastTimeFrame) throws IWException  {
    return getHistoryAgent().getFromArr(historyRequest, date, calculateTimeFrameIfNecessary, calculateLastTimeFrame);
  }

  public Object[][][] getByDateArr(HistoryRequest[] historyRequest, long dateFrom, long dateTo, boolean calculateTimeFrameIfNecessary,        
      boolean calculateLastTimeFrame) throws IWException  {
    return getHistoryAgent().getByDateArr(historyRequest, dateFrom, dateTo, calculateTimeFrameIfNecessary, calculateLastTimeFrame);
  }  
  
  /**
   * Fetches the agent through the getAgentsCarrier accessor on every call.
   */
  public HistoryAgent getHistoryAgent() {
    return cityHall.getAgentsCarrier().getAgentsMap().getHistoryAgent();
  }
}
