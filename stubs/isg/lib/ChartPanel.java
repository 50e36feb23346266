// Stand-in for isg.lib.ChartPanel (ISG chart, not served by any registry): a plain panel that
// keeps the drawings it is given for the intraday and the historical view; the vendor's data feed
// can't be had, so it draws nothing and is never busy loading.
package isg.lib;

import javax.swing.JPanel;

public class ChartPanel extends JPanel {

	private final ChartSettings chartSettings;
	private String intradayGraphics;
	private String historicalGraphics;

	public ChartPanel(ChartSettings chartSettings, Settings settings) {
		this.chartSettings = chartSettings;
		setBackground(chartSettings.cChartBackground);
	}

	public void setFromDate(int hour, int minute) {
	}

	public void setToDate(int hour, int minute) {
	}

	public void addBenchmark(String symbol, String description) {
	}

	public String getChartGraphics(boolean intraday) {
		return intraday ? intradayGraphics : historicalGraphics;
	}

	public void setChartGraphics(boolean intraday, String graphics) {
		if (intraday)
			intradayGraphics = graphics;
		else
			historicalGraphics = graphics;
	}

	public boolean isWorking() {
		return false;
	}

	public void dispose() {
	}
}
