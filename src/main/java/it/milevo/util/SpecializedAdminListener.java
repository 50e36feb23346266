package it.milevo.util;

/**
 * This interface must be implemented by clients who want to received
 * administrator notifications (like error messages, or exceptions caught)
 *
 */
public interface SpecializedAdminListener
	{
	/**
	 *	The SpecializedPublisher will call this method in order to notify clients
	 *	of events which might occurred during its life.
	 *
	 * @param	sender		The Publisher who sent this notification (you may want to know
	 *						it)
	 * @param	eventCode	A code which indentifies the type of event occurred; this must be
	 *						interpreted by looking at corresponding publisher's implementation class
	 * @param	eventObject	An object representing the issue/problem/state retrieved by the
	 *						Publisher. This object must be casted to the right class before
	 *						it can be used (also depending on eventCode)
	 */
	public void onPublisherEvent (SpecializedPublisher sender, int eventCode, Object eventObject);


	/**
	 *	The SpecializedPublisher will call this method in order to notify clients
	 *	of events which might occurred during its life for only one channel.
	 *
	 * @param	sender		The Publisher who sent this notification (you may want to know
	 *						it)
	 * @param	eventCode	A code which indentifies the type of event occurred; this must be
	 *						interpreted by looking at corresponding publisher's implementation class
	 * @param	eventObject	An object representing the issue/problem/state retrieved by the
	 *						Publisher. This object must be casted to the right class before
	 *						it can be used (also depending on eventCode)
	 * @param	channel		The channel which the event occurred to
	 */
	public void onPublisherChannelSpecificEvent (SpecializedPublisher sender, int eventCode, 
													Object eventObject, int channel);


	}
