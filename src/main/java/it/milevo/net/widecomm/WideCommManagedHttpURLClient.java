/*
 * Reads objects that a server sends over an HTTP connection, opened through an IWCommManager
 * session, and runs on the start/stop/read hooks inherited from WideComm. startReading calls the
 * superclass and then starts a daemon thread. That thread watches the time since the last read
 * and, after four server keep-alive intervals of silence, sends event 2201 and closes the
 * connection. startReadingImpl opens the connection, takes the stream type and keep-alive
 * intervals from the response headers, and wraps the body in either a filtered ObjectInputStream
 * or an IWObjectInputStream, which readNextObjectImpl then reads from. Byte counts add up across
 * restarts, and writing always fails.
 */
package it.milevo.net.widecomm;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.MonitoredInputStream;
import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.NetUtil;
import it.milevo.util.IWException;
import it.milevo.util.IWSerializableObject;
import it.milevo.util.SignedAnyObject;
import it.milevo.util.SignedIWObject;
import it.milevo.util.SignedObject;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 *
 * <code>WideCommManagedHttpURLClient</code> permette la lettura di oggetti da un server
 * tramite una connessione HTTP gestita da un <code>IWCommManager</code>.
 * <br>
 * La scrittura non &egrave; disponibile: <code>writeObjectImpl</code> solleva sempre un'eccezione.
 * <br>
 * Il tipo di stream (standard Java o IW custom) viene deciso dall'header <code>IWSTREAM_TYPE</code>
 * restituito dal server.
 *
 */
public class WideCommManagedHttpURLClient extends WideComm
{
	 /**
	  * Constant name for the stream type that selects standard Java serialization; it is also what
	  * forcedStream is set to when standard streams are forced.
	  */
	 public static String STREAM_TYPE_STANDARD = "SUN";
	 public static String STREAM_TYPE_IWCUSTOM = "IWCUSTOM";
	 
	 /**
	  * Never null after construction, because the constructor supplies a new manager when none is
	  * given.
	  */
	 IWCommManager commMan;
	 
	 protected long timeout;
/** Ritardo, in ms, per il ri-aggancio automatico. */
	 protected long autoReconnectionDelay;

	 protected URL url;

	 /**
	  * Null means not connected; readNextObjectImpl and stopReadingImpl both check this before
	  * doing anything else.
	  */
	 private InputStream readInputStream;
	 private InputStream originalReadInputStream;
	 /**
	  * Counting wrapper around the HTTP body; stopReadingImpl leaves it set, so the next
	  * startReadingImpl can add its byte count to readByteCountBuff.
	  */
	 public MonitoredInputStream monitoredInputStream;

	 private IWSession.MonitoredURLConnection readUrlCon;
	
	 private boolean silentSessionIdUpdate;
	 
	 /**
	  * Null means no preference; startReadingImpl only logs it, and the stream actually used is
	  * chosen from the response header.
	  */
	 private String forcedStream;

   private boolean usingIWCustomStream = false;

   private final IWException statusWaitException= new IWException( "Io Waiting", 113004);

   private final IWException timeoutException= new IWException( "Io Timeout", 113004);
	 
	 /**
	  * Time of the last successful start; the ping check measures silence from here until the
	  * first object is read.
	  */
	 private long readStartTime;
	 private int readStartCount;
	 
   
   private URL pingUrl;
	 
	 private String profileUser;
	 private String profilePassword;
	 
	 private String cc_login;

	 /**
	  * costruisce un oggetto che gestisce la comunicazione con il server.
	  * @param commMan gestore delle sessioni; se null ne viene creato uno nuovo
	  * @param url URL del server da contattare
	  * @param timeout
	  * @param autoReconnect
	  * @param autoReconnectionDelay
	  */
	 
	public WideCommManagedHttpURLClient( IWCommManager commMan, URL url, long timeout, int autoReconnect, long autoReconnectionDelay )
	{
		// Delegates with no profile credentials and no forced stream type.
		this(commMan, url, null, null, timeout, autoReconnect, autoReconnectionDelay, false);
	}
	 
