/*
 * Lets the user draw, select, move, copy, delete, save and restore Fibonacci retracement
 * decorations on a chart. The current decoration is held in line, and the others sit in THlines.
 * Selecting moves a decoration out of the list and deselecting puts it back, so the two never
 * overlap. Mouse presses pick a handle, an existing decoration or start a new one. Drags stretch
 * or move it and release ends the drag. The Delete and Escape keys remove the current one and
 * Ctrl+C copies it. getParameters and setParameters convert the list to parameter arrays and back.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.FibonacciLines;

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
 * Fibonacci retracements
 */

public class FibonacciInteractor extends DecorationInteractor {



	public static String FIBONACCI_NAME = "FIBONACCI_LINES";

	/**
	 * Committed decorations that are not selected; hit tests, erasing and saving iterate this list
	 * only.
	 */
	protected Vector THlines;
	/**
	 * Current decoration being drawn or edited, or null when nothing is selected.
	 */
	protected FibonacciLines line;
	protected boolean  draw = false;
	protected boolean moveStart = false;
	protected boolean moveEnd = false;
	protected Color lineColor;
	protected Frame ownerFrame;
	protected FramedChart framedChart;
	protected Color bgColor;
	protected DecimalFormat decimalFormat;
    protected DecimalFormat percDecimalFormat;

	public FibonacciInteractor(Color color,
							   FramedChart framed,
								DecimalFormat decimalFormat){

		super();

		enableEvents(AWTEvent.MOUSE_EVENT_MASK|
					AWTEvent.MOUSE_MOTION_EVENT_MASK|
					AWTEvent.KEY_EVENT_MASK);
		line = null;
		THlines = new Vector();
		lineColor = color;
		framedChart = framed;
		this.decimalFormat = decimalFormat;
        // Shows at most four fraction digits, so 0.618034 is shown as "0.618"; it is shared by
        // every decoration this interactor creates.
        percDecimalFormat = new DecimalFormat("#.####");
		bgColor = framedChart.getConfBackgroundColor();
		ownerFrame = framedChart.getApplicationFrame();


	}

	public String getInteractorName(){

		return FIBONACCI_NAME;
	}

	/**
	 * indica se l'interactor sta trattando (disegnando, selezionando) una decoration
	 * @param x coordinata asse x
	 * @param y coordinata asse y
	 * @return boolean
	 */
	public boolean isHandling(int x,int y) {

		return true;
	}

	/**
	 * After stopDraw commits any current line, the given decoration is made current only when the
	 * list contains it.
	 */
	public void activeLine(IlvChartDecoration decoration){
		if(decoration!=null){
			if(decoration instanceof FibonacciLines){
				stopDraw();
				if(THlines.contains(decoration)){
					THlines.remove(decoration);
					line = (FibonacciLines)decoration;
					line.restartDraw();
				}
			}
		}
	}

