/*
 * Modal dialog for a one-time-code login step. The application supplies a prefix, shown as a
 * label, and the user types the rest into a password field. OK or Enter joins the two and passes
 * them to application.checkOtp. On success the dialog hides and afterLoginInitialization runs; on
 * failure it stays up. After each new prefix a background thread keeps the regenerate button
 * disabled for three minutes. Pressing the button rebuilds the centre panel with a fresh prefix.
 * Closing the window or pressing Cancel asks about logging out and ends the JVM on yes.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OtpSmsDialog extends JDialog {
	protected Application application;
	protected boolean deskCheck;

	private Color bgColor;
	private Color bg1;
	private Color fgColor;

	private Font font;

	protected JLabel otpLabel;
	protected JPasswordField otpField;

	protected JTextPane textPane;
	protected JPanel mainPanel;
	protected String otpPrefix;

	protected JButton btnOk;
	protected JButton btnCancel;

	protected JButton btnRicreaOtp;

	/**
	 * Order matters here: btnRicreaOtp must exist before loadOtpPrefix disables it. mainPanel is
	 * still null on the first createComponentPanel call, so the regenerate listener is attached
	 * exactly then.
	 */
	public OtpSmsDialog(Application app, boolean deskCheck, String title,
			Frame source) {
		super(source, title, true);

		application = app;
		this.deskCheck = deskCheck;

		// bgColor and bg1 fall back when no configured background exists, and fgColor falls back
		// when no configured foreground exists.
		bgColor = application.getConfBackgroundColor() != null ? application
				.getBackgroundColor() : Color.decode("0xD4D4D4");
		bg1 = application.getConfBackgroundColor() != null ? application
				.getBackground1Color() : Color.decode("0xD4D4D4");
		fgColor = application.getConfForegroundColor() != null ? application
				.getForegroundColor() : Color.decode("0x000000");
		font = application.getDefaultFont() != null ? application
				.getDefaultFont() : Font.decode("SansSerif-PLAIN-11");

		setFont(font);
		setBackground(bg1);
		setResizable(true);

		Dimension dimension = new Dimension(280, 167);
		setFont(application.getDefaultFont());
		// The dialog background ends up as bgColor, replacing the bg1 set above.
		setBackground(bgColor);

		btnRicreaOtp = GraphicUtil.createGradientTextButton(font, application
				.getResourceString("OPT_SMS_BTN_LABEL"), bg1);
		// Width grows with the font size: a size of 11 gives an 84 by 18 pixel button.
		btnRicreaOtp.setPreferredSize(new Dimension(
				73 + application.getFontSize().intValue(), 18));

		loadOtpPrefix();
		mainPanel = createComponentPanel();

		// Window listeners run before JDialog applies its default close operation. Switching to
		// DO_NOTHING_ON_CLOSE on a "no" answer therefore keeps the dialog from hiding on this
		// close.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				boolean result = application.showOptionDialog(null,
						application.getResourceString("LOGOUT1_WARNING"),
						"Logout");
				if (result)
					System.exit(0);
				else
					setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			}
		});

		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", createMessagePanel());
		getContentPane().add("Center", mainPanel);
		getContentPane().add("South", createButtonPanel());

		setPreferredSize(dimension);
		setSize(dimension);
		setMinimumSize(new Dimension(265, 150));
		GraphicUtil.centerInsideScreen(this);
	}

	/**
	 * Each call creates a new label showing the current otpPrefix and a new password field, placed
	 * with the shared regenerate button in one grid row. Pressing Enter in the field validates.
	 */
	protected JPanel createComponentPanel() {
		otpLabel = new JLabel(otpPrefix);

		otpLabel.setBackground(bgColor);
		otpLabel.setForeground(fgColor);
		otpLabel.setFont(font);

		otpField = new RoundPasswordField(bgColor);

		otpField.setPreferredSize(new Dimension(80, 17));
		otpField.setEchoChar('*');

		otpField.setFont(application.getDefaultFont());

		otpField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkValidation();
			}
		});

		// The regenerate button is shared by every panel, so its listener is added only once.
		if (mainPanel == null)
		btnRicreaOtp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The old panel is removed, and a new prefix and panel replace it in the centre.
				// validate and repaint make the new layout appear.
				remove(mainPanel);

				// Chiavi OTP da rigenerare
				loadOtpPrefix();
				mainPanel = createComponentPanel();
				getContentPane().add("Center", mainPanel);

				validate();
				repaint();
			}
		});

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBorder(BorderFactory.createLineBorder(Color
				.decode("0x85919E")));
		panel.setBackground(bgColor);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.insets = new Insets(2, 0, 0, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// These values replace the ones set just above before any component is added, so only the
		// 5-pixel top inset takes effect.
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(panel, otpLabel, gbc, 0, 4, 1, 1);

		GraphicUtil.gblAdd(panel, otpField, gbc, 1, 4, 1, 1);
		GraphicUtil.gblAdd(panel, btnRicreaOtp, gbc, 2, 4, 1, 1);

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 5, 10));

		p.setBackground(bg1);
		p.setLayout(new BorderLayout(5, 5));
		p.add("Center", panel);

		return p;
	}

	protected JPanel createMessagePanel() {
		// The styled text pane is built only once and reused by later calls.
		if (textPane == null) {
			textPane = new JTextPane();

			Document doc = textPane.getDocument();
			Style s = StyleContext.getDefaultStyleContext().getStyle("default");

			// Create regular style
			Style regular = textPane.addStyle("regular", s);
			// The text is shown bold and centred.
			StyleConstants.setBold(regular, true);
			StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);

			try {
				doc
						.insertString(doc.getLength(), application
								.getResourceString("OTP_SMS_LABEL"), textPane
								.getStyle("regular"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		textPane.setEditable(false);
		textPane.setCaretPosition(0);

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));

		p.setBackground(bg1);
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", textPane);

		return p;
	}

	/**
	 * Both buttons use the same default grid constraints, so they sit side by side in one centred
	 * row.
	 */
	protected JPanel createButtonPanel() {

		btnOk = GraphicUtil.createGradientTextButton(font, application
				.getResourceString("OK_BTN_LABEL"), bg1);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize()
				.intValue(), 18));

		btnCancel = GraphicUtil.createGradientTextButton(font, application
				.getResourceString("CANCEL_BTN_LABEL"), bg1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize()
				.intValue(), 18));

		btnOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkValidation();
			}
		});

		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionCancel();
			}
		});

		JPanel panel = new JPanel();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.fill = GridBagConstraints.NONE;
		double weightxL = 0.0;
		double weightxR = 0.0;

		gbc.insets = new Insets(5, 5, 5, 5);
		weightxL = 1;
		weightxR = 0;
		gbc.weightx = 0;

		panel.setBackground(bg1);
		panel.add(btnOk, gbc);
		panel.add(btnCancel, gbc);

		return panel;
	}

	/**
	 * Disables the regenerate button and gets a new prefix from the application. It then starts a
	 * separate thread that re-enables the button after 180000 ms, three minutes. Each call starts
	 * its own timer thread.
	 */
	public void loadOtpPrefix() {
		// disabilita tasto rigenera chiavi
		btnRicreaOtp.setForeground(Color.gray);
		btnRicreaOtp.setEnabled(false);

		otpPrefix = application.createOtp();

		// tempo minimo per consentire la rigenerazione di chiavi con il tasto
		// spec.
		Runnable runnable = new Runnable() {
			public void run() {
				// If the sleep is interrupted, the exception is swallowed and the button stays
				// disabled.
				try {
					Thread.sleep(180000);// 3min
					btnRicreaOtp.setForeground(Color.black);
					btnRicreaOtp.setEnabled(true);
				} catch (Exception e) {
					;
				}
			}
		};
		(new Thread(runnable)).start();
	}

	public void checkValidation() {
		// Viene letta la key dal campo di testo e viene inserito il prefisso
		String otpscode = otpField.getText().trim();
		String otp = this.otpPrefix + otpscode;
		boolean result = application.checkOtp(otp);

		if (result) {
			setVisible(false);
			application.afterLoginInitialization(deskCheck);
		} else {
			// On failure the dialog stays on screen with the field unchanged, so the user can
			// retry.
			setVisible(true);
		}
	}

	/**
	 * Same logout prompt as closing the window: yes ends the JVM, no keeps the dialog open.
	 */
	public void actionCancel() {
		boolean result = application.showOptionDialog(null, application
				.getResourceString("LOGOUT1_WARNING"), "Logout");
		if (result)
			System.exit(-0);
		else
			setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	}
}
