/*
 * Shows a modal, non-resizable dialog with a single row: a label, a text field prefilled with the
 * current watchlist name, and an OK button. Pressing Enter in the field or clicking OK hides the
 * dialog, which ends the caller's modal setVisible(true) call, so the caller can then read the
 * name through getText.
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
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RenameWatchlistDialog extends JDialog { 
   
	protected Application application;

	protected RoundTextField textField;
	protected JButton okButt;
	protected JLabel label;

	protected JPanel panel;

	protected ActionTemplate searchAction;

	private Color bgColor;

	/**
	 * Creates the dialog.
	 * 
	 * @param appl the application object
	 * @param source the owner frame
	 * @param wlName the current watchlist name
	 */
	public RenameWatchlistDialog(Application appl, Frame source, String wlName) {
		// Modal, with a localized title, and owned by the given frame.
		super(source, appl.getResourceString("RENAME_WL_LABEL"), true);

		application = appl;
		bgColor = appl.getConfBackgroundColor();

		setResizable(false);
		setBackground(bgColor);
		// Closing from the title bar disposes the dialog instead of only hiding it.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		label = new JLabel(application.getResourceString("watchlistLabel") + " :");
		label.setBackground(bgColor);
		label.setOpaque(true);

		textField = new RoundTextField(15, bgColor);
		textField.setText(wlName);
		// Keeps the field's natural width but fixes its height at 17 pixels, the same as the
		// button.
		textField.setPreferredSize(new Dimension(textField.getPreferredSize().width, 17));

		// Enter in the field closes the dialog the same way as the OK button.
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		okButt = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), bgColor);
		okButt.setPreferredSize(new Dimension(20, 17));
		okButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		panel = new JPanel();
		panel.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 1, 3, 2);
		GraphicUtil.gblAdd(panel, label, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, textField, gbc, 2, 0, 1, 1);
		
		// A wider left inset separates the button from the text field.
		gbc.insets = new Insets(3, 5, 3, 2);
		GraphicUtil.gblAdd(panel, okButt, gbc, 3, 0, 1, 1);
		
		add("North", panel);
	}

	/**
	 * Return the new watchlist name inserted by user. 
	 * 
	 * @return the new watchlist name inserted by user. 
	 */
	public String getText() {
		// Returns the field text however the dialog was closed, so closing the window still yields
		// whatever the field holds.
		return textField.getText();
	}

}
