/*
 * Paints a 20-row JTable with BookTableUI, nested in two panels, through a clip that covers
 * exactly its first five rows. A renderer records every row it is asked for, and the test checks
 * that row 4, the last row inside the clip, was painted.
 */
package it.milevo.app.redux.table.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.junit.Test;

/** The books' table UI: a book's table lies in panels, not in a scroll pane. */
public class BookTableUITest {

	@Test
	public void partialRepaintPaintsTheLastRowOfItsClip() {
		final Set<Integer> painted = new HashSet<Integer>();
		// Twenty rows and six columns; the renderer below adds each row index it renders to
		// painted.
		JTable table = new JTable(20, 6);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row,
					int column) {
				painted.add(row);
				return super.getTableCellRendererComponent(t, value, selected, focus, row, column);
			}
		});
		table.setUI(new BookTableUI());
		JPanel outer = new JPanel();
		JPanel p = new JPanel();
		// Panels inside a panel, with no scroll pane or viewport around the table.
		p.add(table);
		outer.add(p);
		// Sized to its preferred size, so all 20 rows have real bounds to paint into.
		table.setSize(table.getPreferredSize());
		BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// the repaint of the book's first five levels
		g.setClip(0, 0, table.getWidth(), 5 * table.getRowHeight());
		table.paint(g);
		g.dispose();
		// Index 4 is the fifth level, the one lying against the clip's lower edge.
		assertTrue("level 5 painted: " + painted, painted.contains(4));
	}
}
