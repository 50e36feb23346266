/*
 * Shows the modal dialog used to log in, unlock a session or reconnect as a new user; the action
 * id passed to the constructor picks which. The constructor builds the labels, buttons, an
 * optional connection-settings panel and a JVM warning. It wires Enter, OK, Cancel and window
 * closing to the handler for that action. Each handler hides the dialog and asks Application for
 * an Alfabeto login response. authAlfabeto then polls for confirmation, checks the username and
 * runs the application login. Most failure paths reset the logged flag and show the dialog again.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.UserAppConfHome;
import it.milevo.app.redux.application.config.ConfigProperties;
import it.milevo.app.redux.application.config.ConfigPropertiesLoader;
import it.milevo.app.redux.application.config.ConnectionSettingsPanel;
import it.milevo.app.redux.application.manager.AppVersionCheckerManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundPasswordField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.util.IWException;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Application login.
 */
@SuppressWarnings("serial")
public class LoginDialog extends JDialog {

	/**
	 * Action ids held in actionId. They choose the dialog title, whether the token field and
	 * last-saved checkbox are built, and which handler Enter and OK call.
	 */
	public static final int LOGIN_COMAND = 0;
	public static final int UNLOCK_COMAND = 1;
	public static final int NEWUSER_COMAND = 2;

	/**
	 * application.
	 */
	protected Application application;
	protected JTextField userField;
	protected JPasswordField passwordField;
	protected JPasswordField tokenField;

	private JFrame frame;

	private JCheckBox check;
	private Color bgColor;
	private Color bg1;
	private Color fgColor;
	/**
	 * Re-entry guard for actionLogin. It is set before any login work starts and reset to false on
	 * the failure paths that show the dialog again.
	 */
	protected boolean logged = false;

	protected int actionId = LOGIN_COMAND;

	protected JButton btnOk;
	protected JButton btnCancel;

	boolean initialized = false;
	ConnectionSettingsPanel connectionSettingsPanel;
	JButton connectionSettingsShowLabel;
	/**
	 * Toggled by the show/hide button; resizeMe reads it to add the settings panel's preferred
	 * size to the dialog size.
	 */
	boolean connectionSettingsShown = false;
	
	/**
	 * Always created in the constructor but only given text when the JVM check returns 1. resizeMe
	 * treats an empty text as no warning.
	 */
	JLabel lblWarningText = null;
	
	private Logger log = LoggingService.getDefaultLogger();

	/**
	 * Loaded once per dialog for the environment named by the system property. actionLogin stores
	 * the verification URI from the login response into it.
	 */
	private ConfigProperties properties;

