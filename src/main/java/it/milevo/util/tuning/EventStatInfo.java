/*
 * Holds statistics for a set of event ids: event counts, first and last event times, and maximum,
 * minimum and average times. The getters expose them and toString renders them on one line. The
 * fields are package-private, so code in the tuning package fills them.
 */
package it.milevo.util.tuning;

import it.milevo.util.DataTools;

public class EventStatInfo {
	
	String[] eventIds;
	long eventsCount;
	long incompletedEventsCount;
	long completedEventsCount;
	/**
	 * The time fields start at -1 until they are set, and FileTunerLogger writes them as they are,
	 * so an unset time shows up as -1 in its columns.
	 */
	long firstEventTime=-1;
	long lastEventTime=-1;
	long maxTime=-1;
	long minTime=-1;
	long avgTime=-1;
	String maxInInfos;
	String maxOutInfos;
	
	public String[] getEventIds() {
		return eventIds;
	}
	
	public long getEventsCount() {
		return eventsCount;
	}
	
	public long getIncompletedEventsCount() {
		return incompletedEventsCount;
	}
	
	public long getCompletedEventsCount() {
		return completedEventsCount;
	}
	
	public long getMaxTime() {
		return maxTime;
	}
	
	public long getMinTime() {
		return minTime;
	}
	
	public long getAvgTime() {
		return avgTime;
	}
	
	public long getFirstEventTime() {
		return firstEventTime;
	}
	
	public long getLastEventTime() {
		return lastEventTime;
	}
	
	public String getMaxInInfos() {
		return maxInInfos;
	}
	
	public String getMaxOutInfos() {
		return maxOutInfos;
	}
	
	public String toString() {
		return "Event Ids: "+DataTools.arrayToString(eventIds) +
		  " - Events Count: "+eventsCount+
		  " - Incompleted Events Count: "+incompletedEventsCount+
		  " - Completed Events Count: "+completedEventsCount+
		  " - Max Time: "+maxTime+
		  " - Min Time: "+minTime+
		  " - Avg Time: "+avgTime+
		  " - First Event Time: "+firstEventTime+
		  " - Last Event Time: "+lastEventTime+
		  " - Max IN Infos: "+maxInInfos+
		  " - Max OUT Infos: "+maxOutInfos;
	}

}
