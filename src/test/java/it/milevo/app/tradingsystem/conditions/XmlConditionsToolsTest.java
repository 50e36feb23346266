/*
 * Writes a forex condition group with one fixed stop to XML using XmlConditionsTools, parses it
 * back, and checks that the forex flag survives the round trip.
 */
package it.milevo.app.tradingsystem.conditions;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlConditionsToolsTest {

	@Test
	public void aForexGroupWrittenAndReadBackStaysForex() throws Exception {
		FixedStopCondition fixed = new FixedStopCondition();
		fixed.setFixedPriceLevel(1.1);
		ConditionGroup group = new ConditionGroup(new Condition[] { fixed });
		group.setInstrumentIds(new String[] { "EURUSD" });
		group.setForex(true);

		String xml = XmlConditionsTools.getXmlInfos(group, null, null);
		assertTrue(XmlConditionsTools.getRootConditionGroup(xml).isForex());
	}
}
