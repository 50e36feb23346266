/*
 * Answers tuning queries by running named sub-views of relational views and turning the rows into
 * Dictionary objects. Each public query logs the call, then passes a view name, a sub-view name
 * and a positional parameter array to rvwGenericCall, then logs the row count. The two list
 * queries also reduce the rows to strings. The relational view manager must be supplied through
 * setRelationalViewManager, which hands it to the RelationalViewUtil shared by all queries. The
 * public methods have the same names and argument lists as the remote calls in
 * TuningAnalyserInfoGathererNet.
 */
package it.milevo.util.tuning.tuninganalyser.server;

import atg.rview.RelationalViewManager;

import it.milevo.db.app.RelationalViewUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class DynamoTuningHome {  

  /**
   * Kept in step with rvwUtil only through setRelationalViewManager. Assigning this field directly
   * leaves the helper with whatever manager it had before.
   */
  protected RelationalViewManager relationalViewManager = null;

  protected RelationalViewUtil  rvwUtil      = new RelationalViewUtil();	

  /**
   * Names of the relational views queried: this one for event detail rows, the next two for the
   * distinct server and event lists.
   */
  String TUNING_RVW_NAME = "TuningRview"; 
  String TUNING_RVW_SERVERS_NAME = "TuningRviewServers";
  String TUNING_RVW_EVENTS_NAME = "TuningRviewEvents";


	// chiama la vista relazionale per controllo
	public Dictionary[] getEventsInfos(String serverName, String serverPort , String eventId) 
		throws Exception {
			LoggingService.getDefaultLogger().logDebug(this,"getEventsInfos NODATE: " + serverName + " : " + serverPort + " : " + eventId);		

			// Parameters are positional and go in this order: server name, port, event id.
			Dictionary[] result = rvwGenericCall(TUNING_RVW_NAME,"searchByServerAndEventId",new Object[] {serverName,serverPort,eventId});

			LoggingService.getDefaultLogger().logDebug(this,"getEventsInfos NODATE: result:"+((result==null)?"null":(result.length+" Rows")));

			return result;
		}




	// chiama la vista relazionale per controllo
	public Dictionary[] getEventsInfos(String serverName, String serverPort, String eventId, java.util.Date fromDate)  
		throws Exception {

			java.sql.Date sqlDate = null;
			
			// A java.sql.Date is reused as it is. Any other java.util.Date is converted through
			// its millisecond value, so the time of day is kept inside the object. A null date
			// stays null and is still passed as the fourth parameter.
			if (fromDate!= null) {
				if (fromDate instanceof java.sql.Date) {
					sqlDate = (java.sql.Date)fromDate;
				}
				else {
					sqlDate = new java.sql.Date(fromDate.getTime());
				}
			}
			LoggingService.getDefaultLogger().logDebug(this,"getEventsInfos WITHDATE: " + serverName + " : " + serverPort + " : " + eventId + " : " + sqlDate);

			Dictionary[] result = rvwGenericCall(TUNING_RVW_NAME,"searchByServerAndEventIdAndDate",new Object[] {serverName,serverPort,eventId,sqlDate});
			
			LoggingService.getDefaultLogger().logDebug(this,"getEventosInfs WITHDATE: result:"+((result==null)?"null":(result.length+" Rows")));			

			return result;		
		}


	private Dictionary[] cleanDates(Dictionary[] toClean) {
		if (toClean == null) return null;
		int j = 0; // counter
		for (int i=0;i<toClean.length;i++) {
			if (toClean[i] != null) {
				Enumeration e = toClean[i].keys();	
				while (e.hasMoreElements()) {
					Object key = e.nextElement();					
					Object value = toClean[i].get(key);			
					if (value instanceof java.util.Date) {					
						value = new java.util.Date(((java.util.Date) value).getTime());
						toClean[i].put(key,value);
						j++;
					}
				} 
			} else {
				LoggingService.getDefaultLogger().logDebug(this,"========>["+i+"] is NULLLLLLLLLLLLLLL");
			}
		}
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {			
			LoggingService.getDefaultLogger().logDebug(this,"Date Convertite: " + j);			
		}
		return toClean;
	}	


	public  String[] getTunedServersList() throws Exception {
		LoggingService.getDefaultLogger().logDebug(this,"getTunedServersList");					

		// The sub-view takes no parameters, so an empty array is passed rather than null.
		Dictionary[] result = rvwGenericCall(TUNING_RVW_SERVERS_NAME,"searchDistinctServers",new Object[0]);

		LoggingService.getDefaultLogger().logDebug(this,"getTunedServersList: result:"+((result==null)?"null":(result.length+" Rows")));					

		// A null result from the view gives null. Zero rows give an empty array.
		if (result == null) return null;

		String[] resultStr = new String[result.length];

		// Each row becomes "server:port": a dynamoServerName of "srv1" with a dynamoHttpServerPort
		// of 8848 gives "srv1:8848". A missing column shows up as the text "null" through string
		// concatenation.
		for(int i=0;i<result.length;i++) {
			resultStr[i] = result[i].get("dynamoServerName")+":"+result[i].get("dynamoHttpServerPort");			
		}
		return resultStr;	  
	}		

	public String[] getTunedEventsList(String serverName,String serverPort) 
		throws Exception {

			LoggingService.getDefaultLogger().logDebug(this,"getTunedEventsList: " + serverName + " : " + serverPort);						

			Dictionary[] result = rvwGenericCall(TUNING_RVW_EVENTS_NAME,"searchDistinctServersEvents",new Object[] {serverName,serverPort});

			LoggingService.getDefaultLogger().logDebug(this,"getTunedEventsList: result:"+((result==null)?"null":(result.length+" Rows")));						

			if (result== null) return null;

			String[] resultStr = new String[result.length];

			for(int i=0;i<result.length;i++) {
				// The cast throws ClassCastException if the eventId column holds something other
				// than a String. A missing column gives a null entry.
				resultStr[i] = (String)result[i].get("eventId");			
			}

			return resultStr;		
		}

	public RelationalViewManager getRelationalViewManager() {
		return relationalViewManager;
	}


	public void setRelationalViewManager(RelationalViewManager relationalViewManager) {

		this.relationalViewManager = relationalViewManager;

		// Passes the manager on so that every later rvwGenericCall runs its queries through it.
		this.rvwUtil.setRelationalViewManager(relationalViewManager);
	}

	/**
	 * Shared query path for all public methods. It fetches the entries of the named view and
	 * sub-view, then converts them to Dictionary objects with Hashtable.class as the requested
	 * type. On any exception it logs the error and rethrows it as IWException with code 111000 and
	 * a message prefixed by idm.
	 */
	protected Dictionary[] rvwGenericCall(String relationalViewName,String subviewName, Object[] subViewParamsArr) throws IWException {
		String idm = "BaseAgent.rvwGenericCall(String,String,Object[]) - ";
		String [] eventIds = {"BaseAgent", "rvwGCall", relationalViewName,subviewName};
		long dummyId=0; 
		try{
			Object[] results = rvwUtil.getEntries(relationalViewName,subviewName,subViewParamsArr);				
			Dictionary [] res = rvwUtil.convertObjectsToDictionaries(results,Hashtable.class);				
			return res;			
		}catch(Exception ex) {
			LoggingService.getDefaultLogger().logError(this,ex);
			throw new IWException(idm + ex.getMessage(),111000,ex);
		}finally{
		}	  
	}
}
