package it.milevo.app.redux.table.tableformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The options observer's table format as the window saves it on close (OptionsObserverWindow.onClose): the
 * default format merged with the columns in view order, then written by XMLTableFormatWriter.
 */
public class OptionsTableFormatTest {

	@Test
	public void mergedDefaultFormatIsSavedWhole() throws Exception {
		OptionsTableFormat format;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("default/OptionsTF.xml")) {
			format = (OptionsTableFormat) XMLTableFormatParser.parse(in);
		}
		int count = format.getColumnCount();
		ClientTableFormat ctf = new ClientTableFormat();
		for (int i = 0; i < count; i++)
			ctf.setVisibleColumnInfo(format.getColumn(i).getColumnName(), 0, i);
		format.merge(ctf);
		assertEquals(count, format.getColumnCount());
		for (int i = 0; i < count; i++)
			assertNotNull("column " + i, format.getColumn(i));
		assertEquals(OptionsTableFormat.STRIKE_PRICE_NAME, format.getColumn(count / 2).getColumnName());

		File folder = Files.createTempDirectory("conf").toFile();
		File file = new File(folder, "OptionsTF.xml");
		XMLTableFormatWriter.writeTableFormat(folder.getPath(), file.getPath(), format);
		ClientTableFormat saved = XMLTableFormatWriter.parse(file.getPath());
		assertEquals(count, saved.getVisibleColumns().size());
	}

	/** A saved client list naming a column the options format no longer has: the name is dropped, as by the base merge. */
	@Test
	public void clientColumnTheFormatDoesNotHaveIsDropped() throws Exception {
		OptionsTableFormat format = parseDefault();
		ClientTableFormat ctf = new ClientTableFormat();
		for (String name : new String[] { "bidPrice1", "volume1", OptionsTableFormat.STRIKE_PRICE_NAME, "volume2", "bidPrice2" })
			ctf.setVisibleColumnInfo(name, 60);
		format.merge(ctf);
		assertEquals(Arrays.asList("quoteRequest", "bidPrice1", "strikePrice", "bidPrice2", "quoteRequest"), format.getColumnsName());
	}

	/** A copy of the options format (Application's templates clone their base) merges as an options format and keeps the freeze. */
	@Test
	public void copyOfTheOptionsFormatMergesAroundTheStrikeAndKeepsTheFreeze() throws Exception {
		OptionsTableFormat format = parseDefault();
		format.setFreezeColumn(true);
		TableFormat copy = (TableFormat) format.clone();
		ClientTableFormat ctf = new ClientTableFormat();
		for (String name : new String[] { "bidPrice1", OptionsTableFormat.STRIKE_PRICE_NAME, "bidPrice2" })
			ctf.setVisibleColumnInfo(name, 0);
		copy.merge(ctf);
		assertEquals(Arrays.asList("quoteRequest", "bidPrice1", "strikePrice", "bidPrice2", "quoteRequest"), copy.getColumnsName());
		assertTrue(copy.getFreezeColumn());
	}

	private OptionsTableFormat parseDefault() throws Exception {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("default/OptionsTF.xml")) {
			return (OptionsTableFormat) XMLTableFormatParser.parse(in);
		}
	}
}
