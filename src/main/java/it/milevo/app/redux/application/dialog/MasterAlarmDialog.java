/*
 * Shows a non-modal warning dialog for a master alarm condition. The constructor builds a
 * read-only styled message pane and a row with OK and Cancel buttons, packs and centers the
 * dialog, then plays the condition's sound if it names one. The message pane comes from
 * createAlarmTextPane, which writes the current time and an approval text built from the order
 * number and the condition's dossier. The OK button, the Cancel button and the window close box
 * all end in the same stop-the-clip-and-hide step, so the sound keeps playing until the user
 * answers. Keyboard focus is sent back to the OK button on open and whenever the dialog regains
 * focus.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.MasterAlarmCondition;
import it.milevo.app.redux.application.config.MasterSetupWindow;
import it.milevo.app.redux.awt.GraphicUtil;

import java.applet.Applet;
import java.applet.AudioClip;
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
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class MasterAlarmDialog extends JDialog {
	
	protected Application application;
	//fisse
	protected boolean result;
	protected JButton btnSubmit;
	protected JButton btnCancel;
	protected JTextPane textPane;
	protected Dimension dimension;
	//variabili
	protected MasterAlarmCondition masterAlarmCodition;
	protected Number orderNumber;
	protected AudioClip audioClip;
	/**
	 * Sound files keyed by name from the user setup; looked up only when a sound name is not found
	 * as an application resource.
	 */
	protected LinkedHashMap<String, File> allAllarmSoundMap;
	
	private Color bgColor1;
	private Color bgColor2;
	private Color fgColor;
	private Color fgConfColor;

	/**
	 * constructor
	 */
	public MasterAlarmDialog(Application appl, Frame source, MasterAlarmCondition mac, Number orderNum, Dimension dim) {
		// The false argument makes the dialog non-modal, so the constructor returns and the sound
		// starts without waiting for the user; appl, mac and orderNum are dereferenced while
		// building and must be non-null.
		super(source, appl.getResourceString("WARNING_LABEL"), false);
		application = appl;
		masterAlarmCodition = mac;
		orderNumber = orderNum;
		bgColor1 = application.getConfBackgroundColor();
		bgColor2 = Color.WHITE;
		fgColor = application.getConfForegroundColor();
		fgConfColor = application.getConfForegroundColor();
		setFont(application.getDefaultFont());
		dimension = dim;
		allAllarmSoundMap = application.getUserSetup().getAllarmSoundMap();
		// Closing from the window frame stops the sound the same way Cancel does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
			public void windowOpened(WindowEvent e) {
				btnSubmit.requestFocus();
			}
		});
		
		// Whenever the dialog itself gains focus, focus is passed on to OK, so Enter or Space
		// answer the alarm.
		addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                btnSubmit.requestFocus();
            }
        });
		
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		p.setBackground(bgColor1);
		p.setLayout(new BorderLayout(5,5));
		// Both builders run here, before pack, so btnSubmit already exists when the window and
		// focus listeners above can first fire.
		p.add("Center", createMessagePanel());
		p.add("South", createButtonsPanel());
		
		getContentPane().setBackground(bgColor1);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", p);
		pack();
		GraphicUtil.centerInsideScreen(this);
		
		// The lookup order is an application resource named by the sound first, then the user's
		// sound map. If the name is in neither, f is null and the exception is caught and printed.
		// In that case audioClip stays null and nothing plays.
		if(masterAlarmCodition.getSound() != null) {
			String name = masterAlarmCodition.getSound();
			try {
				URL url  = appl.getResource(name);
				
				if(url == null) {
					File f = allAllarmSoundMap.get(name);
					url = f.toURL();
				}
				audioClip = Applet.newAudioClip(url);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			// play() runs the clip once, until it ends or until actionCancel or actionSubmit calls
			// stop.
			if(audioClip != null) audioClip.play();
		}
		// This fixes the final size at 350 by 150 after pack, replacing the packed size.
		setSize(350, 150);
	}

	
	protected JPanel createMessagePanel() {
		
		textPane = createAlarmTextPane(masterAlarmCodition);
		// Replaces the red background set in createAlarmTextPane with white.
		textPane.setBackground(bgColor2);
		textPane.setForeground(fgConfColor);
		textPane.setEditable(false);
		// Caret at 0 keeps the scroll pane showing the top of the message, the time line.
		textPane.setCaretPosition(0);
		
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		if (dimension == null) scrollPane.setPreferredSize(new Dimension(350, 150));
		else scrollPane.setPreferredSize(dimension);
		scrollPane.setMinimumSize(new Dimension(10, 10));
		
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		p.setBackground(bgColor1);
		p.setBorder(BorderFactory.createLineBorder(fgColor));
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", scrollPane);

		return p;
	}

	protected JPanel createButtonsPanel() {
		
		btnSubmit = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), bgColor1);
		btnSubmit.setPreferredSize(new Dimension(80, 18));
		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
		btnCancel.setPreferredSize(new Dimension(80, 18));
				
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					actionSubmit();
					Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
					for (int i = 0; i < vector.size(); i++) {
						Object frame = vector.elementAt(i);
						if (frame instanceof MasterSetupWindow) System.out.println("Porto avanti la finestra");
					}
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
		double weightxL = 0.0;
		double weightxR = 0.0;

		gbc.insets = new Insets(0, 5, 0, 0);
		weightxL = 1.0;
		weightxR = 0.0;
		gbc.weightx = 0.0;
		panel.setBackground(bgColor1);
		panel.add(btnSubmit, gbc);
		panel.add(btnCancel, gbc);
		return panel;
	}

	public void actionCancel() {
		if (audioClip != null) audioClip.stop();
		setVisible(false);
	}

	/**
	 * Same as actionCancel: it stops the clip and hides without disposing, so the dialog can be
	 * shown again, but the sound is not restarted.
	 */
	public void actionSubmit() {
		if (audioClip != null) audioClip.stop();
		setVisible(false);
	}

	protected JTextPane createAlarmTextPane(MasterAlarmCondition mac) {
		JTextPane textPane = new JTextPane();
		textPane.setBackground(Color.red);
		Style def = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);

		// The regular style inherits from def, so the font family set on def next reaches it. The
		// bold style then adds size 12 and bold weight on top of regular.
		Style regular = textPane.addStyle("regular", def);
		StyleConstants.setFontFamily(def, "SansSerif");
		Style s = textPane.addStyle("bold", regular);
		StyleConstants.setFontSize(s, 12);
		StyleConstants.setBold(s, true);
		// Three text segments, each paired by index with a style name: the hour label and time on
		// one line in regular, a blank line, then the approval text in bold.
		String[] initString = new String[3];
		String[] initStyles = new String[3];
		
		String time = application.getShortTimeFormat().format(new Date(System.currentTimeMillis()));
		initString[0] = application.getResourceString("HOUR_LBL")+": " + time + "\n";
		initStyles[0] = "regular";
		initString[1] = "\n";
		initStyles[1] = "bold";
		// orderNumber and the dossier fill the two parameters of the APPROVAL_NEEDED_LBL resource
		// text.
		initString[2] = application.getResourceStringMultiParameter("APPROVAL_NEEDED_LBL", 
				new Object[]{orderNumber.toString(), mac.getDossier()});
		initStyles[2] = "bold";
			
		Document doc = textPane.getDocument();
		try {
			// Each segment is appended at the current end of the document, so the array order is
			// the order on screen; null entries are skipped.
			for (int i = 0; i < initString.length; i++) {
				if (initString[i] != null ) {
					doc.insertString(doc.getLength(), initString[i], textPane
							.getStyle(initStyles[i]));
				}
			}
		} catch (BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}
		return textPane;
	}
}
