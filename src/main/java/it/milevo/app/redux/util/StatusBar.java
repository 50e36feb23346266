/*
 * A panel showing one left-aligned message label, which starts as "Ready". setMessage prefixes
 * every text with a single space.
 */
package it.milevo.app.redux.util;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar extends JPanel {
	JLabel message = new JLabel();
	BorderLayout borderLayout = new BorderLayout();

	public StatusBar() {
		setLayout(borderLayout);
		setMessage("Ready");
		
		add(message, BorderLayout.WEST);
		System.out.println("created Status bar");

	}
	public void setMessage(String messageTxt){
		message.setText(" " + messageTxt);
	}
}
