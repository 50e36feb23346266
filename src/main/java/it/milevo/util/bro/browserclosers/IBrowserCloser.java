package it.milevo.util.bro.browserclosers;

import it.milevo.util.bro.browserevents.BrowserEvent;
import it.milevo.util.bro.browserevents.BrowserEventListener;

/**
 * Classes implementing this interface are used to automaticly close some type of
 * external Browsers.<br>
 * The events that come from an external Browser could be the external browser
 * window being opened and something similar<br>
 * For example, using IBrowserCloser implementation it is possible to close all
 * the browsers when a pdf file is shown.
 * 
 * 
 */
public interface IBrowserCloser extends BrowserEventListener {
  /**
   * Will return the events that will be ignored and the associated browser
   * closed
   * 
   * @return the events
   */
  public BrowserEvent[] getBrowserEvents();

  /**
   * Will close the browser window associated with the
   * given event
   * 
   * @param event
   *          that identifies the BroserWindow
   */
  public void closeBrowser(BrowserEvent event);
}
