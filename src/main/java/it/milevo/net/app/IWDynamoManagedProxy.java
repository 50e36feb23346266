/*
 * Adds multipart remote calls on top of the base proxy. Each call runs on its own MultipartHandler
 * thread, which sends the request, reads a stream of serialized objects and passes each one to a
 * MultipartListener until an end marker arrives or a stop is requested. The returned request id
 * keys the handler in repository while it runs, so stopRemoteMethodMultipart can find it and cut
 * its connection. State changes go through the base class's changeCommStatusInfosState, so
 * observers see the same lifecycle as for single calls.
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
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * Proxy che aggiunge le chiamate multipart ai metodi remoti: ogni chiamata
 * viene eseguita in un thread dedicato e i risultati parziali vengono
 * notificati a un <code>MultipartListener</code>.
 */
public class IWDynamoManagedProxy extends IWDynamoManagedProxy_0
{	
	/**
	 * Costruttore della classe che imposta la servlet Dynamo con la quale
	 * comunicare
	 *
	 * @param iwDynamoServlet l'indirizzo assoluto della servlet con la quale
	 *                        comunicare
	 * @exception IWException
	 */
	public IWDynamoManagedProxy( IWCommManager commMan, String iwDynamoServlet ) throws IWException
	{
		super( commMan, iwDynamoServlet );
	}

	/**
	 * Costruttore della classe che imposta la servlet Dynamo con la quale
	 * comunicare
	 *
	 * @param iwDynamoServletUrl URL assoluta della servlet con la quale
	 *                           comunicare
	 * @exception IWException
	 */
	public IWDynamoManagedProxy( IWCommManager commMan, URL iwDynamoServletUrl ) throws IWException
	{
		super( commMan, iwDynamoServletUrl );
	}
	
	@Override
	public boolean stopRemoteMethodMultipart( long requestId ) throws IWException
	{
		// Negative ids are rejected. An unknown or finished id returns true without doing
		// anything. So does an id whose thread has not yet registered itself, because registration
		// happens inside run.
		if( requestId < 0 )
		{
			throw new IWException("Id della richiesta non valido!", 111001 );
		}
		
		MultipartHandler mTh = (MultipartHandler)repository.get( "" + requestId );
		// Abbiamo segnalato che abbiamo finito, ma il thread dovrebbe terminare solo dopo
		// aver letto l'ultimo oggetto
		if( mTh == null )
		{
			return true;
		}
		// Stopping sets killed and disconnects. The read loop checks killed only after its next
		// readObject returns. A disconnect during a read shows up as an IOException, which the
		// listener receives through updateException.
		mTh.stopConnection();
		
		return true;
	}
	
	/**
	 * Counts the handlers that are registered, meaning threads that have entered run and not yet
	 * reached its finally block.
	 */
	public int getActiveMultipartCallsCount()
	{
		return repository.size();
	}

	@Override
	public long callRemoteMethodMultipart( MultipartListener listener, String componentPath,
			                                   String methodName, Object[] parameters ) throws IWException
	{
		// Delegates with chunk size 0, which sends no chunk-size hint, and with compression
		// enabled.
		return callRemoteMethodMultipart( listener, componentPath, methodName, parameters, 0, false );
	}
	
	
	@Override
	public long callRemoteMethodMultipart( MultipartListener listener, String componentPath,
	                                   String methodName, Object[] parameters,  int advisedChunkSize )
			                                   throws IWException
	{
		return callRemoteMethodMultipart( listener, componentPath, methodName, parameters, advisedChunkSize, false );
	}
	
	
	/**
	 * Request ids start at 1 and increase per proxy. They are assigned under dummyFlag together
	 * with commId, so concurrent callers never share an id.
	 */
	long requestId = 0;
	
	@Override
	public long callRemoteMethodMultipart( MultipartListener listener, String componentPath,
	                                       String methodName, Object[] parameters, int advisedChunkSize,
	                                       boolean noZip ) throws IWException
	{
		CommStatusInfos commStat = null;
		long currentRequestId;
		
		// Uses the same lock as single calls, so commId numbering stays unique across both kinds
		// of call.
		synchronized( dummyFlag )
		{
			commStat = new CommStatusInfos( commId++ );
			currentRequestId = ++requestId; 
		}
		MultipartHandler mTh = new MultipartHandler( listener, currentRequestId, componentPath,
        methodName, parameters, advisedChunkSize, noZip, commStat );
		// Returns at once while results arrive on the handler thread. The returned id is the value
		// stopRemoteMethodMultipart expects.
		mTh.start();
		return currentRequestId;
	} 
	

