package it.milevo.util.bro.launching;

/**
 * Integer event id constants. ID_BROWSER_LAUNCHED is the only one defined here.
 */
public interface IBrowserEvent {
	/**
	 * the browser launch has succesfully ended and the brower received the main
	 * cmd line parameter
	 */
	public static final int	ID_BROWSER_LAUNCHED	= 1;
}
