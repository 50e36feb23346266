/*
 * Builds the ping and servlet URLs for up to three remote hosts (transaction, WideComm stream and
 * charting), then, on resetSession, opens sessions and creates the IWDynamoProxy clients and a
 * WideComm stream client for them. The constructor only computes URLs and, in managed mode,
 * creates an IWCommManager. No session exists until resetSession runs, so the proxy and WideComm
 * getters return null before it. Without a manager, each reset fetches a fresh session id and
 * builds standalone clients. With a manager, sessions are registered in it, and hosts that
 * coincide share one proxy through the getters' fallback chain.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.NetUtil;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

/**
 *
 * Gestisce le comunicazioni remote ...
 * In modalita` standard fa il bootstrap dei client
 * In modalita` managed memorizza l' IWCommManager
 * Usata in abbinamento con l' AgentsMap (map di agenti di comunicazione)
 *
 */
public class TelecomAgent {
  // Info sessioni ...
  protected URL transactPingURL, wideCommPingURL, iwChartingPingURL;
  /**
   * Name under which the session id is sent; it is passed unchanged to every session and client
   * that resetSession creates.
   */
  protected String sessionIdName;
  protected URL iwDynamoServletURL, iwWideCommDynamoServletURL, iwChartingDynamoServletURL, wideCommServletURL;
  /**
   * Only read when the managed WideComm client is built in resetSession; the standalone client
   * never receives it.
   */
  protected String forcedStream;
  /**
   * Domain suffixes handed to NetUtil.setSSL; the array is static, so every instance and the
   * static setSSL share it.
   */
  private static final String[] MILEVO_VALID_DOMAINS = new String[] {".tradingsite.example", ".tradingsite-trader.example", ".lan1.example", ".lan2.example", ".bank.example", ".bank-de.example", ".bank-com.example"};
  AgentsMap agentsMap;
  // Clients per segrete dispositive condivise ...
  IWDynamoProxy iwDynamoProxy, iwWideCommDynamoProxy, iwChartingDynamoProxy;
  /**
   * Copied into the managed WideComm client when resetSession builds it, so setRecording after a
   * reset does not reach the client already created.
   */
  boolean recording;
  // Gli agenti di telecomunicazioni ...
  WideComm wideComm;

  /**
   * Non-null only when useManagedComm was true; its presence selects the managed branch in
   * resetSession and in the session checks.
   */
  IWCommManager commMan;

  public TelecomAgent(AgentsMap agentsMap, String transactHost,
                      String wideCommHost, String iwChartingHost,
                      String transactPingHost, String wideCommPingHost, String iwChartingPingHost,
                      String sessionIdName,
                      String pingPath,
                      String chartPingPath,
                      String iwDynamoServletPath, String wideCommServletPath,
                      boolean useManagedComm, long clientKeepAliveInterval,
                      int clientKeepAliveMaxRetries) throws MalformedURLException, Exception {
    // Delegates with forcedStream null and recording off.
    this(agentsMap, transactHost, wideCommHost, iwChartingHost, transactPingHost, wideCommPingHost,iwChartingPingHost, sessionIdName, pingPath, chartPingPath, iwDynamoServletPath, wideCommServletPath, useManagedComm, clientKeepAliveInterval, clientKeepAliveMaxRetries, null, false);
  }

