/*
 * Lets the user draw, select, move, copy, delete and persist ChanelLines decorations on a chart.
 * The one decoration being drawn or selected is held in line; finished ones sit in THlines.
 * Selecting takes a decoration out of THlines into line, and deselecting puts it back. A mouse
 * press picks a single mode by setting one flag (draw, or move a handle or line body), drags apply
 * that mode, and a release clears every flag. getParameters and setParameters round-trip the
 * decorations in THlines through a Hashtable keyed by interactor name, CHART_POSTFIX and chart
 * index.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.ChanelLines;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

public class ChanelInteractor extends DecorationInteractor 
{	
	public static String CHANEL_NAME = "CHANEL_LINES";
	
	/**
	 * Finished decorations that are not selected; a selected decoration is removed from here while
	 * it sits in line.
	 */
	protected Vector THlines;
	/**
	 * Decoration being drawn or selected, or null when there is none; the mouse, key and copy
	 * handlers act only on this one.
	 */
	ChanelLines line;
	/**
	 * True from the press that creates a new decoration until the release; while true, drags move
	 * only its end point.
	 */
	boolean draw = false;
	/**
	 * Move-mode flags: a press sets at most one of them through its else-if chain, and the drag
	 * handler tests them in the same order.
	 */
	boolean moveStart = false, moveStart2 = false;
	boolean moveEnd = false, moveEnd2 = false;
	boolean moveMidle = false, moveMidle2 = false, moveTogether = false;
	protected Color lineColor;
	protected Frame ownerFrame;
	protected FramedChart framedChart;
	protected Color bgColor;
	private static final Logger log = LoggingService.getDefaultLogger();

	public ChanelInteractor(Color color, FramedChart framedChart)
	{
		// The three masks are distinct bits, so adding them gives the same result as OR-ing them.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK + AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK);
		line = null;
		THlines = new Vector();
		this.framedChart = framedChart;
		ownerFrame = framedChart.getApplicationFrame();
		bgColor = framedChart.getConfBackgroundColor();
		lineColor = color;
	}

	public String getInteractorName()
	{
		return CHANEL_NAME;
	}
		
	public boolean isHandling(int x, int y) 
	{
		return true;
	}

	/**
	 * stopDraw runs first so the current selection is returned to THlines before the given
	 * decoration is taken out of it; a decoration not found in THlines is not selected.
	 */
	public void activeLine(IlvChartDecoration decoration) 
	{
		if (decoration != null && decoration instanceof ChanelLines)
		{
			stopDraw();
			if (THlines.contains(decoration))
			{
				THlines.remove(decoration);
				line = (ChanelLines)decoration;
				line.restartDraw();
			}
		}
	}
	
	public void processMouseEvent(MouseEvent evt) 
	{
		switch(evt.getID()) 
		{
			case MouseEvent.MOUSE_PRESSED:
				// A press on a visible selection either opens its property editor (double click)
				// or hit-tests its handles; otherwise the press looks for a stored decoration to
				// select.
				if (line != null && line.isVisible()) 
				{
					// Double click opens the property editor for the selection and then deselects
					// it.
					if (evt.getClickCount() == 2) 
					{
						PropertyBeanContainer.showContainter(ownerFrame, framedChart, line, CHANEL_NAME, bgColor);
						stopDraw();
						break;
					}
					// Each handle is hit inside a 7x7 pixel box, 3 pixels either side: with start
					// at (100,50), a press at (103,47) hits and one at (104,50) misses. Handles
					// are tested in order (start, end, start2, end2, middle), so where boxes
					// overlap the earlier one wins.
					double x = evt.getX(), y = evt.getY();
					if (x >= line.getStart().x - 3 && x <= line.getStart().x + 3 && y >= line.getStart().y - 3 && y <= line.getStart().y + 3) 
					{
						line.setStartPoint(evt.getPoint());
						line.repaint();
						moveStart = true;
					} else if (x >= line.getEnd().x - 3 && x <= line.getEnd().x + 3 && y >= line.getEnd().y - 3 && y <= line.getEnd().y + 3) 
					{
						line.setEndPoint(evt.getPoint());
						line.repaint();
						moveEnd = true;
					} else if (x >= line.getStart2().x - 3 && x <= line.getStart2().x + 3 && y >= line.getStart2().y - 3 && y <= line.getStart2().y + 3) 
					{
						line.setStartPoint2(evt.getPoint());
						line.repaint();
						moveStart2 = true;
					} else if (x >= line.getEnd2().x - 3 && x <= line.getEnd2().x + 3 && y >= line.getEnd2().y - 3 && y <= line.getEnd2().y + 3) 
					{
						line.setEndPoint2(evt.getPoint());
						line.repaint();
						moveEnd2 = true;
					} else if (x >= line.getMidle().x - 3 && x <= line.getMidle().x + 3 && y >= line.getMidle().y - 3 && y <= line.getMidle().y + 3) 
					{
						// No point is stored for the middle marker; the drag handler measures from
						// getMidle each time.
						line.repaint();
						moveTogether = true;
					} else if (line.isOver1(evt.getPoint())) 
					{
						// Records where the first line's body was grabbed, so each drag can move
						// it by the offset from this point.
						line.setHandlePoint(evt.getPoint());
						moveMidle = true;
					} else if (line.isOver2(evt.getPoint())) 
					{
						line.setHandlePoint2(evt.getPoint());
						moveMidle2 = true;
					} else 
					{
						// Press outside the selection's handles and bodies: the selection goes
						// back to THlines and every mode ends; this press does not select anything
						// else.
						THlines.add(line);
						line.stopDraw();
						line.setHandlePoint(null);
						line.setHandlePoint2(null);
						line = null;
						moveStart = false;moveStart2 = false;
						moveEnd = false;moveEnd2 = false;
						moveMidle = false;moveMidle2 = false;
						moveTogether = false;
						setCursor(Cursor.getDefaultCursor());
					}
				} else 
				{
					// Reached with no selection or a hidden one; the first stored decoration under
					// the point, lowest index first, is selected.
					Point p = evt.getPoint();
					int j = -1;
					for (int i = 0; i < THlines.size(); i++) 
					{						
						if (((ChanelLines)THlines.elementAt(i)).isOver(p)) 
						{							
							j = i;
							break;
						}
					}
					if (j == -1) 
					{
						// Nothing under the point: a new decoration is started at the press point,
						// and its end follows the drag.
						line = createTrendLine();
						line.setStartPoint(evt.getPoint());
						draw = true;
					} else 
					{
						ChanelLines l = (ChanelLines) THlines.elementAt(j);
						THlines.remove(j);
						// A line that reaches this branch is non-null only when it is not visible;
						// it is put back into THlines before the hit one replaces it.
						if (line != null) THlines.add(line);
						line = l;
						line.restartDraw();
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				// Release ends drawing and every move mode but keeps the selection.
				draw = false;
				moveStart = false;
				moveStart2 = false;
				moveEnd = false;
				moveEnd2 = false;
				moveMidle = false;
				moveMidle2 = false;
				moveTogether = false;
				break;
			// Clicks do nothing here because all selection and mode changes happen on press.
			case MouseEvent.MOUSE_CLICKED:
				break;
		}
	}

	public void processMouseMotionEvent(MouseEvent evt) 
	{
		if (line != null) 
		{
			if (evt.getID() == MouseEvent.MOUSE_DRAGGED && draw) 
			{
				line.setEndPoint(evt.getPoint());
				line.repaint();
			} else if (evt.getID() == MouseEvent.MOUSE_DRAGGED && (moveStart || moveStart2 || moveEnd || moveEnd2 || moveMidle || moveMidle2 || moveTogether)) 
			{
				if (moveStart) 
				{
					line.setStartPoint(evt.getPoint());
					line.repaint();
				} else if (moveStart2) 
				{
					line.setStartPoint2(evt.getPoint());
					line.repaint();
				} else if (moveEnd) 
				{
					line.setEndPoint(evt.getPoint());
					line.repaint();
				} else if (moveEnd2) 
				{
					line.setEndPoint2(evt.getPoint());
					line.repaint();
				} else if (moveMidle) 
				{
					// The offset is taken from the last handle point, and the handle is updated
					// after translating so each drag moves by the step since the previous event:
					// handle (50,60), cursor (55,58) gives a (5,-2) move and a new handle of
					// (55,58).
					int deltax = evt.getPoint().x - ((Point)line.getHandlePoint()).x;
					int deltay = evt.getPoint().y - ((Point)line.getHandlePoint()).y;
					line.translate(evt.getPoint(), deltax, deltay);
					line.setHandlePoint(evt.getPoint());
					line.repaint();
				} else if (moveMidle2) 
				{
					int deltax = evt.getPoint().x - ((Point)line.getHandlePoint2()).x;
					int deltay = evt.getPoint().y - ((Point)line.getHandlePoint2()).y;
					line.translate2(evt.getPoint(), deltax, deltay);
					line.setHandlePoint2(evt.getPoint());
					line.repaint();
				} else if (moveTogether) 
				{
					// The offset is measured from the current middle marker, so the marker jumps
					// to the cursor and both lines move with it.
					int deltax = evt.getPoint().x - line.getMidle().x;
					int deltay = evt.getPoint().y - line.getMidle().y;
					line.translateTogether(deltax, deltay);
					line.repaint();
				}
			} else if (line != null && line.isVisible()) 
			{
				// Hover feedback is given only while not drawing: a crosshair over a handle box, a
				// hand over a body, the default cursor elsewhere.
				if (evt.getID() == MouseEvent.MOUSE_MOVED && !draw) 
				{
					double x = evt.getX(), y = evt.getY();
					if((x >= line.getStart().x - 3 && x <= line.getStart().x + 3 && y >= line.getStart().y - 3 && y <= line.getStart().y + 3) ||
						(x >= line.getEnd().x - 3 && x <= line.getEnd().x + 3 && y >= line.getEnd().y - 3 && y <= line.getEnd().y + 3) ||
						(x >= line.getStart2().x - 3 && x <= line.getStart2().x + 3 && y >= line.getStart2().y - 3 && y <= line.getStart2().y + 3) ||
						(x >= line.getEnd2().x - 3 && x <= line.getEnd2().x + 3 && y >= line.getEnd2().y - 3 && y <= line.getEnd2().y + 3) ||
						(x >= line.getMidle().x - 3 && x <= line.getMidle().x + 3 && y >= line.getMidle().y - 3 && y <= line.getMidle().y + 3)) 
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					} else if (line.isOver(evt.getPoint())) 
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					} else 
					{
						setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		}
	}
	
	public void processKeyEvent(KeyEvent evt) 
	{
		// Delete and Escape both remove the selection; the key is consumed even when nothing is
		// selected.
		if(evt.getID() == KeyEvent.KEY_PRESSED && (evt.getKeyCode() ==  KeyEvent.VK_DELETE || evt.getKeyCode() ==  KeyEvent.VK_ESCAPE))
		{
			if(line != null && line.isVisible()) 
			{
				draw = false;
				line.setVisible(false);
				THlines.remove(line);
				getChart().removeDecoration(line);
				line = null;
				setCursor(Cursor.getDefaultCursor());
			}
			evt.consume();
		} else if (evt.getID() == KeyEvent.KEY_PRESSED && (evt.getKeyCode() == KeyEvent.VK_C) && (evt.getModifiers() == KeyEvent.CTRL_MASK))
		{
			copySelection();
			evt.consume();
		}
	}

	/**
	 * Creates a decoration bound to the main chart but added to this interactor's chart, with draw
	 * order 4, and hidden.
	 */
	protected ChanelLines createTrendLine() 
	{
		ChanelLines chanel = new ChanelLines(lineColor, framedChart.getMainChart());
		chanel.setDrawOrder(4);
		chanel.setVisible(false);
		getChart().addDecoration(chanel);
		return chanel;
	}

	/**
	 * Builds a copy 6 pixels above the original on every point: a start at (100,50) is copied to
	 * (100,44). Color, hatching and line width are carried over, and the copy is made visible.
	 */
	protected ChanelLines copyTrendLine(ChanelLines cl) 
	{
		ChanelLines chanel = new ChanelLines(cl.getColor(), framedChart.getMainChart());
		chanel.setDrawOrder(4);
		chanel.setVisible(false);
		getChart().addDecoration(chanel);
		Point sp = cl.getStart();
		chanel.setStartPoint(new Point(sp.x, sp.y - 6));
		Point ep = cl.getEnd();
		chanel.setEndPoint(new Point(ep.x, ep.y - 6));
		Point sp2 = cl.getStart2();
		Point ep2 = cl.getEnd2();
		chanel.copyTranslate2(new Point(sp2.x, sp2.y - 6),new Point(ep2.x, ep2.y - 6));
		chanel.setHatching(cl.getHatching());
		chanel.setLineWidth(cl.getLineWidth());
		chanel.setVisible(true);
		return chanel;
	}

	/**
	 * Deselects: a line with no start or end is removed from the chart instead of being stored,
	 * and one with both goes back to THlines with its first handle cleared.
	 */
	public void stopDraw() 
	{
		try 
		{
			if (line != null) 
			{
				if (line.getStart() == null || line.getEnd() == null) 
				{
					getChart().removeDecoration(line);
				} else 
				{
					THlines.add(line);
					line.stopDraw();
					line.setHandlePoint(null);
				}
				line = null;
				moveStart = false; moveStart2 = false;
				moveEnd = false; moveEnd2 = false;
				moveMidle = false; moveMidle2 = false;
				moveTogether = false;
			}
			setCursor(Cursor.getDefaultCursor());
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * eraseSelection removes the selection from this interactor's chart, while the stored
	 * decorations are removed from the chart passed in.
	 */
	public void eraseAll(IlvChart chart) 
	{
		eraseSelection();
		for(int i = 0; i < THlines.size(); i++)
		{
			ChanelLines decoration = (ChanelLines)THlines.elementAt(i);
			decoration.setVisible(false);
			chart.removeDecoration(decoration);
		}
		THlines.clear();
	}
	
	public void eraseSelection()
	{
		// Only a visible selection is removed; a hidden line stays in line.
		if(line != null && line.isVisible()) 
		{
			draw = false;
			line.setVisible(false);
			THlines.remove(line);
			getChart().removeDecoration(line);
			line = null;
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * The original is stored as finished and the copy becomes the new selection, so pressing
	 * Ctrl+C again copies the copy, stacking each one 6 pixels higher than the last.
	 */
	public void copySelection()
	{
		if(line != null && line.isVisible()) 
		{
			draw = false;
			THlines.add(line);
			line.stopDraw();
			draw = false;
			moveStart = false; moveStart2 = false;
			moveEnd = false; moveEnd2 = false;
			moveMidle = false; moveMidle2 = false;
			moveTogether = false;
			line = copyTrendLine(line);
			line.repaint();
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * lineColor applies to decorations created later; of the existing ones, only a visible
	 * selection is recolored.
	 */
	public void setColor(Color color) 
	{
		lineColor = color;
		if(line != null && line.isVisible()) 
		{
			line.setColor(color);
			line.repaint();
		}
	}	
	
	public IlvChartDecoration getSelectedDecoration() 
	{
		if (line!= null && line.isVisible()) return line;
		return null;
	}
	
	public Vector getDecorations()
	{
		return THlines;
	}
	
	/**
	 * Only stored decorations are checked, the first match winning; the selection held in line is
	 * not.
	 */
	public IlvChartDecoration isOver(Point p) 
	{
		for (int i= 0; i < THlines.size(); i++) 
		{
			ChanelLines l = ((ChanelLines)THlines.elementAt(i));
			if(l.isOver(p)) return l;
		}
		return null;
	}
	
	/**
	 * Decorations whose getParameters returns null are skipped. The key for chart index 2 is
	 * "CHANEL_LINES_CHAR_2", and any earlier entry under that key is replaced.
	 */
	public Hashtable getParameters(Hashtable hashtable, int chartIndex) 
	{
		Vector v = new Vector();
		for(int i = 0; i < THlines.size(); i++)
		{
			Object[] p = ((ChanelLines)THlines.get(i)).getParameters();
			if(p != null) v.addElement(p);
		}
		Object[] params = new Object[v.size()];
		for(int i = 0; i < v.size(); i++) 
		{			
			params[i] = v.elementAt(i);
		}
		String key = getInteractorName() + CHART_POSTFIX + chartIndex;
		System.out.println("key = " + key);
		hashtable.put(key, params);
		return hashtable;
	}
	
	/**
	 * Each entry is matched by length: 16 values with hatching and line width; 14 values with
	 * hatching false and width 1; otherwise at least 9 values with no axis transformer. An entry
	 * of length 16 or 14 with a null past index 8 falls through to the last branch, and entries
	 * matching none are skipped. Every rebuilt decoration is added hidden to THlines and to the
	 * given chart.
	 */
	public void setParameters(Object value, IlvChart chart) 
	{

		if (value != null && value instanceof Object[]) 
		{
			Object[] array = (Object[]) value;
			for(int i = 0; i < array.length; i++)
			{
				Object[] params = (Object[]) array[i];
				Boolean hatching;
				Integer lineWidth;
				
				if (params != null && params.length == 16 && params[0] != null && 
					params[1] != null && params[2] != null && params[3] != null && params[4] != null && 
					params[5] != null && params[6] != null && params[7] != null && params[8] != null && 
					params[9] != null && params[10] != null && params[11] != null && params[12] != null && 
					params[13] != null && params[14] != null && params[15] != null) 
				{
					// The color is stored as a decimal string; "-65536" parses to 0xFFFF0000, and
					// new Color(int) keeps only the low 24 bits, giving red.
					int rgb = Integer.parseInt((String) params[0]);
					BusinessTimeAxisTransformer trans = null;
					try
					{
						trans = new BusinessTimeAxisTransformer((double[])params[12], (Double)params[13]);
					}
					catch(IlvAxisTransformerException e)
					{
						// On failure trans stays null, and the decoration is still built with a
						// null transformer.
						log.logError(this, "Bad setting property for BusinessTimeAxisTransformer in ChanelInteractor: " + e);
					}
					hatching = (Boolean)params[14];
					lineWidth = (Integer) params[15];

					ChanelLines chanelLines = new ChanelLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3],
											(Double) params[4], (Double) params[5], (Double) params[6], 
											(Double) params[7], (Double) params[8], (Double) params[9], (Double) params[10],
											(Double) params[11], trans, hatching.booleanValue(), lineWidth.intValue(), framedChart.getMainChart());
					chanelLines.setDrawOrder(4);
					THlines.add(chanelLines);
					chanelLines.setVisible(false);
					chart.addDecoration(chanelLines);
				}
				else if (params != null && params.length == 14 && params[0] != null && 
					params[1] != null && params[2] != null && params[3] != null && params[4] != null && 
					params[5] != null && params[6] != null && params[7] != null && params[8] != null && 
					params[9] != null && params[10] != null && params[11] != null && params[12] != null && 
					params[13] != null) 
				{
					int rgb = Integer.parseInt((String) params[0]);
					BusinessTimeAxisTransformer trans = null;
					try
					{
						trans = new BusinessTimeAxisTransformer((double[])params[12], (Double)params[13]);
					}
					catch(IlvAxisTransformerException e)
					{
						log.logError(this, "Bad setting property for BusinessTimeAxisTransformer in ChanelInteractor: " + e);
					}
					ChanelLines chanelLines = new ChanelLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3],
											(Double) params[4], (Double) params[5], (Double) params[6], 
											(Double) params[7], (Double) params[8], (Double) params[9], (Double) params[10],
											(Double) params[11], trans, false, 1, framedChart.getMainChart());
					chanelLines.setDrawOrder(4);
					THlines.add(chanelLines);
					chanelLines.setVisible(false);
					chart.addDecoration(chanelLines);
				}
				else if (params != null && params.length >= 9 && params[0] != null && 
					params[1] != null && params[2] != null && params[3] != null && params[4] != null && 
					params[5] != null && params[6] != null && params[7] != null && params[8] != null) 
				{
					int rgb = Integer.parseInt((String) params[0]);
					ChanelLines chanelLines = new ChanelLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3],
											(Double) params[4], (Double) params[5], (Double) params[6], (Double) params[7],
											(Double) params[8], null, null, null, null, false, 1, framedChart.getMainChart());
					chanelLines.setDrawOrder(4);
					THlines.add(chanelLines);
					chanelLines.setVisible(false);
					chart.addDecoration(chanelLines);
				}
			}
		}
	}
}