	/**
	 * Maps the request id, written as a decimal string, to its running handler. Hashtable is
	 * synchronized, so handler threads and callers can use it at the same time.
	 */
	Hashtable repository = new Hashtable(); 
	
	class MultipartHandler extends Thread
	{
		/**
		 * Set from the caller's thread by stopConnection and checked after each object is read.
		 */
		boolean killed;
		MultipartListener listener;
		long requestId;
		String componentPath;
		String methodName;
		Object[] parameters;
		int advisedChunkSize;
		boolean noZip;
		CommStatusInfos commStat;
		/**
		 * Assigned only once the request has been opened. A stopConnection before that point only
		 * sets killed.
		 */
		IWSession.MonitoredURLConnection monitoredCon;
		
		public void stopConnection()
    {
    	killed = true;
    	
  		if( monitoredCon == null )
			{
				return;
			}
    	
  		try
			{
				// Only HTTP connections can be cut here; other connection types are left alone.
				if( monitoredCon.getWrappedConnection() != null &&
				    monitoredCon.getWrappedConnection() instanceof HttpURLConnection )
				{
					((HttpURLConnection)monitoredCon.getWrappedConnection()).disconnect();
				}
			}
			catch( Exception e )
			{
				internalLogError( e );
			}
    }
    
    public MultipartHandler( MultipartListener listener, long requestId, String componentPath,
    	                       String methodName, Object[] parameters, int advisedChunkSize,
    	                       boolean noZip, CommStatusInfos commStat )
		{
			this.listener = listener;
			this.requestId = requestId;
			this.componentPath = componentPath;
			this.methodName = methodName;
			this.parameters = parameters;
			this.advisedChunkSize = advisedChunkSize;
			this.noZip = noZip;
			this.commStat = commStat; 
		}
		
    @Override
    public void run()
    {
    	// Listener callbacks come in this order: startUpdate, then zero or more update or
    	// updateException, then endUpdate. If startUpdate throws, the handler unregisters and
    	// returns without ever calling endUpdate.
    	String id = ""+requestId;
    	
    	repository.put( id, this );
    	try
    	{
    		listener.startUpdate( IWDynamoManagedProxy.this, requestId );
    	}
    	catch( Exception e )
    	{
    		internalLogError( e );
    		repository.remove( id );
    		
    		return;
    	}
    	try
			{
				callRemoteMethodMultipart();
			}
			catch( IWException iwe )
			{
				// A failed call reports its exception with counter and total set to -1. It then
				// marks the call BROKEN unless it has already reached a final state.
				listener.updateException( IWDynamoManagedProxy.this, requestId, iwe, -1, -1 );
				if( commStat.getState() != CommStatusInfos.STATE_BROKEN &&
				    commStat.getState() != CommStatusInfos.STATE_FINISHED )
				{
					changeCommStatusInfosState( commStat, CommStatusInfos.STATE_BROKEN );
				}
			}
			finally
			{
	    	// Unregistering in finally frees the id before endUpdate runs, whatever way the call
	    	// ended.
	    	repository.remove( id );
			}
    	
    	listener.endUpdate( IWDynamoManagedProxy.this, requestId );
    }
		
