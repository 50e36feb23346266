package it.milevo.app.redux.util;

/** Interfaccia necessaria ad oggetti che possono chiedere il refresh della GUI
 */
public interface Refreshable {
	/**
	 * Takes no arguments; the implementer decides what to redraw.
	 */
	public void refreshMe();
}
