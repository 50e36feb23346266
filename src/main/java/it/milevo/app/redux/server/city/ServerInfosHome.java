/*
 * Reports the current system time in milliseconds and a time-zone id, which falls back to the JVM
 * default zone unless one was set.
 */
package it.milevo.app.redux.server.city;

import java.util.TimeZone;

public class ServerInfosHome {

	
	String timeZoneId;
	
	
	/**
	 * @return the timeZoneId
	 */
	public String getTimeZoneId() {
		if(this.timeZoneId == null)
			this.timeZoneId = TimeZone.getDefault().getID();
		
		return this.timeZoneId;
	}
	/**
	 * @return current system time in millis
	 */
	public long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	
	/**
	 * @param timeZoneId the timeZoneId to set
	 */
	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}
	
	
	


}
