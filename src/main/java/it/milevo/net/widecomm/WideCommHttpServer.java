/*
 * Runs the server end of a two-way object channel over HTTP servlet requests. service splits a
 * comma-separated control header and handles each token in turn. INIT_WRITE installs a new object
 * input stream over the request body; INIT_READ turns the response into the outbound object stream
 * and holds the request open, pinging, until the stream is replaced or the session lapses; PING
 * answers at once. Outbound objects pass through writeObjectImpl and then writeObjectImpl_0, which
 * serializes under a lock and flushes, while readNextObjectImpl reads from whichever input stream
 * the latest INIT_WRITE installed.
 */
package it.milevo.net.widecomm;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;
import it.milevo.io.MonitoredOutputStream;
import it.milevo.net.NetUtil;
import it.milevo.util.IWException;
import it.milevo.util.IWSerializableObject;
import it.milevo.util.SecurityLock;
import it.milevo.util.SignedIWObject;
import it.milevo.util.SignedObject;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * HTTP server side of a {@link WideComm} channel.
 */
public class WideCommHttpServer extends WideComm
{
  /**
   * Installed by each INIT_WRITE and read by readNextObjectImpl, which casts it according to
   * useIWObjectStreams, so the flag must not change between installing the stream and reading from
   * it.
   */
  InputStream fromClientInputream; 
  /**
   * Wraps the current INIT_READ response. The monitor loop in service keeps going only while this
   * field still refers to the stream that loop created, so assigning a new stream or null ends the
   * earlier request.
   */
  OutputStream toClientOutputStream; 
  /**
   * Counts the bytes of the current response; a later INIT_READ adds its count into
   * writtenBytesCountBuff before replacing it.
   */
  MonitoredOutputStream monitoredOutputStream; 

  // guards the replacement of the input stream coming from the client
  private final Object inputStreamLock = new Object();

  /**
   * Ping period for the outbound stream in milliseconds, sent to the client in a header. Each
   * INIT_READ raises it to at least 10000.
   */
  protected long serverKeepAliveInterval = 5000;
  /**
   * Used here only to fill the IWCLIENT_KEEPALIVE_INTERVAL response header.
   */
  protected long clientKeepAliveInterval = 5000;

  /**
   * Milliseconds without a successful write after which writeObjectImpl stops the queue instead of
   * pausing it and isWritingDead returns true; zero or less turns off both checks.
   */
  protected long maximumIdleBeforeSepuku = 20 * 1000;

  /**
   * Chooses the IW custom streams or standard Java serialization for both directions; a request
   * can switch it with IW_FORCE_STREAM_TYPE, and the choice persists.
   */
  protected boolean useIWObjectStreams = false;

  /**
   * When set, it is checked against the IW_ACCESS header on every request and with
   * SECURITY_LOCK_CHECK_SESSION on every session check.
   */
  SecurityLock securityLock;

  /**
   * Monitor held by writeObjectImpl_0 so that concurrent writers do not interleave bytes on the
   * shared stream.
   */
  Object dummyStats = new Object();

  /**
   * Milliseconds readNextObjectImpl sleeps waiting for an input stream before it fails.
   */
  long timeout = 5000;

  /**
   * Largest allowed gap in milliseconds since the session's last access; a value of zero or less
   * turns the check off.
   */
  long sessionTimeout = -1;

  int writeStartCount = 0;
  
  double clientVersion = 0;
  
  /**
   * @return
   */
  private long getTimeout()
  {
    return timeout;
  }

  /**
   * @param l
   */
  private void setTimeout(long l)
  {
    timeout = l;
  }

  /**
   * @param l
   */
  public void setSessionTimeout(long l)
  {
    sessionTimeout = l;
  }

  /**
   * @return
   */
  public long getSessionTimeout()
  {
    return sessionTimeout;
  }

  /**
   * @return the maximumIdleBeforeSepuku
   */
  public long getMaximumIdleBeforeSepuku()
  {
    return maximumIdleBeforeSepuku;
  }

