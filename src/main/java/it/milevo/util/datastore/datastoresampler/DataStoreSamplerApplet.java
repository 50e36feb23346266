package it.milevo.util.datastore.datastoresampler;

import it.milevo.net.NetUtil;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.IWException;
import it.milevo.util.asyncjobs.AsyncJobExecutor;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.LoggingService;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

//------------------------------------------------------------------------------
/**
 Applet showing a DataStoreSamplerComponent; it can also run
 standalone inside a frame.
 */
public class DataStoreSamplerApplet extends Applet {
  DataStoreSamplerComponent dataStoreSamplerComponent;
  //------------------------------------------------------------------------------
  public DataStoreSamplerApplet() {
  }
  //------------------------------------------------------------------------------
  public DataStoreSamplerApplet(boolean standAlone) {
    this.standAlone = standAlone;
  }
  //------------------------------------------------------------------------------
  /**
   Returns the parameter from the system properties when standalone,
   otherwise from the applet PARAM tags; def if missing.
   */
  public String getParameter(String key, String def) {
    return isStandalone() ? System.getProperty(key, def) :
        (super.getParameter(key) != null ? super.getParameter(key) : def);
  }
  //------------------------------------------------------------------------------
  /**
   True if the applet runs as a standalone application.
   */
  public boolean isStandalone() {
    return standAlone;
  }
  //------------------------------------------------------------------------------

  Label messageLabel = new Label();

  /**
   * Shared by all instances; each start() takes the next number.
   */
  private static int count;
  /**
   * This instance's number in start order, used to tag the log lines.
   */
  private int myCount;
  // lock guarding myCount
  Object dummy = new Object();

  /**
   Reads the parameters and starts the asynchronous initialization.
   */
  public void start() {

    synchronized (dummy) {
      myCount = ++count;
      Thread.currentThread().dumpStack();
    }//---

    this.setBackground(Color.white);

    // sets the debug mode
    String dummy = getParameter("DATASTORESAMPLER.DEBUG", null);
    // Debug is enabled only by "TRUE", ignoring case and surrounding spaces.
    if (dummy != null && dummy.trim().toUpperCase().equals("TRUE")) {
      LoggingService.getDefaultLogger().setLoggingDebug(true);
    } else {
      LoggingService.getDefaultLogger().setLoggingDebug(false);
    }
    LoggingService.getDefaultLogger().setLoggingDebug(true);

    // get all params needed for DataServices
    dynamoHome = getParameter("DATASTORESAMPLER.DYNAMO_HOME", null);
    sessionIdName = getParameter("DATASTORESAMPLER.SESSION_ID_NAME", null);
    iwDynamoServletStrPath = getParameter("DATASTORESAMPLER.IWDYNAMO_SERVLET_PATH", null);
    wideCommServletStrPath = getParameter("DATASTORESAMPLER.WIDECOMM_SERVLET_SERVLET_PATH", null);

    LoggingService.getDefaultLogger().logInfo(this, "DynamoHome [" + myCount + " of " + count + "]: " + dynamoHome);
    LoggingService.getDefaultLogger().logInfo(this, "sessionIdName [" + myCount + " of " + count + "]: " + sessionIdName);
    LoggingService.getDefaultLogger().logInfo(this, "Dynamo servletPath [" + myCount + " of " + count + "]: " + iwDynamoServletStrPath);
    LoggingService.getDefaultLogger().logInfo(this, "WideComm servletPath [" + myCount + " of " + count + "]: " + wideCommServletStrPath);

    // set to null, the first initizialization will modify this value
    sessionValue = null;

    messageLabel.setAlignment(Label.CENTER);
    messageLabel = new Label("Caricamento in corso");
    messageLabel.setSize(1, 1);
    messageLabel.validate();

    validate();

    this.add(messageLabel);
    doLayout();

    // Initialization runs as a separate job, so start() returns while the label shows progress.
    asyncInit_frame();

  }

  //------------------------------------------------------------------------------

  /**
   Runs init_frame asynchronously.
   */
  public void asyncInit_frame() {
    try {
      // The method is named by a string, so init_frame must keep this exact name.
      AsyncJobExecutor.getDefaultJobExecutor().doJob(this, "init_frame", null, null, 5);
    } catch (Exception e) {
      LoggingService.getDefaultLogger().logError(this, e);
    }
  }

  //------------------------------------------------------------------------------

