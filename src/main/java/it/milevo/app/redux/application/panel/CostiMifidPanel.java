/*
 * Shows one line of resource text in a bordered panel, and a click anywhere on that label opens
 * the PDF address given to the constructor. The constructor picks the colours (desk colours or
 * initial colours) and the font, then builds the label panel. The click first tries
 * JNLPUtil.showURL and falls back to BrowserLauncher, showing an error dialog if both fail.
 * reloadLayout re-applies the desk colours to the existing panels and label.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class CostiMifidPanel extends JPanel {
	protected Application application;

	protected JPanel messagePanel;
	protected JPanel mainPanel;
	protected JPanel p;
	protected JPanel p1;
	
	protected JLabel lblInfoText;
	
	private Color deskColor;
	private Color bg1;
	private Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;

	protected Font sf;
	private Font font;
	
	// url del link
	private final String pdfUrl;
	
	public CostiMifidPanel(Application appl, boolean flagDialog, String pdfUrl) {
		super();
		application = appl;
		
		// link al pdf
		this.pdfUrl = pdfUrl;
				
		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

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
		// createMessagePanel reads font, bg1 and fgColor, so it must run after they are set.
		mainPanel.add("Center", createMessagePanel());

		setBackground(deskColor);
		setLayout(new BorderLayout(0, 0));
		add("North", mainPanel);

	}

	protected JPanel createMessagePanel() {
		
		lblInfoText = new JLabel();
		lblInfoText.setBackground(bg1);
		lblInfoText.setForeground(fgColor);
		lblInfoText.setFont(font);
		lblInfoText.setText(application.getResourceString("COSTI_MIFID_IN_INFO_PDF"));

		// inserisco il Listener sul link pdf
		lblInfoText.addMouseListener(new MouseAdapter() {
			// Reacts to a click anywhere on the label, not only on part of its text; pdfUrl is
			// passed on exactly as given.
			public void mouseClicked(MouseEvent e) {
				try {
					// A false result falls back to BrowserLauncher; if that throws, the user sees
					// the address in an error dialog and the exception is logged.
					if (!JNLPUtil.showURL(pdfUrl)) {
						// fallback to the old method..
						try {
							BrowserLauncher.openURL(pdfUrl);
						} catch (Exception ioe) {
							application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
							LoggingService.getDefaultLogger().logError(this, ioe);
						}

					}
				} catch (MalformedURLException me) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, me);
				}
			}
		});
		
		p1 = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		p1.setLayout(gbl);
		p1.setBackground(bg1);
		
		// The label sits in column 0 with zero weight and a west anchor. The empty label in column
		// 1 has weight 1.0 and takes all spare width, so the text stays left-aligned at its
		// natural size.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(p1, lblInfoText, gbc, 0, 0, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(p1, new JLabel(), gbc, 1, 0, 1, 1);
	
		// Outer panel with 7/3/3/3 insets and a double border of a fixed-colour line and a white
		// line.
		p = GraphicUtil.createPanelWithInsets(new Insets(7, 3, 3, 3));
		p.setBackground(bg1);
		p.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1), new LineBorder(Color.white, 1)));
		p.setLayout(new BorderLayout(0, 0));

		p.add("Center", p1);
						 		
		return p;
	}

	/**
	 * Always switches to the desk colours, even for a panel built with flagDialog, and recolours
	 * p, p1 and the label in place.
	 */
	public void reloadLayout() {
		
		deskColor = application.getDeskBackgroundColor();
		bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();

		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		setBackground(deskColor);
		mainPanel.setBackground(deskColor);
		p.setBackground(bg1);
		p1.setBackground(bg1);
		lblInfoText.setBackground(bg1);
		lblInfoText.setForeground(fgColor);

		// Invalidates and then validates at once, so the new colours and layout take effect
		// immediately.
		invalidate();
		validate();
	}

}
