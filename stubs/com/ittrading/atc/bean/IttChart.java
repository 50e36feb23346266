// Stand-in for com.ittrading.atc.bean.IttChart (ITtrading ATC chart component, not served by any
// registry): a plain panel. It keeps the series, templates and workspace it is given and hands back
// the last template and workspace loaded; it draws nothing.
package com.ittrading.atc.bean;

import com.ittrading.bean.data.Quote;
import com.ittrading.bean.listeners.ChartListener;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

public class IttChart extends JPanel {

	private String credentials;
	private String language;
	private ChartListener listener;
	private List templateNames;
	private List workspaceNames;
	private HashMap template = new HashMap();
	private HashMap workspace = new HashMap();
	private final Vector quotes = new Vector();
	private int frequency;
	private String description;
	private double tick;

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public void initChart(String language, boolean enabled, ChartListener listener, Object options) {
		this.language = language;
		this.listener = listener;
	}

	public void setTemplateNames(List templateNames) {
		this.templateNames = templateNames;
	}

	public void setWorkspaceNames(List workspaceNames) {
		this.workspaceNames = workspaceNames;
	}

	public void loadTemplate(HashMap template) {
		if (template != null)
			this.template = new HashMap(template);
	}

	public HashMap saveTemplate() {
		return new HashMap(template);
	}

	public HashMap saveWorkspace() {
		return new HashMap(workspace);
	}

	public void setNewData(int frequency, Quote[] data, String description) {
		setNewData(frequency, data, description, null, null, 0, 0, null);
	}

	public void setNewData(int frequency, Quote[] data, String description, double tick) {
		setNewData(frequency, data, description, null, null, 0, tick, null);
	}

	public void setNewData(int frequency, Quote[] data, String description, HashMap workspace) {
		setNewData(frequency, data, description, null, null, 0, 0, workspace);
	}

	public synchronized void setNewData(int frequency, Quote[] data, String description, String market,
			String code, int codeType, double tick, HashMap workspace) {
		if (listener != null)
			listener.startLoadingEvent(0);
		this.frequency = frequency;
		this.description = description;
		this.tick = tick;
		quotes.removeAllElements();
		for (int i = 0; i < data.length; i++)
			quotes.addElement(data[i]);
		if (workspace != null)
			this.workspace = new HashMap(workspace);
		if (listener != null)
			listener.endLoadingEvent(0);
	}

	public synchronized void addQuote(Quote quote) {
		quotes.addElement(quote);
	}

	public synchronized void disposeChart() {
		quotes.removeAllElements();
		listener = null;
	}
}
