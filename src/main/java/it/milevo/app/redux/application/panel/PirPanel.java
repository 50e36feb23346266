/*
 * Shows a read-only text, taken from the PIR_INFO_TEXT resource and centered, inside a bordered
 * box at the top of this component. The constructor reads the font and colors from the Application
 * before building anything, because createMessagePanel uses them. flagDialog picks the "init"
 * palette when true and the regular palette otherwise. mainPanel wraps the box returned by
 * createMessagePanel. reloadLayout later re-reads the regular palette and recolors the components
 * the constructor built, so it must only be called after construction.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class PirPanel extends JPanel {
	protected Application application;

	protected JPanel messagePanel;

	protected JPanel mainPanel;
	protected JPanel panel;

	protected JTextPane textPane;

	private Color deskColor, bg1, fgColor;

	protected Color confFgColor, compFgColor;
	protected Font sf;
	private Font font;

	public PirPanel(Application appl, boolean flagDialog) {
		this.application=appl;
		
		this.font=application.getDefaultFont();
		// The smaller font is one point below the default size, so a 12-point default gives 11.
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		
		// inizializzo i colori
		if(flagDialog){
			// When the panel is hosted in a dialog, the initial palette is used instead of the
			// current desk colors.
			this.deskColor = application.getInitDeskColor();
			this.bg1 = application.getInitBg1Color();
			this.fgColor = application.getInitFgColor();			
		}
		else{
			this.deskColor = application.getDeskBackgroundColor();
			this.bg1 = application.getBackground1Color();
			this.fgColor = application.getForegroundColor();
		}

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(deskColor);
		mainPanel.setLayout(new BorderLayout(5, 5));
		// createMessagePanel reads bg1, fgColor and font, so it has to run after they are assigned
		// above.
		mainPanel.add("Center", createMessagePanel());

		setBackground(deskColor);
		setLayout(new BorderLayout(0, 0));

		// Placing mainPanel at North of a BorderLayout keeps it at its preferred height instead of
		// stretching it over the whole area.
		add("North", mainPanel);
	}


	protected JPanel createMessagePanel() {
		textPane = new JTextPane();
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		textPane.setFont(new Font(font.getName(), font.getStyle(), font
				.getSize()));

		textPane.setEditable(false);
		Document doc = textPane.getDocument();

		// Styles
		Style s = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		// The "regular" style inherits the default style and centers paragraphs. Inserting at
		// getLength appends the resource text with that style.
		Style regular = textPane.addStyle("regular", s);
		StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);

		// scrivo il testo con lo stile
		try {
			doc.insertString(doc.getLength(), application.getResourceString("PIR_INFO_TEXT"), textPane
					.getStyle("regular"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		panel = GraphicUtil.createPanelWithInsets(new Insets(7, 3, 3, 3));
		panel.setBackground(bg1);
		// The frame is a 1-pixel gray outer line with a 1-pixel white inner line.
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color
				.decode("0x909090"), 1), new LineBorder(Color.white, 1)));
		panel.setLayout(new BorderLayout(0, 0));
		panel.add("Center", textPane);

		return panel;

	}

	public void reloadLayout() {
		// inizializzo colori e font
		this.deskColor = application.getDeskBackgroundColor();
		this.bg1 = application.getBackground1Color();
		this.fgColor = application.getForegroundColor();
		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		setBackground(deskColor);
		mainPanel.setBackground(deskColor);
		panel.setBackground(bg1);
		
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);

		// Invalidating and then validating forces the hierarchy to be laid out again with the new
		// colors and font.
		invalidate();
		validate();
	}
}
