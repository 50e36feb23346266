/*
 * Places a CIBailInPanel in an internal window whose width depends on the application font size.
 * reloadGraphics and reloadLayout are passed on to that panel after the superclass does its own
 * work.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.panel.CIBailInPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class ConflittoInteressiWindow extends InternalWindow {
	protected Application application;
	protected CIBailInPanel cIBailInPanel;
	protected Dimension dimension;
	private Color bgColor;
	protected JCheckBox checkConfl;
	protected JCheckBox checkBail;
	protected JButton btnSubmit;
	protected JButton btnCancel;

	public ConflittoInteressiWindow(Application appl) {
		super(appl, "ConflittoInteressi", "", appl.getResourceString("conflIntBailInLabel"), true, true, false, true);
		application = appl;
		bgColor = application.getBackgroundColor();
		// Width grows by 70 pixels per font point above 11; for example, size 13 gives 770 + 2 ×
		// 70 = 910. Smaller sizes shrink it the same way. Height stays fixed at 700.
		int iWidth = 770 + (application.getFontSize().intValue()-11)*70;
		int iHeight = 700;
		dimension = new Dimension(iWidth, iHeight);
		cIBailInPanel = new CIBailInPanel(application, false);
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", cIBailInPanel);
		// The preferred size and the current size are both set, so the window opens at this size
		// without packing.
		setPreferredSize(dimension);
		setSize(dimension);
	}

	public static Object[] getDefaultParameters() {
		return new Object[]{null};
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[]{Application.class};
	}

	public void onClose() {
	}

	public void reloadGraphics() {
		cIBailInPanel.reloadGraphics();
	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	public String getHelpName() {
		return null;
	}

	public void reloadLayout() {
		super.reloadLayout();
		cIBailInPanel.reloadLayout();
	}
}
