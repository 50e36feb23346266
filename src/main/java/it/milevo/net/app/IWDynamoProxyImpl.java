/*
 * Performs each remote call as one POST to a fixed servlet URL: the component path and method name
 * travel as request headers, the argument array is Java-serialized into the body, and the
 * serialized response, gzip-compressed unless noZip is set, is read back as the result. Each call
 * gets a CommStatusInfos that changeCommStatusInfosState moves through states 1 to 4; that method
 * also keeps the list of running calls and notifies observers registered through the Observable
 * base. The session cookie is sent with every request and may be replaced from a Set-Cookie
 * header, while byte and call counters grow across all calls.
 */
package it.milevo.net.app;

import it.milevo.io.MonitoredInputStream;
import it.milevo.io.MonitoredOutputStream;
import it.milevo.net.NetUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class IWDynamoProxyImpl extends Observable
   implements IWDynamoProxy
{
   String iwDynamoServlet;
   /**
    * Parsed once in the constructor; every call opens a fresh connection on this URL.
    */
   URL iwDynamoServletUrl;

   /**
    * Counters only ever grow: raw response bytes, bytes after gzip decoding, serialized request
    * bytes and number of calls started.
    */
   long readUncompressedBytesCount = 0;
   long readBytesCount = 0 ;
   long writtenBytesCount = 0 ;
   long remoteMethodCallsCount = 0;

   /**
    * True keeps working with a new session cookie value sent by the server; false makes such a
    * call fail with code 113511.
    */
   private boolean silentSessionIdUpdate;

   /**
    * The name is also the key searched for in each response's Set-Cookie header.
    */
   protected String sessionIdCookieName;
   protected String sessionIdCookieValue;

   /**
    * Defaults to silent session updates.
    */
   public IWDynamoProxyImpl(String iwDynamoServlet, String iwSession, String individualId)
      throws IWException
   {
      this(iwDynamoServlet, iwSession, individualId,true);
   }
   public IWDynamoProxyImpl(String iwDynamoServlet, String iwSession, String individualId, boolean silentSessionIdUpdate)
      throws IWException
   {
      this.silentSessionIdUpdate = silentSessionIdUpdate;

      // The cookie is sent only when both name and value are non-null.
      this.sessionIdCookieName = iwSession;
      this.sessionIdCookieValue = individualId;

      System.getProperty("java.version");
      this.iwDynamoServlet = iwDynamoServlet;
      try
      {
         // A malformed address is logged through the overridable internalLogError and wrapped in
         // IWException code 113500.
         iwDynamoServletUrl = new URL(iwDynamoServlet);
      }
      catch(MalformedURLException mue)
      {
            internalLogError(mue);
          IWException iwe = new IWException("Indirizzo non valido", 113500,mue);
          throw iwe;
      }
   }

   /**
    * Shared by the no-argument overload, so the body then carries a serialized empty array rather
    * than nothing.
    */
   private static Object[] emptyParams = new Object[0];

   // *******************  METODI REMOTE method ************************************
   /**
    * Non ancora implementati !!!
    */
   public long callRemoteMethodMultipart(MultipartListener myListener,String component, String methodName, Object[] parameter,int blockSize,boolean noZip)
      throws IWException
   {
            throw new IWException("Richieste MultiPart non disponibili.",113502);
   }
   /**
    * Non ancora implementati !!!
    */
   public long callRemoteMethodMultipart(MultipartListener myListener,String component, String methodName, Object[] parameter,int blockSize)
      throws IWException
   {
            throw new IWException("Richieste MultiPart non disponibili.",113502);
      
   }
   /**
    * Non ancora implementati !!!
    */
   public long callRemoteMethodMultipart(MultipartListener myListener,String component, String methodName, Object[] parameter)
      throws IWException
   {
            throw new IWException("Richieste MultiPart non disponibili.",113502);
      
   }

   /**
    * Non ancora implementati !!!
    */
   public boolean stopRemoteMethodMultipart(long requestCode)
      throws IWException
   {
            throw new IWException("Richieste MultiPart non disponibili.",113502);
   }

   public Object callRemoteMethod(String component, String methodName)
      throws IWException
   {
      // Chain of overloads: no arguments becomes an empty array, then noZip false, so a compressed
      // response is expected.
      return callRemoteMethod(component,methodName,emptyParams);
   }
   public Object callRemoteMethod(String component,String methodName,Object[] parameters)
      throws IWException
   {
      return callRemoteMethod(component,methodName,parameters,false);
   }

   /**
    * Static, so ids are unique among calls of all instances that pass through the lock below.
    */
   static int commId = 0;
   Object dummyFlag = new Object();
   
   public Object callRemoteMethod(String component,String methodName,Object[] parameters,boolean noZip)
      throws IWException
   {
      CommStatusInfos commStat;
      synchronized(dummyFlag)
       {
          commStat = new CommStatusInfos(commId++);   
       }
      // If the call failed before reaching state 3 (completed) or 4 (interrupted), it is marked 4
      // so it leaves the running list and observers see the interruption; an error object returned
      // by the server arrives after state 3 and is left as completed.
      try {
         Object result_0 = callRemoteMethod_0(component,methodName,parameters,noZip,commStat);
         return result_0;
      }catch(IWException iwe) {
           // 4 = interrotta, 3 = completata
           if((commStat.getState()!=4)&&(commStat.getState()!=3)){
              changeCommStatusInfosState(commStat,(byte)4);
           }
           throw iwe;
      }
      
 
   }

   /**
    * Steps run in a fixed order: mark waiting, open and configure the connection, write the
    * arguments, read headers and the session cookie, mark started, decode the result, mark
    * completed, then throw it if it is an IWException.
    */
   private Object callRemoteMethod_0(String component, String methodName, Object[] parameters, boolean noZip, CommStatusInfos commStat)
   throws IWException
   {
      // State 1 puts the call in the running list before any network work, so every later failure
      // passes through the caller's catch that moves it to 4.
      changeCommStatusInfosState(commStat,(byte)1);
      this.remoteMethodCallsCount++;
      // Encoded because the path travels as a header value.
      component = URLEncoder.encode(component);
      Object result = null;
      String protocol = iwDynamoServletUrl.getProtocol();
      if(protocol==null){
         throw new IWException("Protocollo per la connessione non definita!",113500);
      }

      MonitoredInputStream moIs = null;
      try {
         // A new connection per call; nothing is pooled here.
         URLConnection conn = iwDynamoServletUrl.openConnection();
         // POST is set only for HTTP connections; other URL schemes keep their default.
         if(conn instanceof HttpURLConnection){
   	     ((HttpURLConnection)conn).setRequestMethod("POST");
         }
         conn.setAllowUserInteraction(false);
         conn.setDoOutput(true);
         conn.setDoInput(true);
         conn.setUseCaches(false);

         if(sessionIdCookieName!=null && sessionIdCookieValue!=null){
            conn.setRequestProperty("COOKIE", sessionIdCookieName + "=" + sessionIdCookieValue); //send individualId to load session infos.
         }

         conn.setRequestProperty("Content-type", "application/octet-stream"); // overwrite the header
         conn.setRequestProperty("IWCOMPONENT",component);
         conn.setRequestProperty("IWMETHOD",methodName);
         // The header asks the servlet not to compress, and the same flag decides below whether a
         // GZIPInputStream is used, so both sides must agree.
         if(noZip){
            conn.setRequestProperty("NO_ZIP","true");            
         }

         MonitoredOutputStream moOs = new MonitoredOutputStream(conn.getOutputStream());
         ObjectOutputStream os = new ObjectOutputStream(moOs);

         // With null parameters only the ObjectOutputStream stream header is written.
         if(parameters!=null) os.writeObject(parameters);
         os.flush();
         // Counted after flush so the bytes buffered by the ObjectOutputStream are included.
         writtenBytesCount += moOs.getWrittenBytesCount();
         os.close();

         // Obtaining the input stream completes the request; an HTTP error status surfaces as an
         // IOException and becomes code 113001.
         moIs = new MonitoredInputStream(conn.getInputStream());
         String cookies = conn.getHeaderField("Set-Cookie");
         String newCookieValue = NetUtil.retreiveValueFromHttpHeaderString(cookies,sessionIdCookieName);
         // getContentLength gives -1 when the server sends no length.
         commStat.setTotalBytes(conn.getContentLength());
         // State 2 means the response headers have been received.
         changeCommStatusInfosState(commStat,(byte)2);
         if(newCookieValue!=null){
            LoggingService.getDefaultLogger().logInfo(this, "startReadingImpl: New SessionId Cookie received");
            // When not silent, the streams are closed, the connection dropped and the stored value
            // left unchanged before failing; when silent, later calls send the new value.
            if(!silentSessionIdUpdate)
            {
            // Il cookie di sessione è cambiato: si tenta di chiudere
            // l'input stream appena aperto e di disconnettere la connessione.
            try{
               conn.getInputStream().close();
            }catch(Exception e_0){
               LoggingService.getDefaultLogger().logWarning(this, e_0);
            }
            try{
               if(conn instanceof HttpURLConnection)
                  ((HttpURLConnection)conn).disconnect();               
            }catch(Exception e_0){
               LoggingService.getDefaultLogger().logWarning(this, e_0);
            }
            throw new IWException("La sessione non e' valida!",113511);
            }else{
               sessionIdCookieValue = newCookieValue;
            }
         }

          MonitoredInputStream moIs2=null;
          // moIs counts raw bytes and moIs2 decoded ones: a 1,000-byte compressed body inflating
          // to 4,000 bytes adds 1,000 to readBytesCount and 4,000 to readUncompressedBytesCount,
          // while with noZip both add the same number.
          if(!noZip){
            GZIPInputStream zipIs = new GZIPInputStream(moIs);
            moIs2 = new MonitoredInputStream(zipIs);
          }else{
            moIs2=moIs;
          }
         ObjectInputStream is = new ObjectInputStream(new BufferedInputStream(moIs2) );                    // input da servlet
         result = is.readObject();
         		
         // Byte totals are added only when the result was read successfully.
         readBytesCount += moIs.getReadBytesCount();
         readUncompressedBytesCount += moIs2.getReadBytesCount();

         if(LoggingService.getDefaultLogger().isLoggingDebug())
         {
            LoggingService.getDefaultLogger().logDebug(this, component+"."+methodName+"(..) chiamato. " +
               "Ricevuto: "+ moIs.getReadBytesCount()+
               " bytes  - Decompressi: "+moIs2.getReadBytesCount());
         }
      }catch(IWException iwe){
         // IWException passes through unchanged; IOException becomes 113001, and
         // ClassNotFoundException, raised when the result's class is absent on the client, becomes
         // 113506.
         LoggingService.getDefaultLogger().logWarning(this, iwe);
         throw iwe;
      }catch(IOException ioe){
         LoggingService.getDefaultLogger().logWarning(this, ioe);              
         throw new IWException("Errore IO!",113001,ioe);
      }catch(ClassNotFoundException cle){
         LoggingService.getDefaultLogger().logWarning(this, cle);              
         throw new IWException("Risultato non definito nel client",113506,cle);
      }finally{
         // The raw stream is closed on every path, including errors.
         if(moIs!=null){
            try{
               moIs.close();
            }catch(IOException e_0){
               LoggingService.getDefaultLogger().logWarning(this, e_0);
            }
         }
      }
      // Completed is set before the result is inspected, so a server error returned as an object
      // still leaves the call in state 3.
      changeCommStatusInfosState(commStat,(byte)3);
      if(result!=null){
         // Server-side failures arrive as a returned IWException and are thrown here instead of
         // returned.
         if(result instanceof IWException) throw (IWException) result;
      }     
      return result;
   }


   /**
    * Sample entry point: builds the servlet address from the redux.host system property, calls one
    * component method with a Boolean argument and logs either the result or the exception at debug
    * level.
    */
   public static void main(String[] args)
      throws IWException
   {
      String iwDynamoServlet  = System.getProperty("redux.host")+"/IWDynamoServlet.dyn";
      IWDynamoProxyImpl app = new IWDynamoProxyImpl(iwDynamoServlet,"sessionid","SESSION_ID_PLACEHOLDER" );
      String componentPath = "/atg/dynamo/service/logging/ErrorLog";
      String methodName = "setLoggingInfos";
      Object parametri[] = new Object[]{new Boolean(true)};

      System.currentTimeMillis();

      try{
         Object result = app.callRemoteMethod(componentPath,methodName,parametri);
         LoggingService.getDefaultLogger().logDebug(IWDynamoProxyImpl.class, "Result:\n" + result);
      }catch(IWException iwexcep){
         LoggingService.getDefaultLogger().logDebug(IWDynamoProxyImpl.class, "===>" + iwexcep);
      }
   }

   /**
    * Metodo che logga gli errori della gestione delle eccezioni e comunicazioni con ATG.<br>
    * Può essere overriddato dalle classi derivate.
    * @param ex Eccezione verificatasi
    */
   public void internalLogError(Exception ex){
      // Used for the constructor's address error; subclasses may override it to report elsewhere.
      LoggingService.getDefaultLogger().logError(this, ex);
   }

   public long getWrittenBytesCount(){
      return writtenBytesCount;
   }

   public long getReadBytesCount(){
      return readBytesCount;
   }

   public long getReadUncompressedBytesCount(){
      return readUncompressedBytesCount;
   }

   public long getRemoteMethodCallsCount(){
      return this.remoteMethodCallsCount;
   }

   public String getSessionName(){
      return sessionIdCookieName;
   }
   public String getSessionValue()
   {
      return sessionIdCookieValue;
   }

   public void addCommEventListener(Observer o)
   {        
      // Delegates to the Observable base that changeCommStatusInfosState notifies.
      super.addObserver(o);
   }
   public void removeCommEventListener(Observer o)
   {
      super.deleteObserver(o);
   }

   // 1 = in attesa, 2 = avviata, 3 = completata, 4 = interrotta
   private void changeCommStatusInfosState(CommStatusInfos commStat, byte state){
      // The state is stored first so observers read the new value from the object they receive.
      commStat.setState(state);
      // State 1 adds the call once, states 3 and 4 remove it, and state 2 leaves the list
      // untouched.
      switch(state)
      {
         case 1:{
            if(!commStats.contains(commStat)){
               commStats.addElement(commStat);  
            }
         }break;
         case 3:
         case 4:{
            commStats.removeElement(commStat);            
         }break;         
       }

      // Observable ignores notifyObservers unless setChanged was called first.
      super.setChanged();
      super.notifyObservers(commStat);
   }
   /**
    * Holds only calls in state 1 or 2.
    */
   Vector commStats = new Vector();

   public CommStatusInfos[] getRunningCommStatusInfos(){
      // Returns a snapshot array; later state changes do not alter it.
      return (CommStatusInfos[])(commStats.toArray(new CommStatusInfos[commStats.size()]));
   }

   public int getRunningCommRequestCount()
   {
      return commStats.size();
   }

   public long getOpenedScoketsCount(){
    // Returns -1 when socket statistics are disabled, the URL is not https, or no statistics exist
    // for the host and port; URL.getPort gives -1 when the address has no explicit port, and that
    // value is passed to the lookup as is.
    if(
       SSLSocketMonitorFactory.isStatsEnabled() &&
       (iwDynamoServletUrl!=null) &&
       "https".equalsIgnoreCase(iwDynamoServletUrl.getProtocol())
       )
    {
         SSLSocketMonitorFactory.SocketStats ss = SSLSocketMonitorFactory.getSocketStatsByHostName(iwDynamoServletUrl.getHost(),iwDynamoServletUrl.getPort());
         if(ss==null) return -1;   
         return (ss).getCounter();
    }else
    {
        return -1;    
    }
   }

}