	public WideCommManagedHttpURLClient( IWCommManager commMan, URL url, String profileUser, String profilePassword, long timeout, int autoReconnect, long autoReconnectionDelay )
	{
		this(commMan, url, profileUser, profilePassword, timeout, autoReconnect, autoReconnectionDelay, false);
	}
	public WideCommManagedHttpURLClient( IWCommManager commMan, URL url, String profileUser, String profilePassword, long timeout, int autoReconnect, long autoReconnectionDelay, boolean forceStandardStream )
	{
		// True maps to STREAM_TYPE_STANDARD and false to null, meaning no preference.
		this(commMan, url, profileUser, profilePassword, timeout, autoReconnect, autoReconnectionDelay, forceStandardStream?STREAM_TYPE_STANDARD:null);
	}
	public WideCommManagedHttpURLClient( IWCommManager commMan, URL url, String profileUser, String profilePassword, long timeout, int autoReconnect, long autoReconnectionDelay, String forcedStream )
	{
		this(commMan, url, profileUser, profilePassword, timeout, autoReconnect, autoReconnectionDelay, forcedStream, false);
	}
	 
	public WideCommManagedHttpURLClient( IWCommManager commMan, URL url, String profileUser, String profilePassword, long timeout, int autoReconnect, long autoReconnectionDelay, String forcedStream, boolean recording )
	{
		super( autoReconnect, autoReconnectionDelay );
    this.recording=recording;
		this.timeout=timeout;
		this.autoReconnectionDelay = autoReconnectionDelay;
		this.url=url;

		this.forcedStream = forcedStream;
    this.commMan=commMan;
    
    if(this.commMan==null)
    	this.commMan=new IWCommManager();
     
    // la password speciale IW_CC_LOGIN indica un accesso tramite CC_LOGIN
    if(profilePassword!=null && profilePassword.toLowerCase().equals("iw_cc_login")) {
    	 // The match ignores case; profileUser and profilePassword stay null here, so
    	 // startReadingImpl sends the CC_LOGIN form of IW_ACCESS.
    	 cc_login=profileUser;
    } else {
			 this.profileUser=profileUser;
			 this.profilePassword=profilePassword;
    }
    
	}

	 /**
	  * Which wrapper is built depends on the stream chosen by the last startReadingImpl; a custom
	  * stream accepts only IWSerializableObject, and any other object fails with 111000.
	  */
	 protected SignedObject getSignedObject( int code, Object object ) throws IWException
	 {
		if(isUsingIWCustomStream()) {
      if(! (object instanceof IWSerializableObject))
      {
      	IWException iwe  = new IWException( "Oggetto non valido! Serializazione non disponibile!", 111000 );
      	internalLogDebug(iwe);
				throw iwe;
      }

         SignedObject signedObj;

			signedObj = new SignedIWObject( code, (IWSerializableObject)object );
      return signedObj;
		}
		return new SignedAnyObject( code, object );
  }

	/**
	 * Both start at -1 and are set on each start, from the headers or from defaults of 30000 and
	 * 60000 ms; while the server value is not positive the ping check loop does not run.
	 */
	long serverKeepAliveInterval = -1;
	long clientKeepAliveInterval = -1;
	
	/**
	 * avvia la lettura e il thread di controllo del keep-alive del server.
	 * 
	 * @throws IWException
	 */
	public void startReading() throws IWException
	{
   		super.startReading();
   		if(isLoggingDebug())
   			internalLogDebug("Starting Server Ping Check: Priority "+"Priority "+"Normal");
   		// The new thread replaces the field, so any older checker sees it is no longer current and
   		// leaves its loop.
   		serverPingCheckThread=new WideCommServerPingCheck();
   		serverPingCheckThread.setDaemon(true);
   		serverPingCheckThread.start();
	}
	
	/**
	 * Prova a eseguire la connessione al server, aggiorna i dati relativi al URLClient.
	 * Solleva IWException in caso di errore.
	 * 
	 * @throws IWException
	 */
  
