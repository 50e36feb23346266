/*
 * Receives memory threshold crossings. The type is U for a usage threshold or C for a collection
 * usage threshold, and comes with the JMX notification details.
 */
package it.milevo.app.redux.util;

import java.lang.management.MemoryNotificationInfo;

public interface MemoryThresholdListener {
  public static final char TYPE_MEMORY_THRESHOLD_EXCEEDED = 'U'; 
  public static final char TYPE_MEMORY_COLLECTION_THRESHOLD_EXCEEDED = 'C'; 
  public abstract void notifyThreshold(char type, MemoryNotificationInfo info);
}
