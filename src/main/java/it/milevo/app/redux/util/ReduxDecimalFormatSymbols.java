/*
 * Builds one java.text.DecimalFormatSymbols from arrays of strings. Most number entries give only
 * their first character, while infinity and NaN are taken as whole strings. The two-array
 * constructor then applies the currency entries. getDecimalFormatSymbols returns the same held
 * instance on every call, so a change made through it is seen by every holder.
 */
package it.milevo.app.redux.util;

import java.text.DecimalFormatSymbols;

public class ReduxDecimalFormatSymbols
{
	DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
	
	public ReduxDecimalFormatSymbols(String[] numbersElement,String[] currenciesElement)
	{
		setNumberElementsValue(numbersElement);
		// This must run after the number elements, because an empty monetary separator falls back
		// to the decimal separator set there.
		setCurrencyElementsValue(currenciesElement);		
	}
	
	public ReduxDecimalFormatSymbols(String[] numbersElement)
	{
		setNumberElementsValue(numbersElement);
	}

	private void setNumberElementsValue(String[] numbersElement)
	{
		// The array needs entries 0 to 10. Every entry read with charAt must be non-empty, or a
		// StringIndexOutOfBoundsException is thrown, and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		dfSymbols.setDecimalSeparator(numbersElement[0].charAt(0));
		dfSymbols.setGroupingSeparator(numbersElement[1].charAt(0));
		dfSymbols.setPatternSeparator(numbersElement[2].charAt(0));
		dfSymbols.setPercent(numbersElement[3].charAt(0));
		dfSymbols.setZeroDigit(numbersElement[4].charAt(0));
		dfSymbols.setDigit(numbersElement[5].charAt(0));
		dfSymbols.setMinusSign(numbersElement[6].charAt(0));
		//ATTENZIONE!!Salto l'indice 7
		dfSymbols.setPerMill(numbersElement[8].charAt(0));
		dfSymbols.setInfinity(numbersElement[9]);
		dfSymbols.setNaN(numbersElement[10]);
	}
	
	private void setCurrencyElementsValue(String[] currenciesElement)
	{
		// The ISO code goes first: a valid one also sets its default symbol, which the given
		// symbol then replaces.
		dfSymbols.setInternationalCurrencySymbol(currenciesElement[1]);
		dfSymbols.setCurrencySymbol(currenciesElement[0]);
		// When the third currency entry is empty, the decimal separator is reused: number entries
		// giving ',' make ',' the monetary separator too.
		if(currenciesElement[2].length() == 0)
			dfSymbols.setMonetaryDecimalSeparator(dfSymbols.getDecimalSeparator());
		else
			dfSymbols.setMonetaryDecimalSeparator(currenciesElement[2].charAt(0));
	}
	
	public DecimalFormatSymbols getDecimalFormatSymbols()
	{
		return dfSymbols;
	}
}
