/*
 * Records one start or end mark of a timed event: its ids, the in/out id that pairs the two marks,
 * the time and a message. The constructor sets every field, and the single-id constructor wraps
 * its id in a one-element array.
 */
package it.milevo.util.tuning;

import it.milevo.util.DataTools;

public class TunedEvent {
	
	private String[] eventIds;
	private String flatEventId;
	private boolean startEvent;
	private long time;
	private long inOutId;
	private String message;
	

  public TunedEvent(String eventId, long inOutId, boolean startEvent, long time, String message) {
    this(new String[] {eventId}, inOutId, startEvent, time, message);
  }
	
	public TunedEvent(String[] eventIds, long inOutId, boolean startEvent, long time, String message) {
		this.eventIds=eventIds;
    this.inOutId=inOutId;
		this.startEvent=startEvent;
		this.time=time;
		this.message=message;
	}
	
	
  public String[] getEventIds() { return eventIds; }

  /**
   * Builds the flattened id string on the first call and caches it. The array is kept as passed
   * in, so later changes to it are not reflected in the cached string.
   */
  public String getFlatEventIds() {if (flatEventId==null) flatEventId = DataTools.arrayToString(eventIds); return flatEventId;}

	public boolean isStartEvent() {
		return startEvent;
	}
	
	public long getTime() {
		return time;
	}
  public long getInOutId() { return inOutId; }

	public String getMessage() {
		return message;
	}
	
	public String toString() {
		return "[Event Ids: "+DataTools.arrayToString(eventIds)+" - Is Start Event: "+startEvent+" - Time: "+time+" - Message: "+message+"]";
	}
	
}
