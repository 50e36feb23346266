// Stand-in for General.ApplicationInterface (ITCharts chart library, not served by any registry):
// what the charts ask of the hosting application (template persistence, new charts).
package General;

import APIOutSourcedDemo.ChartPanel;

public interface ApplicationInterface {

	void saveTemplates(String templatesdata);

	String loadAllData();

	String loadTemplates();

	void addNewChart(ChartPanel chartPanel);
}
