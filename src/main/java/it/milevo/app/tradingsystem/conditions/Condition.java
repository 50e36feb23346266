package it.milevo.app.tradingsystem.conditions;

import it.milevo.util.IWException;

/*
 * Condition interface.
 */
public interface Condition {

	/**
	 * Get the instruments this condition is interested in.
	 * @return	List of the instrument This Condition depends on. 
	 */
	public String[] getInstrumentIds();
	
	/**
	 * Get an estimate of the observable state of this condition.
	 * The object is valid even when a call to the calculate(...) method is not 
	 * issued for it.
	 * This call is valid too, if and after init(), and before destroy()
	 */
	public boolean isTrue();

	/**
	 * Get an estimate of the invalidity state of this condition.
	 * The object is valid even when a call to the calculate(...) method is not 
	 * issued for it.
	 * This call is valid too, if and after init(), and before destroy()
	 */
	public boolean isValid();
	
	/**
	 * Get the threshold indicator of a true state of this condition.
	 * In some situations we don't want to deal with the change 
	 * of states, but with the state to be true at least
	 * once, in order to fire some operation 
	 */
	public boolean isTrueOnceTrueAlways();
	
	/**
	 * @return the current state of this condition
	 */
	public ConditionState getCurrentState();

	/**
	 * @param status the state to restore
	 * @throws IWException
	 */
	public void setCurrentState(ConditionState status) throws IWException;
	
	/**
	 * @return the configuration of this condition
	 */
	public ConditionConfig getConfig();
	
	/**
	 * @return debugging information about this condition
	 */
	public String getDebugInfos();
	
	/*
	 * initialize datastructures and the like, if any.
	 */
	public void init();
	
	/**
	 * destroys helper data structures etc.
	 */
	public void destroy();
	
	/**
	 * Calculate condition against the instrument specified by name,(ticker) date, and feed set in call parameters 
	 * @return  false denotes a not satisfied condition, whereas true denotes a satisfied condition
	 */
	public boolean calculate(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice);
	
	/**
	 * Calculate condition against the current instrument , date, and feed set last time 
	 * @return 	false unless the condition is satisfied
	 */
	public boolean calculate();
	
	/**
	 * Checks that the properties of this condition are consistent.
	 * @throws IWException if they are not
	 */
	public void checkConsistency() throws IWException;	
	
	/**
	 * @return the context this condition lives in
	 */
	public ConditionContext getContext();
	
	/**
	 * @param context the context this condition lives in
	 */
	public void setContext(ConditionContext context);
	
}
