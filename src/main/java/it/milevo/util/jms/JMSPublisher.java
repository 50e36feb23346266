/*
 * Publishes text, object and map messages to a JMS topic and hands each message arriving on that
 * same topic to the configured Listener array. doStartService fills the settings through init and
 * calls start, which runs startJMS to look up the factory and topic over a file-system JNDI
 * context and build the connection, session, publisher and subscriber. When startup fails, or the
 * provider later reports a connection error to onException, retryRecovery loops, sleeping
 * recoveryTime milliseconds before each recovery attempt, until one succeeds. The jmsActive and
 * recovering flags are shared by these paths: one says whether a rebuild is needed, the other
 * whether a loop already runs.
 */
package it.milevo.util.jms;

import atg.nucleus.GenericService;
import atg.server.http.HttpRequestServer;
import atg.service.email.EmailListener;
import atg.servlet.sessionsaver.SavingSessionManager;

import it.milevo.dynamo.service.MilevoLog;

import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>Pubblica messaggi su un topic JMS. Se la connessione si interrompe tenta periodicamente
 * di ripristinarla</p>
 */
public class JMSPublisher extends GenericService implements MessageListener, ExceptionListener  {
	
	private TopicConnectionFactory topicConnectionFactory=null;
	private TopicConnection topicConnection=null;
	private TopicSession topicSession=null;
	private Topic topic=null;
	private TopicPublisher topicPublisher=null;
	
	/**
	 * Set while a retryRecovery loop runs, so a second trigger returns at once instead of starting
	 * another loop; cleared when recovery returns 0.
	 */
	private boolean recovering=false;
	/**
	 * True once startJMS has built everything; stopJMS and onException set it false, and recovery
	 * rebuilds only while it is false.
	 */
	private boolean jmsActive=false;

	/**
	 * Milliseconds slept before each recovery attempt; the default 15*60*1000 is 900000 ms,
	 * fifteen minutes.
	 */
	private int recoveryTime=15*60*1000; //quindici minuti
	/**
	 * Receivers of every message delivered to onMessage; onMessage reads its length, so it must be
	 * set before the subscriber starts delivering.
	 */
	private Listener[] jmsListeners = null;
	private String topicName=null;
	private SavingSessionManager sessionManager=null;
	private HttpRequestServer httpServer=null;
	private EmailListener[] emailListeners=null; 
	private String[] emailRecipients;
	private String jmsRestartTime=null;
	/**
	 * Set in doStartService to a new session id from the session manager, and stamped on each text
	 * message and passed to listeners.
	 */
	private String publisherId=null;
	private String httpServerString=null;
	private String jmsProviderUrl=null;
	
	/**
	 * Recreated on every startJMS call, so each recovery does a fresh JNDI lookup.
	 */
	private Context jndiContext;

	
	/**
	 * Inizializza e avvia il servizio di pubblicazioni via JMS
	 */
	public void doStartService() {
		// JMS is joined only when the system property enableJMS is "si", as the other JMS components do
		if (!"si".equals(System.getProperty("enableJMS")))
			return;
		// Needs sessionManager and httpServer already set. Topic name and recovery time are passed
		// as null, so init keeps the configured values, and jmsProviderUrl is passed back
		// unchanged.
		this.init(getSessionManager().generateSessionId(),getHttpServer().getHostName()+":"+getHttpServer().getPort(),jmsProviderUrl,null,null);
		this.start();
	}

	/**
	 * Imposta solo i parametri non nulli; quelli a null mantengono il valore corrente.
	 */
	public void init (String publisherId, String httpServerString,String jmsProviderUrl,String topicName,String recoveryTime) {
		
		if (topicName!=null){
			this.topicName=topicName;
		}
		if (publisherId!=null){
			this.publisherId=publisherId;
		}
		if (jmsProviderUrl!=null){
			this.jmsProviderUrl=jmsProviderUrl;
		}
		if (recoveryTime!=null){
			// A value that is not a whole number makes parseInt throw NumberFormatException out of
			// init.
			this.recoveryTime=Integer.parseInt(recoveryTime);
		}
		if (httpServerString!=null){
			this.httpServerString=httpServerString;			
		}
	}

  public void start(){
		try {
			// Either exception starts a separate thread for the retry loop, so start returns
			// without waiting out recoveryTime.
			this.startJMS();
		}
		catch (NamingException e){
			MilevoLog.logError(this,"NAMING EXCEPTION OCCURRED IN LOOK UP CONNECTION FACTORY AND TOPIC: " + e.toString());
			Thread t = new Thread (){
				public void run(){
					retryRecovery();
				}
			};
			t.start();
		}
		catch (JMSException x) {
			MilevoLog.logError(this,"JMS EXCEPTION OCCURRED IN JMS INITIALIZATION: " + x.toString());
			Thread t = new Thread (){
				public void run(){
					retryRecovery();
				}
			};
			t.start();
		}
	}

