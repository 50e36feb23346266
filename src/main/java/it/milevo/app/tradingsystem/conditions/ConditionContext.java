package it.milevo.app.tradingsystem.conditions;

/**
 * Scope a condition lives in. Contexts can nest: getContext gives the parent and getRootContext
 * the outermost one.
 */
public interface ConditionContext {

	public Object getService(String serviceName);

	public Object getAttribute(String attributeName);

	public void setAttribute(String attributeName, Object attributeValue);

	public ConditionContext getContext();
	
	public ConditionContext getRootContext();
	
	/* 
	 * Signal that something relative to validity of the context has happened
	 */
	public void signalInvalidation(Object src, Object info);

	/* 
	 * Signal that something relative to mutation of the context has happened
	 */
	public void signalMutation(Object src, Object info);

	/* Signal the parent contexts */
	public void signal(int signal, Object src, Object info);
}
