/*
 * Pins down two DataTools helpers. arrayToString renders nested arrays, Vectors and Hashtables
 * recursively. normalizeObjectsType converts a value to a column's class.
 */
package it.milevo.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class DataToolsTest {

	@Test
	public void arrayToStringExpandsNestedArraysVectorsAndDictionaries() {
		Vector v = new Vector();
		v.addElement("a");
		v.addElement(new int[] { 1, 2 });
		Hashtable h = new Hashtable();
		h.put("K", new String[] { "x", null });
		Object[] value = { v, h, new Object[0], null, new byte[] { 7 } };
		// Arrays print as {a,b}, Vectors as [a,b] and dictionaries as {key=value}, with no spaces.
		// An empty array prints as {EMPTY} and a null element as null, while a non-array argument
		// prints as its plain string.
		assertEquals("{[a,{1,2}],{K={x,null}},{EMPTY},null,{7}}", DataTools.arrayToString(value));
		assertEquals("plain", DataTools.arrayToString("plain"));
		assertEquals("null", DataTools.arrayToString(null));
	}

	@Test
	public void normalizeObjectsTypeConvertsToTheColumnClass() throws Exception {
		// Converting to an integer class truncates: 12.7 becomes 12 and 3.2 becomes 3. Asking for
		// Number gives a Double.
		assertEquals(new Integer(12), DataTools.normalizeObjectsType("12.7", Integer.class));
		assertEquals(new Long(3), DataTools.normalizeObjectsType(new BigDecimal("3.2"), Long.class));
		assertEquals(new Double(1.5), DataTools.normalizeObjectsType("1.5", Number.class));
		// Dates and Longs convert both ways through the epoch milliseconds.
		assertEquals(new Long(1000L), DataTools.normalizeObjectsType(new Date(1000L), Long.class));
		assertEquals(new Date(1000L), DataTools.normalizeObjectsType(new Long(1000L), Date.class));
		assertEquals("5", DataTools.normalizeObjectsType(new Integer(5), String.class));
		BigDecimal kept = new BigDecimal("4");
		// A value already of the requested class comes back as the same instance, and null stays
		// null.
		assertSame(kept, DataTools.normalizeObjectsType(kept, Number.class));
		assertNull(DataTools.normalizeObjectsType(null, Integer.class));
	}

	@Test(expected = NumberFormatException.class)
	public void normalizeObjectsTypeThrowsOnTextThatIsNotANumber() throws Exception {
		// Text that is not a number is not absorbed: the parse exception reaches the caller.
		DataTools.normalizeObjectsType("abc", Double.class);
	}
}
