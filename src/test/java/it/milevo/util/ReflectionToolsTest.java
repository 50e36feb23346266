/*
 * Checks ReflectionTools.valueOf, which turns argument text into a value of a given parameter
 * class, primitive or wrapper.
 */
package it.milevo.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class ReflectionToolsTest {

	@Test
	public void parsesArgumentTextToTheParameterType() throws Exception {
		// Leading blanks are accepted for numbers (" 12" gives 12), primitives come back boxed,
		// and null text for a wrapper class gives null.
		assertEquals(new Integer(12), ReflectionTools.valueOf(int.class, " 12"));
		assertEquals(new Long(5), ReflectionTools.valueOf(Long.class, "5"));
		assertEquals(Boolean.TRUE, ReflectionTools.valueOf(boolean.class, "true"));
		assertEquals(new Character('x'), ReflectionTools.valueOf(char.class, "x"));
		assertEquals("a b", ReflectionTools.valueOf(String.class, "a b"));
		assertEquals(new BigDecimal("1.50"), ReflectionTools.valueOf(BigDecimal.class, "1.50"));
		assertNull(ReflectionTools.valueOf(Integer.class, null));
	}

	@Test
	public void textThatDoesNotFitThrows() {
		// Each case must throw: text that is not a number, null for a primitive, two characters
		// for char, and a class with no text conversion.
		Object[][] cases = { { int.class, "x" }, { int.class, null }, { char.class, "ab" }, { java.util.Vector.class, "v" } };
		for (Object[] c : cases) {
			try {
				ReflectionTools.valueOf((Class) c[0], (String) c[1]);
				fail(c[0] + " <- " + c[1]);
			} catch (Exception expected) {
			}
		}
	}
}
