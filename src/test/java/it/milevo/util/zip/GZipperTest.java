/*
 * Round-trips text with characters beyond 255, such as € and curly quotes, through GZipper's
 * compress and uncompress.
 */
package it.milevo.util.zip;

import static org.junit.Assert.*;

import org.junit.Test;

public class GZipperTest {

	@Test
	public void textWithCharactersAbove255ComesBackUnchanged() throws Exception {
		GZipper zipper = new GZipper();
		String text = "Stop a 10,50 € – “condizione” più alta";
		assertEquals(text, zipper.uncompress(zipper.compress(text)));
	}
}