  public void doStopService() {
	  try {
		  // A failure while closing is only logged; the service still stops.
		  this.stopJMS();
	  }
	  catch (JMSException x) {
		  MilevoLog.logError(this,"JMS EXCEPTION OCCURRED IN JMS CLOSING: " + x.toString());
	  }
  }
  
	private void startJMS() throws JMSException, NamingException {
		MilevoLog.logInfo(this,"Starting JMS initialization.");
		// Returns without throwing when no URL is set, so start launches no retry loop and
		// jmsActive stays false.
		if (jmsProviderUrl == null){
			MilevoLog.logError(this,"JMS PROVIDER URL NOT CONFIGURATED!!! ");
			return;
		}
		this.jndiContext = null;
		String initialContextFactory = "com.sun.jndi.fscontext.RefFSContextFactory";
		MilevoLog.logDebug(this,"Retrieving the JMS context with providerUrl  ["
				+ jmsProviderUrl + "] and initialContextFactory ["
				+ initialContextFactory + "]");
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		env.put(Context.PROVIDER_URL, jmsProviderUrl);
		// File-system JNDI: jmsProviderUrl names the store that holds the factory and topic
		// bindings.
		jndiContext = new InitialContext(env);
		
		//retrieve the topicConnectionfactory jms connection facotry
		String factoryName = "TopicConnectionFactory";
		MilevoLog.logDebug(this,"Looking up topicConnectionFactory [" + factoryName + "]");
		topicConnectionFactory = (TopicConnectionFactory) jndiContext
				.lookup(factoryName);
		// topic
		MilevoLog.logDebug(this,"Looking up topic [" + getTopicName() + "]");
		topic = (Topic) jndiContext.lookup(getTopicName());
		// creo la connection e la session
		MilevoLog.logDebug(this,"Creating topicConnectionFactory and topicSession");
		topicConnection = topicConnectionFactory
				.createTopicConnection();
		// Non-transacted session with automatic acknowledgement; the publisher and the subscriber
		// below share it.
		topicSession = topicConnection.createTopicSession(
				false, Session.AUTO_ACKNOWLEDGE);
		// creo il publisher
		MilevoLog.logDebug(this,"Creating topicPublisher for topic [" + getTopicName() + "]");
		topicPublisher = topicSession
				.createPublisher(topic);
		// i messaggi del topic arrivano a onMessage, che li passa ai jmsListeners
		topicSession.createSubscriber(topic).setMessageListener(this);
		//start connection and set exception listener
		topicConnection.start();

		// From here on, connection failures are reported to onException, which starts the retry
		// loop.
		topicConnection.setExceptionListener(this);
		
		// Set last, so jmsActive is true only when every step above succeeded.
		jmsActive = true;
		MilevoLog.logInfo(this,"JMS initialization finished.");
	}

	private void stopJMS() throws JMSException{
		if (topicConnection!=null){
			try {
				topicConnection.stop();
				// If stop or either close throws, the finally block still marks JMS inactive and
				// closes the connection, and the exception then reaches the caller.
				if (topicPublisher!=null) topicPublisher.close();
				if (topicSession!=null) topicSession.close();
			}
			finally {
				jmsActive=false;
				topicConnection.close();
			}
		}
	}

	/**
	 * Questo metodo pubblica un messaggio via JMS
	 * @param subject
	 * @param data
	 */
	public void publishTextMessage(String subject,String data){
		// Does nothing until startJMS has created the session; JMS errors are logged, not thrown.
		if(topicSession != null) {
			try{
				TextMessage message = topicSession.createTextMessage();
				// Subject, data and this publisher's id travel as string properties; the text body
				// repeats subject and data for reading.
				message.setStringProperty(JMSUtility.SUBJECT_PROPERTY, subject);
				message.setStringProperty(JMSUtility.DATA_PROPERTY, data);
				message.setStringProperty(JMSUtility.PUBLISHER_ID_PROPERTY, getPublisherId());
				message.setText("New message with subject ["+subject+"] and data ["+data+"]");
				
			 	topicPublisher.publish(message);
			}
			catch (JMSException e) {
				MilevoLog.logError(this,"Exception occurred in publishMessage: "+e.toString());
			}
		}
	}
	
	/*****************************************************************
	 * 
	 * @param data
	 */
	public void publishObjectMessage( Serializable data){
		if(topicSession != null) {
			try{
				ObjectMessage message = topicSession.createObjectMessage(data);
				// The class name goes in the object-type property. A null data throws
				// NullPointerException at getClass, which the catch logs like any other exception.
				message.setStringProperty(JMSUtility.OBJ_TYPE_PROPERTY, data.getClass().getName());
			 	topicPublisher.publish(message);
			}
			catch (Exception e) {
				MilevoLog.logError(this,"Exception occurred in publishMessage: "+e.toString());
			}
		}
	}
	
