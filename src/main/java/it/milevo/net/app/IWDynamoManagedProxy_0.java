/*
 * Base proxy for calls to a server servlet. Each call sends the component path, method name and
 * parameters through a session obtained from IWCommManager, then reads one serialized object back,
 * unzipping it unless noZip is set. Every call gets a CommStatusInfos whose state changes go
 * through changeCommStatusInfosState. That method keeps the list of running calls and notifies
 * this Observable's observers with the status object. Session start and death events from the comm
 * manager are passed on to the same observers as Integer codes. Byte and call counters add up over
 * all calls and are exposed through the IWDynamoProxy getters.
 */
package it.milevo.net.app;

import it.milevo.io.MonitoredInputStream;
import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Classe che permette di invocare un componente sul server DynamoAtg.
 * I risultati delle chiamate sono ricevuti come oggetti java serializzati.
 */
public abstract class IWDynamoManagedProxy_0 extends Observable implements IWDynamoProxy
{
	/**
	 * String form of iwDynamoServletUrl as produced by URL.toString.
	 */
	String iwDynamoServlet;
	URL iwDynamoServletUrl;
	
	/**
	 * Running totals over every call made through this proxy.
	 */
	long
	readUncompressedBytesCount = 0, readBytesCount = 0, writtenBytesCount = 0,
	remoteMethodCallsCount = 0;
	
	IWCommManager commMan;
	
	
	/**
	 * Constructor della classe
	 * 
	 *
	 * @param iwDynamoServlet l'indirizzo assoluto della servlet con la quale
	 *                        comunicare
	 * @exception IWException 
	 */
	public IWDynamoManagedProxy_0( IWCommManager commMan, String iwDynamoServlet ) throws IWException
	{
		super();
		
		try
		{
			// A malformed address is logged and rethrown as IWException 113500.
			this.iwDynamoServletUrl = new URL( iwDynamoServlet );
		}
		catch( MalformedURLException mue )
		{
			internalLogError( mue );
			throw new IWException( "Indirizzo non valido", 113500, mue );
		}
 		
		System.getProperty("java.version");

		this.commMan = commMan;
    this.iwDynamoServlet = iwDynamoServletUrl.toString();
    
    // Registers sessionObserver for this URL so that session events reach this proxy's observers.
    // commMan must be non-null or this line throws NullPointerException.
    commMan.addSessionEventListener( sessionObserver, iwDynamoServletUrl );
	}

	/**
	 * Constructor della classe
	 * 
	 *
	 * @param iwDynamoServletUrl URL assoluta della servlet con la quale
	 *                           comunicare
	 * @exception IWException 
	 */
	public IWDynamoManagedProxy_0( IWCommManager commMan, URL iwDynamoServletUrl ) throws IWException
	{
		super();
		
		System.getProperty("java.version");

		this.commMan = commMan;
		this.iwDynamoServletUrl = iwDynamoServletUrl;
    this.iwDynamoServlet = iwDynamoServletUrl.toString();
    
    commMan.addSessionEventListener( sessionObserver, iwDynamoServletUrl );
	}
	
 	/**
 	 * Shared zero-length array used for calls that take no parameters.
 	 */
 	private static Object[] emptyParams = new Object[0];
 	
	/**
	 * Accesso ad un componente tramite il pathname. Lo stesso viene letto
	 * come stringa e non interpretato in nessun modo (e.g. barre che indicano come
	 * separatori) in quanto deve essere quello vero e proprio visto dallo
	 * Dynamo Server e non vengono eseguite interpretazioni.
	 * Inoltre non si devono inserire parti iniziali riconducibili all'indirizzo
	 * del server dato che verr\u00E0 considerato l'indirizzo di dynamo della servlet
	 * utilizzata per la comunicazione
	 *
	 * @param componentPath  il nome del componente da anteporre al nome del
	 *                       metodo
	 * @param methodName     il nome del metodo
	 * @return restituisce l'oggetto risultato dell'operazione 
	 *         remota NON incapsulato
	 * @exception IWException
	 */
	@Override
	public Object callRemoteMethod( String componentPath, String methodName )
			throws IWException
	{
		return (callRemoteMethod(componentPath, methodName, emptyParams));
	}

