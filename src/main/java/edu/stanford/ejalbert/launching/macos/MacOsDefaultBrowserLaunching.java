/*
 * Opens a URL by running the system "open" command with the URL as its argument, which leaves the
 * choice of application to the operating system. initialize() does nothing, so openUrl can be
 * called right away, and getBrowserList offers only a single "Default" entry.
 */
package edu.stanford.ejalbert.launching.macos;

import it.milevo.util.bro.exception.BrowserLaunchingExecutionException;
import it.milevo.util.bro.exception.BrowserLaunchingInitializingException;
import it.milevo.util.bro.exception.UnsupportedOperatingSystemException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * BrowserLauncher implementation	
 */	
public class MacOsDefaultBrowserLaunching extends MacOsBrowserLaunching {
    private Method openURL;

    /* (non-Javadoc)
     * @see edu.stanford.ejalbert.launching.macos.MacOsBrowserLaunching#initialize()
     */
    public void initialize() throws BrowserLaunchingInitializingException { }

    /* (non-Javadoc)
     * @see edu.stanford.ejalbert.launching.macos.MacOsBrowserLaunching#getBrowserList()
     */
    public List getBrowserList() {
        List browserList = new ArrayList(1);
        browserList.add("Default");
        return browserList;
    }

    public void openUrl(String url) throws UnsupportedOperatingSystemException, BrowserLaunchingExecutionException,BrowserLaunchingInitializingException {
        try {
            // pass the URL as a single argument so it cannot inject further arguments
            Runtime.getRuntime().exec(new String[] {"open", url});
        } catch (Exception e) {
            // Only a failure to start the process lands here. exec does not wait for the command,
            // so its exit status is never checked.
            throw new BrowserLaunchingExecutionException(e);
        } 
    }
}
