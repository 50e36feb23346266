/*
 * Monitor object whose wakeUp wakes one thread waiting on it.
 */
package it.milevo.app.redux.application.dde.queue;

public class ReduxDDEAlarm {

    public synchronized void wakeUp() {
        notify();
    }
}
