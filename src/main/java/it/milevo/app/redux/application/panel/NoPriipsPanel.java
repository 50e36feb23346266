/*
 * Builds a read-only informational message, centred in a small scroll pane, above a
 * NoPriipsTabPanel. Colours are taken from the application's initial values when flagDialog is
 * true and from the current runtime values otherwise. The constructor calls createMainPanel, which
 * nests the tab panel inside mainPanel, mainPanel inside panelC, and panelC together with the
 * message inside panel, the component actually added. changePanel and reloadGraphics reuse the
 * same tab panel instance, and reloadLayout reapplies runtime colours to every level.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

public class NoPriipsPanel extends JPanel {

	
	/** Card index "CASH, DER ITA" */
	public static final int CASH_DER_ITA_INDEX = 0;

	/** Card index "NO CASH, DER ITA" */
	public static final int NO_CASH_DER_ITA_INDEX = 1;

	/** Card index "DER EST" */
	public static final int DER_EST_INDEX = 2;
	
	/** the main panel */
	protected JPanel mainPanel;
	
	/** message panel */
	protected JPanel messagePanel;

	/* Panel */
	protected JPanel panelC;

	/** panel */
	protected JPanel panel;

	/**
	 * Holds the message text inserted in createMessagePanel; reloadLayout recolours it.
	 */
	protected JTextPane textPane;
	
	/**
	 * Strip under the message text, laid out with GridBag and holding one filler label.
	 */
	protected JPanel panelLink;

	/** tab panels */
	protected NoPriipsTabPanel noPriipsPanel;
	
	/** the application */
	protected Application application;

	/** label */
	protected String CASH_DER_ITA_LABEL;

	/** label */
	protected String DER_EST_LABEL;
	
	/** panel's background */
	protected Color deskColor;
	
	/** the dialog flag */
	protected boolean flagDialog = false;
	
	/** the panel's background color*/
	protected Color bgColor;

	/** the panel's background color*/
	private Color bg1;

	/** the panel's foreground color */
	protected Color confFgColor;
	
	/** the panel's foreground color */
	protected Color compFgColor;

	/** the standard font */
	protected Font df, sf;
	
	/** the panel's font */
	private Font font;
	
	/** the panel's foreground color */
	protected Color fgColor;
	
	/** the deselected tab color */
	protected Color deselTabColor;
	
	/**
	 * Passed to the tab panel when it is created, or to its reloadGraphics on later calls to
	 * createNoPripsPanel.
	 */
	protected TableGraphics tableGraphics;
	
	/**
	 * Constructor
	 *
	 * @param application the <code>Application</code>
	 * @param flagDialog <code>true</code> to use the initial colors instead of the runtime ones
	 * @param tableGraphics the table graphics
	 */
	public NoPriipsPanel(Application application, boolean flagDialog, TableGraphics tableGraphics) {
		this.application = application;
		this.flagDialog = flagDialog;
		this.tableGraphics = tableGraphics;
		
		// Dialog mode uses the application's initial colours so the preview is not affected by
		// runtime colour changes; the font is the default font in both cases.
		if(flagDialog) {
			deskColor = application.getInitDeskColor();
			fgColor = application.getInitFgColor();
			bg1 = application.getInitBg1Color();
			deselTabColor = application.getInitDeselTabColor(); 
			
			df = application.getDefaultFont();
			bgColor = application.getInitBgColor();
		} else {
			deskColor = application.getDeskBackgroundColor();
			fgColor = application.getForegroundColor();
			bg1 = application.getBackground1Color();
			deselTabColor = application.getDeselTabColor();

			df = application.getDefaultFont();
			bgColor = application.getBackgroundColor();
		}
		
		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		// createMainPanel must run first because it builds the panel field added on the next line.
		createMainPanel();
		setLayout(new BorderLayout(0, 0));
		add("Center",panel);
	}
	
	/* Crea il pannello principale */
	protected void createMainPanel() {
		mainPanel = GraphicUtil.createPanelWithInsets();
		mainPanel.setBackground(deskColor);
		mainPanel.setLayout(new BorderLayout(0, 0));
		// createNoPripsPanel creates the tab panel on its first call, so it exists before any
		// reload.
		mainPanel.add("Center", createNoPripsPanel());
		
		messagePanel = createMessagePanel();
		
		panelC = GraphicUtil.createPanelWithInsets();
		panelC.setBackground(deskColor);
		panelC.setLayout(new BorderLayout(0, 0));
		panelC.add("Center", mainPanel);
		
		// Five-pixel insets and gaps separate the message area from the tab panel.
		panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBackground(deskColor);
		panel.setLayout(new BorderLayout(5, 5));
		panel.add("North", messagePanel);
		panel.add("Center", panelC);
	}
	
	/**
	 * Crea il pannello del messaggio informativo
	 * @return JPanel
	 */
	protected JPanel createMessagePanel() {
		textPane = new JTextPane();
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		textPane.setFont(df);
		textPane.setEditable(false);
		
		Document doc = textPane.getDocument();
        
		// Set styles
		Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		
		// The style derives from the default style and only adds centre alignment for the message
		// paragraph.
		Style regular = textPane.addStyle("regular", s);
		StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);	
		
		try {
			// Text is appended at the end of the still-empty document; on failure the exception is
			// printed and the panel is built without the message.
			doc.insertString(doc.getLength(), application.getResourceString("NO_PRIIPS_INFO_TEXT"), textPane.getStyle("regular"));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		application.getGraphicString("kid_der_url");
		
		panelLink = new JPanel();
		panelLink.setBackground(bg1);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelLink.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);

		// This overrides the weightx of 0 set above, so the empty filler label takes all spare
		// width in the link strip.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panelLink, new JLabel(), gbc, 2, 0, 1, 1);
		
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		p.setBackground(bg1);
		// Two one-pixel line borders, grey outside and white inside, frame the message.
		p.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1), new LineBorder(Color.white, 1)));
		p.setLayout(new BorderLayout(0, 0));
		
		JScrollPane textScrollPane = new JScrollPane(textPane);
		textScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(textScrollPane.getVerticalScrollBar(), bgColor));
		textScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(textScrollPane.getHorizontalScrollBar(), bgColor));
		textScrollPane.setBorder(BorderFactory.createEmptyBorder());
		textScrollPane.setBackground(bg1);
		// Fixes the message area's preferred size at 200 by 100; longer text scrolls inside it.
		textScrollPane.setPreferredSize(new Dimension(200, 100));
		textScrollPane.getViewport().setBackground(bgColor);
		
		p.add("Center", textScrollPane);
		p.add("South", panelLink);
		
		// The framed wrapper is returned, and messagePanel refers to it, so recolouring
		// messagePanel recolours this wrapper.
		return p;
	}
	
	/* Crea il pannello dei priips */
	protected JPanel createNoPripsPanel() {
		// The tab panel is created once; later calls reload it with the current tableGraphics and
		// return the same instance.
		if(noPriipsPanel == null) {
			noPriipsPanel = new NoPriipsTabPanel(application, flagDialog, tableGraphics);
		}	else {
			noPriipsPanel.reloadGraphics(tableGraphics);
		}
		return noPriipsPanel;
	}
	
	/**
	 * Shows the panel of the given type
	 * @param paramIndex the panel type
	 */
	public void changePanel(int paramIndex) {
		// Only index 1, which matches NO_CASH_DER_ITA_INDEX, refreshes and re-adds the tab panel;
		// any other value only revalidates and repaints.
		if(paramIndex == 1) {
			createNoPripsPanel();
			mainPanel.add("Center", noPriipsPanel);
		}
		validate();
		repaint();
	}
	
	/**
	 * Only stores the value; the tab panel sees it the next time createNoPripsPanel runs, for
	 * example through changePanel(1).
	 */
	public void reloadGraphics(TableGraphics tableGraphics) {
		this.tableGraphics = tableGraphics;
	}
	
	/**
	 * Reloads the panel's layout
	 */
	public void reloadLayout() {
		// Runtime colours are always used here, even for a panel built in dialog mode.
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		fgColor = application.getForegroundColor();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		
		mainPanel.setBackground(deskColor);
		panelC.setBackground(deskColor);
		panel.setBackground(deskColor);		
		
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		messagePanel.setBackground(bg1);
		panelLink.setBackground(bg1);
		
		if(noPriipsPanel != null) {
			noPriipsPanel.reloadLayout();
		}
	}

}
