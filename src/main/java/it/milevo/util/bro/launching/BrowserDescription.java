/*
 * Describes a browser by a display name and an application name.
 */
package it.milevo.util.bro.launching;

public interface BrowserDescription {

	public String getBrowserDisplayName();

	public String getBrowserApplicationName();

}
