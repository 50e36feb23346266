/*
 * An immutable record of one browser event: the constructor fills it once and the getters read it
 * back. It holds a reference to the browser Process, not a snapshot of that process's state.
 */
package it.milevo.util.bro.browserevents;

import it.milevo.util.bro.launching.IBrowserEvent;

/**
 * An event of an external browser, as fired through IBrowserEventCallBack: the event id (see
 * {@link IBrowserEvent}), the launch attempt that raised it, the browser process, its application
 * name and its command line arguments.
 */
public class BrowserEvent {
	private final int browserEventId;
	private final int openAttemptId;
	private final Process process;
	private final String applicationName;
	private final String cmdLineArgs;

	/**
	 * Stores the values as given without checking them, so any reference argument may be null and
	 * is then returned as null.
	 */
	public BrowserEvent(int browserEventId, int openAttemptId, Process process, String applicationName, String cmdLineArgs) {
		this.browserEventId = browserEventId;
		this.openAttemptId = openAttemptId;
		this.process = process;
		this.applicationName = applicationName;
		this.cmdLineArgs = cmdLineArgs;
	}

	public int getBrowserEventId() {
		return browserEventId;
	}

	public int getOpenAttemptId() {
		return openAttemptId;
	}

	public Process getProcess() {
		return process;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getCmdLineArgs() {
		return cmdLineArgs;
	}
}
