/*
 * Internal window that shows one margin-call or leverage notice, chosen by a one-letter
 * message-type code. The constructor stores the notice data and registers frame listeners for
 * closing and iconifying. It then builds the message pane, whose text and title depend on the
 * type, plus a single OK button. Both OK and frame closing go through close, which hides the
 * window, removes it from the application's window manager and marks it closed. setUI forces a
 * QtInternalFrameUI whatever user interface is requested.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class MarginCallPopup extends InternalWindow {

	// Application
	protected Application application;
	
	// result
	protected boolean result;

	/** The button */
	protected JButton btnSubmit;

	/** The text */
	protected JTextPane textPane;
	
	/** The text */
	protected String submitText;
	
	/** The text */
	protected String cancelText;
	
	/** The text */
	protected String suspText;

	/** The dimension */
	protected Dimension dimension;

	private Color bgColor1;

	private Color fgColor;
	
	protected String time;
	
	protected String messageType;
	
	protected String aliasDossier;
	
	protected String symbol;
	
	/**
	 * Leverage values are printed only when both this and leva_overnight are non-null.
	 */
	protected BigDecimal leva_intraday;
	
	protected BigDecimal leva_overnight;
	
	protected String sendTime;
	
	/** Warning message (pre ora per ora marginCall) */
	public final static String WARNING = "W";

	/** Marging call per l' overnight  */
	public final static String MARGIN_CALL_OVERNIGHT = "I";
	
	/** Fine margin call */
	public final static String END = "F";

	/** Marging call */
	public final static String MARGIN_CALL = "E";
	
	/** margin call: clienti con modaliti di leva congelata */
	public final static String MARGIN_FREEZED = "M";
	
	/** variazione leva: cliente con modaliti di leva variabile */
	public final static String LEVA_CHANGED = "L";
	
	/** Constructor for margin call dialog
	 */
	public MarginCallPopup(Application appl, String messageType, String time, String aliasDossier, String symbol, BigDecimal leva_intraday, 
			BigDecimal leva_overnight,
			String sendTime ) {

		super(appl,appl.getResourceString("MARGIN_CALL_MESS"),"",appl.getResourceString("MARGIN_CALL_MESS"),true,true,false,false);

		this.application = appl;
		this.bgColor1 = application.getConfBackgroundColor();
		this.fgColor = application.getConfForegroundColor();
		this.time = time;
		this.messageType = messageType;
		this.aliasDossier = aliasDossier;
		this.symbol = symbol;
		this.leva_intraday = leva_intraday;
		this.leva_overnight = leva_overnight;
		
		// Stored with its separator so it can be appended straight to titles, for example "10:30"
		// becomes " - 10:30", and null gives an empty suffix.
		if(sendTime != null)
			this.sendTime = " - " + sendTime;
		else this.sendTime = "";
		setFont(application.getDefaultFont());

		// Disposing on close fires internalFrameClosed, which the listener below routes to close.
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e)
			{
				// If the frame is closed while iconified, it is first removed from the
				// application's list of iconified windows.
				if(isIcon)
					application.removeIconifiedWindow(MarginCallPopup.this);
				// non chiedo conferma
				close();
			}

			public void internalFrameIconified(InternalFrameEvent e)
			{
				// Iconifying registers the window with the application and hides the frame;
				// deiconifying below reverses both steps.
				application.addIconifiedWindow(MarginCallPopup.this);
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e)
			{
				application.removeIconifiedWindow(MarginCallPopup.this);
				show();
			}

		});

		addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				// Focus gained by the frame is passed to the OK button, which exists because
				// createButtonsPanel runs later in this constructor, before the frame can take
				// focus.
				btnSubmit.requestFocus();
			}
		});

		setClosable(true);
		setIconifiable(true);

		// now the panel itself
		setResizable(true);

		// Outer panel with 5-pixel insets: the message fills the centre and the button row sits at
		// the bottom.
		JPanel p=GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		p.setBackground(bgColor1);
		p.setLayout(new BorderLayout(5,5));

		p.add("Center",createMessagePanel());
		p.add("South",createButtonsPanel());

		getContentPane().setBackground(bgColor1);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center",p);

		this.setBackground(bgColor1);
		this.setForeground(fgColor);
		this.setFrameIcon(appl.getImage("smallicon"));
		this.setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// The default size is 350 by 170 pixels, which the user can change because the frame is
		// resizable.
		this.setPreferredSize(new Dimension(350,170));
		// non voglio lo sfondo
		setOpaque(false);
	}
	
	/**
	 * Setting the UI for the window: always a QtInternalFrameUI.
	 */
	public void setUI(InternalFrameUI ui) {  

		// A QtInternalFrameUI is accepted as is; any other UI, including the one installed by the
		// look and feel, is replaced by a new QtInternalFrameUI for this frame.
		if(ui instanceof QtInternalFrameUI) {

			super.setUI(ui);
			return;
		}

		super.setUI(new QtInternalFrameUI(this));
	}
	
	/** Creates the panels with text description */
	protected JPanel createMessagePanel() {

		textPane=new JTextPane();
		// For example, an intraday value of 5 and an overnight value of 2 give "- Intraday = 5"
		// and " - Overnight = 2" on two lines; if either value is null the text is empty.
		String levaMessage = "";
		if(leva_intraday != null && leva_overnight != null)
			levaMessage = "- Intraday = "+leva_intraday+"\n - Overnight = "+leva_overnight;
		// messageType must be non-null because equals is called on it; an unknown code leaves the
		// text empty and the title as the constructor set it.
		if(messageType.equals(WARNING)) {
			textPane.setText(application.getResourceString("MARGIN_CALL_WARNING")+":\n"+
					application.getResourceStringParameter("MARGIN_CALL_MESS1",time)+"\n\n"+
					application.getResourceStringParameter("MARGIN_CALL_MESS2",time));
			// Titles follow the pattern resource text, " - ", dossier alias, then the send-time
			// suffix.
			setTitle(application.getResourceString("MARGIN_CALL_MESS")+" - "+aliasDossier+sendTime);
		}
		else if(messageType.equals(MARGIN_CALL_OVERNIGHT)) {
			textPane.setText(application.getResourceString("MARGIN_CALL_WARNING")+":\n"+
					application.getResourceString("MARGIN_CALL_MESS4")+"\n\n"+
					application.getResourceString("MARGIN_CALL_MESS5"));
			setTitle(application.getResourceString("MARGIN_CALL_MESS3")+" - "+aliasDossier+sendTime);
		}
		else if(messageType.equals(END)) {
			textPane.setText(application.getResourceString("MARGIN_CALL_MESS7"));
			setTitle(application.getResourceString("MARGIN_CALL_MESS6")+" - "+aliasDossier+sendTime);
		}
		else if(messageType.equals(MARGIN_CALL)) {
			textPane.setText(application.getResourceString("MARGIN_CALL_WARNING")+":\n"+
					application.getResourceString("MARGIN_CALL_MESS9")+"\n\n"+
					application.getResourceString("MARGIN_CALL_MESS10"));
			setTitle(application.getResourceString("MARGIN_CALL_MESS8")+" - "+aliasDossier+sendTime);
		}
		else if(messageType.equals(MARGIN_FREEZED)) {
			// The frozen and changed leverage notices share the parameterised message with symbol
			// and levaMessage, and differ only in their last line and title.
			textPane.setText(application.getResourceStringMultiParameter("MODIFICA_LEVA_MESS", new Object[]{symbol,levaMessage})+"\n"+
					application.getResourceString("MODIFICA_LEVA_FREEZED"));
			setTitle(application.getResourceString("MARGIN_CALL_MESS8")+" - "+aliasDossier+sendTime);
		}
		else if(messageType.equals(LEVA_CHANGED)) {
			System.out.println("LEVA_CHANGED");
			textPane.setText(application.getResourceStringMultiParameter("MODIFICA_LEVA_MESS", new Object[]{symbol,levaMessage})+"\n"+
					application.getResourceString("MODIFICA_LEVA_NO_FREEZED"));
			// This title omits the dossier alias.
			setTitle(application.getResourceString("MARGIN_CALL_WARNING")+sendTime);
		}
		textPane.setForeground(fgColor);
		textPane.setEditable(false);
		// Moving the caret to the start makes the scroll pane show the top of the message.
		textPane.setCaretPosition(0);
		textPane.setBackground(bgColor1);
		
		JScrollPane scrollPane=new JScrollPane(textPane);

		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// With no dimension set the message area defaults to 180 by 70 pixels.
		if (dimension==null)
			scrollPane.setPreferredSize(new Dimension(180,70));
		else
			scrollPane.setPreferredSize(dimension);

		scrollPane.setMinimumSize(new Dimension(10, 10));
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		p.setBackground(bgColor1);
		p.setBorder(BorderFactory.createLineBorder(fgColor));
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", scrollPane);
		return (p);
	}

	/** Creates the button panes */
	protected JPanel createButtonsPanel() {

		// SUBMIT BUTTON
		btnSubmit = GraphicUtil.createGradientTextButton(
				application.getDefaultFont(),
				application.getResourceString ("OK_BTN_LABEL"),bgColor1);
		// Width grows with font size, for example size 12 gives 85 by 18 pixels.
		btnSubmit.setPreferredSize(new Dimension (73+application.getFontSize().intValue(), 18));

		// add listener to submit button
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK closes the window through the same path as closing the frame.
				close();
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

		gbc.insets=new Insets(0, 5, 0, 0);
		weightxL=1.0;
		weightxR=0.0;
		gbc.weightx = 0.0;
		panel.setBackground(bgColor1);
		panel.add(btnSubmit, gbc);

		return panel;
	}

	/** User has cancelled */
	public void actionCancel() {
		// Only hides the window; unlike close, it leaves it registered with the window manager and
		// not marked closed.
		this.setVisible(false);
	}
	
	/** la finestra e' stata chiusa: rimuovo la finestra dal pannello
	 */
	public void close() {
		// Hides the window and removes it from the window manager before marking it closed.
		setVisible(false);
		application.getWindowsManager().close(this);
		try{			
			setClosed(true);
		}
		catch(Exception ex){
			// A veto or other failure of setClosed is printed and not rethrown, so the window
			// stays hidden and unregistered even if it is not marked closed.
			ex.printStackTrace();
		}
	}

	/** Returns name for help */
	@Override
	public String getHelpName() {
		// The popup offers no help entry.
		return null;
	}

	@Override
	public void onClose() {}

	@Override
	public void reloadGraphics() {}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {}

}