  /**
   Opens the session and the streaming, then shows the sampler component.
   */

  public void init_frame() {

    IWDynamoProxy iwDynamoProxy = null;


    // SSL is set up only when standalone; an IWException here is ignored and initialization goes
    // on.
    if (standAlone) {
      try {
        messageLabel.setText("Caricamento SSL");
        messageLabel.setSize(1, 1);
        messageLabel.validate();

        validate();

        NetUtil.setSSL(true);

        messageLabel.setText("SSL caricato..");

      } catch (IWException e) {
      }
    }

    WideComm wideComm = null;

    try {
      messageLabel.setText("Initializazione della sessione dynamo..");
      messageLabel.setSize(1, 1);
      messageLabel.validate();

      validate();

      // only one request of sessionId for applet. The session is reused!
      if (standAlone) {
        try {
          // In applet mode sessionValue stays null as set in start(). If the request fails, the
          // warning is logged and it also stays null.
          sessionValue = IWDynamoClientUtil.getDynamoNewSessionId(dynamoHome, sessionIdName);
        } catch (Exception e) {
          LoggingService.getDefaultLogger().logWarning(this, e.getMessage());
        }
      }

      messageLabel.setText("Initializazione dello streaming..");
      messageLabel.setSize(1, 1);
      messageLabel.validate();

      validate();

      // Shared per server, path and session; null if the URL cannot be built.
      wideComm = retreiveWideComm(dynamoHome, wideCommServletStrPath, sessionIdName, sessionValue);

      iwDynamoProxy = new IWDynamoProxyImpl(dynamoHome + iwDynamoServletStrPath, sessionIdName, sessionValue);


      messageLabel.setText("Initializazione terminata..");
      messageLabel.setSize(1, 1);
      messageLabel.validate();

      validate();

    } catch (Exception e) {
      e.printStackTrace();
      // Any exception while setting up the session, streaming or proxy ends the whole process.
      System.exit(0);
    }

    // Uses the same key as the WideComm, so both are shared by the same applets and released
    // together in stop().
    DataStore dataStore = retreiveDataStore(dynamoHome, wideCommServletStrPath, sessionIdName, sessionValue, iwDynamoProxy, wideComm);

    dataStoreSamplerComponent = new DataStoreSamplerComponent(wideComm, iwDynamoProxy, dataStore);

    try {
      // An init failure is only printed; the component is still shown.
      dataStoreSamplerComponent.init();
    } catch (IWException iwe) {
      iwe.printStackTrace();
    }

    // Drops the progress label before the component takes the whole area.
    removeAll();
    this.setLayout(new BorderLayout());
    this.add(dataStoreSamplerComponent, BorderLayout.CENTER);

    validate();
    dataStoreSamplerComponent.validate();
    dataStoreSamplerComponent.doLayout();

  }

