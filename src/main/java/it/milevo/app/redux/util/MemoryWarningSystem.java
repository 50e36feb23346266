/*
 * Forwards JVM memory-pool threshold notifications to registered listeners through static state.
 * Pools that support either threshold are collected once at class load. A single JMX listener is
 * attached to the platform MemoryMXBean when the first listener registers, and detached when the
 * list becomes empty. No notification arrives until setUsageThreshold or
 * setCollectionUsageThreshold sets a nonzero threshold on the pools.
 */
package it.milevo.app.redux.util;

import it.milevo.util.logging.LoggingService;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

/**
 * Send notifications when memory usage of the memory pools has exceeded
 * defined thresholds.
 */
public class MemoryWarningSystem {

  /**
   * The memory pools supporting usage or collection usage thresholds.
   */
  private static final Map<String, MemoryPoolMXBean> POOLS = 
                             new HashMap<String, MemoryPoolMXBean>();

  /**
   * This list is shared by the registration methods and the notification handler.
   */
  private static List<MemoryThresholdListener> listeners = 
          new ArrayList<MemoryThresholdListener>();  
  
  static {
    // A pool supporting neither threshold is skipped, so the setters never touch it.
    for (final MemoryPoolMXBean memPool : ManagementFactory.getMemoryPoolMXBeans()) {
      if (memPool.isUsageThresholdSupported() ||
              memPool.isCollectionUsageThresholdSupported()) {
        POOLS.put(memPool.getName(), memPool);
      }
    }
  }

  
  /**
   * Forwards threshold notifications to the registered listeners.
   */
  private static final NotificationListener listener = new NotificationListener() {
    
    // Any other notification type is ignored.
    public void handleNotification(final Notification notification, final Object handback) {
      final String notifyType = notification.getType();
      if (MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(notifyType)
              || MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notifyType)) {
        // The JMX user data is a CompositeData, which MemoryNotificationInfo.from decodes.
        final CompositeData cd = (CompositeData) notification.getUserData();
        final MemoryNotificationInfo info = MemoryNotificationInfo.from(cd);
        for (MemoryThresholdListener myListener : listeners) {
          // Each listener receives the same info. The type is U for a plain usage crossing and C
          // for a collection usage crossing.
          myListener.notifyThreshold(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(notifyType)?
                                     MemoryThresholdListener.TYPE_MEMORY_THRESHOLD_EXCEEDED:
                                     MemoryThresholdListener.TYPE_MEMORY_COLLECTION_THRESHOLD_EXCEEDED               
                                    , info);
          
        }
      }
    }
  };
  
  public static void removeThresholdListener(MemoryThresholdListener object) {
    Object myListener = listeners.remove(object);
    // Detaches the JMX listener once no listeners remain. A ListenerNotFoundException is logged,
    // not thrown.
    if (myListener!=null && listeners.size()==0) {
      try {
        ((NotificationBroadcaster) ManagementFactory.getMemoryMXBean()).removeNotificationListener(listener);
      } catch (ListenerNotFoundException e) {
        LoggingService.getDefaultLogger().logError(MemoryWarningSystem.class, e.getMessage());
      }
    }
  }
  
  public static void addNewThresholdListener(MemoryThresholdListener object) {
    // A listener registered twice is only logged, and a null listener is ignored.
    if (listeners.contains(object)) {
      LoggingService.getDefaultLogger().logWarning(MemoryWarningSystem.class, 
                                     "Already registered for Threshold [" +
              object + "]");
      return;
    }
    if (object==null) {
      return;
    }
    listeners.add(object);
    // Attaches the JMX listener exactly once, when the first listener is added.
    if (listeners.size() == 1) {
      final NotificationBroadcaster broadcaster = (NotificationBroadcaster) ManagementFactory.getMemoryMXBean();
      broadcaster.addNotificationListener(listener, null, null);
    }
    
  } 
  
  
  /**
   * Sets the usage threshold, as a fraction of the maximum, on every pool
   * that supports it.
   */
  public static void setUsageThreshold(double percentage) {
    for (final MemoryPoolMXBean memPool : POOLS.values()) {
      if (memPool.isUsageThresholdSupported()) {
        final MemoryUsage memUsage = memPool.getUsage();
        final long max = memUsage.getMax();
        // With a pool maximum of 1000 MB and a percentage of 0.8, the threshold becomes 800 MB. An
        // undefined maximum of -1 yields 0, which disables the threshold.
        memPool.setUsageThreshold((long) (max * percentage));
      }
    }
  }

  public static void setCollectionUsageThreshold(double percentage) {
    for (final MemoryPoolMXBean memPool : POOLS.values()) {
      if (memPool.isCollectionUsageThresholdSupported()) {
          // The collection threshold is also derived from the pool's current usage maximum.
          final MemoryUsage memUsage = memPool.getUsage();
          final long max = memUsage.getMax();
          memPool.setCollectionUsageThreshold((long) (max * percentage));
      }
    }
  }

  /**
   * Test that keeps allocating memory.
   */
  public static void main(final String[] args) {

    // Create a Collection of data that grows in such a way that it will try to
    // break the given threshold.
    final Collection<byte[]> data = new ArrayList<byte[]>();
    // Each 1 MiB buffer stays referenced in data, so none can be collected. The loop ends only
    // when the heap is exhausted or the sleep is interrupted, which exits with status 1.
    while (true) {

      //Add data to create the threshold
      final byte[] buf = new byte[1024 * 1024];
      data.add(buf);

      try {
        Thread.sleep(250); // Let the memory gauge catch up. Just for interactive use.
      } catch (final InterruptedException exc) {
        exc.printStackTrace();
        System.exit(1);
      }
    }

  }
  
}
