/*
 * Runs a cookie-carrying client session against one home server. Each openConnection call sends
 * the stored cookies, posts either url-encoded parameters or a serialized object, checks the
 * response code, then absorbs every Set-Cookie header into the cookie dictionary and its joined
 * string. sessStatus is -1 before startSession, 1 while alive and 0 after killSession, and
 * connections open only at 1. startSession may launch a ClientPing daemon that posts a serialized
 * "PING" home whenever the keep-alive interval passes idle, killing the session after repeated
 * failures. Observers receive SESSION_STARTED or SESSION_DEAD.
 */
package it.milevo.net;

import it.milevo.io.MonitoredInputStream;
import it.milevo.io.MonitoredOutputStream;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Represents an Internet session. It allows to retreive information about a typical client-server communication session based on http protocol.<br>
 * In particular, specific cookie that carries the <code>sessionID<code> will be searched for in each server response, and this cookie value will be stored and setted in
 * all the following connection to the current server.<br>
 * The vocabulary used in this class uses the term "client" to identify the application that is running in the same
 * host as the current session: in fact most but not all client-server communication are client to server. If you are using more than one session 
 * in your application, the term "client" in a IWSession object refers to the current session.
 * 
 */
public class IWSession extends Observable {	
	/**
	 * Event sent to <code>Observer</code> when the session has started
	 */
	public static final Integer SESSION_STARTED = new Integer(1); 
	/**
	 * Event sent to <code>Observer</code> when the session has ended
	 */
	public static final Integer SESSION_DEAD = new Integer(0);
		
	/** Represents the url of this session*/
	URL home;
	/** Indicates if the current session allows id change*/
	boolean allowSessChange;
	/** Indicates the name of the cookie that holds the session id*/
	String sessIdName;
	/** The ccokies received so far. Stored in a <code>Dictionary</code>*/
	Dictionary cookies;
	/** The ccokies received so far. Stored in a <code>String</code>*/
	String cookiesStr;
	/** Indicates the number of milliseconds between two succesive ping to the host*/
	long clientKeepAliveInterval;
	/** Indicates the max number of succesive failures before considering this session to be unreachable (ie terminated client side)*/
	int maxPingRetries=5;
	/**Indicates the actual session status*/
	int sessStatus=-1;
	/** Indicates the time stamp for the latest connection with the host, represented accroding to {@link java.util.Date#getTime()} */
	long lastOpenedConnectionTime;
	/** Indicates if consisteny check (ie test that each url of a connection is equal to the home url) are enabled*/
	boolean consistenrUrlCheckEnabled=false;

	
	/**
	 * Maps status code strings to reason text, used only in the response-code log lines of
	 * openConnection_0; a code missing from this table logs as null.
	 */
	static Dictionary httpCodes=new Hashtable();
	static{
    	httpCodes.put("200","OK");
		httpCodes.put("201","Created");		
		httpCodes.put("202","Accepted");	
		httpCodes.put("203","Partial Information");
		httpCodes.put("204","No Response");
		httpCodes.put("301","Moved");
		httpCodes.put("302","Found");
		httpCodes.put("303","Method");
		httpCodes.put("304","Not modified");
		httpCodes.put("400","Bad Request");
		httpCodes.put("401","Unauthorized");
		httpCodes.put("402","Payment Required");
		httpCodes.put("403","Forbidden");
		httpCodes.put("404","Not found");
		httpCodes.put("411","No such group");
		httpCodes.put("500","Internal Error");	
		httpCodes.put("501","Not implemented");
		httpCodes.put("502","Timed out");
	}
	
	
	/**
	 * @param home represents the url of this session
	 * @param sessIdName indicates the name of the cookie that holds the session id. It can be null if no specific cookie name is expected.
	 * @param allowSessChange indicates if the current session allows id change
	 */
	public IWSession(URL home, String sessIdName, boolean allowSessChange) {
		// Delegates with a 60000 ms keep-alive interval and 10 ping retries.
		this(home,sessIdName, allowSessChange, 60000, 10);
	}
	/**
	 * Constructor for <code>IWSession</code>.
	 * @param home Represents the url of this session
	 * @param sessIdName Indicates the name of the cookie that holds the session id
	 * @param allowSessChange Indicates if the current session allows id change
	 * @param clientKeepAliveInterval the milliseconds between two succesive keepalive
	 * @param maxPingRetries the max failure retries before terminating the session
	 */
	public IWSession(URL home, String sessIdName, boolean allowSessChange,long clientKeepAliveInterval, int maxPingRetries) {
		// Both constructors end here, so the field initializer for maxPingRetries is always
		// replaced. A negative value makes ClientPing retry without limit, and an interval of zero
		// or less keeps startSession from creating a ping thread.
		this.home=home;
		this.sessIdName=sessIdName;
		this.allowSessChange=allowSessChange;
		this.clientKeepAliveInterval=clientKeepAliveInterval;
		this.maxPingRetries=maxPingRetries;
	}
	
