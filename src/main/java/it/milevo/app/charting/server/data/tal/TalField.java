/*
 * Maps the numeric frequency code of a chart request to the values a Tal request string needs: a
 * one-letter quote type, a bar width in minutes and a default number of days of history, and
 * passes the request's start and end dates through unchanged. The translators each create one
 * instance in init and call these methods while assembling the request.
 */
package it.milevo.app.charting.server.data.tal;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.server.data.itsc.LookupField;

import java.util.Date;

public class TalField extends LookupField {

	public static char TICKBYTICK = 'T';
	public static char MINUTE = 'I';
	public static char DAILY = 'D';
	public static char WEEKLY = 'W';
	public static char MONTHLY = 'M';

	public TalField(String fieldName, String lookUpField) {
		super(fieldName, lookUpField);
	}

	/**
	 * Code 0 gives tick-by-tick 'T', 9, 10 and 11 give daily, weekly and monthly, and each other
	 * code from 1 to 18 gives minute 'I'; any other code throws IllegalArgumentException, so this
	 * switch is the list of frequencies a request may carry.
	 */
	public char getTypeFrequency(ChartRequest request) {
		short freq = (short)request.getFrequency();
		char talFreq = ' ';
		switch (freq) {
			case 0:
				talFreq = TICKBYTICK;
				break;
			case 1:
				talFreq = MINUTE;
				break;
			case 2:
				talFreq = MINUTE;
				break;
			case 3:
				talFreq = MINUTE;
				break;
			case 4:
				talFreq = MINUTE;
				break;
			case 5:
				talFreq = MINUTE;
				break;
			case 6:
				talFreq = MINUTE;
				break;
			case 7:
				talFreq = MINUTE;
				break;
			case 8:
				talFreq = MINUTE;
				break;
			case 9:
				talFreq = DAILY;
				break;
			case 10:
				talFreq = WEEKLY;
				break;
			case 11:
				talFreq = MONTHLY;
				break;
			case 12:
				talFreq = MINUTE;
				break;
			case 13:
				talFreq = MINUTE;
				break;
			case 14:
				talFreq = MINUTE;
				break;
			case 15:
				talFreq = MINUTE;
				break;
			case 16:
				talFreq = MINUTE;
				break;
			case 17:
				talFreq = MINUTE;
				break;
			case 18:
				talFreq = MINUTE;
				break;
			default:
				throw new IllegalArgumentException("not handled frequency value " + freq);
		}
		return talFreq;
	}

	/**
	 * For minute codes the result is the bar width, e.g. code 4 gives 5 and code 13 gives 240;
	 * codes 14 to 18 give the widths 4, 6, 7, 8 and 9. Tick-by-tick (0) gives -1, and daily,
	 * weekly, monthly or unknown codes give 0, with no exception.
	 */
	public int getMinuteInterval(ChartRequest request) {
		short freq = (short)request.getFrequency();
		int interval = 0;
		switch (freq) {
			case 0:
				interval = -1;
				break;
			case 1:
				interval = 1;
				break;
			case 2:
				interval = 2;
				break;
			case 3:
				interval = 3;
				break;
			case 4:
				interval = 5;
				break;
			case 5:
				interval = 10;
				break;
			case 6:
				interval = 15;
				break;
			case 7:
				interval = 30;
				break;
			case 8:
				interval = 60;
				break;
			case 14:
				interval = 4;
				break;
			case 15:
				interval = 6;
				break;
			case 16:
				interval = 7;
				break;
			case 17:
				interval = 8;
				break;
			case 18:
				interval = 9;
				break;
			case 12:
				interval = 120;
				break;
			case 13:
				interval = 240;
				break;
			default:
				interval = 0;
		}
		return interval;
	}

	public Date getLastDate(ChartRequest request) {
		return request.getEndTime();
	}

	public Date getStartDate(ChartRequest request) {
		return request.getStartTime();
	}

	/**
	 * A positive dayBack on the request wins; otherwise a default is chosen by frequency, wider
	 * bars reaching further back, e.g. code 8 (60 minutes) gives 270 days and code 11 (monthly)
	 * gives 2000. Codes outside every group, such as 0, fall back to 1.
	 */
	public int getDaysBack(ChartRequest request) {
		int db = request.getDayBack();
		if (db > 0) {
			return db;
		} else {
			byte freq = request.getFrequency();
			if ((freq == 1) ||
				(freq == 2) ||
				(freq == 3) ||
				(freq == 14)
			) {
				return 7;
			} else if (
					(freq == 4) ||
					(freq == 15) ||
					(freq == 16) ||
					(freq == 17) ||
					(freq == 18) ||
					(freq == 5)
			) {
				return 20;
			} else if (
					(freq == 6) ||
					(freq == 7)
			) {
				return 60;
			} else if (
					(freq == 8) ||
					(freq == 12) ||
					(freq == 13)
			) {
				return 270;
			} else if (freq == 9) {
				// 360 + 180 = 540 days for daily bars.
				return 360 + 180;
			} else if (freq == 10) {
				return 1350;
			} else if (freq == 11) {
				return 10 * 200;
			} else {
				return 1;
			}
		}
	}

}
