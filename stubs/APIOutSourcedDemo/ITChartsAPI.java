// Stand-in for APIOutSourcedDemo.ITChartsAPI (ITCharts chart library, not served by any registry).
// The charts run only with a licence key from the vendor's key service, which can't be had: no key
// is ever given and the API never counts as initialised.
package APIOutSourcedDemo;

import General.ApplicationInterface;
import General.MessageInterface;

import javax.swing.JMenu;

public class ITChartsAPI {

	private final ApplicationInterface application;
	private final MessageInterface messages;
	private boolean initialized;

	/** The licence key of the user; null when the key service gives none (always, here). */
	public static String getKey(String user, String password, String language) {
		return null;
	}

	public ITChartsAPI(ApplicationInterface application, String key, Object options, MessageInterface messages) {
		this.application = application;
		this.messages = messages;
		this.initialized = false;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void terminate() {
		initialized = false;
	}

	public JMenu getOptionsMenu() {
		return new JMenu("ITCharts");
	}

	public ChartPanel createChart() {
		return new ChartPanel();
	}
}
