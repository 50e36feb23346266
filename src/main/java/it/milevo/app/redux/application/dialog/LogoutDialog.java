/*
 * Modal dialog shown at logout that lets the user exit, save the desk, or cancel. The constructor
 * builds a message pane and a three-button row, then packs and centres itself. Each button handler
 * stores one of EXIT, SAVE or CANCEL in result and hides the dialog, and closing the window counts
 * as cancel. The caller reads the choice with gerResult once the modal dialog returns. Save
 * delegates to application.actionSaveDesk and maps its file-chooser outcome to SAVE or CANCEL.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class LogoutDialog extends JDialog {
	
	
	/** Exit option */
	public final static int EXIT=0;
	
	/** Save option */
	public final static int SAVE=1;
	
	/** Cancel option */
	public final static int CANCEL=2;

	// Application
	protected Application application;
	
	// result
	protected int result;
	
	/** The button */
	protected JButton btnSubmit;

	/** The button */
	protected JButton btnCancel;
	
	/** The button */
	protected JButton btnSave;
	
	/** The text */
	protected String text;
	
	/**
	 * Created lazily on the first createMessagePanel call and reused afterwards.
	 */
	protected JTextPane textPane;									

	/** The dimension */
	protected Dimension dimension;

	private Color bgColor;
	
	/**
	 * Set from the same configured colour as bgColor; bg1 paints the content pane, panels and
	 * buttons, while bgColor paints the dialog and text pane.
	 */
	private Color bg1;
	
	private Color fgColor;
	
	public LogoutDialog(Application appl, Frame source, String text, String title, Dimension dim) {

		super(source,title,true); 
		
		application=appl;
		bgColor=application.getConfBackgroundColor();
		bg1=application.getConfBackgroundColor();
		fgColor=application.getConfForegroundColor();
		
		setFont(application.getDefaultFont());
		setBackground(bgColor);
		
		this.text = text;
		this.dimension = dim;

		// Closing from the title bar runs actionCancel, so result becomes CANCEL rather than
		// keeping its default.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel(); 
			}
			// get rid of focus for all text fields
			public void windowOpened(WindowEvent e) {
				// btnSubmit already exists here because createButtonsPanel runs in the constructor
				// before the window can open.
				btnSubmit.requestFocus();
			}
		});
		// add focus listener to request focus
		addFocusListener(new FocusAdapter(){
		    public void focusGained(FocusEvent e) {
		    	// Any focus gained by the dialog itself is handed on to the OK button.
		    	btnSubmit.requestFocus();
		    }
		});

		getContentPane().setBackground(bg1);
		getContentPane().setLayout(new BorderLayout());

		// now the panel itself
		getContentPane().add("Center", createMessagePanel());
		getContentPane().add("South", createButtonsPanel());
		
		// Packing before centring ensures the centring uses the final preferred size.
		pack();
		
		GraphicUtil.centerInsideScreen(this);		
	}

	/** Creates the panels with text description */
	protected JPanel createMessagePanel() {
		
		// The text is inserted only when the pane is first built, so a repeated call does not
		// duplicate the message.
		if(textPane==null) {
			
			textPane=new JTextPane();
			Document doc=textPane.getDocument ();

			Style s=StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
			Style regular=textPane.addStyle("regular", s);
			// The style derives from the default style and makes the whole message bold and
			// centred.
			StyleConstants.setBold(regular, true);
			StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);

			try {
				// If insertion fails the stack trace is printed and the pane stays empty.
				doc.insertString(doc.getLength(),text,textPane.getStyle("regular"));
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		textPane.setFont(getFont());		
		textPane.setEditable(false);

		JScrollPane paneScrollPane=new JScrollPane(textPane);
		paneScrollPane.setBorder (BorderFactory.createCompoundBorder(
				new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)			
		));
		
		paneScrollPane.getVerticalScrollBar().setUI(	
				(ScrollBarUI)GradientScrollBarUI.createUI(paneScrollPane.getVerticalScrollBar(),
				application.getConfBackgroundColor()));		
		
		// With no dimension given the message area defaults to 180 by 70 pixels.
		if(dimension == null)
			paneScrollPane.setPreferredSize(new Dimension(180,70));
		else
			paneScrollPane.setPreferredSize(dimension);

		paneScrollPane.setMinimumSize(new Dimension(10, 10));

		JPanel p=GraphicUtil.createPanelWithInsets(new Insets(5, 7, 5, 7));
		p.setBackground(bg1);
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", paneScrollPane);

		return(p);
	}

	/** Creates the button panes */
	protected JPanel createButtonsPanel() {

		// SUBMIT BUTTON
		btnSubmit = GraphicUtil.createGradientTextButton(
				application.getDefaultFont(),
				application.getResourceString("OK_BTN_LABEL"),bg1);
		// Width grows with the font size, for example a font size of 12 gives 85 by 18 pixels; the
		// same formula is used for all three buttons.
		btnSubmit.setPreferredSize(new Dimension (73+application.getFontSize().intValue(), 18));
		
		// SAVE BUTTON
		btnSave = GraphicUtil.createGradientTextButton(
				application.getDefaultFont(),
				application.getResourceString("SAVE_LABEL"),bg1);
		btnSave.setPreferredSize(new Dimension (73+application.getFontSize().intValue(), 18));		

		// CANCEL BUTTON
		btnCancel = GraphicUtil.createGradientTextButton(
				application.getDefaultFont(),
				application.getResourceString("CANCEL_BTN_LABEL"),bg1);
		btnCancel.setPreferredSize(new Dimension (73+application.getFontSize().intValue(), 18));

		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
			}
		});

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSave();
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		
		btnSubmit.requestFocus();

		JPanel panel=new JPanel();
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.fill=GridBagConstraints.NONE;

		double weightxL=0.0;
		double weightxR=0.0;

		gbc.insets=new Insets(0, 5, 5, 0);
		weightxL=1.0;
		weightxR=0.0;
		gbc.weightx = 0.0;
		panel.setBackground(bg1);
		

		// With default grid positions the components are placed left to right in one row in this
		// order; the trailing empty label fills the last cell.
		panel.add(btnSubmit, gbc);
		panel.add(btnSave, gbc);
		panel.add(btnCancel, gbc);
		panel.add(new JLabel(), gbc);

		return panel;
	}

	/** User has cancelled */
	public void actionCancel() {
		// Cancel sets the result before hiding, so the caller sees CANCEL.
		result=CANCEL;
		this.setVisible(false);
	}
	
	/** User has save desk */
	public void actionSave() {
		// Hides the dialog first, then shows a wait cursor while the desk is saved and pauses one
		// second on the calling thread before restoring the cursor.
		this.setVisible(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int resultFileChooser=application.actionSaveDesk();
		try {
			Thread.sleep(1000);
		} catch (Exception e) { e.printStackTrace(); }
		this.setCursor(Cursor.getDefaultCursor());
		// Only an approved file choice counts as SAVE; any other outcome from the save becomes
		// CANCEL.
		if(resultFileChooser==JFileChooser.APPROVE_OPTION)
			result=SAVE;
		else
			result=CANCEL;
	}

	/** User has submitted */
	public void actionSubmit() {
		result=EXIT;
		this.setVisible(false);
	}
	
	/** return wich option has been chosen
	 * @return EXIT if result is Exit option, CANCEL if resul is Cancel option, SAVE if result is save option
	 */
	public int gerResult() {
		// Before any handler runs, result holds 0, which equals EXIT.
		return result;
	}

}