  /**
   * @param maximumIdleBeforeSepuku
   *          the maximumIdleBeforeSepuku to set
   */
  public void setMaximumIdleBeforeSepuku(long maximumIdleBeforeSepuku)
  {
    this.maximumIdleBeforeSepuku = maximumIdleBeforeSepuku;
  }

  /**
   * Estra le informazioni aggiuntive inviate dal client
   * 
   * @param request
   * @return
   */
  private String[] getHeaderInfos(HttpServletRequest request)
  {
    // Splits the header on commas, e.g. "INIT_WRITE,PING" gives {"INIT_WRITE","PING"}.
    // StringTokenizer skips empty tokens, so ",," gives an empty array; a missing header gives
    // null, which service only logs.
    String headerValue = request.getHeader("IWCKPARAM");
    String[] infos = null;
    if (headerValue != null) {
      StringTokenizer tokenizer = new StringTokenizer(headerValue, ",");
      infos = new String[tokenizer.countTokens()];
      int i = 0;
      while (tokenizer.hasMoreTokens()) {
        infos[i++] = tokenizer.nextToken();
      }
    }
    return infos;
  }

  int msg = 0;

  HttpSession sess;

  
  /**
   * String by which core-method we have to check the access
   */
  public static final String SECURITY_LOCK_CHECK_SESSION = "SECURITY_LOCK_CHECK_SESSION";
  
