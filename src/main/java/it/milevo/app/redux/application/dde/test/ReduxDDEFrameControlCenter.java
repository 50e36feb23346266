/*
 * Frame that wraps a read-only text log and a ReduxDDEMenuControlCenter menu bar. The menu is
 * built on the same server and log area, so menu actions can write into this frame. Closing only
 * hides the frame, so it can be shown again with its log intact.
 */
package it.milevo.app.redux.application.dde.test;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Finestra di amministrazione del server DDE: la barra dei comandi ReduxDDEMenuControlCenter
 * (start, stop, report, code di subscribe/unsubscribe, livelli di log) e l'area in cui scrive i
 * propri messaggi.
 */
@SuppressWarnings("serial")
public class ReduxDDEFrameControlCenter extends JFrame {

	protected ReduxDDEServer server;
	protected JTextArea txtLog = new JTextArea(12, 60);

	/**
	 * @param server il server DDE da controllare
	 * @param showTopics se vero mostra subito nel log i topic pubblicati dal server
	 */
	public ReduxDDEFrameControlCenter(ReduxDDEServer server, boolean showTopics) {
		super("DDE Server Control Center");
		this.server = server;
		txtLog.setEditable(false);
		setJMenuBar(new ReduxDDEMenuControlCenter(server, txtLog));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, new JScrollPane(txtLog));
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// With showTopics set and a server present, the log starts with the server's printed
		// topics; otherwise it starts empty.
		if (showTopics && server != null)
			txtLog.setText(server.getLogPrintedTopics());
		pack();
	}
}
