package it.milevo.app.redux.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * The regional formats the DDE order-entry server and the table copy use for prices and times,
 * switched by the DDE menu (locale IT/US/default and the custom separators).
 */
public class ReduxRegionalFormatUtilTest {

	@After
	public void backToDefault() {
		ReduxRegionalFormatUtil.setCurrentLocale(null);
	}

	@Test
	public void pricesFollowTheChosenLocale() {
		ReduxRegionalFormatUtil.setCurrentLocale(Locale.ITALY);
		assertEquals("1.234,5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
		assertEquals("0,0001", ReduxRegionalFormatUtil.getDecimalFormat().format(0.0001));
		ReduxRegionalFormatUtil.setCurrentLocale(Locale.US);
		assertEquals("1,234.5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
		assertEquals("12", ReduxRegionalFormatUtil.getDecimalFormat().format(12.0));
	}

	@Test
	public void customSeparatorsReplaceTheLocaleOnes() {
		ReduxRegionalFormatUtil.setCurrentLocale(Locale.US);
		ReduxRegionalFormatUtil.setCustomDecimalFormat(",", ".");
		assertEquals("1.234,5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
		// no thousands separator
		ReduxRegionalFormatUtil.setCustomDecimalFormat(",", null);
		assertEquals("1234,5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
		// locale decimal separator, custom thousands separator
		ReduxRegionalFormatUtil.setCustomDecimalFormat(null, "'");
		assertEquals("1'234.5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
		ReduxRegionalFormatUtil.setCustomDecimalFormat(null, null);
		assertEquals("1234.5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
		// choosing a locale drops the custom separators
		ReduxRegionalFormatUtil.setCurrentLocale(Locale.ITALY);
		assertEquals("1.234,5", ReduxRegionalFormatUtil.getDecimalFormat().format(1234.5));
	}

	@Test
	public void timesAndDatesFollowTheChosenLocale() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 7, 17, 5, 9);
		ReduxRegionalFormatUtil.setCurrentLocale(Locale.ITALY);
		assertEquals("17:05:09", ReduxRegionalFormatUtil.getTimeFormat().format(c.getTime()));
		assertEquals("07/03/24", ReduxRegionalFormatUtil.getDateFormat().format(c.getTime()));
	}

	/** Currency data with its own sign keeps that sign beside the ISO code. */
	@Test
	public void currencySymbolOfTheDataStaysWithItsCode() {
		String[] numbers = { ",", ".", ";", "%", "0", "#", "-", "", "\u2030", "\u221e", "NaN" };
		ReduxDecimalFormatSymbols symbols = new ReduxDecimalFormatSymbols(numbers, new String[] { "Fr.", "CHF", "," });
		assertEquals("Fr.", symbols.getDecimalFormatSymbols().getCurrencySymbol());
		assertEquals("CHF", symbols.getDecimalFormatSymbols().getInternationalCurrencySymbol());
	}
}
