/*
 * Modal dialog asking a question with three buttons and recording which one ended it. The
 * constructor builds the message area and the button row, and window listeners move focus to the
 * yes button when it opens. Because the dialog is modal, a caller's setVisible(true) blocks until
 * one of the actions hides it, after which getResult returns YES, NO or CANCEL. Closing the window
 * counts as cancel, and the yes action also saves the desk through the application.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ThreeOptionDialog extends JDialog {

	/**
	 * result starts at 0, the YES value, until one of the actions assigns it.
	 */
	public static int YES=0,NO=1,CANCEL=2;
	protected Application application;
	 
	protected int result;
	
	protected JButton btnYes;
	protected JButton btnNo;
	protected JButton btnCancel;
	protected String text;
	protected JTextPane textPane;
	protected String yesText;
	protected String noText;
	protected String cancelText;
	/**
	 * When null, the message area defaults to 180 by 70 pixels.
	 */
	protected Dimension dimension;
	private Color bgColor;
	private Color fgColor;
	private Color bg1;
	
	//Constructor for a modal dialog box
	public ThreeOptionDialog(Application appl,Frame source, String text, String title, String yesText, String noText, String cancelText,Dimension dim) {
		super(source,title,true);
		application = appl;
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		bg1 = bgColor;
		setFont(application.getDefaultFont());
		setBackground(bgColor);
		this.text = text;
		this.yesText = yesText;
		this.cancelText = cancelText;
		this.noText = noText;
		dimension = dim;
		// btnYes is created in createButtonsPanel during construction, so it exists by the time
		// these listeners run.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
			public void windowOpened(WindowEvent e) {
				btnYes.requestFocus();
			}
		});
		// Focus given to the dialog itself is passed straight on to the yes button.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				btnYes.requestFocus();
			}
		});

		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, createMessagePanel());
		getContentPane().add(BorderLayout.SOUTH, createButtonsPanel());
		pack();
		GraphicUtil.centerInsideScreen(this);
	}
	
	//create message area
	protected JPanel createMessagePanel() {
		// The pane and its text are created only on the first call; later calls reuse the existing
		// textPane and only restyle it.
		if ( textPane == null ) {
			//Create it
			textPane = new JTextPane();
			Document doc = textPane.getDocument();
			Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
			// The "regular" style adds bold, centred text on top of the default style, and the
			// whole message is inserted with it.
			Style regular=textPane.addStyle("regular", s);
			StyleConstants.setBold(regular, true);
			StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);
			try {
				doc.insertString(doc.getLength(), text, textPane.getStyle("regular"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		textPane.setEditable(false);

		JScrollPane paneScrollPane = new JScrollPane(textPane);
		paneScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		if ( dimension == null )
			paneScrollPane.setPreferredSize(new Dimension(180, 70));
		else
			paneScrollPane.setPreferredSize(dimension);
		paneScrollPane.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)
		));
		paneScrollPane.setMinimumSize(new Dimension(10, 10));
		paneScrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(paneScrollPane.getVerticalScrollBar(), bgColor));

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		p.setBackground(bg1);
		p.setLayout(new BorderLayout(0, 0));
		p.add(BorderLayout.CENTER, paneScrollPane);
		return p;
	}

	protected JPanel createButtonsPanel() {
		//create buttons (returns a container)
		Font f = application.getDefaultFont()!=null ? application.getDefaultFont() : Font.decode("SansSerif-PLAIN-11");

		btnYes = GraphicUtil.createGradientTextButton(
				f,  
				yesText,
				bg1);
		// Each button is 73 pixels plus the font size wide, e.g. 84 by 18 for size 11.
		btnYes.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));

		btnNo = GraphicUtil.createGradientTextButton(
				f, 
				noText, 
				bg1);
		btnNo.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));

		btnCancel = GraphicUtil.createGradientTextButton(
				f, 
				cancelText,
				bg1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
		
		btnYes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionYes();
			}
		});
		
		btnNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionNo();
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		
		btnYes.requestFocus();
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();

		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		double weightxL=0.0;
		double weightxR=0.0;
		gbc.insets = new Insets(0, 2, 5, 2);
		weightxL = 1.0; weightxR = 0.0;
		gbc.weightx = 0;
		panel.setBackground(bg1);
		// Default constraints put the buttons at relative positions, so they are laid out left to
		// right in one row; GridBagLayout copies the constraints on each add, so reusing gbc is
		// fine.
		panel.add(btnYes,gbc);
		panel.add(btnNo,gbc);
		panel.add(btnCancel,gbc);
		return panel;
	}
	
	/**
	 * Hiding the modal dialog returns control to the caller of setVisible(true), which then reads
	 * result.
	 */
	public void actionCancel() {
		result=CANCEL;
		setVisible(false);
	}
	
	/**
	 * Shows a wait cursor while the desk is saved and keeps it for one more second before
	 * restoring it, then records YES and hides the dialog.
	 */
	public void actionYes() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		application.actionSaveDesk();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setCursor(Cursor.getDefaultCursor());
		result = YES;
		setVisible(false);
	}

	public void actionNo() {
		result = NO;
		setVisible(false);
	}

	public int getResult() {
		return result;
		
	}
	
	
	
	
}