	/**
	 * Opens a connection where parameters in <code>postParameters</code> will be posted
	 * @param url the server url
	 * @param requestProperties the parameters to be passed to the server. They may be null
	 * @param postParameters the parameter to be posted. They shall be <code>null</code> if the <code>postObject</code> has been set
	 * @param postObject the object to be posted as a post-data. It shall be <code>null</code> if the <code>postParameters</code> has been set
	 * @return the monitored connection
	 * @see it.milevo.io.MonitoredInputStream
	 * @see it.milevo.io.MonitoredOutputStream
	 * @throws IWException either if the current session is dead and a communication exception has occured
	 */
	public synchronized MonitoredURLConnection openConnection(URL url,Dictionary requestProperties,Dictionary postParameters,Object postObject) throws IWException {
		return openConnection(url,requestProperties,postParameters,postObject,false);
	}
	/**
	 * Opens a connection where parameters in <code>postParameters</code> will be posted
	 * @param url the server url
	 * @param requestProperties the parameters to be passed to the server. They may be null
	 * @param postParameters the parameter to be posted. They shall be <code>null</code> if the <code>postObject</code> has been set
	 * @param postObject the object to be posted as a post-data. It shall be <code>null</code> if the <code>postParameters</code> has been set
	 * @param recording indicates if the input stream must record the activity
	 * @return the monitored connection
	 * @see it.milevo.io.MonitoredInputStream
	 * @see it.milevo.io.MonitoredOutputStream
	 * @throws IWException either if the current session is dead and a communication exception has occured
	 */
	public synchronized MonitoredURLConnection openConnection(URL url,Dictionary requestProperties,Dictionary postParameters,Object postObject,boolean recording) throws IWException {
		try{
			// IOExceptions from the connection are wrapped with code 113006, while IWExceptions
			// from the checks and the HTTP status test pass through unchanged. ClientPing counts
			// 113006 as a retryable failure.
			return openConnection_0(url,requestProperties,postParameters,postObject,recording);
		}
		catch(IOException ioe){
			IWException iwe=new IWException("Errore di comunicazione.",113006,ioe);
			internalLogError(iwe);
			throw(iwe);
		}
	}
	/**
	 * Opens the connection, sends the request data, checks the response code and stores the cookies received
	 * @throws IOException
	 * @throws IWException
	 */
	private synchronized MonitoredURLConnection openConnection_0(URL url,Dictionary requestProperties,Dictionary postParameters,Object postObject,boolean recording) throws IOException,IWException{
		
		if(LoggingService.getDefaultLogger().isLoggingDebug()){
			LoggingService.getDefaultLogger().logDebug(this,"openConnection( "+"\n url     :["+url+"] "+"\n reqProp :["+requestProperties+"] "+"\n postProp:["+postParameters+"] "+"\n postObj : ["+DataTools.arrayToString(postObject)+"]");
		}
		
		// Started is tested before alive because a never-started session (status -1) also fails
		// isSessionAlive. This order gives it code 111000 and keeps 113005 for a killed session,
		// which ClientPing treats as final.
		if(!isSessionStarted()){
			throw new IWException("Session not started yet!",111000);
		}
		if(!isSessionAlive())
			throw new IWException("Current session is dead!",113005);
		// Compares only the host, ignoring case, port and path; a null url is rejected here only
		// when the check is enabled.
		if(consistenrUrlCheckEnabled && (url==null || !url.getHost().toLowerCase().equals(home.getHost().toLowerCase()))) {
			IWException iwe=new IWException("Invalid url [" + url + "] for this session [" + home +"]!",111001);
			LoggingService.getDefaultLogger().logError(this,iwe);
			throw iwe;
		}
		if(postParameters!=null && postObject!=null) {
			IWException iwe=new IWException("Either postParameters or postObject can be set!",111001);
			LoggingService.getDefaultLogger().logError(this,iwe);
			throw iwe;
		}
		
		
		// Stamped before connecting so the ping thread counts a slow request as activity; it is
		// stamped again after the response arrives.
		lastOpenedConnectionTime=System.currentTimeMillis();
		URLConnection con=url.openConnection();
		MonitoredURLConnection monitoredCon=new MonitoredURLConnection(con,recording);
		con.setAllowUserInteraction(false);
		// Output is enabled when there is a body to post, and always for non-HTTP connections,
		// which the branch below opens and closes with nothing written.
		con.setDoOutput(postParameters!=null || postObject!=null || !(con instanceof HttpURLConnection));
		con.setDoInput(true);
		con.setUseCaches(false);
		
		String contentType=null;
		String cookies=null;
		// Keys are trimmed and matched case-insensitively. Content-Type and Cookie values are held
		// back to be merged below; every other entry is set on the connection as given.
		if(requestProperties!=null){
			Enumeration e=requestProperties.keys();
			while(e.hasMoreElements()){
				String key=((String)e.nextElement()).trim();
				String value= (String)requestProperties.get(key);
				if(key.toLowerCase().equals("content-type"))
					contentType=value;
				else if(key.toLowerCase().equals("cookie"))
					cookies=value;
				else
					con.setRequestProperty(key,value);
			}
		}
		// Content type precedence: a caller value wins, else form encoding for postParameters,
		// else octet-stream for postObject. A request with no body sets none.
		if(contentType!=null)
			con.setRequestProperty("Content-type",contentType);
		else if(postParameters!=null)
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
		else if(postObject != null) 
			con.setRequestProperty("Content-type", "application/octet-stream");

		// Caller cookies go first, then the session's stored ones. Example: caller "a=1" and
		// stored "sid=x; b=2" send "a=1; sid=x; b=2".
		String savedCookies=getCookiesString();
		if(savedCookies!=null && cookies!=null)
			cookies+="; "+savedCookies;
		else if(savedCookies!=null)
			cookies=savedCookies;
		if(cookies!=null)
			con.setRequestProperty("COOKIE",cookies);

		// for a post_method
		if((postParameters!=null || postObject!=null) && con instanceof HttpURLConnection)
			((HttpURLConnection)con).setRequestMethod("POST");
		
		
		if (postParameters!=null) {
			// An empty dictionary encodes to null. In that case no body is written, even though
			// output was enabled and the method set to POST.
			String posts=dictToStr(postParameters);
			if(posts!=null){
				OutputStreamWriter os=new OutputStreamWriter(monitoredCon.getOutputStream());
				os.write(posts);
				os.flush();
				os.close();
			}
		}
		else if(postObject != null){
			// The object goes through Java serialization, so the server must read it with an
			// ObjectInputStream; the ping thread sends the String "PING" this way.
			ObjectOutputStream os=new ObjectOutputStream(monitoredCon.getOutputStream());
			os.writeObject(postObject);
			os.flush();
			os.close();
		}
		else if(!(con instanceof HttpURLConnection)) {
			OutputStream os=monitoredCon.getOutputStream();
			os.flush();
			os.close();
		}
		// Reading the response code sends the request. Codes below 300 are logged at debug level,
		// and 300 to 399 as warnings with the connection still returned. A code of 400 or above
		// throws 113007 before any cookie from that response is stored.
		if(monitoredCon.getWrappedConnection() instanceof HttpURLConnection) {
			int code=((HttpURLConnection)monitoredCon.getWrappedConnection()).getResponseCode();
			if (code < 300){
				if(LoggingService.getDefaultLogger().isLoggingDebug()){
					internalLogDebug("Response code for [" + url + "] is: " + code + " => " + httpCodes.get(""+code));
				}
			}
			else if (code >= 400 || code < 300) {
				internalLogError("Response code for [" + url + "] is: " + code + " => " + httpCodes.get(""+code));
				throw new IWException("Http request failure. [http response code: " + code + "]", 113007);
			}
			else{
				internalLogWarning("Response code for [" + url + "] is: " + code + " => " + httpCodes.get(""+code));			
			}
		}
		// MonitoredURLConnection caches this stream, so a caller's later getInputStream receives
		// the same stream rather than a second wrapper.
		monitoredCon.getInputStream(); // so that input is forced to be received from the server (and possible new cookies)
	
	
		// Header fields are read by index until getHeaderField returns null. For HTTP the entry at
		// index 0 is the status line, whose key is null, so it never matches Set-Cookie.
		String newCookie=con.getHeaderField(0);

		lastOpenedConnectionTime=System.currentTimeMillis();
	
		// Each Set-Cookie goes to updateCookies, which may kill the session and throw 113511 if
		// the session id changed while changes are not allowed.
		for(int i=0;newCookie!=null;newCookie=con.getHeaderField(++i)){
			if("Set-Cookie".equalsIgnoreCase(con.getHeaderFieldKey(i)))
				updateCookies(newCookie);
		}
		
		
		return(monitoredCon);	
	}
	/**
	 * Encodes the parameters as an url-encoded query string
	 * @param params the parameters to encode
	 * @return the encoded string, <code>null</code> if there are no parameters
	 */
	private String dictToStr(Dictionary params){
		// Builds key=value pairs joined by "&" in the Hashtable's enumeration order, encoding both
		// sides with the one-argument URLEncoder.encode. Example: {"q":"a b"} gives "q=a+b".
		// Values must be Strings, or the cast fails.
		if(params==null)
			return null;
		String result=null;
		Enumeration e=params.keys();
		while(e.hasMoreElements()){
			String key=(String)e.nextElement();
			String value=(String)params.get(key);
			if(result==null)
				result="";
			else
				result+="&";
			result+= URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
		}
		return result;
	}
	