  /**
   * Handles a client request: INIT_WRITE opens the stream from the client, INIT_READ opens the stream
   * to the client and keeps it alive while the session is valid, PING answers the client's ping.
   */
  public void service(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    String clientVersionHeader = request.getHeader("IW_VERSION");
    if(clientVersionHeader!=null){
    	try{
    		// Keeps the previous value when the header is absent; a value that is not a number is
    		// logged and ignored.
    		this.clientVersion = Double.parseDouble(clientVersionHeader);
    	}catch(Throwable t){
    		LoggingService.getDefaultLogger().logError(this, t);
    	}
    }
    String headers[] = getHeaderInfos(request);
    response.setContentType("application/octet-stream");

    // The first session found is kept for the life of this object and later requests do not
    // replace it; getSession(false) never creates one.
    if (sess == null && request != null) {
      sess = request.getSession(false);
    }
    
    
    // A refused access check aborts the request before any token is handled, as an IOException
    // whose message begins with the lock's code.
    if(securityLock!=null){
  	  try{
    		securityLock.checkAccess(request.getHeader("IW_ACCESS"));
  	  }catch(IWException iwe){ throw new IOException(iwe.getCode()+": "+iwe.getMessage());}
    }
    
    
    if (isLoggingDebug()) {
      internalLogDebug("=========>ENTERING WideComServer.service!" + this.toString());
      internalLogDebug("=========>" + request.toString());
      internalLogDebug("========================================  ==================");
    }
    // The direct remote address and any X-Forwarded-For value are stored separately; each setter
    // logs a warning when its value changes between requests.
    String forwardedFor = request.getHeader("X-Forwarded-For");
    if (request.getRemoteAddr() != null) {
      setClientAddress(request.getRemoteAddr());
    }
    if (forwardedFor != null) {
      setIWClientAddress(forwardedFor);
    }
    
    String dummyStreamType = request.getHeader("IW_FORCE_STREAM_TYPE");
    // Values other than SUN and IWCUSTOM leave the current setting unchanged.
    if (dummyStreamType != null) {
      if (dummyStreamType.equals("SUN")) {
        useIWObjectStreams = false;

      } else if (dummyStreamType.equals("IWCUSTOM")) {
        useIWObjectStreams = true;
      }
    }
    
    // Tokens run in order. INIT_READ blocks until its stream is dropped, so any token after it
    // runs only afterwards.
    if (headers != null) {
      // itero sulle info passate nel params
      for (int i = 0; i < headers.length; i++) {
        if (headers[i] != null) {
          if (headers[i].equals("INIT_WRITE")) { // il client iniza a
            // scrivere!
            try {
              // The reader is stopped before the old stream is closed, so that it does not read
              // from a closed stream; a failure to stop is ignored.
              stopReading();
            } catch (IWException e) {
              // rischio di non avere il reader stoppato, ma non fa nulla!
            }
            resetInputStream();
            try {
              internalLogDebug("INIT_WRITE>>>>>>>>>>>>>>>>>>>>>>>>>>1");
              // The standard stream passes through NetUtil.filterSerialClasses before use. The
              // ObjectInputStream constructor reads the stream header, so this step waits until
              // the client has sent it.
              synchronized (inputStreamLock) {
                if (useIWObjectStreams) {
                  fromClientInputream = new IWObjectInputStream(new BufferedInputStream(request.getInputStream()));
                } else {
                  fromClientInputream = NetUtil.filterSerialClasses(new ObjectInputStream(new BufferedInputStream(request.getInputStream())));
                }
              }
              
              internalLogDebug("INIT_WRITE>>>>>>>>>>>>>>>>>>>>>>>>>>2");
              // lo signaliamo al nostro amico
              startReading();
            } catch (IWException io) {
              // An IWException is only logged and the loop moves on to the next token; an
              // IOException from the request propagates out of service.
              internalLogDebug("INIT_WRITE>>>>>>>>>>>>>>>>>>>>>>>>>>3");
              internalLogDebug(io);
              // ci accontentiamo di cippare, tanto non capiamo nulla
              // ed il client rompe...
            }
          } else if (headers[i].equals("INIT_READ")) { // il server inizia a scrivere
            // The old stream is closed and the queue is paused before the new response becomes the
            // outbound stream.
            response.setHeader("Connection", "close");
            response.setHeader("Content-type", "application/octet-stream");
            
            internalLogDebug("INIT_READ: Resetting Output Stream");
            // reset the old OutputStream
            resetOutputStream();
            
            internalLogDebug("INIT_READ: Getting OutputStream");
            
            try {
              // Keeps getWrittenBytesCount cumulative: buff -1 becomes 0, an old stream that wrote
              // 500 bytes makes it 500, and the new monitor starts counting from 0.
              MonitoredOutputStream moom = monitoredOutputStream;
              monitoredOutputStream = new MonitoredOutputStream(response.getOutputStream());
              if(writtenBytesCountBuff<0){
                writtenBytesCountBuff = 0;
              }
              if(moom!=null){
                writtenBytesCountBuff += moom.getWrittenBytesCount();
              }
              
              
              // The ObjectOutputStream constructor writes the stream header into the 2048-byte
              // buffer. That header reaches the client with the RECEIVED write, which also
              // flushes.
              if (useIWObjectStreams) {
                toClientOutputStream = new IWObjectOutputStream(new BufferedOutputStream(monitoredOutputStream, 2048));
              } else {
                toClientOutputStream = new ObjectOutputStream(new BufferedOutputStream(monitoredOutputStream, 2048));
              }
  
              // comunico il tipo di stream
              response.setHeader("IWSTREAM_TYPE", (useIWObjectStreams ? "IWCUSTOM" : "SUN"));
              // The headers must be set before the first flush below commits the response.
              response.setHeader("IWCLIENT_KEEPALIVE_INTERVAL", "" + clientKeepAliveInterval);
              response.setHeader("IWSERVER_KEEPALIVE_INTERVAL", "" + serverKeepAliveInterval);
              // comunico che ho ricevuto la richiesta
              writeObject(31175, "RECEIVED");
              // Snapshot used by the loop condition: once any other code assigns
              // toClientOutputStream, this request stops looping and returns.
              Object oldStr = toClientOutputStream;
              // The queue is started on the first INIT_READ and resumed on later ones, after
              // resetOutputStream has paused it.
              if (!getWideCommQueue().isStarted()) {
                getWideCommQueue().start();
              } else {
                getWideCommQueue().resume();
              }
              
  
              writeStartCount++;
              
              // intervallo di ping minimo 10 secondi
              if (serverKeepAliveInterval<10000){
                serverKeepAliveInterval=10000;
              }
              long lastTimeInterval;
              // se ho un output stream valido e la session è ancora valida loopo...
              
              
              while ((toClientOutputStream == oldStr) && isSessionValid(request)) {
                // MONITOR LOOP
                try {
                  // With an interval of 10000 and a last write 3000 ms ago, 3000 is not above
                  // 5000, so the loop sleeps 7000. Then about 10000 exceeds 5000, so it pings and
                  // sleeps 10000. Writes from the queue update lastWriteTime and so put pings off.
                  lastTimeInterval = System.currentTimeMillis() - lastWriteTime;
  
                  if (serverKeepAliveInterval <= 0) {
                    Thread.currentThread().sleep(10000);
                  } else if (lastTimeInterval > serverKeepAliveInterval - 5000) {
                    if (lastTimeInterval > serverKeepAliveInterval * 2) {
                      // Only a warning; the ping below is still sent.
                      internalLogWarning("WideComm.sendPing==>  Last write was sent more than " + lastTimeInterval + " ms. " + Thread.currentThread().getName());
                    }
                    // Goes through writeObject, so a failed write throws an IWException and leaves
                    // the loop through the catch below.
                    writeObject(31175, "PING");
  
                    if (serverKeepAliveInterval > 30000) {
                      // Sleeps are capped at 30000 ms, so the loop checks the stream and session
                      // at least that often.
                      Thread.currentThread().sleep(30000);
                    } else {
                      Thread.currentThread().sleep(serverKeepAliveInterval);
                    }
                  } else {
                    Thread.currentThread().sleep(serverKeepAliveInterval - (lastTimeInterval));
                  }
                } catch (InterruptedException e) {
                }
              }
  
              // The loop ends because another INIT_READ or resetOutputStream replaced the stream,
              // or because the session check failed.
              internalLogDebug("INIT_READ>>>>>>>>>>>>>>>>>>>>>>>>>>3.5>>OuputStream:" + ((toClientOutputStream == oldStr) ? "Same" : "Changed [" + toClientOutputStream + "] - ") + "isSessionValid: " + (isSessionValid(request)));
            } catch (IWException io) {
  
              // resetto l'outputstream
              try {
                // Closes and clears the stream and pauses the queue, so later writes fail at once
                // until a new INIT_READ arrives.
                resetOutputStream();
              } catch (Exception e) {
                internalLogWarning("WideCommQueue.pause " + e.getMessage());
              }
              internalLogDebug("INIT_READ>>>>>>>>>>>>>>>>>>>>>>>>>>4");
  
              internalLogWarning("WideCommHttpServer End Reading: " + io.getMessage());
              if (isLoggingDebug()) {
                internalLogDebug(io);
              }
              // Decremented on each failed INIT_READ, but never below zero.
              if (msg > 0) {
                --msg;
              }
            }
  
            internalLogDebug("INIT_READ>>>>>>>>>>>>>>>>>>>>>>>>>>5");
          } else if (headers[i].equals("RESET_WRITE")) { // il server deve fermare tutto?
            // non viene più utilizzato...
              
          } else if (headers[i].equals("PING")) {
            // The bare bytes "OK" go on this response. The ping counts as a write for the
            // keepalive timing and for isWritingDead.
            response.getOutputStream().write("OK".getBytes());
            lastWriteTime = System.currentTimeMillis();
            internalLogDebug("INIT_READ>>>>>>>>>>>>>>>>>>>>>>>>>>Client is pinging!");
          }// else if
        }// if != null
      }// for
    } else {
      internalLogDebug("=========>params is nullll!");
    }
    internalLogDebug("=========>EXITING WideComServer.service!");
  }

