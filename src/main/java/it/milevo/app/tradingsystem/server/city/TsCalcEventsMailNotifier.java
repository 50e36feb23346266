/*
 * Sends TsCalc events as mail. start registers this object as a listener on tsCalcNotifier and
 * launches a DoDaJobThread worker. event filters each incoming event and appends it to
 * messageQueue. The worker calls flushMessageQueue, which swaps the queue for a fresh one and
 * builds an XML-like text. It then sends either one mail per event or one grouped mail with
 * per-type counts through MailService. The doDaJob field names the current worker. Replacing that
 * field ends the old worker's loop, and notifying it wakes it from its wait.
 */
package it.milevo.app.tradingsystem.server.city;

import it.milevo.app.tradingsystem.TsCalcListener;
import it.milevo.app.tradingsystem.TsCalcManager;
import it.milevo.app.tradingsystem.TsCalcMonitorInfo;
import it.milevo.app.tradingsystem.TsCalcNotifier;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.mail.MailService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class TsCalcEventsMailNotifier extends HomesFoundations implements TsCalcListener{

	/**
	 * Passed unchanged to sendMail as extra headers.
	 */
	Properties headerProps; //extra headers...
	String dateFormat = "dd/MM/yy HH.mm.ss";
	/**
	 * Built once from dateFormat when the object is created.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
	Vector dummyMQueue = new Vector();
	/**
	 * Appended to by event(). flushMessageQueue replaces the whole Vector rather than clearing it.
	 */
	Vector messageQueue = new Vector();


	String fromAddr;
	String host;
	String[] replyToAddrs;
	String[] toAddrs;
	String[] ccAddrs;
	String[] bccAddrs;
	/**
	 * When eventsFiltered is true, this acts as an allow list. A null or empty list drops every
	 * event.
	 */
	byte[] eventsToFilter;
	boolean eventsFiltered;   //se ci sono eventsi da filtrare, li filtro

	private int errorsCount;
	private int sentMessagesCount;
	private int eventsCount;

	boolean messagesGrouped = true;//One message per event || one message per pause...


	/**
	 * A value above 0 makes the worker flush every that many milliseconds. A value of 0 or less
	 * makes it sleep until event() wakes it.
	 */
	private long inBetweenJobInterval;
	private MailService mailService;
	private TsCalcNotifier tsCalcNotifier;

	//------------------------------
	public void start() throws IWException{
		// Both collaborators are required. A missing one fails with code 111000.
		if (mailService == null || tsCalcNotifier == null){
			String errMsg =  (mailService==null) ?"Servizio mail non impostato!" :
				"TsCalcNotifier non impostato!";
			IWException iwe = new IWException(errMsg, 111000);
			internalLogError(iwe);
			throw iwe;
    }
		tsCalcNotifier.addTsCalcListener(this);
		//reset..... if already in job...
		Object dummy = doDaJob;
		// The new worker is installed before the old one is notified. The old worker wakes, finds
		// doDaJob is no longer itself, and exits.
		doDaJob = new DoDaJobThread();
		if (dummy != null){  
			synchronized (dummy){
				dummy.notify();  
      }  
    }
		doDaJob.start();
  }
  //------------------------------
	public void stop() throws IWException {
		// Notifies the current worker, then replaces doDaJob with a thread that is never started.
		// This breaks the old worker's loop condition.
		if (tsCalcNotifier != null)tsCalcNotifier.removeTsCalcListener(this);
		Object dummy = doDaJob;
		if (dummy != null){  
			synchronized (dummy){
				dummy.notify();  
      }    
    }
		doDaJob = new DoDaJobThread();    //reset...
  }
  //-------------------------
	public void event(byte eventType, TsCalcManager tsCalcManager,  TsCalcMonitorInfo info, Object result){
		// Gli eventi di salvataggio non si notificano.
		// Se il filtro e' attivo, tutti quelli che non ci sono nella lista sono FILTRATI
		if (eventType == 9) return;
		// Example: eventsToFilter {6, 8} with event type 5. The loop ends with i == 2, so the
		// event is dropped.
		if (eventsFiltered){

			if (eventsToFilter == null || eventsToFilter.length == 0)return;
			int i = 0;
			for (i = 0;i < eventsToFilter.length; i++){
				if (eventsToFilter[i] == eventType)break;

      }
			if (i >= eventsToFilter.length){
				return;
      }
    }
		//mettiamolo in coda...
		messageQueue.add(new DummyMessage(eventType, 
				info == null ? "?" : info.getId() + "",
						DataTools.arrayToString(result), 
						System.currentTimeMillis() ,
						info == null ? "?" : DataTools.arrayToString(info.getMonitorArgs()),
								info == null ? "?" : DataTools.arrayToString(info.getRefId()))); 
		//senza intervallo sveglio subito il job
		if (inBetweenJobInterval <= 0){
			synchronized (doDaJob){
				doDaJob.notify();  
      }
    }

  }
  //---------------------------------------------------
	public void flushMessageQueue(){

		// The batch is detached and a fresh Vector installed. Events arriving while mail is being
		// sent go into the next batch.
		Vector yoQueue = messageQueue;

		if (yoQueue.isEmpty())return;
		messageQueue = new Vector();
		// Copied locally so a concurrent setMessagesGrouped cannot switch modes halfway through a
		// batch.
		boolean messagesGrouped = this.messagesGrouped;

		String text = "";
		int msgCnt = 0;
		int startedCnt = 0;
		int stoppedCnt = 0;
		int scuccessCnt = 0;
		int pendingInvalidationsCnt = 0;
		int errCnt = 0;
		int pausedCnt = 0;
		int timeOutCnt = 0;
		int unknownCnt = 0;
		int resumedCnt = 0;
		for (int i = 0; i < yoQueue.size(); i++){
			eventsCount++;
			msgCnt ++;
			DummyMessage dm = (DummyMessage)yoQueue.elementAt(i);
			String dummy = "Unknown";

			// Types 1, 4 and 9 are labelled but counted only in Tot. Types outside 1–11 are
			// labelled "Unknown" and counted as Boh. Type 8 counts as Invalid and type 6 as Ok.
			switch (dm.eventType){
			case 3:
				dummy = "Paused";
				pausedCnt ++;
				break;

			case 10:
				dummy = "Resumed";
				resumedCnt ++;
				break;

			case 8:
				dummy = "Invalidated";
				errCnt ++;
				break;

			case 11:
				dummy = "PendingInvalidation";
				pendingInvalidationsCnt ++;
				break;

			case 6:
				dummy = "Event";
				scuccessCnt ++;
				break;

			case 4:
				dummy = "Stopping";
				break;

			case 5:
				dummy = "Stopped";
				stoppedCnt ++;
				break;

			case 1:
				dummy = "Starting";
				break;

			case 2:
				dummy = "Started";
				startedCnt ++;
				break;

			case 7:
				dummy = "Timeout";
				timeOutCnt ++;
				break;
			case 9:
				dummy = "Save";
				break;
			default: unknownCnt ++;
			break;
      }      

			// In per-event mode the text is reset, so each mail holds a single TsCalcEvent
			// element.
			if (!messagesGrouped)
				text = "";
			String formattedDate = "?";
			try {
				// A negative time, or a formatting failure, leaves "?".
				if (dm.time >= 0)formattedDate = dateFormatter.format(new Date(dm.time));
      }catch (Exception nodate){
      }
			String link = "http://" + host + "/test/tscalculator/admin/show_full_tree_0.jhtml?type=tree&showXml=true&monitorId=" + dm.monitorId + "&showItems=true&showConfig=true";

			text +="\n\t<TsCalcEvent monitorId=\"" + dm.monitorId + 
					"\" refId=\""+ dm.refId+
					"\" eventType=\""+ dummy +
					"\" eventTypeId=\""+ dm.eventType +
					"\" time=\""+dm.time +
					"\" formattedTime=\""+ formattedDate +
					"\" >\n";

			text += "<TsCalcAdminMonitorLink>" + link + "</TsCalcAdminMonitorLink>\n";
			text += "\t\t<EventInfo><![CDATA["+ (dm.result == null ? "Niente da dichiarare" : dm.result) + "]]></EventInfo>\n";
			text += "\t\t<MonitorArgs><![CDATA[\n"+ dm.info+ "\n]]>\n</MonitorArgs>\n";
			text += "\t</TsCalcEvent>\n";

			if (!messagesGrouped){            
				String subject = "TsCalc Event Notification: [MonitorId: " +dm.monitorId + 
						"][EventType: "+ dummy + "-" + dm.eventType +")]";
				//Manda il messaggio singolo...
				sendMsg(subject,
						"<TsCalcEventsNotifier>\n"+
								text +
								"\n</TsCalcEventsNotifier>\n");  
      }
    }

		// Example: a grouped batch of events 6, 6 and 8 gives a subject starting with
		// "[Tot:3][Invalid:1][PendInvalid:0][Ok:2]".
		if (messagesGrouped){            
			String subject = "TsCalc Event Notification: "+
					"[Tot:" + msgCnt + "]" + 
					"[Invalid:" + errCnt + "]" + 
					"[PendInvalid:" + pendingInvalidationsCnt + "]" + 
					"[Ok:" + scuccessCnt + "]" + 
					"[Timeout:" + timeOutCnt + "]" + 
					"[Boh:" + unknownCnt + "]" + 
					"[Start:" + startedCnt + "]" + 
					"[Stop:" + stoppedCnt + "]" + 
					"[Pause:" + pausedCnt + "]" + 
					"[Resume:" + resumedCnt + "]";
			sendMsg(subject,
					"<TsCalcEventsNotifier" +

							" totalEventsCount=\"" + msgCnt + "\"" + 
							" invalidatedEventCount=\"" + errCnt + "\"" + 
							" perndingInvalidationsEventCount=\"" + pendingInvalidationsCnt + "\"" + 
							" okEventsCount=\"" + scuccessCnt + "\"" + 
							" timeoutEventsCount=\"" + timeOutCnt + "\"" + 
							" unknownEventsCount=\"" + unknownCnt + "\"" + 
							" startedEventsCount=\"" + startedCnt + "\"" + 
							" stoppedEventsCount=\"" + stoppedCnt + "\"" + 
							" pausedEventsCount=\"" + pausedCnt + "\"" + 
							" resumedEventsCount=\"" + resumedCnt + "\"" + 
							">\n"+
							text +
							"\n</TsCalcEventsNotifier>\n");          
    }
  }

	//--------------------------------------
	void sendMsg(String subject, String text){
		try {
			// Only an IWException counts as an error here. Any other exception propagates to the
			// worker, which logs it and increments errorsCount.
			mailService.sendMail(fromAddr,replyToAddrs, toAddrs, ccAddrs, bccAddrs, subject, headerProps,text, null);
			sentMessagesCount ++;
    } catch (IWException iwe){
			errorsCount ++;
			internalLogError("Problem to notify event by mail:" + text);
    }
  }
	//---------------------------------------------------      
	public boolean isStillAlive(){
		// Reports the Nucleus running state, not whether the worker thread is alive.
		return isRunning();
  }
	//--------------------------------
	public String [] getReplyToAddress() {return replyToAddrs;   }
	public void setReplyToAddress(String replyToAddress[]) {this.replyToAddrs = replyToAddress;}
	//------------------------------
	public String []getToAddress() {return toAddrs; }
	public void setToAddress(String toAddrs[]) {this.toAddrs = toAddrs; }
	public String []getCcAddress() {return ccAddrs; }
	public void setCcAddress(String ccAddrs[]) {this.ccAddrs = ccAddrs; }
	public String [] getBccAddress() {return bccAddrs; }
	public void setBccAddress(String bccAddrs[]) {this.bccAddrs = bccAddrs; }
  //--------------------------------
	public byte [] getEventsToFilter() {return eventsToFilter; }
	public void setEventsToFilter(byte eventsToFilter[]) {this.eventsToFilter = eventsToFilter; }

	public boolean isEventsFiltered() {return eventsFiltered; }
	public void setEventsFiltered(boolean eventsFiltered) {this.eventsFiltered = eventsFiltered; }

	public boolean isMessagesGrouped() {return messagesGrouped;}
	public void setMessagesGrouped(boolean messagesGrouped) {this.messagesGrouped = messagesGrouped;}

	public long getInBetweenJobInterval() { return inBetweenJobInterval;}
	public void setInBetweenJobInterval(long inBetweenJobInterval) {
		this.inBetweenJobInterval = inBetweenJobInterval;
		// Wakes the worker so the new interval takes effect now, instead of after the current wait
		// ends.
		if (doDaJob != null){
			synchronized (doDaJob){doDaJob.notify();}
    }
  }

	public MailService getMailService(){return mailService;}
	public void setMailService(MailService mailService){this.mailService = mailService;}

	public TsCalcNotifier getTsCalcNotifier(){return tsCalcNotifier;}
	public void setTsCalcNotifier(TsCalcNotifier tsCalcNotifier){this.tsCalcNotifier = tsCalcNotifier;}

	//------------------
	public String getFromAddress() {return fromAddr; };
	public void setFromAddress(String fromAddr){this.fromAddr = fromAddr;}
	public int getErrorsCount() {return errorsCount;}
	public int getSentMessagesCount() {return sentMessagesCount; }
	public int getEventsCount() {return eventsCount;}
	public String getHost() {return host;}
	public void setHost(String host){ this.host = host;}
	Thread doDaJob;
	public Properties getHeaderProperties() {return headerProps;   }
	public void setHeaderProperties(Properties props){this.headerProps = props;}

	class DoDaJobThread extends Thread{
		public void run(){                   
			internalLogInfo("Starting doDaJob... [" + this + "]");
			// gira finche' non viene sostituito da un altro job
			while (doDaJob != null && doDaJob == this) {
				try {
					flushMessageQueue();
				} catch (Exception e){
					internalLogError(e);
					errorsCount ++;
				}
				try {
					synchronized (this){
						// With no interval it waits only when the queue is empty. Events queued
						// during a flush are therefore sent straight away, without a wake-up.
						if (inBetweenJobInterval > 0)wait(inBetweenJobInterval);
						else if (messageQueue.isEmpty()) wait(0);
          }
				} catch (InterruptedException ie) {
					// An interrupt is just logged, and the loop checks again.
					internalLogDebug(ie.getMessage());
				}
			}
			internalLogInfo("Stopping doDaJob... [" + this + "]");
		}
	}

	/**
	 * info holds the monitor arguments as a string.
	 */
	class DummyMessage{
		public byte eventType;
		public String result;
		public String monitorId;
		public String info;
		public long time;
		public String refId;

		public DummyMessage(byte eventType_, String monitorId_ , String result_, long time_, 
				String monitorArgs, String refId){
			eventType = eventType_; monitorId  = monitorId_; result = result_; time = time_;
			info = monitorArgs; this.refId = refId;
     }
  }

	/**
	 * Counts only events not yet taken by a flush.
	 */
	public int getEventsInQueueCount() { return messageQueue.size();}
}
