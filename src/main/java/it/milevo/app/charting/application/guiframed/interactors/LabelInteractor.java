/*
 * Lets the user place, edit, drag, copy, delete and save text label decorations on a chart. One
 * label at a time can be current in line, while released labels are kept in THlines. Presses
 * select, create or release the current label, drags move its start point or the whole label, and
 * typed keys edit its text. When a press releases a label whose text is blank, the label is taken
 * off the chart instead of being stored. getParameters and setParameters save and restore labels
 * as seven-element parameter arrays and skip any incomplete array.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.LabelLine;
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

public class LabelInteractor extends DecorationInteractor {
	public static String LABEL_LINE_NAME = "LABEL_LINE";

	// Set of draw lines
	protected Vector THlines;

	/**
	 * The current label, or null when none is selected; while current it is kept out of THlines.
	 */
	protected LabelLine line;
	/**
	 * Set by a press that creates a new label and cleared on mouse release.
	 */
	boolean draw = false;

	/**
	 * Set by a press near the start point, so that drags move only that point.
	 */
	boolean moveStart = false;

	/**
	 * Set by a press elsewhere on the label, so that drags translate the whole label from its
	 * handle point.
	 */
	boolean moveMidle = false;

	protected Color lineColor;

	protected Frame ownerFrame;

	protected FramedChart framedChart;

	protected Color bgColor;

	/**
	 * Logger associated to this class
	 */
	private static final Logger log = LoggingService.getDefaultLogger();	

	
	public LabelInteractor(Color color, FramedChart framed ) {
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		line = null;
		THlines = new Vector();
		lineColor = color;		
		framedChart = framed;
		// The owner frame and background colour are read here for the property dialog that a
		// double-click opens.
		ownerFrame = framedChart.getApplicationFrame();
		bgColor = framedChart.getConfBackgroundColor();
	}

	public String getInteractorName() {
		return LABEL_LINE_NAME;
	}

	public boolean isHandling(int x, int y) {
		return true;
	}

	/**
	 * @see DecorationInteractor#activeLine(IlvChartDecoration)
	 */
	public void activeLine(IlvChartDecoration decoration) {
		if ((decoration != null) && (decoration instanceof LabelLine)) {
			stopDraw();
			if (THlines.contains(decoration)) {
				THlines.remove(decoration);
				line = (LabelLine) decoration;
				line.restartDraw();
			}
		}
	}

	public void processMouseEvent(MouseEvent evt) {
		int j = -1;
		switch (evt.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			if ((line != null) && (line.isVisible())) {
				
				if (evt.getClickCount() == 2) {
					
					// The label is kept in a local because stopDraw sets line to null before the
					// dialog is opened on it.
					LabelLine l = line;
					
					stopDraw();
					PropertyBeanContainer.showContainter(ownerFrame,
							framedChart, l, LABEL_LINE_NAME, bgColor);
					break;
				}

				double x = evt.getX();
				double y = evt.getY();

				Point start = line.getStartPoint();
				/*
				 * Move the start point if p is in a small square around the
				 * start point of the line
				 */

				if ((x >= start.x - 3) && (x <= start.x + 3)) {
					// The press is within 3 pixels of the start point on both axes, a 7x7 square;
					// e.g. a start at (50,40) accepts x 47 to 53 and y 37 to 43.
					if ((y >= start.y - 3) && (y <= start.y + 3)) {
						line.setStartPoint(evt.getPoint());
						line.repaint();
						moveStart = true;
						break;
					}
				}
					
				// A press elsewhere on the label records the handle point, so the drags that
				// follow translate the label by the pointer's offset.
				if (line.isOver(evt.getPoint())) {
					line.setHandlePoint(evt.getPoint());
					this.moveMidle = true;
					break;
				} else {
					// A label with text is stored; a blank one is hidden and taken off the chart
					// so empty labels do not pile up.
					if ((line != null) && (line.getText().trim().length() != 0)) {
						THlines.add(line);
						line.stopDraw();
					} else if (line != null) {
						line.stopDraw();
						line.setVisible(false);
						this.getChart().removeDecoration(line);
					}
					line = null;
					moveStart = false;
					moveMidle = false;
					setCursor(Cursor.getDefaultCursor());
				}
			} else {
				// No visible current label: the first stored label under the pointer, in THlines
				// order, is chosen.
				Point p = evt.getPoint();
				for (int i = 0; i < THlines.size(); i++) {
					if (((LabelLine) THlines.elementAt(i)).isOver(p)) {
						j = i;
						break;
					}
				}

				if (j == -1) {
					// Nothing was hit, so a new label is shown at the pressed point and draw is
					// set.
					line = createTrendLine();
					line.setStartPoint(evt.getPoint());
					line.setVisible(true);
					line.repaint();
					draw = true;
				} else {
					LabelLine l = (LabelLine) THlines.elementAt(j);
					THlines.remove(j);
					// The label being replaced is stored if it has text; otherwise it is taken off
					// the chart, as when a press releases it.
					if ((line != null) && (line.getText().trim().length() != 0)) {
						THlines.add(line);
					} else if (line != null) {
						line.setVisible(false);
						this.getChart().removeDecoration(line);
					}
					line = l;
					line.restartDraw();
				}
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			draw = false;
			moveStart = false;
			moveMidle = false;
			break;
		}
	}

	public void processMouseMotionEvent(MouseEvent evt) {
		if (line != null) {
			if (evt.getID() == MouseEvent.MOUSE_DRAGGED && (draw || moveStart || moveMidle)) {

				// A start-point drag follows the pointer. Otherwise the label moves by the step
				// since the last handle point, and the handle is then updated so that each event
				// applies only the newest step; e.g. handle (10,10) and pointer (14,7) move it by
				// (4,-3). With draw set but no handle point, a drag changes nothing.
				if (moveStart) {
					line.setStartPoint(evt.getPoint());
					line.repaint();
				} else if ((line != null) && (line.getHandlePoint() != null)) {
					int deltax = evt.getPoint().x - line.getHandlePoint().x;
					int deltay = evt.getPoint().y - line.getHandlePoint().y;
					line.translate(evt.getPoint(), deltax, deltay);
					line.setHandlePoint(evt.getPoint());
					line.repaint();
				}
			} else if ((line != null) && (line.isVisible())
					&& (evt.getID() == MouseEvent.MOUSE_MOVED) && (!draw)) {
				double x = evt.getX();
				double y = evt.getY();
				line.getStartPoint();
				if (line.isOver(evt.getPoint())) {
					setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				} else {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		}
	}

	/**
	 * Cancellazione sulla riga selezionata, inserimento e cancellazione di
	 * caratteri del testo e copia con Ctrl+C.
	 */
	public void processKeyEvent(KeyEvent evt) {
		
		// Delete or Escape acts only while a label is current. Typed characters and Backspace edit
		// the current label's text, and Ctrl+C with no other modifier copies it.
		if (line != null && (evt.getID() == KeyEvent.KEY_PRESSED)
				&& ((evt.getKeyCode() == KeyEvent.VK_DELETE) || 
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
		} else if ((line != null) && (evt.getID() == KeyEvent.KEY_TYPED)) {
			// KEY_TYPED gives the character actually produced, so text entry uses it rather than
			// the raw key code.
			line.setChar(evt);
		} else if ((line != null) && (evt.getID() == KeyEvent.KEY_PRESSED)
				&& (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {
			line.deleteChar();
		} else if ((evt.getID() == KeyEvent.KEY_PRESSED)
				&& (evt.getKeyCode() == KeyEvent.VK_C)
				&& (evt.getModifiers() == KeyEvent.CTRL_MASK)) {
			this.copySelection();
			evt.consume();
		}
	}

	protected LabelLine createTrendLine() {
		LabelLine drawedLine = new LabelLine(lineColor, framedChart.getMainChart());
		drawedLine.setDrawOrder(4);
		drawedLine.setVisible(false);
		this.getChart().addDecoration(drawedLine);
		return drawedLine;
	}
	
	protected LabelLine copyTrendLine(LabelLine l) {
		LabelLine drawedLine = new LabelLine(l.getFgColor(),
				framedChart.getMainChart());
		drawedLine.setDrawOrder(4);
		drawedLine.setVisible(false);
		this.getChart().addDecoration(drawedLine);

		Point p = l.getStartPoint();

		int h = l.getFontSize();
		// The copy is offset by the font size, x + h + 3 and y - h + 3; e.g. size 12 at (100,200)
		// gives (115,191).
		drawedLine.setStartPoint(new Point(p.x + h + 3, p.y - h + 3));
		drawedLine.setDysplayText(l.getDysplayText());
		drawedLine.setFontSize(h);
		drawedLine.setFgColor(l.getFgColor());
		drawedLine.setBgColor(l.getBgColor());
		drawedLine.setTransparent(l.getTransparent());
		drawedLine.setVisible(true);

		return drawedLine;
	}

	public void stopDraw() {
		try {
			if (line != null) {
				// A label with no start point was never placed, so it is only removed from the
				// chart and not stored.
				if (line.getStartPoint() != null) {
					THlines.add(line);
					line.stopDraw();
				}
				else {
					this.getChart().removeDecoration(line);
				}
				line = null;
				moveStart = false;
				moveMidle = false;
			}
			setCursor(Cursor.getDefaultCursor());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#eraseAll(ilog.views.chart.IlvChart)
	 */
	public void eraseAll(IlvChart chart) {
		
		// eraseSelection runs first because the current label is not in THlines and would
		// otherwise stay on the chart.
		eraseSelection();
		for (int i = 0; i < THlines.size(); i++) {
			LabelLine decoration = (LabelLine) THlines.elementAt(i);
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
			THlines.add(line);
			line.stopDraw();
			moveStart = false;
			moveMidle = false;
			line = copyTrendLine(line);
			line.repaint();
			setCursor(Cursor.getDefaultCursor());
		}
	}

	public void setColor(Color color) {
		lineColor = color;
		// The colour is used for labels created from now on and as the foreground of the visible
		// current label.
		if ((line != null) && (line.isVisible())) {
			line.setFgColor(color);
			line.repaint();
		}
	}

	/**
	 * @see DecorationInteractor#getSelectedDecoration()
	 */
	public IlvChartDecoration getSelectedDecoration() {
		if (line != null && line.isVisible())
			return line;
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
		for (int i = 0; i < THlines.size(); i++) {
			LabelLine l = (LabelLine) THlines.elementAt(i);
			if (l.isOver(p)) {
				return l;
			}
		}
		return null;
	}
	
	public Hashtable getParameters(Hashtable hashtable, int chartIndex) {
		if (THlines.size() > 0) {
			// Eliminiamo i decoration null
			Vector v = new Vector();
			for (int i = 0; i < THlines.size(); i++) {
				Object[] p = ((LabelLine) THlines.get(i)).getParameters();
				// Only complete seven-element arrays are saved. If all of them are dropped, an
				// empty array is still put under the key.
				if ((p != null) && (p.length == 7) && 
						(p[0] != null) && (  p[1] != null) && (  p[2] != null) &&
						(  p[3] != null) && (  p[4] != null) && (  p[5] != null) &&
						(  p[6] != null)) { 
					v.addElement(p);
				}
			}
			Object[] params = new Object[v.size()];
			for (int i=0; i<v.size();i++) {
				params[i] = v.elementAt(i);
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
			Object[] array = (Object[]) p;

			for (int i = 0; i < array.length; i++) {
				Object[] params = (Object[]) array[i];
				// Scarta parametri incompleti
				if ( (params != null) && (params.length >= 7) && 
					 (params[0] != null) && (params[1] != null) &&
					 (params[2] != null) && (params[3] != null) &&
					 (params[4] != null) && (params[5] != null) &&
					 (params[6] != null) 
				   ) {
					int rgb = Integer.parseInt((String) params[0]);
					int rgb2 = Integer.parseInt((String) params[1]);
					Boolean trans = (Boolean) params[5];
					Integer fontSize = (Integer) params[6];

					LabelLine label = new LabelLine(new Color(rgb),
							                        new Color(rgb2),
							                        ((Double) params[2]).doubleValue(),
							                        ((Double) params[3]).doubleValue(),
							                        (String) params[4],
							                        trans.booleanValue(),
							                        fontSize.intValue(),
													framedChart.getMainChart());
					// Restored labels go into THlines and are added to the given chart hidden.
					label.setDrawOrder(4);
					THlines.add(label);
					label.setVisible(false);
					chart.addDecoration(label);
				}

			}
		}
	}
	
}
