package it.milevo.util;

/**
 * Objects are queued per channel number. The overloads can also attach a type or ID for later
 * changes, and an enqueuer to receive the object when it leaves the queue.
 */
public interface SpecializedQueue
	{

	/**
	 *	Enqueue the passed-in object for the given channel
	 *
	 * @param		channel	The channel number this object belong to
	 * @param		object	The object to enqueue
	 */
	public void enqueue (int channel, Object object) throws Exception;

	/**
	 *	Enqueue the passed-in object for the given channel. Also registers an ID
	 *  which can be used to make changes to the object while it is in the queue
	 *
	 * @param		channel	The channel number this object belong to
	 * @param		object	The object to enqueue
     * @param		aType	The type (or ID) to associate to that object
	 */
	public void enqueue (int channel, String aType, Object object) throws Exception;

	/**
	 *	Enqueue the passed-in object for the given channel. Also registers an ID
	 *  which can be used to make changes to the object while it is in the queue.
	 *  The passed-in enqueuer is used to announce the object way out of the queue.
	 *
	 * @param		enqueuer	The Enqueuer who's calling to enqueue this object:
	 *  						the object will probably be returned to this guy as soon
	 *  						as it comes out of queue
	 * @param		channel		The channel number this object belong to
     * @param		aType		The type (or ID) to associate to that object
	 * @param		object		The object to enqueue
	 */
	public void enqueue (Enqueuer enqueuer, int channel, String aType,
    	Object object) throws Exception;
	
}
