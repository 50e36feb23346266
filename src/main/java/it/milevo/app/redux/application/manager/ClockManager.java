/*
 * Keeps a client-side estimate of the server clock by timing one call to the application's
 * server-time method and adding half the measured round trip, then stores the gap to the local
 * clock as an offset. A background thread reads that estimate about once per second when clock
 * windows are registered, pushes it to each window, and checks the personal alarms keyed by
 * "hour.minute". Alarms are loaded from the initialization info into a hashtable. An inner adviser
 * class edits that table and writes it back as a string array. A due alarm starts a short-lived
 * thread that opens an options message window at most once per 23 hours. Registering a window
 * wakes the background thread from its idle wait.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.charting.application.ServerTimeI;
import it.milevo.app.redux.application.AllarmsClockOptionsMessageWindow;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ClockWindow;
import it.milevo.app.redux.application.MessageWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ClockConfiguration;
import it.milevo.app.redux.application.bean.InitializationInfo;
import it.milevo.app.redux.application.bean.PersonalAllarm;
import it.milevo.app.redux.application.config.ClockAllarmsOptionsWindow;
import it.milevo.app.redux.util.TimeInterfaceI;
import it.milevo.app.redux.util.WriteAndDeleteI;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.applet.AudioClip;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class ClockManager implements TimeInterfaceI, ServerTimeI {
	
	protected Application appl;	

	AudioClip allarmAC;
	
	///margine di sincronizzazione
	public static final int MARGIN_OF_SYNCHRONIZATION = 1000;
	
	///intervallo di aggiornamento
	public static final int UPDATE_INTERVAL = 1000;
	
	/// intervallo tra due recuperi dell'ora dal server
	public static final int TIME_BETWEEN_SYNCRONIZATIONS = 15*60*1000; // 15 min
	
	/**
	 * Keyed by hour + "." + minute; setPersonalAllarmsHashTable replaces the whole table, so a
	 * reference obtained earlier from getPersonalAllarms keeps pointing at the old one.
	 */
	protected Hashtable<String, PersonalAllarm> personalAllarms = new Hashtable<String, PersonalAllarm>();

	/**
	 * Shared with InitializationInfo and with each alarm window, and used by the background
	 * thread; all of its reads and writes go straight through to personalAllarms.
	 */
	protected AdviseWhenPersonalAllarmsChange advise;

	protected ClockConfiguration clockConf;
	
	/**
	 * Besides running the loop, this object is the monitor the loop waits on and addClockWindow
	 * notifies.
	 */
	protected PrimeThread primeThread;
	
	ClockAllarmsOptionsWindow clockAllarmsOptionsWindow;
	protected DetachSingleInternalWindowAction clockAllarmsSetupAction; 
	
	/**
	 * A Vector, so single adds and removes from callers are synchronized, while the background
	 * thread walks it with an Enumeration, which does not throw on concurrent change.
	 */
	protected Vector<ClockWindow> clockWindows;
		
	protected ClockAllarmsOptionsWindow clockAllarmsW;
	
	public ClockManager(Application appl) {
		this.appl=appl;

		// Built before the table is loaded because the same instance is handed to
		// InitializationInfo below; if there is no initialization info it holds null.
		advise = new AdviseWhenPersonalAllarmsChange(appl.getInitializationInfo());		
		clockWindows = new Vector<ClockWindow>();
		

        //prendo gli allarmi personali se ci sono
        if ( appl.getInitializationInfo() != null){
			if(appl.getInitializationInfo().getPersonalAllarmsInfo()!=null)		{
				setPersonalAllarmsHashTable(appl.getInitializationInfo().getPersonalAllarmsInfo());
			}else	{
				// With no stored alarms, both the table and the initialization info get an empty
				// array, so later readers see a non-null value.
				setPersonalAllarmsHashTable(new String[0]);
				appl.getInitializationInfo().setAllarmsInfo(new String[0]);
			}			
			appl.getInitializationInfo().setAdviseWhenPersonalAllarmsChange(advise);
        }	
               
		// The thread's constructor performs the first server sync on the calling thread, so
		// building a ClockManager waits for one server round trip.
		primeThread=new PrimeThread(UPDATE_INTERVAL);
		primeThread.start();		
	}	

	
	public void addClockWindow(ClockWindow clockW){
		
		clockWindows.add(clockW);
		
		// If the thread is alive, notify cuts short its wait of up to 10 s so the new window is
		// updated at once. The synchronized block is required because notify needs the monitor.
		// Otherwise a fresh thread is started, which syncs with the server first.
		if (primeThread != null && primeThread.isAlive())	{
			synchronized (primeThread) {
				primeThread.notify(); 
				}
			}
		else	{
			this.primeThread=new PrimeThread(UPDATE_INTERVAL);
			this.primeThread.start();	
			}
	}
	
	public void removeClockWindow(ClockWindow clockW){
		
		// Vector.remove drops only the first element equal to clockW.
		if(clockWindows.contains(clockW))
			 clockWindows.remove(clockW);
	}
	
	@SuppressWarnings("unchecked")
	public void setPersonalAllarmsHashTable(String[] personalAllarmsInfos) {
		this.personalAllarms=new Hashtable();
		
		if (personalAllarmsInfos!=null) {
		    for ( int i = 0; i < personalAllarmsInfos.length; i++ )	{
		    	
			    PersonalAllarm pA = null;
				try	{
					pA = new PersonalAllarm(personalAllarmsInfos[i]);
				}catch (Exception e) {
					System.out.println(">>>>Eccezione in setPersonalAllarmsHashTable, costruzione PersonalAllarm fallita");
					e.printStackTrace();
				}	
			    
			    if (pA != null)
			    	this.personalAllarms.put(pA.getHour()+"."+pA.getMinute(), pA);
		    }
		}
	}

	
	public Hashtable <String , PersonalAllarm> getPersonalAllarms() {
		return this.personalAllarms;
	}
	
	public String[] fromTableToArrayString(){
		// Sized from the table before walking it; element order follows the hashtable's
		// enumeration, which is unspecified.
		String[] array= new String[this.personalAllarms.size()];
		java.util.Enumeration en = this.personalAllarms.elements();
			int i = 0;
			while (en.hasMoreElements()){
			 array[i++]=((PersonalAllarm)en.nextElement()).getParameters();
			}
		return array;
	}

	@Override
	public Long getServerTime() {
		if (primeThread != null && primeThread.isAlive())
			return primeThread.getServerTime(); // restituisce il tempo del server dell'ultima chiamata di update
		else
			return null;	
	}	
	
	@Override
	public Long getRoundTrip() {
		if (primeThread != null && primeThread.isAlive())
			return primeThread.getLastRoundTrip(); // restituisce l'ultima misura di RTT
		else
			return null;
	}	
	 
	private static SimpleDateFormat formatterDate = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss.SSS");
	
	/**
	 * Runs forever; the offset it holds is written by recalcServerTime and read by getServerTime,
	 * which the outer class exposes.
	 */
	class PrimeThread extends Thread {

		/**
		 * Local clock minus estimated server clock. Example: local 10,000 after the call, server
		 * 9,000, round trip 200 gives an adjusted server time of 9,100 and an offset of 900, so
		 * getServerTime returns now - 900.
		 */
		protected long diffOfTimeClientServer;
		protected long minPrime;
		protected long roundTrip;	// RTT misurato all'ultima sincronizzazione
		protected Calendar date;
		/**
		 * Local time of the last successful sync. It stays 0 until one succeeds, so a failed first
		 * sync is retried on the next loop pass.
		 */
		protected long lastServerSyncTime;

		PrimeThread(long minPrime) {
			this.minPrime = minPrime;		
			date= new GregorianCalendar();
			
			// A failure here is only logged and leaves the offset at 0, so server time equals
			// local time until a later sync succeeds.
			try {
				recalcServerTime();
			} catch (IWException e) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}

		public long getServerTime () { // restituisce l'ora di sistema client - delta > ora del server
			return System.currentTimeMillis () - diffOfTimeClientServer;
		}

		public long getLastRoundTrip () { // restituisce l'ultimo valore di RTT
			return roundTrip;
		}

		public void run() {
			long recalculatedServerTime = 0; // recalculatedServerTime è l'ora attuale del server recuperata e aggiustata per l'ultimo RTT disponibile
			long timeBeforeSleep = 0;

			for (;;) {
				long currTime = System.currentTimeMillis ();

				// se l'ultima sincronizzazione con il server e' recente allora uso l'ultimo valore delTempo aggiornato e aggiustato (altrimenti lo aggiorno)
				if (currTime - lastServerSyncTime > TIME_BETWEEN_SYNCRONIZATIONS || currTime - timeBeforeSleep < 0 || currTime - timeBeforeSleep > 20000) { 
					try	{
						recalculatedServerTime = recalcServerTime();
					} catch (IWException e) {
						// On failure the previous offset is kept, so the clock keeps running on
						// the last good estimate.
						recalculatedServerTime = getServerTime (); 
						LoggingService.getDefaultLogger().logError(this, e); 
					}					  
				} else // altrimenti ricalcolo solo il server time con il vecchio RTT
					recalculatedServerTime = getServerTime (); 

		
				// Windows are updated on this background thread with the same time value for all
				// of them.
				if (ClockManager.this.clockWindows.size() >0 ) {
										
					if (LoggingService.getDefaultLogger().isLoggingDebug())
						LoggingService.getDefaultLogger().logDebug(this, "Updating clock windows ...");
					
		    		Enumeration clocksEnum = ClockManager.this.clockWindows.elements();
			        if (ClockManager.this.clockWindows != null  && clocksEnum != null )	    {
			        	while (clocksEnum.hasMoreElements() ) {
			        	    ClockWindow elem= (ClockWindow) clocksEnum.nextElement();
			        	    elem.updateLabels(recalculatedServerTime);
			        		}
			        	}
					}
				
				if (ClockManager.this.advise.size()>0)	{
					
					if (LoggingService.getDefaultLogger().isLoggingDebug()) 
						LoggingService.getDefaultLogger().logDebug(this, "Checking Allarms ...");

					// seleziono la data del server scelta
					date.setTimeInMillis(recalculatedServerTime);
					// Zero-pads to two digits, e.g. 9:05 gives "09" and "05" and the key "09.05",
					// in the calendar's default time zone.
					String h = date.get(Calendar.HOUR_OF_DAY)<10 ? "0"+date.get(Calendar.HOUR_OF_DAY) : ""+date.get(Calendar.HOUR_OF_DAY);
					String m = date.get(Calendar.MINUTE)<10 ? "0"+date.get(Calendar.MINUTE) : ""+date.get(Calendar.MINUTE);			

					// se c'e' un allarme in entrata
					String key = h+"."+m; 

					// The loop visits the same minute many times, up to about 60;
					// AllarmControlThread's 23-hour check lets only the first match open a window.
					if (ClockManager.this.advise.contains(key))	{	
						// attivo il controllo che gestisce l'allarme
						new AllarmControlThread(key).start();	   	
					}
				}

				// Taken after the work of this pass, so the 20 s test above measures the sleep
				// plus the start of the next pass.
				timeBeforeSleep = System.currentTimeMillis ();

				try {
				    // With no windows the loop still runs at least every 10 s, so each alarm
				    // minute is still checked several times.
				    if (ClockManager.this.clockWindows.size() > 0) {	// se ci sono orologi rimango in sospensione per un tempo fisso
					    Thread.sleep (UPDATE_INTERVAL); 
					}
				    else { // altrimenti attendo una notifica per al massimo 10 secondi
						synchronized (ClockManager.this.primeThread) {
							ClockManager.this.primeThread.wait(10000); 									
						}
					}
				} catch (InterruptedException e) {
					// An interrupt is printed and the loop carries on; nothing ends this thread.
					e.printStackTrace();
				}
			}
	}
	
		/**
		 * Assumes the delay is the same in both directions, so half the round trip is added.
		 * Example: t1 = 1,000, server = 5,000, t2 = 1,200 gives a round trip of 200, a server time
		 * of 5,100 and an offset of -3,900. If the server call throws, no field is changed.
		 */
		public long recalcServerTime () throws IWException {
			long currentSystemTime1 = System.currentTimeMillis();	

			// ora del server aggiustata di 1/2RTT
			// recalculatedServerTime dovrebbe corrispondere al momento della presa di lettura del serverTime ma in ogni caso sbaglierei di un semigiro quindi in ogni caso ok
			long serverTime = ClockManager.this.appl.getServerCurrentTimeMillis();

			long currentSystemTime2 = System.currentTimeMillis ();
			this.roundTrip = currentSystemTime2 - currentSystemTime1;

			serverTime += this.roundTrip / 2;
			diffOfTimeClientServer = currentSystemTime2 - serverTime;
			lastServerSyncTime = currentSystemTime2;

			if (LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, "run Round Trip Time = " + (currentSystemTime2 - currentSystemTime1) + " ms");

			return serverTime;
		}	
	} 

	
	//vecchio thread
	class PrimeThreadOld extends Thread {
		
		protected long diffOfTimeClientServer;
		protected long minPrime;
		protected JLabel dateLabel;
		protected JLabel hourLabel;
		protected AllarmControlThread allarmControlThread;
		protected String key;
		protected int cont;
		protected Calendar date;
		protected long previousClientTime ;
		protected long clientTime;
		protected long serverTime=System.currentTimeMillis();
		long currentSystemTime1;
		long currentSystemTime2;
		long roundTrip;
		protected Enumeration clocksEnum;
		protected long previousTime;

		/**
		 * Does the same half-round-trip sync as recalcServerTime, inline. On failure the offset
		 * stays 0 and serverTime keeps the local time it was given at construction.
		 */
		PrimeThreadOld(long minPrime) {
	
			this.minPrime = minPrime;	
			cont = 0;
			
			try {
				date= new GregorianCalendar();
				currentSystemTime1=System.currentTimeMillis();
				serverTime=ClockManager.this.appl.getServerCurrentTimeMillis();
				currentSystemTime2=System.currentTimeMillis();
				roundTrip=currentSystemTime2-currentSystemTime1;
				diffOfTimeClientServer =currentSystemTime2-(serverTime+roundTrip/2);
				serverTime=serverTime+roundTrip/2;
				serverTime=System.currentTimeMillis()-diffOfTimeClientServer;
				if (LoggingService.getDefaultLogger().isLoggingInfo())
					LoggingService.getDefaultLogger().logInfo(this, "PrimeThread Round Trip Time = "+(currentSystemTime2-currentSystemTime1)+ " ms");

			} catch (IWException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				previousClientTime = System.currentTimeMillis();
				date.setTimeInMillis(previousClientTime - diffOfTimeClientServer);
				for (;;) {
					clientTime = System.currentTimeMillis();
					// risincronizza se l'orologio del client ha fatto un salto o dopo molti cicli
					if (Math.abs(clientTime - previousClientTime) > 1300 || cont++ > 900000) {
						cont = 0;
						try {
							currentSystemTime1=System.currentTimeMillis();
							serverTime=ClockManager.this.appl.getServerCurrentTimeMillis();
							currentSystemTime2=System.currentTimeMillis();
							roundTrip=currentSystemTime2-currentSystemTime1;
							diffOfTimeClientServer =currentSystemTime2-(serverTime+roundTrip/2);
							serverTime=serverTime+roundTrip/2;
							serverTime=System.currentTimeMillis()-diffOfTimeClientServer;
							if (LoggingService.getDefaultLogger().isLoggingDebug())
								LoggingService.getDefaultLogger().logDebug(this, "run Round Trip Time = "+(currentSystemTime2-currentSystemTime1)+ " ms");
						} catch (IWException e) {
							e.printStackTrace();
						}
					}
					previousClientTime = clientTime;
					// Sleeps until just after the next multiple of minPrime on the server clock,
					// rounded down to 100 ms. Example: minPrime 1,000 and a remainder of 370 give
					// 650, rounded to 600. A remainder of 930 gives 90, rounded to 0, so there is
					// no sleep.
					long timeToSleep = minPrime - (serverTime) % minPrime + 20;
					long approxTimeToSleep = (timeToSleep  / 100);  // tolgo gli ultimi digits
					approxTimeToSleep *= 100;			            // e li trasformo in 0
					if (approxTimeToSleep > 0)
						Thread.sleep(approxTimeToSleep);		// in questo modo dormo sempre un tempo multiplo di minPrime + u.d.
	
	
					// Recomputed after the sleep so windows and the alarm key use the time after
					// waking.
					serverTime=System.currentTimeMillis()-diffOfTimeClientServer;
	
					//		riaggiorna il valore dell'ora in tutti gli orologi presenti
					clocksEnum = ClockManager.this.clockWindows.elements();
	
					if (ClockManager.this.clockWindows != null  && clocksEnum != null ) {	
						while (clocksEnum.hasMoreElements() ) {
						    ClockWindow elem= (ClockWindow) clocksEnum.nextElement();
						    elem.updateLabels(serverTime);
						}
					}
					date.setTimeInMillis(serverTime);		// seleziono la data del server scelta
					String h = date.get(Calendar.HOUR_OF_DAY)<10 ? "0"+date.get(Calendar.HOUR_OF_DAY) : ""+date.get(Calendar.HOUR_OF_DAY);
					String m = date.get(Calendar.MINUTE)<10 		 ? "0"+date.get(Calendar.MINUTE) : ""+date.get(Calendar.MINUTE);
					key = h+"."+m; // se c'e' un allarme in entrata	
					if (ClockManager.this.advise.contains(key))	{	
						// attivo il controllo che gestisce l'allarme
						new AllarmControlThread(key).start();	   	
					}
				}
			} catch (InterruptedException e) {e.printStackTrace();
			}

		}

		public long getServerTime () { // restituisce l'ora del sistema - delta > ora del server
			return System.currentTimeMillis () - diffOfTimeClientServer;
		}

		public long getLastRoundTrip () { // restituisce l'ultimo valore di RTT
			return roundTrip;
		}

	} 

	class AllarmControlThread extends Thread {
		
		String key;
		
		public AllarmControlThread (String key) {
			this.key = key;
		}

		public void run() {
			
			// Locking on the shared adviser makes the threads started in successive seconds for
			// one key run this check one at a time, so only one of them passes it.
			synchronized (ClockManager.this.advise){
				
				
				// 82,800,000 ms is 23 hours. The alarm fires only if its last firing is older than
				// that.
				if (	key!=null && ClockManager.this.advise.contains(key) &&
						/*se la data corrente e' piu' grande della data passata+23*60*60*1000 (ventitre ore) 
						* allora vuol dire che e' passata almeno un' intera giornata*/
						(ClockManager.this.advise.getPersonalAllarm(key).getPastDate()+82800000<new Date().getTime()))	{
					
					// Stamped before the window opens, so later threads for the same minute fail
					// the 23-hour test.
					ClockManager.this.advise.getPersonalAllarm(key).setPastDate (new Date().getTime());
					// A sound value of "none" opens the same window with the sound flag false; the
					// key is passed so the window's "OK_REMOVE" choice can delete this alarm.
					if (!ClockManager.this.advise.getPersonalAllarm(key).getSound().equals("none"))	{
						detachOptionsMessageWindow(	ClockManager.this.advise.getPersonalAllarm(key).getMessage(), 
													ClockManager.this.appl.getResourceString( "ALLARM_LABEL" ),
													"OK_REMOVE",key,true);
					}else	{
						detachOptionsMessageWindow( ClockManager.this.advise.getPersonalAllarm(key).getMessage(), 
													ClockManager.this.appl.getResourceString( "ALLARM_LABEL" ),
													"OK_REMOVE",key,false);
					}
				}
			}
		}
	}	
	
	public class AdviseWhenPersonalAllarmsChange implements WriteAndDeleteI {
		
		InitializationInfo initInfo;
		
		public AdviseWhenPersonalAllarmsChange(InitializationInfo initInfo) {
			this.initInfo=initInfo;
		}

		/**
		 * Returns the removed alarm, or null if the key is absent, and writes the remaining table
		 * back through the InitializationInfo given at construction.
		 */
		public Object delete(String obj) {

			PersonalAllarm pA = ClockManager.this.personalAllarms.remove(obj);
			initInfo.setPersonalAllarmsInfo(ClockManager.this.fromTableToArrayString());
			return pA;
		}

		public void write(String obj) {
			
			// Expects at least two '|' separators and builds the key from the first two fields,
			// e.g. "08|30|..." gives "08.30". With fewer separators substring throws
			// StringIndexOutOfBoundsException.
			int firstDivisor=obj.indexOf("|");
			int secondDivisor=obj.substring(firstDivisor+1).indexOf("|");
			String keyPrefix=obj.substring(0,firstDivisor);
			String keySuffix=obj.substring(firstDivisor+1,secondDivisor+firstDivisor+1);
			
			String key =  keyPrefix + "." + keySuffix;
			
			
			try {
				// A parse failure is printed and leaves the table unchanged, but the array is
				// still rewritten below.
				ClockManager.this.personalAllarms.put(key, new PersonalAllarm(obj));
			} catch (Exception e) {
				System.out.println(">>>>Eccezione in setPersonalAllarmsHashTable, costruzione PersonalAllarm fallita");
				e.printStackTrace();
			}	
			
			// Writes back through the application's current InitializationInfo rather than the
			// instance stored by the constructor, as delete does.
			ClockManager.this.appl.getInitializationInfo().setPersonalAllarmsInfo(ClockManager.this.fromTableToArrayString());
		}
		
		public PersonalAllarm getPersonalAllarm(String key){
			return ClockManager.this.personalAllarms.get(key);
		}
		
		public boolean contains(String key) {
			return ClockManager.this.personalAllarms.containsKey(key);
		}
		
		public int size (){
			return ClockManager.this.personalAllarms.size();
		}
	}
	
	public void setClockAllarmsWindow(ClockAllarmsOptionsWindow clockAllarmsW){
		this.clockAllarmsW=clockAllarmsW;
	}
	
	public ClockAllarmsOptionsWindow getClockAllarmsWindow(){
		return this.clockAllarmsW;
	}
	
	public void detachMessageWindow(String message,String title)	{	
		// Does nothing while the external frame's state is 1.
		if (this.appl.getExternalFrame().getState() !=1)	{
			// The Class array and the parameter array must match one to one in order and type,
			// since together they describe the window's constructor; boolean values are passed
			// wrapped in Boolean.
			DetachInternalWindowAction action =	new  DetachInternalWindowAction(
				"IWBankMessage",
				appl,
				MessageWindow.class,
				new Class[]	{	Application.class,
								String.class,
								String.class,
								JInternalFrame.class,
								boolean.class
							});
			action.setConstructorParameters (new Object[] {	appl,
															message,
															title,
															null,
															new Boolean(true) });
			action.setLocaleOnCenter(true);
			action.setAlwaysOnDispachThread(true);
			
			// A null event is passed; the action is told to run on the dispatch thread and center
			// the window.
			action.actionPerformed (null);
		}
	}

	public AdviseWhenPersonalAllarmsChange getAdvise()	{
		return advise;
	}

	public void detachOptionsMessageWindow(String message ,String title, String type, String key,boolean sound)	{
		// Same guard on the frame state as detachMessageWindow.
		if (this.appl.getExternalFrame().getState() !=1)	{
			DetachInternalWindowAction action =	new  DetachInternalWindowAction(
				"IWBankMessage",
				appl,
				AllarmsClockOptionsMessageWindow.class,
				new Class[] {	Application.class,
								String.class,
								String.class,
								JInternalFrame.class,
								boolean.class,
								String.class,
								AdviseWhenPersonalAllarmsChange.class,
								String.class,
								ClockManager.class,
								boolean.class });
			
			// Passes the adviser, the alarm key and this manager so the window can act on the
			// alarm table; the sound flag comes from the caller.
			action.setConstructorParameters (new Object[] {	appl,
															message,
															title,
															null,
															new Boolean(true),
															type,
															advise,
															key,
															this,
															new Boolean(sound) });
			action.setLocaleOnCenter(true);
			action.setAlwaysOnDispachThread(true);
			
			action.actionPerformed (null);
		}
	}
}
