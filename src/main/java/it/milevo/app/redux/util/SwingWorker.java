/*
 * Runs construct() on a thread created in the constructor, stores its result, clears the thread
 * reference and then queues finished() on the event dispatch thread; start, isAlive, interrupt and
 * get all read that shared reference under the object's lock.
 */
package it.milevo.app.redux.util;

import javax.swing.SwingUtilities;

/**
 * Lavoro in background per la grafica: construct() gira su un thread separato, poi finished()
 * gira sul thread della grafica. get() attende la fine e restituisce il valore di construct().
 */
public abstract class SwingWorker {

	private Object value;

	private Thread thread;

	/** Il lavoro da fare in background; il valore restituito e' quello di get(). */
	public abstract Object construct();

	/** Eseguito sul thread della grafica dopo construct(); di default non fa nulla. */
	public void finished() {
	}

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					// The finally clears the thread even when construct() throws, so get() stops
					// waiting; finished() is then not queued.
					clearThread();
				}
				// Queued after the reference is cleared, so get() called from finished() returns
				// at once.
				SwingUtilities.invokeLater(doFinished);
			}
		};
		thread = new Thread(doConstruct, "SwingWorker");
	}

	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object x) {
		value = x;
	}

	private synchronized Thread getThread() {
		return thread;
	}

	private synchronized void clearThread() {
		thread = null;
	}

	/** Avvia il thread di construct(). */
	public void start() {
		// Once the thread has run or been cleared this does nothing: an instance runs only once.
		Thread t = getThread();
		if (t != null)
			t.start();
	}

	/** true mentre construct() e' in corso. */
	public boolean isAlive() {
		Thread t = getThread();
		return t != null && t.isAlive();
	}

	/** Interrompe il thread di construct(), se ancora in corso. */
	public void interrupt() {
		Thread t = getThread();
		if (t != null)
			t.interrupt();
		// After this, get() returns at once with whatever value is stored, null if construct() has
		// not yet set one.
		clearThread();
	}

	/**
	 * Attende la fine di construct() e ne restituisce il valore; null se il thread che attende
	 * viene interrotto.
	 */
	public Object get() {
		while (true) {
			Thread t = getThread();
			if (t == null)
				return getValue();
			try {
				// join() returns when the worker ends; the loop then finds the cleared reference
				// and returns the value.
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
