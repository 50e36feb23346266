package it.milevo.util;

/**
 *	An Enqueuer which knows how to enqueue objects in a lazy manner.
 *	See LazyQueue for more explanation
 */

public interface LazyEnqueuer extends Enqueuer
	{
	/**
	 *	The LazyQueue will call this method when something happens that might cause the LazyEnqueuer
	 *	to figure out some objects to enqueue if it needs to. This is called by the LazyQueue thread,
	 *	so it would be advisable not to take too much time in this method or else response time
	 *	might slow down... (also depending on the LazyWorker sleeping time)
	 *	
	 *	@param 	eventObject		an object passed by the LazyQueue to indicate the type of event (or
	 *							events) which caused this method to be called. This can be anything:
	 *							it depends do the LazyWorker and on the side of the coin that is
	 *							implemented.
	 */
	public void doLazyEnqueue	(	
								Object		eventObject
								)	throws Exception;
	}
