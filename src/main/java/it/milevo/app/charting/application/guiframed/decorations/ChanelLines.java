package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;
import it.milevo.app.charting.application.util.DrawingDecoration;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Estende la classe IlvChartDecoration per il disegno di un canale, cioè
 * una coppia di rette parallele, sul grafico.
 */
public class ChanelLines extends IlvChartDecoration {

	/**
	 * Posizioni delle coppie di rette
	 */
	private Point start = null;

	private Point end = null;

	/**
	 * Punti d'interesse
	 */
	private Point handlePoint = null;

	private Point start2 = null;

	private Point end2 = null;

	private Point handlePoint2 = null;

	private Point midle = null;

	private Point midle2 = null;

	/**
	 * Coefficenti angolari e termini noti delle rette
	 */
	protected Double aPoint = null;

	/**
	 * Both lines share the one slope in aPoint, so recomputing it for either line changes it for
	 * the other too. bPoint and bPoint2 are the separate intercepts of the first and second line.
	 */
	protected Double bPoint = null;

	protected Double bPoint2 = null;

	/**
	 * Variaibili di valori sugli assi
	 */
	protected Double startXValue;

	protected Double startYValue;

	protected Double endXValue;

	protected Double endYValue;

	protected Double startXValue2;

	protected Double startYValue2;

	protected Double endXValue2;

	protected Double endYValue2;

	/**
	 * Parametri grafici
	 */
	public IlvMarker startMarker;

	public IlvMarker endMarker;

	public IlvMarker midleMarker;

	public IlvMarker startMarker2;

	public IlvMarker endMarker2;

	private IlvStyle fillStyle;

	protected boolean showMarker = true;

	protected boolean hatching = false;

	protected int lineWidth = 1;

	/**
	 * Dati per la trasformazione sulla scala temporala
	 */
	double aFinal;

	/**
	 * aFinal, bFinal and bFinal2 hold the lines with x passed through the business time
	 * transformer and y in Y-axis values. aPoint, bPoint and bPoint2 are in pixels instead. Draw
	 * uses these values to place endpoints that fall outside the axis data range.
	 */
	double bFinal;

	double bFinal2;

	BusinessTimeAxisTransformer trans;

	protected IlvChart mainChart;

	public ChanelLines(Paint fillpaint, IlvChart main) {
		super();
		// This style has no explicit width, and the line stays solid until setHatching is called.
		fillStyle = new IlvStyle(fillpaint, fillpaint);
		startMarker = IlvMarkerFactory.getSquareMarker();
		endMarker = IlvMarkerFactory.getSquareMarker();
		midleMarker = IlvMarkerFactory.getSquareMarker();
		startMarker2 = IlvMarkerFactory.getSquareMarker();
		endMarker2 = IlvMarkerFactory.getSquareMarker();
		mainChart = main;
	}

