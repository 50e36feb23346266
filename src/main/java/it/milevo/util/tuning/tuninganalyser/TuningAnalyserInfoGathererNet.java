/*
 * Fetches tuning data from a remote server over HTTP. The constructor gets a fresh session id and
 * builds a proxy aimed at the servlet path. Each query method then forwards its arguments, by
 * method name, to the same remote component path and casts the returned object. Methods that take
 * a combined "name:port" string split it before the call, and that is the form
 * DynamoTuningHome.getTunedServersList builds.
 */
package it.milevo.util.tuning.tuninganalyser;

import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.DataTools;

import java.util.Date;
import java.util.Dictionary;

public class TuningAnalyserInfoGathererNet implements TuningAnalyserInfoGatherer {
	public static final String TUNER_HOME_COMPONENT_PATH = "/it/milevo/util/tuning/TuningHome";
	
	/**
	 * Stays null if session setup in the constructor fails, and every query method then throws
	 * NullPointerException.
	 */
	IWDynamoProxy iwIWDynamoProxy = null;
	
	public TuningAnalyserInfoGathererNet(String dynamoHome,String sessionIdName, String servletPath) { 
		// The session id has to be obtained before the proxy is built, because the proxy is
		// created with it. An exception in either step is only printed, not rethrown.
		try {
			String sessionValue = IWDynamoClientUtil.getDynamoNewSessionId(dynamoHome,sessionIdName);
			iwIWDynamoProxy = new IWDynamoProxyImpl(dynamoHome + servletPath,sessionIdName,sessionValue);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * @see it.milevo.util.tuning.tuninganalyser.TuningAnalyserInfoGatherer#getTunedEventsList(String)
	 */
	public String[] getTunedEventsList(String serverNameAndPort) throws Exception {
		// Splits at the last colon, so "host:8878:8848" gives server name "host:8878" and port
		// "8848". With no colon, lastIndexOf returns -1 and substring(0,-1) throws
		// StringIndexOutOfBoundsException.
		int pos =serverNameAndPort.lastIndexOf(":");
		String serverName = serverNameAndPort.substring(0,pos);
		String serverPort = serverNameAndPort.substring(pos+1);
		Object result = iwIWDynamoProxy.callRemoteMethod(TUNER_HOME_COMPONENT_PATH, "getTunedEventsList", new Object[]{serverName,serverPort}, true) ;
		// A null reply passes through as null. A reply of any other type fails the cast with
		// ClassCastException.
		return (String[])result;
	}

	/**
	 * @see it.milevo.util.tuning.tuninganalyser.TuningAnalyserInfoGatherer#getTunedServersList()
	 */
	public String[] getTunedServersList() throws Exception {
		// An empty argument array is sent because the remote method takes no parameters.
		Object result = iwIWDynamoProxy.callRemoteMethod(TUNER_HOME_COMPONENT_PATH, "getTunedServersList", new Object[]{}, true) ;
		return (String[])result;
	}

	/**
	 * @see it.milevo.util.tuning.tuninganalyser.TuningAnalyserInfoGatherer#getEventsInfos(String, String)
	 */
	public Dictionary[] getEventsInfos(String serverNameAndPort, String eventId)
		throws Exception {
			int pos =serverNameAndPort.lastIndexOf(":");
			String serverName = serverNameAndPort.substring(0,pos);
			String serverPort = serverNameAndPort.substring(pos+1);	
			// Same split as getTunedEventsList. The event id is sent unchanged as the third
			// argument.
			Object result = iwIWDynamoProxy.callRemoteMethod(TUNER_HOME_COMPONENT_PATH, "getEventsInfos", new Object[]{serverName,serverPort,eventId}, true) ;
			return (Dictionary[])result;
		}

	/**
	 * @see it.milevo.util.tuning.tuninganalyser.TuningAnalyserInfoGatherer#getEventsInfos(String, String, java.util.Date)
	 */
	public Dictionary[] getEventsInfos(String serverNameAndPort, String eventId, java.util.Date fromDate)
		throws Exception {
			int pos =serverNameAndPort.lastIndexOf(":");
			String serverName = serverNameAndPort.substring(0,pos);
			String serverPort = serverNameAndPort.substring(pos+1);
			// The date is sent as given, possibly null, as the fourth argument.
			Object result = iwIWDynamoProxy.callRemoteMethod(TUNER_HOME_COMPONENT_PATH, "getEventsInfos", new Object[]{serverName,serverPort,eventId,fromDate}, true);
			return (Dictionary[])result;
		}

	/**
	 * Manual smoke test that calls all four queries in turn against a fixed server and prints each
	 * returned array.
	 */
	public static void main(String[] args) throws Exception{
		String dynamoHome = "http://devhost.example:8548";
		String sessionIdName = "JSESSIONID";	
		String servletPath = "/IWDynamoReduxServlet.dyn";	
		TuningAnalyserInfoGathererNet net = new TuningAnalyserInfoGathererNet(dynamoHome, sessionIdName, servletPath); 
		System.out.println(DataTools.arrayToString(net.getTunedServersList()));																				 
		System.out.println(DataTools.arrayToString(net.getTunedEventsList("devhost.example:8878:8848")));			 
		System.out.println(DataTools.arrayToString(net.getEventsInfos("devhost.example:8878:8848","{BaseAgent,executeProcedure,PKG_DYN_PORTFOLIO.CUR_STOCK_ANAG}")));
		// The cutoff is now minus 24*3600*1000 = 86,400,000 ms, one day. The int product stays
		// below the int limit, so it does not overflow before being widened to long.
		System.out.println(DataTools.arrayToString(net.getEventsInfos("devhost.example:8878:8848","{BaseAgent,executeProcedure,PKG_DYN_PORTFOLIO.CUR_STOCK_ANAG}",new java.util.Date(System.currentTimeMillis()-24*3600*1000))));																			
	}

}
