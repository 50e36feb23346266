/*
 * Drives ListTooltip under a visible frame that holds a text field and a button. Results are
 * pushed from another thread, moved through with selectionDown and selectionUp, and chosen by a
 * mouse click; an OnToolTipItemSelected listener catches the chosen pair. Updates reach the list
 * on the event-dispatch thread, so each step is followed by flushEdt before asserting. The second
 * test checks that moving focus away from the field hides the list and keeps it hidden when later
 * results arrive.
 */
package it.milevo.app.redux.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The symbol suggestions under the search field of the order windows: results arrive from the
 * search thread as {"symbol - description - market", instrument id} and the chosen one is handed
 * on as (symbol, instrument id). Needs a display (Xvfb).
 */
public class ListTooltipTest {

	private JFrame frame;
	private JTextField field;
	private JButton search;
	private ListTooltip tooltip;
	private String[] chosen;

	@Before
	public void setUp() throws Exception {
		// A headless run becomes a skipped test. frame then stays null, which is why tearDown
		// checks it.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new JFrame();
				field = new JTextField(10);
				search = new JButton("Cerca");
				frame.getContentPane().add(field, BorderLayout.CENTER);
				frame.getContentPane().add(search, BorderLayout.EAST);
				frame.pack();
				frame.setVisible(true);
				// With setVisibleOnAdd(true), added results show the list. The listener stores the
				// chosen code and value in the test's chosen field.
				tooltip = new ListTooltip(frame, null, field);
				tooltip.setVisibleOnAdd(true);
				tooltip.addOnToolTipItemSelected(new OnToolTipItemSelected() {
					public void addItem(String code, String value) {
						chosen = new String[] { code, value };
					}
				});
			}
		});
		// The field must own the focus before a test starts, since losing the focus hides the
		// list.
		focus(field);
	}

	/** Gives the focus to c and waits until it has it. */
	private static void focus(final Component c) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.requestFocusInWindow();
			}
		});
		// Focus changes are asynchronous. This waits up to 50 times 40 ms (about 2 seconds) and
		// then fails if c still lacks the focus.
		for (int i = 0; i < 50 && !c.isFocusOwner(); i++)
			Thread.sleep(40);
		assertTrue(c.isFocusOwner());
	}

	@After
	public void tearDown() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					tooltip.close();
					frame.dispose();
				}
			});
	}

	private static void flushEdt() throws Exception {
		// An empty task run with invokeAndWait returns only after every event queued before it has
		// run, so earlier list updates are visible once it returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void resultsFromTheSearchThreadAreShownAndChosen() throws Exception {
		// The results are added from a thread other than the Swing thread, as the search thread
		// does. Joining it only ensures the add has been called, and flushEdt then lets any update
		// it queued run.
		Thread search = new Thread() {
			public void run() {
				tooltip.addTextsAndRemove(new String[][] { { "ENI - ENI SPA - MTA", "IT0003132476" },
						{ "ENEL - ENEL SPA - MTA", "IT0003128367" } });
			}
		};
		search.start();
		search.join();
		flushEdt();
		assertTrue(tooltip.isVisible());
		// nothing is chosen until the user moves to an item, so Enter searches the typed text
		assertNull(tooltip.getSelectedDatum());

		// The first move down selects the first item, whose datum is its instrument id. A second
		// move picks the next item, and moving up returns to the first.
		tooltip.selectionDown();
		flushEdt();
		assertEquals("IT0003132476", tooltip.getSelectedDatum());
		tooltip.selectionDown();
		flushEdt();
		assertEquals("ENEL - ENEL SPA - MTA", tooltip.getSelectedItem());
		tooltip.selectionUp();
		flushEdt();
		assertEquals("IT0003132476", tooltip.getSelectedDatum());

		// a repeated search (null) leaves the list as it is
		tooltip.addTextsAndRemove(null);
		flushEdt();
		assertEquals("IT0003132476", tooltip.getSelectedDatum());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The click goes to the second cell, 2 pixels inside its bounds, with a click
				// count of 1. It is built and dispatched on the event thread because it reads and
				// touches the list.
				Rectangle cell = tooltip.list.getCellBounds(1, 1);
				Point p = new Point(cell.x + 2, cell.y + 2);
				tooltip.list.dispatchEvent(new MouseEvent(tooltip.list, MouseEvent.MOUSE_CLICKED, 0L, 0, p.x, p.y, 1,
						false));
			}
		});
		// The chosen code is the symbol that starts the item text, and the value is the item's
		// instrument id.
		assertEquals("ENEL", chosen[0]);
		assertEquals("IT0003128367", chosen[1]);

		// clear and setVisible(false) are called from the test thread, and flushEdt lets the hide
		// take effect before isVisible is read.
		tooltip.clear();
		tooltip.setVisible(false);
		flushEdt();
		assertFalse(tooltip.isVisible());
	}

	@Test
	public void theFieldLosingFocusHidesTheList() throws Exception {
		tooltip.addTextsAndRemove(new String[][] { { "ENI - ENI SPA - MTA", "IT0003132476" } });
		flushEdt();
		assertTrue(tooltip.isVisible());
		// the focus goes to the window's search button: the list goes, and late results don't reopen it
		focus(search);
		flushEdt();
		assertFalse(tooltip.isVisible());
		// Results that arrive after the field has lost the focus do not reopen the list, even with
		// setVisibleOnAdd on.
		tooltip.addTextsAndRemove(new String[][] { { "ENI - ENI SPA - MTA", "IT0003132476" } });
		flushEdt();
		assertFalse(tooltip.isVisible());
	}
}
