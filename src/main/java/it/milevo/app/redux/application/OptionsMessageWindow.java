/*
 * Extends the message window with a centred OK button in the south area that disposes the window
 * when pressed; the button's label comes from the OK_BTN_LABEL resource and it is drawn with a
 * RoundButtonUI.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundButtonUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class OptionsMessageWindow extends MessageWindow {

	protected JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	public static final String OK = "OK";
	public static final String OK_REMOVE = "OK_REMOVE";
	JButton okBtn;

	public OptionsMessageWindow(Application application, String text, String title, JInternalFrame nextFocusWindow, boolean moveToFront, String type) {
		super(application,text,title,nextFocusWindow,moveToFront);
		okBtn = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), application.getConfBackgroundColor());
		// Width grows with font size; for example, size 12 gives 73+12 = 85 by 18 pixels.
		okBtn.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		okBtn.setBackground(Color.decode("0x969696"));
		// The UI is created and given its border and middle colours before being installed, so
		// both colours are in place for the first paint.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(okBtn);
		ui.setOutBorderColor(bg1);
		ui.setMidleColor(Color.white);
		okBtn.setUI(ui);
		panel.add(okBtn);
		panel.setBackground(bg1);
		panel.setForeground(fgColor);
		getContentPane().add("South",panel);
	}
}
