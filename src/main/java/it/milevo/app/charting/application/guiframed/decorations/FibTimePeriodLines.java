/*
 * Draws vertical lines at fractions of the horizontal span between a start and an end value on a
 * chart's x scale, each with an optional percentage label, plus square markers at both ends while
 * editing. Ten ratio slots each pair a double with a label string, and a negative ratio marks a
 * slot as off. The start and end come from mouse points (setStartPoint, setPoint) or from stored
 * values (setStartValue, setEndValue, the second constructor). draw turns them into pixels through
 * mainChart's x scale on every paint and records each level's chart value, so isOver only sees
 * lines placed by an earlier draw. The color, width and hatching setters all rebuild the single
 * fillStyle.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.app.charting.application.util.DrawingDecoration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;

public class FibTimePeriodLines extends IlvChartDecoration {

	/**
	 * Label text drawn next to each level line, with a leading space; a slot whose ratio is
	 * negative is not drawn, and its label is set to null wherever the ratio is set to -1.
	 */
	protected String FIB_CONST0_STR = " 0%";
	protected String FIB_CONST1_STR = " 23.6%";
	protected String FIB_CONST2_STR = " 38.2%";
	protected String FIB_CONST3_STR = " 50%";
	protected String FIB_CONST4_STR = " 61.8%";
	protected String FIB_CONST5_STR = " 100%";
	protected String FIB_CONST6_STR = null;
	protected String FIB_CONST7_STR = null;
	protected String FIB_CONST8_STR = null;
	protected String FIB_CONST9_STR = null;

	/**
	 * Fractions of the start-to-end span, where 0 is the start and 1 is the end; -1 disables a
	 * slot. The float literals widen to double, so 0.236f is stored as slightly more than 0.236,
	 * while 0.0, 0.5 and 1.0 are exact.
	 */
	protected double FIB_CONST0 = 0.0;
	protected double FIB_CONST1 = 0.236f;
	protected double FIB_CONST2 = 0.382f;
	protected double FIB_CONST3 = 0.5f;
	protected double FIB_CONST4 = 0.618f;
	protected double FIB_CONST5 = 1.0f;
	protected double FIB_CONST6 = -1.0f;
	protected double FIB_CONST7 = -1.0f;
	protected double FIB_CONST8 = -1.0f;
	protected double FIB_CONST9 = -1.0f;

	/**
	 * Pixel x of the end, null until the end is first placed; setEndValue and setStartValue use
	 * the null state to decide whether to make the decoration visible.
	 */
	private Double XPointEnd = null;
	/**
	 * Chart-space x of the end; unlike XPointEnd it keeps its meaning when the chart scrolls or
	 * zooms, because draw recomputes pixels from it.
	 */
	private double XValueEnd;
	private Double XPointStart = null;
	private double XValueStart;
	/**
	 * Chart-space x of each level line, written by draw and read by isOver; a slot draw never
	 * reached keeps its earlier value, or 0.
	 */
	protected double XValue0, XValue1, XValue2, XValue3, XValue4, XValue5, XValue6, XValue7, XValue8, XValue9;

	/**
	 * Single style used for every line and marker; its stroke color is the decoration's color,
	 * which the width and hatching setters carry over.
	 */
	private IlvStyle fillStyle;
	protected IlvChart mainChart;
	public IlvMarker startMarker;
	public IlvMarker endMarker;
	/**
	 * When true, both ends get a marker and their lines are drawn even if the 0 or 1 ratio is not
	 * set; restartDraw and stopDraw switch it.
	 */
	protected boolean showMarker = true;
	protected boolean showLable = true;
	protected boolean hatching = false;
	/**
	 * Stroke width in pixels; setLineWidth keeps it between 1 and 4.
	 */
	protected int lineWidth = 1;
	protected DecimalFormat decimalFormat;

	/**
         * Crea la decorazione con fillPaint come colore.
         * @param fillPaint
         *            il colore di riempimento
         */
    public FibTimePeriodLines(Paint fillPaint, IlvChart main, DecimalFormat df) {
        super();
        // The same paint serves as stroke and fill; the start and end stay unset, so nothing is
        // placed until a set method runs.
        fillStyle = new IlvStyle(fillPaint, fillPaint);
        mainChart = main;
        startMarker = IlvMarkerFactory.getSquareMarker();
        endMarker = IlvMarkerFactory.getSquareMarker();
        decimalFormat = df;
    }

    /**
     * Rebuilds a finished decoration from stored values: markers off, a dashed or solid stroke of
     * the given width, and, when values is not null, one ratio per slot from an array that needs
     * at least ten entries. A negative entry disables its slot. Otherwise the label is built from
     * the ratio times 100, so 0.618 becomes " 61.8%" with a one-decimal format.
     */
    public FibTimePeriodLines(Paint fillPaint, DecimalFormat df, double xs,
			double xe, boolean isHatching, int width, IlvChart main, double[] values) {
		super();
        mainChart = main;
        startMarker = IlvMarkerFactory.getSquareMarker();
        endMarker = IlvMarkerFactory.getSquareMarker();
        decimalFormat = df;
        XValueStart = xs;
        XValueEnd = xe;
        showMarker = false;
        hatching = isHatching;
		lineWidth = width;

        if (isHatching) {
           	// Dash pattern of 5 pixels on and 5 off, starting at phase 0; the same stroke is
           	// rebuilt by setColor, setHatching and setLineWidth.
           	float [] dash1 = { 5.0f };
            BasicStroke dashed = new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,dash1,0.0f);
            fillStyle = new IlvStyle(dashed, fillPaint, fillPaint);


		} else {
			fillStyle = new IlvStyle(width, fillPaint);
		}

		if(values != null){
			// Decodifica i valori
			if(values[0] >= 0){
				FIB_CONST0 = values[0];
				FIB_CONST0_STR = " " + decimalFormat.format(FIB_CONST0 * 100) + "%";
			}
			else{
				FIB_CONST0 = -1.0;
				FIB_CONST0_STR = null;
			}

			if(values[1] >= 0){
				FIB_CONST1 = values[1];
				FIB_CONST1_STR = " " + decimalFormat.format(FIB_CONST1 * 100) + "%";
			}
			else{
				FIB_CONST1 = -1.0;
				FIB_CONST1_STR = null;
			}

			if(values[2] >= 0){
				FIB_CONST2 = values[2];
				FIB_CONST2_STR = " " + decimalFormat.format(FIB_CONST2 * 100) + "%";
			}
			else{
				FIB_CONST2 = -1.0;
				FIB_CONST2_STR = null;
			}

			if(values[3] >= 0){
				FIB_CONST3 = values[3];
				FIB_CONST3_STR = " " + decimalFormat.format(FIB_CONST3 * 100) + "%";
			}
			else{
				FIB_CONST3 = -1.0;
				FIB_CONST3_STR = null;
			}

			if(values[4] >= 0){
				FIB_CONST4 = values[4];
				FIB_CONST4_STR = " " + decimalFormat.format(FIB_CONST4 * 100) + "%";
			}
			else{
				FIB_CONST4 = -1.0;
				FIB_CONST4_STR = null;
			}

			if(values[5] >= 0){
				FIB_CONST5 = values[5];
				FIB_CONST5_STR = " " + decimalFormat.format(FIB_CONST5 * 100) + "%";
			}
			else{
				FIB_CONST5 = -1.0;
				FIB_CONST5_STR = null;
			}

			if(values[6] >= 0){
				FIB_CONST6 = values[6];
				FIB_CONST6_STR = " " + decimalFormat.format(FIB_CONST6 * 100) + "%";
			}
			else{
				FIB_CONST6 = -1.0;
				FIB_CONST6_STR = null;
			}

			if(values[7] >= 0){
				FIB_CONST7 = values[7];
				FIB_CONST7_STR = " " + decimalFormat.format(FIB_CONST7 * 100) + "%";
			}
			else{
				FIB_CONST7 = -1.0;
				FIB_CONST7_STR = null;
			}

			if(values[8] >= 0){
				FIB_CONST8 = values[8];
				FIB_CONST8_STR = " " + decimalFormat.format(FIB_CONST8 * 100) + "%";
			}
			else{
				FIB_CONST8 = -1.0;
				FIB_CONST8_STR = null;
			}

			if(values[9] >= 0){
				FIB_CONST9 = values[9];
				FIB_CONST9_STR = " " + decimalFormat.format(FIB_CONST9 * 100) + "%";
			}
			else{
				FIB_CONST9 = -1.0;
				FIB_CONST9_STR = null;
			}
		}
	}

	/**
	 * Converts a mouse point to a chart value and makes the decoration visible the first time a
	 * start is set.
	 */
	public void setStartPoint(Point dp) {
		Double old = XPointStart;
		XPointStart = new Double(dp.getX());
		XValueStart = this.mainChart.getXScale().toValue(dp.x, dp.y);

		if (old == null) {
			setVisible(true);
		}
		repaint();
	}

	/**
	 * The first call places the start; if no end exists yet, XPointEnd is put 8 pixels to the
	 * right so the figure has some width. Later calls move only the end. A null point hides the
	 * decoration. No repaint is requested here.
	 */
	public void setPoint(Point dp) {
		if (dp != null) {
			if (XPointStart != null) {
				XPointEnd = new Double(dp.getX());
				XValueEnd = this.mainChart.getXScale().toValue(dp.x, dp.y);
			} else {
				Double old = XPointStart;
				XPointStart = new Double(dp.getX());
				XValueStart = this.mainChart.getXScale().toValue(dp.x, dp.y);

				if (XPointEnd == null) {
					XPointEnd = new Double(dp.getX() + 8);
					XValueEnd = this.mainChart.getXScale().toValue(dp.x, dp.y + 8);
				}
				if (old == null) {
					setVisible(true);
				}
			}
		} else {
			setVisible(false);
		}
	}

	/**
	 * Keeps the current width and hatching; no repaint is requested, so the new color shows on the
	 * next paint.
	 */
	public void setColor(Color color) {
		if (hatching) {
			float [] dash1 = { 5.0f };
            BasicStroke dashed = new BasicStroke(lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,dash1,0.0f);
            fillStyle = new IlvStyle(dashed, color, color);
		} else {
			fillStyle = new IlvStyle(lineWidth, color);
		}
	}

	public Color getColor() {
		return fillStyle.getStrokeColor();
	}

	/**
	 * Rebuilds the stroke with the current color and width.
	 */
	public void setHatching(boolean h) {
		hatching = h;
		if (hatching) {
			float [] dash1 = { 5.0f };
            BasicStroke dashed = new BasicStroke(lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,dash1,0.0f);
            fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle
					.getStrokeColor());
		} else {
			fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
		}
	}

	public boolean getHatching() {
		return hatching;
	}

	/**
	 * Accepts only 1 to 4; any other width throws before any field changes.
	 */
	public void setLineWidth(int w) throws IllegalArgumentException {
		if (w > 0 && w < 5) {
			lineWidth = w;
			if (hatching) {
				float [] dash1 = { 5.0f };
				BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
				fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(),
						fillStyle.getStrokeColor());
			} else {
				fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Takes a percentage typed by the user: "61.8" gives 0.618 and the label "61.8%", without the
	 * constructor's leading space. DecimalFormat.parse reads the longest leading number, so
	 * trailing text is ignored. Unparsable or null input is caught, disables the slot and skips
	 * the repaint. A negative number is stored as is, and getPeriod0 and draw then treat the slot
	 * as off.
	 */
	public void setPeriod0(String period0) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period0);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST0 = -1.0f;
			FIB_CONST0_STR = null;
		}
		if (perc!=null) {
			FIB_CONST0 = perc.doubleValue()/100.0;
			FIB_CONST0_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	/**
	 * Returns the ratio as a percentage without the "%" sign, e.g. 0.5 as "50", or "#" when the
	 * slot is off.
	 */
	public String getPeriod0(){
		if(FIB_CONST0 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST0 * 100);
	}

	public void setPeriod1(String period1) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period1);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST1 = -1.0f;
			FIB_CONST1_STR = null;
		}
		if (perc!=null) {
			FIB_CONST1 = perc.doubleValue()/100.0;
			FIB_CONST1_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod1(){
		if(FIB_CONST1 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST1 * 100);
	}

	public void setPeriod2(String period2) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period2);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST2 = -1.0f;
			FIB_CONST2_STR = null;
		}
		if (perc!=null) {
			FIB_CONST2 = perc.doubleValue()/100.0;
			FIB_CONST2_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod2(){
		if(FIB_CONST2 < 0){
			return "#";
		}
		return  decimalFormat.format(FIB_CONST2 * 100);
	}

	public void setPeriod3(String period3) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period3);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST3 = -1.0f;
			FIB_CONST3_STR = null;
		}
		if (perc!=null) {
			FIB_CONST3 = perc.doubleValue()/100.0;
			FIB_CONST3_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod3(){
		if(FIB_CONST3 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST3 * 100);
	}

	public void setPeriod4(String period4) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period4);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST4 = -1.0f;
			FIB_CONST4_STR = null;
		}
		if (perc!=null) {
			FIB_CONST4 = perc.doubleValue()/100.0;
			FIB_CONST4_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod4(){
		if(FIB_CONST4 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST4 * 100);
	}

	public void setPeriod5(String period5) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period5);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST5 = -1.0f;
			FIB_CONST5_STR = null;
		}
		if (perc!=null) {
			FIB_CONST5 = perc.doubleValue()/100.0;
			FIB_CONST5_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod5(){
		if(FIB_CONST5 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST5 * 100);
	}

	public void setPeriod6(String period6) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period6);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST6 = -1.0f;
			FIB_CONST6_STR = null;
		}
		if (perc!=null) {
			FIB_CONST6 = perc.doubleValue()/100.0;
			FIB_CONST6_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod6(){
		if(FIB_CONST6 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST6 * 100);
	}

	public void setPeriod7(String period7) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period7);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST7 = -1.0f;
			FIB_CONST7_STR = null;
		}
		if (perc!=null) {
			FIB_CONST7 = perc.doubleValue()/100.0;
			FIB_CONST7_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod7(){
		if(FIB_CONST7 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST7 * 100);
	}

	public void setPeriod8(String period8) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period8);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST8 = -1.0f;
			FIB_CONST8_STR = null;
		}
		if (perc!=null) {
			FIB_CONST8 = perc.doubleValue()/100.0;
			FIB_CONST8_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod8(){
		if(FIB_CONST8 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST8 * 100);
	}

	public void setPeriod9(String period9) {
		Number perc=null;
		try {
			perc = decimalFormat.parse(period9);
		}
		catch (Exception e) {
			perc=null;
			FIB_CONST9 = -1.0f;
			FIB_CONST9_STR = null;
		}
		if (perc!=null) {
			FIB_CONST9 = perc.doubleValue()/100.0;
			FIB_CONST9_STR = decimalFormat.format(perc)+"%";
			repaint();
		}
	}

	public String getPeriod9(){
		if(FIB_CONST9 < 0){
			return "#";
		}
		return decimalFormat.format(FIB_CONST9 * 100);
	}

	/**
	 * Shows the markers and the forced start and end lines again, as while the figure is being
	 * edited.
	 */
	public void restartDraw(){
		showMarker = true;
		repaint();
	}

	/**
	 * Hides the markers; the start and end lines then remain only if their ratio is exactly 0 or
	 * 1.
	 */
	public void stopDraw(){
		showMarker = false;
		repaint();
	}

	/**
	 * Hit-tests with a 5-pixel-wide band (±2) around the start, the end and each level line,
	 * comparing only x, so any height inside the plot counts. Level positions come from the XValue
	 * fields of the last draw.
	 */
	public boolean isOver(Point p){
		this.mainChart.getXScale().toValue(p.x, p.y);
		if(this.isOverStart(p) || this.isOverEnd(p))
			return true;

		Point point0 = mainChart.getXScale().toPoint(XValue0);
		Point point1 = mainChart.getXScale().toPoint(XValue1);
		Point point2 = mainChart.getXScale().toPoint(XValue2);
	    Point point3 = mainChart.getXScale().toPoint(XValue3);
	    Point point4 = mainChart.getXScale().toPoint(XValue4);
	    Point point5 = mainChart.getXScale().toPoint(XValue5);
	    Point point6 = mainChart.getXScale().toPoint(XValue6);
	    Point point7 = mainChart.getXScale().toPoint(XValue7);
	    Point point8 = mainChart.getXScale().toPoint(XValue8);
	    Point point9 = mainChart.getXScale().toPoint(XValue9);

	    if (	(p.x>=point0.x-2 && p.x<=point0.x+2) ||
	    		(p.x>=point1.x-2 && p.x<=point1.x+2) ||
	    		(p.x>=point2.x-2 && p.x<=point2.x+2) ||
	    		(p.x>=point3.x-2 && p.x<=point3.x+2) ||
	    		(p.x>=point3.x-2 && p.x<=point3.x+2) ||
	    		(p.x>=point4.x-2 && p.x<=point4.x+2) ||
	    		(p.x>=point5.x-2 && p.x<=point5.x+2) ||
	    		(p.x>=point6.x-2 && p.x<=point6.x+2) ||
	    		(p.x>=point7.x-2 && p.x<=point7.x+2) ||
	    		(p.x>=point8.x-2 && p.x<=point8.x+2) ||
	    		(p.x>=point9.x-2 && p.x<=point9.x+2)) {
	    	return true;
	    }
	    else{
	    	return false;
	    }
	}


	/**
	 * Converts the stored start value to pixels on each call, so the test follows scrolling and
	 * zooming.
	 */
	public boolean isOverStart(Point p){
		Point pointStart = this.mainChart.getXScale().toPoint(XValueStart);
	    if(p.x>=pointStart.x-2 && p.x<=pointStart.x+2){
	    	return true;
	    }
	    else{
	    	return false;
	    }
	}

	public boolean isOverEnd(Point p){
		Point pointEnd = this.mainChart.getXScale().toPoint(XValueEnd);
	    if(p.x>=pointEnd.x-2 && p.x<=pointEnd.x+2){
	    	return true;
	    }
	    else{
	    	return false;
	    }
	}

        /**
         * Draws the decoration of the chart.
         *
         * @param g
         *            the <code>Graphics</code> context used to draw the
         *            chart parts.
         */
        public void draw(Graphics g) {

		IlvChart chart = getChart();
		if (chart == null) {
			return;
		}
		// The 10-point Dialog font fixes the label height; h places each label's baseline just
		// below the top of the plot area.
		IlvStyle style = fillStyle;
		g.setFont(new Font("Dialog", Font.PLAIN, 10));


		Rectangle plotRect = getChart().getChartArea().getPlotRect();
		// per evitare di disegnare oltre l'area di grafico utile
		Rectangle r = plotRect.getBounds();

		FontMetrics fm = g.getFontMetrics();

		int x = this.mainChart.getXScale().toPoint(XValueStart).x;

		this.mainChart.getXScale().getLabelFormat();
		int h = fm.getHeight()+3;

		// Lines are skipped only when they reach the plot's right edge; there is no left-edge
		// check. When DrawingDecoration.areRegularSize rejects the start line, draw returns at
		// once, so the end, the markers and all levels are skipped too.
		if (x<r.getMaxX()) {
			// tracciare la linea
                    	// LA FIGURA VIENE DISEGNATA SE E SOLO SE LA CONDIZIONE E' SODDISFATTA

            if (!DrawingDecoration.areRegularSize(x, r.getMinY(), x, r.getMaxY())) {
                return;
            }

			// The 0 level coincides with the start, so it is drawn here as the start line rather
			// than in the level code below.
			if (FIB_CONST0 == 0.0 || showMarker)
				style.drawLine(g, x, r.getMinY(), x, r.getMaxY());
			if (showLable == true && FIB_CONST0 == 0.0) {
				int w = fm.stringWidth(FIB_CONST0_STR) + 3;
				g.drawString(FIB_CONST0_STR,  x, (int)plotRect.getMinY()+h);
			}
		}
		// Caches the start's current pixel position, even when it lies past the right edge.
		XPointStart = new Double(x);
		if (showMarker)
			startMarker.draw(g, x, (int)plotRect.getMinY(), 2, fillStyle);
		x = this.mainChart.getXScale().toPoint(XValueEnd).x;
		if (x<r.getMaxX()) {
			// The 1 level coincides with the end line; its label appears only when the ratio is
			// exactly 1.0, whatever showMarker is.
			if (FIB_CONST5 == 1.0 || showMarker)
				style.drawLine(g, x, r.getMinY(), x, r.getMaxY());
				if (showLable == true && FIB_CONST5 == 1.0) {
					g.drawString(FIB_CONST5_STR,  x, (int)plotRect.getMinY()+h);
				}
		}

		XPointEnd = new Double(x);

		if (showMarker)
			endMarker.draw(g, x, (int)plotRect.getMinY(), 2, fillStyle);

		int xStart = this.mainChart.getXScale().toPoint(XValueStart).x;
		int xEnd = this.mainChart.getXScale().toPoint(XValueEnd).x;
		// Each level sits at xStart - x * ratio, which is xStart + (xEnd - xStart) * ratio. For
		// xStart 100, xEnd 300 and ratio 0.382: x = -200, and (int) truncates -76.4 to -76, giving
		// 176. A ratio of 1.618 gives 100 + 323 = 423, past the end.
		x = xStart-xEnd;

		// A ratio of exactly 0 was already drawn as the start line, so only a positive ratio gets
		// a line here.
		if(FIB_CONST0 > 0){
			int x0 = xStart - (int)((double)x * FIB_CONST0);
			XValue0 = this.mainChart.getXScale().toValue(x0, (int)r.getMinY());
			if (x0<r.getMaxX()) {
				style.drawLine(g, x0, r.getMinY(), x0,r.getMaxY());
				if(showLable){
					g.drawString(FIB_CONST0_STR, x0, (int)plotRect.getMinY()+h);
				}
			}
		}

		// Slots 1 to 4 always compute and store their position, even when disabled; only the
		// drawing depends on the ratio being non-negative.
		int x1 = xStart - (int)((double)x * FIB_CONST1);
		XValue1 = this.mainChart.getXScale().toValue(x1, (int)r.getMinY());
		if (FIB_CONST1 >= 0 && x1<r.getMaxX()) {
			style.drawLine(g, x1, r.getMinY(), x1, r.getMaxY());
			if(showLable){
				g.drawString(FIB_CONST1_STR, x1, (int)plotRect.getMinY()+h);
			}
		}

		int x2 = xStart - (int)((double)x * FIB_CONST2);
		XValue2 = this.mainChart.getXScale().toValue(x2, (int)r.getMinY());
		if (FIB_CONST2 >= 0 && x2<r.getMaxX()) {
			style.drawLine(g, x2, r.getMinY(), x2, r.getMaxY());
			if(showLable){
				g.drawString(FIB_CONST2_STR, x2, (int)plotRect.getMinY()+h);
			}
		}

		int x3 = xStart - (int)((double)x * FIB_CONST3);
		XValue3 = this.mainChart.getXScale().toValue(x3, (int)r.getMinY());
		if (FIB_CONST3 >= 0 && x3<r.getMaxX()) {
			style.drawLine(g, x3, r.getMinY(), x3,r.getMaxY());
			if(showLable){
				g.drawString(FIB_CONST3_STR,  x3, (int)plotRect.getMinY()+h);
			}
		}

		int x4 = xStart - (int)((double)x * FIB_CONST4);
		XValue4 = this.mainChart.getXScale().toValue(x4, (int)r.getMinY());
		if (FIB_CONST4 >= 0 && x4<r.getMaxX()) {
			style.drawLine(g, x4, r.getMinY(), x4, r.getMaxY());
			if(showLable){
				g.drawString(FIB_CONST4_STR,  x4, (int)plotRect.getMinY()+h);
			}
		}

		// Exactly 1.0 was drawn as the end line; any other positive value gets its own line here.
		if(FIB_CONST5 > 0 && FIB_CONST5 != 1.0){
			int x5 = xStart - (int)((double)x * FIB_CONST5);
			XValue5 = this.mainChart.getXScale().toValue(x5, (int)r.getMinY());
			if (x5<r.getMaxX()) {
				style.drawLine(g, x5, r.getMinY(), x5, r.getMaxY());
				if(showLable){
					g.drawString(FIB_CONST5_STR,  x5, (int)plotRect.getMinY()+h);
				}
			}
		}

		// Slots 6 to 9 are off by default and are drawn only after a non-negative ratio arrives
		// from the constructor or a setter.
		if(FIB_CONST6 >= 0){
			int x6 =xStart - (int)((double)x * FIB_CONST6);
			XValue6 = this.mainChart.getXScale().toValue(x6, (int)r.getMinY());
			if (x6<r.getMaxX()) {
				style.drawLine(g, x6, r.getMinY(), x6, r.getMaxY());
				if(showLable){
					g.drawString(FIB_CONST6_STR,  x6, (int)plotRect.getMinY()+h);
				}
			}
		}

		if(FIB_CONST7 >= 0){
			int x7 =  xStart - (int)((double)x * FIB_CONST7);
			XValue7 = this.mainChart.getXScale().toValue(x7, (int)r.getMinY());
			if (x7<r.getMaxX()) {
				style.drawLine(g, x7, r.getMinY(), x7, r.getMaxY());
				if(showLable){
					g.drawString(FIB_CONST7_STR,  x7, (int)plotRect.getMinY()+h);
				}
			}
		}

		if(FIB_CONST8 >= 0){
			int x8 =  xStart - (int)((double)x * FIB_CONST8);
			XValue8 = this.mainChart.getXScale().toValue(x8, (int)r.getMinY());
			if (x8<r.getMaxX()) {
				style.drawLine(g, x8, r.getMinY(), x8, r.getMaxY());
				if(showLable){
					g.drawString(FIB_CONST8_STR,  x8, (int)plotRect.getMinY()+h);
				}
			}
		}
		if(FIB_CONST9 >= 0){
			int x9 = xStart - (int)((double)x * FIB_CONST9);
			XValue9= this.mainChart.getXScale().toValue(x9, (int)r.getMinY());
			if (x9<r.getMaxX()) {
				style.drawLine(g, x9, r.getMinY(), x9, r.getMaxY());
				if(showLable){
					g.drawString(FIB_CONST9_STR,  x9, (int)plotRect.getMinY()+h);
				}
			}
		}

	}


	/**
	 * Holds the decoration's state in the order the second constructor's values take: the stroke
	 * color's RGB integer as a string, the start, the end, hatching, width and the ten ratios,
	 * with -1 for slots that are off.
	 */
	public Object[] getParameters(){
		return new Object[] {
                        "" + this.fillStyle.getStrokeColor().getRGB(),
			new Double(XValueStart),
			new Double(XValueEnd),
			new Boolean(hatching),
			new Integer(lineWidth),
			new Double(FIB_CONST0),
			new Double(FIB_CONST1),
			new Double(FIB_CONST2),
			new Double(FIB_CONST3),
			new Double(FIB_CONST4),
			new Double(FIB_CONST5),
			new Double(FIB_CONST6),
			new Double(FIB_CONST7),
			new Double(FIB_CONST8),
			new Double(FIB_CONST9)
		};
	}


	/**
	 * Negative values are ignored, so a start cannot be placed below zero; the pixel cache is
	 * refreshed from the chart's current scale.
	 */
	public void setStartValue(double v){
		if(v < 0.0){
			return;
		}
		Double old = XPointStart;
		XValueStart = v;
		int x = this.mainChart.getXScale().toPoint(XValueStart).x;
		XPointStart = new Double(x);
		if (old == null) {
			setVisible(true);
		}
		repaint();
	}

	/**
	 * Rounds to four decimals: 12.345678 × 10000 = 123456.78, rounded to 123457, divided back to
	 * 12.3457.
	 */
	public double getStartValue(){
		double temp = XValueStart * 10000.0;
		long t = Math.round(temp);
		temp = new Double(new Long(t).doubleValue() ).doubleValue()/10000.0;
		return temp;
	}

	/**
	 * Same rules as setStartValue, for the end: negatives are ignored and the first placement
	 * makes the decoration visible.
	 */
	public void setEndValue(double v){
		if(v < 0.0){
			return;
		}
		Double old = XPointEnd;
		XValueEnd = v;
		int x = this.mainChart.getXScale().toPoint(XValueEnd).x;
		XPointEnd = new Double(x);
		if (old == null) {
			setVisible(true);
		}
		repaint();
	}

	/**
	 * Pixel values as of the last draw or set call; they go stale after scrolling until the next
	 * paint.
	 */
	public Double getXPointEnd(){
		return XPointEnd;
	}

	public Double getXPointStart(){
		return XPointStart;
	}

	public double getEndValue(){
		double temp = XValueEnd * 10000.0;
		long t = Math.round(temp);
		temp = new Double(new Long(t).doubleValue() ).doubleValue()/10000.0;
		return temp;
	}
        
	/**
	 * Hides or shows every level label, including the start and end labels, and repaints at once.
	 */
	public void setShowLabel(boolean b){
		showLable = b;
		repaint();
	}

	public boolean getShowLabel(){
		return showLable;
	}

}
