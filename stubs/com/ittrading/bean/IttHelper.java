// Stand-in for com.ittrading.bean.IttHelper (ITtrading ATC chart, not served by any registry):
// builds quotes from the text the project sends the chart, one candle a line
// "yyyy/MM/dd,HH:mm:ss.SSS,open,high,low,close,volume".
package com.ittrading.bean;

import com.ittrading.bean.data.Quote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class IttHelper {

	private static final String DATE_PATTERN = "yyyy/MM/dd,HH:mm:ss.SSS";

	/** One quote for each non-empty line of the series text, in the default time zone. */
	public Quote[] newQuoteArray(String history) {
		Vector quotes = new Vector();
		StringTokenizer lines = new StringTokenizer(history, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.length() == 0)
				continue;
			String[] f = line.split(",");
			if (f.length != 7)
				throw new IllegalArgumentException("bad quote line: " + line);
			try {
				quotes.addElement(newQuote(f[0] + "," + f[1], Float.parseFloat(f[2]), Float.parseFloat(f[3]),
						Float.parseFloat(f[4]), Float.parseFloat(f[5]), 0, Integer.parseInt(f[6].trim()),
						TimeZone.getDefault()));
			} catch (ParseException e) {
				throw new IllegalArgumentException("bad quote date: " + line);
			}
		}
		return (Quote[]) quotes.toArray(new Quote[0]);
	}

	/** The date reads as "yyyy/MM/dd,HH:mm:ss.SSS" (blanks ignored) in the given time zone. */
	public Quote newQuote(String date, float open, float high, float low, float close, int quantity, int volume,
			TimeZone timeZone) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
		df.setTimeZone(timeZone);
		return new Quote(df.parse(date.replace(" ", "")), open, high, low, close, quantity, volume);
	}
}
