/*
 * Provides the shared lifecycle for a trading-system calculation monitor, and subclasses supply
 * the actual calculation through evaluateImpl, startImpl and stopImpl. A numeric status moves
 * through start, pause, resume and stop. evaluate runs the subclass calculation only while the
 * monitor is running and the manager reports the current time inside the info's start and end
 * window. Each result other than "N/A" increments count and may end the monitor once the info's
 * maxCount is reached. That result is announced through dispatchEvent, which notifies the optional
 * handler first and then the manager. The lifecycle and evaluate methods are synchronized on the
 * instance, so they never interleave with each other.
 */
package it.milevo.app.tradingsystem;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Date;

public abstract class TsCalcMonitorImpl
	implements TsCalcMonitor
{

	/**
	 * Lifecycle state: 0 before the first start, 1 while startImpl runs, 2 running, 3 paused, 4
	 * while stopImpl runs, 5 stopped.
	 */
	protected byte status;

	protected TsCalcManager manager;
	protected long firstTime;
	protected long lastTime;
	/**
	 * Wall-clock millis, set only after startImpl (here) or stopImpl (endedTime) has returned.
	 */
	protected long startedTime;
	protected long endedTime;

	/**
	 * Number of evaluations since the last start that returned something other than "N/A"; start
	 * resets it to 0.
	 */
	protected long count;

	protected TsCalcMonitorInfo info;

	protected TsCalcListener handler;

	public TsCalcMonitorImpl(TsCalcManager manager, TsCalcMonitorInfo info)
	{
		this.info = info;
		this.manager = manager;
	}

	public TsCalcManager getManager()
	{
		return manager;
	}

	public TsCalcMonitorInfo getInfo()
	{
		return info;
	}

	public long getCount()
	{
		return count;
	}

	public long getStartedTime()
	{
		return startedTime;
	}

	public long getEndedTime()
	{
		return endedTime;
	}

	public long getFirstTime()
	{
		return firstTime;
	}

	public long getLastTime()
	{
		return lastTime;
	}

	public byte getStatus()
	{
		return status;
	}



	/**
	 * Guards only the count increment; the public evaluate methods already hold the instance lock
	 * around it.
	 */
	Object dummySync = new Object();
	public synchronized Object evaluate(String instrumentId,long date,double price,long volume,double bidPrice,double askPrice) throws IWException
	{
		return evaluateInternal(instrumentId,date,price,volume, bidPrice,askPrice,false);
	}



	/**
	 * Runs the subclass calculation without a tick: the arguments are zeroed and the debug log
	 * line is skipped.
	 */
	public synchronized Object evaluate() throws IWException
	{
		return evaluateInternal(null,0,0,0,0,0,true);
	}

	private Object evaluateInternal(String instrumentId,long date,double price,long volume,double bidPrice,double askPrice,boolean emptyEvaluate) throws IWException
	{

		// Checks run in this order: not started throws code 111000, paused yields "N/A", past the
		// end time stops the monitor, and before the start time yields "N/A".
		if (!isStarted())
			throw new IWException("Not started yet!",111000);

		if (isPaused())
			return "N/A";

		if (! manager.isBeforeEndTime(info))
		{
			dispatchEvent((byte) 7,this,getExtraInfos());
			if(isLoggingWarning() && getInfo()!=null)
			{
				LoggingService.getDefaultLogger().logWarning(this,"Monitor " + getInfo().getId() + " is too old! [ Now:"+(new Date())+"> EndTime:"+getInfo().getEndTime()+"]");
			}
			// Calling the synchronized stop is fine because the caller already holds this
			// instance's lock; afterwards status is 5, so later evaluate calls throw.
			this.stop();
			return "N/A";
		}

		if (! manager.isAfterStartTime(info))
			return "N/A";

		Object result;


		if(emptyEvaluate)
			result = evaluateImpl();
		else
			result = evaluateImpl(instrumentId,date,price,volume,bidPrice,askPrice);

		if(!emptyEvaluate && manager!=null && manager.isLoggingDebug())
		{
			LoggingService.getDefaultLogger().logDebug(this,instrumentId+"==>"+price+"=>"+result);
		}

		// "N/A" is the shared marker for "no result"
		if (result != "N/A")
		{
			boolean theEnd = false;

			synchronized(dummySync)
			{ count++; }

			// A maxCount of 0 or less means no limit. With maxCount 3, the third counted result
			// pauses the monitor, its result event (code 6) is still sent, and then the monitor
			// stops.
			if (count>=getInfo().getMaxCount() && getInfo().getMaxCount()>0)
			{
				theEnd = true;
				pause();
			}

			try
			{
				if(info.listener.isStillAlive())
					dispatchEvent((byte) 6,this,getExtraInfos());
				else
					LoggingService.getDefaultLogger().logWarning(this,"Not Alive!");
			}
			catch(Throwable t)
			{
				LoggingService.getDefaultLogger().logError(this,t);
			}

			// A failing stop is only logged, so the computed result is still returned to the
			// caller.
			if (theEnd)
			{  try { stop(); } catch(IWException iwe) { LoggingService.getDefaultLogger().logError(this,iwe); } }
		}


		return result;
	}

	protected abstract Object evaluateImpl(String instrumentId,long date,double price,long volume,double bidPrice,double askPrice) throws IWException;
	protected abstract Object evaluateImpl() throws IWException;

	public synchronized boolean start() throws IWException
	{
		// Starting is allowed from status 0 or 5, so a stopped monitor can be restarted with its
		// count reset.
		if ( status==2 || status==3)
		{
			LoggingService.getDefaultLogger().logWarning(this,"Already started!");
			throw new IWException("Already started!",111000);
		}
		LoggingService.getDefaultLogger().logInfo(this,"Starting... :"+getInfo().getId());
		// If startImpl throws, status stays 1, isStarted stays false and no started event (code 2)
		// is sent.
		status = 1;
		{
			try
			{
				if(info.listener.isStillAlive())
					dispatchEvent((byte) 1,this,getExtraInfos());
			}
			catch(Throwable t)
			{
				LoggingService.getDefaultLogger().logError(this,t);
			}
		}
		count = 0;
		startImpl();
		LoggingService.getDefaultLogger().logInfo(this,"Started... :"+getInfo().getId());
		status = 2;
		startedTime = System.currentTimeMillis();
		{
			try
			{
				if(info.listener.isStillAlive())
					dispatchEvent((byte) 2,this,null);
			}
			catch(Throwable t)
			{
				LoggingService.getDefaultLogger().logError(this,t);
			}
		}

		return true;

	}

	public synchronized boolean stop() throws IWException
	{
		// Returns false, with no events, unless the monitor is running or paused.
		if (status!=2 && status!=3)
		{
			LoggingService.getDefaultLogger().logWarning(this,"Not started yet!");
			return false;
		}

		status = 4;
		try
		{
			if(info.listener.isStillAlive())
				dispatchEvent((byte) 4,this,null);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			LoggingService.getDefaultLogger().logError(this,t);
		}

		// If stopImpl throws, status stays 4, endedTime is not set and the stopped event (code 5)
		// is not sent.
		stopImpl();

		status = 5;
		endedTime = System.currentTimeMillis();

		try
		{
			if(info.listener.isStillAlive())
				dispatchEvent((byte) 5,this,null);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			LoggingService.getDefaultLogger().logError(this,t);
		}

		return true;
	}

	public abstract void startImpl() throws IWException;
	public abstract void stopImpl() throws IWException;

	/**
	 * Only a running monitor can pause; while paused, evaluate returns "N/A" without calling the
	 * subclass.
	 */
	public synchronized boolean pause()
	{
		if (status==2)
		{
			status = 3;
			if(info.listener==null || info.listener.isStillAlive())
				dispatchEvent((byte) 3,this,null);
			return true;
		}
		else
			LoggingService.getDefaultLogger().logWarning(this,"Not in RUNNING mode!");

		return false;
	}
	/**
	 * Only a paused monitor resumes, back to status 2 with event code 10; any other state just
	 * logs a warning.
	 */
	public synchronized boolean resume()
	{
		if (status==3)
		{
			status = 2;
			if(info.listener==null || info.listener.isStillAlive())
				dispatchEvent((byte) 10,this,null);
			return true;
		}
		else
			LoggingService.getDefaultLogger().logWarning(this,"Not in PAUSED mode!");

		return false;
	}

	public  boolean isStarted()
	{ return ( status==2 || status==3); }

	public  boolean isPaused()
	{ return ( status==3); }

	/**
	 * No state is exposed by default; setCurrentState ignores its argument.
	 */
	public Object getCurrentState()
	{

		return null;
	}

	public void setCurrentState(Object currentState) throws IWException
	{
	}

	/**
	 * The handler is notified first, and any Exception it throws goes to the manager's warning
	 * log, so the manager's own dispatch still runs.
	 */
	protected void dispatchEvent(byte eventType, TsCalcMonitor monitor, Object result)
	{
		try
		{
			if(handler!=null)
				handler.event(eventType,manager, getInfo(), result);
		}
		catch(Exception e)
		{
			manager.internalLogWarning(e);
		}
		manager.dispatchEvent(eventType,monitor, result );
	}

    /**
     * Of these flags, only loggingWarning is read in this class, to decide whether evaluate logs
     * the too-old warning.
     */
    boolean loggingWarning = true;
    boolean loggingInfo = true;
    boolean loggingError = true;

    boolean loggingDebug;

	public boolean isLoggingDebug()
	{ return loggingDebug; }

	public void setLoggingDebug(boolean loggingDebug)
	{ this.loggingDebug = loggingDebug; }

	public boolean isLoggingWarning()
	{ return loggingWarning; }

	public void setLoggingWarning(boolean loggingWarning)
	{ this.loggingWarning = loggingWarning; }

	public boolean isLoggingError()
	{ return loggingError; }

	public void setLoggingError(boolean loggingError)
	{ this.loggingError = loggingError; }

	public boolean isLoggingInfo()
	{ return loggingInfo; }

	public void setLoggingInfo(boolean loggingInfo)
	{ this.loggingInfo = loggingInfo; }

	public void setHandler(TsCalcListener handler)
	{
		this.handler = handler;
	}

	public TsCalcListener getHandler() {
		return handler;
	}
}