	/**
	 * The title given to super is replaced later by setTitle, so the title the user sees is the
	 * one chosen at the end of the constructor.
	 */
	public LoginDialog(Application ap_Application, JFrame ap_Frame, int ai_ActionId) {
		 super(ap_Frame
				, ai_ActionId == UNLOCK_COMAND ? "Sblocca IW QuickTrade Fideuram" : "Login"
				, true
				);  // LoginDialog

		logInfo("00 - LoginDialog");
		this.frame = ap_Frame;
		this.application = ap_Application;
		this.actionId = ai_ActionId;	

		// prendo il colore dalle properties
		bgColor = application.getConfBackgroundColor() != null ? application.getBackgroundColor() : Color.decode("0xD4D4D4");
		// Configured colours are used only when the matching configured background or foreground
		// is non-null; otherwise a fixed grey background and black foreground apply.
		bg1 = application.getConfBackgroundColor() != null ? application.getBackground1Color() : Color.decode("0xD4D4D4");
		fgColor = application.getConfForegroundColor() != null ? application.getForegroundColor() : Color.decode("0x000000");

		// Without an "environment" system property the "PRO" configuration is loaded.
		properties = ConfigPropertiesLoader.load(System.getProperty("environment", "PRO"));

		Font f = application.getDefaultFont() != null ? application.getDefaultFont() : Font.decode("Open Sans, Helvetica, sans-serif");

		this.setFont(f);
		// The bold font takes its size from the application's font size, not from f, so the labels
		// can differ in size from the plain-font components.
		Font bold = new Font(f.getFontName(), Font.BOLD, application.getFontSize().intValue());
		setBackground(bg1);
		
		this.setResizable(true);

		JLabel lblUserId = new JLabel(application.getResourceString("USERID_LABEL"));
		lblUserId.setBackground(bgColor);
		lblUserId.setForeground(fgColor);
		lblUserId.setFont(bold);
		JLabel lblPassword = new JLabel(application.getResourceString("PASSWORD_LABEL"));
		lblPassword.setBackground(bgColor);
		lblPassword.setForeground(fgColor);
		lblPassword.setFont(bold);
		JLabel lblLofin = new JLabel(application.getResourceString("LOGIN_LABEL"));
		lblLofin.setBackground(bgColor);
		lblLofin.setForeground(fgColor);
		lblLofin.setFont(bold);
		
		userField = new RoundTextField("", 8, bgColor);
		Dimension dim = userField.getPreferredSize();
		// Keeps the field's natural width but fixes the height at 17 pixels; the password and
		// token fields do the same.
		userField.setPreferredSize(new Dimension(dim.width, 17));

		passwordField = new RoundPasswordField(bgColor);
		dim = passwordField.getPreferredSize();
		passwordField.setPreferredSize(new Dimension(dim.width, 17));
		passwordField.setEchoChar('*');

		// Enter in the password field does what the OK button would do for the current action, but
		// only while OK is enabled, so setOkButtonEnabled(false) also blocks submission by Enter.
		passwordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// check if button enabled 
				if (! btnOk.isEnabled())
					return;
				if (actionId == LOGIN_COMAND) {
					// The dialog is hidden before actionLogin runs; actionLogin and authAlfabeto
					// show it again on most failures.
					LoginDialog.this.setVisible(false);
					try {
						actionLogin();
					} catch (IWException ex) {
						logError( "Cannot do login action " + ex.getMessage() );
					}
				} else if (actionId == UNLOCK_COMAND)
					actionUnlock();
				else if (actionId == NEWUSER_COMAND)
					actionReconnectNewUser();
			}
		});

		lblWarningText = new JLabel();
		lblWarningText.setBackground(bgColor);
		lblWarningText.setForeground(fgColor);
		lblWarningText.setFont(f);
		
		
		byte jvmCompatibility = application.getAppVersionCheckerManager().checkCurrentJVMVersion();
		
		// Only a result of 1 from the JVM check fills the warning. For any other value the label
		// stays empty and resizeMe uses the smaller height.
		if (jvmCompatibility == 1) {
			
			logInfo("dentro if");
			
			String jvmsRecommendedText = application.getAppVersionCheckerManager().getRecommendedJVMsText();
			// When the checker gives a recommended-JVM text it is substituted into the resource
			// message as a parameter; otherwise the plain resource message is used.
			String warningText = jvmsRecommendedText == null ? application.getResourceString("RECOMMENDED_JVM_MESS") : application.getResourceStringParameter("RECOMMENDED_JVM_MESS", jvmsRecommendedText);      
			final String warningLink = application.getResourceString("RECOMMENDED_JVM_LINK");
			
			// se non trova le risorse
			if (warningText == null)
				warningText = "<font color='white'><hr><b>Attenzione</b>:<br>Per delle performance ottimali di Quick Trade, e' consigliato l'installazione della JDK (1) piu' recente.</font>"; 
	
			lblWarningText.setText(warningText);
			
			lblWarningText.addMouseListener(
				new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
								try {
									// JNLPUtil.showURL is tried first; the browser launcher is
									// used only when it returns false. Both failure kinds end in
									// the same error message and a log entry.
									if (! JNLPUtil.showURL(warningLink)) {
										try {
											BrowserLauncher.openURL(warningLink);
										} catch (Exception ioe) { 
											application.showMessageDialog("Impossibile avviare il browser: \n" + warningLink, "Errore!");
											LoggingService.getDefaultLogger().logError(this, ioe);
										} 									
									}	
								} catch (MalformedURLException me) {
									application.showMessageDialog("Impossibile avviare il browser: \n" + warningLink, "Errore!");
									LoggingService.getDefaultLogger().logError(this, me);
								}
				}
				});
				
		}		


		
		
		btnOk = GraphicUtil.createGradientTextButton(f, application
				.getResourceString("OK_BTN_LABEL"), bg1);
		// Width grows with the application font size: for a font size of 12 each button is 85 by
		// 18 pixels.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnCancel = GraphicUtil.createGradientTextButton(f, application
				.getResourceString("CANCEL_BTN_LABEL"), bg1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		// Add listeners
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With LOGIN_COMAND and logged already true, this falls through to actionUnlock,
				// because the second test only excludes NEWUSER_COMAND.
				if (actionId == LOGIN_COMAND && ! logged) {
					LoginDialog.this.setVisible(false);
					try {
						actionLogin();
					} catch (IWException ex) {
						logError( "Cannot do login action " + ex.getMessage() );
					}
				} else if (actionId != NEWUSER_COMAND)
					actionUnlock();
				else if (actionId == NEWUSER_COMAND)
					actionReconnectNewUser();
			}
		});
		
		if (btnCancel != null)
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel on the login dialog ends the whole JVM; for unlock and new-user it
					// only hides the dialog.
					if (actionId == LOGIN_COMAND)
						System.exit(0);
					else
						LoginDialog.this.setVisible(false);
				}
			});

		btnOk.requestFocus();

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBackground(bgColor);
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color
				.decode("0x008000"), 1), new LineBorder(Color.white, 1)));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		

		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;

		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, lblLofin, gbc, 0, 1, 1, 1);

		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// The token field and the last-saved checkbox exist only for login and new-user. Code that
		// reads check or tokenField must run only in those modes, and does: authAlfabeto reads
		// check only when blockFirst is true.
		if ((actionId == LOGIN_COMAND) || (actionId == NEWUSER_COMAND)) {
			// Token field (not added to the panel)
			JLabel lblToken = new JLabel("Token:");
			lblToken.setBackground(bgColor);
			lblToken.setForeground(fgColor);
			lblToken.setFont(bold);
			tokenField = new RoundPasswordField(bgColor);
			dim = tokenField.getPreferredSize();
			tokenField.setPreferredSize(new Dimension(dim.width, 17));
			tokenField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (actionId == LOGIN_COMAND && ! logged) {
						LoginDialog.this.setVisible(false);
						try {
							actionLogin();
						} catch (IWException ex) {
							logError( "Cannot do login action " + ex.getMessage() );
						}
					} else if (actionId != NEWUSER_COMAND)
						actionUnlock();
					else if (actionId == NEWUSER_COMAND)
						actionReconnectNewUser();
				}
			});

			// add Last saved state
			check = new JCheckBox(application.getResourceString("LAST_SAVED_LABEL"));
			// Selected by default. Its state is passed on after login as the last-saved flag to
			// afterLoginInitialization, showOtpSmsDialog or reconnectNewUser.
			check.setSelected(true);
			check.setFont(f);
			check.setBackground(bgColor);
			check.setForeground(fgColor);
			
			String token = System.getProperty("redux.enableToken");
			logInfo("READ PROPERTY: redux.enableToken:"+token);
			
			GraphicUtil.gblAdd(panel, check, gbc, 0, 2, 2, 1);
			// The insets set here carry over to the warning row below: 1 pixel of top space after
			// the checkbox, or 20 pixels in unlock mode, which has no checkbox.
			gbc.insets = new Insets(1, 0, 0, 6);
		
		} else {
			gbc.insets = new Insets(20, 0, 0, 6);
		}
		if (lblWarningText != null) {
			// The test is always true because the label is created above, so the warning row is
			// added even when its text is empty.
			GraphicUtil.gblAdd(panel, lblWarningText, gbc, 0, 7, 2, 1);
		}

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// In login mode closing the window asks for confirmation and exits on yes.
				// Listeners run before JDialog applies its default close operation, so switching
				// to DO_NOTHING_ON_CLOSE here keeps the dialog open when the user declines.
				if (actionId == LOGIN_COMAND) {
					boolean result = application.showOptionDialog(null,
					application.getResourceString("LOGOUT1_WARNING"), "Logout");
					if (result)
						System.exit(0);
					else
						setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				} else
					LoginDialog.this.setVisible(false);
			}
		});

		this.setBackground(bg1);

		JLabel emptyLbl = new JLabel("");
		emptyLbl.setBackground(bgColor);

		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 3, 10));
		panel1.setBackground(bg1);

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(1, 3, 3, 3));
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel2, btnOk, gbc, 0, 0, 1, 1);
		if (btnCancel != null) {
			gbc.anchor = GridBagConstraints.EAST;
			GraphicUtil.gblAdd(panel2, btnCancel, gbc, 1, 0, 1, 1);
		}
		panel2.setBackground(bg1);

		JPanel panel3 = null;
		

		
		// The connection-settings area is built only when the system property enables it and the
		// dialog is not an unlock dialog. The panel starts hidden.
		if (isConnSettingsOnLoginVisible() && actionId != UNLOCK_COMAND) {

			panel3 = GraphicUtil.createPanelWithInsets(new Insets(0,
					0, 0, 0));
			GridBagLayout gbl3 = new GridBagLayout();
			panel3.setLayout(gbl3);
			panel3.setBackground(bg1);

			connectionSettingsPanel = new ConnectionSettingsPanel(application,
					frame, this.getFont(), bg1, bgColor, Color.white, fgColor);
			connectionSettingsPanel.setVisible(false);

			connectionSettingsShowLabel = new JButton(application
					.getResourceString("CONNECTION_SETTINGS_SHOW_LABEL"));
			connectionSettingsShowLabel.setForeground(fgColor);

			connectionSettingsShowLabel.setFont(this.getFont());
			connectionSettingsShowLabel.setOpaque(false);
			connectionSettingsShowLabel.setBorderPainted(false);
			connectionSettingsShowLabel.setContentAreaFilled(false);
			connectionSettingsShowLabel
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Each click flips the flag, swaps the button text between the show
							// and hide labels, sets the panel's visibility to match, and resizes
							// the dialog to fit.
							connectionSettingsShown = !connectionSettingsShown;
							if (connectionSettingsShown) {
								connectionSettingsShowLabel
										.setText(application
												.getResourceString("CONNECTION_SETTINGS_HIDE_LABEL"));
								connectionSettingsPanel.setVisible(true);
							} else {
								connectionSettingsShowLabel
										.setText(application
												.getResourceString("CONNECTION_SETTINGS_SHOW_LABEL"));
								connectionSettingsPanel.setVisible(false);
							}
							resizeMe();
						}
					});
					
			GridBagConstraints gbc3 = new GridBagConstraints();
			gbc3.ipady =0;
			gbc3.ipadx = 0;
			gbc3.anchor = GridBagConstraints.NORTHWEST;
			gbc3.gridy = 0;
			panel3.add(connectionSettingsShowLabel, gbc3);
			gbc3.gridy = 1;
			gbc3.anchor = GridBagConstraints.CENTER;
			panel3.add(connectionSettingsPanel, gbc3);
		}

		panel1.setLayout(new BorderLayout(0, 0));
		panel1.add("North", panel);
		// This condition must stay identical to the one that builds panel3, or null would be added
		// to the centre of the layout.
		if (isConnSettingsOnLoginVisible() && actionId != UNLOCK_COMAND)
			panel1.add("Center", panel3);
		panel1.add("South", panel2);

		getContentPane().add(panel1);

		// Unlock dialogs get a localised title; login and new-user dialogs get a fixed one.
		setTitle(ai_ActionId == UNLOCK_COMAND ? application.getResourceString("UNLOCK_LABEL") : "Login QuickTrade");

		resizeMe();
	} // LoginDialog

	/**
	 * Computes extra height from the settings panel and the settings toggle and applies it to the
	 * dialog. The last setSize call decides the size, so the width is always 607. Example: panel
	 * shown with a preferred size of 300 by 150 and settings enabled gives offsetHeight 150 + 30 =
	 * 180, so the size is 607 by 380.
	 */
	public void resizeMe() {
		int offsetWidth = 0;
		int offsetHeight = 0;
		// Checking actionId as well matters because connectionSettingsPanel is never created for
		// unlock dialogs.
		if (connectionSettingsShown && actionId != UNLOCK_COMAND) {
			offsetWidth = connectionSettingsPanel.getPreferredSize().width;
			offsetHeight = connectionSettingsPanel.getPreferredSize().height;
		}
		if (isConnSettingsOnLoginVisible() && actionId != UNLOCK_COMAND) {
			// The 30 pixels make room for the show/hide button, which is present whenever settings
			// are enabled, whether the panel is open or not.
			offsetHeight = offsetHeight + 30;
		}

		if ((lblWarningText != null) && (lblWarningText.getText() != null) && (lblWarningText.getText().length() > 0)) {
			this.setSize((207 > offsetWidth) ? 207 : offsetWidth,
					280 + offsetHeight);
		} else {
			this.setSize((207 > offsetWidth) ? 207 : offsetWidth,
					177 + offsetHeight);
		}
		this.setSize(607,
				200 + offsetHeight);
	}

	/**
	 * Check the application version
	 * 
	 * @return boolean
	 */
	protected boolean checkAppVersion() {
		// Maps the version check result to a message key. If the resource is missing, a fallback
		// string is shown instead. APP_OK and any unmatched value leave the text null, so no
		// dialog appears.
		int appCompatibility = application.getAppVersionCheckerManager().checkCurrentAppVersion();

		String appVersionRecommendedText = null;

		if (appCompatibility == AppVersionCheckerManager.APP_NOK) {
			appVersionRecommendedText = application.getResourceString("NECESSARY_APP_UPDATE_MESS");
			if (appVersionRecommendedText == null)
				appVersionRecommendedText = "NECESSARY_APP_UPDATE_MESS";
		} else if (appCompatibility == AppVersionCheckerManager.APP_WOK) {
			appVersionRecommendedText = application.getResourceString("RECOMMENDED_APP_UPDATE_MESS");
			if (appVersionRecommendedText == null)
				appVersionRecommendedText = "RECOMMENDED_APP_UPDATE_MESS";
   	    } else if (appCompatibility == AppVersionCheckerManager.APP_JNOK) {
   			appVersionRecommendedText = application.getResourceString("NECESSARY_APP_UPDATE_MESS");
			if (appVersionRecommendedText == null)
   				appVersionRecommendedText = "NECESSARY_JVM_UPDATE_MESS";
   	    } else if (appCompatibility == AppVersionCheckerManager.APP_JWOK) {
   			appVersionRecommendedText = application.getResourceString("RECOMMENDED_JVM_UPDATE_MESS");
   			if (appVersionRecommendedText == null)
   				appVersionRecommendedText = "RECOMMENDED_JVM_UPDATE_MESS";
        } else if (appCompatibility == AppVersionCheckerManager.APP_XXX) {
			appVersionRecommendedText = application.getResourceString("UNABLE_TO_CHECK_APP_UPDATE_MESS");
			if (appVersionRecommendedText == null)
    			appVersionRecommendedText = "UNABLE_TO_CHECK_APP_UPDATE_MESS";
        }else if (appCompatibility == AppVersionCheckerManager.APP_OK) {
   			appVersionRecommendedText = null;
   	    }


		if (appVersionRecommendedText != null) {
			final String warningAppVersionLink = application.getResourceString("UPDATE_APP_LINK");
		
			
			// A new HTML pane that hides the lblWarningText field within this method. The message
			// is rendered as HTML and shown in a message dialog.
			final JTextPane lblWarningText = new JTextPane();
			lblWarningText.setContentType("text/html");
			lblWarningText.setText(appVersionRecommendedText);
			lblWarningText.setBackground(bgColor);

			Font f = application.getDefaultFont() != null ? application.getDefaultFont() : Font.decode("SansSerif-PLAIN-11");	
			setJTextPaneFont(lblWarningText, f, fgColor);

			//remove old listeners
			MouseListener[] mListeners = lblWarningText.getMouseListeners();
			  
			  for (int i = 0; mListeners != null && i < mListeners.length; i++) {
			   lblWarningText.removeMouseListener(mListeners[i]);
			  } 
			
			lblWarningText.addMouseListener(
			new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
							try {
								if (! JNLPUtil.showURL(warningAppVersionLink)) {
									try {
										BrowserLauncher.openURL(warningAppVersionLink);
									} catch (Exception ioe) { 
										application.showMessageDialog("Impossibile avviare il browser: \n" + warningAppVersionLink, "Errore!");
										LoggingService.getDefaultLogger().logError(this, ioe);
									} 									
								}	
							} catch (MalformedURLException me) {
								application.showMessageDialog("Impossibile avviare il browser: \n" + warningAppVersionLink, "Errore!");
								LoggingService.getDefaultLogger().logError(this, me);
							}
			}
			});
						
			
			// This message dialog is shown before the method returns, for both blocking and
			// advisory results.
			application.showMessageDialog(lblWarningText, application
					.getResourceString("WARNING_LABEL"), null);
		}	
		

		// Only APP_NOK and APP_XXX stop the login. Advisory results such as APP_WOK or APP_JWOK
		// show their warning and still return true.
		if (appCompatibility != AppVersionCheckerManager.APP_NOK
				&& appCompatibility != AppVersionCheckerManager.APP_XXX) {
			return true;
		} else {
			return false;
		}	
	}

	/**
	 * Disabling OK also stops Enter in the password field, which checks this button's state first.
	 */
	public void setOkButtonEnabled( boolean ab_Enable ) {
		this.btnOk.setEnabled( ab_Enable );
        }

	/**
	 * Do unlock actions.
	 */
	public void actionUnlock() 
	{
		actionUnlockFideuram();
	}
	
	
	/**
	 * Do unlock actions.
	 */
	public void actionUnlockFideuram() 
	{
		// Unlocking uses the same Alfabeto flow as login but with blockFirst false. On success the
		// dialog is only hidden, and no after-login initialisation or OTP step runs.
		logInfo("dentro actionUnlockFideuram");

		String userId = application.recoverUserFromSession();

		String password = new String(passwordField.getPassword());
		this.setVisible(false);

		String userCode = "";
		String deviceCode = recoverDeviceCodeFromSession();
		String urlAuthFideuram = recoverUrlAuthFideuramFromSession();

		// STEP 01 - call Alfabeto API GW
		AlfabetoLoginResponse login = application.checkLoginAlfabeto();
		
		logInfo("STEP 02 - verifico esito checkLoginAlfabeto");

		// validaResponse is consulted before any null check, so a null response reaches the else
		// branch and gets its own message.
		if(FideuramUtil.validaResponse(login)){
			logInfo("STEP 03 - esitoLogin OK - estraggo url parametro e token");
			userCode = login.getUserCode().trim();
			deviceCode = login.getDeviceCode().trim();
			// The user id comes from the session and the pass code is null. The verification URI
			// from the response is used for polling.
			authAlfabeto(
			userId, userCode,
			null, 
			deviceCode,
			false,	
			login.getVerificationUriComplete()
			);
		} else {
			// In both failure branches the dialog stays hidden, because it was hidden above and is
			// not shown again.
			if (login == null) {
				application.showMessageDialog("Errore nella chiamata di login",
				"Errore!");
				return;
			}
			application.showMessageDialog(login.getMessage(), "Errore!");
			logError("esitoLogin KO");
		}
	}


	private String recoverUrlAuthFideuramFromSession() {
		return application.getAuthFideuramUrl();
	}
	
	
	private String recoverDeviceCodeFromSession() {
		return application.getUserManager().getDeviceCode();
	}
	
	/**
	 * Do reconnect using the new user.
	 */
	public void actionReconnectNewUser() {

		// The new user signs in through the same Alfabeto steps as login and unlock; the session
		// is reconnected with the user and password of the profile they load. The dialog shows
		// again when a step fails.
		logInfo("dentro actionReconnectNewUser");
		this.setVisible(false);

		AlfabetoLoginResponse login = application.checkLoginAlfabeto();
		if (!FideuramUtil.validaResponse(login)) {
			// A null response gets a fixed message; otherwise the response's own message is shown.
			// Either way control falls through to show the dialog again.
			application.showMessageDialog(login == null ? "Errore nella chiamata di login" : login.getMessage(), "Errore!");
		} else if (application.pollingAlfabetoBoolean(login.getDeviceCode().trim(), login.getVerificationUriComplete())
				&& application.checkUsernameCorrectBoolean(true)) {
			UserAppConfHome userAppConf = application.getReduxControlCenter().getUserAppConf();
			try {
				// Reconnecting uses the credentials stored in the user configuration loaded during
				// polling, not the typed fields. The dialog stays hidden only when
				// reconnectNewUser returns true.
				if (application.reconnectNewUser(userAppConf.getUsername(), userAppConf.getPassword(), check.isSelected()))
					return;
			} catch (IWException iwe) {
				application.handleException(iwe);
			}
		}
		// Reached after a failed response, a failed poll or username check, a false reconnect
		// result or an exception, so the user can try again.
		this.setVisible(true);
	}

	/**
	 * Do login actions.
	 * 
	 * @throws IWException
	 */
	public void actionLogin() throws IWException {

		String userId = "";
		String userCode = "";
		String deviceCode = "";
		logInfo("dentro actionLogin");

		// A second call while a login is in progress does nothing. Each branch below that gives
		// the user another try resets the flag first.
		if (!logged) {
			logged = true;
			userId = userField.getText().trim();
			String password = new String(passwordField.getPassword());
			
			// tokenField exists because actionLogin is reached only from login-mode handlers,
			// which build it.
			String token = tokenField.getText().trim();
			
			try {
				if (isConnSettingsOnLoginVisible()) {
					// Changed connection settings are saved and applied before the version check
					// and the Alfabeto call, so those calls use the new settings. A failure here
					// stops the login and shows the dialog again.
					connectionSettingsPanel.saveIfChanged();
					connectionSettingsPanel.doConnectionSettings();
				}
			} catch (IWException e) {
				application.handleException(e);
				logged = false;
				this.setVisible(true);
				return;
			}

			// A blocking version result returns the dialog to the user with the flag cleared; the
			// warning has already been shown by checkAppVersion.
			boolean checkApp = this.checkAppVersion();
			if (!checkApp) {
				logged = false;
				this.setVisible(true);
				return;
			}

			logInfo("STEP 01 - call API GW Darwin");
			AlfabetoLoginResponse login = application.checkLoginAlfabeto();
			// The verification URI is stored whenever a response exists, even one that
			// validaResponse later rejects.
			if (login != null)
				properties.setUriLogin(login.getVerificationUriComplete());
			
			
			logInfo("STEP 02 - verifico esito");

			if(FideuramUtil.validaResponse(login)){
				logInfo("STEP 03 - esitoLogin OK - estraggo url parametro e token");
				userCode = login.getUserCode().trim();
				deviceCode = login.getDeviceCode().trim();
				
				// blockFirst true makes authAlfabeto run the after-login step or the OTP dialog
				// when it succeeds.
				authAlfabeto(
				userId, userCode,
				null, 
				deviceCode,
				true,	
				login.getVerificationUriComplete()
				);
			} else {
				// These two failure branches return without clearing logged or showing the dialog.
				if (login == null) {
					application.showMessageDialog("Errore nella chiamata di login",
					"Errore!");
					return;
				}
				application.showMessageDialog(login.getMessage(), "Errore!");
				logError("esitoLogin KO");
			}
		}
	}

	public boolean isConnSettingsOnLoginVisible() {
		// Read on every call, so all checks in the constructor, resizeMe and actionLogin see the
		// same answer only while the system property is unchanged. A missing property gives false;
		// the comparison ignores case.
		String dummyVar = System
				.getProperty("redux.showConnectionSettingsOnLogin");		
		if ("true".equalsIgnoreCase(dummyVar)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void setJTextPaneFont(JTextPane jtp, java.awt.Font font, Color c) {
        // Start with the current input attributes for the JTextPane. This
        // should ensure that we do not wipe out any existing attributes
        // (such as alignment or other paragraph attributes) currently
        // set on the text area.
        MutableAttributeSet attrs = jtp.getInputAttributes();

        // Set the font family, size, and style, based on properties of
        // the Font object. Note that JTextPane supports a number of
        // character attributes beyond those supported by the Font class.
        // For example, underline, strike-through, super- and sub-script.
        StyleConstants.setFontFamily(attrs, font.getFamily());
        StyleConstants.setFontSize(attrs, font.getSize());
        // The style bits are tested separately: a font whose style is Font.BOLD | Font.ITALIC
        // (value 3) sets both italic and bold.
        StyleConstants.setItalic(attrs, (font.getStyle() & Font.ITALIC) != 0);
        StyleConstants.setBold(attrs, (font.getStyle() & Font.BOLD) != 0);

        // Set the font color
        StyleConstants.setForeground(attrs, c);

        // Retrieve the pane's document object
        StyledDocument doc = jtp.getStyledDocument();

       // Replace the style for the entire document. We exceed the length
       // of the document by 1 so that text entered at the end of the
       // document uses the attributes.
       doc.setCharacterAttributes(0, doc.getLength() + 1, attrs, false);
    }

	
	/**
	 * Runs only the tail of authAlfabeto: the application login and the after-login step, without
	 * polling or the username check. An IWException here is only logged, not passed to
	 * handleException.
	 */
	private void authAlfabetoTest(
		String userId, 
		String userCode,
		String passCode, 
		String deviceCode,
		boolean blockFirst,
		String urlAuthFideuram
	) {
		logInfo("dentro authAlfabetoTest");
		
		logInfo("STEP 10 - modifico login finale con token");
		boolean result = application.applicationLoginAction(
		passCode, 
		deviceCode,	
		blockFirst);
		logInfo("application.login result = "+result);
		// se login corretto chiudo il
		// dialog di login.
		if (result) {
			this.setVisible(false);
			if (blockFirst) {

				
				UserAppConfHome userAppConf = application.getReduxControlCenter().getUserAppConf();

				try {
					String chiaveStato = userAppConf.getCheckChiaveStato();
					// A stored key state of "9" sends the user to the SMS OTP dialog instead of
					// straight to after-login initialisation.
					if (chiaveStato != null && chiaveStato.equals("9")) {
						application.showOtpSmsDialog(check.isSelected());
					} else
						application.afterLoginInitialization(check.isSelected());
				} catch (IWException iwe) {
					logError("auth Alfabeto - IWException:"+iwe);
				}
				
			}
		} else {
			logged = false;
			this.setVisible(true);
		}		
	}	
	
	
	/**
	 * Runs three steps in order: poll Alfabeto with the device code and verification URL, check
	 * the username, then log into the application. If any step returns false, logged is cleared
	 * and the dialog is shown again. userId, userCode and urlAuthFideuram do not take part in the
	 * login call; only passCode, deviceCode and blockFirst are passed on.
	 */
	private void authAlfabeto(
		String userId, 
		String userCode,
		String passCode, 
		String deviceCode,
		boolean blockFirst,
		String urlAuthFideuram
	) {
		logInfo("dentro esitoAuthAlfabeto");
			
		boolean pollingSuccess = application.pollingAlfabetoBoolean(deviceCode, urlAuthFideuram);
			
		if (pollingSuccess) {
					
			// blockFirst is passed on, so login (true) and unlock (false) can be checked
			// differently.
			boolean checkUsernameCorrect = application.checkUsernameCorrectBoolean(blockFirst);	
					
			if (checkUsernameCorrect) {	
		
				logInfo("STEP 10 - modifico login finale con token");
				boolean result = application.applicationLoginAction(
				passCode, 
				deviceCode,	
				blockFirst);
				logInfo("application.login result = "+result);
				// se login corretto chiudo il
				// dialog di login.
				if (result) {
					this.setVisible(false);
					// Only the login flow continues past a successful application login. Unlock
					// returns here with the dialog hidden.
					if (blockFirst) {

						
						UserAppConfHome userAppConf = application.getReduxControlCenter().getUserAppConf();

						try {
							String chiaveStato = userAppConf.getCheckChiaveStato();
							// Compared as a string with a null check, so a missing key state takes
							// the normal after-login initialisation path.
							if (chiaveStato != null && chiaveStato.equals("9")) {
								application.showOtpSmsDialog(check.isSelected());
							} else
								application.afterLoginInitialization(check.isSelected());
						} catch (IWException iwe) {
							logError("auth Alfabeto - IWException:"+iwe);
							// Unlike the test variant, the exception is also handed to the
							// application's handler after being logged, and the dialog stays
							// hidden.
							application.handleException(iwe);
						}
						
					}
				} else {
					logged = false;
					this.setVisible(true);
				}
			} else {
				logged = false;
				this.setVisible(true);
			}
		} else {
			logged = false;
			this.setVisible(true);
		}
	}	
	
	
	
	/**
	 * Both helpers send messages to the default logger with this dialog as the source.
	 */
	private void logInfo(String msgLogInfo) {
		log.logInfo(this, msgLogInfo);
	}

	private void logError(String msgLogError) {
		log.logError(this, msgLogError);
	}
	
} // class LoginDialog
