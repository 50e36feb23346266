// Stand-in for isg.lib.Settings (ISG chart and times-and-sales library, not served by any
// registry): the library's settings, here only its ISIN lookup. The vendor's symbol table can't
// be had, so no ISIN has a symbol and the callers fall back to their own codes.
package isg.lib;

public class Settings {

	/** The vendor symbol of "ISIN.EXCHANGE", or null when the library knows none. */
	public String ISIN2Symbol(String isinAndExchange) {
		return null;
	}
}
