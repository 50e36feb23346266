package it.milevo.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class MetadataTest {

	@Test
	public void toStringPadsEachLabelToTwentyColumns() {
		Metadata m = new Metadata("P_ID", (short) 2, "NUMBER", 10, 22, (short) 2, (short) 10, true, null);
		String[] lines = m.toString().split("\n");
		assertEquals(9, lines.length);
		assertEquals("name                P_ID", lines[0]);
		assertEquals("scale               2", lines[5]);
		assertEquals("remarks             null", lines[8]);
	}
}
