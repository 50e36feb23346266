/*
 * Lets the user draw, select, move, copy, delete, save and restore Fibonacci time period
 * decorations on a chart. At most one decoration is current in line, and the rest sit in THlines.
 * Every selection step moves a decoration between the two, so the current one is never in the
 * list. A mouse press selects a handle, an existing decoration or starts a new one. Drags then
 * stretch or move it, and release ends the drag. getParameters and setParameters turn the list
 * into parameter arrays and back.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.FibTimePeriodLines;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fibonacci time period
 */

public class FibTimePeriodInteractor extends DecorationInteractor {


/**
 * Serves as the interactor name, as the prefix of the saved-parameter key, and as the name passed
 * to the property dialog.
 */
public static String FIB_TIME_PERIOD_LINES_NAME = "FIB_TIME_PERIOD_LINES_NAME";

	/**
	 * Finished, unselected decorations; hit tests and saving only look here, so the current line
	 * is neither hit-tested nor saved until it is put back.
	 */
	protected Vector THlines;
	/**
	 * Current decoration being drawn or edited, or null when nothing is selected.
	 */
	protected FibTimePeriodLines line;
	/**
	 * True from the press that creates a new decoration until the next release, while drags move
	 * its end point.
	 */
	protected boolean  draw = false;
	/**
	 * Set when a press lands on the start handle (moveStart) or the end handle (moveEnd) of the
	 * current line; cleared on release or deselection.
	 */
	protected boolean moveStart = false;
	protected boolean moveEnd = false;
	protected Color lineColor;
	protected Frame ownerFrame;
	protected FramedChart framedChart;
	protected Color bgColor;
	protected DecimalFormat decimalFormat;