  /**
   * Used where no request is at hand, such as isWritingDead; it relies on sess having been
   * captured already.
   */
  private boolean isSessionValid()
  {
    final String entryPoint = "WideCommHttpServer.isSessionValid ( )";
    return isSessionValid(null);
  }
  
  private boolean isSessionValid(HttpServletRequest request){
    final String entryPoint = "WideCommHttpServer.isSessionValid ( )";
    if (sess == null && request!=null) {
      sess = request.getSession(false);
    }
    if (sess == null) {
      internalLogWarning("WideCommHttpServer.isSessionValid ( ) => Session is no more valid - null!");
      return false;
    }
    boolean ret = true;
    // With sessionTimeout 60000 and a last access 70000 ms ago, the result is false. The container
    // updates the last access time only when a request in the session arrives, so a long INIT_READ
    // request alone does not update it.
    long diffSinceLastAccess = System.currentTimeMillis() - sess.getLastAccessedTime();
    if (sessionTimeout > 0) {
      if (diffSinceLastAccess > sessionTimeout) {
        ret = false;
        internalLogWarning("WideCommHttpServer.isSessionValid ( ) => Session in stand-by for too much! ( current - lastAccess --> diff : " + System.currentTimeMillis() + " - " + sess.getLastAccessedTime() + " -->" + diffSinceLastAccess + ")");
      }
    }
    if(ret){
      // The lock check runs only when the time check passed; an IWException from the lock makes
      // the session invalid.
      if(securityLock!=null){
        try {        
        	securityLock.checkAccess(SECURITY_LOCK_CHECK_SESSION);
        } catch (IWException e) {
          ret = false;
        }
      }
    }
    
    
    return ret;
  }

