/*
 * Launches the application for a local run after writing JVM system properties for an HTTP and
 * HTTPS proxy and a set of redux.* settings: hosts, help and configuration URLs, limits and
 * logging flags. Every value is a string put into the live System properties object, so anything
 * that reads system properties later in the same JVM sees it.
 */
package it.milevo.app.redux.test;

import it.milevo.app.redux.application.Application;

import java.util.Properties;

public class ReduxTest {
	
	public static void main(String[] args) {
		System.out.println("Start ReduxTest");
		Properties props = System.getProperties();
	    String cacheServer = "proxy.corp.example" ;
	    // These proxy keys are the standard networking properties that the JDK's URL connections
	    // read.
	    props.put("http.proxyHost", cacheServer);
	    props.put("http.proxyPort", "8080") ;
	    props.put("https.proxyHost", cacheServer );
	    props.put("https.proxyPort", "8080") ;
	    
	    props.put("redux.pingHost", "http://trading.broker.example");
	    props.put("redux.enableToken", "true");
	    props.put("redux.MAXNUMSUBSCRIBEKEY", "50");
	    props.put("redux.helpIndexUrl", "http://trading.broker.example/internal/redux/help/index.htm");
	    props.put("redux.helpIndexVisible", "true");
	    props.put("redux.isg.ftsHostURL", "http://charts.vendor.example:80");
	    props.put("redux.QTConf", "https://trading.broker.example/internal/redux/conf/redux_conf.jhtml");
	    props.put("redux.QTConfD4", "https://trading.broker.example/internal/redux/conf/redux_conf_D4.jhtml");
	    
	    props.put("redux.isg.spreaderHostURL", "http://charts.vendor.example:443");
	    props.put("redux.sessionName", "JSESSIONID");
	    
	    props.put("redux.host", "https://trading.broker.example");
	    props.put("redux.disableRealtimeExchange", "false");
	    props.put("redux.maximumWatchListsWindows", "2");
	    props.put("redux.startITChart", "false");
	    props.put("redux.logging.info", "true");

	    
	    props.put("redux.availabilityDetailsUrl", "https://streaming.vendor.example/internal/watchlist/availabilitydetails/initSessAvail.jhtml");
	    props.put("redux.home","/internal/redux/");
	    props.put("redux.isg.newsURL", "http://charts.vendor.example:80/chartlib/news.html");
	    props.put("redux.logging.debug","false"); 
	    props.put("sun.java2d.noddraw", "true");
	    props.put("apple.awt.graphics.UseQuartz", "false");	    
	    
		// The properties are set first so they are in place when Application.main runs; the
		// command-line arguments are passed through unchanged.
		Application.main(args);
		
	}
	
}
