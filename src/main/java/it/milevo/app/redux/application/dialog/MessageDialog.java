/*
 * Shows a simple message dialog with a single OK button that only hides it. One constructor wraps
 * a plain string in a bold, centered, read-only text pane built by createMessagePanel; the other
 * embeds a text pane supplied by the caller as it is. The two constructors read their colors from
 * different application settings, falling back to a light gray background and a black foreground
 * when a setting is null. Both build the button row through createButtonsPanel, then pack and
 * center the dialog. The caller chooses modality, and focus is kept on the OK button.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class MessageDialog extends JDialog {

	protected boolean result;
	protected JButton btnSubmit;
	protected String text;
	protected Application application;
	protected Dimension dimension;
	
	private Color bgColor;
	private Color bg1;
	private Color confBgColor;
	private Color fgColor;
	
	public MessageDialog(Application appl, Frame source, String title, String text, Dimension dim, boolean isModal) {
		super(source, title, isModal);
		application = appl;
		// The text constructor uses the configuration colors, with gray and black fallbacks when
		// they are unset; bgColor and bg1 therefore always match here.
		bgColor = application.getConfBackgroundColor() != null ? application.getConfBackgroundColor() :  Color.decode("0xD4D4D4");
		bg1 = application.getConfBackgroundColor() != null ? application.getConfBackgroundColor() :  Color.decode("0xD4D4D4");
		// confBgColor has no fallback and is passed as is to the scroll bar UI.
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor() != null ? application.getConfForegroundColor() :  Color.decode("0x000000");
		dimension = dim;
		setFont(application.getDefaultFont());
		setBackground(bgColor);
		this.text = text;
		// Closing only moves focus to OK; the dialog is then hidden by JDialog's default close
		// operation, which is to hide.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				btnSubmit.requestFocus();
			}
			public void windowOpened(WindowEvent e) {
				btnSubmit.requestFocus();
			}
		});
		
		addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                btnSubmit.requestFocus();
            }
        });
		
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		p.setBackground(bg1);
		p.setLayout(new BorderLayout(5, 5));
		JPanel messagePanel = createMessagePanel();
		p.add("Center", messagePanel);
		p.add("South", createButtonsPanel());
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", p);
		pack();
		GraphicUtil.centerInsideScreen(this);
	}
	
	/**
	 * The pane constructor uses the general background, second background and foreground colors
	 * instead of the configuration ones. It leaves text null and does not restyle the supplied
	 * pane.
	 */
	public MessageDialog(Application appl, Frame source, String title, JTextPane tp, Dimension dim, boolean isModal) {
		
		super(source, title, isModal);
		application = appl;
		bgColor = application.getBackgroundColor() != null ? application.getBackgroundColor() :  Color.decode("0xD4D4D4");
		bg1 = application.getBackground1Color() != null ? application.getBackground1Color() :  Color.decode("0xD4D4D4");
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor() != null ? application.getForegroundColor() :  Color.decode("0x000000");
		dimension = dim;
		setFont(application.getDefaultFont());
		setBackground(bgColor);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				btnSubmit.requestFocus();
			}
			public void windowOpened(WindowEvent e) {
				btnSubmit.requestFocus();
			}
		});
		
		addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                btnSubmit.requestFocus();
            }
        });
		JPanel messagePanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		messagePanel.setBackground(bgColor);
		messagePanel.setLayout(new BorderLayout(5, 5));
		
		// Inserisco la text pane in uno scroll pane
		JScrollPane paneScrollPane = new JScrollPane(tp);
		paneScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// Defaults to 280 by 80, larger than the 200 by 70 of the text variant, unless the caller
		// passes a size.
		if (dimension == null) paneScrollPane.setPreferredSize(new Dimension(280, 80));
		else paneScrollPane.setPreferredSize(dimension);
		paneScrollPane.setMinimumSize(new Dimension(10, 10));		
		// The vertical scroll bar gets a gradient look drawn from the configuration background
		// color.
		paneScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(paneScrollPane.getVerticalScrollBar(), confBgColor));
		
		messagePanel.add(paneScrollPane);
		
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		p.setBackground(bgColor);
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", messagePanel);
		p.add("South", createButtonsPanel());
		
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", p);
		pack();
		GraphicUtil.centerInsideScreen(this);
	}

	
	protected JPanel createMessagePanel() {
		JTextPane textPane = new JTextPane();
		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		textPane.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1),
                                                                  new LineBorder(Color.white, 1)));
		textPane.setEditable(false);
		Document doc = textPane.getDocument();
		Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		// The regular style adds bold and centered alignment to the default style, and the whole
		// message is inserted with it, so the text has a single style.
		Style regular = textPane.addStyle("regular", s);
		StyleConstants.setBold(regular, true);
		StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);
			
		try {
			doc.insertString(doc.getLength(), text, textPane.getStyle("regular"));
		} catch(Exception e) {
			e.printStackTrace();
		}
		JScrollPane paneScrollPane = new JScrollPane(textPane);
		if (dimension == null) paneScrollPane.setPreferredSize(new Dimension(200, 70));
		else paneScrollPane.setPreferredSize(dimension);
		paneScrollPane.setMinimumSize(new Dimension(10, 10));
		paneScrollPane.setBorder(BorderFactory.createEmptyBorder());
		paneScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(paneScrollPane.getVerticalScrollBar(), confBgColor));
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		p.setBackground(bgColor);
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", paneScrollPane);
		return p;
	}

	
	protected JPanel createButtonsPanel() {
		// Falls back to 11-point plain SansSerif when no default font is set.
		Font f = application.getDefaultFont() != null ? application.getDefaultFont() : Font.decode("SansSerif-PLAIN-11");
		btnSubmit = GraphicUtil.createGradientTextButton(f, application.getResourceString("OK_BTN_LABEL"), bg1);
		// The width grows with the configured font size as 73 plus the size, for example 84 pixels
		// for size 11; the height stays 18.
		btnSubmit.setPreferredSize(new Dimension(73+ application.getFontSize().intValue(), 18));
		
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
			}
		});
		
		// When checkJavaVersion is true, focus is requested at once. Otherwise the request is put
		// off with invokeLater and runs after the current event work, once this builder has
		// returned.
		if(application.checkJavaVersion()) btnSubmit.requestFocus();
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					btnSubmit.requestFocus();
				}
			});
		}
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
		panel.setBackground(bg1);
		// An empty label takes the first grid cell, and the button follows in the next; both cells
		// use the 5-pixel left inset.
		panel.add(new JLabel(""), gbc);
		panel.add(btnSubmit, gbc);
		return panel;
	}

	/**
	 * Only hides the dialog and does not dispose it; for a modal dialog this lets the caller's
	 * setVisible(true) call return.
	 */
	public void actionSubmit() {
		setVisible(false);
	}
}