  /*
   * (non-Javadoc)
   * 
   * @see it.milevo.net.widecomm.WideComm#startReadingImpl()
   */protected void startReadingImpl() throws IWException
  {

  }

  /*
   * (non-Javadoc)
   * 
   * @see it.milevo.net.widecomm.WideComm#stopReadingImpl()
   */protected void stopReadingImpl() throws IWException
  {

  }

  /**
   * 
   */
  protected void resetOutputStream()
  {
    // Tests the field directly, so that a reset does not create the queue through the lazy
    // getWideCommQueue.
    if (queue != null) {
      getWideCommQueue().pause();
    }
    resetOutputStream(toClientOutputStream);
    // Setting null makes writeObjectImpl fail with 113005 and ends the monitor loop of the request
    // that owned the stream.
    toClientOutputStream = null;

  }
  protected void resetOutputStream(OutputStream os)
  {
    // Close failures are swallowed: IOException silently, any other exception with a log entry.
    if (os != null) {
      try {
        os.close();
      } catch (IOException e) {
        // non hanno senso di esistere...
      }catch(Exception ex){
        LoggingService.getDefaultLogger().logError(this, ex);
      }
    }
  }

  /**
   * 
   */
  protected void resetInputStream()
  {
    if (fromClientInputream != null) {
      if (fromClientInputream != null) {
        try {
          fromClientInputream.close();
        } catch (IOException e) {
          // non hanno senso di esistere...
        }catch(Exception ex){
          LoggingService.getDefaultLogger().logError(this, ex);
        }
      }
    }
    // With null here, readNextObjectImpl waits and then fails until the next INIT_WRITE.
    fromClientInputream = null;
  }

  /**
   * Zero means nothing has been written yet, and isWritingDead treats that as alive.
   */
  protected long lastWriteTime = 0;

  /**
   * When true, writeObjectImpl_0 returns before writing or counting, yet writeObjectImpl still
   * updates lastWriteTime.
   */
  public static boolean debugDontWriteToOutputStream = false;

  /**
   * Starting at 0, writes 1 to 251 raise the counter to 251 and write 252 triggers reset().
   * reset() clears the stream's table of handles, so the stream no longer holds the objects
   * already written, and any of them written again is sent in full.
   */
  private int resetOsCounter = 0;

  /*
   * (non-Javadoc)
   * 
   * @see it.milevo.net.widecomm.WideComm#writeObjectImpl(java.lang.Object)
   */
  public void writeObjectImpl(Object object) throws IWException
  {

    // With a limit of 20000 and a last write 25000 ms ago, the queue is stopped; within the limit
    // it is only paused. Both cases throw 113005.
    if (toClientOutputStream == null) {
      long diff = System.currentTimeMillis() - lastWriteTime;
      if (maximumIdleBeforeSepuku > 0 && diff > maximumIdleBeforeSepuku) {
        getWideCommQueue().stop();
      } else {
        // non l'ho chiuso perche' in fin dei conti devo aspettare cmq per un po'
        getWideCommQueue().pause();
      }
      IWException iwe = new IWException("Non connesso!", 113005);
      internalLogError(iwe);
      throw iwe;
    } else {
      try {
        writeObjectImpl_0(object);

        // Only a successful write moves the timestamp used for pings and idle checks.
        lastWriteTime = System.currentTimeMillis();
      } catch (IWException iwe) {
        throw iwe;

      } catch (java.lang.NullPointerException npe) {
        // A NullPointerException, for example from a stream cleared during the write, resets the
        // stream and becomes 113000.
        internalLogError(npe);
        resetOutputStream();
        throw new IWException("Errore Nella connessione", 113000, npe);

      } catch (Exception e) {
        // Any other failure is wrapped as 111000 without resetting the stream.
        internalLogError(e);
        throw new IWException("WideCommHttpServer Unhandled Exception ", 111000, e);
      }

    }
  }

