package it.milevo.util;

/**
 * This interface must be implemented by Class who want to be notified
 * of any other object's state change; objects should reply to any
 * notificationswhere possible. Another object's subclass must extend
 * the SpecializedPublisher class which can maintain a list of objects
 * which subscribed for results and which sends results back when required
 *
 */
public interface SpecializedListener
	{

	/**
	 * The object has made a notification to any Listeners of the change
	 * he has had. The notified classes can perform the respective actions
	 *
	 * @param publisher	the publisher sending the notification
	 * @param theChangedObject	result of the operation
	 * @param aChannel	the channel to reply
	 */

	public void update (SpecializedPublisher publisher, Object theChangedObject, int aChannel);
	}
