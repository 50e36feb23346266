/*
 * Builds a read-only block of styled text inside a bordered, scrollable panel, where two
 * underlined runs work as links. The constructor first reads the two link URLs, the font and the
 * colours from the Application, then calls createMessagePanel, which sets up the styles, the click
 * listener and the text. A click looks up the "link" attribute of the character under the pointer
 * to choose a URL. It then tries JNLPUtil.showURL and falls back to BrowserLauncher. reloadLayout
 * later re-reads the desk colours and repaints the existing components.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class ConsobPanel extends JPanel {
	protected Application application;

	protected JPanel messagePanel;
	protected JPanel mainPanel;
	protected JPanel panel;
	protected JTextPane textPane;

	private Color deskColor;
	private Color bg1;
	private Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;

	protected Font sf;
	private Font fontDef;

	/**
	 * Both URLs are read once by resource key in the constructor; reloadLayout does not refresh
	 * them.
	 */
	protected final String deliberaUrl;
	protected final String faqUrl;

	/**
	 * Key of a custom attribute stored on the two underline styles; the click listener compares
	 * its value with DELIBERA_VALUE or FAQ_VALUE to choose a URL.
	 */
	protected static final String LINK_ATTRIBUTE = "link";
	protected static final String DELIBERA_VALUE = "DELIBERA";
	protected static final String FAQ_VALUE = "FAQ";

	// flagDialog selects the initial (dialog) colours instead of the desk colours
	public ConsobPanel(Application appl, boolean flagDialog) {
		super();
		application = appl;

		deliberaUrl = application.getGraphicString("consob_21303_delibera");
		faqUrl = application.getGraphicString("consob_21303_faq");

		fontDef = application.getDefaultFont();
		// One point smaller than the default font, e.g. a 12-point default gives 11.
		sf = new Font(fontDef.getName(), fontDef.getStyle(), fontDef.getSize() - 1);

		if (flagDialog) {
			deskColor = application.getInitDeskColor();
			bg1 = application.getInitBg1Color();
			fgColor = application.getInitFgColor();
		} else {
			deskColor = application.getDeskBackgroundColor();
			bg1 = application.getBackground1Color();
			fgColor = application.getForegroundColor();
		}

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(deskColor);
		mainPanel.setLayout(new BorderLayout(5, 5));
		// createMessagePanel reads bg1, fgColor and fontDef, so it must run after they are
		// assigned above.
		mainPanel.add("Center", createMessagePanel());

		setBackground(deskColor);
		setLayout(new BorderLayout(0, 0));
		add("North", mainPanel);

	}

	/**
	 * Assigns textPane and panel, the fields that reloadLayout recolours later.
	 */
	protected JPanel createMessagePanel() {
		textPane = new JTextPane();
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		textPane.setFont(fontDef);
		textPane.setEditable(false);
		Document doc = (Document) textPane.getDocument();

		// Each style derives from the default style, so it adds only its own attribute; "regular"
		// also centres the paragraph.
		Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style regular = textPane.addStyle("regular", s);
		StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);

		Style bold = textPane.addStyle("bold", s);
		StyleConstants.setBold(bold, true);

		Style underline = textPane.addStyle("underline", s);
		StyleConstants.setUnderline(underline, true);
		// Characters inserted with this style carry the link attribute, which is how the listener
		// recognises them.
		underline.addAttribute(LINK_ATTRIBUTE, DELIBERA_VALUE);

		Style underline2 = textPane.addStyle("underline2", s);
		StyleConstants.setUnderline(underline2, true);
		underline2.addAttribute(LINK_ATTRIBUTE, FAQ_VALUE);

		textPane.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				StyledDocument doc = (StyledDocument) textPane.getDocument();
				// viewToModel turns the click point into a document offset, and
				// getCharacterElement returns the run at that offset with the attributes of the
				// style it was inserted with. A click on plain text finds no link value, so url
				// stays null and nothing opens.
				Element ele = doc.getCharacterElement(textPane.viewToModel(e.getPoint()));
				AttributeSet as = ele.getAttributes();
				String url = null;
				if (as != null) {
					if (DELIBERA_VALUE.equals(as.getAttribute(LINK_ATTRIBUTE))) {
						url = deliberaUrl;
					} else if (FAQ_VALUE.equals(as.getAttribute(LINK_ATTRIBUTE))) {
						url = faqUrl;
					}
				}

				try {
					// A false return from showURL triggers the BrowserLauncher fallback; a
					// MalformedURLException skips it and goes straight to the error dialog and
					// log.
					if (url != null && !JNLPUtil.showURL(url)) {
						// fallback to the old method..
						try {
							BrowserLauncher.openURL(url);
						} catch (Exception ioe) {
							application.showMessageDialog("Impossibile avviare il browser: \n" + url, "Errore!");
							LoggingService.getDefaultLogger().logError(this, ioe);
						}

					}
				} catch (MalformedURLException me) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + url, "Errore!");
					LoggingService.getDefaultLogger().logError(this, me);
				}
			}
		});

		try {
			// Each piece is appended at the current length, so the text keeps this order. A
			// regular-style space follows each link label, so the underline ends with the label.
			// An exception stops the remaining inserts and is only logged.
			doc.insertString(doc.getLength(), application.getResourceString("CONSOB_INFO1_TEXT"), textPane.getStyle("bold"));
			doc.insertString(doc.getLength(), application.getResourceString("CONSOB_INFO2_TEXT"), textPane.getStyle("regular"));
			doc.insertString(doc.getLength(), application.getResourceString("CONSOB_DELIBERA_LABEL"), textPane.getStyle("underline"));
			doc.insertString(doc.getLength(), " ", textPane.getStyle("regular"));
			doc.insertString(doc.getLength(), application.getResourceString("CONSOB_INFO3_TEXT"), textPane.getStyle("regular"));
			doc.insertString(doc.getLength(), application.getResourceString("CONSOB_FAQ_LABEL"), textPane.getStyle("underline2"));
			doc.insertString(doc.getLength(), " ", textPane.getStyle("regular"));
			doc.insertString(doc.getLength(), application.getResourceString("CONSOB_INFO4_TEXT"), textPane.getStyle("regular"));
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}

		panel = GraphicUtil.createPanelWithInsets(new Insets(7, 3, 3, 3));
		panel.setBackground(bg1);
		// One-pixel line in a fixed colour outside, one-pixel white line inside.
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1), new LineBorder(Color.white, 1)));
		panel.setLayout(new BorderLayout(0, 0));

		JScrollPane textScrollPane = new JScrollPane(textPane);
		// Both scroll bars take a gradient UI built from the bg1 in effect now; reloadLayout does
		// not rebuild them.
		textScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(textScrollPane.getVerticalScrollBar(), bg1));
		textScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(textScrollPane.getHorizontalScrollBar(), bg1));
		textScrollPane.setBorder(BorderFactory.createEmptyBorder());
		textScrollPane.setBackground(bg1);
		// Sets the preferred visible area to 200 by 100; text that does not fit scrolls.
		textScrollPane.setPreferredSize(new Dimension(200, 100));
		textScrollPane.getViewport().setBackground(bg1);
		panel.add("Center", textScrollPane);
		return panel;
	}

	/**
	 * Always takes the desk colours, whatever flagDialog was at construction, and only updates
	 * colours on components that already exist; styles and text stay as inserted.
	 */
	public void reloadLayout() {
		deskColor = application.getDeskBackgroundColor();
		bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();

		fontDef = application.getDefaultFont();
		sf = new Font(fontDef.getName(), fontDef.getStyle(), fontDef.getSize() - 1);

		setBackground(deskColor);
		mainPanel.setBackground(deskColor);
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		panel.setBackground(bg1);

		// Marks the layout stale, then lays it out again straight away.
		invalidate();
		validate();
	}

}
