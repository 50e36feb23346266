/*
 * Checks that a SimpleDataFilter of depth 2 identifies rows by their first two keys only.
 */
package it.milevo.util.datastore;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleDataFilterTest {

	@Test
	public void keysDifferingPastTheDepthAreEquivalent() {
		SimpleDataFilter filter = new SimpleDataFilter("byMarket", 2);
		String rowId = filter.evaluate(new Object[] { "MTA", 1, "x" });
		// The id is built from "MTA" and 1 alone, so rows that differ only in the third key share
		// it.
		assertEquals("0_MTA_1_1_", rowId);
		assertTrue(filter.isEquivalent(rowId, new Object[] { "MTA", 1, "y" }));
		assertFalse(filter.isEquivalent(rowId, new Object[] { "MTA", 2, "x" }));
		assertFalse(filter.isEquivalent((String) null, new Object[] { "MTA" }));
	}
}