	/**
	 * Accesso ad un componente tramite il pathname. Lo stesso viene letto
	 * come stringa e non interpretato in nessun modo (e.g. barre che indicano
	 * separatori) in quanto deve essere quello vero e proprio visto dallo
	 * Dynamo Server e non vengono eseguite interpretazioni.
	 * Inoltre non si devono inserire parti iniziali riconducibili all'indirizzo
	 * del server dato che verr\u00E0 considerato l'indirizzo di dynamo della servlet
	 * utilizzata per la comunicazione 
	 *
	 * @param componentPath  il nome del componente da anteporre al nome del
	 *                       metodo
	 * @param methodName     il nome del metodo
	 * @param parameters     l'array degli oggetti Object passati come parametri
	 * @return restituisce l'oggetto risultato dell'operazione remota NON incapsulato
	 *
	 * @exception IWException
	 */
	@Override
	public Object callRemoteMethod( String componentPath, String methodName,
			Object[] parameters ) throws IWException
	{
		return callRemoteMethod( componentPath, methodName, parameters, false );
	}

	/**
	 * commId numbers CommStatusInfos objects from 0 for each proxy. dummyFlag is the lock that
	 * guards it and is also used by the multipart subclass.
	 */
	int commId = 0;
	protected Object dummyFlag = new Object();
	
	@Override
	public Object callRemoteMethod( String componentPath, String methodName,
			Object[] parameters, boolean noZip ) throws IWException
	{
    CommStatusInfos commStat = null;
    
    synchronized( dummyFlag )
		{
    	commStat = new CommStatusInfos( commId++ );
		}
		
		try
		{
		  return callRemoteMethod_0( componentPath, methodName, parameters, noZip, commStat );
		}
		catch( IWException iwe )
		{
			// On failure the state becomes BROKEN, which also removes it from the running list,
			// unless the call had already ended. The exception is rethrown unchanged.
			if( commStat.getState() != CommStatusInfos.STATE_BROKEN &&
			    commStat.getState() != CommStatusInfos.STATE_FINISHED )
			{
				changeCommStatusInfosState( commStat, CommStatusInfos.STATE_BROKEN );
			}
			throw iwe;
		}
	}
	
  /**
   * Scratch buffer for draining leftover bytes, shared by all calls on this proxy.
   */
  byte[] buffer = new byte[1024];
	