	/**
	 * Null until the first cookie is stored and again after resetSession; openConnection sends it
	 * as the Cookie header.
	 */
	public String getCookiesString(){
		return cookiesStr;
	}
	/**
	 * Updates the cookies with the new received cookie.
	 * @param newCookie the <code>Set-Cookie</code> header value received from the current server
	 */
	private void updateCookies(String newCookie) throws IWException{
		// Keeps only the name=value pair before the first ';'. Example: "sid=abc; Path=/" becomes
		// name "sid" and value "abc". A header with no '=' or with an empty name ('=' at index 0)
		// is ignored.
		if(newCookie==null)
			return;
		//to get only the first cookie determinated by a ";"
		int pos0=newCookie.indexOf(";");
		if(pos0>0) {
			newCookie=newCookie.substring(0,pos0);
		}
		int pos1=newCookie.indexOf("=");
		if(pos1<=0)
			return;
		String cookieName=newCookie.substring(0,pos1);
		String cookieValue=newCookie.substring(pos1+1);
		if(cookieName!=null && cookieValue!=null){
			// A changed value for the session-id cookie is rejected only when changes are
			// disallowed, an id name was given and a previous value is stored, so the first value
			// received is always accepted. Rejection kills the session before throwing code
			// 113511.
			if(!allowSessChange && cookies!=null && sessIdName!=null && sessIdName.equals(cookieName) && cookies.get(sessIdName)!=null && !cookieValue.equals(cookies.get(sessIdName))){
				IWException iwe=new IWException("The session received from the server ["+home+"] is not valid! [local:"+cookies.get(sessIdName)+"]-[remote:"+cookieValue+"]",113511);
				internalLogWarning(iwe.getMessage());
				internalLogDebug(iwe);
				killSession();
				throw iwe;
			}
			if(cookies==null)
				cookies=new Hashtable();
			// After storing, the whole dictionary is joined again with "; ", so cookiesStr always
			// mirrors cookies; a repeated name overwrites its earlier value.
			cookies.put(cookieName,cookieValue);
			String dummy=null;
			Enumeration e=cookies.keys();
			while(e.hasMoreElements()){
				String key=(String)e.nextElement();
				String value=(String)cookies.get(key);
				if(dummy==null)
					dummy="";
				else
					dummy+="; ";
				dummy+=key+"="+value;
			}
			cookiesStr=dummy;
		}
	}
	
	
	/**
	 * Adds an observer to session events.
	 * @param observer the observer
	 * @see java.util.Observable#addObserver(java.util.Observer)
	 */
	public void addSessionEventListener(Observer observer){
		super.addObserver(observer);
	}
	/**
	 * Removes an observer to session events.
	 * @param observer the observer
	 * @see java.util.Observable#deleteObserver(java.util.Observer)
	 */
	public void removeSessionEventListener(Observer observer){
		super.deleteObserver(observer);
	}
	
