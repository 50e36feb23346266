/*
 * Tests ModalitaDiNavigazioneDialog without any window: its static dictionary-to-array conversion,
 * the delegate username and cc accessors, and whether a new dialog's table is empty. setUp gives
 * each test a new dialog with known delegate values, so getter tests read them and setter tests
 * overwrite them.
 */
package test.it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.dialog.ModalitaDiNavigazioneDialog;

import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class ModalitaDiNavigazioneDialogTest {

	ModalitaDiNavigazioneDialog m;

	@Before
	public void setUp() throws Exception {
		m = new ModalitaDiNavigazioneDialog();
		m.setCcDelegante("12345678");
		m.setUsernameDelegante("11001100");
	}

	@Test
	public void testConvertDictionaryToArray() {
		// Raw array creation, because Java cannot directly create an array of a parameterized
		// type.
		final Dictionary<String, Object>[] data = new Dictionary[1];
		// The output follows this column order, not the order of the puts, so COGNOME puts Rossi
		// before Mario.
		final String[] column = { "NDG", "USERNAME", "COGNOME", "NOME" };
		data[0] = new Hashtable<String, Object>();
		// ID and ID_USER are not in the column list, so the expected row leaves them out.
		data[0].put("ID", 10);
		data[0].put("ID_USER", 12345);
		data[0].put("NDG", "4087985896987");
		data[0].put("USERNAME", "405898698");
		data[0].put("NOME", "Mario");
		data[0].put("COGNOME", "Rossi");
		final Object[] diff = { "4087985896987", "405898698", "Rossi", "Mario" };

		// Only the first converted row is compared, since data holds a single dictionary.
		Assert.assertArrayEquals(diff,
				ModalitaDiNavigazioneDialog.convertDictionaryToArray(data, column)[0]);

	}

	@Test
	@Ignore("Test non eseguibile")
	public void testFunzioneSelezione() {
		Assert.fail("Test non eseguibile");
	}

	@Test
	public void testGetUsernameDelegante() {
		Assert.assertEquals("11001100", m.getUsernameDelegante());
	}

	@Test
	public void testSetUsernameDelegante() {
		m.setUsernameDelegante("44004400");
		Assert.assertEquals("44004400", m.getUsernameDelegante());
	}

	@Test
	public void testGetCcDelegante() {
		Assert.assertEquals("12345678", m.getCcDelegante());
	}

	@Test
	public void testSetCcDelegante() {
		m.setCcDelegante("87654321");
		Assert.assertEquals("87654321", m.getCcDelegante());
	}

	@Test
	public void testIsEmptyTable() {
		// Only the delegate fields were set on this new dialog, and its table is expected to be
		// empty.
		Assert.assertTrue(m.isEmptyTable());
	}

}