  /**
   * A host containing QTR_WLSSVR after its first character gets the /IWDynamoServlet and
   * /WideCommDynamoServlet paths; any other host gets the .dyn paths. For an explicit ping host
   * the ping extension is swapped: "/ping.jsp" on a host without the marker becomes "/ping.jhtml".
   * A null transactPingHost uses pingPath unchanged.
   */
  public TelecomAgent(AgentsMap agentsMap, String transactHost,
                      String wideCommHost, String iwChartingHost,
                      String transactPingHost, String wideCommPingHost, String iwChartingPingHost,
                      String sessionIdName,
                      String pingPath,
                      String chartPingPath,
                      String iwDynamoServletPath, String wideCommServletPath,
                      boolean useManagedComm,
                      long clientKeepAliveInterval,
                      int clientKeepAliveMaxRetries, String forcedStream, boolean recording)
                      throws MalformedURLException, Exception  {
    this.forcedStream = forcedStream;
    this.agentsMap = agentsMap;
    this.recording = recording;
    // La URL usata per farle il ping
    if (transactPingHost == null)
      transactPingURL = new URL(transactHost + pingPath);
    else
      transactPingURL = new URL(transactPingHost + (transactPingHost.indexOf("QTR_WLSSVR") > 0 ? pingPath.replace(".jhtml", ".jsp") : pingPath.replace(".jsp", ".jhtml")));
    // La URL usata per la servlet dispositive
    iwDynamoServletURL = new URL(transactHost + (transactHost.indexOf("QTR_WLSSVR") > 0 ? "/IWDynamoServlet" : "/IWDynamoReduxServlet.dyn"));
    // Se l' host della wide e' definito faccio un check ...
    if (wideCommHost == null) {
      // Without a WideComm host the stream servlet lives on the transaction host, and the null
      // ping URL makes managed resets treat WideComm as sharing the transaction session.
      wideCommPingURL = null;
      iwWideCommDynamoServletURL = null;
      wideCommServletURL    = new URL(transactHost + (transactHost.indexOf("QTR_WLSSVR") > 0 ? "/WideCommDynamoServlet" : "/WideCommReduxServlet.dyn"));
    } else {
      // La URL usata per farle il ping
      if (wideCommPingHost == null)
        wideCommPingURL = new URL(wideCommHost + pingPath);
      else
        wideCommPingURL = new URL(wideCommPingHost + (wideCommPingHost.indexOf("QTR_WLSSVR") > 0 ? pingPath.replace(".jhtml", ".jsp") : pingPath.replace(".jsp", ".jhtml")));
      // La URL usata per la servlet dispositive
      iwWideCommDynamoServletURL  = new URL(wideCommHost + (wideCommHost.indexOf("QTR_WLSSVR") > 0 ? "/IWDynamoServlet" : "/IWDynamoReduxServlet.dyn"));
      // L'url della servlet di ricezione stream
      wideCommServletURL    = new URL(wideCommHost + (wideCommHost.indexOf("QTR_WLSSVR") > 0 ? "/WideCommDynamoServlet" : "/WideCommReduxServlet.dyn"));
    }
    // Se l' host del chart e' definito faccio un check ...
    if (iwChartingHost == null) {
       // Left null so that getIWChartingDynamoProxy falls back to the WideComm or transaction
       // proxy.
       iwChartingPingURL = null;
       iwChartingDynamoServletURL = null;
     } else {
       // La URL usata per farle il ping
       if (iwChartingPingHost == null)
         iwChartingPingURL = new URL(iwChartingHost +( iwChartingHost.indexOf("QTR_WLSSVR") >0? chartPingPath.replace(".jhtml", ".jsp") : chartPingPath.replace(".jsp", ".jhtml")));
       else
         iwChartingPingURL = new URL(iwChartingPingHost + (iwChartingPingHost.indexOf("QTR_WLSSVR") > 0 ? chartPingPath.replace(".jhtml", ".jsp") : chartPingPath.replace(".jsp", ".jhtml")));
       // La URL usata per la servlet dispositive
       iwChartingDynamoServletURL = new URL(iwChartingHost + (iwChartingHost.indexOf("QTR_WLSSVR") > 0 ? "/IWDynamoServlet" : "/IWDynamoReduxServlet.dyn"));
    }
    // An IWException from setSSL is discarded, so construction still completes with the URLs
    // already built.
    try {
      setSSL();
    } catch(IWException iwe) {
    }

    this.sessionIdName = sessionIdName;
    // Se sono managed ...
    if (useManagedComm) {
      // A keep-alive is configured only for a positive interval; zero or a negative value uses the
      // manager's default constructor.
      if (clientKeepAliveInterval > 0)
        commMan = new IWCommManager(clientKeepAliveInterval, clientKeepAliveMaxRetries);
      else
        commMan = new IWCommManager();
    }
  }
  /**
   * Prepare SSL ...
   */
  public static void prepareSSL() {
    LoggingService.getDefaultLogger().logInfo(TelecomAgent.class, "SSL seed ...");
    // The generator is not kept; only its seeding happens between the two log lines.
    SecureRandom sr = new SecureRandom();
    // do the following to make sure the SecureRandom object is
    // initialized
    sr.nextInt();
    LoggingService.getDefaultLogger().logInfo(TelecomAgent.class, "SSL seed ready!");
  }

