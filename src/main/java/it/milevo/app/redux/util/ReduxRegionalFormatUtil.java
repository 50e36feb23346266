/*
 * Keeps one process-wide locale and optional decimal and grouping separators in static fields, and
 * builds fresh number and date formats from them on every call; each access is synchronized on the
 * class. setCurrentLocale clears the custom separators, so it has to be called before
 * setCustomDecimalFormat.
 */
package it.milevo.app.redux.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formati regionali (numeri, date, ore) dei valori esportati dal client (DDE, copia delle
 * tabelle, time and sales). Valgono la localita' scelta (null = quella del sistema) e, se
 * impostati, i separatori personalizzati dei decimali e delle migliaia. I formati restituiti
 * sono nuovi a ogni chiamata.
 */
public class ReduxRegionalFormatUtil {

	/** cifre decimali massime mostrate dal formato dei numeri */
	public static final int MAX_FRACTION_DIGITS = 10;

	private static Locale currentLocale;

	private static String customDecimalSeparator;

	private static String customGroupingSeparator;

	private ReduxRegionalFormatUtil() {
	}

	/** La localita' dei formati; null torna a quella del sistema. */
	public static synchronized void setCurrentLocale(Locale locale) {
		currentLocale = locale;
		customDecimalSeparator = null;
		customGroupingSeparator = null;
	}

	/**
	 * Separatori personalizzati (solo il primo carattere conta): decimalSeparator null lascia
	 * quello della localita'; groupingSeparator null toglie il separatore delle migliaia.
	 */
	public static synchronized void setCustomDecimalFormat(String decimalSeparator, String groupingSeparator) {
		// Empty strings count as not set, like null.
		customDecimalSeparator = emptyToNull(decimalSeparator);
		customGroupingSeparator = emptyToNull(groupingSeparator);
		// Both unset: the decimal separator is pinned to the locale's own character, so
		// getDecimalFormat takes its custom branch and, with no grouping separator, turns grouping
		// off.
		if (customDecimalSeparator == null && customGroupingSeparator == null) {
			// nessun separatore: formato "nudo" (es. 1234.5 con il separatore della localita')
			customDecimalSeparator = String.valueOf(getLocaleSymbols().getDecimalSeparator());
		}
	}

	private static String emptyToNull(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}

	private static Locale getLocale() {
		return currentLocale != null ? currentLocale : Locale.getDefault();
	}

	private static DecimalFormatSymbols getLocaleSymbols() {
		return new DecimalFormatSymbols(getLocale());
	}

	/**
	 * Formato dei numeri: senza esponente, fino a MAX_FRACTION_DIGITS decimali, con il
	 * separatore delle migliaia della localita' (o quello personalizzato).
	 */
	public static synchronized NumberFormat getDecimalFormat() {
		DecimalFormatSymbols symbols = getLocaleSymbols();
		boolean grouping = true;
		// With only a decimal separator grouping is off: "," and null give 1234.5 as "1234,5",
		// while "," and "." give "1.234,5".
		if (customDecimalSeparator != null || customGroupingSeparator != null) {
			if (customDecimalSeparator != null)
				symbols.setDecimalSeparator(customDecimalSeparator.charAt(0));
			if (customGroupingSeparator != null)
				symbols.setGroupingSeparator(customGroupingSeparator.charAt(0));
			else
				grouping = false;
		}
		// The pattern keeps at least one integer digit and drops trailing zeros: 0.5 prints "0.5"
		// and 2.0 prints "2".
		DecimalFormat format = new DecimalFormat("#,##0.#", symbols);
		format.setMaximumFractionDigits(MAX_FRACTION_DIGITS);
		format.setGroupingUsed(grouping);
		return format;
	}

	/** Formato breve delle date della localita' (es. 31/12/24). */
	public static synchronized DateFormat getDateFormat() {
		return DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
	}

	/** Formato delle ore con i secondi della localita' (es. 17:30:05). */
	public static synchronized DateFormat getTimeFormat() {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale());
	}
}
