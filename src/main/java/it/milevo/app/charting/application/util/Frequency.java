/*
 * Catalog of the chart sampling frequencies, keyed by a byte code, each with a label, a default
 * opening window and the opening windows it allows. Window values are positions in
 * DefaultOpenWindow.defaultOpenWindow, so these lists pick entries from that table. The static
 * frequencies table holds shared instances that findFor returns directly. Calling
 * setDefaultWindowOpen on a found instance therefore changes it for every later lookup.
 */
package it.milevo.app.charting.application.util;

public class Frequency
{
	private String label;
	private byte freq;
	/**
	 * Index into DefaultOpenWindow.defaultOpenWindow. In the table below, every default is also in
	 * its own compatible list.
	 */
	private int defaultWindowOpenIndex;
	private int[] compatibleWindowOpenIndexs;
	/**
	 * Several frequencies share one list: "1 min" and "2 min" both use this one.
	 * getCompatibleWindowOpenIndexs hands out the same array object.
	 */
	public static int[] WINDOW_OPEN_INDEXES_FOR_ONE_MIN = new int[]{
		DefaultOpenWindow.TODAY, DefaultOpenWindow.ONE_DAY, DefaultOpenWindow.TWO_DAYS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_THREE_MINS = new int[]{
		DefaultOpenWindow.TODAY, DefaultOpenWindow.ONE_DAY, DefaultOpenWindow.TWO_DAYS, DefaultOpenWindow.FIVE_DAYS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_FIVE_MINS = new int[]{
		DefaultOpenWindow.TODAY, DefaultOpenWindow.ONE_DAY, DefaultOpenWindow.TWO_DAYS, DefaultOpenWindow.FIVE_DAYS, DefaultOpenWindow.TEN_DAYS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_QUARTER_OF_HOUR = new int[]{
		DefaultOpenWindow.TODAY, DefaultOpenWindow.ONE_DAY, DefaultOpenWindow.TWO_DAYS, DefaultOpenWindow.FIVE_DAYS, DefaultOpenWindow.TEN_DAYS, DefaultOpenWindow.ONE_MONTH, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_HALF_AN_HOUR = new int[]{
		DefaultOpenWindow.TWO_DAYS, DefaultOpenWindow.FIVE_DAYS, DefaultOpenWindow.TEN_DAYS, DefaultOpenWindow.ONE_MONTH, DefaultOpenWindow.THREE_MONTHS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_HOURLY = new int[]{
		DefaultOpenWindow.FIVE_DAYS, DefaultOpenWindow.TEN_DAYS, DefaultOpenWindow.ONE_MONTH, DefaultOpenWindow.THREE_MONTHS, DefaultOpenWindow.SIX_MONTHS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_DAILY = new int[]{
		DefaultOpenWindow.ONE_MONTH, DefaultOpenWindow.THREE_MONTHS, DefaultOpenWindow.SIX_MONTHS, DefaultOpenWindow.ONE_YEAR, DefaultOpenWindow.TWO_YEARS, DefaultOpenWindow.THREE_YEARS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_WEEKLY = new int[]{
		DefaultOpenWindow.SIX_MONTHS, DefaultOpenWindow.ONE_YEAR, DefaultOpenWindow.TWO_YEARS, DefaultOpenWindow.THREE_YEARS, DefaultOpenWindow.MAX
	};
	public static int[] WINDOW_OPEN_INDEXES_FOR_MONTHLY = new int[]{
		DefaultOpenWindow.TWO_YEARS, DefaultOpenWindow.THREE_YEARS, DefaultOpenWindow.MAX
	};

	/**
	 * Codes are not in label order: "4 min" is 14 while "5 min" is 4. Each of the 18 codes appears
	 * once, so findFor matches at most one entry.
	 */
	public static Frequency[] frequencies = new Frequency[]{
		new Frequency("1 min", (byte) 1, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_ONE_MIN),
		new Frequency("2 min", (byte) 2, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_ONE_MIN),
		new Frequency("3 min", (byte) 3, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_THREE_MINS),
                new Frequency("4 min", (byte) 14, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_THREE_MINS),
		new Frequency("5 min", (byte) 4, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_FIVE_MINS),
                new Frequency("6 min", (byte) 15, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_FIVE_MINS),
                new Frequency("7 min", (byte) 16, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_FIVE_MINS),
                new Frequency("8 min", (byte) 17, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_FIVE_MINS),
                new Frequency("9 min", (byte) 18, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_FIVE_MINS),
                new Frequency("10 min", (byte) 5, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_FIVE_MINS),
                new Frequency("15 min", (byte) 6, DefaultOpenWindow.ONE_DAY, WINDOW_OPEN_INDEXES_FOR_QUARTER_OF_HOUR),
		new Frequency("30 min", (byte) 7, DefaultOpenWindow.FIVE_DAYS, WINDOW_OPEN_INDEXES_FOR_HALF_AN_HOUR),
		new Frequency("1 hour", (byte) 8, DefaultOpenWindow.TEN_DAYS, WINDOW_OPEN_INDEXES_FOR_HOURLY),
		new Frequency("2 hours", (byte) 12, DefaultOpenWindow.TEN_DAYS, WINDOW_OPEN_INDEXES_FOR_HOURLY),
                new Frequency("4 hours", (byte) 13, DefaultOpenWindow.TEN_DAYS, WINDOW_OPEN_INDEXES_FOR_HOURLY),
		new Frequency("1 day", (byte) 9, DefaultOpenWindow.THREE_MONTHS, WINDOW_OPEN_INDEXES_FOR_DAILY),
		new Frequency("1 week", (byte) 10, DefaultOpenWindow.ONE_YEAR, WINDOW_OPEN_INDEXES_FOR_WEEKLY),
		new Frequency("1 month", (byte) 11, DefaultOpenWindow.TWO_YEARS, WINDOW_OPEN_INDEXES_FOR_MONTHLY)
	};

	public Frequency(String label, byte freq, int defaultWindowOpenIndex, int[] compatibleWindowOpenIndexs)
	{
		this.label = label;
		this.freq = freq;
		this.defaultWindowOpenIndex = defaultWindowOpenIndex;
		this.compatibleWindowOpenIndexs = compatibleWindowOpenIndexs;
	}

	public byte getFreq()
	{
		return freq;
	}

	public String getLabel()
	{
		return label;
	}

	public int getDefaultWindowOpenIndex()
	{
		return defaultWindowOpenIndex;
	}

	/**
	 * Returns the stored array itself, so writing to it alters every frequency that shares it.
	 */
	public int[] getCompatibleWindowOpenIndexs()
	{
		return compatibleWindowOpenIndexs;
	}

	/**
	 * No range check is done here. Keeping the index inside this frequency's compatible list
	 * matches how the table is set up.
	 */
	public void setDefaultWindowOpen( int defaultWindowOpenIndex )
	{
		this.defaultWindowOpenIndex = defaultWindowOpenIndex;
	}

	public String toString()
	{
		return label;
	}


	/**
	 * Two frequencies are equal when both code and label match. The default window and the window
	 * list are ignored, so changing the default keeps equality.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof Frequency)) return false;

		final Frequency frequency = (Frequency) o;

		if (freq != frequency.freq) return false;
		if (!label.equals(frequency.label)) return false;

		return true;
	}

	/**
	 * Uses the same two fields that equals compares, the label hash times 29 plus the code, so
	 * hashCode stays consistent with equals.
	 */
	public int hashCode()
	{
		int result;
		result = label.hashCode();
		result = 29 * result + (int) freq;
		return result;
	}

	/**
	 * Linear scan over the table that returns the first entry with this code. A code not listed,
	 * such as 0, gives null.
	 */
	public static Frequency findFor( byte frequency ) {
		for( int ii=0; ii<frequencies.length; ii++ ) {
			if( frequencies[ii].getFreq()==frequency ) {
				return frequencies[ii];
			}
		}
		return null;
	}
}