	/******************************************************************************************************
	 * 
	 * @param obj
	 * @param fieldsToPublish
	 * @exception JMSException
	 */
	public void publishMapMessage(JMSObject obj,String[] fieldsToPublish) throws JMSException{
		if(topicSession != null) {
			// Unlike the other publish methods, JMS errors go to the caller; the cast needs
			// writeToJMS to return a MapMessage.
			MapMessage m= (MapMessage)obj.writeToJMS(topicSession,fieldsToPublish);
			topicPublisher.publish(m);
		}
	}
	
	
	public void onMessage(Message message) {
		// Listeners run in array order on the delivering thread; the subscriber sits on the same
		// topic as the publisher, so messages published here arrive here too.
		for( int i=0; i < jmsListeners.length; i++){
			jmsListeners[i].onMessage(message,getPublisherId());
		}
	}

	public int recovery(){
		MilevoLog.logInfo(this,"Recovering "+getJmsProviderUrl());
		int result=-1;
		try {
			// When JMS is still active nothing is rebuilt and 0 is returned anyway; otherwise
			// whatever remains is closed, with close errors only logged, and everything is built
			// again.
			if (!jmsActive){
				try {
					this.stopJMS();
				}
				catch (JMSException x) {
					MilevoLog.logError(this,"JMS EXCEPTION OCCURRED IN JMS CLOSING: " + x.toString());
				}
				this.startJMS();
				MilevoLog.logInfo(this,"Successfull recovery end to "+getJmsProviderUrl());
			}
			// Also reached when startJMS returned early for a missing provider URL, so 0 then does
			// not mean JMS is active.
			result=0;
		}
		catch (NamingException e){
			MilevoLog.logError(this,"NAMING EXCEPTION OCCURRED IN JMS RECOVERY: " + e.toString());
		}
		catch (JMSException x) {
			MilevoLog.logError(this,"JMS EXCEPTION OCCURRED IN JMS RECOVERY: " + x.toString());
		}
		// 0 on success, -1 when a lookup or JMS setup step threw.
		return result;
	}
	
	
	private void retryRecovery(){
		if (recovering) return;
		recovering=true;
		MilevoLog.logInfo(this,"Start recovery loop with recoveryTime " + recoveryTime);
		boolean retry=true;
		do{
			try{
				// Sleeps before the first attempt, so with the default the first retry comes
				// 900000 ms after the failure.
				Thread.currentThread().sleep(recoveryTime);
			}
			catch(InterruptedException ix){
				ix.printStackTrace();
				return;
		  }
			int result = recovery();
			// Each failed attempt costs another full recoveryTime before the next one.
			if (result==0){
				retry=false;
				recovering=false;
			}
		} while (retry);
	}

	public void onException(JMSException je) {
		// Marks JMS inactive so recovery rebuilds it, then runs the retry loop on the thread that
		// delivered this exception until recovery succeeds.
		jmsActive=false;
		MilevoLog.logError(this,"SEVERE JMS EXCEPTION OCCURRED: " + je.toString());
		String body=je.toString() + " \n\n"+"Starting recovery on "+getName()+" with recovery time (ms) "+recoveryTime;
		retryRecovery();
	}
	
	
	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getJmsRestartTime() {
		return jmsRestartTime;
	}

	public void setJmsRestartTime(String jmsRestartTime) {
		this.jmsRestartTime = jmsRestartTime;
	}

	public int getRecoveryTime() {
		return recoveryTime;
	}

	public void setRecoveryTime(int recoveryTime) {
		this.recoveryTime = recoveryTime;
	}

	public Listener[] getJmsListeners() {
		return jmsListeners;
	}

	public void setJmsListeners(Listener[] jmsListeners) {
		this.jmsListeners = jmsListeners;
	}

	public SavingSessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SavingSessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public HttpRequestServer getHttpServer() {
		return httpServer;
	}

	public void setHttpServer(HttpRequestServer httpServer) {
		this.httpServer = httpServer;
	}

	/**
	 * True between a completed startJMS and the next stopJMS or onException.
	 */
	public boolean getJmsActive() {
		return jmsActive;
	}
	public boolean getRecovering() {
		return recovering;
	}
	
	
	public String getPublisherId() {
		return publisherId;
	}

	public String getJmsProviderUrl() {
		return jmsProviderUrl;
	}

	public void setJmsProviderUrl(String jmsProviderUrl) {
		this.jmsProviderUrl = jmsProviderUrl;
	}
	
	public String getHttpServerString() {
		return httpServerString;
	}

	public EmailListener[] getEmailListeners() {
		return emailListeners;
	}

	public void setEmailListeners(EmailListener[] emailListeners) {
		this.emailListeners = emailListeners;
	}

	public String[] getEmailRecipients() {
		return emailRecipients;
	}

	public void setEmailRecipients(String[] emailRecipients) {
		this.emailRecipients = emailRecipients;
	}

	/**
	 * Exposes the service's debug logging setting as a bean property.
	 */
	public boolean getLogDebug() {
		return this.isLoggingDebug();
	}
	
}
