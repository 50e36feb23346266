/*
 * Opens a URL in the default browser by calling the static openURL(String) method of
 * com.apple.mrj.MRJFileUtils through reflection. initialize() must run before openUrl, because it
 * looks up and stores the Method that openUrl invokes. A failed lookup becomes a
 * BrowserLaunchingInitializingException, and a failed call becomes a
 * BrowserLaunchingExecutionException.
 */
package edu.stanford.ejalbert.launching.macos;

import it.milevo.util.bro.exception.BrowserLaunchingExecutionException;
import it.milevo.util.bro.exception.BrowserLaunchingInitializingException;
import it.milevo.util.bro.exception.UnsupportedOperatingSystemException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * BrowserLauncher implementation using com.apple.mrj.MRJFileUtils.
 */
public class MacOs3_1BrowserLaunching extends MacOsBrowserLaunching {
    /**
     * Set only by initialize(). If openUrl runs before that, the NullPointerException from the
     * null Method is wrapped as an execution exception.
     */
    private Method openURL;

    /* (non-Javadoc)
     * @see edu.stanford.ejalbert.launching.macos.MacOsBrowserLaunching#initialize()
     */
    public void initialize() throws BrowserLaunchingInitializingException {
        try {
            Class mrjFileUtilsClass		= Class.forName("com.apple.mrj.MRJFileUtils"); 
            openURL = mrjFileUtilsClass.getDeclaredMethod("openURL", new Class[]{String.class});
        } catch (Exception e){
            throw new BrowserLaunchingInitializingException(e);
        }
    }

    /* (non-Javadoc)
     * @see edu.stanford.ejalbert.launching.macos.MacOsBrowserLaunching#getBrowserList()
     */
    public List getBrowserList() {
        // A single "Default" entry, since openUrl never takes a browser choice.
        List browserList = new ArrayList(1);
        browserList.add("Default");
        return browserList;
    }

    public void openUrl(String url) throws UnsupportedOperatingSystemException, BrowserLaunchingExecutionException,BrowserLaunchingInitializingException {
        try {
            // The null receiver means openURL is invoked as a static method.
            openURL.invoke(null, new Object[] {url});	
        } catch (Exception e) {
            throw new BrowserLaunchingExecutionException(e);
        } 
    }

}
