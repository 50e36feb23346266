package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;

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
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * OptionDialog, provides for customizable display of yes or no
 */

public class OptionDialog extends JDialog {
	protected Application application;
	protected boolean result;
	protected JButton btnSubmit;
	protected JButton btnCancel;
	protected String text;
	protected JTextPane textPane;
	protected String submitText;
	protected String cancelText;
	protected Dimension dimension;

	 private Color bgColor;			// main background color
	 private Color bg1;				// Color background window 
	 private Color fgColor;			// foreground color
	 private Font df;				// default font;

	/**
	 * This constructor shows a dialog with a message and a submit and cancel buttons.
	 *
	 * @param source   The frame that this dialog depends on
	 * @param text     The message to be shown
	 * @param title    The window title
	 * @param submitText  The desired text of the submit button
	 * @param cancelText  The desired text of the cancel button
	 */

	public OptionDialog(Application appl, Frame source, String text, String title, 
			String submitText, String cancelText, Dimension dim) {
		// Modal: setVisible(true) blocks the caller until actionSubmit or actionCancel hides the
		// dialog, so gerResult is read only after that returns.
		super(source,title,true);
		application=appl;

		// Each configured value falls back to a fixed colour or font when the application returns
		// null for it.
		bgColor = application.getConfBackgroundColor()!=null?application.getConfBackgroundColor():Color.decode("0xD4D4D4");
 		bg1 = application.getConfBackgroundColor()!=null?application.getConfBackgroundColor():Color.decode("0xD4D4D4");
 		fgColor = application.getConfForegroundColor()!=null?application.getConfForegroundColor():Color.decode("0x000000");
 		df = application.getDefaultFont()!=null?application.getDefaultFont():Font.decode("SansSerif-PLAIN-11");  
		this.setFont(application.getFont());
		this.setBackground(bg1);

		this.text=text;
		this.submitText=submitText;
		this.cancelText=cancelText;
		this.dimension = dim;

		// Closing the window counts as cancel, so the result is false and is never left from an
		// earlier showing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel(); 
			}
			// btnSubmit is already built here, because createButtonsPanel runs in the constructor
			// before the window can open.
			public void windowOpened(WindowEvent e) {
				//Automatic focus on the Ok button
				btnSubmit.requestFocus();
			}
		});

		// Whenever the dialog itself gains focus, focus is passed on to the submit button so Enter
		// or Space acts on it.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				//Focus in ok button
				btnSubmit.requestFocus();
			}
		});

		//create the structure of the dialog
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
                p.setBackground(bg1);
		p.setLayout(new BorderLayout(5,5));
		p.add("Center",createMessagePanel());
		p.add("South",createButtonsPanel());

		getContentPane().setBackground(bg1);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center",p);
		// pack must run after both panels are added, since it sizes the dialog from their
		// preferred sizes.
		pack();

		// the dialogue is displayed in the center of the screen
		GraphicUtil.centerInsideScreen(this);
	}



        /**
	 * This constructor shows a dialog with customizable TextPane In message block and a submit and cancel buttons.
	 *
	 * @param source   The frame that this dialog depends on
	 * @param textPane The text pane holding the message to be shown
	 * @param title    The window title
	 * @param submitText  The desired text of the submit button
	 * @param cancelText  The desired text of the cancel button
	 */

	public OptionDialog(Application appl, Frame source, JTextPane textPane, String title,String submitText, String cancelText, Dimension dim) {
		// Same layout as the text constructor, but the caller's text pane is shown in place of one
		// built from a string.
		super(source,title,true);
		application=appl;

		bgColor = application.getConfBackgroundColor()!=null?application.getConfBackgroundColor():Color.decode("0xD4D4D4");
 		bg1 = application.getConfBackgroundColor()!=null?application.getConfBackgroundColor():Color.decode("0xD4D4D4");
 		fgColor = application.getConfForegroundColor()!=null?application.getConfForegroundColor():Color.decode("0x000000");
 		df = application.getDefaultFont()!=null?application.getDefaultFont():Font.decode("SansSerif-PLAIN-11");  
		this.setFont(application.getFont());
		this.setBackground(bg1);

		// The caller keeps a reference to this pane; createMessagePanel overwrites its colours and
		// font and makes it read-only.
		this.textPane = textPane;
		this.submitText=submitText;
		this.cancelText=cancelText;
		this.dimension = dim;

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
			public void windowOpened(WindowEvent e) {
				//Automatic focus on the Ok button
				btnSubmit.requestFocus();
			}
		});

		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				//Focus in ok button
				btnSubmit.requestFocus();
			}
		});

		//create the structure of the dialog
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
                p.setBackground(bg1);
		p.setLayout(new BorderLayout(5,5));
		p.add("Center",createMessagePanel());
		p.add("South",createButtonsPanel());

		getContentPane().setBackground(bg1);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center",p);
		pack();

		// the dialogue is displayed in the center of the screen
		GraphicUtil.centerInsideScreen(this);

	}

      
	/** Building the message block */
	protected JPanel createMessagePanel() {
		// Only the text constructor reaches this branch; it builds a bold, centred pane from the
		// text.
		if(textPane==null) {
			textPane = new JTextPane();
			Document doc = textPane.getDocument();

			Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
			Style regular = textPane.addStyle("regular", s);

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
		textPane.setFont(df);
		textPane.setEditable(false);
		// Scrolls a long message back to its start rather than leaving the view at the end of the
		// inserted text.
		textPane.setCaretPosition(0);
		// scrollPane für TextArea Panel erzeugen
		JScrollPane scrollPane = new JScrollPane(textPane);

		// With no size given, the message area asks for 180 by 70 pixels.
		if(dimension==null) {
			scrollPane.setPreferredSize(new Dimension(180,70));
		} else {
			scrollPane.setPreferredSize(dimension);
		}
		// A small minimum lets the layout shrink the message area before it squeezes the buttons.
		scrollPane.setMinimumSize(new Dimension(10,10));
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(Color.decode("0x909090"),1),
				new LineBorder(Color.white,1)));
		scrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgColor));

                JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
                p.setBackground(bg1);
		p.setLayout(new BorderLayout(0,0));
		p.add("Center",scrollPane);
		return p;
	}


    /** Creating button block */
	protected JPanel createButtonsPanel() {
		btnSubmit = GraphicUtil.createGradientTextButton(df,submitText,bg1);
		// Width grows with the font size; with font size 11 both buttons ask for 84 by 18 pixels.
		btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize(),18));
		btnCancel = GraphicUtil.createGradientTextButton(df,cancelText,bg1);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize(),18));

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

                btnSubmit.setBackground(Color.decode("0x969696"));
                RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit);
                ui.setOutBorderColor(bg1);
                ui.setMidleColor(Color.white);
                btnSubmit.setUI(ui);
                btnSubmit.setBackground(Color.decode("0x969696"));
                RoundButtonUI ui1 = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit);
                ui1.setOutBorderColor(bg1);
                ui1.setMidleColor(Color.white);
                btnSubmit.setUI(ui1);
                 
                btnCancel.setBackground(Color.decode("0x969696"));
                RoundButtonUI ui2 = (RoundButtonUI) RoundButtonUI.createUI(btnCancel);
                ui2.setOutBorderColor(bg1);
                ui2.setMidleColor(Color.white);
                btnCancel.setUI(ui2);

		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints  gbc = new GridBagConstraints (); 

		panel.setLayout(gbl);

		// One constraints object serves both buttons: zero weight and no fill keep them at their
		// preferred size, side by side and centred in the row, each with 5 pixels on its left.
		gbc.fill = GridBagConstraints.NONE;  
		double weightxL = 0.0;
		double weightxR = 0.0;
		gbc.insets = new Insets(0,5,0,0);       
		weightxL = 1.0; 
		weightxR = 0.0;  
		gbc.weightx = 0.0;
                panel.setBackground(bg1);

		panel.add(btnSubmit,gbc);
		panel.add(btnCancel,gbc);
		return panel;
	}

	/** Button handling cancel */
	public void actionCancel() {
		// The result is set before hiding, because hiding releases the caller blocked in
		// setVisible(true), which then reads it.
		this.result = false;
		setVisible(false);
	}

	/** Button handling submit */
	public void actionSubmit() {
		this.result = true;
		setVisible(false);
	}

	/**
	 * Returns the result of the dialog
	 * @return true if the submit button has been pressed
	 */

	public boolean gerResult() {
		// Stays false until submit is pressed; closing or cancelling gives false.
		return this.result;
	}
}
