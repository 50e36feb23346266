/*
 * Lets the user draw, select, drag, copy, delete and save horizontal line decorations on a chart.
 * One line at a time can be the current line, held in line, while released lines are kept in
 * THlines; a line moves between the two as it is selected or released. Mouse presses choose,
 * create or release the current line, drags move it while draw or move is set, and key presses
 * delete it or copy it with Ctrl+C. getParameters and setParameters turn the stored lines into one
 * parameter array per line, under a key ending in the chart index, and back again.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.decorations.HorizontalLine;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

public class HorizontalLineInteractor extends DecorationInteractor {
	
	/**
	 * Returned by getInteractorName, so it prefixes the key that getParameters stores under, and
	 * it is passed to the property dialog on a double-click.
	 */
	public static String HORIZONTAL_LINE_NAME = "HORIZONTAL_LINE"; 
	
	// Set of draw lines
	protected Vector THlines;

	/**
	 * The current line, or null when none is selected; while current it is kept out of THlines and
	 * is added back when released.
	 */
	HorizontalLine line;
	/**
	 * A press that creates a line sets draw, and a press on the current line sets move; either
	 * lets a drag reposition the line, and a mouse release clears both.
	 */
	boolean draw = false;
	boolean move = false;
	protected Color lineColor;

	protected Frame ownerFrame;
	protected Component component;  
	protected Color bgColor;
	protected DecimalFormat decimalFormat;
	
	public HorizontalLineInteractor(Color color, DecimalFormat df, 
			Frame owner, Component comp, Color background ) {
		// Without enabling these event types the process*Event overrides below would not receive
		// key, button or motion events.
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		line = null;
		THlines = new Vector();
		decimalFormat = df;
		lineColor = color;
		bgColor = background;
		ownerFrame = owner; 
		component = comp;  

	}
	
	public String getInteractorName() {
		return HORIZONTAL_LINE_NAME;
	}
	
	public boolean isHandling(int x, int y) {
		return true;
	}

	/**
	 * @see DecorationInteractor#activeLine(IlvChartDecoration)
	 */
	public void activeLine(IlvChartDecoration decoration) {
		// Releases any current line first (stopDraw puts it back in THlines), then makes the given
		// line current only if it is one of this interactor's stored lines; a foreign line leaves
		// nothing selected.
		if ((decoration != null) && 
			(decoration instanceof HorizontalLine)) {
			stopDraw();
			if (THlines.contains( decoration )) {
				THlines.remove( decoration);
				line = (HorizontalLine)decoration;
				line.restartDraw();
			}
		}
	}
	
	public void processMouseEvent(MouseEvent evt) {
		int j = -1;
		switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if ((line != null) && (line.isVisible())) {
					// A double-click opens the property dialog for the current line and then
					// releases it into THlines.
					if (evt.getClickCount() == 2) {
						PropertyBeanContainer.showContainter(ownerFrame,
								component, line, HORIZONTAL_LINE_NAME, bgColor);
						stopDraw();
						break;
					}
					// A press on the current line starts a move: deltay plus the old Y gives back
					// the pointer Y, e.g. old Y 120 and a press at y 125 give deltay 5 and a new
					// point at y 125.
					if (line.isOver(evt.getPoint())) {
						Double YPoint = line.getYPoint();
						double deltay = 
							evt.getPoint().y - YPoint.doubleValue();
						line.setPoint(new Point(
								evt.getPoint().x, (int) (deltay +
								YPoint.doubleValue())));
						line.repaint();
						move = true;
						break;
					}
					else {
						// A press off the current line only deselects it; no new line is started
						// by this press.
						THlines.add (line);
						line.stopDraw();
						line = null;
						move = false;
						setCursor(Cursor.getDefaultCursor());
					}
				}
				else {
					// No visible current line: the first stored line under the pointer, in THlines
					// order, is chosen.
					Point p = evt.getPoint(); 
					for (int i=0; i<THlines.size(); i++) {
						if ( ((HorizontalLine)THlines.elementAt(i)).isOver(p) ) {
							j = i;
							break;
						}
					}
					if ( j == -1) {
						// Nothing was hit, so a hidden current line is stored and a new line
						// starts at the pressed point; the drags that follow move it because draw
						// is set.
						if (line != null) THlines.add(line);
						line = createTrendLine();
						line.setPoint(evt.getPoint());
						draw = true;
					}
					else {
						// A stored line was hit: it leaves THlines, any previous current line is
						// stored, and editing resumes on the hit line.
						HorizontalLine l = (HorizontalLine)THlines.elementAt(j);
						THlines.remove(j);
						if (line != null) THlines.add(line);
						line = l;
						line.restartDraw();
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				draw = false;
				move = false;
				break;
		}		
	}
	
	/**
	 * Stores and releases the current line and resets the cursor; any exception is printed and not
	 * rethrown to callers such as activeLine.
	 */
	public void stopDraw() {
		try {
			if (line != null) {
				THlines.add(line);
				line.stopDraw();
				line = null;
				move = false;
			}
			setCursor(Cursor.getDefaultCursor());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void eraseAll(IlvChart chart) {
		// eraseSelection runs first because the current line is not in THlines and would otherwise
		// stay on the chart.
		eraseSelection();
		for (int i=0; i<THlines.size(); i++) {
			HorizontalLine decoration = 
				(HorizontalLine)THlines.elementAt(i);
			decoration.setVisible(false);
			chart.removeDecoration(decoration);
		}
		THlines.clear();
	}
	
	public void eraseSelection() {
		if ((line != null) && (line.isVisible())) {
			draw = false;
			line.setVisible(false);
			THlines.remove(line);
			this.getChart().removeDecoration(line);
			line = null;
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	public void copySelection() {
		if ((line != null) && (line.isVisible())) {
			draw = false;
			move = false;
			// The original line is stored and released, and the copy becomes the current line, so
			// repeated Ctrl+C presses stack copies further down.
			THlines.add(line);
			line.stopDraw();
			line = copyTrendLine(line);
			line.repaint();
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * The colour applies to lines created from now on and to the visible current line; stored
	 * lines keep their own colour.
	 */
	public void setColor(Color color) {
		lineColor = color;
		if ((line != null) && (line.isVisible())) {
			line.setColor(color);
			line.repaint();
		}
	}

	public void processMouseMotionEvent(MouseEvent evt) {
		if (line != null) {
			// Drags move the line only while a press has set draw or move; plain moves show a
			// resize cursor while the pointer is over the line.
			if (evt.getID() == MouseEvent.MOUSE_DRAGGED &&
				(draw || move)) {
				line.setPoint(evt.getPoint());
				line.repaint();
			} 
			else if ((line != null) && (line.isVisible()) && 
				(evt.getID() == MouseEvent.MOUSE_MOVED) && (!draw)) {
				if (line.isOver(evt.getPoint())) {
					setCursor(
						Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				}
				else {
					setCursor(Cursor.getDefaultCursor());
				}
			} 
		}
	}
	
	public void processKeyEvent(KeyEvent evt) {
		// Delete or Escape removes the visible current line from the chart, and the key is
		// consumed even when there is nothing to remove. Ctrl+C must be pressed with no other
		// modifier, because getModifiers has to equal CTRL_MASK exactly.
		if ((evt.getID() == KeyEvent.KEY_PRESSED) &&
			((evt.getKeyCode() == KeyEvent.VK_DELETE) || 
			 (evt.getKeyCode() == KeyEvent.VK_ESCAPE))) {
			if ((line != null) && (line.isVisible())) {
				draw = false;
				line.setVisible(false);
				THlines.remove(line);
				this.getChart().removeDecoration(line);
				line = null;
				setCursor(Cursor.getDefaultCursor());
			}
			evt.consume();
		}
		else if ((evt.getID() == KeyEvent.KEY_PRESSED) &&
			 (evt.getKeyCode() == KeyEvent.VK_C) &&
			 (evt.getModifiers() == KeyEvent.CTRL_MASK)) {
			this.copySelection();
			evt.consume();
		}
	}

	protected HorizontalLine createTrendLine() {
		HorizontalLine horizontalLine = new HorizontalLine(lineColor, decimalFormat);
		horizontalLine.setDrawOrder(4);
		// The line is added to the chart and shown at once, so the caller only has to set its
		// point.
		this.getChart().addDecoration(horizontalLine);
		horizontalLine.setVisible(true);
		return horizontalLine;
	}
	
	protected HorizontalLine copyTrendLine(HorizontalLine l) {
		HorizontalLine horizontalLine = new HorizontalLine(l.getColor(),
				decimalFormat);
		horizontalLine.setDrawOrder(4);
		this.getChart().addDecoration(horizontalLine);
		// The copy is placed 6 pixels below the original in display coordinates, e.g. an original
		// at Y 100 gives a copy at y 106.
		horizontalLine.setPoint(
			new Point(0,(int)l.getYPoint().doubleValue()+6) ); 				
		
		horizontalLine.setHatching(l.getHatching());
		horizontalLine.setShowLabel(l.getShowLabel());
		horizontalLine.setLineWidth(l.getLineWidth());

		horizontalLine.setVisible(true);
		return horizontalLine;
	}

	/**
	 * @see DecorationInteractor#getSelectedDecoration()
	 */
	public IlvChartDecoration getSelectedDecoration() {
		if (line != null && line.isVisible()) return line;
		return null;
	}

	/**
	 * @see DecorationInteractor#getDecorations()
	 */
	public Vector getDecorations() {
		return THlines;
	}

	/**
	 * @see DecorationInteractor#isOver(java.awt.Point)
	 */
	public IlvChartDecoration isOver(Point p) {
		for (int i=0; i<THlines.size(); i++) {
			HorizontalLine l = (HorizontalLine)THlines.elementAt(i);
			if (l.isOver(p)) {
				return l;
			}
		}
		return null;
	}
	
	public Hashtable getParameters(Hashtable hashtable, int chartIndex) {
		// With no stored lines it returns null and leaves the table unchanged. The current line is
		// not in THlines, so it is saved only after it has been released.
		if (THlines.size() > 0) {
			Object[] params = new Object[THlines.size()];
			for (int i=0; i<THlines.size(); i++) {
				Object[] p = ((HorizontalLine)THlines.get(i)).getParameters();
				params[i] = p;
			}
			String key = this.getInteractorName() + CHART_POSTFIX + chartIndex; 
			System.out.println("key = " + key);
			hashtable.put(key, params);
			return hashtable;
		}
		else {
			return null;
		}
	}
	
	public void setParameters(Object p, IlvChart chart) {
		if ((p != null) && (p instanceof Object[])) {
			Object[] array = (Object[])p;
			
			for (int i=0; i<array.length; i++) {
				double y = 0d;
				Object[] params = (Object[])array[i];
				// Each entry holds the colour as a decimal RGB string and Y as a Double,
				// optionally followed by a hatching Boolean and a width Integer; without both of
				// these the line gets no hatching and width 1.
				int rgb = Integer.parseInt((String)params[0]);
				y = ((Double)params[1]).doubleValue(); 
				boolean hatching = false;
				int lineWidth = 1;
				if ((params.length == 4) && 
				    (params[2] != null) && (params[3] != null))	{
					Boolean h = (Boolean)params[2];
					Integer width = (Integer)params[3];
					hatching = h.booleanValue();
					lineWidth = width.intValue();
				}
					
				HorizontalLine horizontalLine =
					new HorizontalLine(new Color(rgb), decimalFormat, y, hatching, lineWidth);
				horizontalLine.setDrawOrder(4);
				
				// Restored lines go into THlines and are added to the chart hidden.
				THlines.add(horizontalLine);
				horizontalLine.setVisible(false);
				chart.addDecoration(horizontalLine);
			}
		
		}
	}
}
