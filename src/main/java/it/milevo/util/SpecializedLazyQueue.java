package it.milevo.util;

/**
 *	The SpecializedLazyQueue is an Object Queue in which enqueuers can be added/removed. When the 
 *	queue is not used for some time it requests its enqueuers to provide some more objects to
 *	enqueue. It is useful in cases where you need to enqueue some objects when some processing
 *	is being done but this processing is not always busy, so lazy enqueuers are used.
 *
 */

public interface SpecializedLazyQueue extends SpecializedQueue { 
	/**
	 *	Add a new LazyEnqueuer at the end of LazyEnqueuer's list 
	 */
public void addLazyEnqueuer	(	
			LazyEnqueuer	enqueuer
			) 							
		throws Exception;

	/**
	 *	Remove a LazyEnqueuer from the queue 
	 */
public void removeLazyEnqueuer	(	
			LazyEnqueuer	enqueuer
			) 							
		throws Exception;

}
