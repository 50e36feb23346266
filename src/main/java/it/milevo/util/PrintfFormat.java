/*
 * Wraps a format string for String.format with Locale.ROOT, so "%.2f" of 1.5 gives "1.50" whatever
 * the default locale.
 */
package it.milevo.util;

import java.util.Locale;

/**
 * A C printf-like format ("%-30s", "%s", "%5d", ...), built once and applied to many argument
 * lists. The conversion is done by java.util.Formatter.
 */
public class PrintfFormat {
	private final String fmt;

	public PrintfFormat(String fmt) {
		this.fmt = fmt;
	}

	/** Formats the arguments, in order, into the conversions of the format. */
	public String sprintf(Object[] args) {
		// Fewer arguments than conversions throw MissingFormatArgumentException; extra arguments
		// are ignored.
		return String.format(Locale.ROOT, fmt, args);
	}
}
