// Stand-in for the bank's Oracle database: the row beans of ForexAnagAgent's relational views (atg.rview stand-in,
// beanClass=bankdb.PortfolioViews$<Name>), with the property names the agent and the client read; values are Strings.
package bankdb;

public final class PortfolioViews {

	private PortfolioViews() {
	}

	/** V_CROSS_INFO: the forex crosses' ids and symbols (forexAnagRelationalViewName). */
	public static class CrossInfo {
		private String idInstrument, symbol;

		public String getIdInstrument() { return idInstrument; }
		public void setIdInstrument(String p) { idInstrument = p; }

		public String getSymbol() { return symbol; }
		public void setSymbol(String p) { symbol = p; }
	}

	/** TB_CURRENCIES: the exchange rates (currenciesRelationalViewName). */
	public static class Currency {
		private String idCurrencyLocal, idCurrencyOther, officialRate, bidRate, askRate;

		public String getIdCurrencyLocal() { return idCurrencyLocal; }
		public void setIdCurrencyLocal(String p) { idCurrencyLocal = p; }

		public String getIdCurrencyOther() { return idCurrencyOther; }
		public void setIdCurrencyOther(String p) { idCurrencyOther = p; }

		public String getOfficialRate() { return officialRate; }
		public void setOfficialRate(String p) { officialRate = p; }

		public String getBidRate() { return bidRate; }
		public void setBidRate(String p) { bidRate = p; }

		public String getAskRate() { return askRate; }
		public void setAskRate(String p) { askRate = p; }
	}
}
