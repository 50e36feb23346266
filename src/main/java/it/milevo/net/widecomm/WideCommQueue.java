/*
 * Message queue that hands its writes to a WideComm and takes its tuning values from it.
 * checkPublishing stops the queue once the WideComm reports its writing side dead. Each tuning
 * getter falls back to the superclass value when no WideComm was given.
 */
package it.milevo.net.widecomm;

import it.milevo.util.IWException;
import it.milevo.util.SpecializedQueueImpl;
import it.milevo.util.logging.LoggingService;

/**
 * Default implementation of SpecializedQueue for a WideComm queue.
 * Writes are delegated to the owning WideComm; tuning values are taken
 * from it when present.
 */

public class WideCommQueue extends SpecializedQueueImpl {

	WideComm wideComm;
	public WideCommQueue(WideComm wideComm, int tuningchanel, String tuningnid) {
		super(tuningchanel, tuningnid);
		this.wideComm=wideComm;
	}
	/**
	 * An IWException is logged at error level and not passed on, so the queue's caller never sees
	 * a write fail.
	 */
	public void writeObject(int channel, Object object) {
		try {
			wideComm.writeObject(channel, object);
		} catch (IWException iwe) {
			LoggingService.getDefaultLogger().logError(this, iwe.getMessage());
		}
	}
	public void writeObject(int[] channels, Object[] objects) {
		try {
			wideComm.writeObject(channels, objects);
		} catch (IWException iwe) {
			LoggingService.getDefaultLogger().logError(this, iwe.getMessage());
		}
	}
	public void checkPublishing() {
		if(wideComm.isWritingDead()) {
			stop();
		}
	}
	public Object getCaller() {
    return wideComm;
	} 

	public long getPublishInterval()
	{
    if(wideComm==null)
      return super.getPublishInterval();
   return wideComm.getQueuePublishInterval();
	}
	public int getDefaultSendRetry()
	{
   if(wideComm==null)
     return super.getDefaultSendRetry();

		return wideComm.getQueueDefaultSendRetry();
	}
	public int getMaxQueueSize()
	{
   if(wideComm==null)
     return super.getMaxQueueSize();
  return wideComm.getMaxQueueSize();
	}
	public int getMaxBulkPublishMessages()
	{
   if(wideComm==null)
     return super.getMaxBulkPublishMessages();
		return wideComm.getMaxBulkPublishMessages();
	}
}