  private void writeObjectImpl_0(Object object) throws IWException
  {
    if (debugDontWriteToOutputStream) {
      return;
    }
    // Serialization, flush and the reset counter all run under one lock, so each object goes out
    // whole and in order.
    synchronized (dummyStats) {
      // IW streams accept only IWSerializableObject, arrays whose component type is assignable to
      // it, or String. Anything else, including null, throws 113000 without resetting the stream.
      if (useIWObjectStreams) {
        try {
          if (object instanceof IWSerializableObject) {
            ((IWObjectOutputStream) getToClientOutputStream()).writeObject((IWSerializableObject) object);
          } else if (object != null && object.getClass().isArray() && IWSerializableObject.class.isAssignableFrom(object.getClass().getComponentType())) {
            ((IWObjectOutputStream) getToClientOutputStream()).writeObjectArray(((IWSerializableObject[]) object));
          } else if (object instanceof String) {
            ((IWObjectOutputStream) getToClientOutputStream()).writeStringObject((String) object);
          } else {
            IWException iwe = new IWException("Oggetto non valido! Serializazione non disponibile! [impl]", 113000);
            internalLogError(iwe);
            throw iwe;
          }
        } catch (IOException ioe) {
          // An IO failure closes and clears the stream, so the next write takes the not-connected
          // path in writeObjectImpl.
          internalLogError(ioe);
          resetOutputStream();
          throw new IWException("Errore IO [WideComm-1]!", 113001, ioe);
        }
  
      } else {
        try {
          ((ObjectOutputStream) getToClientOutputStream()).writeObject(object);
        } catch (IOException ioe) {
          resetOutputStream();
          internalLogError(ioe);
          throw new IWException("Errore IO [WideComm-2]!", 113001, ioe);
        }
  
      }
      try {
        // Each object is flushed so it reaches the client at once instead of waiting in the
        // 2048-byte buffer.
        getToClientOutputStream().flush();
      } catch (IOException ioe) {
        resetOutputStream();
        internalLogError(ioe);
        throw new IWException("Errore IO [WideComm-3]!", 113001, ioe);
      }
      
       if(!useIWObjectStreams){
          if(resetOsCounter >250){
            try
            {
              ((ObjectOutputStream)getToClientOutputStream()).reset();
            } catch (IOException ioe)
            {
              // A failed reset() is logged as a warning and the counter still returns to zero.
              internalLogWarning(ioe);
            }
            resetOsCounter=0;
          }else{
            resetOsCounter++;
          }
        }
      
      // Counts the objects that went through the write path, including those written to the debug
      // streams.
      writtenObjectsCount++;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see it.milevo.net.widecomm.WideComm#getSignedObject(int, java.lang.Object)
   */
  protected SignedObject getSignedObject(int code, Object object) throws IWException
  {
    // Only Strings and IWSerializableObject values can be signed; any other value, including null,
    // throws 113000 with the value added to the message.
    SignedObject signedObj = null;

    if (object instanceof IWSerializableObject) {
      signedObj = new SignedIWObject(code, (IWSerializableObject) object);
    } else if (object instanceof String) {
      signedObj = new SignedIWObject(code, (String) object);
    } else {
      IWException iwe = new IWException("Oggetto non valido! Serializazione non disponibile! [getSignedObject]" + object, 113000);
      internalLogError(iwe);
      throw iwe;
    }

    return signedObj;
  }

  /*
   * (non-Javadoc)
   * 
   * @see it.milevo.net.widecomm.WideComm#readNextObjectImpl()
   */
  protected Object readNextObjectImpl() throws IWException
  {
    // A full sleep always ends in 113005. An interrupt ends the wait early, and if a stream has
    // been installed by then, reading goes ahead.
    if (fromClientInputream == null) {
      // wait for the client to connect
      try {
        Thread.currentThread().sleep(timeout);
        IWException iwe = new IWException("Not Connected!", 113005);
        internalLogError(iwe);
        throw iwe;
      } catch (InterruptedException ie) {
        // ok ho interrotto l attesa perche il reader è
        // caricato!
        if (fromClientInputream == null) {
          IWException iwe = new IWException("Not Connected!", 113005);
          internalLogError(iwe);
          throw iwe;
        } // else... tutto ok!
      }
    }
    try {
      if (useIWObjectStreams) {
        // Blocks until the client sends an object. A missing class becomes 113506 without a log
        // entry; an IO failure is logged and becomes 113001.
        return ((IWObjectInputStream) fromClientInputream).readObject();
      } else {
        return ((ObjectInputStream) fromClientInputream).readObject();
      }
    } catch (ClassNotFoundException cle) {
      throw new IWException("Errore IO [WideComm-4]!", 113506, cle);
    } catch (IOException ioe) {
      internalLogError(ioe);
      throw new IWException("Errore IO [WideComm-5]!", 113001, ioe);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see it.milevo.net.widecomm.WideComm#isWritingDead()
   */
  public boolean isWritingDead()
  {
    // Returns false until the first write. After that it returns true if a captured session fails
    // isSessionValid, or if the idle limit is on and exceeded.
    long diff = System.currentTimeMillis() - lastWriteTime;
    if (lastWriteTime == 0) {
      return false;
    } else if ((sess != null && (!isSessionValid())) || (maximumIdleBeforeSepuku > 0 && diff > maximumIdleBeforeSepuku)) {
      if (sess != null && (!isSessionValid())) {
        internalLogWarning("WidcommServer=>writing is dead (" + (sess == null ? "sess is NULL" : sess.getId()) + "): sess is not valid!");
      }
      if (maximumIdleBeforeSepuku > 0 && diff > maximumIdleBeforeSepuku) {
        internalLogWarning("WidcommServer=>writing is dead (" + (sess == null ? "sess is NULL" : sess.getId()) + "): since lastWriteTime diff: [" + diff + "] > maximumIdleBeforeSepuku [" + maximumIdleBeforeSepuku + "] )!");
      }

      return true;
    }
    return false;
  }

  String clientAddress;

  String iwClientAddress;

  public String getClientAddress()
  {
    return this.clientAddress;
  }

  public String getIWClientAddress()
  {
    return this.iwClientAddress;
  }

  /**
   * Accepts null. It logs a warning when a non-null address differs from the one already stored.
   */
  protected void setClientAddress(String clientAddress)
  {
    // il ip dovrebbe rimanere lo stesso... Verifica
    if(clientAddress != null && this.clientAddress!=null && !this.clientAddress.equals(clientAddress)){
      LoggingService.getDefaultLogger().logWarning(this, "Setting different client IP: [old]" + this.clientAddress+" = [new]"+clientAddress);
    }
    this.clientAddress = clientAddress;
  }

  protected void setIWClientAddress(String iwClientAddress)
  {
    // il ip dovrebbe rimanere lo stesso... Verifica
    if (iwClientAddress != null && this.iwClientAddress != null && !this.iwClientAddress.equals(iwClientAddress)) {
      LoggingService.getDefaultLogger().logWarning(this, "Setting different IW client IP: [old]" + this.iwClientAddress + " = [new]" + iwClientAddress);
    }
    this.iwClientAddress = iwClientAddress;
  }

  private long writtenObjectsCount=0;
  /**
   * Get Objects written by this session
   * @return
   */
  public long getWrittenObjectsCount(){
    return writtenObjectsCount;
  }

  
  /**
   * Created lazily through initQueue and cast to WideCommQueue.
   */
  public WideCommQueue getWideCommQueue(){
    if(queue==null){
      initQueue();
    }
    return (WideCommQueue)queue;
  }
  
  /**
   * Holds -1 until the first INIT_READ, then the bytes written by all earlier response streams.
   */
  long writtenBytesCountBuff = -1;
  /**
   * Debug switches shared by all instances. The static lastDebugChange against each instance's
   * lastDebugChangeSave tells getToClientOutputStream to rebuild its discarding stream after a
   * toggle.
   */
  private static boolean useFakeOutputStream = false;
  private static boolean useFullFakeOutputStream = false;
  private OutputStream fakeOutputStream;
  private OutputStream fullFakeOutputStream;
  private MonitoredOutputStream monitoredFakeOutputStream;
  private static long lastDebugChange = 0;
  private long lastDebugChangeSave = 0;

  
  /**
   * Get bytes written by this session
   * @return
   */
  public long getWrittenBytesCount(){
    
    // In plain fake mode the object stream bypasses the monitor, so only the earlier total is
    // returned. Full fake mode adds the bytes counted by the monitor.
    if(useFakeOutputStream || useFullFakeOutputStream){
      if(monitoredFakeOutputStream==null || !useFullFakeOutputStream){
        return writtenBytesCountBuff;
      }
      return writtenBytesCountBuff + monitoredFakeOutputStream.getWrittenBytesCount();       
    }
    if(monitoredOutputStream == null){
      return writtenBytesCountBuff;
    }
    return writtenBytesCountBuff + monitoredOutputStream.getWrittenBytesCount();
  }
  
  /**
   * Debug purpose only, do not use it in your code
   * @param value
   */
  public static void setUseFakeOutputStream(boolean value){
    useFakeOutputStream = value;
    lastDebugChange = System.currentTimeMillis();
  }

  /**
   * Debug purpose only, do not use it in your code
   * @param value
   */
  public static void setUseFullFakeOutputStream(boolean value){
    useFullFakeOutputStream = value;
    lastDebugChange = System.currentTimeMillis();
  }
  
  /**
   * Debug purpose only, do not use it in your code
   * @return
   */
  public static boolean getUseFakeOutputStream(){
    return useFakeOutputStream;
  }
    
  /**
   * Debug purpose only, do not use it in your code
   * @return
   */
  public static boolean getUseFullFakeOutputStream(){
    return useFullFakeOutputStream;
  }
  
  /**
   * Get the number of times server invoked writing thread on this session
   * @return
   */
  public int getWriteStartCount(){
    return writeStartCount;
  }
  
  private OutputStream getToClientOutputStream() throws IOException{
    // In either debug mode, writes go to a discarding stream of the matching type, but null is
    // still returned when no real stream is attached.
    if(useFakeOutputStream || useFullFakeOutputStream){
      
      
      if(toClientOutputStream==null){
        return null;
      }else{
        if(fakeOutputStream == null || lastDebugChange!=lastDebugChangeSave){
          // Drops every byte written to it.
          OutputStream os = new OutputStream(){

            public void write(int b) throws IOException {}
            public void write(byte[] b, int off, int len) throws IOException{}
          };
         
          this.monitoredFakeOutputStream = new MonitoredOutputStream(os);
          // Only full fake mode sends the data through the monitor and a 2048-byte buffer, so only
          // then are bytes counted.
          if(useFullFakeOutputStream){
            os = new BufferedOutputStream(this.monitoredFakeOutputStream, 2048);
          }
          if(useIWObjectStreams){
            fakeOutputStream = new IWObjectOutputStream(os);
          } else {
            fakeOutputStream = new ObjectOutputStream(os);
          }
          lastDebugChangeSave = lastDebugChange;
        }
        return fakeOutputStream;
      }
    }else{
      return toClientOutputStream;
    } 
  }

  /**
   * @return the securityLock
   */
  public SecurityLock getSecurityLock(){
    return securityLock;
  }

  /**
   * @param securityLock the securityLock to set
   */
  public void setSecurityLock(SecurityLock securityLock){
    this.securityLock = securityLock;
  }

  public double getClientVersion()
  {
    return this.clientVersion;
  }
}