	/**
	 * Represents a connection that can be monitored: informations about its activity (in particular about its InputStreams) can be retrieved
	 * @see <code>it.milevo.io.MonitoredInputStream</code>
	 * @see <code>it.milevo.io.MonitoredOutputStream</code>
	 */
	public class MonitoredURLConnection{
		/**
		 * Holds the connection wrapped by the current class
		 */
		URLConnection con;
		/**
		 * Holds the <code>MonitoredOutputStream</code> for the current connection
		 */
		MonitoredOutputStream moOs;
		/**
		 * Holds the <code>MonitoredInputStream</code> for the current connection
		 */
		MonitoredInputStream moIs;
		/**
		 * Indicates if streams moniroted must record the activity
		 */
		boolean recording;

		public MonitoredURLConnection(URLConnection con){
			this(con,false);
		}
		public MonitoredURLConnection(URLConnection con,boolean recording){
			this.con=con;
			this.recording=recording;
		}
		/**
		 * Closes the input stream of the wrapped connection
		 */
		public void disconnect(){
			if(LoggingService.getDefaultLogger().isLoggingDebug()){
				LoggingService.getDefaultLogger().logDebug(this,"disconnect() => "+"url     :["+con.getURL()+"]");
			}
			// Closes the monitored input stream if one was created, else the raw connection
			// stream. Any failure is logged as a warning and not thrown, so disconnect never
			// raises.
			try{
				if(moIs!=null)
					moIs.close();
				else
					con.getInputStream().close();
			}
			catch(Exception e){
				LoggingService.getDefaultLogger().logWarning(this,e);
			}
		}
		public MonitoredInputStream getInputStream() throws IOException{
			// Created once on first request and reused, so monitoring accumulates across calls;
			// the recording flag in force at creation applies.
			if(moIs==null)
				moIs=new MonitoredInputStream(con.getInputStream(),recording);
			return moIs;
		}
		public MonitoredOutputStream getOutputStream() throws IOException{
			if(moOs==null){
				// The output wrapper is built without the recording flag; only the input side
				// records.
				moOs=new MonitoredOutputStream(con.getOutputStream());
			}
			return moOs;
		}
		public URLConnection getWrappedConnection(){
			return con;
		}
		
