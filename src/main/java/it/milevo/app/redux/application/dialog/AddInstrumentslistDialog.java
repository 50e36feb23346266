/*
 * Builds a modal dialog that asks for one line of text, laid out as a label, a rounded text field
 * and an OK button in a single row. Pressing Enter in the field or clicking OK only hides the
 * dialog. Because the dialog is modal, the caller's setVisible(true) returns at that point, and
 * the caller then reads the entered value through getText. The field is reached through its getter
 * and setter, not read directly.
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
import javax.swing.WindowConstants;

public class AddInstrumentslistDialog extends JDialog {

	protected Application application;

	private RoundTextField textField;

	protected JButton okButt;

	protected JLabel label;

	protected JPanel panel;

	protected ActionTemplate searchAction;

	private Color bgColor;


	/**
	 * The third super argument, true, makes the dialog modal, so showing it blocks the caller
	 * until one of the two listeners below hides it.
	 */
	public AddInstrumentslistDialog(Application appl, Frame source) {
		super(source, appl.getResourceString("ADD_INSTRUMENTSLIST_LABEL"), true);
		application = appl;
		bgColor = appl.getConfBackgroundColor();		
		setResizable(false);
		setBackground(bgColor);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		label = new JLabel(application.getResourceString("instrumentslistLabel") + " :" );
		label.setBackground(bgColor);
		label.setOpaque(true);
		setTextField(new RoundTextField(15,bgColor));
		// Keeps the width that RoundTextField computes for 15 columns but fixes the height at 17
		// px, the same height given to the OK button.
		getTextField().setPreferredSize(new Dimension(getTextField().getPreferredSize().width,17));
		// Enter in the field acts exactly like OK: it hides the dialog and leaves the typed text
		// in place for getText.
		getTextField().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		okButt = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), bgColor);
		okButt.setPreferredSize(new Dimension(20,17));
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
		// With weightx 0 the row keeps its preferred widths; label, field and button sit in
		// columns 1, 2 and 3 of row 0, anchored west.
		gbc.weightx=0;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.insets=new Insets(3,1,3,2);
		GraphicUtil.gblAdd(panel,label,gbc,1,0,1,1);
		GraphicUtil.gblAdd(panel,getTextField(),gbc,2,0,1,1);
		// The button gets a 5 px left inset instead of 1 px, which leaves a gap after the text
		// field.
		gbc.insets=new Insets(3,5,3,2);
		GraphicUtil.gblAdd(panel,okButt,gbc,3,0,1,1);
		add("North",panel);     
	} 

	/**
	 * Returns the field's current text untouched, whether or not it is empty or padded with
	 * spaces.
	 */
	public String getText() {
		return getTextField().getText();
	} 

	public RoundTextField getTextField() {
		return textField;
	}

	public void setTextField(RoundTextField textField) {
		this.textField = textField;
	}

}
