/*
 * Wraps a given JColorChooser in a dialog whose buttons report back through listeners the caller
 * supplies. The dialog never reads the chosen colour itself, so the listeners must read it from
 * the chooser. Every closing path hides the dialog rather than disposing it.
 */
package it.milevo.app.charting.application.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog holding a colour chooser with OK, Cancel and Reset buttons. OK and Cancel run their
 * listener and close the dialog; Reset runs its listener and leaves the dialog open. Closing the
 * window counts as Cancel.
 */
public class ColorDialog extends JDialog {

	/**
	 * @param parent the component whose window owns the dialog
	 * @param title the dialog title
	 * @param modal whether the dialog blocks its owner
	 * @param chooser the colour chooser shown
	 * @param okListener run by OK, may be null
	 * @param cancelListener run by Cancel and by closing the window, may be null
	 * @param resetListener run by Reset, may be null
	 * @param bgColor background of the dialog and of its buttons, may be null
	 * @param initialColor colour the chooser starts from, may be null
	 */
	public ColorDialog(Component parent, String title, boolean modal, JColorChooser chooser,
			final ActionListener okListener, final ActionListener cancelListener,
			final ActionListener resetListener, Color bgColor, Color initialColor) {
		// The owner is the window that contains parent, and a null parent gives a dialog with no
		// owner. When modal, the dialog blocks the whole application, not only its owner.
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title,
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// A null initial colour leaves the chooser on its current colour.
		if (initialColor != null)
			chooser.setColor(initialColor);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		JButton reset = new JButton("Reset");
		// Listeners can tell the buttons apart by these commands.
		ok.setActionCommand("OK");
		cancel.setActionCommand("cancel");
		reset.setActionCommand("reset");

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener runs before the dialog hides, so it still sees the chooser as the
				// user left it.
				if (okListener != null)
					okListener.actionPerformed(e);
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cancelListener != null)
					cancelListener.actionPerformed(e);
				setVisible(false);
			}
		});
		// Reset is always shown but does nothing when its listener is null.
		if (resetListener != null)
			reset.addActionListener(resetListener);

		buttons.add(ok);
		buttons.add(cancel);
		buttons.add(reset);
		if (bgColor != null) {
			buttons.setBackground(bgColor);
			ok.setBackground(bgColor);
			cancel.setBackground(bgColor);
			reset.setBackground(bgColor);
			getContentPane().setBackground(bgColor);
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(chooser, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		// The default close action is turned off so that closing goes only through the listener
		// below, which treats it like Cancel and sends the same "cancel" command.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (cancelListener != null)
					cancelListener.actionPerformed(new ActionEvent(ColorDialog.this,
							ActionEvent.ACTION_PERFORMED, "cancel"));
				// For example, closing from the title bar calls cancelListener once and then hides
				// the dialog.
				setVisible(false);
			}
		});

		pack();
		// pack runs first so the final size is known when centring on parent. With a null parent
		// the dialog is centred on the screen.
		setLocationRelativeTo(parent);
	}
}
