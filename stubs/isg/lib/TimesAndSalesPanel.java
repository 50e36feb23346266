// Stand-in for isg.lib.TimesAndSalesPanel (ISG times-and-sales list, not served by any registry):
// a plain panel; the vendor's feed can't be had, so the list stays empty.
package isg.lib;

import java.awt.Component;

import javax.swing.JPanel;

public class TimesAndSalesPanel extends JPanel {

	private final TSSettings tsSettings;
	private String symbol;

	private TimesAndSalesPanel(TSSettings tsSettings) {
		this.tsSettings = tsSettings;
		if (tsSettings.GridBGColors != null && tsSettings.GridBGColors.length > 0)
			setBackground(tsSettings.GridBGColors[0]);
	}

	public static TimesAndSalesPanel createTimesAndSalesList(TSSettings tsSettings, Settings settings, Component owner) {
		return new TimesAndSalesPanel(tsSettings);
	}

	public void subscribeSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setColoumnWidths(int time, int price, int quantity) {
	}

	public void dispose() {
		symbol = null;
	}
}
