package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * classe EllipseLine per disegnare un'ellisse 
 */
public class EllipseLine extends IlvChartDecoration
{
	
	// coordinate del punto iniziale
	private Point start = null;
	
	// coordinate del punto finale
	private Point end = null;

	// coordinate del punto centrale allineato 
	private Point handlePoint = null;

	// valori sugli assi del punto iniziale e del punto finale
	protected Double startXValue;
	protected Double startYValue;
	protected Double endXValue;
	protected Double endYValue;
	
	// il marker del punto iniziale
	public IlvMarker startMarker; 
	// il marker del punto finale
	public IlvMarker endMarker;
	// i marker della linea
	public IlvMarker northMarker;
	public IlvMarker southMarker;
	public IlvMarker eastMarker;
	public IlvMarker westMarker;
	
	// definisce lo stale della linea
	private IlvStyle fillStyle;

	// definisce lo stile del rettangolo che seleziona
	private IlvStyle rectStyle;
	// vero se si sta disegnando FORSE NON SERVE
	protected boolean showMarker = true;
	
	// vero se la linea dell'ellisse e' tratteggiata
	protected boolean hatching = false;

	protected int lineWidth = 1;
	
	// copia il rifino del chart
	protected IlvChart mainChart;
	/** 
	 * Costruttore con il colore
	 */
	public EllipseLine(Paint fillPaint, IlvChart main)
	{
		fillStyle = new IlvStyle(fillPaint, fillPaint);
		mainChart = main;
		float dash1[] = { 3.0f };
		// Dashed outline 3 px on and 3 px off. Used only for the selection rectangle shown while
		// drawing.
		BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);		
		rectStyle = new IlvStyle(dashed, fillPaint,fillPaint);
		
		startMarker = IlvMarkerFactory.getSquareMarker();
		endMarker   = IlvMarkerFactory.getSquareMarker();
		
