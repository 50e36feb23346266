package it.milevo.app.redux.awt;

import it.milevo.app.redux.application.sharedobject.ApplicationException;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * It extends <code>Field</code>.
 * Note that the mask set for the Field is independent from the
 * date formatting.
 * 
 */
public class DateField extends Field implements java.awt.event.FocusListener {
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which still fits in int arithmetic before widening to
	 * long.
	 */
	public static final long MS_IN_A_DAY = 1000 * 60 * 60 * 24;

	protected DateFormat formatter;

	protected Date minimumDate = null;

	protected Date maximumDate = null;

	protected Color invalidColor;

	protected Color color;

	protected boolean invalid;
	
	protected boolean allowEmpty = false;
	
	protected String stringFormat = null;

	public DateField(DateFormat formatter, int size, String acceptableChars) {
		super(size, acceptableChars);

		this.formatter = formatter;
		// Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling them
		// over. This changes the caller's formatter instance itself.
		this.formatter.setLenient(false);
		// stringFormat is only used as a maximum text length in getDate/getTime and as the format
		// shown in the check() message.
		this.stringFormat = new String("dd/mm/yy");
		addFocusListener(this);
	}

	public DateField(DateFormat formatter, int size, String acceptableChars, String stringFormat) {
		super(size, acceptableChars);

		this.formatter = formatter;
		this.formatter.setLenient(false);
		this.stringFormat = stringFormat;
		addFocusListener(this);
	}

	public DateField(DateFormat formatter, int size, Date d, String acceptableChars) {
		super(size, acceptableChars);

		this.formatter = formatter;
		this.formatter.setLenient(false);
		setDate(d);
		this.stringFormat = new String("dd/mm/yy");
		addFocusListener(this);
	}

	public DateField(DateFormat formatter, int size, Date d, String acceptableChars, String stringFormat) {
		super(size, acceptableChars);

		this.formatter = formatter;
		this.formatter.setLenient(false);
		setDate(d);
		this.stringFormat = stringFormat;
		addFocusListener(this);
	}

	public Date getDate() {
		Date date = null;
		// The parse position lets the code detect trailing characters that a plain parse would
		// ignore.
		ParsePosition parsePos = new ParsePosition(0);
		try {
			date = formatter.parse(getText(), parsePos);
			// Rejects text that the formatter did not fully consume, or text longer than
			// stringFormat. Any exception, including one from empty text, makes the method return
			// null.
			if (parsePos.getIndex() < getText().length() || getText().length() > this.stringFormat.length()) {
				date = null;
				throw new Exception();
			}
			
			// Rewrites the field with the formatter's canonical form, then parses that text again.
			// Calling this getter therefore changes the displayed text.
			setText(formatter.format(date));
			date = formatter.parse(getText());
			// Truncated to midnight in the formatter's calendar, so comparisons with minimumDate
			// and maximumDate ignore the time of day.
			date = getDayBeginning(date, formatter);
		} catch (Exception e) {}
		return date;
	}
	
	/* Restituisce l'ora.
	 * 
	 */
	public Date getTime() {
		Date date = null;
		ParsePosition parsePos = new ParsePosition(0);
		try {
			date = formatter.parse(getText(), parsePos);
			if (parsePos.getIndex() < getText().length() || getText().length() > this.stringFormat.length()) {
				date = null;
				throw new Exception();
			}

			setText(formatter.format(date));
			date = formatter.parse(getText());
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * 
	 * @param allowEmpty whether an empty text is accepted by check()
	 */
	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public void setDate(Date date) {
		String dateS = date != null ? formatter.format(date) : null;
		super.setText(dateS);
	}

	public void setMinimumDate(Date minimumDate) {
		// Bounds are stored at midnight so that a date on the bound day itself passes both
		// before() and after().
		this.minimumDate = minimumDate == null ? null : getDayBeginning(minimumDate, formatter);
	}

	public void setMaximumDate(Date maximumDate) {
		this.maximumDate = maximumDate == null ? null : getDayBeginning(maximumDate, formatter);
	}

	public Date getMinimumDate() {
		return minimumDate;
	}

	public Date getMaximumDate() {
		return maximumDate;
	}

	public void setInvalidColor(Color invalidColor) {
		this.invalidColor = invalidColor;
	}

	/**
	 * Validates the text and marks the field with the invalid color on error.
	 * @throws ApplicationException if the date is missing, malformed or out of range.
	 */
	public void check() throws ApplicationException {
		// Text that does not parse is reported only if it is non-empty or empty input is not
		// allowed. Empty text with allowEmpty set passes without a range check.
		ApplicationException exception = null;
		Date date = getDate();
		if (date == null) {
			if ((getText().length() != 0) || !this.allowEmpty) {
				exception = new ApplicationException(666900L, new Object[] {getName(), this.stringFormat});
			}
		} else if (maximumDate != null && date.after(maximumDate))
			exception = new ApplicationException(666901L, new Object[] {getName(), formatter.format(maximumDate)});
		else if (minimumDate != null && date.before(minimumDate))
			exception = new ApplicationException(666902L, new Object[] {getName(), formatter.format(minimumDate)});

		if (null != exception) {
			// The foreground is saved only on the transition to invalid. A repeated failure
			// therefore never overwrites the saved color with invalidColor.
			if (!invalid) {
				invalid = true;
				color = getForeground();
				setForeground(invalidColor);
			}
			throw exception;
		} else {
			// The saved color is restored only when the field was previously marked invalid.
			if (invalid) {
				invalid = false;
				setForeground(color);
			}
		}
	}

	/**
	 * Do Nothing
	 */
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Validation on focus loss only updates the invalid coloring. The exception is discarded.
	 */
	public void focusLost(FocusEvent e) {
		try {
			check();
		} catch (ApplicationException ae) {
		}
	}
	
    /**
     * This method takes a Date object and returns the date starting at midnight. 
     * 
     * @param date .
     * @return the corresponding date at midnight.
     */
	public Date getDayBeginning(Date date, DateFormat format) {
		// Uses the formatter's own calendar, so its time zone applies. The calendar's state is
		// left set to the returned instant.
		java.util.Calendar calendar = format.getCalendar();
		
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}    
	
    /**
     * This method takes a Date object and returns the date starting at midnight (0.00:00). 
     *
     * @param date .
     * @return the corresponding date at midnight.
     */
    public Date getDayBeginning(Date date) {
		return new Date(getDayBeginningMillis(date));
    }

    /**
     * This method takes a Date object and returns the milliseconds corresponding to 
     * the date at midnight (00:00).
     * 
     * @param date .
     * @return the corresponding milliseconds relative to midnight.
     */
	public long getDayBeginningMillis(Date date) {
		return getDayBeginningMillis(date.getTime());
	}

	/**
	 * This method takes a long value representing the milliseconds from the "epoch" 
	 * (Jan 1, 1970 00:00:00) and returns the corresponding milliseconds relative to 
	 * midnight (00:00).
	 * 
	 * @param millis
	 * @return the corresponding milliseconds relative midnight.
	 */
	public long getDayBeginningMillis(long millis) {
		// Truncates to a whole multiple of a day counted from the epoch, which is a UTC boundary
		// regardless of the time zone. Example: 90,000,000 gives 86,400,000.
		return (millis / MS_IN_A_DAY) * MS_IN_A_DAY;
    }

}