  //------------------------------------------------------------------------------
  /**
   Destroys the component and releases the data store and the streaming.
   */
  public void stop() {
    try {
      // Order: the component first, then the data store built on the WideComm, then the WideComm
      // itself. If init_frame has not finished, the component is null: the exception is printed
      // and nothing is released.
      dataStoreSamplerComponent.destroy();
      releaseDataStore(dynamoHome, wideCommServletStrPath, sessionIdName, sessionValue);
      releaseWideComm(dynamoHome, wideCommServletStrPath, sessionIdName, sessionValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  //------------------------------------------------------------------------------
  public void paint(Graphics g) {
    super.paint(g);
  }

  //------------------------------------------------------------------------------
  /**
   True if the applet runs as a standalone application;
   parameters are then read from the system properties.
   */
  boolean standAlone = false;
  String dynamoHome;
  String sessionIdName;
  String sessionValue;
  String iwDynamoServletStrPath;
  String wideCommServletStrPath;
  //------------------------------------------------------------------------------
  /**
   Runs the applet standalone inside a frame.
   */
  public static void main(String[] args) {
    // sets the same application proprieties normaly gotted via applet tag
    // (a -D setting of the same name points them elsewhere)
    String dynamoHome = System.getProperty("DATASTORESAMPLER.DYNAMO_HOME", "http://dynamo.example:18848");
    String sessionIdName = System.getProperty("DATASTORESAMPLER.SESSION_ID_NAME", "sessionid");
    String servletPath = System.getProperty("DATASTORESAMPLER.IWDYNAMO_SERVLET_PATH", "/IWDynamoReduxServlet.dyn");
    String wideCommPath = System.getProperty("DATASTORESAMPLER.WIDECOMM_SERVLET_SERVLET_PATH", "/WideCommReduxServlet.dyn");

    // sets all params needed by the applet
    System.getProperties().put("DATASTORESAMPLER.DYNAMO_HOME", dynamoHome);
    System.getProperties().put("DATASTORESAMPLER.SESSION_ID_NAME", sessionIdName);
    System.getProperties().put("DATASTORESAMPLER.IWDYNAMO_SERVLET_PATH", servletPath);
    System.getProperties().put("DATASTORESAMPLER.WIDECOMM_SERVLET_SERVLET_PATH", wideCommPath);

    // creates the applet
    final DataStoreSamplerApplet dataStoreSamplerApplet = new DataStoreSamplerApplet(true);
    // Same call order a browser uses; start() returns once init_frame is queued.
    dataStoreSamplerApplet.init();
    dataStoreSamplerApplet.start();

    // set to the frame
    Frame frame = new Frame("Bongolito");
    frame.setLayout(new BorderLayout());
    frame.add(dataStoreSamplerApplet, BorderLayout.CENTER);
    frame.setSize(400, 400);

    // listen for close
    WindowListener windowListener = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Releases the shared data store and streaming before the process exits.
        dataStoreSamplerApplet.stop();
        System.exit(0);
      }

      public void windowActivated(WindowEvent e) {
        System.out.println("Window Activated!");
      }
    };
    frame.addWindowListener(windowListener);

    frame.show();
  }
  //------------------------------------------------------------------------------
  static Dictionary wideCommCountersDict = new Hashtable();
  static Dictionary dataStoreCountersDict = new Hashtable();
  static Dictionary wideCommDict = new Hashtable();
  static Dictionary dataStoreDict = new Hashtable();

  //--------------------------------------------------------------------------
  /**
   * Returns the shared WideComm for these parameters, creating it if needed,
   * and counts one more user.
   *
   * @param dynamoHome the server base URL
   * @param wideCommServletStrPath the WideComm servlet path
   * @param sessionIdName the session id parameter name
   * @param sessionValue the session id value
   *
   * @return the WideComm, or null if the URL is invalid
   */
  private static synchronized WideComm retreiveWideComm(String dynamoHome, String wideCommServletStrPath, String sessionIdName, String sessionValue) {


    // Plain concatenation; for example "H", "/W", "sid" and a null session give "H/Wsidnull".
    String key = dynamoHome + wideCommServletStrPath + sessionIdName + sessionValue;

    Integer counter = (Integer) wideCommCountersDict.get(key);
    WideComm wideComm = (WideComm) wideCommDict.get(key);

    URL wideCommServletURL;
    try {
      // The URL is checked before the cache. A bad URL returns null and counts no user, even when
      // a WideComm exists for the key.
      wideCommServletURL = new URL(dynamoHome + wideCommServletStrPath);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    if (wideComm == null) {

      wideComm =
          new WideCommHttpURLClient(
          wideCommServletURL,
          5000L,
          -1,
          6000L,
          sessionIdName,
          sessionValue);
      ((WideCommHttpURLClient) wideComm).setForceStandardStream(true);

      wideCommDict.put(key, wideComm);
      // A new entry starts at 0 so the increment below makes it 1.
      counter = new Integer(0);

    }

    wideCommCountersDict.put(key, new Integer(counter.intValue() + 1));

    try {
      // Checked on every retrieval, so a WideComm whose reading is off is started again for the
      // new user.
      if (wideComm != null && !wideComm.isReadingOn()) {
        LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Starting WideComm ["+count+"] ");
        wideComm.startReading();
      }
    } catch (IWException iwe) {
      iwe.printStackTrace();
    }

    return wideComm;

  }

  //--------------------------------------------------------------------------
  /**
   * Returns the shared DataStore for these parameters, creating it if needed,
   * and counts one more user.
   *
   * @param dynamoHome the server base URL
   * @param wideCommServletStrPath the WideComm servlet path
   * @param sessionIdName the session id parameter name
   * @param sessionValue the session id value
   * @param iwDynamoProxy the proxy used by a new data store
   * @param wideComm the streaming used by a new data store
   *
   * @return the DataStore
   */
  private static synchronized DataStore retreiveDataStore(String dynamoHome, String wideCommServletStrPath, String sessionIdName, String sessionValue, IWDynamoProxy iwDynamoProxy, WideComm wideComm) {

    String key = dynamoHome + wideCommServletStrPath + sessionIdName + sessionValue;

    Integer counter = (Integer) dataStoreCountersDict.get(key);
    DataStore dataStore = (DataStore) dataStoreDict.get(key);


    if (dataStore == null) {
      // A new store takes the proxy and WideComm of the first caller. Later callers with the same
      // key get this store, and their arguments are not used.
      dataStore = new IWDataStoreNetClient(iwDynamoProxy, wideComm, "/it/milevo/app/redux/datastore/IWDataStoreNetServer");
      dataStoreDict.put(key, dataStore);
      counter = new Integer(0);
    }


    dataStoreCountersDict.put(key, new Integer(counter.intValue() + 1));

    return dataStore;

  }

  //--------------------------------------------------------------------------
  /**
   * Counts one user less of the DataStore and stops it when no user is left.
   *
   * @param dynamoHome the server base URL
   * @param wideCommServletStrPath the WideComm servlet path
   * @param sessionIdName the session id parameter name
   * @param sessionValue the session id value
   *
   * @return false if there was nothing to release
   */
  private static synchronized boolean releaseDataStore(String dynamoHome, String wideCommServletStrPath, String sessionIdName, String sessionValue) {

    String key = dynamoHome + wideCommServletStrPath + sessionIdName + sessionValue;

    Integer counter = (Integer) dataStoreCountersDict.get(key);

    if (counter == null) {
      LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato DataStore senza counter! esco");
      return false;
    }

    // Above 1 only the count drops; at 1 the store is removed and stopped.
    if (counter.intValue() > 1) {
      dataStoreCountersDict.put(key, new Integer(counter.intValue() - 1));
      LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato DataStore ma ce ne sono ancora: " + (counter.intValue() - 1));
      return true;
    }

    // The store leaves the map before it is stopped, so a retrieve during the stop creates a new
    // one.
    DataStore dataStore = (DataStore) dataStoreDict.remove(key);

    if (dataStore == null) {
      LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato DataStore il counter c'e' ma non il datastore! esco");
      return false;
    }

    try {
      dataStore.stopDataStore();
    } catch (IWException e) {
      e.printStackTrace();
    }

    dataStoreCountersDict.remove(key);

    LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato DataStore: tutto OK, dataStore rilasciato del tutto!");

    return true;
  }

  //--------------------------------------------------------------------------
  /**
   * Counts one user less of the WideComm and stops it when no user is left.
   *
   * @param dynamoHome the server base URL
   * @param wideCommServletStrPath the WideComm servlet path
   * @param sessionIdName the session id parameter name
   * @param sessionValue the session id value
   *
   * @return false if there was nothing to release
   */
  private static synchronized boolean releaseWideComm(String dynamoHome, String wideCommServletStrPath, String sessionIdName, String sessionValue) {

    String key = dynamoHome + wideCommServletStrPath + sessionIdName + sessionValue;

    Integer counter = (Integer) wideCommCountersDict.get(key);
    if (counter == null) {
      LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato WideComm senza counter! esco");
      return false;
    }

    if (counter.intValue() > 1) {
      wideCommCountersDict.put(key, new Integer(counter.intValue() - 1));
      LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato WideComm ma ce ne sono ancora: " + (counter.intValue() - 1));
      return true;
    }

    // The counter entry goes too, even when no WideComm is found below.
    final WideComm wideComm = (WideComm) wideCommDict.remove(key);
    wideCommCountersDict.remove(key);

    if (wideComm == null) {
      LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato WideComm il counter c'e' ma non il wideComm! esco");
      return false;
    }

    // the stop runs asynchronously so that the release does not wait for it
    (new Thread() {
      public void run() {
        try {
          // The release returns before the stop ends. A retrieve with the same key meanwhile
          // creates a new WideComm, because the map entry is already gone.
          wideComm.stopReading();
        } catch (IWException e) {
          e.printStackTrace();
        }
      }
    }).start();

    LoggingService.getDefaultLogger().logInfo(DataStoreSamplerApplet.class,"Rilasciato WideComm: tutto OK, wideComm rilasciato del tutto!");

    return true;
  }

  //--------------------------------------------------------------------------

}
