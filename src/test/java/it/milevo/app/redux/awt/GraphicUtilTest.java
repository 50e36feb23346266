package it.milevo.app.redux.awt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.milevo.app.redux.application.sharedobject.ApplicationException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class GraphicUtilTest {

	/** News copy and print wrap the text this way. */
	@Test
	public void wordWrapBreaksOnSpacesAndKeepsParagraphs() {
		String[] lines = GraphicUtil.wordWrap("Borsa: il FTSE MIB chiude in rialzo\n\nSeduta positiva", 15);
		assertArrayEquals(new String[] { "Borsa: il FTSE", "MIB chiude in", "rialzo", "", "Seduta positiva" }, lines);
		// a word longer than the width stays whole
		assertArrayEquals(new String[] { "a", "supercalifragilistic", "b" },
				GraphicUtil.wordWrap("a supercalifragilistic b", 5));
	}

	private static RoundDateField dateField(String text) {
		RoundDateField f = new RoundDateField(new SimpleDateFormat("dd/MM/yyyy"), 10, "1234567890/", "dd/mm/yyyy",
				Color.white);
		f.setText(text);
		return f;
	}

	/** The order and strategy history windows query the server with these bounds. */
	@Test
	public void fromToConstraintsGiveWholeDaysAndTieTheFields() throws Exception {
		RoundDateField from = dateField("03/05/2024");
		RoundDateField to = dateField("10/05/2024");
		GraphicUtil.FromToDatesContraintsManager dates = GraphicUtil.createFromToDateConstraints(from, to);

		Calendar c = Calendar.getInstance();
		c.setTime(dates.getFromDate());
		assertEquals(3, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		c.setTime(dates.getToDate());
		assertEquals(10, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(59, c.get(Calendar.MINUTE));

		// a "to" date before "from" fails the field's own check once the constraints are updated
		to.setText("01/05/2024");
		from.setText("03/05/2024");
		dates.updateConstraints();
		try {
			to.check();
			throw new AssertionError("to before from accepted");
		} catch (ApplicationException expected) {
		}

		// the windows read the bounds through the fields' check: an empty "to" is reported
		to.setText("");
		try {
			dates.getToDate();
			throw new AssertionError("empty to accepted");
		} catch (ApplicationException expected) {
			assertEquals(666900L, expected.getErrorCode());
		}
	}

	/** The gradient panels paint the colours given to their setters. */
	@Test
	public void gradientPanelPaintsTheColoursSetAfterConstruction() {
		GradientJPanel panel = new GradientJPanel(0, 0, Color.black, 0, 10, Color.black);
		panel.setSize(10, 10);
		panel.setStartColor(Color.red);
		panel.setEndColor(Color.red);
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		panel.paintComponent(image.createGraphics());
		assertEquals(Color.red.getRGB(), image.getRGB(5, 5));
	}

	/** A quantity spun down at zero stays at zero, the default minimum. */
	@Test
	public void spinDownStopsAtTheMinimum() {
		NumberField field = new NumberField(new DecimalFormat("0"), 5, Integer.valueOf(0), "0123456789");
		new SpinNumberField(field).downPressed();
		assertEquals(0, field.getNumber().intValue());
	}
}
