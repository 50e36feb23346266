// Stand-in for isg.lib.ChartSettings (ISG chart, not served by any registry): the settings of one
// chart as public fields (indicator periods, style, time frame, colours), which the project reads
// and writes directly and saves by reflection.
package isg.lib;

import java.awt.Color;

public class ChartSettings {
	public int ADXP, AROONP, AROONUDP, CCIP, CHAIKIN1, CHAIKIN2, CMFP, DMIP, FSD, FSK, MACD1, MACD2, MACD3, MFIRT, MOMENTUMT, ROCTage, RSIP, SRSIP, SSD, SSK, SSSMA, TBI1, TBI2, ULT1, ULT2, ULT3, VHFP, VPTP, WPRET, WVOLP, chartstyle, freq, koordType, selectedcursor, time;
	public int[] SMA = new int[3];
	public int[] EMA = new int[3];
	public int[] WMA = new int[3];
	public int[] BB = new int[3];
	public int[] ENV = new int[3];
	public int[] TBIGD = new int[3];
	public int[] OBVGD = new int[3];
	public int[] PVIGD = new int[3];
	public int[] NVIGD = new int[3];
	public int[] ADLGD = new int[3];
	public double[] BBD = new double[3];
	public double[] ENVD = new double[3];
	public double[] PARS = new double[3];
	public double[] PARM = new double[3];
	public double[] ZZB = new double[3];
	public double CCIF;
	public boolean MOMProz, bShowClose, bTicksLimit, btt, bSetDef;
	/** Indicators shown, -1 for none. */
	public int[] MainIndicator = { -1, -1, -1 };
	public int[] ExtraIndicator = { -1, -1, -1 };
	public Color[] cMainInd = new Color[3];
	public Color[] cPivotLines = new Color[5];
	public Color CloseLineColor, cADL, cADX, cADXMountain, cAROON_OSC1, cAROON_OSC2, cAROON_OSC3, cAROON_OSC4, cATR, cAroonDown, cAroonUp, cCCI, cCMF1, cCMF2, cCandleNeg, cCandlePos, cChartBackground, cChartLegendBack, cDMI, cDMI1, cDMI2, cFS, cFSGD, cIndLowerMount, cIndUpperMount, cLastBoxBack, cLastBoxFront, cMACD1, cMACD2, cMACD3, cMFI, cMOMENTUM, cNVI, cOBV, cPVI, cQuoteBackground, cQuoteForeground, cQuoteLines, cQuoteNeg, cQuotePos, cROC, cRSI, cSRSI, cSS, cSSGD, cScaleLines, cScaleText, cTBI, cULT, cVHF, cVolumeDown, cVolumeUp, cWPR;

	private String symbol;

	public ChartSettings(Settings settings) {
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