		public boolean isRecording(){
			return recording;
		}
		public void setRecording(boolean recording){
			// Pushes the new flag into an input stream that already exists, so recording can be
			// switched during a transfer.
			if(moIs!=null){
				moIs.setRecording(recording);
			}
			this.recording=recording;
		}	
	}	
	/**
	 * Enable/disable consistency check. This method disable url check that verify wether the url that was used to open
	 * a connection is consistent with the home url
	 * @param bool the new value for the consistency check
	 */
	public void setConsistenrUrlCheckEnabled(boolean bool){
		
		// Defaults to false, in which case openConnection accepts any host.
		consistenrUrlCheckEnabled=bool;
	}
	/**
	 * Checks if the consistency check is enabled
	 * @return <code>true</code> if the consistency check is enabled 
	 */
	public boolean isConsistenrUrlCheckEnabled(){
		return consistenrUrlCheckEnabled;
	}
	/**
	 * Logs a message at debug level. It does nothing if debug logging is disabled
	 * @param logMsg the message to log
	 */
	protected void internalLogDebug(String logMsg){
		if(LoggingService.getDefaultLogger().isLoggingDebug()){
			LoggingService.getDefaultLogger().logDebug(this,logMsg);
		}
	}
	/**
	 * Logs an <code>Exception</code> at debug level. It does nothing if debug logging is disabled
	 * @param e the exception to log
	 */
	protected void internalLogDebug(Exception e){
		if(LoggingService.getDefaultLogger().isLoggingDebug()){
			LoggingService.getDefaultLogger().logDebug(this,e);
		}
	}
	/**
	 * Logs a message at warning level. It does nothing if warning logging is disabled
	 * @param logMsg the message to log
	 */
	protected void internalLogWarning(String logMsg){
		if(LoggingService.getDefaultLogger().isLoggingWarning()){
			LoggingService.getDefaultLogger().logWarning(this,logMsg);
		}
	}
	/**
	 * Logs an <code>Exception</code> at warning level. It does nothing if warning logging is disabled
	 * @param e the exception to log
	 */
	protected void internalLogWarning(Exception e){
		if(LoggingService.getDefaultLogger().isLoggingWarning()){
			LoggingService.getDefaultLogger().logWarning(this,e);
		}
	}	
	/**
	 * Logs a message at info level. It does nothing if info logging is disabled
	 * @param logMsg the message to log
	 */
	protected void internalLogInfo(String logMsg){
		if(LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this,logMsg);
		}
	}
	/**
	 * Logs an <code>Exception</code> at info level. It does nothing if info logging is disabled
	 * @param e the exception to log
	 */
	protected void internalLogInfo(Exception e){
		if(LoggingService.getDefaultLogger().isLoggingInfo()){
			LoggingService.getDefaultLogger().logInfo(this,e);
		}
	}	
	/**
	 * Logs a message at error level. It does nothing if error logging is disabled
	 * @param logMsg the message to log
	 */
	protected void internalLogError(String logMsg){
		if(LoggingService.getDefaultLogger().isLoggingError()){
			LoggingService.getDefaultLogger().logError(this,logMsg);
		}
	}
	/**
	 * Logs an <code>Exception</code> at error level. It does nothing if error logging is disabled
	 * @param e the exception to log
	 */
	protected void internalLogError(Exception e){
		if(LoggingService.getDefaultLogger().isLoggingError()){
			LoggingService.getDefaultLogger().logError(this,e);
		}
	}
	/**
	 * Return true if and only if the session status is alive. It may not be used to check if a session is started!
	 * @return <code>true</code> if session is alive
	 * @see #isSessionStarted()
	 */
	public boolean isSessionAlive(){
		// Status 1 is set only by startSession; killSession sets 0 and resetSession sets -1.
		return sessStatus==1;
	}
	
	/**
	 * Return true if and only if the session is started. This means that is still valid or it is dead
	 * @return <code>true</code> if session exists
	 * @see #isSessionAlive()
	 */
	public boolean isSessionStarted(){
		// True for both 1 (alive) and 0 (killed). Only -1, before startSession or after
		// resetSession, counts as not started.
		return sessStatus!=-1;
	}
	/**
	 * Starts a session
	 */
	public void startSession(){
		// The status must be 1 before the ping thread starts, because ClientPing loops only while
		// the session is alive and would otherwise exit at once. Calling startSession again
		// replaces pingThread, and the older thread stops because its pingThread==this checks
		// fail.
		sessStatus=1;
		if(clientKeepAliveInterval>0){
			pingThread=new ClientPing();
			// Daemon, so an open session does not keep the JVM running.
			pingThread.setDaemon(true);
			pingThread.setPriority(Thread.NORM_PRIORITY+2);
			pingThread.start();
		}
		internalLogInfo("Session "+home+" started. ["+clientKeepAliveInterval+", "+maxPingRetries+"]");
		// Observable.notifyObservers does nothing unless setChanged was called first.
		this.setChanged();
		notifyObservers(SESSION_STARTED);
	}
	/**
	 * Resets (ie return no existent session) a session
	 */
	public void resetSession(){
		// killSession runs first so observers receive SESSION_DEAD. Clearing cookies and returning
		// to -1 means openConnection throws code 111000 until startSession is called again.
		killSession();
		cookies=null;
		cookiesStr=null;
		sessStatus=-1;
	}
	/**
	 * Terminates a session
	 */
	public void killSession(){
		// Status goes to 0 before the interrupt, so a woken ping thread sees the session dead and
		// leaves its loop. The empty catch covers a null pingThread, as when no thread was started
		// or the session was already killed.
		sessStatus=0;
		try{
			pingThread.interrupt();
		}
		catch(Exception e){}
		// Clearing the field also makes any surviving ping thread fail its pingThread==this
		// checks.
		pingThread=null;
		internalLogInfo("Session " + home + " killed.");
		this.setChanged();
		notifyObservers(SESSION_DEAD);
	}
	/**
	 * The thread that executes keep alive pings
	 */
	Thread pingThread;
	/**
	 * A thread object to keep alive the current session
	 */
	class ClientPing extends Thread{
		/**
		 * Loops while this is still the session's ping thread, the session is alive and the
		 * interval is positive. After a good ping it waits until the interval has passed since the
		 * last connection. After a failure it skips that wait and retries once the 10-second pause
		 * in the catch ends.
		 */
		public void run(){
			int badPing=0;
			if(LoggingService.getDefaultLogger().isLoggingDebug()) {
				internalLogDebug("Entering Ping: " + clientKeepAliveInterval + "==Same Thread " + (pingThread==this));
			}
			while(	pingThread==this && isSessionAlive() && 
					clientKeepAliveInterval > 0){
				try	{
					if(badPing==0)
					{
						// Example with a 60000 ms interval and the last connection 15000 ms ago:
						// timeToSleep 45000 is capped to 30000, and the new elapsed 45000 is below
						// 58000, so the loop restarts. The next turn sleeps 15000 more, elapsed
						// reaches 60000 and a ping is sent. With no connection yet the stamp is 0,
						// elapsed is huge and the ping goes at once.
						long lastTimeInterval=System.currentTimeMillis()-lastOpenedConnectionTime;
						long timeToSleep=clientKeepAliveInterval-lastTimeInterval;
						// Only waits longer than 2 s are slept, rounded down to a multiple of 10
						// ms and capped at 30 s. A long interval is therefore covered by several
						// loop turns, each rechecking the timestamp.
						if(timeToSleep>2000)
						{
							timeToSleep-=timeToSleep%10;
							if(timeToSleep>30000)
								timeToSleep=30000;
							Thread.currentThread().sleep(timeToSleep);
							lastTimeInterval=System.currentTimeMillis()-lastOpenedConnectionTime;
						}
						
						// The timestamp test skips this warning for a session that has never
						// opened a connection.
						if(lastOpenedConnectionTime>0 && lastTimeInterval>(clientKeepAliveInterval*2)) {
							internalLogWarning("IWSession.sendPing()==>  Ping didn't work well lately. Last connection to server was "+(lastTimeInterval)+" ms. ago!");
						}
						// Connections the application opens during the sleep push the deadline
						// back. The 2000 ms slack lets a ping go slightly early rather than after
						// another sleep.
						if(lastTimeInterval<clientKeepAliveInterval-2000){
							continue;
						}
					}
				}
				catch(InterruptedException e){/*continue*/}
				try	{
					internalLogDebug("PingingIn");
					if(pingThread==this && isSessionAlive()) {
						// The ping goes through openConnection, so it carries the stored cookies,
						// updates them from the reply and refreshes lastOpenedConnectionTime.
						MonitoredURLConnection con=openConnection(home,null,null,"PING");
						con.disconnect();
						internalLogDebug("PingingOut");
						badPing=0;
					}
					else
						break;
				}
				catch(IWException ie)
				{
					internalLogError("IWSession.sendPing()==> Unable to Ping the server.");
					internalLogError(ie);
					// 113511 (session id changed, session already killed by updateCookies) and
					// 113005 (session dead) end the session at once. Other codes, such as 113006
					// for I/O errors or 113007 for HTTP status 400 and up, count as retryable.
					if(ie.getCode()==113511 || ie.getCode()==113005){
						internalLogWarning("IWSession.sendPing()==> Invalid session [" +	home + "] . Current session will terminate.");
						if(pingThread==this) {
							killSession();
						}
					}
					else
					{
						badPing++;
						try{
							// Example: with maxPingRetries 10 the session is killed on the 11th
							// consecutive failure, after retries spaced 10 s apart. A negative
							// limit never kills, and a successful ping resets the count to 0.
							if(badPing>maxPingRetries && maxPingRetries>=0) {
								internalLogWarning("IWSession.sendPing()[A]==> Too many retries [" + home + "] . Current session will terminate.");
								if(pingThread==this) {
									killSession();
								}
							}
							else{
								internalLogInfo("IWSession.sendPing()[A]==> Client will try to ping again the server [" + home + "] in 10 sec. [#" + badPing + " of " + maxPingRetries + "] .");
								Thread.currentThread().sleep(10000);
							}
						}
						catch(InterruptedException e){}
						internalLogDebug("Error while Pinging");
					}
				}
			}
			internalLogDebug("Exiting Ping: " + clientKeepAliveInterval + "==Reading on: " + isSessionAlive() + "==Same Thread " + (pingThread==this));
		}	
	}
}