	/**
	 * Costruttore di una retta doppia con punti espressi in coordinate
	 * della scala non temporale.
	 */
	public ChanelLines(Paint fillpaint, Double startY1, Double startX1, Double endY1, Double endX1, Double startY2,
			Double startX2, Double endY2, Double endX2, Double a1, Double b1, Double b2, BusinessTimeAxisTransformer tr, boolean hatch,
			int width, IlvChart main) {
		super();
		startMarker = IlvMarkerFactory.getSquareMarker();
		endMarker = IlvMarkerFactory.getSquareMarker();
		midleMarker = IlvMarkerFactory.getSquareMarker();
		startMarker2 = IlvMarkerFactory.getSquareMarker();
		endMarker2 = IlvMarkerFactory.getSquareMarker();
		// Built from saved values, so it starts in display mode without markers. a1, b1 and b2 are
		// unboxed and must not be null.
		showMarker = false;
		startYValue = startY1;
		startXValue = startX1;
		endYValue = endY1;
		endXValue = endX1;
		startYValue2 = startY2;
		startXValue2 = startX2;
		endYValue2 = endY2;
		endXValue2 = endX2;
		aFinal = a1.doubleValue();
		bFinal = b1.doubleValue();
		bFinal2 = b2.doubleValue();
		trans = tr;
		hatching = hatch;
		lineWidth = width;
		mainChart = main;

		if(hatch) {
			float dash1[] = {
				5.0f
			};
			BasicStroke dashed = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash1, 0.0f);
			fillStyle = new IlvStyle(dashed, fillpaint, fillpaint);
		}
		else {
			fillStyle = new IlvStyle(width, fillpaint);
		}
	}

	/**
	 * Metodo per l'aggiornamento della posizione del primo estremo di creazione
	 * <p>
	 * 
	 * @param dp -
	 *            nuova posizione
	 */
	public void setStartPoint(Point dp) {
		Point oldstart = start;
		if(dp != null) {
			start = dp;

			if(end != null) {
				double yOk = yPointToOrt(end.y);
				double yoStart = yPointToOrt(start.y);
				// Slope and intercept use pixel x and the upward ordinate. Example with plot
				// bottom 400: start (100,300) and end (200,250) give ordinates 100 and 150, so a =
				// 50 / 100 = 0.5 and b = 100 - 0.5 * 100 = 50. Equal x values give an infinite
				// slope, or NaN when the points coincide, and the branches below test for that.
				double aTemp = (yOk - yoStart) / (end.x - start.x);
				double bTemp = yoStart - aTemp * start.x;

				aPoint = new Double(aTemp);
				bPoint = new Double(bTemp);

				if(start2 == null) {
					// Until the second line is moved on its own, its start sits 8 pixels above the
					// first start and it reuses the first intercept.
					start2 = new Point(start.x, start.y - 8);
					bPoint2 = bPoint;
				}
				else {
					double d = start2.x;
					boolean isY = (start.y == end.y) ? true : false;
					double dx = start2.x;
					double dy = start2.y;

					// A horizontal first line keeps the second one horizontal by pinning its start
					// y to end2.y. The start x shifts by the same amount the first start moved.
					if(isY) {
						dy = end2.y;

						double deltaX = oldstart.x - start.x;
						dx = start2.x - deltaX;
					}
					else {
						// Otherwise start2 follows the vertical move of start. For a vertical line
						// its x snaps to end2.x so the second line stays vertical. In all other
						// cases the second intercept is recomputed through end2 with the new
						// slope.
						double deltaY = oldstart.y - start.y;
						dy = start2.y - deltaY;

						if(Double.isInfinite(aTemp)) { // se la retta è verticale
							dx = end2.x;
						}
						else {
							double y02 = yPointToOrt(end2.y);
							double x02 = end2.x;

							double bIn2 = y02 - aTemp * x02;
							double deltaX = oldstart.x - start.x;

							dx = start2.x - deltaX;

							bPoint2 = new Double(bIn2);
						}
					}
					start2 = new Point((int)dx, (int)dy);
				}
			}
			else if(start2 == null) {
				start2 = new Point(start.x, start.y - 8);
				bPoint2 = bPoint;
			}
		}
		else {
			setVisible(false);
			start = dp;
		}
	}

	/**
	 * Metodo per l'aggiornamento della posizione del primo estremo della
	 * <p>
	 * 
	 * seconda retta.</n>
	 * 
	 * @param dp -
	 *            nuova posizione
	 */
	public void setStartPoint2(Point dp) {
		Point oldstart2 = start2;
		if(dp != null) {
			start2 = dp;

			double aTemp = (yPointToOrt(end2.y) - yPointToOrt(start2.y)) / (end2.x - start2.x);
			double bTemp2 = yPointToOrt(start2.y) - aTemp * start2.x;
			aPoint = new Double(aTemp);
			bPoint2 = new Double(bTemp2);

			if(start == null) {
				// While there is no first line, it shares the very Point object of the second
				// start, which draw tests by reference.
				start = start2;
				bPoint = bPoint2;
			}
			else {
				double d = start.x;
				// Same steps as setStartPoint, with the roles of the two lines swapped.
				boolean isY = (start2.y == end2.y) ? true : false;
				double dx = start.x;
				double dy = start.y;

				if(isY) {
					dy = end.y;

					double deltaX = oldstart2.x - start2.x;
					dx = start.x - deltaX;
				}
				else {
					double deltaY = oldstart2.y - start2.y;
					dy = start.y - deltaY;

					if(Double.isInfinite(aTemp)) {
						dx = end.x;
					}
					else if(aTemp == Double.MIN_VALUE) {
						dy = end.y;
					}
					else {
						double yOk = yPointToOrt(end.y);
						double xOk = end.x;

						double bTemp = yOk - aTemp * xOk;

						double deltaX = oldstart2.x - start2.x;
						dx = start.x - deltaX;

						bPoint = new Double(bTemp);
					}
				}
				start = new Point((int)dx, (int)dy);
			}
		}
		else {
			setVisible(false);
			start2 = dp;
		}
	}

	/**
	 * Metodo per l'aggiornamento della posizione del secondo estremo di creazione
	 * <p>
	 * 
	 * @param dp -
	 *            nuova posizione
	 */
	public void setEndPoint(Point dp) {
		Point oldend = end;

		// Compared by reference, so passing the same Point object again does nothing even if its
		// coordinates were changed in place.
		if(dp == end) { return; }

		if(dp != null) {
			end = dp;
			// start must already be set, because the slope runs from start to the new end.
			double aTemp = (yPointToOrt(end.y) - yPointToOrt(start.y)) / (end.x - start.x);
			double bTemp = yPointToOrt(start.y) - aTemp * start.x;
			aPoint = new Double(aTemp);
			bPoint = new Double(bTemp);

			// The second end is reset 8 pixels above the first end while there is none yet, or
			// while the second line still starts at the first start.
			if(end2 == null || start.equals(start2)) {
				end2 = new Point(end.x, end.y - 8);
			}
			else {
				double d = end2.x;
				boolean isY = (start.y == end.y) ? true : false;
				double dx = end2.x;
				double dy = end2.y;

				if(isY) {
					dy = start2.y;

					double deltaX = oldend.x - end.x;
					dx = end2.x - deltaX;
				}
				else {
					double deltaY = oldend.y - end.y;
					dy = end2.y - deltaY;

					if(Double.isInfinite(aTemp)) {
						dx = start2.x;
					}
					else if(aTemp == Double.MIN_VALUE) {
						dy = start2.y;
					}
					else {
						double y02 = yPointToOrt(start2.y);
						double x02 = start2.x;

						double bTemp2 = y02 - aTemp * x02;
						double deltaX = oldend.x - end.x;

						dx = end2.x - deltaX;

						bPoint2 = new Double(bTemp2);
					}
				}
				end2 = new Point((int)dx, (int)dy);
			}
			// The decoration becomes visible the first time an end point is set. A null point
			// hides it.
			if(oldend == null) {
				setVisible(true);
			}
		}
		else {
			setVisible(false);
			end = dp;
		}
	}

	/**
	 * Metodo per l'aggiornamento della posizione del secondo estremo di creazione
	 * <p>
	 * 
	 * @param dp -
	 *            nuova posizione
	 */
	public void setEndPoint2(Point dp) {
		Point oldend2 = end2;

		if(dp == end2) { return; }

		if(dp != null) {
			end2 = dp;
			double aTemp = (yPointToOrt(end2.y) - yPointToOrt(start2.y)) / (end2.x - start2.x);
			double bTemp2 = yPointToOrt(start2.y) - aTemp * start2.x;
			aPoint = new Double(aTemp);
			bPoint2 = new Double(bTemp2);

			if(end == null || start2.equals(start)) {
				// Same steps as setEndPoint, except the first end is placed 8 pixels below the
				// second end.
				end = new Point(end2.x, end2.y + 8);
			}
			else {
				double d = end.x;
				boolean isY = (start2.y == end2.y) ? true : false;
				double dx = end.x;
				double dy = end.y;

				if(isY) {
					dy = start.y;

					double deltaX = oldend2.x - end2.x;
					dx = end.x - deltaX;
				}
				else {
					double deltaY = oldend2.y - end2.y;
					dy = end.y - deltaY;

					if(Double.isInfinite(aTemp)) {
						dx = start.x;
					}
					else if(aTemp == Double.MIN_VALUE) {
						dy = start.y;
					}
					else {
						double y0 = yPointToOrt(start.y);
						double x0 = start.x;

						double bTemp = y0 - aTemp * x0;

						double deltaX = oldend2.x - end2.x;

						dx = end.x - deltaX;

						bPoint = new Double(bTemp);
					}
				}
				end = new Point((int)dx, (int)dy);
			}

			if(oldend2 == null) {
				setVisible(true);
			}
		}
		else {
			setVisible(false);
			end2 = dp;
		}
	}

	/**
	 * Metodo per l'aggiornamento della posizione di un punto della linea
	 * <p>
	 * 
	 * @param p -
	 *            nuova posizione
	 */
	public void setHandlePoint(Point p) {
		handlePoint = p;
	}

	public Point getHandlePoint() {
		return handlePoint;
	}

	/**
	 * Metodo per l'aggiornamento della posizione di un punto della linea
	 * <p>
	 * 
	 * @param p -
	 *            nuova posizione
	 */
	public void setHandlePoint2(Point p) {
		handlePoint2 = p;
	}

	public Point getHandlePoint2() {
		return handlePoint2;
	}

	/**
	 * Metodo di normale accesso per l'attributo <CODE>midle</CODE>.
	 * <p>
	 * 
	 * @return Point - posizione del punto dato.
	 */
	public Point getMidle() {
		return midle;
	}

	/**
	 * Metodo di normale accesso per l'attributo <CODE>midle2</CODE>.
	 * <p>
	 * 
	 * @return Point - posizione del punto dato.
	 */
	public Point getMidle2() {
		return midle2;
	}

	/**
	 * Metodo di accesso per l'attributo <CODE>start</CODE>.
	 * <p>
	 * 
	 * @return Point - posizione del punto dato.
	 */
	public Point getStart() {
		return start;
	}

	/**
	 * Metodo di accesso per l'attributo <CODE>start2</CODE>.
	 * <p>
	 * 
	 * @return Point - posizione del punto dato.
	 */
	public Point getStart2() {
		return start2;
	}

	/**
	 * Metodo di accesso per l'attributo <CODE>end</CODE>.
	 * <p>
	 * 
	 * @return Point - posizione del punto dato.
	 */
	public Point getEnd() {
		return end;
	}

	/**
	 * Metodo di accesso per l'attributo <CODE>end2</CODE>.
	 * <p>
	 * 
	 * @return Point - posizione del punto dato.
	 */
	public Point getEnd2() {
		return end2;
	}

	/**
	 * Metodo per l'aggiornamento della posizione della prima linea.<n>
	 * <p>
	 * 
	 * Il metodo è un particolare metodo di set delle coordinate che mantiene
	 * 
	 * coefficente angolare e termine noto nella traslazione della linea.
	 * <p>
	 * 
	 * @param deltax, deltay -
	 *            variazione della posizione nelle due coordinate
	 */
	public void translate(Point h, int deltax, int deltay) {
		if(h != null) {
			double yCl = yPointToOrt(h.y);
			double a1 = aPoint.doubleValue();

			if(Double.isInfinite(aPoint.doubleValue())) {
				start = new Point(start.x + deltax, start.y + deltay);
				end = new Point(end.x + deltax, end.y + deltay);
			}
			else {
				// The line is moved through the grab point h with its slope unchanged, so aPoint
				// must be set. When that intercept exceeds 1000 in magnitude, it is taken through
				// the shifted start instead. Both ends keep their shifted x and take their y from
				// the new line.
				double b1 = yCl - a1 * (h.x);

				Point oldStart = new Point(start.x + deltax, start.y + deltay);
				Point oldEnd = new Point(end.x + deltax, end.y + deltay);

				double ys = 0.0, ye = 0.0;
				if(b1 > 1000.0 || b1 < -1000.0) {
					ys = yPointToOrt(oldStart.y);
					b1 = ys - a1 * oldStart.x;
				}
				else {
					ys = a1 * oldStart.x + b1;
				}
				ye = a1 * oldEnd.x + b1;

				start = new Point(oldStart.x, (int)ortToYPoint(ys));
				end = new Point(oldEnd.x, (int)ortToYPoint(ye));

				bPoint = new Double(b1);
			}
		}
	}

	/**
	 * Metodo per l'aggiornamento della posizione della seconda linea.<n>
	 * <p>
	 * 
	 * Il metodo è un particolare metodo di set delle coordinate che mantiene
	 * 
	 * coefficente angolare e termine noto nella traslazione della linea.
	 * <p>
	 * 
	 * @param deltax, deltay -
	 *            variazione della posizione nelle due coordinate
	 */
	public void translate2(Point h, int deltax, int deltay) {
		if(h != null) {
			double yCl = yPointToOrt(h.y);
			double a1 = aPoint.doubleValue();

			if(Double.isInfinite(aPoint.doubleValue())) {
				start2 = new Point(start2.x + deltax, start2.y + deltay);
				end2 = new Point(end2.x + deltax, end2.y + deltay);
			}
			else {
				// Same as translate, applied to the second line and bPoint2.
				double b1 = yCl - a1 * (h.x);

				Point oldStart2 = new Point(start2.x + deltax, start2.y + deltay);
				Point oldEnd2 = new Point(end2.x + deltax, end2.y + deltay);

				double ys = 0.0, ye = 0.0;
				if(b1 > 1000.0 || b1 < -1000.0) {
					ys = yPointToOrt(oldStart2.y);
					b1 = ys - a1 * oldStart2.x;
				}
				else {
					ys = a1 * oldStart2.x + b1;
				}
				ye = a1 * oldEnd2.x + b1;

				start2 = new Point(oldStart2.x, (int)ortToYPoint(ys));
				end2 = new Point(oldEnd2.x, (int)ortToYPoint(ye));

				bPoint2 = new Double(b1);
			}
		}
	}

	/**
	 * Metodo per il posizionamento della seconda linea nei punti dati.<n>
	 * <p>
	 * 
	 * Il metodo è un particolare metodo di set delle coordinate che mantiene
	 * 
	 * il coefficente angolare della linea.
	 * <p>
	 * 
	 * @param startc, endc -
	 *            nuove posizioni degli estremi
	 */
	public void copyTranslate2(Point startc, Point endc) {
		int h = startc.y;
		double yCl = yPointToOrt(h);
		double a2 = aPoint.doubleValue();

		if(Double.isInfinite(aPoint.doubleValue())) {
			start2 = startc;
			end2 = endc;
		}
		else {
			Point oldStart2 = startc;
			Point oldEnd2 = endc;
			// Places the second line through startc with the shared slope. endc only supplies the
			// x of the new end.
			double b2 = yCl - a2 * (oldStart2.x);

			double ys = 0.0, ye = 0.0;
			if(b2 > 1000.0 || b2 < -1000.0) {
				ys = yPointToOrt(oldStart2.y);
				b2 = ys - a2 * oldStart2.x;
			}
			else {
				ys = a2 * oldStart2.x + b2;
			}
			ye = a2 * oldEnd2.x + b2;

			start2 = new Point(oldStart2.x, (int)ortToYPoint(ys));
			end2 = new Point(oldEnd2.x, (int)ortToYPoint(ye));

			bPoint2 = new Double(b2);
		}
	}

	/**
	 * Metodo di traslazione della coppia di rette.
	 * <p>
	 * 
	 * @param deltax, deltay -
	 *            variazione della posizione nelle due coordinate
	 */
	public void translateTogether(int deltax, int deltay) {
		// Does nothing until draw has stored midle. For a non-vertical line midle2 must also be
		// set.
		if(midle != null) {
			double a1 = aPoint;

			if(Double.isInfinite(a1)) {
				start = new Point(start.x + deltax, start.y + deltay);
				end = new Point(end.x + deltax, end.y + deltay);
				start2 = new Point(start2.x + deltax, start2.y + deltay);
				end2 = new Point(end2.x + deltax, end2.y + deltay);
			}
			else {
				int mx1_ = midle.x + deltax;
				int my1_ = midle.y + deltay;
				double yOk1_ = yPointToOrt(my1_);

				// Each line gets a new intercept through its shifted midpoint with the shared
				// slope. Both lines therefore move by the same delta and stay parallel.
				double b1 = yOk1_ - a1 * mx1_;

				int sx1_ = start.x + deltax;

				double sys = a1 * sx1_ + b1;

				int ex1_ = end.x + deltax;

				double eys = a1 * ex1_ + b1;

				int mx2_ = midle2.x + deltax;
				int my2_ = midle2.y + deltay;
				double yOk2_ = yPointToOrt(my2_);

				double b2 = yOk2_ - a1 * mx2_;

				int sx2_ = start2.x + deltax;

				double sys2 = a1 * sx2_ + b2;

				int ex2_ = end2.x + deltax;

				double eys2 = a1 * ex2_ + b2;

				start = new Point(sx1_, (int)ortToYPoint(sys));
				end = new Point(ex1_, (int)ortToYPoint(eys));

				start2 = new Point(sx2_, (int)ortToYPoint(sys2));
				end2 = new Point(ex2_, (int)ortToYPoint(eys2));
			}
		}
	}

	/**
	 * Metodo per l'aggiornamento del colore
	 * <p>
	 * 
	 * @param newColor -
	 *            nuovo colore
	 */
	public void setColor(Color newColor) {
		if(hatching) {
			float dash1[] = {
				5.0f
			};
			// A single dash length of 5 gives equal 5-pixel dashes and gaps.
			BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash1, 0.0f);
			fillStyle = new IlvStyle(dashed, newColor, newColor);
		}
		else {
			fillStyle = new IlvStyle(lineWidth, newColor);
		}
	}

	/**
	 * Metodo di accesso al colore
	 * <p>
	 * 
	 * @return Color - colore corrente
	 */
	public Color getColor() {
		return fillStyle.getStrokeColor();
	}

	/**
	 * Rebuilds the style and keeps the current stroke colour.
	 */
	public void setHatching(boolean h) {
		hatching = h;
		if(hatching) {
			float dash1[] = {
				5.0f
			};
			BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash1, 0.0f);
			fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
		}
		else {
			fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
		}
	}

	public boolean getHatching() {
		return hatching;
	}

	public void setLineWidth(int w) throws IllegalArgumentException {
		// Only widths 1 to 4 are accepted. Anything else throws and leaves the style unchanged.
		if(w <= 0 || w >= 5) { throw new IllegalArgumentException(); }

		lineWidth = w;

		if(hatching) {
			float dash1[] = {
				5.0f
			};
			BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash1, 0.0f);
			fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
		}
		else {
			fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
		}
	}

	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Metodo di riavvio della fase di disegno
	 */
	public void restartDraw() {
		// Turns markers back on, so draw uses the pixel points again and stores midle anew.
		showMarker = true;
		repaint();
	}

	private void calcTransformed() {
		// The X axis transformer must be a BusinessTimeAxisTransformer, or this cast throws.
		trans = (BusinessTimeAxisTransformer)getChart().getXAxis().getTransformer();

		if(trans == null) { return; }

		double x0v = 0.0;
		double x1v = 0.0;
		double x02v = 0.0;
		double x12v = 0.0;

		try {
			x0v = trans.apply(startXValue.doubleValue());
			x1v = trans.apply(endXValue.doubleValue());
			x02v = trans.apply(startXValue2.doubleValue());
			x12v = trans.apply(endXValue2.doubleValue());
		} catch(IlvAxisTransformerException ilvEx) {}

		// If the transformer throws, the affected x values stay 0.0 and the slope is computed from
		// them as they are. Equal transformed x values make the slope infinite or NaN.
		aFinal = (endYValue.doubleValue() - startYValue.doubleValue()) / (x1v - x0v);
		bFinal = startYValue.doubleValue() - aFinal * x0v;
		bFinal2 = startYValue2.doubleValue() - aFinal * x02v;
	}

	/**
	 * Metodo di stop della fase di disegno
	 */
	public void stopDraw() {
		showMarker = false;
		if(start != null && end != null) {
			// Stores the pixel positions as data values so the lines follow later scrolling and
			// zooming. Each x goes through the main chart's X scale and each y through this
			// chart's first Y scale. start2 and end2 must be set as well.
			startXValue = new Double(mainChart.getXScale().toValue(start.x, start.y));
			endXValue = new Double(mainChart.getXScale().toValue(end.x, end.y));
			startYValue = new Double(getChart().getYScale(0).toValue(start.x, start.y));
			endYValue = new Double(getChart().getYScale(0).toValue(end.x, end.y));

			startXValue2 = new Double(mainChart.getXScale().toValue(start2.x, start2.y));
			endXValue2 = new Double(mainChart.getXScale().toValue(end2.x, end2.y));
			startYValue2 = new Double(getChart().getYScale(0).toValue(start2.x, start2.y));
			endYValue2 = new Double(getChart().getYScale(0).toValue(end2.x, end2.y));

			trans = (BusinessTimeAxisTransformer)getChart().getXAxis().getTransformer();

			double x0v = 0.0;
			double x1v = 0.0;
			double x02v = 0.0;
			double x12v = 0.0;

			try {
				x0v = trans.apply(startXValue.doubleValue());
				x1v = trans.apply(endXValue.doubleValue());
				x02v = trans.apply(startXValue2.doubleValue());
				x12v = trans.apply(endXValue2.doubleValue());
			} catch(IlvAxisTransformerException ilvEx) {}

			// Same derivation as calcTransformed. Draw needs it to extend a line to the edges of
			// the axis range in transformed x units.
			aFinal = (endYValue.doubleValue() - startYValue.doubleValue()) / (x1v - x0v);
			bFinal = startYValue.doubleValue() - aFinal * x0v;
			bFinal2 = startYValue2.doubleValue() - aFinal * x02v;

			repaint();
		}
	}

	/**
	 * Metodo di test per il click del mouse sull'area dell'entity.
	 * <p>
	 * <p>
	 * 
	 * @param p -
	 *            punto dove è stato fatto il click
	 * 
	 * @return boolean - indica se il punto dato appartiene o meno all'area
	 *         dell'entità
	 */
	public boolean isOver(Point p) {
		// The second line is tested only when the first misses. Both tests rewrite the shared
		// slope.
		return (isOver1(p) || isOver2(p));
	}

	/**
	 * Metodo di test per il click del mouse sull'area dell'entity.
	 * <p>
	 * <p>
	 * 
	 * @param p -
	 *            punto dove è stato fatto il click
	 * 
	 * @return boolean - indica se il punto dato appartiene o meno all'area
	 *         dell'entità
	 */
	public boolean isOver1(Point p) {
		// È stato cliccato sulla prima retta?
		if(end == null || start == null) { return false; }

		if(!showMarker) {
			// Once drawing has stopped, pixel positions are rebuilt from the stored values because
			// the axes may have moved since. Any of the four x values lying before the axis data
			// minimum makes the first line unselectable.
			double init = getChart().getXAxis().getDataMin();
			if(startXValue.doubleValue() < init || endXValue.doubleValue() < init
					|| startXValue2.doubleValue() < init || endXValue2.doubleValue() < init) { return false; }

			int xs = mainChart.getXScale().toPoint(startXValue.doubleValue()).x;
			int ys = getChart().getYScale(0).toPoint(startYValue.doubleValue()).y;
			int xe = mainChart.getXScale().toPoint(endXValue.doubleValue()).x;
			int ye = getChart().getYScale(0).toPoint(endYValue.doubleValue()).y;

			start = new Point(xs, ys);
			end = new Point(xe, ye);

			double yOk = yPointToOrt(start.y);
			double aTemp = (yPointToOrt(end.y) - yOk) / (end.x - start.x);
			double bTemp = yOk - aTemp * start.x;

			aPoint = new Double(aTemp);
			bPoint = new Double(bTemp);
		}

		// Points outside the horizontal span of the segment miss. Equal x values skip this test.
		if(start.x < end.x) {
			if(p.x < start.x || p.x > end.x) {
				return false;
			}
		}
		else if(start.x > end.x) {
			if(p.x < end.x || p.x > start.x) {
				return false;
			}
		}

		if(aPoint == null || bPoint == null) {
			double yOk = yPointToOrt(start.y);
			double aTemp = (yPointToOrt(end.y) - yOk) / (end.x - start.x);
			double bTemp = yOk - aTemp * start.x;

			aPoint = new Double(aTemp);
			bPoint = new Double(bTemp);
		}

		double temp = aPoint * p.x + bPoint;

		// A vertical line, or one whose points coincide, is hit within 1 pixel of its x.
		if(aPoint.isInfinite() || Double.isNaN(temp)) {
			if(p.x < (start.x - 1) || p.x > (start.x + 1)) {
				return false;
			}
		}
		else {
			// For an intercept beyond 700 in magnitude, any point inside the segment's bounding
			// box counts as a hit.
			if(bPoint > 700 || bPoint < -700) {
				Rectangle r = new Rectangle(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x
						- start.x), Math.abs(end.y - start.y));

				if(r.contains(p)) { return true; }
			}

			// Otherwise the click must lie within 2 pixels vertically of the line.
			if(p.y < (ortToYPoint(temp) - 2) || p.y > (ortToYPoint(temp) + 2)) {
				return false;
			}
		}

		return true;
	}

	public boolean isOver2(Point p) {
		// È stato cliccato sulla seconda retta?
		if(end2 == null || start2 == null) { return false; }

		if(!showMarker) {
			// Rebuilds the second line from its stored values and overwrites the shared slope.
			int xs = mainChart.getXScale().toPoint(startXValue2.doubleValue()).x;
			int ys = getChart().getYScale(0).toPoint(startYValue2.doubleValue()).y;
			int xe = mainChart.getXScale().toPoint(endXValue2.doubleValue()).x;
			int ye = getChart().getYScale(0).toPoint(endYValue2.doubleValue()).y;

			start2 = new Point(xs, ys);
			end2 = new Point(xe, ye);

			double yOk2 = yPointToOrt(start2.y);
			double aTemp = (yPointToOrt(end2.y) - yOk2) / (end2.x - start2.x);
			double bTemp2 = yOk2 - aTemp * start2.x;

			aPoint = new Double(aTemp);
			bPoint2 = new Double(bTemp2);
		}

		if(start2.x < end2.x) {
			if(p.x < start2.x || p.x > end2.x) {
				return false;
			}
		}
		else if(start2.x > end2.x) {
			if(p.x < end2.x || p.x > start2.x) {
				return false;
			}
		}

		if(aPoint == null || bPoint2 == null) {
			double yOk2 = yPointToOrt(start2.y);
			double aTemp = (yPointToOrt(end2.y) - yOk2) / (end2.x - start2.x);
			double bTemp2 = yOk2 - aTemp * start2.x;

			aPoint = new Double(aTemp);
			bPoint2 = new Double(bTemp2);
		}

		double temp = aPoint * p.x + bPoint2;

		if(aPoint.isInfinite() || Double.isNaN(temp)) {
			if(p.x < (start2.x - 1) || p.x > (start2.x + 1)) {
				return false;
			}
		}
		else {
			if(bPoint2 > 700 || bPoint2 < -700) {
				Rectangle r = new Rectangle(Math.min(start2.x, end2.x), Math.min(start2.y, end2.y), Math.abs(end2.x
						- start2.x), Math.abs(end2.y - start2.y));

				if(r.contains(p)) { return true; }
			}

			if(p.y < (ortToYPoint(temp) - 2) || p.y > (ortToYPoint(temp) + 2)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Metodo per la rappresentazione dell'attività sul grafico.
	 * <p>
	 * 
	 * Il metodo è richiamato solo se l'entità è visibile.
	 * <p>
	 * 
	 * @param g - area grafica
	 */
	public void draw(Graphics g) {
		IlvChart chart = getChart();
		IlvStyle style = fillStyle;

		// Returns early only when there is no chart and a first-line point is missing.
		if(chart == null && (start == null || end == null)) { return; }

		// After stopDraw, the lines are drawn from the stored data values, not the pixel fields.
		if(!showMarker
				&& startXValue != null
				&& startYValue != null
				&& endXValue != null
				&& endYValue != null) {
			Rectangle plot = getChart().getChartArea().getPlotRect();
			Rectangle rct = plot.getBounds();

			int x1 = mainChart.getXScale().toPoint(startXValue.doubleValue()).x;
			int y1 = getChart().getYScale(0).toPoint(startYValue.doubleValue()).y;
			int x2 = mainChart.getXScale().toPoint(endXValue.doubleValue()).x;
			int y2 = getChart().getYScale(0).toPoint(endYValue.doubleValue()).y;

			double min = getChart().getXAxis().getDataMin();
			double max = getChart().getXAxis().getDataMax();

			// An endpoint outside the axis data range moves to the nearer range edge. Its y comes
			// from aFinal and bFinal at the transformed edge value. If the transformer throws, the
			// edge is evaluated at transformed x 0.0.
			if(startXValue.doubleValue() < min || max < startXValue.doubleValue()) {
				double toScale = 0.0;

				if(startXValue.doubleValue() < min) {
					toScale = min;
				}
				else if(max < startXValue.doubleValue()) {
					toScale = max;
				}

				double toSc = 0.0;

				try {
					toSc = trans.apply(toScale);
				} catch(IlvAxisTransformerException ilvEx) {}

				double toYSc = aFinal * toSc + bFinal;
				x1 = mainChart.getXScale().toPoint(toScale).x;
				y1 = getChart().getYScale(0).toPoint(toYSc).y;
			}

			if(endXValue.doubleValue() < min || max < endXValue.doubleValue()) {
				double toScale = 0.0;

				if(endXValue.doubleValue() < min) {
					toScale = min;
				}
				else if(max < endXValue.doubleValue()) {
					toScale = max;
				}

				double toSc = 0.0;

				try {
					toSc = trans.apply(toScale);
				} catch(IlvAxisTransformerException ilvEx) {}

				double toYSc = aFinal * toSc + bFinal;
				x2 = mainChart.getXScale().toPoint(toScale).x;
				y2 = getChart().getYScale(0).toPoint(toYSc).y;
			}

			int xStart = x1;
			int xEnd = x2;

			// Clips the segment's x range to the plot rectangle while keeping the segment's
			// direction.
			if(x1 < x2) {
				xStart = (int)Math.max(x1, rct.getMinX());
				xEnd = (int)Math.min(x2, rct.getMaxX());
			}
			else {
				xStart = (int)Math.min(x1, rct.getMaxX());
				xEnd = (int)Math.max(x2, rct.getMinX());
			}

			// la linea è stata tagliata sull'asse X?
			boolean recalc = false;

			// The pixel slope is recomputed whenever clipping changed an x, so the clipped ends
			// can be put back on the line.
			if(x1 != xStart || x2 != xEnd || aPoint == null) {
				double yEnd = yPointToOrt(y2);
				double yStart = yPointToOrt(y1);
				double aTemp = (yEnd - yStart) / (x2 - x1);
				double bTemp = yStart - aTemp * x1;

				aPoint = new Double(aTemp);
				bPoint = new Double(bTemp);

				recalc = true;
			}

			int yStart = y1;
			int yEnd = y2;

			// può essere una linea verticale
			if(!Double.isInfinite(aPoint.doubleValue())) {
				if(x1 != xStart) {
					double ys = aPoint * xStart + bPoint;
					yStart = (int)ortToYPoint(ys);
				}

				if(x2 != xEnd) {
					double ye = aPoint * xEnd + bPoint;
					yEnd = (int)ortToYPoint(ye);
				}
			}
			else {
				xStart = x1;
				xEnd = x2;
				yStart = y1;
				yEnd = y2;
			}

			int s = yStart;
			int e = yEnd;
			int s_x = xStart;
			int ex = xEnd;

			// Only the end lower on screen is clamped, to the plot bottom. Its x is then found by
			// inverting the line: x = (ordinate - b) / a.
			if(yStart > yEnd) {
				s = (int)Math.min(yStart, rct.getMaxY());
			}
			else {
				e = (int)Math.min(yEnd, rct.getMaxY());
			}

			if(yStart != s || yEnd != e) {
				// se non recalc qui start.x e end.x non sono sul grafico.
				if(!recalc) {
					double yEnd1 = yPointToOrt(y2);
					double yStart1 = yPointToOrt(y1);
					double aTemp = (yEnd1 - yStart1) / (x2 - x1);
					double bTemp = yStart1 - aTemp * x1;

					aPoint = new Double(aTemp);
					bPoint = new Double(bTemp);
				}

				s_x = (int)((yPointToOrt(s) - bPoint) / aPoint);
				ex = (int)((yPointToOrt(e) - bPoint) / aPoint);
			}

			// When the first line's clipped coordinates fail this check, nothing is drawn,
			// including the second line.
			if(!DrawingDecoration.areRegularSize(s_x, s, ex, e)) { return; }

			style.drawLine(g, s_x, s, ex, e);

			start = new Point(x1, y1);
			end = new Point(x2, y2);

			x1 = mainChart.getXScale().toPoint(startXValue2.doubleValue()).x;
			y1 = getChart().getYScale(0).toPoint(startYValue2.doubleValue()).y;
			x2 = mainChart.getXScale().toPoint(endXValue2.doubleValue()).x;
			y2 = getChart().getYScale(0).toPoint(endYValue2.doubleValue()).y;

			if(startXValue2.doubleValue() < min || max < startXValue2.doubleValue()) {
				double toScale = 0.0;

				if(startXValue2.doubleValue() < min) {
					toScale = min;
				}
				else if(max < startXValue2.doubleValue()) {
					toScale = max;
				}

				double toSc = 0.0;

				try {
					toSc = trans.apply(toScale);
				} catch(IlvAxisTransformerException ilvEx) {}

				// The second line uses the shared aFinal with its own intercept bFinal2.
				double toYSc = aFinal * toSc + bFinal2;
				x1 = mainChart.getXScale().toPoint(toScale).x;
				y1 = getChart().getYScale(0).toPoint(toYSc).y;
			}

			if(endXValue2.doubleValue() < min || max < endXValue2.doubleValue()) {
				double toScale = 0.0;

				if(endXValue2.doubleValue() < min) {
					toScale = min;
				}
				else if(max < endXValue2.doubleValue()) {
					toScale = max;
				}

				double toSc = 0.0;

				try {
					toSc = trans.apply(toScale);
				} catch(IlvAxisTransformerException ilvEx) {}

				double toYSc = aFinal * toSc + bFinal2;
				x2 = mainChart.getXScale().toPoint(toScale).x;
				y2 = getChart().getYScale(0).toPoint(toYSc).y;
			}

			xStart = x1;
			xEnd = x2;

			if(x1 < x2) {
				xStart = (int)Math.max(x1, rct.getMinX());
				xEnd = (int)Math.min(x2, rct.getMaxX());
			}
			else {
				xStart = (int)Math.min(x1, rct.getMaxX());
				xEnd = (int)Math.max(x2, rct.getMinX());
			}

			// la linea è stata tagliata sull'asse X?
			recalc = false;

			if(x1 != xStart || x2 != xEnd) {
				double yEnd2 = yPointToOrt(y2);
				double yStart2 = yPointToOrt(y1);
				double aTemp2 = (yEnd2 - yStart2) / (x2 - x1);
				double bTemp2 = yStart2 - aTemp2 * x1;

				aPoint = new Double(aTemp2);
				bPoint2 = new Double(bTemp2);

				recalc = true;
			}

			yStart = y1;
			yEnd = y2;

			// può essere una linea verticale
			if(!Double.isInfinite(aPoint.doubleValue())) {
				if(x1 != xStart) {
					double ys2 = aPoint * xStart + bPoint2;

					yStart = (int)ortToYPoint(ys2);
				}

				if(x2 != xEnd) {
					double ye2 = aPoint * xEnd + bPoint2;
					yEnd = (int)ortToYPoint(ye2);
				}
			}
			else {
				xStart = x1;
				xEnd = x2;
				yStart = y1;
				yEnd = y2;
			}

			s = yStart;
			e = yEnd;
			s_x = xStart;
			ex = xEnd;

			if(yStart > yEnd) {
				s = (int)Math.min(yStart, rct.getMaxY());
			}
			else {
				e = (int)Math.min(yEnd, rct.getMaxY());
			}

			if(yStart != s || yEnd != e) {
				// se non recalc qui start2.x e end2.x non sono sul grafico.
				if(!recalc) {
					double yEnd3 = yPointToOrt(y2);
					double yStart3 = yPointToOrt(y1);
					double aTemp3 = (yEnd3 - yStart3) / (x2 - x1);
					double bTemp3 = yStart3 - aTemp3 * x1;

					aPoint = new Double(aTemp3);
					bPoint2 = new Double(bTemp3);
				}

				s_x = (int)((yPointToOrt(s) - bPoint2) / aPoint);
				ex = (int)((yPointToOrt(e) - bPoint2) / aPoint);
			}

			style.drawLine(g, s_x, s, ex, e);

			// The computed pixel positions are kept for later hit tests and translations.
			start2 = new Point(x1, y1);
			end2 = new Point(x2, y2);
		}
		else if(end != null
				&& start != null
				&& end2 != null
				&& start2 != null) {
			int x1 = start.x;
			int y1 = start.y;

			int x2 = end.x;
			int y2 = end.y;

			style.drawLine(g, start.x, start.y, end.x, end.y);

			// While drawing, markers show the ends and the midpoint, and the midpoint is saved for
			// translateTogether. Integer halving rounds toward zero, so x from 10 to 15 gives a
			// midpoint at 12.
			if(showMarker) {
				int mx = (x2 - x1) / 2 + x1;
				int my = (y2 - y1) / 2 + y1;
				startMarker.draw(g, x1, y1, 2, fillStyle);
				endMarker.draw(g, x2, y2, 2, fillStyle);
				midleMarker.draw(g, mx, my, 2, fillStyle);

				midle = new Point(mx, my);
			}

			// Reference comparison: the second line is skipped only when it holds the very Point
			// object of the first start.
			if(start != start2 && start2 != null) {
				x1 = start2.x;
				y1 = start2.y;
				x2 = end2.x;
				y2 = end2.y;

				style.drawLine(g, x1, y1, x2, y2);

				if(showMarker) {
					int mx = (x2 - x1) / 2 + x1;
					int my = (y2 - y1) / 2 + y1;
					startMarker.draw(g, x1, y1, 2, fillStyle);
					endMarker.draw(g, x2, y2, 2, fillStyle);

					midle2 = new Point(mx, my);

					// A segment joins the two midpoints. midle was set earlier in this same call.
					style.drawLine(g, midle.x, midle.y, midle2.x, midle2.y);
				}
			}
		}
		else if(LoggingService.getDefaultLogger().isLoggingError()) {
			LoggingService.getDefaultLogger()
					.logError(
							this,
							"Inconsitente ---> start = " + start + " end = " + end + "start2 = " + start2 + " end2 = " + end2 + " startXValue = " + startXValue + " startYValue = " + startYValue + " showMarker = " + showMarker);
		}
	}

	/**
	 * Metodo per la trasformazione del valore su Y dalla rappresentazione
	 * 
	 * grafica al sistema cartesiano.
	 * <p>
	 * @param yp -
	 *            punto nella rappresentazione grafica.
	 * @return double - valore trasformato
	 */
	protected double yPointToOrt(int yp) {
		// Turns a pixel y, which grows downward, into an ordinate that grows upward from the
		// plot's bottom edge, so slopes keep their usual sign. With a plot bottom at 400, pixel
		// 350 becomes 50, and ortToYPoint maps 50 back to 350 with the same subtraction.
		Rectangle plot = getChart().getChartArea().getPlotRect();
		Rectangle r = plot.getBounds();

		return r.getMaxY() - yp;
	}

	/**
	 * Metodo per la trasformazione del valore su Y dal sistema cartesiano
	 * alla rappresentazione grafica.
	 * 
	 * <p>
	 * @param yo -
	 *            punto nel sistema cartesiano.
	 * @return double - valore trasformato
	 */
	protected double ortToYPoint(double yo) {
		Rectangle plot = getChart().getChartArea().getPlotRect();
		Rectangle r = plot.getBounds();

		return r.getMaxY() - yo;
	}

	/**
	 * Metodo di accesso all'array dei parametri necessari alla costruzione
	 * <p>
	 * 
	 * dell'entità.
	 * <p>
	 * 
	 * @return Object[] - variabili della classe
	 */
	public Object[] getParameters() {
		// Null until all eight values and the transformer exist, that is after stopDraw or the
		// value constructor. The order follows the value constructor, with the colour as a decimal
		// RGB string and the transformer given as its ranges and fixed gap length.
		if(fillStyle != null
				&& startYValue != null && startXValue != null
				&& endYValue != null && endXValue != null
				&& startYValue2 != null && startXValue2 != null
				&& endYValue2 != null && endXValue2 != null
				&& trans != null) {
			return new Object[] { fillStyle.getStrokeColor().getRGB() + "", startYValue, startXValue, endYValue,
					endXValue, startYValue2, startXValue2, endYValue2, endXValue2, new Double(aFinal),
					new Double(bFinal), new Double(bFinal2), trans.getRanges(), new Double(trans.getFixedGapLength()),
					new Boolean(hatching), new Integer(lineWidth) };
		}

		return null;
	}

	/**
	 * Metodo per l'aggiornamento del punto iniziale della prima linea
	 * <p>
	 * 
	 * @param v - valore sulla scala non temporale.
	 */
	public void setStartValue(double v) {
		// Values of zero or below are ignored. The first start keeps its x and moves to the pixel
		// of v, and showMarker is cleared first.
		if(v > 0.0) {
			showMarker = false;
			int yp = getChart().getYScale(0).toPoint(v).y;
			Point dp = new Point(start.x, yp);
			setStartPoint(dp);
			startYValue = new Double(v);
			if(startXValue != null) {
				calcTransformed();
			}
			repaint();
		}
	}

	/**
	 * Metodo di accesso al valore su Y del punto iniziale della prima linea
	 * 
	 * <p>
	 * 
	 * @return double - valore arrotondato a due cifre decimali
	 */
	public double getStartValue() {
		double v = 0.0;
		if(startYValue != null) {
			v = startYValue.doubleValue();
		}
		else {
			// Without a stored value, y is read back from the current pixel position, so start
			// must be set.
			v = getChart().getYScale(0).toValue(start.x, start.y);
		}

		return round2Digits(v);
	}

	/**
	 * Metodo per l'aggiornamento del punto finale della prima linea
	 * <p>
	 * 
	 * @param v - valore sulla scala non temporale.
	 */
	public void setEndValue(double v) {
		if(v > 0.0) {
			showMarker = false;
			int yp = getChart().getYScale(0).toPoint(v).y;
			Point dp = new Point(end.x, yp);
			setEndPoint(dp);
			endYValue = new Double(v);
			if(startXValue != null) {
				calcTransformed();
			}
			repaint();
		}
	}

	/**
	 * Metodo di accesso al valore su Y del punto finale della prima linea
	 * <p>
	 * 
	 * @return double - valore arrotondato a due cifre decimali
	 */
	public double getEndValue() {
		double v = 0.0;
		if(endYValue != null) {
			v = endYValue.doubleValue();
		}
		else {
			v = getChart().getYScale(0).toValue(end.x, end.y);
		}

		return round2Digits(v);
	}

	protected double round2Digits(double d) {
		// Rounds half up to two decimals: 3.14159 becomes 314.159, then 314, then 3.14. -0.125
		// becomes -12.5, which Math.round takes to -12, giving -0.12.
		double temp = d * 100.0;

		long t = Math.round(temp);

		Double tD = new Double(new Long(t).doubleValue());

		temp = tD.doubleValue() / 100.0;

		return temp;
	}
}
