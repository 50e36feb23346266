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

/**
 * Modal rename dialog. The caller reads the result with getText once the dialog has closed.
 */
public class RenameInstrumentslistDialog extends JDialog { 
   
	protected Application application;

	protected RoundTextField textField;
	protected JButton okButt;
	protected JLabel label;

	protected JPanel panel;

	protected ActionTemplate searchAction;

	private Color bgColor;

	/**
	 * Stays true unless OK or Enter is pressed, so closing the window counts as a cancel.
	 */
	protected boolean exit = true;
	
	/**
	 * Creates the dialog.
	 * 
	 * @param appl the application object
	 * @param source the owner frame
	 * @param ilName the current instruments list name
	 */
	public RenameInstrumentslistDialog(Application appl, Frame source, String ilName) {
		super(source, appl.getResourceString("RENAME_IL_LABEL"), true);

		application = appl;
		bgColor = appl.getConfBackgroundColor();

		setResizable(false);
		setBackground(bgColor);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		label = new JLabel(application.getResourceString("instrumentslistLabel") + " :");
		label.setBackground(bgColor);
		label.setOpaque(true);

		textField = new RoundTextField(15, bgColor);
		textField.setText(ilName);
		// Keeps the width from the 15 columns and fixes the height to match the button.
		textField.setPreferredSize(new Dimension(textField.getPreferredSize().width, 17));

		// Enter confirms the name like the OK button.
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit = false;
				setVisible(false);
			}
		});

		okButt = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), bgColor);
		okButt.setPreferredSize(new Dimension(20, 17));
		okButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				exit = false;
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
		
		gbc.insets = new Insets(3, 5, 3, 2);
		GraphicUtil.gblAdd(panel, okButt, gbc, 3, 0, 1, 1);
		
		add("North", panel);
	}

	/**
	 * Return the new instruments list name.
	 * 
	 * @return the inserted name, or null if the dialog was not confirmed with the OK button or Enter
	 */
	public String getText() {
		// Null means the user did not confirm with OK or Enter.
		if (!exit)
			return textField.getText();
		return null;
	}

}
