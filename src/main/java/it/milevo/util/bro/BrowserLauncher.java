/*
 * Opens a URL in a browser by trying java.awt.Desktop first and, where that action is unavailable,
 * choosing a command from the lowercased os.name property. Every failure reaches the caller as one
 * of the three checked exceptions of the exception package.
 */
package it.milevo.util.bro;

import edu.stanford.ejalbert.launching.macos.MacOsBrowserLaunching;
import edu.stanford.ejalbert.launching.macos.MacOsDefaultBrowserLaunching;
import it.milevo.util.bro.exception.BrowserLaunchingExecutionException;
import it.milevo.util.bro.exception.BrowserLaunchingInitializingException;
import it.milevo.util.bro.exception.UnsupportedOperatingSystemException;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the system's browser: through java.awt.Desktop where the platform supports it,
 * otherwise with the operating system's own command (Mac OS "open", Windows
 * "rundll32 url.dll,FileProtocolHandler", Unix "xdg-open").
 */
public class BrowserLauncher {

	public static void openURL(String url) throws UnsupportedOperatingSystemException,
			BrowserLaunchingExecutionException, BrowserLaunchingInitializingException {
		// Both checks are needed: isDesktopSupported guards getDesktop, which throws where there
		// is no desktop, and BROWSE can be unsupported even where a desktop exists.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			// A failed browse, including a URISyntaxException from a malformed url, is thrown at
			// once and never retried with the OS commands below.
			try {
				Desktop.getDesktop().browse(new URI(url));
				return;
			} catch (Exception e) {
				throw new BrowserLaunchingExecutionException(e);
			}
		}
		// Lowercased so that the prefix tests match any case: "Mac OS X" becomes "mac os x" and
		// takes the Mac branch, and "FreeBSD" becomes "freebsd", which contains "bsd".
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("mac")) {
			MacOsBrowserLaunching launching = new MacOsDefaultBrowserLaunching();
			launching.initialize();
			launching.openUrl(url);
			return;
		}
		String[] cmd;
		if (os.startsWith("windows"))
			cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else if (os.indexOf("linux") >= 0 || os.indexOf("unix") >= 0 || os.indexOf("bsd") >= 0 || os.indexOf("sunos") >= 0)
			cmd = new String[] { "xdg-open", url };
		else
			throw new UnsupportedOperatingSystemException("No browser launcher for " + System.getProperty("os.name"));
		try {
			// The array form passes the url as one argument, spaces included, and exec returns
			// once the process starts. The command's exit status is never checked, so only a
			// failure to start it, such as a missing xdg-open, is thrown.
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			throw new BrowserLaunchingExecutionException(e);
		}
	}
}
