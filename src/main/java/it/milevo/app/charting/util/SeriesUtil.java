package it.milevo.app.charting.util;

public class SeriesUtil {

	
	/**
	 * Frame code to length in milliseconds; codes outside 1 to 18, including 0, throw.
	 */
	public static long getDeltaFrame(byte frame) {

		switch(frame) {
			case 1	: return 60000L;		// 1min
			case 2	: return 120000L;		// 2min
			case 3	: return 180000L;		// 3min
			case 4	: return 300000L;		// 5min
			case 5	: return 600000L;		// 10min
			case 6	: return 900000L;		// 15min
			case 7	: return 1800000L;		// 30min
			case 8	: return 3600000L;		// 1hour
			case 9	: return 86400000L;		// 1day
			case 10	: return 604800000L;	// 1week
			// Thirty days of 86400000 ms; this exceeds int range, so the long suffix is required.
			case 11	: return 2592000000L;	// fixed value
			case 12	: return 7200000L;		// 2hour
			case 13	: return 14400000L;		// 4hour
			case 14	: return 240000L;		// 4min
			case 15	: return 360000L;		// 6min
			case 16	: return 420000L;		// 7min
			case 17	: return 480000L;		// 8min
			case 18	: return 540000L;		// 9min
		}
		
		throw new IllegalArgumentException("invalid frame value " + frame);
	}
}
