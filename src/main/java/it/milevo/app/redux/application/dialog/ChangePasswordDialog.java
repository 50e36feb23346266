/*
 * Builds a modal dialog with old, new and repeated password fields and an OK and Cancel button. On
 * OK, changePwd checks the entries in a fixed order. It then passes hashes of the old and new
 * passwords to the user manager. Each validation failure is raised as an ApplicationException
 * whose error code selects a message dialog. Any other exception goes to the application's generic
 * handler. Cancel simply hides the dialog.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundPasswordField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.LineBorder;

public class ChangePasswordDialog extends JDialog
{
	protected Application application;
	protected JPasswordField pwdField;
	protected JPasswordField newPwdField;
	protected JPasswordField confirmPwdField;
	private Color bgColor, bg1, fgColor;
	protected JButton btnOk,btnCancel;
	
	public ChangePasswordDialog(Application appl, Frame source) 
	{
		super(source,"Modifica Password",true);
		this.application =  appl;
		this.bgColor = application.getConfBackgroundColor(); 
		// bg1 holds the same Color as bgColor, so panels set to either one match.
		this.bg1 = bgColor;
		this.fgColor = application.getConfForegroundColor();

		Font f = application.getDefaultFont();
		setFont(f);
		Font bold = new Font(f.getFontName(),Font.BOLD, f.getSize());

		setBackground(bg1);
		setResizable(true);

		JLabel lblPwd = new JLabel("Vecchia pwd");      
		lblPwd.setBackground(bgColor);
		lblPwd.setForeground(fgColor);
		lblPwd.setFont(bold);
		pwdField = new RoundPasswordField(bgColor);
		Dimension dim = pwdField.getPreferredSize();
		pwdField.setPreferredSize(new Dimension(dim.width, 17));
		// Masks typed characters with an asterisk; the other two fields do the same.
		pwdField.setEchoChar('*');
		
		JLabel lblNewPwd = new JLabel("Nuova pwd");
		lblNewPwd.setBackground(bgColor);
		lblNewPwd.setForeground(fgColor);
		lblNewPwd.setFont(bold);
		newPwdField = new RoundPasswordField(bgColor); 
		dim = newPwdField.getPreferredSize();
		newPwdField.setPreferredSize(new Dimension(dim.width, 17));
		newPwdField.setEchoChar('*');
		
		JLabel lblConfirmPwd = new JLabel("Ripeti pwd");
		lblConfirmPwd.setBackground(bgColor);
		lblConfirmPwd.setForeground(fgColor);
		lblConfirmPwd.setFont(bold);
		confirmPwdField = new RoundPasswordField(bgColor);
		dim = confirmPwdField.getPreferredSize();
		confirmPwdField.setPreferredSize(new Dimension(dim.width, 17));
		confirmPwdField.setEchoChar('*');
		
		btnOk = GraphicUtil.createGradientTextButton(f,
			          				 application.getResourceString("OK_BTN_LABEL"),
			          				 bg1);

		// The width scales with the font size; for example, a size of 12 gives 85 pixels, with a
		// fixed height of 18.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel = GraphicUtil.createGradientTextButton(f,
			          				 application.getResourceString("CANCEL_BTN_LABEL"),
			          				 bg1);

		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		
		btnOk.addActionListener
		(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// changePwd catches every exception itself and shows any message before
					// returning, so the dialog hides after OK whether or not the password changed.
					changePwd();
					setVisible(false);
				}
			}
		);

		btnCancel.addActionListener
		(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Only hides the dialog and keeps whatever was typed in the fields.
					setVisible( false );
				}
			}
		);

		btnOk.requestFocus();
		
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		panel.setBackground(bgColor);
		
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
																											 new LineBorder(application.getConfLine2Color(), 1)));

	
		GridBagLayout gbl = new GridBagLayout();   		    
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl); 
		
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		GraphicUtil.gblAdd(panel, lblPwd, gbc, 0, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(panel, pwdField, gbc, 1, 0, 1, 1);

		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, lblNewPwd, gbc, 0, 1, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(panel, newPwdField, gbc, 1, 1, 1, 1);

		gbc.insets = new Insets(5, 0, 0, 5);
	    gbc.weightx = 0;
	    gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, lblConfirmPwd, gbc, 0, 2, 1, 1);
		gbc.weightx = 1;
	    gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(panel, confirmPwdField, gbc, 1, 2, 1, 1);


		// These insets carry over to the button panel below: 20 pixels above each button and 15 to
		// its right.
		gbc.insets = new Insets(20, 0, 0, 15);
		setBackground(bg1);   
	 
		JLabel emptyLbl = new JLabel("");
		emptyLbl.setBackground(bgColor);
		
		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(10,10,3,10));
		panel1.setBackground(bg1);
		
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(1,3,3,3));
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel2, btnOk, gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(panel2, btnCancel, gbc, 1, 0, 1, 1);
			
		panel2.setBackground(bg1);

		panel1.setLayout( new BorderLayout( 0, 0 ) );
		panel1.add( "Center", panel );
		panel1.add( "South", panel2 );
			
		getContentPane().add(panel1);
		
	  setTitle("Modifica Password");	  
	  // Fixes the preferred size at 230 by 180 pixels in place of the size computed from the
	  // layout.
	  setPreferredSize(new Dimension(230, 180));
	}

	/**
	 * Reads the three fields and validates them: the old password must match, both new entries
	 * must be non-blank, and they must be equal. Only then does it ask the user manager to change
	 * the password. All failures end in a message or in handleException rather than propagating.
	 */
	private void changePwd() {
	  try {
	  	String oldPwd = new String(pwdField.getPassword());
	  	String newPwd = new String(newPwdField.getPassword());
	  	String confPwd = new String(confirmPwdField.getPassword());
	  	// The typed old password is compared as plain text with the user manager's stored value
	  	// before any hashing happens.
	  	String password = application.getUserManager().getPassword();
	  	
	  	// The old password is checked first, so a wrong old password is reported even when the new
	  	// fields are empty.
	  	if (!oldPwd.equals(password)) {
	  		ApplicationException exception = new ApplicationException(667031L);
				throw exception;
	  	}
	  	
	  	// Trimming rejects entries that are empty or contain only spaces; a password such as " ab
	  	// " passes and is kept as typed, spaces included.
	  	if (newPwd==null || newPwd.trim().length() == 0) {
	  		// The parameter is the field's label, which the warning message later names.
	  		ApplicationException exception = new ApplicationException(666908L,new Object[] { "Nuova pwd" });
				throw exception;
	  	}

	  	if (confPwd==null || confPwd.trim().length() == 0) {
	  		ApplicationException exception = new ApplicationException(666908L,new Object[] { "Ripeti pwd" });
				throw exception;
	  	}
	  	
	  	if (!newPwd.equals(confPwd)) {
	  		ApplicationException exception = new ApplicationException(667007L);
				throw exception;
	  	}
	  	
	  	// Both passwords are hashed here, so the user manager receives only hashes.
	  	application.getUserManager().changePwd(application.getPasswordHash(oldPwd),
	  	                                       application.getPasswordHash(newPwd));
	  } catch (Exception e) {
			if (e instanceof ApplicationException) {
				ApplicationException ex = (ApplicationException)e;
				String text = null;
				if (ex.getErrorCode() == 666908L) {
	  			// The first error parameter is the field label given when the exception was built,
	  			// for example "Nuova pwd" when the new password is blank.
	  			text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
  				application.showMessageDialog(text, null, new Dimension(240, 90));
				} else if (ex.getErrorCode() == 667031L) { //INVALID_PWD
	  			text = "Password non corretta";
  				application.showMessageDialog(text, null, new Dimension(240, 90));
				} else if (ex.getErrorCode() == 667007L) { //CONFIRM_PASSWORD_ERROR_WARNING
	  			text = "La password di conferma non \u00e8 corretta";
  				application.showMessageDialog(text, null, new Dimension(240, 90));
				} else {
					// Application exceptions with any other code get the same generic handling as
					// non-application exceptions.
					application.handleException(e);
				}
			} else {
				application.handleException(e);
			}	  		
	  }
	}
}
