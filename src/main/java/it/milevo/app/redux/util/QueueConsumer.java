/*
 * Accepts items one at a time through write.
 */
package it.milevo.app.redux.util;

public interface QueueConsumer {
  
  public void write(Object item);
  
}
