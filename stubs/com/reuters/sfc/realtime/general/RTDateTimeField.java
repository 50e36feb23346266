// Stand-in for com.reuters.sfc.realtime.general.RTDateTimeField (Reuters SFC, not served by any
// registry): a date/time field.
package com.reuters.sfc.realtime.general;

import java.util.Calendar;
import java.util.Date;

public class RTDateTimeField extends RTField {

	public RTDateTimeField(String name, int fid, Date value) {
		super(name, fid, value);
	}

	public Date dateTime() {
		return (Date) value();
	}

	/** The seconds (0-59) of the time. */
	public int second() {
		Calendar c = Calendar.getInstance();
		c.setTime(dateTime());
		return c.get(Calendar.SECOND);
	}
}
