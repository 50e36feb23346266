package it.milevo.app.redux.application.bean;

import it.milevo.util.asyncjobs.JobUnit;

import java.awt.Color;

/**
 * Holds one full set of chart colours, one public field per drawn element. Each field can be
 * written directly or through its setter, and neither path checks for null. The field list, the
 * constructor parameters and the three name arrays (setMethodNames, getMethodNames,
 * attributeNames) all list the same 61 colours in the same order. Index i in one array names the
 * same colour as index i in the other two.
 */
public class ChartColor {
	
	/**
	 * Only cMainInd3 and cPivotLines1 to cPivotLines5 may be null if the object is to be cloned,
	 * because clone calls getRGB() on every other field.
	 */
	public Color cChartBackground;
	public Color cChartLegendBack;
	public Color cScaleLines;
	public Color cScaleText;
	public Color cIndUpperMount;
	public Color cIndLowerMount;
	public Color cCloseLine;
	public Color cLastBoxBack;
	public Color cLastBoxFront;
	public Color cMainInd1;
	public Color cMainInd2;
	public Color cMainInd3;
	public Color cAroonUp;
	public Color cAroonDown;
	public Color cADXMountain;
	public Color cADX;
	public Color cVolumeUp;
	public Color cVolumeDown;	
	public Color cCandlePos;
	public Color cCandleNeg;
	/**
	 * The five pivot line colours may be left null; clone keeps a null as null.
	 */
	public Color cPivotLines1,cPivotLines2,cPivotLines3,cPivotLines4,cPivotLines5;
	public Color cAROON_OSC1;
	public Color cAROON_OSC2;
	public Color cAROON_OSC3;
	public Color cAROON_OSC4;
	public Color cADL;
	public Color cATR;
	public Color cCMF1;
	public Color cCMF2;
	public Color cCCI;
	public Color cDMI;
	public Color cDMI1;
	public Color cDMI2;
	public Color cFS;
	public Color cFSGD;
	public Color cMACD1;
	public Color cMACD2;
	public Color cMACD3;
	public Color cMOMENTUM;
	public Color cMFI;
	public Color cNVI;
	public Color cOBV;
	public Color cPVI;
	public Color cROC;
	public Color cRSI;
	public Color cSRSI;
	public Color cSS;
	public Color cSSGD;
	public Color cTBI;
	public Color cULT;
	public Color cVHF;
	public Color cWPR;
	public Color cQuoteBackground;
	public Color cQuoteForeground;
	public Color cQuoteLines;
	public Color cQuotePos;
	public Color cQuoteNeg;
	
/**
 * Every parameter has the same type, so the compiler cannot catch a swapped position. The nth
 * argument must be the nth colour of the field list, as clone and the name arrays assume.
 * Arguments are stored exactly as given, null included, and the same Color references are kept.
 */
public ChartColor(Color pChartBackground, Color pChartLegendBack, Color pScaleLines, Color pScaleText, Color pIndUpperMount, 
				  Color pIndLowerMount, Color pCloseLine, Color pLastBoxBack, Color pLastBoxFront, Color pMainInd1, 
				  Color pMainInd2, Color pMainInd3, Color pAroonUp, Color pAroonDown, Color pADXMountain, Color pADX,
				  Color pVolumeUp, Color pVolumeDown, Color pCandlePos, Color pCandleNeg, Color pPivotLines1, Color pPivotLines2, 
				  Color pPivotLines3, Color pPivotLines4, Color pPivotLines5,Color pAROON_OSC1, Color pAROON_OSC2, Color pAROON_OSC3, 
				  Color pAROON_OSC4, Color pADL, Color pATR,
				  Color pCMF1, Color pCMF2, Color pCCI, Color pDMI, Color pDMI1, Color pDMI2, Color pFS, Color pFSGD, 
				  Color pMACD1, Color pMACD2, Color pMACD3, Color pMOMENTUM, Color pMFI, Color pNVI, Color pOBV,
				  Color pPVI, Color pROC, Color pRSI, Color pSRSI, Color pSS, Color pSSGD, Color pTBI, Color pULT,
				  Color pVHF, Color pWPR, Color pQuoteBackground,Color pQuoteForeground, Color pQuoteLines,
				  Color pQuotePos, Color pQuoteNeg) {
	super();
	
	cChartBackground = pChartBackground;
	cChartLegendBack = pChartLegendBack;
	cScaleLines = pScaleLines;
	cScaleText = pScaleText;
	cIndUpperMount = pIndUpperMount;
	cIndLowerMount = pIndLowerMount;
	cCloseLine = pCloseLine;
	cLastBoxBack = pLastBoxBack;
	cLastBoxFront = pLastBoxFront;
	cMainInd1 = pMainInd1;
	cMainInd2 = pMainInd2;
	cMainInd3 = pMainInd3;
	cAroonUp = pAroonUp;
	cAroonDown = pAroonDown;
	cADXMountain = pADXMountain;
	cADX = pADX;
	cVolumeUp = pVolumeUp; 
	cVolumeDown = pVolumeDown;
	cCandlePos = pCandlePos;
	cCandleNeg = pCandleNeg;
	cPivotLines1 = pPivotLines1;
	cPivotLines2 = pPivotLines2;
	cPivotLines3 = pPivotLines3;
	cPivotLines4 = pPivotLines4;
	cPivotLines5 = pPivotLines5;
	cAROON_OSC1 = pAROON_OSC1;
	cAROON_OSC2 = pAROON_OSC2;
	cAROON_OSC3 = pAROON_OSC3;
	cAROON_OSC4 = pAROON_OSC4;
	cADL = pADL;
	cATR = pATR;
	cCMF1 = pCMF1;
	cCMF2 = pCMF2;
	cCCI = pCCI;
	cDMI = pDMI;
	cDMI1 = pDMI1;
	cDMI2 = pDMI2;
	cFS = pFS;
	cFSGD = pFSGD;
	cMACD1 = pMACD1;
	cMACD2 = pMACD2;
	cMACD3 = pMACD3;
	cMOMENTUM = pMOMENTUM;
	cMFI = pMFI;
	cNVI = pNVI;
	cOBV = pOBV;
	cPVI = pPVI;
	cROC = pROC;
	cRSI = pRSI;
	cSRSI = pSRSI;
	cSS = pSS;
	cSSGD = pSSGD;
	cTBI = pTBI;
	cULT = pULT;
	cVHF = pVHF;
	cWPR = pWPR;
	
	// The five quote colours are the last five constructor parameters and the last five entries in
	// each name array.
	cQuoteBackground = pQuoteBackground;
	cQuoteForeground = pQuoteForeground;
	cQuoteLines = pQuoteLines;
	cQuotePos = pQuotePos;
	cQuoteNeg = pQuoteNeg;
	
}

/**
 * Metodo GET per il colore del Background della chart
 */
public Color getCChartBackground() {
	// Getters and setters are also reached by name through getColor, setColor and the name arrays.
	// Renaming one still compiles but makes those lookups fail at run time.
	return cChartBackground;
}
/**
 * Metodo SET per il colore del Background della chart
 */
public void setCChartBackground(Color newCChartBackground) {
	// Accepts null. A null stored here makes a later clone throw, since this field is not one of
	// the null-checked ones.
	cChartBackground = newCChartBackground;
}
/**
 * Metodo SET per il colore del Background del ChartLegend
 */
public void setCChartLegendBack(Color newCChartLegendBack) {
	cChartLegendBack = newCChartLegendBack;
}
/**
 * Metodo GET per il colore del Background del ChartLegend
 */
public Color getCChartLegendBack() {
	return cChartLegendBack;
}
/**
 * Metodo SET per il colore delle linee di scala
 */
public void setCScaleLines(Color newCScaleLines) {
	cScaleLines = newCScaleLines;
}
/**
 * Metodo GET per il colore delle linee di scala
 */
public Color getCScaleLines() {
	return cScaleLines;
}
/**
 * Metodo SET per il colore del testo della scala
 */
public void setCScaleText(Color newCScaleText) {
	cScaleText = newCScaleText;
}
/**
 * Metodo GET per il colore del testo della scala
 */
public Color getCScaleText() {
	return cScaleText;
}
/**
 * Metodo SET per il colore della montagnetta (ind. box)
 */
public void setCIndUpperMount(Color newCIndUpperMount) {
	cIndUpperMount = newCIndUpperMount;
}
/**
 * Metodo GET per il colore della montagnetta (ind. box)
 */
public Color getCIndUpperMount() {
	return cIndUpperMount;
}
/**
 * Metodo SET per il colore inferiore della montagnetta (ind. box)
 */
public void setCIndLowerMount(Color newCIndLowerMount) {
	cIndLowerMount = newCIndLowerMount;
}
/**
 * Metodo GET per il colore inferiore della montagnetta (ind. box)
 */
public Color getCIndLowerMount() {
	return cIndLowerMount;
}
/**
 * Metodo SET per il colore della linea di chiusura
 */
public void setCCloseLine(Color newCCloseLine) {
	cCloseLine = newCCloseLine;
}
/**
 * Metodo GET per il colore della linea di chiusura
 */
public Color getCCloseLine() {
	return cCloseLine;
}
/**
 * Metodo SET per il colore di sfondo del box finale
 */
public void setCLastBoxBack(Color newCLastBoxBack) {
	cLastBoxBack = newCLastBoxBack;
}
/**
 * Metodo GET per il colore di sfondo del box finale
 */
public Color getCLastBoxBack() {
	return cLastBoxBack;
}
/**
 * Metodo SET per il colore del testo del box finale
 */
public void setCLastBoxFront(Color newCLastBoxFront) {
	cLastBoxFront = newCLastBoxFront;
}
/**
 * Metodo GET per il colore del testo del box finale
 */
public Color getCLastBoxFront() {
	return cLastBoxFront;
}
/**
 * Metodo SET per il colore del main indicator 1
 */
public void setCMainInd1(Color newCMainInd1) {
	cMainInd1 = newCMainInd1;
}
/**
 * Metodo GET per il colore del main indicator 1
 */
public Color getCMainInd1() {
	return cMainInd1;
}
/**
 * Metodo SET per il colore del main indicator 2
 */
public void setCMainInd2(Color newCMainInd2) {
	cMainInd2 = newCMainInd2;
}
/**
 * Metodo GET per il colore del main indicator 2
 */
public Color getCMainInd2() {
	return cMainInd2;
}
/**
 * Metodo SET per il colore del main indicator 3
 */
public void setCMainInd3(Color newCMainInd3) {
	cMainInd3 = newCMainInd3;
}
/**
 * Metodo GET per il colore del main indicator 3
 */
public Color getCMainInd3() {
	return cMainInd3;
}
/**
 * Metodo SET per il colore AroonUp
 */
public void setCAroonUp(Color newCAroonUp) {
	cAroonUp = newCAroonUp;
}
/**
 * Metodo GET per il colore AroonUp
 */
public Color getCAroonUp() {
	return cAroonUp;
}
/**
 * Metodo SET per il colore AroonDown
 */
public void setCAroonDown(Color newCAroonDown) {
	cAroonDown = newCAroonDown;
}
/**
 * Metodo GET per il colore AroonDown
 */
public Color getCAroonDown() {
	return cAroonDown;
}
/**
 * Metodo SET per il colore ADXMountain
 */
public void setCADXMountain(Color newCADXMountain) {
	cADXMountain = newCADXMountain;
}
/**
 * Metodo GET per il colore ADXMountain
 */
public Color getCADXMountain() {
	return cADXMountain;
}
/**
 * Metodo SET per il colore ADX
 */
public void setCADX(Color newCADX) {
	cADX = newCADX;
}
/**
 * Metodo GET per il colore ADX
 */
public Color getCADX() {
	return cADX;
}
/**
 * Metodo SET per il colore Volume salita
 */
public void setCVolumeUp(Color newCVolumeUp) {
	cVolumeUp = newCVolumeUp;
}
/**
 * Metodo GET per il colore Volume salita
 */
public Color getCVolumeUp() {
	return cVolumeUp;
}
/**
 * Metodo SET per il colore Volume discesa
 */
public void setCVolumeDown(Color newCVolumeDown) {
	cVolumeDown = newCVolumeDown;
}
/**
 * Metodo GET per il colore Volume discesa
 */
public Color getCVolumeDown() {
	return cVolumeDown;
}
/**
 * Metodo SET per il colore candela positiva
 */
public void setCCandlePos(Color newCCandlePos) {
	cCandlePos = newCCandlePos;
}
/**
 * Metodo GET per il colore candela positiva
 */
public Color getCCandlePos() {
	return cCandlePos;
}
/**
 * Metodo SET per il colore candela negativa
 */
public void setCCandleNeg(Color newCCandleNeg) {
	cCandleNeg = newCCandleNeg;
}
/**
 * Metodo GET per il colore candela negativa
 */
public Color getCCandleNeg() {
	return cCandleNeg;
}
/**
 * Metodo SET per il colore Pivot Line 1
 */
public void setCPivotLines1(Color newCPivotLines1) {
	cPivotLines1 = newCPivotLines1;
}
/**
 * Metodo GET per il colore Pivot Line 1
 */
public Color getCPivotLines1() {
	return cPivotLines1;
}
/**
 * Metodo SET per il colore Pivot Line 2
 */
public void setCPivotLines2(Color newCPivotLines2) {
	cPivotLines2 = newCPivotLines2;
}
/**
 * Metodo GET per il colore Pivot Line 2
 */
public Color getCPivotLines2() {
	return cPivotLines2;
}
/**
 * Metodo SET per il colore Pivot Line 3
 */
public void setCPivotLines3(Color newCPivotLines3) {
	cPivotLines3 = newCPivotLines3;
}
/**
 * Metodo GET per il colore Pivot Line 3
 */
public Color getCPivotLines3() {
	return cPivotLines3;
}
/**
 * Metodo SET per il colore Pivot Line 4
 */
public void setCPivotLines4(Color newCPivotLines4) {
	cPivotLines4 = newCPivotLines4;
}
/**
 * Metodo GET per il colore Pivot Line 4
 */
public Color getCPivotLines4() {
	return cPivotLines4;
}
/**
 * Metodo SET per il colore Pivot Line 5
 */
public void setCPivotLines5(Color newCPivotLines5) {
	cPivotLines5 = newCPivotLines5;
}
/**
 * Metodo GET per il colore Pivot Line 5
 */
public Color getCPivotLines5() {
	return cPivotLines5;
}
/**
 * Metodo SET per il colore AROON OSC 1
 */
public void setCAROON_OSC1(Color newCAROON_OSC1) {
	cAROON_OSC1 = newCAROON_OSC1;
}
/**
 * Metodo GET per il colore AROON OSC 1
 */
public Color getCAROON_OSC1() {
	return cAROON_OSC1;
}
/**
 * Metodo SET per il colore AROON OSC 2
 */
public void setCAROON_OSC2(Color newCAROON_OSC2) {
	cAROON_OSC2 = newCAROON_OSC2;
}
/**
 * Metodo GET per il colore AROON OSC 2
 */
public Color getCAROON_OSC2() {
	return cAROON_OSC2;
}
/**
 * Metodo SET per il colore AROON OSC 3
 */
public void setCAROON_OSC3(Color newCAROON_OSC3) {
	cAROON_OSC3 = newCAROON_OSC3;
}
/**
 * Metodo GET per il colore AROON OSC 3
 */
public Color getCAROON_OSC3() {
	return cAROON_OSC3;
}
/**
 * Metodo SET per il colore AROON OSC 4
 */
public void setCAROON_OSC4(Color newCAROON_OSC4) {
	cAROON_OSC4 = newCAROON_OSC4;
}
/**
 * Metodo GET per il colore AROON OSC 4
 */
public Color getCAROON_OSC4() {
	return cAROON_OSC4;
}
/**
 * Metodo SET per il colore ADL
 */
public void setCADL(Color newCADL) {
	cADL = newCADL;
}
/**
 * Metodo GET per il colore ADL
 */
public Color getCADL() {
	return cADL;
}
/**
 * Metodo SET per il colore ATR
 */
public void setCATR(Color newCATR) {
	cATR = newCATR;
}
/**
 * Metodo GET per il colore ATR
 */
public Color getCATR() {
	return cATR;
}
/**
 * Metodo SET per il colore CMF1
 */
public void setCCMF1(Color newCCMF1) {
	cCMF1 = newCCMF1;
}
/**
 * Metodo GET per il colore CMF1
 */
public Color getCCMF1() {
	return cCMF1;
}
/**
 * Metodo SET per il colore CMF2
 */
public void setCCMF2(Color newCCMF2) {
	cCMF2 = newCCMF2;
}
/**
 * Metodo GET per il colore CMF2
 */
public Color getCCMF2() {
	return cCMF2;
}
/**
 * Metodo SET per il colore CCI
 */
public void setCCCI(Color newCCCI) {
	cCCI = newCCCI;
}
/**
 * Metodo GET per il colore CCI
 */
public Color getCCCI() {
	return cCCI;
}
/**
 * Metodo SET per il colore DMI
 */
public void setCDMI(Color newCDMI) {
	cDMI = newCDMI;
}
/**
 * Metodo GET per il colore DMI
 */
public Color getCDMI() {
	return cDMI;
}
/**
 * Metodo SET per il colore DMI1
 */
public void setCDMI1(Color newCDMI1) {
	cDMI1 = newCDMI1;
}
/**
 * Metodo GET per il colore DMI1
 */
public Color getCDMI1() {
	return cDMI1;
}
/**
 * Metodo SET per il colore DMI2
 */
public void setCDMI2(Color newCDMI2) {
	cDMI2 = newCDMI2;
}
/**
 * Metodo GET per il colore DMI2
 */
public Color getCDMI2() {
	return cDMI2;
}
/**
 * Metodo SET per il colore FS
 */
public void setCFS(Color newCFS) {
	cFS = newCFS;
}
/**
 * Metodo GET per il colore FS
 */
public Color getCFS() {
	return cFS;
}
/**
 * Metodo SET per il colore FSGD
 */
public void setCFSGD(Color newCFSGD) {
	cFSGD = newCFSGD;
}
/**
 * Metodo GET per il colore FSGD
 */
public Color getCFSGD() {
	return cFSGD;
}
/**
 * Metodo SET per il colore MACD1
 */
public void setCMACD1(Color newCMACD1) {
	cMACD1 = newCMACD1;
}
/**
 * Metodo GET per il colore MACD1
 */
public Color getCMACD1() {
	return cMACD1;
}
/**
 * Metodo SET per il colore MACD2
 */
public void setCMACD2(Color newCMACD2) {
	cMACD2 = newCMACD2;
}
/**
 * Metodo GET per il colore MACD2
 */
public Color getCMACD2() {
	return cMACD2;
}
/**
 * Metodo SET per il colore MACD3
 */
public void setCMACD3(Color newCMACD3) {
	cMACD3 = newCMACD3;
}
/**
 * Metodo GET per il colore MACD3
 */
public Color getCMACD3() {
	return cMACD3;
}
/**
 * Metodo SET per il colore MOMENTUM
 */
public void setCMOMENTUM(Color newCMOMENTUM) {
	cMOMENTUM = newCMOMENTUM;
}
/**
 * Metodo GET per il colore MOMENTUM
 */
public Color getCMOMENTUM() {
	return cMOMENTUM;
}
/**
 * Metodo SET per il colore MFI
 */
public void setCMFI(Color newCMFI) {
	cMFI = newCMFI;
}
/**
 * Metodo GET per il colore MFI
 */
public Color getCMFI() {
	return cMFI;
}
/**
 * Metodo SET per il colore NVI
 */
public void setCNVI(Color newCNVI) {
	cNVI = newCNVI;
}
/**
 * Metodo GET per il colore NVI
 */
public Color getCNVI() {
	return cNVI;
}
/**
 * Metodo SET per il colore OBV
 */
public void setCOBV(Color newCOBV) {
	cOBV = newCOBV;
}
/**
 * Metodo GET per il colore OBV
 */
public Color getCOBV() {
	return cOBV;
}
/**
 * Metodo SET per il colore PVI
 */
public void setCPVI(Color newCPVI) {
	cPVI = newCPVI;
}
/**
 * Metodo GET per il colore PVI
 */
public Color getCPVI() {
	return cPVI;
}
/**
 * Metodo SET per il colore Rate of Change
 */
public void setCROC(Color newCROC) {
	cROC = newCROC;
}
/**
 * Metodo GET per il colore Rate of Change
 */
public Color getCROC() {
	return cROC;
}
/**
 * Metodo SET per il colore RSI
 */
public void setCRSI(Color newCRSI) {
	cRSI = newCRSI;
}
/**
 * Metodo GET per il colore RSI
 */
public Color getCRSI() {
	return cRSI;
}
/**
 * Metodo SET per il colore SRSI
 */
public void setCSRSI(Color newCSRSI) {
	cSRSI = newCSRSI;
}
/**
 * Metodo GET per il colore SRSI
 */
public Color getCSRSI() {
	return cSRSI;
}
/**
 * Metodo SET per il colore SS
 */
public void setCSS(Color newCSS) {
	cSS = newCSS;
}
/**
 * Metodo GET per il colore SS
 */
public Color getCSS() {
	return cSS;
}
/**
 * Metodo SET per il colore SSGD
 */
public void setCSSGD(Color newCSSGD) {
	cSSGD = newCSSGD;
}
/**
 * Metodo GET per il colore SSGD
 */
public Color getCSSGD() {
	return cSSGD;
}
/**
 * Metodo SET per il colore TBI
 */
public void setCTBI(Color newCTBI) {
	cTBI = newCTBI;
}
/**
 * Metodo GET per il colore TBI
 */
public Color getCTBI() {
	return cTBI;
}
/**
 * Metodo SET per il colore ULT
 */
public void setCULT(Color newCULT) {
	cULT = newCULT;
}
/**
 * Metodo GET per il colore ULT
 */
public Color getCULT() {
	return cULT;
}
/**
 * Metodo SET per il colore VHF
 */
public void setCVHF(Color newCVHF) {
	cVHF = newCVHF;
}
/**
 * Metodo GET per il colore VHF
 */
public Color getCVHF() {
	return cVHF;
}
/**
 * Metodo SET per il colore WPR
 */
public void setCWPR(Color newCWPR) {
	cWPR = newCWPR;
}
/**
 * Metodo GET per il colore WPR
 */
public Color getCWPR() {
	return cWPR;
}
/**
 * Metodo SET per il colore di sfondo Quote
 */
public void setCQuoteBackground(Color newCQuoteBackground) {
	cQuoteBackground = newCQuoteBackground;
}
/**
 * Metodo GET per il colore di sfondo Quote
 */
public Color getCQuoteBackground() {
	return cQuoteBackground;
}
/**
 * Metodo SET per il colore del testo Quote
 */
public void setCQuoteForeground(Color newCQuoteForeground) {
	cQuoteForeground = newCQuoteForeground;
}
/**
 * Metodo GET per il colore del testo Quote
 */
public Color getCQuoteForeground() {
	return cQuoteForeground;
}
/**
 * Metodo SET per il colore delle linee di Quote
 */
public void setCQuoteLines(Color newCQuoteLines) {
	cQuoteLines = newCQuoteLines;
}
/**
 * Metodo GET per il colore delle linee di Quote
 */
public Color getCQuoteLines() {
	return cQuoteLines;
}
/**
 * Metodo SET per il colore di sfondo Quote var. +
 */
public void setCQuotePos(Color newCQuotePos) {
	cQuotePos = newCQuotePos;
}
/**
 * Metodo GET per il colore di sfondo Quote var. +
 */
public Color getCQuotePos() {
	return cQuotePos;
}
/**
 * Metodo SET per il colore di sfondo Quote var. -
 */
public void setCQuoteNeg(Color newCQuoteNeg) {
	cQuoteNeg = newCQuoteNeg;
}
/**
 * Metodo GET per il colore di sfondo Quote var. -
 */
public Color getCQuoteNeg() {
	return cQuoteNeg;
}


/**
 * Builds a new instance through the constructor instead of Object.clone, so the class needs no
 * Cloneable and callers must cast the Object result. Each colour is rebuilt from getRGB(), and the
 * one-argument Color constructor ignores the alpha byte, so every copied colour is opaque. For
 * example, a field whose getRGB() is 0x80FF0000 is copied as 0xFFFF0000.
 */
@Override
public Object clone(){ 
	   
	ChartColor cc;
	
	// Arguments follow the constructor order. Only cMainInd3 and the five pivot lines are
	// null-checked, so a null in any other field throws NullPointerException here and no copy is
	// returned. Adding a colour means adding it to the fields, the constructor, this call and all
	// three name arrays at the same index.
	cc = new ChartColor(new Color(cChartBackground.getRGB()), new Color(cChartLegendBack.getRGB()), new Color(cScaleLines.getRGB()),
						new Color(cScaleText.getRGB()), new Color(cIndUpperMount.getRGB()), new Color(cIndLowerMount.getRGB()),
						new Color(cCloseLine.getRGB()), new Color(cLastBoxBack.getRGB()), new Color(cLastBoxFront.getRGB()),
						new Color(cMainInd1.getRGB()), new Color(cMainInd2.getRGB()), cMainInd3==null?(Color)null:new Color(cMainInd3.getRGB()),
						new Color(cAroonUp.getRGB()), new Color(cAroonDown.getRGB()), new Color(cADXMountain.getRGB()), 
						new Color(cADX.getRGB()), new Color(cVolumeUp.getRGB()), new Color(cVolumeDown.getRGB()),
						new Color(cCandlePos.getRGB()), new Color(cCandleNeg.getRGB()), cPivotLines1==null?(Color)null:new Color(cPivotLines1.getRGB()),
						cPivotLines2==null?(Color)null:new Color(cPivotLines2.getRGB()), cPivotLines3==null?(Color)null:new Color(cPivotLines3.getRGB()),
						cPivotLines4==null?(Color)null:new Color(cPivotLines4.getRGB()), cPivotLines5==null?(Color)null:new Color(cPivotLines5.getRGB()),
						new Color(cAROON_OSC1.getRGB()), new Color(cAROON_OSC2.getRGB()), new Color(cAROON_OSC3.getRGB()),
						new Color(cAROON_OSC4.getRGB()), new Color(cADL.getRGB()), new Color(cATR.getRGB()), 
						new Color(cCMF1.getRGB()), new Color(cCMF2.getRGB()), new Color(cCCI.getRGB()), 
						new Color(cDMI.getRGB()), new Color(cDMI1.getRGB()), new Color(cDMI2.getRGB()), 
						new Color(cFS.getRGB()), new Color(cFSGD.getRGB()), new Color(cMACD1.getRGB()), 
						new Color(cMACD2.getRGB()), new Color(cMACD3.getRGB()), new Color(cMOMENTUM.getRGB()),
						new Color(cMFI.getRGB()), new Color(cNVI.getRGB()), new Color(cOBV.getRGB()),
						new Color(cPVI.getRGB()), new Color(cROC.getRGB()), new Color(cRSI.getRGB()), 
						new Color(cSRSI.getRGB()), new Color(cSS.getRGB()), new Color(cSSGD.getRGB()), 
						new Color(cTBI.getRGB()), new Color(cULT.getRGB()), new Color(cVHF.getRGB()), 
						new Color(cWPR.getRGB()), new Color(cQuoteBackground.getRGB()), new Color(cQuoteForeground.getRGB()), 
						new Color(cQuoteLines.getRGB()), new Color(cQuotePos.getRGB()), new Color(cQuoteNeg.getRGB()));
	
	return cc;
		
	

}

/** nomi dei metodi set di ChartColor */
public static final String[] setMethodNames = {"setCChartBackground", "setCChartLegendBack", "setCScaleLines", "setCScaleText", "setCIndUpperMount",
												 "setCIndLowerMount", "setCCloseLine", "setCLastBoxBack", "setCLastBoxFront", "setCMainInd1",
												 "setCMainInd2", "setCMainInd3", "setCAroonUp", "setCAroonDown", "setCADXMountain", 
												 "setCADX", "setCVolumeUp", "setCVolumeDown", "setCCandlePos", "setCCandleNeg",
												 "setCPivotLines1", "setCPivotLines2", "setCPivotLines3", "setCPivotLines4", "setCPivotLines5", 
												 "setCAROON_OSC1", "setCAROON_OSC2", "setCAROON_OSC3", "setCAROON_OSC4", "setCADL",
												 "setCATR", "setCCMF1", "setCCMF2", "setCCCI", "setCDMI", "setCDMI1", "setCDMI2",
												 "setCFS", "setCFSGD", "setCMACD1", "setCMACD2", "setCMACD3", "setCMOMENTUM", "setCMFI",
												 "setCNVI", "setCOBV", "setCPVI", "setCROC", "setCRSI", "setCSRSI", "setCSS", "setCSSGD",
												 "setCTBI", "setCULT", "setCVHF", "setCWPR", "setCQuoteBackground", 
												 "setCQuoteForeground", "setCQuoteLines", "setCQuotePos", "setCQuoteNeg"};
/** nomi dei metodi get di ChartColor */
public static final String[] getMethodNames = {"getCChartBackground", "getCChartLegendBack", "getCScaleLines", "getCScaleText",
												 "getCIndUpperMount", "getCIndLowerMount", "getCCloseLine", "getCLastBoxBack", "getCLastBoxFront",
												 "getCMainInd1", "getCMainInd2", "getCMainInd3", "getCAroonUp", "getCAroonDown", "getCADXMountain",
												 "getCADX", "getCVolumeUp", "getCVolumeDown", "getCCandlePos", "getCCandleNeg",
												 "getCPivotLines1", "getCPivotLines2", "getCPivotLines3", "getCPivotLines4", "getCPivotLines5", 
												 "getCAROON_OSC1", "getCAROON_OSC2", "getCAROON_OSC3", "getCAROON_OSC4", "getCADL",
												 "getCATR", "getCCMF1", "getCCMF2", "getCCCI", "getCDMI", "getCDMI1", "getCDMI2",
												 "getCFS", "getCFSGD", "getCMACD1", "getCMACD2", "getCMACD3", "getCMOMENTUM", "getCMFI",
												 "getCNVI", "getCOBV", "getCPVI", "getCROC", "getCRSI", "getCSRSI", "getCSS", "getCSSGD",
												 "getCTBI", "getCULT", "getCVHF", "getCWPR", "getCQuoteBackground", 
												 "getCQuoteForeground", "getCQuoteLines", "getCQuotePos", "getCQuoteNeg"};
/** nomi degli attributi di ChartColor */
public static final String[] attributeNames = {"cChartBackground", "cChartLegendBack", "cScaleLines", "cScaleText",
												 "cIndUpperMount", "cIndLowerMount", "cCloseLine", "cLastBoxBack", "cLastBoxFront",
												 "cMainInd1", "cMainInd2", "cMainInd3", "cAroonUp", "cAroonDown", "cADXMountain",
												 "cADX", "cVolumeUp", "cVolumeDown", "cCandlePos", "cCandleNeg", 
												 "cPivotLines1", "cPivotLines2", "cPivotLines3", "cPivotLines4", "cPivotLines5",
												 "cAROON_OSC1", "cAROON_OSC2", "cAROON_OSC3", "cAROON_OSC4", "cADL",
												 "cATR", "cCMF1", "cCMF2", "cCCI", "cDMI", "cDMI1", "cDMI2",
												 "cFS", "cFSGD", "cMACD1", "cMACD2", "cMACD3", "cMOMENTUM", "cMFI",
												 "cNVI", "cOBV", "cPVI", "cROC", "cRSI", "cSRSI", "cSS", "cSSGD",
												 "cTBI", "cULT", "cVHF", "cWPR", "cQuoteBackground", 
												 "cQuoteForeground", "cQuoteLines", "cQuotePos", "cQuoteNeg"};

/** imposta un colore invocando per nome il metodo set indicato */
public void setColor(String methodName, Color c) {
	// methodName is expected to be one of setMethodNames. The colour is passed as the only
	// argument.
	try {
		JobUnit ju = new JobUnit(this, methodName, new Object[] {c});
		ju.callJob();
	} catch(Exception e) {
		// Any exception ends here. Only the method name is printed, not the exception itself, and
		// the caller gets no signal that the colour may not have been set.
		System.out.println("methodName  --->  " + methodName);
	};
}

/** legge un colore invocando per nome il metodo get indicato */
public Color getColor(String methodName) {
	// methodName is expected to be one of getMethodNames and is called with no arguments.
	try {
		JobUnit ju = new JobUnit(this, methodName, new Object[] {});
		Object obj = ju.callJob();
		// If the named method returns something other than a Color, this cast throws, the
		// exception is caught below, and null is returned.
		return (Color)obj;
	} catch(Exception e) {
		// A null result means either the call failed or the colour field itself is null. Callers
		// cannot tell the two apart.
		e.printStackTrace();
		return null;
	}
}
}
