/*
 * Sends remote method calls to other nodes over a JMS topic, and runs the calls it receives from
 * that topic on Nucleus components. broadcast and multicast publish an ObjectMessage whose body is
 * the argument array and whose string properties carry sender id, bean path, method name, call
 * type and, for multicasts, the recipient list. The same topic is subscribed in initialize, so
 * onMessage_0 also receives this node's own messages; senderId is only logged. It filters
 * multicasts by this node's upper-cased id, applies the optional SecurityLock, resolves the bean
 * and invokes the method through JobUnit. A connection failure reaches onException, which starts a
 * JMSRecoveryThread that tears down and rebuilds the connection while senders wait up to ten
 * seconds for it.
 */
package it.milevo.net.icomm.app;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import it.milevo.net.icomm.IComm;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.SecurityLock;
import it.milevo.util.asyncjobs.JobUnit;
import it.milevo.util.logging.LoggingService;

import java.util.Hashtable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Acts as sender through IComm, as receiver through MessageListener and as watcher of the
 * connection through ExceptionListener.
 */
public class IWJmsDynIComm extends GenericService implements IComm,
		MessageListener, ExceptionListener {
	/**
	 * Stored upper-cased by setId so that it matches the upper-cased recipient string in
	 * onMessage_0.
	 */
	String id;
	/**
	 * JNDI name of the connection factory; the setter rejects null or blank values, so this
	 * default stays unless a valid name replaces it.
	 */
	private String topicConnectionFactory = "TopicConnectionFactory";
	private String initialContextFactory;
	String providerURL;
	private boolean started;

	private String topicName;
	private TopicConnection topicConnection;
	private TopicSession topicSession;
	private Topic topic;
	private MessageProducer producer;
	private TopicPublisher topicPublisher = null;
	/**
	 * Static, so every instance shares the value read by the last doStartService; the recovery
	 * thread checks it again before reconnecting.
	 */
	private static String enableJMS;
	/**
	 * Optional; when null, every well-formed message goes on to bean resolution.
	 */
	SecurityLock securityLock;

	/**
	 * Publishes a call that every subscriber of the topic will run, this node included.
	 */
	public void broadcast(String remoteObjectId, String methodName, Object[] args)
			throws IWException {
		if (LoggingService.getDefaultLogger().isLoggingDebug() && this.isLoggingDebug())
			internalLogDebug("Jms Broadcast request: [remoteObjectId:"
					+ remoteObjectId + "][methodName:" + methodName + "][args:"
					+ DataTools.arrayToString(args) + "][currentThread:"
					+ Thread.currentThread() + "]");
		try {
			// join returns after at most 10 seconds even if recovery is still running; the started
			// check below decides whether sending goes ahead.
			if (isRecovering())
				jmsRecoveryThread.join(10000L);
			if (!isStarted())
				throw new IWException("IWJmsDynIComm non inizializzato!", 111000);
		} catch (Exception e) {
			internalLogError(e);
			if (!isStarted())
				throw new IWException("broadcast error[0]", 111000, e);
		}
		try {
			// Each call opens its own non-transacted session and publisher rather than sharing the
			// listener's session.
			TopicSession topicSessionCMM = topicConnection.createTopicSession(false,
					TopicSession.AUTO_ACKNOWLEDGE);
			// The argument array travels as the message body, so every argument must be
			// serializable for the provider to send it.
			ObjectMessage msg = topicSessionCMM.createObjectMessage(args);
			msg.setStringProperty("IW_SENDER_ID", getId());
			msg.setStringProperty("IW_BEAN", remoteObjectId);
			msg.setStringProperty("IW_METHOD", methodName);
			msg.setStringProperty("IW_TYPE", "IW_BROADCAST_CALL");
			TopicPublisher topicPublisherCMM = topicSessionCMM.createPublisher(topic);
			topicPublisherCMM.publish(msg);
			if (LoggingService.getDefaultLogger().isLoggingDebug()&& this.isLoggingDebug())
				internalLogDebug("Jms Broadcast request done. [currentThread:"
						+ Thread.currentThread() + "]");
			topicSessionCMM.close();
		} catch (JMSException jmse) {
			internalLogError(jmse);
			throw new IWException("broadcast error", 111000, jmse);
		}
	}

	/**
	 * Like broadcast, but only nodes whose id appears in remoteIds run the call.
	 */
	public void multicast(String remoteIds[], String remoteObjectId,
			String methodName, Object args[]) throws IWException {
		if (LoggingService.getDefaultLogger().isLoggingDebug()&& this.isLoggingDebug())
			internalLogDebug("Jms MultiCast request: [remoteIds:"
					+ DataTools.arrayToString(remoteIds) + "][remoteObjectId:"
					+ remoteObjectId + "][methodName:" + methodName + "][args:"
					+ DataTools.arrayToString(args) + "][currentThread:"
					+ Thread.currentThread() + "]");
		try {
			if (isRecovering())
				jmsRecoveryThread.join(10000L);
			if (!isStarted())
				throw new IWException("IWJmsDynIComm non inizializzato!", 111000);
		} catch (Exception e) {
			internalLogError(e);
			if (!isStarted())
				throw new IWException("multicast error[0]", 111000, e);
		}
		try {
			// The message is still published, but with a null or empty list the recipient string
			// is empty and no receiver matches it.
			if (remoteIds == null || remoteIds.length == 0)
				internalLogWarning("Called Multicast with empty remoteIs!");
			TopicSession topicSessionCMM = topicConnection.createTopicSession(false,
					TopicSession.AUTO_ACKNOWLEDGE);
			ObjectMessage msg = topicSessionCMM.createObjectMessage(args);
			msg.setStringProperty("IW_SENDER_ID", getId());
			msg.setStringProperty("IW_BEAN", remoteObjectId);
			msg.setStringProperty("IW_METHOD", methodName);
			msg.setStringProperty("IW_TYPE", "IW_MULTICAST_CALL");
			// Wraps each id in brackets, so {"node1", "NODE2"} becomes "[node1][NODE2]"; receivers
			// upper-case this string before matching, so case does not matter.
			String ids = "";
			if (remoteIds != null)
				for (int i = 0; i < remoteIds.length; i++)
					ids += (new StringBuilder("[")).append(remoteIds[i]).append("]")
							.toString();

			msg.setStringProperty("IW_RECIPIENTS_IDS", ids);
			topicSessionCMM.createPublisher(topic).publish(msg);
			if (LoggingService.getDefaultLogger().isLoggingDebug()&& this.isLoggingDebug())
				internalLogDebug("Jms MultiCast request done. [currentThread:"
						+ Thread.currentThread() + "]");
			topicSessionCMM.close();
		} catch (JMSException jmse) {
			internalLogError(jmse);
			throw new IWException("multicast error", 111000, jmse);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * started becomes true only if initialize returns normally; any failure is logged and
	 * swallowed, so the service runs with isStarted false and the send methods throw.
	 */
	public void doStartService() throws ServiceException {
		super.doStartService();
		try {
			enableJMS = System.getProperty("enableJMS");
			if ("si".equals(enableJMS)) {
				initialize();
				started = true;
			}
		} catch (Exception e) {
			internalLogError(e);
		}
	}

	public void doStopService() throws ServiceException {
		// Cleared first so that a running recovery thread exits at its next check instead of
		// reconnecting.
		started = false;
		try {
			terminate();
		} catch (Exception e) {
			internalLogError(e);
		}
		super.doStopService();
	}

	/**
	 * Checks that four settings are present, then looks up the topic and factory in JNDI and
	 * builds the connection, session, publisher and subscriber.
	 */
	public void initialize() throws Exception {
		Context jndiContext = null;
		TopicConnectionFactory cf = null;
		if (providerURL == null) {
			LoggingService.getDefaultLogger().logError(this,
					"providerURL non impostato");
			throw new IWException("providerURL non impostato", 111000);
		}
		if (topicName == null) {
			LoggingService.getDefaultLogger().logError(this,
					"topicName non impostato");
			throw new IWException("topicName non impostato", 111000);
		}
		if (initialContextFactory == null) {
			LoggingService.getDefaultLogger().logError(this,
					"initialContextFactory non impostato");
			throw new IWException("initialContextFactory non impostato", 111000);
		}
		if (topicConnectionFactory == null) {
			LoggingService.getDefaultLogger().logError(this,
					"topicConnectionFactory non impostato");
			throw new IWException("topicConnectionFactory non impostato", 111000);
		}
		
			internalLogInfo("Starting IWJmsICOMM - ");
			internalLogInfo("providerURL: " + providerURL);
			internalLogInfo((new StringBuilder("initialContextFactory: "))
					.append(initialContextFactory).toString());
			internalLogInfo((new StringBuilder("topicConnectionFactory: "))
					.append(topicConnectionFactory).toString());
			internalLogInfo((new StringBuilder("topicName: ")).append(topicName)
					.toString());
		
		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", initialContextFactory);
		env.put("java.naming.provider.url", providerURL);
		jndiContext = new InitialContext(env);
		// topicName is a JNDI name, not a provider-level topic name.
		topic = (Topic) jndiContext.lookup(topicName);
		cf = (TopicConnectionFactory) jndiContext.lookup(topicConnectionFactory);
		topicConnection = cf.createTopicConnection();
		topicSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
		producer = topicSession.createProducer(topic);
		topicPublisher = topicSession.createPublisher(topic);
		TopicSubscriber subscriber = topicSession.createSubscriber(topic);
		// Messages go to onMessage on the provider's delivery thread once the connection is
		// started.
		subscriber.setMessageListener(this);
		// Connection failures are reported to onException, which drives recovery.
		topicConnection.setExceptionListener(this);
		// Delivery starts only here, after listener and exception listener are in place.
		topicConnection.start();
		// Only the naming context is closed; the topic and connection obtained from it stay in
		// use.
		jndiContext.close();
	}

	/**
	 * Returns at once if no connection was ever created; the finally block closes the connection
	 * even when stop or session close throws.
	 */
	protected void terminate() throws JMSException {
		if (topicConnection == null)
			return;
		try {
			topicConnection.stop();
			topicSession.close();
		} finally {
			topicConnection.close();
		}
	}

	/**
	 * Any JMSException raised while reading the message is logged here; the listener method itself
	 * throws nothing.
	 */
	public void onMessage(Message msg) {
		try {
			onMessage_0(msg);
		} catch (JMSException jmse) {
			internalLogError(jmse);
		}
	}

	/**
	 * Validates the message, decides whether this node is a recipient, then invokes the named
	 * method on the resolved bean.
	 */
	void onMessage_0(Message msg) throws JMSException {
		if (!(msg instanceof ObjectMessage)) {
			internalLogError((new StringBuilder("Received invalid JMS Message "))
					.append(msg).toString());
			return;
		}
		String senderId = msg.getStringProperty("IW_SENDER_ID");
		String beanPath = msg.getStringProperty("IW_BEAN");
		String methodName = msg.getStringProperty("IW_METHOD");
		String type = msg.getStringProperty("IW_TYPE");
		String recipients = msg.getStringProperty("IW_RECIPIENTS_IDS");
		// The body is expected to be the Object[] that broadcast and multicast set.
		Object args[] = (Object[]) ((ObjectMessage) msg).getObject();
		if (LoggingService.getDefaultLogger().isLoggingDebug() && this.isLoggingDebug()) {
			internalLogDebug((new StringBuilder(
					"Received Object Message - Sender: "))
					.append(senderId)
					.append(" - beanPath: ")
					.append(beanPath)
					.append(" - methodName:")
					.append(methodName)
					.append(" - type: ")
					.append(type)
					.append(" - recipients:")
					.append(recipients)
					.append(" - args: ")
					.append(DataTools.arrayToString(args))
					.toString());
		}
		if (type == null) {
			internalLogError(new StringBuilder("Unknow messageType [").append(type)
					.append("] in: ").append(msg).toString());
			return;
		}
		boolean isBroadCast = true;
		// For id "NODE1" and recipients "[node1][NODE2]", the upper-cased string contains
		// "[NODE1]", so the call proceeds; otherwise it is silently ignored.
		if (type.equals("IW_MULTICAST_CALL")) {
			isBroadCast = false;
			if (recipients == null || getId() == null)
				return;
			if (recipients.toUpperCase().indexOf(
					(new StringBuilder("[")).append(getId()).append("]").toString()) < 0)
				return;
		}else if (!type.equals("IW_BROADCAST_CALL")) {
			internalLogError(new StringBuilder("Unknow messageType [").append(type)
					.append("] in: ").append(msg).toString());
			return;
		}
		if (methodName == null || beanPath == null) {
			internalLogWarning((new StringBuilder("Invalid Object - Sender: "))
					.append(senderId).append(" - beanPath: ")
					.append(beanPath).append(" - methodName:")
					.append(methodName).append(" - type: ").append(type)
					.append(" - recipients:").append(recipients)
					.append(" - args: ").append(DataTools.arrayToString(args))
					.toString());
			return;
		}
		if (securityLock != null) {
			try {
				// checkAccess receives the bean path and method name; an IWException means the
				// call is refused.
				securityLock.checkAccess(new String[] { beanPath, methodName });
			} catch (IWException iwe) {
				internalLogWarning((new StringBuilder("Refused Object - Sender: "))
						.append(senderId).append(" - beanPath: ")
						.append(beanPath).append(" - methodName:")
						.append(methodName).toString());
				return;
			}
		}
		// The true flag lets Nucleus create the component if it is not already available.
		Object dummyBean = Nucleus.getGlobalNucleus().resolveName(beanPath, true);
		if (dummyBean == null) {
			internalLogWarning((new StringBuilder(
					"Unavaialable Object - Sender: "))
					.append(senderId)
					.append(" - beanPath: ")
					.append(beanPath)
					.append(" - methodName:")
					.append(methodName)
					.append(" - type: ")
					.append(type)
					.append(" - recipients:")
					.append(recipients)
					.append(" - args: ")
					.append(DataTools.arrayToString(args))
					.toString());
			return;
		}
		try {
			// A failing call is only logged; with AUTO_ACKNOWLEDGE the message counts as delivered
			// once this method returns, so it is not redelivered.
			JobUnit job = new JobUnit(dummyBean, methodName, args);
			job.callJob();
		} catch (Exception e) {
			internalLogError(e);
		}
	}

	/**
	 * Starts a recovery thread only when none is alive, so repeated failures during recovery do
	 * not start parallel reconnects.
	 */
	public void onException(JMSException jmsException) {
		internalLogError(jmsException);
		if (!isRecovering()) {
			jmsRecoveryThread = new JMSRecoveryThread();
			jmsRecoveryThread.start();
		}
	}

	public boolean isRecovering() {
		return jmsRecoveryThread != null && jmsRecoveryThread.isAlive();
	}

	/**
	 * Replaces a missing id with "<UNKNOWN>" and keeps it, so multicasts always have a non-null id
	 * to match against.
	 */
	public String getId() {
		if (id == null)
			id = "<UNKNOWN>";
		return id;
	}

	public void setId(String id) {
		this.id = id;
		if (id != null)
			this.id = id.toUpperCase();
	}

	Object dummyWait;
	/**
	 * The recovery thread currently in charge; an older thread stops once this field points to a
	 * newer one.
	 */
	JMSRecoveryThread jmsRecoveryThread;
	/**
	 * Milliseconds between reconnect attempts; zero or less makes the recovery loop clear started
	 * after the first failed attempt and exit.
	 */
	long timeBetweenJMSRecovery;
	/**
	 * Counts recovery runs; lastRecoveryRequestAtempts counts attempts in the current run and is
	 * reset under dummySyncFlag.
	 */
	int recoveryRequestCount;
	int lastRecoveryRequestAtempts;
	Object dummySyncFlag;

	public IWJmsDynIComm() {
		topicPublisher = null;
		dummyWait = new Object();
		timeBetweenJMSRecovery = 5000L;
		dummySyncFlag = new Object();
	}

	/**
	 * Loops terminate-then-initialize until one initialize succeeds, the service stops, or a newer
	 * recovery thread takes over.
	 */
	class JMSRecoveryThread extends Thread {
		public void run() {
			synchronized (dummySyncFlag) {
				recoveryRequestCount++;
				lastRecoveryRequestAtempts = 0;
			}
			do {
				// Checked before and after terminate so that a stop or a newer recovery during
				// teardown prevents a reconnect.
				if (!isStarted() || jmsRecoveryThread != this)
					break;
				lastRecoveryRequestAtempts++;
				try {
					internalLogInfo((new StringBuilder("RECOVERY ["))
							.append(getId()).append("]: Terminating current!")
							.toString());
					// Closes the failed connection first, and any error is only logged so that
					// reinitialization is still attempted.
					terminate();
					internalLogInfo((new StringBuilder("RECOVERY ["))
							.append(getId()).append("]: Current terminated!")
							.toString());
				} catch (Exception e) {
					internalLogInfo((new StringBuilder("RECOVERY ["))
							.append(getId())
							.append("]: Current terminated with errors!")
							.toString());
					internalLogError(e);
				}
				if (!isStarted() || jmsRecoveryThread != this)
					break;
				try {
					internalLogInfo((new StringBuilder("RECOVERY ["))
							.append(getId())
							.append("]: Starting Initialization!")
							.toString());
					// With enableJMS not "si" nothing is rebuilt, yet the run reports success and
					// ends.
					if ("si".equals(enableJMS))
						initialize();
					internalLogInfo((new StringBuilder("RECOVERY ["))
							.append(getId())
							.append("]: Initialization terminated!")
							.toString());
					break;
				} catch (Exception e) {
					internalLogInfo((new StringBuilder("RECOVERY ["))
							.append(getId())
							.append("]: Initialization terminated with errors, will try to do it again in ")
							.append(timeBetweenJMSRecovery)
							.append(" seconds! ")
							.toString());
					internalLogError(e);
				}
				try {
					// With the default 5000 the thread sleeps 5 seconds; an interrupt just
					// shortens the wait and the next attempt follows at once.
					if (timeBetweenJMSRecovery > 0L)
						sleep(timeBetweenJMSRecovery);
					else
						started = false;
				} catch (InterruptedException interruptedexception) {
				}
			} while (true);
		}

	}

	/**
	 * Each logging helper writes only when both the default logger and this component have that
	 * level enabled.
	 */
	public void internalLogDebug(String message) {
		if ( LoggingService.getDefaultLogger().isLoggingDebug() && this.isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this,message);
	}

	public void internalLogWarning(String msg) {
		if ( LoggingService.getDefaultLogger().isLoggingWarning()&& this.isLoggingWarning())
			LoggingService.getDefaultLogger().logWarning(this,msg);
	}

	public void internalLogError(String err) {
		if ( LoggingService.getDefaultLogger().isLoggingError()&& this.isLoggingError())
			LoggingService.getDefaultLogger().logError(this,err);
	}

	public void internalLogError(Exception err) {
		if ( LoggingService.getDefaultLogger().isLoggingError()&& this.isLoggingError())
			LoggingService.getDefaultLogger().logError(this,err);
	}

	public void internalLogInfo(String err) {
		if ( LoggingService.getDefaultLogger().isLoggingInfo()&& this.isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this,err);
	}

	public SecurityLock getSecurityLock() {
		return securityLock;
	}

	public void setSecurityLock(SecurityLock securityLock) {
		this.securityLock = securityLock;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	public long getTimeBetweenJMSRecovery() {
		return timeBetweenJMSRecovery;
	}

	/**
	 * The value is used as milliseconds, since it is passed straight to Thread.sleep.
	 */
	public void setTimeBetweenJMSRecovery(long timeBetweenJMSRecovery) {
		this.timeBetweenJMSRecovery = timeBetweenJMSRecovery;
	}

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	/**
	 * A null or blank value is logged as an error and the previous value is kept, so initialize
	 * sees it as missing only if it was never set.
	 */
	public void setInitialContextFactory(String initialContextFactory) {
		internalLogInfo((new StringBuilder("initialContextFactory: "))
				.append(initialContextFactory).toString());
		if (initialContextFactory != null
				&& initialContextFactory.trim().length() > 0)
			this.initialContextFactory = initialContextFactory;
		else
			internalLogError((new StringBuilder("Invalid new 'initialContextFactory': "))
					.append(initialContextFactory).toString());
	}

	public String getTopicConnectionFactory() {
		return topicConnectionFactory;
	}

	/**
	 * A null or blank value is rejected and the current value, the default
	 * "TopicConnectionFactory" at first, stays in place.
	 */
	public void setTopicConnectionFactory(String topicConnectionFactory) {
		internalLogInfo((new StringBuilder("topicConnectionFactory: "))
				.append(topicConnectionFactory).toString());
		if (topicConnectionFactory != null
				&& topicConnectionFactory.trim().length() > 0)
			this.topicConnectionFactory = topicConnectionFactory;
		else
			internalLogError((new StringBuilder("Invalid new 'topicConnectionFactory': "))
					.append(topicConnectionFactory).toString());
	}
}