	public FibTimePeriodInteractor(Color color,
	                               FramedChart framed,
								   DecimalFormat decimalFormat){

		super();

		// Without these masks the process methods below would not receive mouse, motion or key
		// events.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK|
					AWTEvent.MOUSE_MOTION_EVENT_MASK|
					AWTEvent.KEY_EVENT_MASK);
		line = null;
		THlines = new Vector();
		lineColor = color;
		framedChart = framed;
		this.decimalFormat = decimalFormat;
		// Read once here and reused by each double-click property dialog.
		bgColor = framedChart.getConfBackgroundColor();
		ownerFrame = framedChart.getApplicationFrame();


	}

	public String getInteractorName(){

		return FIB_TIME_PERIOD_LINES_NAME;
	}

	/**
	 * indica se l'interactor sta trattando (disegnando, selezionando) una decoration
	 * @param x coordinata asse x
	 * @param y coordinata asse y
	 * @return boolean
	 */
	public boolean isHandling(int x,int y) {

		// Always claims the point, whatever x and y are.
		return true;
	}

	/**
	 * stopDraw first puts any current line back into THlines; the given decoration becomes current
	 * only if it is in the list, otherwise nothing stays selected.
	 */
	public void activeLine(IlvChartDecoration decoration){
		if(decoration!=null){
			if(decoration instanceof FibTimePeriodLines){
				stopDraw();
				if(THlines.contains(decoration)){
					THlines.remove(decoration);
					line = (FibTimePeriodLines)decoration;
					line.restartDraw();
				}
			}
		}
	}

	public void processMouseEvent(MouseEvent evt){

		int id = evt.getID();
		Point p = null;


		switch (id) {

			case MouseEvent.MOUSE_RELEASED:
				//mouse release
				this.draw = false;
				this.moveStart = false;
				this.moveEnd = false;
				break;

			case MouseEvent.MOUSE_PRESSED:
				//mouse press
				if (line != null && line.isVisible()){

					// On a double click on a visible current line, opens its property dialog and
					// then deselects it.
					if(evt.getClickCount()==2){
						PropertyBeanContainer.showContainter(ownerFrame,framedChart,line,FIB_TIME_PERIOD_LINES_NAME,bgColor);
						stopDraw();
						break;
					}

					// The start handle is checked before the end handle, so where both overlap the
					// start wins.
					if(line.isOverStart(evt.getPoint())){

						line.setStartPoint(evt.getPoint());
						line.repaint();
						moveStart = true;
						break;
					}

					if(line.isOverEnd(evt.getPoint())){

						line.setPoint(evt.getPoint());
						line.repaint();
						moveEnd = true;
						break;
					}

					// A press away from both handles commits the current line to the list and
					// leaves nothing selected.
					THlines.add(line);
					line.stopDraw();
					line = null;
					moveStart = false;
					moveEnd = false;

					setCursor(Cursor.getDefaultCursor());

					break;

				}else{

					p = evt.getPoint();

					// First decoration in list order whose isOver accepts the point wins; j stays
					// -1 when none does.
					int j=-1;
					for(int i=0; i<THlines.size(); i++){
						if( ((FibTimePeriodLines)THlines.elementAt(i)).isOver(p)){
							j = i;
							break;
						}
					}

					// No hit: a new decoration is created with its end point at the press, and
					// draw lets the following drags stretch it.
					if(j == -1){
						line = createTrendLine();
						line.setPoint(evt.getPoint());
						draw = true;
						break;

					}else{

						FibTimePeriodLines l = (FibTimePeriodLines)THlines.elementAt(j);
						THlines.remove(j);

						// The previous current line goes back to the list before the hit one
						// replaces it.
						if(line != null) THlines.add(line);
						line = l;

						line.restartDraw();

						break;

					}

				}

			default:
				return;
		}

 	}


	/**
	 * Commits the current line to the list and resets the handle flags; it also restores the
	 * cursor when nothing was selected.
	 */
	public void stopDraw(){
		try {

			if(line != null){
				THlines.add(line);
				line.stopDraw();
				line = null;
				moveStart = false;
				moveEnd = false;
			}
			setCursor(Cursor.getDefaultCursor());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
 	}


	public void eraseAll(IlvChart chart){
		// The selected line is not in THlines, so the loop alone would leave it on the chart.
		eraseSelection();
		for(int i=0;i<THlines.size();i++){
			FibTimePeriodLines decoration = (FibTimePeriodLines)THlines.elementAt(i);
			decoration.setVisible(false);
			chart.removeDecoration(decoration);
		}
		THlines.clear();
	}


	public void eraseSelection(){

		 if(line != null &&  line.isVisible() ){
			draw = false;
			line.setVisible(false);
			THlines.remove(line);
			getChart().removeDecoration(line);
			line=null;
			setCursor(Cursor.getDefaultCursor());
		 }
 	}


	public void copySelection(){

		// The original is committed to the list and a new copy becomes the current line.
		if(line != null &&  line.isVisible() ){

			draw = false;
			moveStart = false;
			moveEnd = false;
			THlines.add(line);
			line.stopDraw();

			line = copyTrendLine(line);
			line.repaint();

			setCursor(Cursor.getDefaultCursor());
		 }
 	}



	/**
	 * Only new decorations and the visible current one take the new color; committed ones keep
	 * theirs.
	 */
	public void setColor(Color color) {
		this.lineColor = color;
		if(line != null && line.isVisible()){
			line.setColor(color);
			line.repaint();
		}
	}


	public void processMouseMotionEvent(MouseEvent evt){

		if(line != null){

			// A drawing drag has priority over handle moves, and the start flag over the end flag.
			if(evt.getID() == MouseEvent.MOUSE_DRAGGED && draw){

				line.setPoint(evt.getPoint());
				line.repaint();

			}else if(evt.getID() == MouseEvent.MOUSE_DRAGGED && (moveStart||moveEnd)){

				if(moveStart){
					line.setStartPoint(evt.getPoint());
					line.repaint();
				}else if(moveEnd){
					line.setPoint(evt.getPoint());
					line.repaint();
				}
			}
			else if(line != null &&  line.isVisible() && evt.getID() == MouseEvent.MOUSE_MOVED && !draw){

				if(line.isOverStart(evt.getPoint()) || line.isOverEnd(evt.getPoint())){
					this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				}else{
					this.setCursor(Cursor.getDefaultCursor());
				}

			}
		}
  	}


	public void processKeyEvent(KeyEvent evt){

		// Delete or Escape removes the selected line from list and chart; the key is consumed even
		// when nothing is selected.
		if(evt.getID() == KeyEvent.KEY_PRESSED && (evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyCode() == KeyEvent.VK_ESCAPE) ){

			if(line != null && line.isVisible()){
				draw = false;
				line.setVisible(false);
				THlines.remove(line);
				getChart().removeDecoration(line);
				line=null;
				setCursor(Cursor.getDefaultCursor());
			}
			evt.consume();
		}
		else if(evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_C && evt.getModifiers() == KeyEvent.CTRL_MASK ){
			copySelection();
			evt.consume();
		}
 	}


	protected FibTimePeriodLines createTrendLine(){


		// The decoration is created hidden with draw order 4 and is added to the chart from
		// getChart().
		FibTimePeriodLines fibTimePeriodLines = new FibTimePeriodLines(lineColor,framedChart.getMainChart(),this.decimalFormat);

		fibTimePeriodLines.setDrawOrder(4);
		fibTimePeriodLines.setVisible(false);
		getChart().addDecoration(fibTimePeriodLines);

		return fibTimePeriodLines;
	}


	protected FibTimePeriodLines copyTrendLine(FibTimePeriodLines l){


		FibTimePeriodLines fibTimePeriodLines = new FibTimePeriodLines(l.getColor(),framedChart.getMainChart(),this.decimalFormat);
		fibTimePeriodLines.setDrawOrder(4);

		getChart().addDecoration(fibTimePeriodLines);

		// The copy is shifted right by 6: a start x of 120.7 is cast to 120 before the addition,
		// giving the point (126, 0).
		fibTimePeriodLines.setStartPoint(new Point((int)l.getXPointStart().doubleValue()+6,0));
		fibTimePeriodLines.setPoint(new Point((int)l.getXPointEnd().doubleValue()+6,0));
		fibTimePeriodLines.setHatching(l.getHatching());
		fibTimePeriodLines.setShowLabel(l.getShowLabel());
		fibTimePeriodLines.setLineWidth(l.getLineWidth());
		fibTimePeriodLines.setPeriod0(l.getPeriod0());
		fibTimePeriodLines.setPeriod1(l.getPeriod1());
		fibTimePeriodLines.setPeriod2(l.getPeriod2());
		fibTimePeriodLines.setPeriod3(l.getPeriod3());
		fibTimePeriodLines.setPeriod4(l.getPeriod4());
		fibTimePeriodLines.setPeriod5(l.getPeriod5());
		fibTimePeriodLines.setPeriod6(l.getPeriod6());
		fibTimePeriodLines.setPeriod7(l.getPeriod7());
		fibTimePeriodLines.setPeriod8(l.getPeriod8());

		fibTimePeriodLines.setPeriod9(l.getPeriod9());
		fibTimePeriodLines.setVisible(true);

		return fibTimePeriodLines;
	}


	public IlvChartDecoration getSelectedDecoration(){
		if(line!=null){
			if(line.isVisible()){
				return line;
			}
		}
		return null;
	}

	public Vector getDecorations(){
		return THlines;
	}

	public IlvChartDecoration isOver(Point p){

		for(int i=0;i<this.THlines.size();i++){
			FibTimePeriodLines l = (FibTimePeriodLines)THlines.elementAt(i);
			if(l.isOver(p)){
				return l;
			}
		}

		return null;
	}



	public Hashtable getParameters(Hashtable hashtable,int chartIndex) {

		// An empty list returns null and leaves the given table untouched.
		if(THlines.size()>0){

			Object[] cfgObjTab = new Object[THlines.size()];

			for(int i=0;i<THlines.size();i++){
				FibTimePeriodLines decoration = (FibTimePeriodLines)THlines.get(i);
				cfgObjTab[i] = decoration.getParameters();
			}

			// Key is the interactor name, CHART_POSTFIX and the chart index joined, so each chart
			// keeps its own entry.
			String key = getInteractorName() + CHART_POSTFIX + chartIndex;
			System.out.println("key = " + key);
			hashtable.put(key,cfgObjTab);
			return hashtable;
		}

		return null;

	}

	public void setParameters(Object p,IlvChart chart){

		// Each element is an array: [0] RGB as a String, [1] and [2] Doubles, then optionally [3]
		// a Boolean hatching flag and [4] an Integer width.
		if(p==null || !(p instanceof Object[])) return;

		Object[] array = (Object[])p;
		for(int i=0;i<array.length;i++){

			Object[] params = (Object[])array[i];
			int rgb = Integer.parseInt((String)params[0]);
			double ys = ((Double)params[1]).doubleValue();
			double ye = ((Double)params[2]).doubleValue();
			boolean hatching = false;
			int lineWidth = 1;
			double[] values = null;
			// Without a non-null flag and width, hatching stays false, width 1 and values null.
			if(params.length>=5){


					if(params[3]!=null && params[4]!=null){
						Boolean h = (Boolean)params[3];
						Integer width = (Integer)params[4];

						hatching = h.booleanValue();
						lineWidth = width.intValue();

						// When more than five entries exist, the ten Doubles at indexes 5 to 14
						// become the period values.
						if(params.length > 5){

						   	values = new double[10];
						   	int s = 5;
						   	for(int j=0;j<10;j++){
							    values[j] = ((Double)params[s]).doubleValue();
							    s++;
						   	}

					   	}


				 	}

			}

			FibTimePeriodLines fibTimePeriodLines = new FibTimePeriodLines(new Color(rgb),this.decimalFormat,ys,ye,hatching,lineWidth,framedChart.getMainChart(),values);
			fibTimePeriodLines.setDrawOrder(4);
			THlines.add(fibTimePeriodLines);

			// Restored decorations join the list and the chart hidden.
			fibTimePeriodLines.setVisible(false);
			chart.addDecoration(fibTimePeriodLines);



		}


	}







}
