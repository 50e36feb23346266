/*
 * Captures System.err while parsing four default table formats and expects nothing at all to have
 * been written to it.
 */
package it.milevo.app.redux.table.tableformat;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The default formats whose columns name a Renderer (Last Trade, Expiry Date) load as the client loads them
 * (XMLTableFormatParser validates each against its inline DTD) without the parser's "[Error]" lines in the log.
 */
public class RendererColumnsFormatTest {

	@Test
	public void portfolioAndRankingFormatsAreValidAgainstTheirDtd() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// The autoflushing stream sends every parser message into the buffer before the check.
		System.setErr(new PrintStream(log, true));
		try {
			for (String id : new String[] { "Portafoglio", "PortafoglioIntraday", "SimulatedPortfolio", "Ranking" })
				try (InputStream in = getClass().getClassLoader().getResourceAsStream("default/" + id + "TF.xml")) {
					XMLTableFormatParser.parse(in);
				}
		} finally {
			// Restored in finally, so a failed parse does not leave later tests writing to the
			// buffer.
			System.setErr(err);
		}
		assertEquals("", log.toString());
	}
}
