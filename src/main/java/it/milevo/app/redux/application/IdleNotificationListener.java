/*
 * Callback interface whose single method receives an idle time and a notification threshold.
 */
package it.milevo.app.redux.application;

public interface IdleNotificationListener {
	public void notifyIdle(long idleTime, long notificationThreshold);	
}
