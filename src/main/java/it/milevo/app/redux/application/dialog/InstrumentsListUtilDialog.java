/*
 * Modal dialog that collects one line of text from the user, with an initial value that may be
 * given. The constructor builds a rounded text field and an OK button side by side on one panel.
 * OK only hides the dialog when the text is not blank, and only then clears closedByExit. A caller
 * shows the dialog, which blocks because it is modal, then calls getText, which returns null
 * unless OK was accepted.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog with a text field and an OK button
 */
public class InstrumentsListUtilDialog extends JDialog {

	protected Application application;

	protected RoundTextField textField;

	protected JButton okButt;

	protected JPanel panel;

	protected ActionTemplate searchAction;

	private Color bgColor;
	
	/**
	 * Flag: is true, if the dialog was closed without confirming. Default is true!
	 */
	protected boolean closedByExit = true;

	/**
	 * Constructor
	 */
	public InstrumentsListUtilDialog(Application appl, Frame source, String title) {
		// Delegates with an empty default, so the field starts blank.
		this(appl, source, title, "");
	}

	/**
	 * Constructor
	 */
	public InstrumentsListUtilDialog(Application appl, Frame source, String title, String defaultText) {

		// The third argument makes the dialog modal, so showing it blocks the caller until it is
		// hidden.
		super(source, title, true);
		this.application=appl;		
		this.bgColor = appl.getConfBackgroundColor() ;
		
		setResizable(false);
		
		setBackground(bgColor);

		textField = new RoundTextField(15, bgColor);
		textField.setText(defaultText);
		// Keeps the width computed from the 15-column size and forces the height to 17 pixels.
		textField.setPreferredSize(new Dimension(textField.getPreferredSize().width, 17));

		okButt = GraphicUtil.createGradientTextButton(this.application.getDefaultFont(),this.application.getResourceString("OK_BTN_LABEL"),bgColor);
		okButt.setPreferredSize(new Dimension(20, 17));

		okButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Blank or whitespace-only input is ignored and the dialog stays open, so an
				// accepted value always has at least one non-space character.
				if(textField.getText().trim().length() == 0)
					return;

				setVisible(false);
				// Only this handler clears the flag, so closing the window any other way leaves
				// getText returning null.
				closedByExit = false;
			}
		});

		panel = new JPanel();
		panel.setBackground(bgColor);

		final GridBagLayout gbl = new GridBagLayout();
		final GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		// Text Field
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 1, 3, 2);
		GraphicUtil.gblAdd(panel, textField, gbc, 1, 0, 1, 1);

		// Button
		gbc.insets = new Insets(3, 5, 3, 2);
		GraphicUtil.gblAdd(panel, okButt, gbc, 3, 0, 1, 1);

		// Places the panel at the top of the content pane's border layout.
		this.add("North",panel);
	}

	/**
	 * Returns the text inserted or null
	 */
	public String getText() {
		// Prints the flag to standard output on every call.
		System.out.println("cbe: "+closedByExit);

		// dialog chiuso senza conferma: ritorna null
		if(closedByExit)
			return null;
		
		// altrimenti ritorna la stringa indicata dall'utente
		return textField.getText();
	}

}
