/*
 * A window menu whose items are rebuilt every time it opens and removed when it closes. The four
 * fixed items are created once with their actions, and are added again on each build. They are
 * followed by one check item per internal frame on the desktop at that moment.
 */
package it.milevo.app.redux.awt.mdi;

import it.milevo.swing.mdi.MDIDesktopPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu "Finestre" del desktop: a cascata, affianca, ripristina le finestre ridotte a icona,
 * riduci tutte a icona, e in fondo l'elenco delle finestre aperte (la scelta la porta davanti).
 */
public class WindowMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	protected MDIDesktopPane desktop;

	protected JMenuItem cascade = new JMenuItem("Cascade");
	protected JMenuItem tile = new JMenuItem("Tile");
	protected JMenuItem restore = new JMenuItem("Restore");
	protected JMenuItem iconizeAll = new JMenuItem("Iconize all");

	public WindowMenu(MDIDesktopPane desktop) {
		this.desktop = desktop;
		setText("Window");
		cascade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WindowMenu.this.desktop.cascadeFrames();
			}
		});
		tile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WindowMenu.this.desktop.tileFrames();
			}
		});
		restore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAllIcon(false);
			}
		});
		iconizeAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAllIcon(true);
			}
		});
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				buildChildMenus();
			}

			public void menuDeselected(MenuEvent e) {
				// The items are dropped on close and built again on the next open, so the frame
				// list is never stale.
				removeAll();
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	/**
	 * When iconizing, frames that can't be iconified are skipped. When restoring, every frame gets
	 * setIcon(false). A veto leaves that frame as it is, and the loop goes on.
	 */
	protected void setAllIcon(boolean icon) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (icon && !frames[i].isIconifiable())
				continue;
			try {
				frames[i].setIcon(icon);
			} catch (PropertyVetoException ex) {
			}
		}
	}

	/** Ricostruisce le voci ogni volta che il menu viene aperto. */
	protected void buildChildMenus() {
		removeAll();
		JInternalFrame[] frames = desktop.getAllFrames();
		add(cascade);
		add(tile);
		add(restore);
		add(iconizeAll);
		// With no frames, all four actions are disabled and no separator is added.
		boolean enabled = frames.length > 0;
		cascade.setEnabled(enabled);
		tile.setEnabled(enabled);
		restore.setEnabled(enabled);
		iconizeAll.setEnabled(enabled);
		if (enabled)
			addSeparator();
		for (int i = 0; i < frames.length; i++) {
			final JInternalFrame frame = frames[i];
			// The check mark shows which frame was selected when the menu was opened.
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(frame.getTitle(), frame.isSelected());
			// Copies the fixed items' font and colours so the dynamic items match them.
			item.setFont(cascade.getFont());
			item.setBackground(cascade.getBackground());
			item.setForeground(cascade.getForeground());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The frame is deiconified before it is selected. If either step is vetoed,
					// moveToFront and activateFrame still run.
					try {
						if (frame.isIcon())
							frame.setIcon(false);
						frame.setSelected(true);
					} catch (PropertyVetoException ex) {
					}
					frame.moveToFront();
					desktop.getDesktopManager().activateFrame(frame);
				}
			});
			add(item);
		}
	}
}
