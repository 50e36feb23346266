package it.milevo.util.bro.browserevents;

/**
 * This browser must be implemented
 * classes that want to receive events from some browser wrapper like <i>"BrwoserWrapper"</i>
 * 
 *
 */
public interface BrowserEventListener 
{
	/**
	 * Receives each BrowserEvent delivered to this listener.
	 */
	public void handleBrowserEvent(BrowserEvent event);
}
