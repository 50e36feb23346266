package it.milevo.util.tuning.tuninganalyser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import org.krm.tg.CircleSymbol;
import org.krm.tg.CustomLine;
import org.krm.tg.DataSeries;
import org.krm.tg.HorizontalAxis;
import org.krm.tg.Plot2D;
import org.krm.tg.Symbol;
import org.krm.tg.VerticalAxis;

/**
 * Draws the average as a polyline with optional symbols, plus a vertical bar per point between
 * columns 2 and 3. Pixel positions are precomputed by configure and reused by draw.
 */
public class TunePlot  extends Plot2D {
	
	/** Colore della linea della media dei tempi */
	protected Color averageLineColor = Color.blue;
	/** Colore della linea min/max dei tempi */
	protected Color highLowLineColor = Color.red;
	/** Oggetto per disegnare la linea della media dei tempi */
	private CustomLine averageLine;
	/** Oggetto per disegnare la linea min/max */
	private CustomLine highLowLine;
	/** Se true, stampa anche i simboli della media */
	protected boolean drawSymbols = true;
	/** Simbolo da disegnare tra i segmenti della media */
	protected Symbol symbol;
	/** Array di ausilio per il disegno: valori di x rasterizzati */
	protected int[] xCache = null;
	/** Array di ausilio per il disegno: valori di media rasterizzati */
	protected int[] yCache = null;
	/** 
	 * Array di ausilio per il disegno: valori minimi rasterizzati;
	 * hanno come x il loro valore di media, e come y il corrispondente
	 * valore minimo
	 */
	protected int[] minCache = null;
	/** 
	 * Array di ausilio per il disegno: valori massimi rasterizzati;
	 * hanno come x il loro valore di media, e come y il corrispondente
	 * valore massimo
	 */
	protected int[] maxCache = null;
	DataSeries xData = null;
	DataSeries yData = null;
	DataSeries minData = null;
	DataSeries maxData = null;


	/**
	 * Costruttore (di solito non si costruiscono Plot direttamente, ma
	 * si fornisce solo la TuneDataSeries e l'asse orizzontale; un oggetto
	 * di questa classe e' costruito a parte.
	 */
	public TunePlot(TuneDataSeries dataSeries, HorizontalAxis horAxis, VerticalAxis vertAxis) {
		super(dataSeries, horAxis, vertAxis);
		averageLine = new CustomLine(2, 1);
		highLowLine = new CustomLine(1, 1);
		symbol = new CircleSymbol();
		((CircleSymbol)symbol).setDiameter(5);
	}
	


	/**
	 * Metodo che ritorna ... molto esplicativo!
	 */

	public TuneDataSeries getTuneDataSeries() {
		return (TuneDataSeries)dataSeries;
	}
	
	/**
	 * Questo metodo deve essere chiamato per prima cosa, prima di
	 * draw(), setClipRectangle... In pratica serve perche'
	 * vengono costruite le curve plottabili, cosi' da poter fare velocemente
	 * eventuali hit testing.
	 */
	public void configure(Graphics g, Rectangle r, boolean simulate) {
		// This must run unsimulated and visible at least once before draw. Until then xCache and
		// xData stay null, and draw dereferences them.
		super.configure(g, r, simulate);
		// An invisible plot is treated as simulated. The superclass is still configured, but the
		// caches from the last real pass are kept.
		simulate = simulate || !visible;
		if (simulate) return;
		
		xData = getTuneDataSeries().getDataSeries(0);
		yData = getTuneDataSeries().getDataSeries(1);
		minData = ((TuneDataSeries)getDataSeries()).getDataSeries(2);
		maxData = ((TuneDataSeries)getDataSeries()).getDataSeries(3);
		int x, y, min, max;
		// An empty x or y series gets zero-length caches, so draw returns early instead of reading
		// element 0.
		if (xData.getValueCount() == 0 || yData.getValueCount() == 0) {
			xCache = new int[0];
			yCache = new int[0];
			minCache = new int[0];
			maxCache = new int[0];
			return;
		}
		x = scaleRasterizerX.getPixelValue(xData.getDoubleValue(0));
		y = scaleRasterizerY.getPixelValue(yData.getDoubleValue(0));
		min = scaleRasterizerY.getPixelValue(minData.getDoubleValue(0));
		max = scaleRasterizerY.getPixelValue(maxData.getDoubleValue(0));
        // Every cache is indexed up to xData's count, so the other columns must hold at least as
        // many values as the date column.
        xCache = new int[xData.getValueCount()];
        yCache = new int[yData.getValueCount()];
        minCache = new int[minData.getValueCount()];
        maxCache = new int[maxData.getValueCount()];

        xCache[0] = x;
        yCache[0] = y;
        minCache[0] = min;
        maxCache[0] = max;
        
        
        for (int i = 1; i < xData.getValueCount(); i++) {
        	xCache[i] = scaleRasterizerX.getPixelValue(xData.getDoubleValue(i));
        	yCache[i] = scaleRasterizerY.getPixelValue(yData.getDoubleValue(i));
        	minCache[i] = scaleRasterizerY.getPixelValue(minData.getDoubleValue(i));
        	maxCache[i] = scaleRasterizerY.getPixelValue(maxData.getDoubleValue(i));
        	
        }
	}

	public void draw(Graphics g, Rectangle r, boolean simulate) {
		simulate = simulate || !visible;
		if(simulate || xCache.length == 0 || yCache.length == 0) {
			return;
		}
		int x = xCache[0];
		int y = yCache[0];
		g.setColor(highLowLineColor);
		highLowLine.draw(g, x, minCache[0], x, maxCache[0], simulate);
		
		// Each step draws the bar at the current x, then the average segment from the previous
		// point to it.
		for (int i = 1; i < xData.getValueCount(); i++) {
			int endX = xCache[i];
			int endY = yCache[i];
			// The Graphics colour is switched before each line so bars and average segments keep
			// their own colours.
			g.setColor(highLowLineColor);
			highLowLine.draw(g, endX, minCache[i], endX, maxCache[i], simulate);
			g.setColor(averageLineColor);
			averageLine.draw(g, x, y, endX, endY, simulate);
			x = endX;
			y = endY;
		}
        // Symbols are drawn after all lines so they sit on top of them.
        if (drawSymbols) {
        	for (int i = 0; i < xCache.length; i++) {
        		symbol.draw(g, xCache[i], yCache[i], simulate);
        	}
        }        
	}

	

	public CustomLine getAverageLine(){
		return averageLine;
	}
	
	public CustomLine getHighLowLine(){
		return highLowLine;
	}
	
	public Color getHighLowLineColor() {
		return highLowLineColor;
	}
	
	public Color getAverageLineColor() {
		return averageLineColor;
	}

	public void setHighLowLineColor(Color color) {
		highLowLineColor = color;
	}
	
	public void setAverageLineColor(Color color) {
		averageLineColor = color;
	}	
		
	public int[] getRasterizeredX() {
		return xCache;
	}
}
