/*
 * Runs once a minute, aligned to the minute boundary, and dispatches due technical-indicator
 * conditions for evaluation. Each tick, under the object lock, it drops verified conditions marked
 * true-once-true-always, collects the distinct root contexts of the rest, and selects conditions
 * whose frequency code matches the current minute. The batch goes to a small thread pool. There an
 * Evaluator waits evaluationDelay, evaluates each condition and then signals a mutation on every
 * collected root context. startService calls init to start the timer, and stopService cancels the
 * timer and shuts the pool down.
 */
package it.milevo.app.tradingsystem.historical;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import it.milevo.app.tradingsystem.conditions.ConditionContext;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConditionsScheduler extends TimerTask implements ServiceListener {
	
	private Timer timer;
	
	/**
	 * Milliseconds per minute; it is both the timer period and the divisor for the elapsed-minute
	 * count.
	 */
	private long ONE_MINUTE=1000*60;
	
	private List schedulableConditions;
	
	/**
	 * Milliseconds each Evaluator sleeps before evaluating; 0 means no wait, and a negative value
	 * makes Thread.sleep throw IllegalArgumentException before any condition is evaluated.
	 */
	private long evaluationDelay=0;
	
	private PooledExecutor executor;

	private static Logger log=LoggingService.getDefaultLogger();
	
	public ConditionsScheduler() {
		schedulableConditions=new ArrayList();
		// At most 4 pool threads, with up to 5 queued batches held in the bounded buffer.
		executor=new PooledExecutor(new BoundedBuffer(5),4);
	}
	
	public long getEvaluationDelay() {
		return evaluationDelay;
	}
	
	public void setEvaluationDelay(long evaluationDelay) {
		this.evaluationDelay = evaluationDelay;
	}
	
	public void init() {
		// A TimerTask can be scheduled only once, so init must run once per instance. The first
		// run is delayed to the next full minute: if the clock is 45000 ms into a minute, the
		// delay is 15000 ms.
		timer = new Timer(false);
		
		//calculate delay to start at the next full minute
		long delay=ONE_MINUTE-System.currentTimeMillis() % ONE_MINUTE;
		
		//every one minute
		timer.scheduleAtFixedRate(this, delay, ONE_MINUTE);
	}
	
	/**
	 * Registration and removal lock the same monitor as the scan in run, so the list is never
	 * modified mid-iteration.
	 */
	public synchronized void addSchedulableCondition (TechIndicatorCondition cond) {
		schedulableConditions.add(cond);

	}	
	
	public synchronized void deleteSchedulableCondition (TechIndicatorCondition cond) {
		schedulableConditions.remove(cond);
	}
	
	public void run() {
		List conditionToEvaluate=null;
		List conditionToRemove=null;
		List contexts=null;
		Iterator conditions=null;
		
		TechIndicatorCondition condition;
		
		// elapsedMinute counts minutes since the epoch, so frequencies are aligned to wall-clock
		// minutes: at minute 27000030, codes 1 to 7 are due but code 8 is not, because 27000030 is
		// not divisible by 60.
		boolean evaluate=false;
		
		//calculate elapsed minutes
		int elapsedMinute=(int) (System.currentTimeMillis()/ONE_MINUTE);
		
		synchronized (this) {		
			conditions=schedulableConditions.iterator();
			contexts=new ArrayList();
			conditionToEvaluate=new ArrayList();
			conditionToRemove=new ArrayList();
			while (conditions.hasNext()) {
				evaluate=false;			
				condition=(TechIndicatorCondition) conditions.next();
				
				//if condition becomes true clean
				if (condition.isTrueOnceTrueAlways() && condition.isVerified()) {
					if (log.isLoggingDebug()) log.logDebug(this,"add condition to removable list " 
						+condition.getConditionString());
					// Finished conditions are only collected here and removed after the loop,
					// since removing through the list while iterating it would break the iterator.
					conditionToRemove.add(condition);
					continue;
				} 
				
				//add if not exists the root context to the list (in case we need to signal the mutation)
				if (!contexts.contains(condition.getContext().getRootContext()))
					contexts.add(condition.getContext().getRootContext()); 
						
				//evaluate time frame to evaluate the condition			
				switch (condition.getFrequency()){
					// Frequency codes 1 to 8 mean every 1, 2, 3, 5, 10, 15, 30 and 60 minutes; any
					// other code is never evaluated but stays registered.
					case 1:
						evaluate=true;
						break;
					case 2:
						if (elapsedMinute % 2 ==0) evaluate=true;
						break;
					case 3:
						if (elapsedMinute % 3 ==0) evaluate=true;
						break;			
                                        case 4:
						if (elapsedMinute % 5 ==0) evaluate=true;
						break;
					case 5:
						if (elapsedMinute % 10 ==0) evaluate=true;
						break;
					case 6:
						if (elapsedMinute % 15 ==0) evaluate=true;
						break;
					case 7:
						if (elapsedMinute % 30 ==0) evaluate=true;
						break;
					case 8:
						if (elapsedMinute % 60 ==0) evaluate=true;
						break;
					default:
						evaluate=false;
				} //switch
				
				if (evaluate) {
					if (log.isLoggingInfo()) log.logInfo(this,"add new condition to scheduler " 
						+condition.getConditionString()+" at " + new Date(System.currentTimeMillis()));
					conditionToEvaluate.add(condition);
				}				
			} //while conditions
		} //synchronized
		
		synchronized (this) {
			// Removal takes the lock again, separately from the scan.
			schedulableConditions.removeAll(conditionToRemove);
		}
		
		try {
			// Contexts are collected for every remaining condition, including those not due this
			// minute, but a batch is submitted only when at least one condition is due.
			if (conditionToEvaluate.size()>0)
				executor.execute(new Evaluator(contexts,conditionToEvaluate,evaluationDelay));
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}				
	}
	
	public void startService(ServiceEvent event) throws ServiceException {
		init();
	}

	public void stopService() throws ServiceException {
		if (timer!=null) timer.cancel();
		executor.shutdownNow();
	}

	/**
	 * Carries one tick's batch to a pool thread so evaluation and its delay never block the timer
	 * thread.
	 */
	class Evaluator implements Runnable {
		
		private List conditionContexts;
		
		private List conditions;
		
		private long delay;
		
		public Evaluator(List conditionContexts, List conditions, long delay) {
			this.conditionContexts=conditionContexts;
			this.conditions=conditions;
			this.delay=delay;
		}
		
		public void run() {
			try {
				//wait the configured delay before evaluating
				Thread.sleep(delay);
				
				// Conditions are evaluated in list order; afterwards every collected root context
				// is signalled once, passing this Evaluator as the source.
				Iterator conditionIter=conditions.iterator();
				TechIndicatorCondition techIndicatorCondition;
				
				while (conditionIter.hasNext()) {
					techIndicatorCondition=(TechIndicatorCondition) conditionIter.next();
					
					if (log.isLoggingDebug()) log.logDebug(this, "evaluating condition "+techIndicatorCondition.getConditionString()
						+ " : "+new Date(System.currentTimeMillis()));
					
					// Each evaluation is guarded separately, so one failing condition is logged
					// and the rest of the batch still runs.
					try {
						techIndicatorCondition.evaluate();
					} catch (Exception e) {
						log.logError(this,"an error occurred in condition evaluation " 
							+techIndicatorCondition.getConditionString() +" : "+e.getMessage());
					}
					if (log.isLoggingDebug()) log.logDebug(this, "the evaluated condition "+techIndicatorCondition.getConditionString()
						+ " is now "+techIndicatorCondition.isVerified()+" : "+new Date(System.currentTimeMillis()));
				}
				
				//signal context mutation to push condition values to parent contexts
				Iterator contexIter=conditionContexts.iterator();
				while (contexIter.hasNext())  ((ConditionContext)contexIter.next()).signalMutation(this, null);
				
			} catch (InterruptedException ie) {
				// An interruption, during the sleep or the loop, abandons the remaining
				// evaluations and all the mutation signals for this batch.
				ie.printStackTrace();
			}
		}
	}
}