		void callRemoteMethodMultipart() throws IWException
		{
			// counter numbers delivered objects starting from 1. totalCount comes from the
			// IWMULTIPART_COUNT header and is -1 when that header is absent.
			int counter = 1;
			int totalCount = -1;
			
			changeCommStatusInfosState( commStat, CommStatusInfos.STATE_SENDING_REQUEST );
						
			remoteMethodCallsCount++;
			String protocol = iwDynamoServletUrl.getProtocol();
			if( protocol == null )
			{
				IWException iwe = new IWException( "Protocollo per la connessione non definita!", 113500 );
				throw iwe;
			}
			try
			{
				Hashtable requestProperties = new Hashtable();

				requestProperties.put( "IWCOMPONENT", componentPath );
				requestProperties.put( "IWMETHOD", methodName );
				// IWMULTIPART asks the server for a multipart reply. The advised chunk size and
				// NO_ZIP are sent only when requested.
				requestProperties.put( "IWMULTIPART", "true" );
				
				if( advisedChunkSize > 0 )
				{
					requestProperties.put( "IWMULTIPART_ADVISED_CHUNK_SIZE", "" + advisedChunkSize );
				}
				
				if( noZip )
				{
					requestProperties.put( "NO_ZIP", "true" );
				}
				
				try
				{
					monitoredCon = commMan.getSession( iwDynamoServletUrl, false ).
					  openConnection( iwDynamoServletUrl, requestProperties, null, parameters );
				}
				catch( IWException iwe )
				{
					throw iwe;
				}
				
				// The content length may be -1, for example with chunked replies, and is stored as
				// is.
				commStat.setTotalBytes( monitoredCon.getWrappedConnection().getContentLength() );
				changeCommStatusInfosState( commStat, CommStatusInfos.STATE_RECEIVING_REPLY );
				
				MonitoredInputStream monitoredStream = monitoredCon.getInputStream();
				MonitoredInputStream uncompressedStream = null;
				// Unless noZip is set, the reply is gzip-compressed. monitoredStream counts bytes
				// on the wire, and a second MonitoredInputStream counts the decompressed bytes.
				if( !noZip )
				{
					GZIPInputStream  gzipStream = new GZIPInputStream( monitoredStream );
					uncompressedStream = new MonitoredInputStream( gzipStream );
				}
				else
				{
					uncompressedStream = monitoredStream;
				}
				
				// ObjectInputStream reads its stream header in the constructor, so this line
				// blocks until the server starts writing.
				ObjectInputStream objectInputStream = new ObjectInputStream( new BufferedInputStream( uncompressedStream   ) );
				
				totalCount = monitoredCon.getWrappedConnection().
				  getHeaderFieldInt( "IWMULTIPART_COUNT", -1 );
				monitoredCon.getWrappedConnection().
					getHeaderFieldInt( "IWMULTIPART_CHUNK_SIZE", -1 );
				
				// Ciclo di lettura
				while(true)
				{
					Object result = objectInputStream.readObject();
					
					readBytesCount += monitoredStream.getReadBytesCount();
					readUncompressedBytesCount += uncompressedStream.getReadBytesCount();
					
					if( LoggingService.getDefaultLogger().isLoggingDebug() )
					{
						LoggingService.getDefaultLogger().logDebug( this, componentPath + "." + methodName +
							"(..) chiamato. Ricevuto: " + monitoredStream.getReadBytesCount() + " bytes " +
						  " - Decompressi: " +
					    uncompressedStream.getReadBytesCount() );
					}
					
					// Because of operator precedence this reads as (end-marker test) || killed.
					// The loop ends on the exact end-marker String or once a stop was requested,
					// and the marker itself is never delivered. For example, if results A, B and
					// then the marker arrive, update gets A as 1 and B as 2, and the loop then
					// exits.
					if( result != null && result.getClass() == String.class &&
   				  result.equals( "[[IWMULTIPART_END_CK]]" ) || killed )
   				{
   					break;
   				}
   				else  if( result != null && result instanceof IWException )
   				{
   					// Exceptions sent as data are delivered as per-item errors, and each one uses
   					// up a counter value just like a normal result.
   					listener.updateException( IWDynamoManagedProxy.this, requestId, (IWException)result, counter++, totalCount );
   				}
   				else
   				{
   					listener.update( IWDynamoManagedProxy.this, requestId, result, counter++, totalCount );
   				}
				}
			}
			catch( IWException iwe )
			{
				LoggingService.getDefaultLogger().logWarning( this, iwe );
				throw iwe;
			}
			catch( IOException ioe )
			{
				// I/O failures, including those caused by stopConnection's disconnect, become
				// IWException 113001 and reach the handler in run.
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
				// The connection is released whether the loop ended normally or through an
				// exception.
				if( monitoredCon != null )
				{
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
			// FINISHED is reached only when the loop exits normally, which includes a stop request
			// noticed after a read.
			changeCommStatusInfosState( commStat, CommStatusInfos.STATE_FINISHED );
		}
		
	}
 }