	private Object callRemoteMethod_0( String componentPath, String methodName,
			                               Object[] parameters, boolean noZip,
			                               CommStatusInfos commStat ) throws IWException
	{
		// Entering SENDING_REQUEST adds commStat to the running list before any network activity.
		changeCommStatusInfosState( commStat, CommStatusInfos.STATE_SENDING_REQUEST );

		remoteMethodCallsCount++;
		String protocol = iwDynamoServletUrl.getProtocol();
		if( protocol == null )
		{
			throw new IWException( "Protocollo per la connessione non definita!", 113500 );
		}

		Object result  = null;
		IWSession.MonitoredURLConnection monitoredCon = null;
		try
		{
			Hashtable requestProperties = new Hashtable();

			requestProperties.put( "IWCOMPONENT", componentPath );
			requestProperties.put( "IWMETHOD", methodName );
			
			if( noZip )
			{
				requestProperties.put( "NO_ZIP", "true" );
			}
			// Opening through the session sends the request properties and parameters. Failures
			// arrive as IWException and are logged and rethrown below.
			monitoredCon = commMan.getSession( iwDynamoServletUrl, false ).openConnection
												( iwDynamoServletUrl, requestProperties, null, parameters );
				
	    commStat.setTotalBytes( monitoredCon.getWrappedConnection().getContentLength() );

	    changeCommStatusInfosState( commStat, CommStatusInfos.STATE_RECEIVING_REPLY );
			    
			MonitoredInputStream monitoredStream = monitoredCon.getInputStream();
			
			MonitoredInputStream uncompressedStream = null;
			if( ! noZip )
			{
				GZIPInputStream  gzipStream = null;
				gzipStream = new GZIPInputStream( monitoredStream );
				uncompressedStream = new MonitoredInputStream( gzipStream );
			}
			else
			{
				uncompressedStream = monitoredStream;
			}
			
			ObjectInputStream objectInputStream = new ObjectInputStream( new BufferedInputStream( uncompressedStream   ) );
			
			// Exactly one object is read. Any bytes after it are drained in the finally block.
			result = objectInputStream.readObject();

			readBytesCount += monitoredStream.getReadBytesCount();
			readUncompressedBytesCount += uncompressedStream.getReadBytesCount();
			
			if( LoggingService.getDefaultLogger().isLoggingDebug() )
			{
				LoggingService.getDefaultLogger().logDebug( this, componentPath + "." + methodName +
					"(..) chiamato. Ricevuto: " + monitoredStream.getReadBytesCount() + " bytes " +
				  " - Decompressi: " + uncompressedStream.getReadBytesCount() );
			}
		}
		catch( IWException iwe )
		{
			LoggingService.getDefaultLogger().logWarning( this, "Error while calling " +
				componentPath + "." + methodName + "(...): " + iwe.getMessage() );
			LoggingService.getDefaultLogger().logDebug( this, iwe );
			throw iwe;
		}
		catch( IOException ioe )
		{
			LoggingService.getDefaultLogger().logWarning( this, "IO Error while calling " +
				componentPath + "." + methodName + "(...): " + ioe.getMessage() );
			LoggingService.getDefaultLogger().logWarning( this, ioe );

			IWException iwe = new IWException( "Errore IO!", 113001, ioe );
			throw iwe;
		}
		catch( ClassNotFoundException cle )
		{
			LoggingService.getDefaultLogger().logWarning( this, cle );
			IWException iwe = new IWException( "Risultato non definito nel client", 113506, cle );
			throw iwe;
		}
		finally
		{
			if( monitoredCon != null )
			{
				// Svuota gli stream residui prima di chiudere la connessione
				try
        {
					// Before disconnecting, the remaining input and any HTTP error stream are read
					// to the end, each loop stopping when read returns 0 or -1. Failures here are
					// only logged, so they never replace the call's own result or exception.
					if( monitoredCon.getInputStream() != null )
					{
						long count = 0;
 						while( ( count = monitoredCon.getInputStream().read( buffer ) ) > 0 )
						{
							LoggingService.getDefaultLogger().logDebug( this, "Read [" + count + "] unexpected bytes." );
						}
					}
        }
        catch( Exception e )
        {
	        LoggingService.getDefaultLogger().logError( this, e );
        }
				try
        {
					if( monitoredCon.getWrappedConnection() instanceof HttpURLConnection && ((HttpURLConnection)monitoredCon.getWrappedConnection()).
					    getErrorStream() != null )
					{
						long count = 0;
						while( ( count = ((HttpURLConnection)monitoredCon.getWrappedConnection()).getErrorStream().read( buffer ) ) > 0 )
						{
							LoggingService.getDefaultLogger().logDebug( this, "Read [" + count + "] unexpected bytes (err stream)." );
						}
					}
        }
        catch( Exception e )
        {
	        LoggingService.getDefaultLogger().logError( this, e );
        }
				try
				{
	        monitoredCon.disconnect();
        }
        catch( Exception e )
        {
	        LoggingService.getDefaultLogger().logError( this, e );
        }
			}
		}
		// FINISHED is set only when no exception escaped, and reaching it removes commStat from
		// the running list.
		changeCommStatusInfosState( commStat, CommStatusInfos.STATE_FINISHED );
				
		// A server-side IWException comes back as the result object. The call is then FINISHED,
		// yet the exception is logged wrapped with code 113508 and the original is thrown to the
		// caller. Because the state is already final, callRemoteMethod leaves it at FINISHED.
		if( result != null && result instanceof IWException )
		{
			LoggingService.getDefaultLogger().logWarning( this,
			  new IWException( ((IWException)result).getMessage(), 113508, (IWException)result ) );
			throw (IWException)result;	
		}
		
		return result;
	}
	
	/**
	 * Main
	 *
	 * @param args non utilizzato
	 */
	public static void main( String[] args ) throws IWException
	{
		// Definizione dei parametri
		String iwDynamoServlet = System.getProperty("redux.host") + 
				                    "/IWDynamoServlet.dyn";

		IWDynamoManagedProxy_0 app = null;
		
		String componentPath = "/atg/dynamo/service/logging/ErrorLog";
		String methodName = "setLoggingInfos";
		Object[] parameters  = new Object[]{ new Boolean( true ) };

		// Invocazione del metodo
		System.currentTimeMillis();
		try
		{
			Object result = app.callRemoteMethod( componentPath, methodName, parameters );
			LoggingService.getDefaultLogger().logDebug( IWDynamoManagedProxy_0.class, "Result:\n" + result );
		}
		catch( IWException iwexcep )
		{
			LoggingService.getDefaultLogger().logDebug( IWDynamoManagedProxy_0.class, "===>" + iwexcep );
		}
	}

