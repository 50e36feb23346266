/*
 * Declares one method, reloadLayout, with no arguments or result.
 */
package it.milevo.app.redux.util;

public interface DetailAvailabilityI {
	
	public void reloadLayout();

}