	 protected void startReadingImpl() throws IWException
	 {
		 Hashtable requestProperties = new Hashtable();
		 
		 requestProperties.put("IWCKPARAM", "INIT_READ");
		 
		 // Profile credentials take precedence over cc_login; when neither is set, IW_ACCESS is
		 // not sent at all.
		 if(profileUser!=null && profilePassword!=null) {
				requestProperties.put("IW_ACCESS", "USER="+profileUser+"|&&|PASSWORD="+profilePassword);
		 } else {
			 if(cc_login!=null) {
				 requestProperties.put("IW_ACCESS", "CC_LOGIN="+cc_login);
			 }
		 }
		 
		 requestProperties.put("IW_VERSION","1.0");
		 
		 IWSession.MonitoredURLConnection monitoredCon;
		 MonitoredInputStream tempMIS;
		 String streamType;
		 internalLogDebug("WideComm.startReadingImpl(..)==> connessione al server in corso ....");
		 
		 // Passes the request headers, a fixed byte body and the recording flag, so the body can
		 // later be fetched with getRecorded.
		 monitoredCon=commMan.getSession( url, false).openConnection(url, requestProperties, null, "OUI_JE_SUIS_CATHERINE_DE_NEUVE".getBytes(), recording);
		 internalLogInfo("WideComm.startReadingImpl(..)==> server raggiunto.");
		 
		 streamType = monitoredCon.getWrappedConnection().getHeaderField("IWSTREAM_TYPE");

		internalLogInfo("WideComm.startReadingImpl(..)==> Stream Type: "+streamType+" - request: "+forcedStream );

		String dummyServerInterval = monitoredCon.getWrappedConnection().getHeaderField("IWSERVER_KEEPALIVE_INTERVAL");
		String dummyClientInterval = monitoredCon.getWrappedConnection().getHeaderField("IWCLIENT_KEEPALIVE_INTERVAL");
			
			internalLogDebug("IWCLIENT_KEEPALIVE_INTERVAL: "+dummyClientInterval);
			internalLogDebug("IWSERVER_KEEPALIVE_INTERVAL: "+dummyServerInterval);
		
		// A header of "10000" gives 10000; a missing header gives 30000; an unparseable one logs a
		// warning and keeps the previous value, which is -1 on the first start and disables the
		// ping check.
		if(dummyServerInterval!=null)
		{
			try {
				serverKeepAliveInterval=Long.parseLong(dummyServerInterval);
			} catch( Exception e ) {
				internalLogWarning(e.getMessage());
			}
		}
		else
		{
			serverKeepAliveInterval=30000;
		}
		
		if(dummyClientInterval!=null)
		{
			try {
				clientKeepAliveInterval=Long.parseLong(dummyClientInterval);
			} catch( Exception e ) {
				internalLogWarning(e.getMessage());
			}
		}
		else
		{
				clientKeepAliveInterval=60000;
		}
			
			 if(LoggingService.getDefaultLogger().isLoggingDebug()) {
			 	 // Logs the first 15 header key/value pairs, but only when debug logging is on.
			 	 for(int i=0;i<15;i++) {
				 	internalLogDebug("["+i+"]"+monitoredCon.getWrappedConnection().getHeaderFieldKey(i)+": "+monitoredCon.getWrappedConnection().getHeaderField(i));
			 	}
		 	}
		 
		 readUrlCon=monitoredCon;
		 
			 if(LoggingService.getDefaultLogger().isLoggingDebug())
			 	LoggingService.getDefaultLogger().logDebug(this, "STREAM TYPE==>"+streamType);

       this.streamType = streamType;
		 
		 // ad ogni ri-aggancio si accumula il conteggio dei bytes letti dalla stream precedente
		 try {
			 // Example: readByteCountBuff is clamped from -1 to 0 on the first start; later, if
			 // the old stream had read 500 bytes and the buffer held 1200, the buffer becomes
			 // 1700.
			 tempMIS=monitoredInputStream;
			 monitoredInputStream=monitoredCon.getInputStream();
			 
				if(readByteCountBuff<0)
					readByteCountBuff=0;
				
			 if(tempMIS!=null)
			 	readByteCountBuff+=tempMIS.getReadBytesCount();

		 } catch( IOException ioe ) {
		 	internalLogError(ioe);
		 	stopReadingImpl();
			 throw new IWException( "Errore io [WideComm-3]!", 113001, ioe );
		 }
      // Only the header value "SUN" selects Java serialization, with classes filtered by NetUtil;
      // null or any other value leads to the IW custom stream, and null is recorded as "IWCUSTOM".
      if(streamType != null && streamType.equals("SUN"))
   {
    usingIWCustomStream = false;
    try
    {
     // The ObjectInputStream constructor reads the serialization header from the body, so it can
     // block or fail here; on failure the connection is closed before the exception is rethrown.
     readInputStream = NetUtil.filterSerialClasses( new ObjectInputStream( monitoredInputStream ) );
    }
    catch(IOException ioe)
    {
     internalLogError(ioe);
      stopReadingImpl();
      throw new IWException( "Errore io [WideComm-3]!", 113001, ioe );
    }
   }
   else {
if(streamType == null)
  streamType = "IWCUSTOM";
     this.streamType = streamType;
     usingIWCustomStream = true;
    readInputStream = new IWObjectInputStream( monitoredInputStream);
   }

		LoggingService.getDefaultLogger().logDebug(this, "startReadingImpl: EXIT ");
		// Both values are updated only after a stream was set up, so a failed start is not
		// counted.
		readStartTime=System.currentTimeMillis();
		readStartCount++;

	 }
	 
