/*
 * Delivers delayed or repeating callbacks to one TimedNotifierListener, keyed by a notification
 * id. Requests become NotifyEvent entries in the shared notificationsIds table; a daemon
 * NotifierThread, started on demand by notificationRequest, wakes every sleepInterval ms, lets
 * each event fire once its notifyTime has elapsed since its last firing, and drops events whose
 * count reached zero. The thread ends when the table is empty or a newer thread replaced it, and
 * the next request starts a fresh one.
 */
package it.milevo.util.datastore;

import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimedNotifier
{

	Hashtable notificationsIds = new Hashtable ();
	TimedNotifierListener listener;
	/**
	 * Polling period in ms, which limits how closely notifyTime is kept: with 1000 and a
	 * notifyTime of 1500, the first call comes at about 2000 ms.
	 */
	long sleepInterval = 1000;
	NotifierThread notifierThread;

	public TimedNotifier(TimedNotifierListener listener)
	{
		this(listener,1000);
	}

	public TimedNotifier(TimedNotifierListener listener, long minimumInterval )
	{
		if (listener ==null) new NullPointerException("listener must not be null");
		if (sleepInterval<1) new RuntimeException("minimumInterval must be greater than 0!");

		this.listener = listener;
		this.sleepInterval = minimumInterval;
	}


	/**
	 * Count 1 drops to 0 after the first firing, after which the thread removes the event.
	 */
	public void singleNotificationRequest(String notificationId
											, Object notificationInfos
											, long notifyTime)
	{
		notificationRequest(notificationId,notificationInfos,notifyTime,1);
	}

	/**
	 * Count -1 never reaches zero, since notifyIfNecessary decrements only positive counts, so the
	 * event repeats until removeNotificationRequest.
	 */
	public void infiniteNotificationRequest(String notificationId
										, Object notificationInfos
										, long notifyTime)
	{
		notificationRequest(notificationId,notificationInfos,notifyTime,-1);
	}

	public void notificationRequest(String notificationId
									, Object notificationInfos
									, long notifyTime
									, int notifyCount)
	{
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "BBBBB==>> "+notificationId);
		
		
		if (notificationId == null) new NullPointerException("notifyId must not be null");
		if (notifyTime <= 0) new RuntimeException("notifyTime must be greater than 0!");
		if (notifyCount == 0) new RuntimeException("notifyTime must be greater than 0 or equals to -1 for infinite notify!");
		// dummy sync
		synchronized (notificationsIds)
		{
			// An existing entry is reused and keeps its lastResetTime, so the new notifyTime is
			// measured from its last firing or creation, not from this call.
			NotifyEvent event = (NotifyEvent)notificationsIds.get(notificationId);
			if (event == null)
			{
				event = new NotifyEvent();
				notificationsIds.put(notificationId, event);				
			}
			event.notificationId = notificationId;
			event.notifyCount = notifyCount;
			event.notificationInfos = notificationInfos;
			event.notifyTime = notifyTime;
			// creo e faccio partire la thread se non è partita
			if (notifierThread == null || !notifierThread.isAlive())
			{
				// Started inside the lock after the put, so the new thread's loop finds a
				// non-empty table; as a daemon it does not keep the JVM alive.
				notifierThread = new NotifierThread();
				notifierThread.setDaemon(true);
				notifierThread.start();			
			}
		}
	}
	
	public void removeNotificationRequest(String notificationId)
	{
		if (LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "CCCCCC==>> "+notificationId);
		
		if (notificationId == null) return;
		NotifyEvent event = (NotifyEvent)notificationsIds.remove(notificationId);
		if (event != null)
		{
			// Zeroing the count also stops the event if the thread is already iterating over it,
			// because notifyIfNecessary skips zero counts.
			event.notifyCount = 0;
		}
	}
	
	class NotifyEvent
	{
		String notificationId;
		Object notificationInfos;
		long notifyTime, notifyStartTime;
		int notifyCount;
		long lastResetTime;

		public NotifyEvent()
		{
			notifyStartTime = System.currentTimeMillis();
			lastResetTime = notifyStartTime;
		}
		
		public void notifyIfNecessary()
		{
			// Fires only when strictly more than notifyTime ms have passed since lastResetTime.
			if (notifyCount!=0 && System.currentTimeMillis()-lastResetTime>notifyTime)
			{
				try
				{
					listener.timedNotify(TimedNotifier.this, notificationId, notificationInfos);
				}catch (Exception e)
				{
					if (LoggingService.getDefaultLogger().isLoggingError())
						LoggingService.getDefaultLogger().logError(this, e);
				}
				// Taken after the listener returns, so a slow listener delays later firings by its
				// own run time.
				lastResetTime = System.currentTimeMillis();
				if (notifyCount>0) --notifyCount;
			}
		} 
	}
	
	class NotifierThread extends Thread
	{
		public void run()
		{
			// Stops when this thread is no longer the current notifierThread or when a pass has
			// emptied the table.
			while (notifierThread == this && notificationsIds.size()>0) 
			{
				try 
				{
					Thread.currentThread().sleep(sleepInterval);
				} catch (InterruptedException e) {}
				
				Enumeration e = notificationsIds.elements();
				while (e.hasMoreElements())
				{
					NotifyEvent event = (NotifyEvent)e.nextElement();
					event.notifyIfNecessary();
					synchronized (notificationsIds)
					{
						// The identity check keeps an old, finished event from removing a newer
						// event registered under the same id after removeNotificationRequest.
						if (event.notifyCount==0 && notificationsIds.get(event.notificationId)==event)
						{
							notificationsIds.remove(event.notificationId);
						}
					}

				}
			}
		}
		
	}
}
