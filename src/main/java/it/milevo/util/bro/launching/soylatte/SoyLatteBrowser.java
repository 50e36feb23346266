/*
 * Describes, for Mac, the command-line argument arrays used to open, start or force a new window
 * of a browser on a URL, and whether it is available.
 */
package it.milevo.util.bro.launching.soylatte;

import it.milevo.util.bro.launching.BrowserDescription;

import net.sf.wraplog.AbstractLogger;

/**
 * Describe un browser per s.o Mac
 */
public interface SoyLatteBrowser extends BrowserDescription {
	public String[] getArgsForOpenBrowser(String parUrl);
	
	public String[] getArgsForStartingBrowser(String parUrl);
	
	public String[] getArgsForForcingNewBrowserWindow(String parUrl);
	
	public boolean isBrowserAvailable(AbstractLogger parLogger);
	
}