		northMarker = IlvMarkerFactory.getDiamondMarker();
		southMarker = IlvMarkerFactory.getDiamondMarker();
		eastMarker = IlvMarkerFactory.getDiamondMarker();
		westMarker = IlvMarkerFactory.getDiamondMarker();
	}

	/** 
	 * Costruttore con il colore
	 */
	public EllipseLine(Paint fillPaint, Double startY, Double startX, Double endY, Double endX, boolean isHatching, int width, IlvChart main) 
	{		
		mainChart = main;
		float dash1[] = { 3.0f };
		BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);		
		rectStyle = new IlvStyle(dashed, fillPaint,fillPaint);
		
		startMarker = IlvMarkerFactory.getSquareMarker();
		endMarker   = IlvMarkerFactory.getSquareMarker();
		
		northMarker = IlvMarkerFactory.getDiamondMarker();
		southMarker = IlvMarkerFactory.getDiamondMarker();
		eastMarker = IlvMarkerFactory.getDiamondMarker();
		westMarker = IlvMarkerFactory.getDiamondMarker();

		
		// Built from axis values, so the ellipse starts in value mode. Pixel points are computed
		// on the next draw.
		showMarker = false;
		startYValue = startY;
		startXValue = startX;
		endYValue   = endY;
		endXValue   = endX;
		
		hatching =isHatching;
		
		lineWidth = width;
		
		if(isHatching)
			{
				// Dashes 5 px long with 5 px gaps, drawn at the chosen line width.
				float dash[] = { 5.0f };
				BasicStroke dashed2 = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);		
				fillStyle = new IlvStyle(dashed2, fillPaint, fillPaint);
			}
		else
			fillStyle = new IlvStyle(width, fillPaint);
	}
	/**
	 * setta il punto iniziale di disegno ed eventualente lo visualizza.
	 */
	public void setStartPoint(Point point)
	{
		// Passing null hides the decoration but keeps the end point.
		if(point == start) // e' la stessa non fare nul
			return;
		
		Point oldStart = start;

		if(point != null)
		{
			start = point; // registra il nuovo punto
		}
		else
		{
			// nasconde il disegno
			setVisible(false);
			start = point; // registra il nuovo punto
		}
	}

	/**
	 * setta il punto finale di disegno ed eventualente lo visualizza.
	 */
	public void setEndPoint(Point point)
	{
		if(point == end) // e' la stessa non fare nul
			return;

		Point oldEnd = end;

		if(point != null)
		{
			end = point; // registra il nuovo punto

			// Becomes visible only when the end point is set for the first time. Later moves do
			// not change visibility.
			if(oldEnd  == null)
				setVisible(true);		
		}
		else
		{
			// nasconde il disegno
			setVisible(false);
			end = point; // registra il nuovo punto
		}		
	}

	/**
	 * sposta i punti iniziale e finale.
	 */
	public void translate(Point point, int deltax, int deltay)
	{
		// Only point is tested for null. start and end must already be set.
		if(point != null)
		{
			start = new Point (start.x+deltax, start.y+deltay);
			end = new Point (end.x+deltax, end.y+deltay);
		}
	}
	
	// restituisce il punto iniziale
	public Point getStartPoint()
	{
		return start;
	}

	// restituisce il punto finale
	public Point getEndPoint()
	{
		return end;
	}
	//colora l'ellise
	public void setColor(Color color)
	{
		
		fillStyle = new IlvStyle(color, color);

		float dash1[] = { 3.0f };
		BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);	
		// The selection rectangle is rebuilt as well, so it matches the new color.
		rectStyle = new IlvStyle(dashed, color,color);
		
		if(hatching)
		{
			float dash[] = { 5.0f };
			BasicStroke dashed2 = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);		
			fillStyle = new IlvStyle(dashed2, color, color);
		}
		else
			fillStyle = new IlvStyle(lineWidth, color);
	}
	
	//restituisce il colore dell'ellisse
	
	public Color getColor()
	{
		return fillStyle.getStrokeColor();
	}
	
	public void setHatching(boolean isHatching)
	{
		hatching = isHatching;
		
		if(hatching)
		{
			float dash[] = { 5.0f };
			BasicStroke dashed2 = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);		
			// Keeps the current stroke color and changes only the dash pattern.
			fillStyle = new IlvStyle(dashed2, fillStyle.getStrokeColor(),fillStyle.getStrokeColor());
		}
		else
			fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
		
	}
	
	public boolean getHatching()
	{
		return hatching;
	}
	
	/**
	 * setta lo spessore della linea (compreso tra 1 e 4)
	 */
	public void setLineWidth(int w) throws IllegalArgumentException
	{
		// Accepts only 1 to 4, the range given in the BeanInfo error message.
		if(w <=0 || w>=5)
			throw new IllegalArgumentException();
		
		lineWidth = w;
		
		if(hatching)
		{
			float dash[] = { 5.0f };
			BasicStroke dashed2 = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);		
			fillStyle = new IlvStyle(dashed2, fillStyle.getStrokeColor(),fillStyle.getStrokeColor());
		}
		else
			fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());

	}
	
	/* restituisce lo spessore della linea */
	
	public int getLineWidth()
	{
		return lineWidth;
	}
	
	/**
	 * riprende il disegno 
	 */
	public void restartDraw()
	{
		showMarker = true;
		repaint();
	}
	
	/**
	 * ferma il disegno 
	 */
	public void stopDraw()
	{
		// Ends pixel mode. The pixel points are turned into axis values, so the ellipse follows
		// later scrolling and zooming. start and end must not be null.
		showMarker = false;

		startXValue = new Double (mainChart.getXScale().toValue(start.x, start.y));
		endXValue   = new Double (mainChart.getXScale().toValue(end.x, end.y));
		startYValue   = new Double (getChart().getYScale(0).toValue(start.x, start.y));
		endYValue     = new Double (getChart().getYScale(0).toValue(end.x, end.y));
		
		repaint();
	}
	
	/** 
	 * setta l'handle point 
	 */
	public void setHandlePoint(Point p)
	{
		handlePoint = p;
	}
	
	/** 
	 * restituisce l'handle point 
	 */
	public Point getHandlePoint()
	{
		return handlePoint;
	}
	
	/** 
	 * return true se il point di interesse e' contenuto dalla linea. 
	 */
	public boolean isOver(Point p)
	{
		// controlla l'inizio e la finie della linea
		if(end == null || start == null)
			return false;
		
		// In value mode, start and end are recomputed from the axis values before the hit test, so
		// this method changes them.
		if(!showMarker)
		{ 
			int xs = mainChart.getXScale().toPoint(startXValue).x;
			int ys = getChart().getYScale(0).toPoint(startYValue).y;
			
			int xe = mainChart.getXScale().toPoint(endXValue).x;
			int ye = getChart().getYScale(0).toPoint(endYValue).y;
			
			start = new Point(xs,ys);
			end = new Point(xe,ye);
		}
		
		// calcola le coordinate del rettangolo 
		int xs = Math.min(end.x, start.x);
		int ys = Math.min(start.y, end.y);
		int w = Math.abs(end.x - start.x);
		int h = Math.abs(end.y - start.y);
		
		int halfw = w / 2;
		int halfh = h / 2;
		
		// controll se si trova sui marker
		if(p.x >= xs+halfw-5 && p.x <= xs+halfw+5)
		{
			if((p.y >= ys-5 && p.y <= ys+5) ||
				(p.y >= ys+h-5 && p.y <= ys+h+5))
					return true;
			else
				return false;
		}
		
		if(p.y >= ys+halfh-5 && p.y <= ys+halfh+5)
		{
			if((p.x >= xs-5 && p.x <= xs+5) ||
				(p.x >= xs+w-5 && p.x <= xs+w+5))
					return true;
			else
				return false;
		}
				
		return false;
	}
	
	/** 
	 * disegna l'ellisse 
	 */
	public void draw(Graphics g)
	{
				
		IlvChart chart = getChart();
		
		// controlla l'inizio e la fine della linea
		if(chart == null && (start == null || end == null))
			return;
		
		IlvStyle style = fillStyle;
		
		// Value mode: pixel positions are computed again from the axis values on every paint.
		if(!showMarker && startXValue!=null && startYValue!=null && endXValue!=null && endYValue !=null)
		{
			
			// ottiene l'area del grafico
			Rectangle dataRect = getChart().getChartArea().getPlotRect();
			Rectangle r = dataRect.getBounds();
			
			int x1 = mainChart.getXScale().toPoint(startXValue).x;
			int y1 = getChart().getYScale(0).toPoint(startYValue).y;
			
			int x2 = mainChart.getXScale().toPoint(endXValue).x;
			int y2 = getChart().getYScale(0).toPoint(endYValue).y;
			
			
			// limita il disegno all'area del grafico
			Point p = r.getLocation();
			final double hD = r.getHeight(); // current height of the plot area
			final double wD = r.getWidth(); // current width of the plot area
			
			Shape oldClip = g.getClip();
			// Clips to the plot area so an ellipse scrolled partly out of view does not paint over
			// the axes. The old clip is restored after the oval is drawn.
			g.setClip(p.x,p.y,(int) wD, (int)hD);

			
			// calcola le coordinate del rettangolo 
			int xs = Math.min(x1, x2);
			int ys = Math.min(y1, y2);
			int w = Math.abs(x2 - x1);
			int h = Math.abs(y2 - y1);
			
			// Keeps the pixel points in step with the axes so isOver and translate use the current
			// position.
			start = new Point(x1,y1);
			end = new Point(x2,y2);
			
			style.drawOval(g, xs, ys, w, h);
			g.setClip(oldClip);
		}
		else if(end != null && start != null)
		{
			
			// calcola le coordinate del rettangolo 
			int xs = Math.min(end.x, start.x);
			int ys = Math.min(start.y, end.y);
			int w = Math.abs(end.x - start.x);
			int h = Math.abs(end.y - start.y);
			
			// disegna il rettangolo di selezione
			rectStyle.drawRect(g, xs, ys, w, h);
			
			// Pixel mode while drawing: square markers at the two corners and diamond markers at
			// the edge midpoints.
			if(showMarker)
			{
				startMarker.draw(g, start.x, start.y, 2, fillStyle);
				endMarker.draw(g, end.x, end.y, 2, fillStyle); 
				
				int halfw = w / 2;
				int halfh = h / 2;
				
				Point handlePoint = new Point(xs+halfw,ys);
				
				northMarker.draw(g, xs+halfw, ys, 3, fillStyle);
				southMarker.draw(g, xs+halfw, ys+h, 3, fillStyle);
				westMarker.draw(g, xs, ys+halfh, 3, fillStyle);
				eastMarker.draw(g, xs+w, ys+halfh, 3, fillStyle);
			}
			
			
			// disegna l'ellisse
			style.drawOval(g, xs, ys, w, h);
		}
		else if(LoggingService.getDefaultLogger().isLoggingError())
			LoggingService.getDefaultLogger().logError(this,"Inconsitente ---> start = "+start+" end = " +end+" startXValue = "+startXValue+" startYValue = "+startYValue+" showMarker = "+showMarker);
	
	}
	
	/**
	 * Restituisce i parametri per storicizzare/ripristinare la decorazione
	 */
	public Object[] getParameters()
	{
		// Returns null until all four axis values exist, for example before stopDraw has run.
		if(fillStyle == null || startYValue == null || startXValue==null || endYValue==null || endXValue==null)
			return null;
		// The element order matches the arguments of the second constructor: color RGB as text,
		// start Y, start X, end Y, end X, hatching, width.
		return new Object[]{""+fillStyle.getStrokeColor().getRGB(),startYValue,startXValue,endYValue,endXValue,new Boolean(hatching),new Integer(lineWidth)};
	}
	
	/**
	 * Setta il valore iniziale.
	 */
	public void setStartValue(double value)
	{
		// Values of zero or below are ignored without notice. Only the Y value changes, and the
		// ellipse switches to value mode.
		if(value > 0)
		{
			showMarker = false;
			startYValue = new Double(value);
			repaint();
		}
		
		
	}
	/**
	 * Restituisce il valore iniziale.
	 */
	public double getStartValue()
	{
		return round2Digits(startYValue);
	}
	/**
	 * Setta il valore finale.
	 */
	public void setEndValue(double value)
	{
		if(value > 0)
		{
			showMarker = false;
			endYValue = new Double(value);
			repaint();
		}
	}
	/**
	 * Restituisce il valore finale.
	 */
	public double getEndValue()
	{
		return round2Digits(endYValue);
	}
	
	protected double round2Digits(Double value)
	{
		// value must not be null, because unboxing it would throw NullPointerException. Example:
		// 12.345 gives 1234.5, which rounds to 1235 and returns 12.35.
		double temp = ((double)value) * 100;
		long t = Math.round(temp);
		temp = new Double(new Long(t).doubleValue()) / 100.0;
		return temp;
	}
}
