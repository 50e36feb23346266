/*
 * Factory for Elder-Ray indicators on one chart. Each createIndicator call makes an indicator with
 * period 13, sets plug-on-main-chart and Y resizing, and records it so later label colour changes
 * reach every indicator it has made.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElderRayIndexBuilder extends TechnicalIndicatorBuilder {
	/**
	 * Grows with each indicator created; nothing in this class removes entries.
	 */
	List elderRayIndices = new ArrayList();
	private FramedChart framedChart;

	public ElderRayIndexBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS, true, labelsFont, labelsColor);
		this.framedChart = framedChart;
	}


	public TechnicalIndicator createIndicator() {
		ElderRayIndex elderRayIndex = ElderRayIndex.createElderRayIndex(framedChart, getStockDS(),getLabelsFont(),getLabelsColor());

		elderRayIndex.setPlugOnMainChart(isPlugOnMainChart());
		elderRayIndex.setYResizing(true);

		elderRayIndices.add(elderRayIndex);
		return elderRayIndex;
	}

	public String getLabelName() {
		return "Elder-Ray Index";
	}

	/**
	 * Applies the new colour to each recorded indicator and, when it has a header panel, asks that
	 * panel to reapply its label colours through notifyChange.
	 */
	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		for (Iterator indicatorsiter = elderRayIndices.iterator(); indicatorsiter.hasNext();) {
			TechnicalIndicator indicator =(TechnicalIndicator) indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			if (indicator.getValuesDisplayer() != null){
				indicator.getValuesDisplayer().notifyChange();
			}
		}
	}

}
