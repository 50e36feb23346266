/*
 * Declares timing hooks: in marks an event's start and returns a long, which out takes back as
 * inOutId to close it.
 */
package it.milevo.util.tuning;

public interface Tuner {
  public boolean isTuningEnabled();
  public void setTuningEnabled(boolean enabled);

	public long in(String eventId, String message);

	public void out(String eventId, long inOutId, String message);

	public long in(String[] eventIds, String message);

	public void out(String[] eventIds, long inOutId, String message);

}
