// Stand-in for the bank's Oracle database: the row bean of OrderAgent's markets view (marketsRWSName, atg.rview
// stand-in, beanClass=bankdb.OrderViews$CensusMarket): the market id and its flag of on-demand census, which
// OrderAgent.getCensusOnDemandMktMap reads as "id" and "flagAnag".
package bankdb;

public final class OrderViews {

	private OrderViews() {
	}

	public static class CensusMarket {
		private String id, flagAnag;

		public String getId() { return id; }
		public void setId(String p) { id = p; }

		public String getFlagAnag() { return flagAnag; }
		public void setFlagAnag(String p) { flagAnag = p; }
	}
}
