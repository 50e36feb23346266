/*
 * A chart decoration that draws an editable text label in a box, first placed by pixel position
 * and later pinned to data values. While showMarker is true the label sits at the pixel point
 * start, which setStartPoint and translate move, and it draws with a dashed outline. stopDraw
 * turns start into an x value from mainChart's x scale and a y value from this chart's first y
 * scale. After that, draw and isOver rebuild start from those values, so the label follows
 * scrolling and zooming. getParameters returns the same order of values that the full constructor
 * takes.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;

import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;

public class LabelLine extends IlvChartDecoration {

	private Point start = null;

	private Point handlePoint = null;

	private String text = null;
	/**
	 * Default label font; the full constructor and setFontSize replace it with the same family and
	 * style at another size.
	 */
	private Font stringFont = new Font ("Dialog", Font.PLAIN, 13);

	// sarebbero valori sotto la linea
	protected Double startXValue;
	/**
	 * Null until stopDraw, setStartValue (y only) or the full constructor fills them; draw uses
	 * them only when both are set and showMarker is false.
	 */
	protected Double startYValue;

	private IlvStyle fillStyle;
	private IlvStyle rectStyle;
	private Paint bgColor = Color.black;

	/**
	 * True means the label is positioned by pixels and still being edited; false means it is
	 * anchored to startXValue and startYValue.
	 */
	protected boolean showMarker = true;
	protected boolean transparent = false;


	/**
	 * Chart su cui applicare l'ancoraggio.
	 */
	protected IlvChart mainChart;

	/**
	 * Creates a text label.
	 * @param startPaint Paint.
	 * @param main Chart used for the x scale.
	 */
	public LabelLine(Paint startPaint,  IlvChart main) {
		this.mainChart = main;

		// The stroke colour of this style is the text colour in anchored mode and is what
		// getFgColor returns.
		this.fillStyle = new IlvStyle(startPaint, startPaint);

		float dash1[] = {3.0f};
		BasicStroke dashed =
			new BasicStroke(1.0f,
					BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER,
			10.0f, dash1, 0.0f);

		// Outline is 1 px wide, dashed 3 px on and 3 px off, in the foreground paint; the fill is
		// bgColor, which is black unless changed.
		rectStyle =  new IlvStyle(dashed, startPaint, this.bgColor);
		this.text = "";

	}

	public LabelLine(Paint startPaint, Paint startBgColor, Double yValue, Double xValue, String label, boolean transparent, int textDimension, IlvChart main) {
		this.mainChart = main;

		this.fillStyle = new IlvStyle(startPaint, startPaint);

		float dash1[] = {3.0f};
		BasicStroke dashed =
			new BasicStroke(1.0f,
					BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER,
			10.0f, dash1, 0.0f);

		this.rectStyle =  new IlvStyle(dashed, startPaint, startBgColor);

		// Built directly in anchored mode, so start stays null until the first draw or isOver
		// computes it from the two values.
		this.showMarker = false;
		this.startYValue =yValue;
		this.startXValue = xValue;
		this.bgColor = startBgColor;
		this.text = (label == null)? "": label;
		this.transparent = transparent;
		this.stringFont = new Font ("Dialog", Font.PLAIN, textDimension);
	}

	public void setStartPoint(Point dp) {
		// Passing the current point does nothing; passing null also hides the decoration.
		if (dp == this.start) {
			return;
		}

		Point oldStart = this.start;

		if (dp != null) {
			this.start = dp;
		} else {
			setVisible(false);
			this.start = dp;
		}
	}

	public void deleteChar() {
		if (this.text.length() > 0) {
			this.text = this.text.substring(0, this.text.length() - 1);
			this.repaint();
		}
	}

	public void setChar(KeyEvent evt) {
		// Events with this id drop the last character; any other event appends its key character
		// unless it is an ISO control character such as tab or delete.
		if (evt.getID() == 92) {
			this.text = this.text.substring(0, this.text.length() - 1);
			this.repaint();
		} else {
			char c = evt.getKeyChar();
			if (!Character.isISOControl(c)) {
				text += c;
				this.repaint();
			}
		}
	}

	public Point getStartPoint() {
		return start;
	}

	/**
	 * h only guards the move; start itself must already be set, since both deltas are added to it.
	 */
	public void translate(Point h, int deltax, int deltay) {
		if (h != null) {
			this.start = new Point(this.start.x + deltax, this.start.y + deltay);
		}
	}

	public void setFgColor(Color color) {
		this.fillStyle = new IlvStyle(color, color);

		float dash1[] = {3.0f};
		BasicStroke dashed =
			new BasicStroke(1.0f,
					BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER,
			10.0f, dash1, 0.0f);

		// The outline is rebuilt in the new colour while the current background is kept as the
		// fill.
		this.rectStyle =  new IlvStyle(dashed, color, this.bgColor);
		this.repaint();
	}

	public void setBgColor(Color color) {
		float dash1[] = {3.0f};
		BasicStroke dashed =
			new BasicStroke(1.0f,
					BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER,
			10.0f, dash1, 0.0f);

		// The outline keeps the foreground colour taken from fillStyle; only the fill changes.
		this.rectStyle =  new IlvStyle(dashed, this.fillStyle.getStrokeColor(), color);

		this.bgColor = color;
		this.repaint();
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public boolean getTransparent() {
		return this.transparent;
	}


	public String getDysplayText() {
		// Blank or whitespace-only text is shown as the placeholder "Text"; getText returns the
		// raw value.
		if (this.text==null || this.text.trim().length() == 0)
			return "Text";
		else
			return this.text;
	}


	public void setDysplayText(String displayText) {
		if (displayText==null || displayText.trim().length() == 0)
			this.text = "Text";
		else
			this.text = displayText;
	}


	public void setFontSize(int size) throws IllegalArgumentException {
		// Only sizes 7 to 100 inclusive are accepted: 6 throws, 7 is used.
		if (size <=6 || size >=101) {
			throw new IllegalArgumentException();
		}
		this.stringFont = new Font ("Dialog", Font.PLAIN, size);
	}

	public int getFontSize() {
		return this.stringFont.getSize();
	}

	public String getText() {
		return this.text;
	}

	public Color getFgColor() {
		return this.fillStyle.getStrokeColor();
	}

	public Color getBgColor() {
		return this.rectStyle.getFillColor();
	}

	public void restartDraw() {
		this.showMarker = true;
		this.repaint();
	}

	public void stopDraw() {
		this.showMarker = false;
		// Needs a non-null start. The x value comes from mainChart and the y value from this
		// decoration's chart, so the label can share mainChart's x axis while sitting on another
		// chart.
		this.startXValue = new Double(this.mainChart.getXScale().toValue(this.start.x, this.start.y));
		this.startYValue = new Double(this.getChart().getYScale(0).toValue(this.start.x, this.start.y));
		this.repaint();
	}

	/**
	 * Sets the helper point of this decoration.
	 * The helper point is used to move the decoration point.
	 * @param p The new helper point.
	 * @see #getHandlePoint
	 * @see #isOver
	 */
	public void setHandlePoint(Point p) {
		handlePoint = p;
	}

	/**
	 * Returns the helper point of this decoration.
	 * @return The current helper point.
	 * @see #setHandlePoint
	 */
	public Point getHandlePoint() {
		return handlePoint;
	}

	/**
	 * Returns true if the point <code>p</code> (in view coordinates) lies on the decoration.
	 * This method is used by the application to handle the decorations. It can be overriden to add
	 * specific handles on a custom decoration.
	 * @param p Point in view coordinates.
	 * @return <code>true</code> if the point lies on this decoration.
	 */
	public boolean isOver(Point p) {
		if (start == null) {
			return false;
		}


		// In anchored mode start is recomputed from the data values, so hit-testing matches where
		// draw last placed the label after a scale change.
		if (showMarker== false) {
			int xs = this.mainChart.getXScale().toPoint(startXValue).x;
			int ys = this.getChart().getYScale(0).toPoint(startYValue).y;
			this.start = new Point(xs,ys);
		}


		int xs = start.x;
		int ys = start.y;


		FontMetrics fm = getChart().getGraphics().getFontMetrics (stringFont);

		// The box is at least 30 px wide, so empty or short text stays clickable: text 12 px wide
		// still gives w = 30.
		int w = Math.max(fm.stringWidth(this.text), 30);
		int h = fm.getHeight();

		// The hit area runs from 2 px left of start to start.x + w, and from h + 2 above the
		// baseline to 2 below it; with start (100,50), w 30 and h 16, that is x 98..130 and y
		// 32..52.
		if (p.x >= xs-2 && p.x <= xs+w && p.y>=ys-h-2 && p.y<=ys+2) {
			return true;
		}
		return false;

	}

	/**
	 * Draws the label.
	 * @param g The <i>Graphics</i> object into which the drawing is done.
	 */
	public void draw(Graphics g) {
		IlvChart chart = getChart();
		if (chart == null && start == null) {
			return;
		}

		IlvStyle style = fillStyle;
		int x1;
		int y1;

		if (showMarker == false &&
				startXValue != null &&
				startYValue!= null ) {

			Rectangle plotRect = getChart().getChartArea().getPlotRect();
			Rectangle r = plotRect.getBounds();

			x1 =  this.mainChart.getXScale().toPoint(startXValue).x;
			y1 =  this.getChart().getYScale(0).toPoint(startYValue).y;


			Font f = g.getFont();
			g.setFont (this.stringFont);
			FontMetrics fm = g.getFontMetrics();


			Point p = r.getLocation();

			double hD = r.getHeight();
			double wD = r.getWidth();

			Shape oldClip = g.getClip();
			// Clipping to the plot rectangle keeps an anchored label from painting over axes and
			// margins once its value scrolls out of view.
			g.setClip(p.x, p.y, (int)wD, (int)hD);


			int xs = x1;


			int ys = y1;
			int w = Math.max(fm.stringWidth(this.text), 30);
			int h = fm.getHeight();

			if (this.transparent == false) {
				// The box is w + 3 wide and h tall, with its bottom edge on the anchor y; the text
				// baseline is 2 px right of the anchor and 4 px above it.
				this.rectStyle.fillRect(g, xs, ys-h, w+3, h);
			}

			Color c = g.getColor();
			// Anchored mode draws no outline and paints the text in the foreground colour, then
			// restores the caller's colour and font.
			g.setColor(style.getStrokeColor());
			g.drawString (this.text, xs+2, ys-4);

			g.setFont (f);
			g.setColor(c);

			// Caching the computed pixel point keeps start valid for translate, stopDraw and the
			// null checks.
			this.start = new Point(x1,y1);

			g.setClip(oldClip);
		} else if ( this.start == null) {
			if (LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this,"Inconsitente ---> start = "+this.start
						+" startXValue = "+startXValue+" startYValue = "+startYValue +" showMarker = "+showMarker );
			}

		} else {

			// Edit mode adds the dashed outline and draws the text in whatever colour the Graphics
			// already holds.
			Font f = g.getFont();
			g.setFont (this.stringFont);
			FontMetrics fm = g.getFontMetrics();

			int xs = start.x;
			int ys = start.y;
			int w = Math.max(fm.stringWidth(this.text), 30);
			int h = fm.getHeight();


			if (this.transparent == false) {
				this.rectStyle.fillRect(g, xs, ys-h, w+3, h);
			}
			this.rectStyle.drawRect(g, xs, ys-h, w+3, h);
			g.drawString (this.text, xs+2, ys-4);

			g.setFont (f);

		}
	}


	public Object[] getParameters() {

		// A label that was never anchored has no x or y value, so it yields null instead of an
		// array.
		if (this.fillStyle == null ||
				this.rectStyle==null ||
				this.startYValue==null ||
				this.startXValue ==null ||
				this.text == null ||
				this.stringFont == null) {
			return null;
		} else {
			// Colours are exported as decimal strings of getRGB, which includes alpha; the order
			// matches the full constructor's arguments.
			return new Object[] { ""+this.fillStyle.getStrokeColor().getRGB(),
					""+this.rectStyle.getFillColor().getRGB(),
					startYValue,
					startXValue,
					this.text,
					new Boolean(this.transparent),
					new Integer( this.stringFont.getSize())};
		}
	}

	public void setStartValue(double v) {
		// Zero and negative values are ignored; a positive value switches to anchored mode with a
		// new y, and x is left unchanged.
		if (v > 0) {
			this.showMarker = false;
			this.startYValue = new Double(v);
			this.repaint();

		}
	}

	public double getStartValue() {
		return this.round2Digits(this.startYValue);
	}


	/**
	 * Rounds half up to two decimals through Math.round, for example 1.2349 → 123.49 → 123 → 1.23;
	 * d must not be null.
	 */
	protected double round2Digits( Double d) {
		double temp = d.doubleValue()* 100;
		long t = Math.round(temp);
		temp = ((new Long(t)).doubleValue()) / 100;
		return temp;
	}



}