  public static void setSSL() throws IWException {
    // Applies JVM-wide through NetUtil, not only to this agent.
    NetUtil.setSSL(false, MILEVO_VALID_DOMAINS);
  }
  /**
   * Inizializza tutti gli agenti di base ...
   */
  public void resetSession() throws IWException {
    // Any running stream is stopped before the client is replaced; a stop failure is ignored so
    // the reset goes on.
    if (wideComm != null && wideComm.isReadingOn()) {
      try {
        wideComm.stopReading();
      } catch (IWException iwe){
      }
    }
    if (commMan == null) {
      String sessionIdValue;
      try {
        // Every non-managed reset asks the transaction ping URL for a new session id.
        sessionIdValue = IWDynamoClientUtil.getDynamoNewSessionId(transactPingURL.toString(), sessionIdName);
      } catch (Exception e) {
        // An IWException passes through as is; any other exception is wrapped with code 111000,
        // keeping the message and the cause.
        if (e instanceof IWException)
          throw (IWException)e;
        IWException iwe = new IWException(e.getMessage(), 111000, e);
        throw iwe;
      }
      iwDynamoProxy = new IWDynamoProxyImpl(iwDynamoServletURL.toString(), sessionIdName, sessionIdValue, false);
      // The stream client reuses the transaction session id, so both clients belong to one server
      // session.
      wideComm = new WideCommHttpURLClient(wideCommServletURL, wideCommPingURL, 5000, 40, 6000, sessionIdName, sessionIdValue, false);
    } else {
      IWSession sess = commMan.prepareSession(transactPingURL, sessionIdName, false);
      sess.startSession();
      iwDynamoProxy = new IWDynamoManagedProxy(commMan, iwDynamoServletURL);
      // A second session is opened only when the WideComm ping host differs. With equal hosts, for
      // example both "a.example", the proxy stays null and getIWWideCommDynamoProxy returns the
      // transaction proxy.
      if (wideCommPingURL != null && !wideCommPingURL.getHost().equals(transactPingURL.getHost())) {
        IWSession sessWC = commMan.prepareSession(wideCommPingURL, sessionIdName, false);
        sessWC.startSession();
        iwWideCommDynamoProxy = new IWDynamoManagedProxy(commMan, iwWideCommDynamoServletURL);
      } else
        iwWideCommDynamoProxy = null;
      if (iwChartingPingURL != null) {
        // Charting on the WideComm host reuses that proxy. If it is null because WideComm shares
        // the transaction host, the getter still falls back to the transaction proxy.
        if (wideCommPingURL != null && wideCommPingURL.getHost().equals(iwChartingPingURL.getHost())) {
          iwChartingDynamoProxy = iwWideCommDynamoProxy;
        } else if (transactPingURL != null && transactPingURL.getHost().equals(iwChartingPingURL.getHost())) {
          iwChartingDynamoProxy = iwDynamoProxy;
        } else {
          // Only a charting host distinct from both others gets its own session and proxy.
          IWSession sessWC = commMan.prepareSession(iwChartingPingURL, sessionIdName, false);
          sessWC.startSession();
          iwChartingDynamoProxy = new IWDynamoManagedProxy(commMan, iwChartingDynamoServletURL);
        }
      } else
        iwChartingDynamoProxy = null;
      // The managed client takes no ping URL or session id; it relies on the sessions already
      // registered in commMan.
      wideComm = new WideCommManagedHttpURLClient(commMan, wideCommServletURL, null, null, 5000, 40, 6000, forcedStream, recording);
    }
  }
  /**
   * Gett dei clienti o dei manager ...
   */
  public IWDynamoProxy getIWDynamoProxy() {
    return iwDynamoProxy;
  }
  /**
   * Falls back to the transaction proxy when WideComm shares its session.
   */
  public IWDynamoProxy getIWWideCommDynamoProxy() {
    if (iwWideCommDynamoProxy != null)
      return iwWideCommDynamoProxy;
    return iwDynamoProxy;
  }
  public IWDynamoProxy getIWChartingDynamoProxy() {
    if (iwChartingDynamoProxy != null)
      return iwChartingDynamoProxy;
    // The chain is charting, then WideComm, then transaction proxy.
    return getIWWideCommDynamoProxy();
  }
  public WideComm getWideComm() {
    return wideComm;
  }
  public IWCommManager getIWCommManager() {
    return commMan;
  }
  // Per abilitare e disabilitare comunicazioni con proxy ...
  public static void enableProxy(String httpProxyHost, int httpProxyPort, String httpsProxyHost, int httpsProxyPort) {
    // Nulls become empty strings because System properties, a Hashtable, reject null values.
    if (httpProxyHost == null)
      httpProxyHost = "";
    if (httpsProxyHost == null)
      httpsProxyHost = "";
    System.getProperties().put("proxyHost", httpProxyHost);
    // Ports are stored as their decimal strings.
    System.getProperties().put("proxyPort", ""+httpProxyPort);
    System.getProperties().put("https.proxyHost", httpsProxyHost);
    System.getProperties().put("https.proxyPort", ""+httpsProxyPort);
    System.getProperties().put("proxySet", "true");
  }
  public static void disableProxy() {
    // Only the flag changes; host and port properties remain set.
    System.getProperties().put("proxySet", "false");
  }
  public static boolean isProxyEnabled() {
    // Any value other than exactly "true", or no value, counts as disabled.
    String proxyEn = (String)System.getProperties().get("proxySet");
    if (proxyEn == null)
      return false;
    if (proxyEn.equals("true"))
      return true;
    return false;
  }
  // Metodi di check proxy ...
  public static void checkProxyPort(int port) throws IWException {
    if (port <= 0)
      throw new IWException("Numero di porta non valido!", 888005);
  }
  public static void checkProxyHost(String host) throws IWException {
    // Backslash, slash or colon would mean a scheme, path or port was included, so only a bare
    // host passes. A null host throws NullPointerException here rather than IWException.
    if (host.indexOf('\\') >= 0 || host.indexOf('/') >= 0 || host.indexOf(':') >= 0)
      throw new IWException("Host non valido, il formato giusto e': www.mioproxy.it", 888006);
    try {
      // Constructing a URL validates the host; the object itself is discarded.
      new URL("http", host, 0, "/");
    } catch (MalformedURLException ue) {
        throw new IWException("Host non valido, il formato giusto e': www.mioproxy.it", 888006, ue);
    }
  }
  // Metodi sessioni manager ...
  public boolean isStreamingOn() {
    if (getWideComm() != null && getWideComm().isReadingOn())
      return true;
    return false;
  }
  public boolean isDualConnectionMode() {
    // Compares references, so dual mode means a separate WideComm proxy exists; this only happens
    // after a managed reset with distinct hosts.
    if (getIWWideCommDynamoProxy() != null && getIWWideCommDynamoProxy() != getIWDynamoProxy())
      return true;
    return false;
  }
  public boolean isDispSessionOn() {
    // Non-managed agents keep no session record, so this always reports false for them.
    if (commMan == null)
      return false;
    // The manager finds the session by servlet URL; the second argument, false, is passed the same
    // way as in prepareSession.
    IWSession sess = commMan.getSession(iwDynamoServletURL, false);
    if (sess != null && sess.isSessionAlive())
      return true;
    return false;
  }
  public boolean isInfoSessionOn() {
    // With a single connection, information and dispositive traffic share one session, so its
    // state is reported.
    if (!isDualConnectionMode())
      return isDispSessionOn();
    if (commMan == null)
      return false;
    // Looks up the separate WideComm session through its servlet URL, which is set only when a
    // WideComm host was given.
    IWSession sess = commMan.getSession(iwWideCommDynamoServletURL, false);
    if (sess != null && sess.isSessionAlive())
      return true;
    return false;
  }

  public boolean isRecording() {
    return recording;
  }
  public void setRecording(boolean recording) {
    this.recording = recording;
  }
}
