/*
 * Callback that JMSPublisher.onMessage invokes per topic message, with its publisher id.
 */
package it.milevo.util.jms;

import javax.jms.Message;

public interface Listener {
  void onMessage(Message message,String publisherId);
}
