/*
 * Checks that the translator turns a RIC into its instrument id on the way upstream. It uses an
 * agent overridden to map ENI.MI and 296010 to each other and to return null for anything else.
 */
package it.milevo.app.redux.server.datastore;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.agents.StockAnagAgent;

import org.junit.Test;

public class Reuters2MilevoDataTranslatorTest {

	@Test
	public void aRicGoesUpstreamAsItsInstrumentId() throws Exception {
		StockAnagAgent agent = new StockAnagAgent() {
			public String getInstrumentIdFromRic(String ric) {
				return "ENI.MI".equals(ric) ? "296010" : null;
			}

			public String getRicFromInstrumentId(String instrumentId) {
				return "296010".equals(instrumentId) ? "ENI.MI" : null;
			}
		};
		Reuters2MilevoDataTranslator translator = new Reuters2MilevoDataTranslator(agent);

		assertEquals("296010", translator.convertValueToUpstream(null, (byte) 0, "ENI.MI"));
	}
}
