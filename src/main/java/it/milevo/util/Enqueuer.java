package it.milevo.util;

/** Enqueuer interface.<br>
*   <p>Callback interface for the outcome of enqueuing an element.
*/
public interface Enqueuer {
	
	/** enqueued method.<br>
	*   <p>Enqueued method, called when an element is successfully enqueued to a work queue.
	*/
	public void enqueued(String elementId);

	/**
	 * enqueueException method.<br>
	 * <p>Enqueuer exception method, called when an element was not
	 * successfully enqueued to a work queue, for example because its id has
	 * a wrong format.
	 * @param elementId ID of the element
	 * @param exception element exception causing queuing to fail
	 */
	public void enqueueException(String elementId, Exception exception);
}