	 /**
	  * Lock that serializes stopReadingImpl, which can be called both by the reading side and by
	  * the ping check thread.
	  */
	 Object obj=new Object();
	 
	 /**
	  * Prova a disconnettere il client. 
	  *
	  * @throws IWException
	  */
	 protected void stopReadingImpl() throws IWException
	 {
	 	// A second call after a stop does nothing, because readInputStream is already null.
	 	if(readInputStream==null)
	 	   return;
	 	   
	 	synchronized(obj)
	 	{
	 		try
	 		{
			// Disconnect and close errors are only logged, so the three fields below are cleared
			// in every case; monitoredInputStream is kept for the byte count.
			readUrlCon.disconnect();
	 		}
	 		catch(Exception ioe)
	 		{
	 			internalLogWarning( ioe );
	 		}
			
			try
			{
        if( readInputStream != null )
          readInputStream.close();
			}
			catch(IOException ioe)
			{
				internalLogWarning( ioe );
			}
			
			originalReadInputStream = null;
			readInputStream=null;
			readUrlCon=null;
		}
	}

	IWException notAvailableException = new IWException("Funzione  non implementata!",111000);

	Thread serverPingCheckThread;
	
	/**
	 * Always throws, reusing one shared exception instance with code 111000.
	 */
	public void writeObjectImpl( Object object ) throws IWException
	 {
		 throw notAvailableException;
	 }

  protected Object readNextObjectImpl() throws IWException
	 {
		 Object obj;
		 
		// Code 113005 is what a caller gets after a stop, including one made by the ping check
		// thread.
		if(readInputStream == null)
		{
			 IWException iwe  = new IWException( "Not Connected", 113005 );
			 internalLogDebug(iwe);
			 throw iwe;
		}
		
		try
		{
		  // The cast matches the stream built in startReadingImpl, which sets usingIWCustomStream
		  // and readInputStream together.
		  if(isUsingIWCustomStream())
		   obj = ((IWObjectInputStream)readInputStream).readObject();
			 else
				 obj = ((ObjectInputStream)readInputStream).readObject();
			 
			 return obj;
		}
		catch(ClassNotFoundException cle)
		{
			internalLogDebug( cle );
			
			throw new IWException( "Classe non trovata!", 113506, cle );
		}
		catch(IOException ioe)
		{
			internalLogInfo( ioe );
			ioe.printStackTrace();
			throw new IWException( "Errore io [WideComm-5]!", 113001, ioe );
		}
	}

	private boolean isUsingIWCustomStream()
	{
		return usingIWCustomStream;
	}
	 
	 /**
	  * Controlla che dal server arrivino dati entro 4 intervalli di keep-alive;
	  * in caso contrario notifica l'errore e chiude la lettura.
	  */
	 class WideCommServerPingCheck extends Thread
	 {
		 public WideCommServerPingCheck()
		 {
		 }
		 
		 public void run()
		 {
			 int badPing=0;
			 
			 // Runs only while this thread is the current checker, reading is on and a positive
			 // server interval is known.
			 while(serverPingCheckThread==this && isReadingOn() && serverKeepAliveInterval>0)
			 {
				 
				 // Silence is measured from the last read, or from readStartTime when nothing has
				 // been read yet; with a 10000 ms interval, the event fires once more than 40000
				 // ms have passed.
				 long t=System.currentTimeMillis()-(getLastReadTime()>0?getLastReadTime():readStartTime);
				 if(t>serverKeepAliveInterval*4)
				 {
					 internalLogWarning("WideComm.serverPingCheck()==> Nessun segnale ricevuto dalla sessione sul server da["+t+"ms. (> 4*"+serverKeepAliveInterval+" ms)]");
					 try {
						 sendPublisherEvent(2201,null);
				 	 stopReadingImpl();
					} catch (IWException e2) {}//silenzioso...
				 }
				 
				 try
				 {
					 // The sleep is capped at 30000 ms: an interval of 10000 sleeps 10000, while
					 // an interval of 120000 sleeps 30000. An interrupt only ends the current
					 // sleep.
					 if(serverKeepAliveInterval<30000)
						sleep(serverKeepAliveInterval);
					else
						sleep(30000);
				 }
				 catch(InterruptedException ie)
				 {
				 }
			 }
		}
	}

