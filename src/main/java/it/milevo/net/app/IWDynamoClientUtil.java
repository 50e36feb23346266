/*
 * Gets a fresh session id by contacting the given home address and pulling the named value out of
 * the Set-Cookie header of the reply. One static method makes the whole round trip. It throws when
 * either argument is null or when the named value is absent from the cookies.
 */
package it.milevo.net.app;

import it.milevo.net.NetUtil;
import it.milevo.util.logging.LoggingService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Questa classe contiene alcune utilit\u00E0 specifiche per ambiente Dynamo Atg
 */
public class IWDynamoClientUtil
{
  
  public static String getDynamoNewSessionId( String dynamoHome, String sessionName ) throws Exception
  {
    if( dynamoHome == null || sessionName == null )
      throw new Exception( "Invalid parameters to retreive sessionids" );
    
    if( LoggingService.getDefaultLogger().isLoggingDebug() )
      LoggingService.getDefaultLogger().logDebug( IWDynamoClientUtil.class, "Getting sessionId [" +
          sessionName + "] from: [" + dynamoHome + "]" );       
        
    URL url = new URL( dynamoHome );
    URLConnection con = url.openConnection();
    // HTTP connections use HEAD so that only headers are transferred; other URL types keep their
    // default method.
    if( con instanceof HttpURLConnection )
      ((HttpURLConnection)con).setRequestMethod( "HEAD" );
    
    // Reading a header opens the connection. When several Set-Cookie headers arrive, URLConnection
    // returns only the last one.
    String cookies = con.getHeaderField("Set-Cookie");
    
    // Debug mode logs the first ten header fields. For HTTP, index 0 is the status line, and its
    // key is null.
    if( LoggingService.getDefaultLogger().isLoggingDebug() )
      for( int i = 0; i < 10; i++ )
        LoggingService.getDefaultLogger().logDebug( IWDynamoClientUtil.class, con.getHeaderFieldKey(i)+"=="+con.getHeaderField(i) );       
    
    String cookieValue = NetUtil.retreiveValueFromHttpHeaderString( cookies, sessionName );
    if( cookieValue == null )
      throw new Exception( "Session not found [" + sessionName + "]" );      
    
    return  cookieValue;
    
  }
}