	public void processMouseEvent(MouseEvent evt){

		int id = evt.getID();
		Point p = null;


		switch (id) {

			// A release ends any drawing or handle drag, but the line stays selected.
			case MouseEvent.MOUSE_RELEASED:
				//mouse release
				this.draw = false;
				this.moveStart = false;
				this.moveEnd = false;
				break;

			case MouseEvent.MOUSE_PRESSED:
				//mouse press
				if (line != null && line.isVisible()){

					// A double click on a visible current line opens its property dialog, then
					// deselects it.
					if(evt.getClickCount()==2){
						PropertyBeanContainer.showContainter(ownerFrame,framedChart,line,FIBONACCI_NAME,bgColor);
						stopDraw();
						break;
					}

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

					// A press off both handles deselects: the line returns to the list and the
					// cursor resets.
					THlines.add(line);
					line.stopDraw();
					line = null;
					moveStart = false;
					moveEnd = false;

					setCursor(Cursor.getDefaultCursor());

					break;

				}else{

					p = evt.getPoint();

					// Searches committed decorations only; the first one in list order that isOver
					// accepts is chosen.
					int j=-1;
					for(int i=0; i<THlines.size(); i++){
						if( ((FibonacciLines)THlines.elementAt(i)).isOver(p)){
							j = i;
							break;
						}
					}

					// An empty hit creates a new decoration anchored at the press, and draw makes
					// the next drags move its end point.
					if(j == -1){
						line = createTrendLine();
						line.setPoint(evt.getPoint());
						draw = true;
						break;

					}else{

						FibonacciLines l = (FibonacciLines)THlines.elementAt(j);
						THlines.remove(j);

						// Any previous current line is committed before the hit one takes its
						// place.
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
		// Removes the selected line first, since it is absent from THlines and the loop would skip
		// it.
		eraseSelection();
		for(int i=0;i<THlines.size();i++){
			FibonacciLines decoration = (FibonacciLines)THlines.elementAt(i);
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


	/**
	 * Commits the current line and makes a fresh copy of it the new selection; it does nothing
	 * when nothing visible is selected.
	 */
	public void copySelection(){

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
	 * Committed decorations keep their old color; only the visible current one and later new ones
	 * change.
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

			// Checks run in order: drawing drag, then start handle, then end handle, then hover.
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
					this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				}else{
					this.setCursor(Cursor.getDefaultCursor());
				}

			}
		}
  	}


	public void processKeyEvent(KeyEvent evt){

		// Delete or Escape removes the selected decoration everywhere; the event is consumed even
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


	protected FibonacciLines createTrendLine(){


		// The decoration is created hidden with draw order 4 and is registered on getChart().
		FibonacciLines fibonacciLines = new FibonacciLines(lineColor,framedChart.getMainChart(),this.decimalFormat,this.percDecimalFormat);

		fibonacciLines.setDrawOrder(4);
		fibonacciLines.setVisible(false);
		getChart().addDecoration(fibonacciLines);

		return fibonacciLines;
	}


	protected FibonacciLines copyTrendLine(FibonacciLines l){


		FibonacciLines fibonacciLines = new FibonacciLines(l.getColor(),framedChart.getMainChart(),this.decimalFormat, this.percDecimalFormat);
		fibonacciLines.setDrawOrder(4);

		getChart().addDecoration(fibonacciLines);

		// The copy is shifted down by 6 on y with x 0: a start y of 80.9 becomes (0, 86) after the
		// cast truncates to 80.
		fibonacciLines.setStartPoint(new Point(0,(int)l.getYPointStart().doubleValue()+6));
		fibonacciLines.setPoint(new Point(0,(int)l.getYPointEnd().doubleValue()+6));
		fibonacciLines.setHatching(l.getHatching());
		fibonacciLines.setShowLabel(l.getShowLabel());
		fibonacciLines.setLineWidth(l.getLineWidth());
		fibonacciLines.setPivot0(l.getPivot0());
		fibonacciLines.setPivot1(l.getPivot1());
		fibonacciLines.setPivot2(l.getPivot2());
		fibonacciLines.setPivot3(l.getPivot3());
		fibonacciLines.setPivot4(l.getPivot4());
		fibonacciLines.setPivot5(l.getPivot5());
		fibonacciLines.setPivot6(l.getPivot6());
		fibonacciLines.setPivot7(l.getPivot7());
		fibonacciLines.setPivot8(l.getPivot8());
		fibonacciLines.setPivot9(l.getPivot9());
		fibonacciLines.setVisible(true);

		return fibonacciLines;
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
			FibonacciLines l = (FibonacciLines)THlines.elementAt(i);
			if(l.isOver(p)){
				return l;
			}
		}

		return null;
	}



	public Hashtable getParameters(Hashtable hashtable,int chartIndex) {

		// Returns null without touching the table when nothing is committed; otherwise it stores
		// one parameter array per decoration.
		if(THlines.size()>0){

			Object[] cfgObjTab = new Object[THlines.size()];

			for(int i=0;i<THlines.size();i++){
				FibonacciLines decoration = (FibonacciLines)THlines.get(i);
				cfgObjTab[i] = decoration.getParameters();
			}

			// Key joins the interactor name, CHART_POSTFIX and the chart index, one entry per
			// chart.
			String key = getInteractorName() + CHART_POSTFIX + chartIndex;
			System.out.println("key = " + key);
			hashtable.put(key,cfgObjTab);
			return hashtable;
		}

		return null;

	}

	public void setParameters(Object p,IlvChart chart){

		// Input that is null or not an Object[] is ignored; each element must itself be an
		// Object[].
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
			// Hatching and width are read only when both [3] and [4] are non-null; otherwise they
			// default to false and 1.
			if(params.length>=5){


					if(params[3]!=null && params[4]!=null){
						Boolean h = (Boolean)params[3];
						Integer width = (Integer)params[4];

						hatching = h.booleanValue();
						lineWidth = width.intValue();

						// Beyond five entries, the ten Doubles at indexes 5 to 14 are read as
						// pivot values; otherwise values stays null.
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

			FibonacciLines fibonacciLines = new FibonacciLines(new Color(rgb),this.decimalFormat,ys,ye,hatching,lineWidth,framedChart.getMainChart(),values,this.percDecimalFormat);
			fibonacciLines.setDrawOrder(4);
			// Restored decorations go into the list and onto the given chart hidden.
			THlines.add(fibonacciLines);

			fibonacciLines.setVisible(false);
			chart.addDecoration(fibonacciLines);



		}


	}



}
