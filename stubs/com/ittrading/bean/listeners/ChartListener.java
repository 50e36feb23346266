// Stand-in for com.ittrading.bean.listeners.ChartListener (ITtrading ATC chart, not served by any
// registry): what the chart tells its owner (template and workspace actions, frequency changes,
// loading, log messages).
package com.ittrading.bean.listeners;

public interface ChartListener {

	boolean deleteTemplateEvent(int chartType, String templateName);

	boolean deleteWorkspaceEvent(int chartType, String workspaceName);

	void endLoadingEvent(int chartType);

	void frequencyChangedEvent(int chartType, int freq, String instrumentName, String market, String codeValue,
			int codeType);

	void frequencyChangedEvent(int chartType, int freq, String instrumentName, String market, String codeValue,
			int codeType, int value6, int value7);

	void launchChart(int chartType, int freq, String instrumentName, String market, int codeType, String codeValue);

	void launchHelpEvent(int chartType);

	boolean loadTemplateEvent(int chartType, String templateName);

	boolean loadWorkspaceEvent(int chartType, String workspaceName);

	boolean renameTemplateEvent(int chartType, String oldTemplateName, String newTemplateName);

	boolean renameWorkspaceEvent(int chartType, String oldWorkspaceName, String newWorkspaceName);

	boolean saveTemplateEvent(int chartType, String templateName);

	boolean saveWorkspaceEvent(int chartType, String workspaceName, int frequency, String instrumentName,
			String market, String codeValue, int codeType);

	boolean setDefaultTemplateEvent(int chartType, String defaultTemplateName);

	void startLoadingEvent(int chartType);

	void logMessageEvent(String chartType, String sMsg);
}