	public void internalLogError( Exception iwe )
	{
		LoggingService.getDefaultLogger().logError( this, iwe );
	}
	
	@Override
	public long getWrittenBytesCount()
	{
		return writtenBytesCount;
	}

	@Override
	public long getReadBytesCount()
	{
		return readBytesCount;
	}

	@Override
	public long getReadUncompressedBytesCount()
	{
		return readUncompressedBytesCount;
	}

	@Override
	public long getRemoteMethodCallsCount()
	{
		return remoteMethodCallsCount;
	}
	
	@Override
	public long getOpenedScoketsCount()
	{
		// Returns -1 unless socket statistics are enabled, the URL uses https and statistics exist
		// for its host and port. Otherwise it returns the counter from those statistics.
		if( ! SSLSocketMonitorFactory.isStatsEnabled() )
		{
			return -1;
		}
		
		if( iwDynamoServletUrl == null || ! "https".equalsIgnoreCase( iwDynamoServletUrl.getProtocol() ) )
		{
			return -1;
		}
		
		SSLSocketMonitorFactory.SocketStats socketStats = SSLSocketMonitorFactory.getSocketStatsByHostName
			  ( iwDynamoServletUrl.getHost(), iwDynamoServletUrl.getPort() );
 
		
		if( socketStats == null )
		{
			return -1;
		}
		else
		{
			return socketStats.getCounter();
		}
  }
	
	
	@Override
	public String getSessionName()
	{
		// This proxy keeps no session cookie of its own, so both name and value are null.
		return null;
	}

	@Override
	public String getSessionValue()
	{
		return null;
	}
	
	/**
	 * Passes on events only when the source is an IWSession and the argument is an Integer.
	 * SESSION_STARTED and SESSION_DEAD are re-sent to this proxy's observers, other codes are
	 * ignored, and unexpected sources or arguments are logged.
	 */
	Observer sessionObserver = new Observer()
	{
		@Override
		public void update( Observable o, Object arg )
		{
			if( (o == null) || (! (o instanceof IWSession) ) )
			{
				LoggingService.getDefaultLogger().
				  logWarning( this, "Unknown Observable object: " + o );
				return;
			}
			
			if( (arg == null) || (! (arg instanceof Integer) ) )
			{
				LoggingService.getDefaultLogger().
				  logWarning( this, "Unknown Observable event: " + arg );
				return;
			}
			
			Integer sessStatus = (Integer)arg;
			if( sessStatus.equals( IWDynamoProxy.SESSION_STARTED ) )
			{
				// setChanged must come before each notify, or Observable sends nothing.
				setChanged();
				notifyObservers( IWDynamoProxy.SESSION_STARTED );
			}
			else if( sessStatus.equals( IWDynamoProxy.SESSION_DEAD ) )
			{
				setChanged();
				notifyObservers( IWDynamoProxy.SESSION_DEAD );
			}
		}
	};

	
	@Override
	public void addCommEventListener( Observer observer )
  {
		addObserver( observer );
  }

	@Override
	public void removeCommEventListener( Observer observer )
  {
		super.deleteObserver( observer );
  }
	
	protected void changeCommStatusInfosState( CommStatusInfos commStat, byte newState )
	{
		// Sets the state first, which stamps the times, then keeps commStats in step.
		// SENDING_REQUEST adds the entry once, FINISHED and BROKEN remove it, and RECEIVING_REPLY
		// leaves the list unchanged. Observers receive commStat on every change.
		commStat.setState( newState );
		
		switch( newState )
		{
		 	case CommStatusInfos.STATE_SENDING_REQUEST:
		 		if( ! commStats.contains( commStat ) )
		 			commStats.addElement( commStat );
		 		break;
		 	case CommStatusInfos.STATE_FINISHED:
		 	case CommStatusInfos.STATE_BROKEN:
		 		commStats.removeElement( commStat );
		 		break;
		}
		
		setChanged();
		notifyObservers( commStat );
	}
	
	/**
	 * Vector is synchronized, so handler threads and callers can change and read it at the same
	 * time.
	 */
	Vector commStats = new Vector();
	
	@Override
	public CommStatusInfos[] getRunningCommStatusInfos()
  {
	  // Returns a snapshot array; later additions or removals do not change it.
	  return (CommStatusInfos[])commStats.toArray( new CommStatusInfos[ commStats.size() ] );
  }
	
	@Override
	public int getRunningCommRequestCount()
  {
	  return commStats.size();
  }
}
