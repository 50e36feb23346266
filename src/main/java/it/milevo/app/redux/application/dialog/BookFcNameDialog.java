/*
 * Builds a modal dialog that asks for a template name through a label and a rounded text field,
 * with Save and Cancel buttons below. Save sets result to true and hides the dialog. Cancel and
 * the window's close control set it to false and hide it. After setVisible(true) returns, the
 * caller checks getResult and then reads getText.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BookFcNameDialog extends JDialog {

	protected Application application;

	/**
	 * Set to true only by actionSubmit, and to false by actionCancel.
	 */
	protected boolean result;

	protected JButton btnSubmit;

	protected JButton btnCancel;
	
	/**
	 * Declared as JTextField but assigned a RoundTextField in createMessagePanel, which runs from
	 * the constructor.
	 */
	protected JTextField text;
	private Color bgColor;
	private Color fgColor;

	/**
	 * Constructor.
	 */
	
	public BookFcNameDialog(Application appl, Frame source) {
		// The dialog is modal, so setVisible(true) blocks until actionSubmit or actionCancel hides
		// it. Both panels are built before pack(), because pack sizes the dialog from their
		// preferred sizes.
		super(source, appl.getResourceString("TEMPLATE_NAME_LABEL"), true);
		application = appl;
		bgColor = appl.getConfBackgroundColor();
		fgColor = appl.getConfForegroundColor();
		setFont(application.getFont());
		setBackground(bgColor);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
			// Focus goes to the Save button on open and whenever the dialog regains focus, not to
			// the text field.
			public void windowOpened(WindowEvent e) {
				btnSubmit.requestFocus();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				btnSubmit.requestFocus();
			}
		});

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		p.setBackground(bgColor);
		p.setLayout(new BorderLayout(5, 5));
		p.add("Center", createMessagePanel());
		p.add("South", createButtonsPanel());

		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", p);

		pack();

		GraphicUtil.centerInsideScreen(this);
	}

	protected JPanel createMessagePanel() {
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setBackground(bgColor);
		text=new RoundTextField(10,bgColor);
		text.setFont(application.getDefaultFont());
		// Keeps the width computed for 10 columns but fixes the height at 17 px.
		text.setPreferredSize(new Dimension(text.getPreferredSize().width,17));
		JLabel lab =new JLabel(application.getResourceString("NEW_TEMPLATE_NAME_LABEL"));
		lab.setFont(application.getDefaultFont());
		lab.setForeground(fgColor);

        GridBagLayout     gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        // The label goes in column 0 and the field in column 1 of row 0, both anchored west, at
        // preferred size with weightx 0.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5,5,3, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(panel,lab,gbc,0,0,1,1);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(panel,text,gbc,1,0,1,1);
        

		return panel;
	}

	protected JPanel createButtonsPanel() {
		btnSubmit = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("SAVE_LABEL"),
				bgColor);
		// Width is 73 plus the font size, e.g. font size 11 gives 84 px, with height 18.
		btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("SMALL_CANCEL_LABEL"),
				bgColor);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		btnSubmit.requestFocus();

		JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        gbc.fill = GridBagConstraints.NONE;
        double weightxL=0; 
        double weightxR=0;
        gbc.insets=new Insets(0,5,0,0);
        weightxL=1;
        weightxR=0;
        gbc.weightx =0;
        panel.setBackground(bgColor);
		panel.add(btnSubmit,gbc);
		panel.add(btnCancel,gbc);
		return panel;
	}

	/**
	 * Reached from both the Cancel button and the window's close control.
	 */
	public void actionCancel() {
		result = false;
		setVisible(false);
	}

	public void actionSubmit() {
		result = true;
		setVisible(false);
	}

	public boolean getResult() {
		return result;
	}
	
	/**
	 * Returns the raw text, untrimmed, even after a cancel, so getResult must be checked first.
	 */
	public String getText() {
		return text.getText();
	}
}