	public boolean isLoggingDebug()
	{
		return LoggingService.getDefaultLogger().isLoggingDebug();
	}
	public boolean isLoggingInfo()
	{
		return LoggingService.getDefaultLogger().isLoggingInfo();
	}
	public boolean isLoggingWarning()
	{
		return LoggingService.getDefaultLogger().isLoggingWarning();
	}
	public boolean isLoggingError()
	{
		return LoggingService.getDefaultLogger().isLoggingError();
	}

	public void setLoggingDebug(boolean logging)
	{
		new RuntimeException("Not available! using LoggingService defaults!");
	}
	public void setLoggingInfo(boolean logging)
	{
		new RuntimeException("Not available! using LoggingService defaults!");
	}
	public void setLoggingWarning(boolean logging)
	{
		new RuntimeException("Not available! using LoggingService defaults!");
	}
	public void setLoggingError(boolean logging)
	{
		new RuntimeException("Not available! using LoggingService defaults!");
	}

	 public static void main(String[] args)
   {
	   String cookies="aaa=BBB;cc=aa;sss=aaa";
	 	 String cookieName="sss";
	 }
    
   /**
    * True only when forcedStream equals STREAM_TYPE_STANDARD; any other custom type reads as
    * false.
    */
   public boolean getForceStandardStream() {
		 return forcedStream != null && forcedStream.equals(STREAM_TYPE_STANDARD);
   }
   public void setForceStandardStream(boolean forceStandardStream) {
	 	this.forcedStream = forceStandardStream?STREAM_TYPE_STANDARD:null;
   }

   public String getForcedStreamType()
   {
		 return forcedStream;
   }
   public void setForcedStreamType(String forcedStream)
   {
   	this.forcedStream = forcedStream;
   }
   
   /**
    * Returns the type set by the last start: "SUN", "IWCUSTOM", or another header value that was
    * read with the custom stream.
    */
   public String getStreamType()
   {
	 	return streamType;
   }
   
	String streamType;

		
		/**
		 * Holds -1 before the first start, so getReadBytesCount returns -1 if no stream was ever
		 * opened.
		 */
		long readByteCountBuff=-1;
		
		/**
		 * riporta il numero totale di bytes letti, comprese le connessioni precedenti.
		 */
		public long getReadBytesCount()
		{
			// Example: with 1700 bytes buffered from earlier streams and 300 read on the current
			// one, the result is 2000.
			if(monitoredInputStream==null)
			{ 
				return readByteCountBuff;
			}
			
			return readByteCountBuff+monitoredInputStream.getReadBytesCount();
		}
		
		public long getMonitoredIOLastReadTime()
		{
			// Returns 0 when no connection has ever been opened.
			if(monitoredInputStream==null) {return 0l;}
			return monitoredInputStream.getLastReadTime();
		}
		
		/*
		 * riporta il numero di volte che la lettura e' stata avviata.
		 * 
		 * @return
		 */
		public long getReadStartCount()
		{
			return readStartCount;
		}

		protected boolean recording;
		public boolean isRecording() {
			return recording;
		}
		/**
		 * The flag is applied to the live connection, if there is one, and stored for connections
		 * opened later.
		 */
		public void setRecording(boolean recording) {
			if(readUrlCon!=null) readUrlCon.setRecording(recording);
			this.recording = recording;
		}

		/**
		 * Returns null when not connected; otherwise returns the bytes captured by the current
		 * connection's stream.
		 */
		public byte[] getRecorded() throws IOException {
			if(readUrlCon==null || readUrlCon.getInputStream()==null) return null;
			return readUrlCon.getInputStream().getRecorded();
		}

}
