/*
 * Modal dialog asking for a password to unlock validation for a given user hash. Pressing Enter in
 * the password field or clicking OK runs checkValidation. It hashes the typed password, asks the
 * user manager to unlock, stores the boolean outcome and hides the dialog. Cancel hides it with a
 * false result, and the caller reads getResult once the modal setVisible(true) returns.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundPasswordField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

public class ValidationDialog extends JDialog {

	protected Application application;
	protected JPasswordField passwordField;
	protected String ipAddress;
	protected String userHash;
	private Color bgColor;
	private Color fgColor;

	/**
	 * Stays false unless a check succeeds, so closing the window without trying also gives false.
	 */
	private boolean result = false;
	protected JButton btnOk;
	

	public ValidationDialog(Application app, JFrame frame, String userHash, String ipAddress) {
		super(frame, app.getResourceString("EXT_INT_VALID_TITLE"), true);
		application = app;
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		this.userHash = userHash;
		this.ipAddress = ipAddress;
		setSize(265, 167);
		setFont(application.getDefaultFont());
		setBackground(bgColor);
		setResizable(true);
		
		JLabel lblPassword = new JLabel(application.getResourceString("PASSWORD_LABEL"));
		lblPassword.setBackground(bgColor);
		lblPassword.setForeground(fgColor);
		Font f = new Font(application.getDefaultFont().getName(),Font.BOLD,application.getDefaultFont().getSize());
		lblPassword.setFont(f);
		
		passwordField = new RoundPasswordField(bgColor);
		passwordField.getPreferredSize();
		passwordField.setPreferredSize(new Dimension(80,17));
		// Typed characters are shown as asterisks.
		passwordField.setEchoChar('*');
		passwordField.setFont(application.getDefaultFont());
		passwordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkValidation();
			}
		});
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.insets = new Insets(2, 0, 0, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST; 
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		String ip = null;
		if (ipAddress.equals("127.0.0.1"))
			ip = "localhost";
		 else 
			ip=ipAddress;
		// The address is passed as a parameter to the EXT_INT_VALID_MESSAGE resource string.
		JTextArea notaTxt =new JTextArea(application.getResourceStringParameter("EXT_INT_VALID_MESSAGE",ip));
		
		notaTxt.setBackground(bgColor); 
		notaTxt.setForeground(fgColor); 
		notaTxt.setFont(application.getDefaultFont());
		notaTxt.setEditable(false);
		
		// The message spans 3 columns and 3 rows from the top-left cell, so the password row goes
		// at row 4, below it.
		GraphicUtil.gblAdd(panel, notaTxt, gbc, 0, 0, 3, 3);
		
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST; 
		
		GraphicUtil.gblAdd(panel, lblPassword, gbc, 0, 4, 1,1);
		GraphicUtil.gblAdd(panel, passwordField, gbc, 1, 4, 1,1);
		gbc.anchor = GridBagConstraints.EAST; 
		gbc.weightx = 1;
		// The empty label in column 2 takes all extra width, keeping the label and field at the
		// left.
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc,2 , 4, 1, 1);
		
		JLabel line = new JLabel("");
		JPanel panelTot = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setBorder(BorderFactory.createLineBorder(Color.decode("0x85919E")));
		panelTot.setBackground(bgColor);
		panelTot.setLayout(new BorderLayout( 0,0));
		panelTot.add(BorderLayout.NORTH, panel);
		panelTot.add(BorderLayout.CENTER, line);
		panelTot.add(BorderLayout.SOUTH,createButtonPanel());
		
		getContentPane().add(panelTot);
		pack();
	}

	/**
	 * The password char array is turned into a String and hashed through the application, and that
	 * hash is checked against userHash. The dialog is hidden whatever the outcome, even for an
	 * empty password.
	 */
	public void checkValidation (){
		String password = new String(passwordField.getPassword());
		result =application.getUserManager().unlockValidation(userHash, application.getPasswordHash(password));
		setVisible(false);
	}
	
	public boolean getResult() {
		return result;
	}
	
	public JPanel createButtonPanel() {

		btnOk = GraphicUtil.createGradientTextButton(
				application.getDefaultFont(), 
				application.getResourceString("OK_BTN_LABEL"),
				bgColor);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
		
		JButton btnCancel = GraphicUtil.createGradientTextButton(
				application.getDefaultFont(), 
				application.getResourceString("CANCEL_BTN_LABEL"),
				bgColor);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));

		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkValidation();
			}
		});
		
		// Cancel forces false, even if an earlier check on this same dialog had set result to
		// true.
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				result = false;
			}
		});
		
		// OK and Cancel sit side by side in a centred row, 10 pixels below the form.
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 0, 0));
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(bgColor);
		gbc2.insets = new Insets(0, 3, 3, 3);
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.anchor = GridBagConstraints.CENTER;
		gbc2.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc2, 0, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc2, 1, 0, 1, 1);
		return buttonPanel;
	}
	
	
}
