package edu.stanford.ejalbert.launching.macos;

import it.milevo.util.bro.exception.BrowserLaunchingExecutionException;
import it.milevo.util.bro.exception.BrowserLaunchingInitializingException;
import it.milevo.util.bro.exception.UnsupportedOperatingSystemException;

import java.util.List;

/**
 * Base of the Mac OS browser launchers: initialize once, then open URLs with the browser the
 * launcher can reach.
 */
public abstract class MacOsBrowserLaunching {

    /** Looks up what the launcher needs to open a browser. */
    public abstract void initialize() throws BrowserLaunchingInitializingException;

    /** The names of the browsers this launcher can open. */
    public abstract List getBrowserList();

    /** Opens the URL in the browser. */
    public abstract void openUrl(String url) throws UnsupportedOperatingSystemException, BrowserLaunchingExecutionException, BrowserLaunchingInitializingException;
}
