package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.FanLines;
import it.milevo.app.charting.application.guiframed.decorations.FibFanLines;
import it.milevo.app.charting.application.guiframed.decorations.GannFanLines;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interactor used by the GUI to add some Fan Lines 
 * on the chart view area and select them from context menu.
 * <p> Interactor can manage both Gann and Fibonacci Fan Lines.
 * 
 */
public abstract class FanLinesInteractor extends DecorationInteractor {
    /**
     * Lines that are not selected. The selected line is kept in line and is removed from this
     * vector while selected, then added back when it is deselected.
     */
    protected Vector THlines;
    protected FanLines line;

    boolean draw = false;
    boolean moveStart = false;
    boolean moveEnd = false;
    boolean moveMidle = false;

    protected Color lineColor;
    protected Frame ownerFrame;
    protected FramedChart framedChart;
    protected Color bgColor;
    private static final Logger log = LoggingService.getDefaultLogger();
    
    protected boolean isGannLines = true; //Gann fan lines or false Fibonacci Fan Lines;

    /**
     * Constructor.
     * @param color the color to use for the fan line.
     */
    public FanLinesInteractor(Color color, FramedChart framed, boolean isGann){
        // The three masks are separate bits, so adding them gives the same result as OR-ing them.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK + AWTEvent.KEY_EVENT_MASK);
        line=null;
        THlines = new Vector();
        isGannLines = isGann;
        this.lineColor = color;
        this.framedChart = framed;
        this.ownerFrame = framedChart.getApplicationFrame();
        this.bgColor = framedChart.getConfBackgroundColor();
    }

    /**
     * Checks if the specified point is under the decoration handles of the active decoration.
     * Always returns true.
     * @param x Th x-coordinate of the point to check in this component's coordinate system.
     * @param y The y-coordinate of the point to check in this component's coordinate system.
     */
    public boolean isHandling(int x, int y) {
        // Returning true for every point means this interactor claims all mouse input on the
        // chart, not only input near a handle.
        return true;
    }


    /**
     * Allows to select the specified <CODE>decoration</CODE> 
     * and make it the active decoration of this interactor.
     * @param decoration The decoration to make active
     */
    public void activeLine(IlvChartDecoration decoration) {
        if(decoration != null && decoration instanceof FanLines) {
            // Hands the current selection back to THlines first, or drops it from the chart if it
            // has no end point. Only a line already in THlines can then be selected.
            this.stopDraw();
            if(THlines.contains(decoration)) {
                THlines.remove(decoration);
                line = (FanLines)decoration;
                line.restartDraw();                
            }
        }
    }

    
    /**
     * Allows to process mouse events in order to add and manipulate the fan lines.
     */
    public void processMouseEvent(MouseEvent evt) {
        switch(evt.getID()) {
        case MouseEvent.MOUSE_PRESSED:{
            //===========================
            // if we have a fan line...
            if(line != null && line.isVisible()){
                // dobule click allows to show the container property
                if (evt.getClickCount() == 2){
                    // Keep a reference before stopDraw, because stopDraw sets line to null.
                    FanLines l = line;
                    this.stopDraw();
                    PropertyBeanContainer.showContainter(ownerFrame, framedChart, l, getInteractorName(), bgColor);
                    break;
                }

                // Handle hit boxes reach 3 pixels each way, a 7x7 square. With start at (100,50),
                // a press at (103,47) hits it. Start is tested before end, so start wins when the
                // two overlap.
                double x = evt.getX(),y=evt.getY();
                Point start = line.getStartPoint(), end = line.getEndPoint();

                // let's check if we are over someting
                if(x >= start.x -3 && x <= start.x +3 &&  y >= start.y -3 && y <= start.y +3){
                    line.setStartPoint(evt.getPoint());
                    line.repaint();
                    moveStart = true;
                    break;
                }
                // end point
                else if(x >= end.x -3 && x <= end.x + 3 &&  y >= end.y -3 && y <= end.y +3){
                    line.setEndPoint(evt.getPoint());
                    line.repaint();
                    moveEnd = true;
                    break;
                }
                // era sopra il quadrato..
                else if(line.isOver(evt.getPoint())) {
                    line.setHandlePoint(evt.getPoint());
                    moveMidle = true;
                    break;
                }
                // se clicko fuori..
                THlines.add(line);
                line.stopDraw();

                line = null;
                moveStart = false;
                moveEnd = false;
                moveMidle = false;
                setCursor(Cursor.getDefaultCursor());

                break;
            }
            Point p = evt.getPoint();
            // The first stored line under the point wins, in THlines order. No hit starts a new
            // line at the press point.
            int j = -1;
            for(int i= 0; i < THlines.size();i++) {
                if(((FanLines)THlines.elementAt(i)).isOver(p)) {
                    j=i;
                    break;
                }
            }
            if(j==-1) {
                line = createTrendLine();
                line.setStartPoint(evt.getPoint());
                draw = true;
            } else {
                FanLines l = (FanLines)THlines.elementAt(j);
                THlines.remove(j);
                // The line being swapped out goes back to THlines, so no line is held in both
                // places.
                if(line != null) THlines.add(line);
                line = l;
                line.restartDraw();
            }
            break;
        }
        case MouseEvent.MOUSE_RELEASED:{
            // Release ends any drag or move, but the line stays selected.
            draw = false;
            moveStart = false;
            moveEnd = false;
            moveMidle = false;
            break;
        }
        }
    }

    /* (non-Javadoc)
     * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#processMouseMotionEvent(java.awt.event.MouseEvent)
     */
    public void processMouseMotionEvent(MouseEvent evt) {

        if(line!=null) {
            if(evt.getID() == MouseEvent.MOUSE_DRAGGED && draw){
                // While drawing, the drag point becomes the end point, so the line follows the
                // mouse.
                line.setEndPoint(evt.getPoint());
                line.repaint();
            }
            else if(evt.getID() == MouseEvent.MOUSE_DRAGGED && (moveStart||moveEnd||moveMidle)){
                if(moveStart){
                    line.setStartPoint(evt.getPoint());
                    line.repaint();
                }
                else if(moveEnd){
                    line.setEndPoint(evt.getPoint());
                    line.repaint();
                }
                else {
                    // The delta is taken from the last handle point, and the handle is then moved
                    // to the mouse, so each step moves by the increment only. Handle (10,10)
                    // dragged to (14,7) gives (4,-3).
                    int deltax = evt.getPoint().x-line.getHandlePoint().x;
                    int deltay = evt.getPoint().y-line.getHandlePoint().y;
                    line.translate(evt.getPoint(),deltax,deltay);
                    line.setHandlePoint(evt.getPoint());
                    line.repaint();
                }

            }
            else if(line != null && line.isVisible() && evt.getID() == MouseEvent.MOUSE_MOVED && !draw){
                // Cursor feedback uses the same 3-pixel boxes and the same start, end, body order
                // as the press handling.
                double x = evt.getX(),y=evt.getY();
                Point start = line.getStartPoint(), end = line.getEndPoint();

                // let's check if we are over someting.
                // start point
                if(
                        (x >= start.x -3 && x <= start.x +3 &&  y >= start.y -3 && y <= start.y +3)
                ){
                    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                }
                // end point
                else if(x >= end.x -3 && x <= end.x + 3 &&  y >= end.y -3 && y <= end.y +3){
                    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                }
                // era sopra il quadrato..
                else if(line.isOver(evt.getPoint())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    }

    
    /**
     * Allows to process key events in order to remove the selected FanLines when key 
     * <CODE>DELETE</CODE> or <CODE>ESCAPE</CODE> is pressed, and to copy it on CTRL+C.
     * 
     * @param evt The <CODE>KeyEvent</CODE> that the key is pressed or released
     */
    public void processKeyEvent(KeyEvent evt) {
        if(evt.getID() == KeyEvent.KEY_PRESSED && (evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyCode() == KeyEvent.VK_ESCAPE)) {
            if(line != null && line.isVisible()) {
                draw = false;
                line.setVisible(false);
                THlines.remove(line);
                getChart().removeDecoration(line);
                line=null;
                setCursor(Cursor.getDefaultCursor());
            }
            // The key is consumed even when nothing is selected.
            evt.consume();
        }else if(evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_C && evt.getModifiers() == Event.CTRL_MASK) {
            this.copySelection();
            evt.consume();
        }
    }

    /**
     * Allows to create a fan lines decoration (Gann or Fibonacci)
     * @return The fan lines
     */
    protected FanLines createTrendLine() {
        // The kind of line follows isGannLines, which the subclass fixes at construction.
        FanLines drawedLine = null;
        if(isGannLines){
            drawedLine = new GannFanLines(lineColor, framedChart.getMainChart());
        }else{
            drawedLine = new FibFanLines(lineColor, framedChart.getMainChart());
        }
        // Draw order 4 is used for every fan line this class creates or restores.
        drawedLine.setDrawOrder(4);
        drawedLine.setVisible(false);
        getChart().addDecoration(drawedLine);
        return drawedLine;
    }

    /**
     * Copy the selected FanLines
     * @return The copy of the fan lines
     */
    protected FanLines copyTrendLine(FanLines l) {
        FanLines drawedLine = null;
        // The copy's kind follows this interactor's isGannLines, not the class of l.
        if(isGannLines){
            drawedLine = new GannFanLines(l.getColor(), framedChart.getMainChart());
        }else{
            drawedLine = new FibFanLines(l.getColor(), framedChart.getMainChart());
        }
        drawedLine.setDrawOrder(4);
        drawedLine.setVisible(false);
        getChart().addDecoration(drawedLine);
        Point p = l.getStartPoint();
        // The copy sits 6 pixels above the source so both can be seen. A start at (120,80) becomes
        // (120,74).
        drawedLine.setStartPoint(new Point((int)p.x,(int)p.y - 6));
        p = l.getEndPoint();
        drawedLine.setEndPoint(new Point((int)p.x,(int)p.y - 6));
        drawedLine.setVisible(true);
        drawedLine.setHatching(l.getHatching());
        drawedLine.setLineWidth(l.getLineWidth());
        return drawedLine;
    }

    /**
     * Stops to draw an active decoration.
     * N.B.: could be redefined
     */
    public void stopDraw() {
        try {
            if(line != null){
                // Only a line with both points set is kept. A half-drawn one is removed from the
                // chart.
                if(line.getStartPoint() != null && line.getEndPoint() !=null){
                    THlines.add(line);
                    line.stopDraw();
                }
                else
                    getChart().removeDecoration(line);
                line = null;
                moveStart = false;
                moveEnd =false;
                moveMidle = false;
            }
            // A failure when setting the cursor is caught on its own, so the selection is still
            // cleared first.
            try {
                setCursor(Cursor.getDefaultCursor());
            } catch (Exception e) {
                System.out.println("Errore cursore");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Allows to dispose all fan lines on the specified chart.
     * @param the chart for which the fan lines will be deleted
     *
     */
    public void eraseAll(IlvChart chart) {
        // The selected line is not in THlines, so it must be erased separately. Note that it is
        // removed from getChart(), while stored lines are removed from the chart argument.
        eraseSelection();

        for(int i=0;i<THlines.size();i++) {
            FanLines decoration = (FanLines)THlines.elementAt(i);
            decoration.setVisible(false);
            chart.removeDecoration(decoration);
        }
        THlines.clear();
    }
    
    /**
     * Allows to dispose the specified selected decoration.
     * Should be used when a selected decoration should be deleted from a chart.
     *
     */
    public void eraseSelection() {
        if(line != null && line.isVisible()) {
            draw = false;
            line.setVisible(false);
            THlines.remove(line);
            getChart().removeDecoration(line);
            line=null;
            setCursor(Cursor.getDefaultCursor());
        }
    }

    
    /**
     * Allows to copy the selected fan lines.
     *
     */
    public void copySelection() {
        if(line != null && line.isVisible()) {
            draw = false;
            // The original is stored and deselected. The offset copy becomes the new selection and
            // is not in THlines until it is deselected.
            THlines.add(line);
            line.stopDraw();

            moveStart = false;
            moveEnd =false;
            moveMidle = false;
            line = copyTrendLine(line);
            line.repaint();
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Change the color of the current selected line.
     * @param color color of the new line.
     */
    public void setColor(Color color) {
        // The new color is also used for lines created later, even when nothing is selected.
        lineColor = color;
        if(line != null && line.isVisible()) {
            line.setColor(color);
            line.repaint();
        }
    }

    /**
     * Returns the selected decoration if any.
     * @return The selected decoration.
     */
    public IlvChartDecoration getSelectedDecoration() {
        if(line != null && line.isVisible()) {
            return line;
        } else {
            return null;
        }
    }
    
    /**
     * Returns all fan lines.
     * @return All fan lines decorations.
     */
    public Vector getDecorations() {
        // This is the live vector, not a copy, and it does not contain the selected line.
        return THlines;
    }


    
    /**
     * Returns the FanLines under the specified point if any.
     * @param the specified point to check
     * @return The FanLines under the specified point.
     */
    public IlvChartDecoration isOver(Point p) {
        // Only reports a hit and leaves the selection unchanged, unlike activeIsOver.
        for(int i = 0; i < THlines.size();i++) {
            FanLines l = (FanLines)THlines.elementAt(i);
            if (l.isOver(p)) {
                return l;
            }
        }
        return null;
    }
    

    /**
     * Checks if the specified point is under a traced decoration and, if so, makes it the active one.
     * @param p Point to check.
     * @return true if the point if under the decoration, else false.
     */
    public boolean activeIsOver(Point p) {
        for(int i = 0; i < THlines.size(); i++) {
            FanLines l = (FanLines)THlines.elementAt(i);
            if (l.isOver(p)) {
                // Returning right after the removal keeps the loop from going on over the shifted
                // indices.
                THlines.remove(l);
                this.line = l;
                this.line.restartDraw();
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the parameter of the traced lines
     * @param hashtable the hashtable in which the parameters are stored.
     * @param chartIndex the index of the chart under which the hashtable will be stored.
     * @return The hashtable containing the parameters fot this interactor or null if no traced lines are available
     */
    public Hashtable getParameters(Hashtable hashtable, int chartIndex) {
        // With no stored lines, null is returned and the hashtable is left untouched. The selected
        // line is never saved here.
        if(THlines.size() > 0) {
            Vector v = new Vector();
            for(int i = 0; i < THlines.size(); i++) {
                Object[] p = ((FanLines)THlines.get(i)).getParameters();
                // Only entries with at least 11 non-null items are saved. If every entry fails
                // this test, an empty array is still stored under the key.
                if(p != null && p.length >= 11 && p[0]!=null && p[1]!=null  && p[2]!=null  && p[3]!=null && p[4]!=null && p[5]!=null && p[6]!=null && p[7]!=null && p[8]!=null && p[9]!=null && p[10]!=null) {
                    v.addElement(p);
                }
            }
            Object[] params = new Object[v.size()];
            for(int i = 0; i < v.size(); i++) {
                params[i] = v.elementAt(i);
            }
            // The key is the interactor name, CHART_POSTFIX and the chart index, for example
            // FIB_FAN_LINES followed by the postfix and 2.
            String key = getInteractorName() + CHART_POSTFIX + chartIndex;
            System.out.println("key = " + key);
            hashtable.put(key, params);
            return hashtable;
        }
        return null;
    }

    /**
     * Allows to set the fan lines parameters.
     * @param an array of object containing the parameters of all fan lines to set up.
     */
    public void setParameters(Object p, IlvChart chart) {
        // Three saved layouts are accepted, tested in this order: 11 or more items, exactly 9
        // items, then 5 or more items. An array that fails one test can still match a later,
        // shorter layout, using fewer of its values.
        if(p != null && p instanceof Object[]) {
            Object[] array = (Object[])p;
            for(int i = 0; i < array.length; i++) {
                // Each element must be an Object[], or the cast throws ClassCastException.
                Object[] params = (Object[])array[i];
                if(params != null && params.length>=11 && params[0]!=null && params[1]!=null  && params[2]!=null  && params[3]!=null && params[4]!=null && params[5]!=null && params[6]!=null && params[7]!=null && params[8]!=null && params[9]!=null && params[10]!=null) {

                    // Index 0 holds the RGB as a decimal string. Text that is not a number throws
                    // NumberFormatException. new Color uses the low 24 bits and is always opaque.
                    int rgb = Integer.parseInt((String)params[0]);
                    BusinessTimeAxisTransformer trans = null;
                    try {
                        // Indices 7 and 8 build the time transformer. If that fails, the error is
                        // logged and the line is still created with a null transformer.
                        trans = new BusinessTimeAxisTransformer((double []) params[7], (Double) params[8]);
                    } catch (IlvAxisTransformerException e) {
                        log.logError(this, "Bad setting property for BusinessTimeAxisTransformer in FanLinesInteractor: " + e);
                    }
                    Boolean hatching = (Boolean) params[9];
                    Integer lineWidth = (Integer) params[10];

                    FanLines fanLines = null;
                    if(isGannLines){
                        fanLines = new GannFanLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4], (Double) params[5], (Double) params[6], trans, hatching.booleanValue(), lineWidth.intValue(), framedChart.getMainChart());
                    }else{
                        fanLines = new FibFanLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4], (Double) params[5], (Double) params[6], trans, hatching.booleanValue(), lineWidth.intValue(), framedChart.getMainChart());
                    }

                    // Restored lines are stored unselected and hidden.
                    fanLines.setDrawOrder(4);
                    THlines.add(fanLines);
                    fanLines.setVisible(false);
                    chart.addDecoration(fanLines);
                }
                // else for compatibility reason
                else if(params != null && params.length==9 && params[0]!=null && params[1]!=null  && params[2]!=null  && params[3]!=null && params[4]!=null && params[5]!=null && params[6]!=null && params[7]!=null && params[8]!=null) {
                    int rgb = Integer.parseInt((String)params[0]);
                    BusinessTimeAxisTransformer trans = null;
                    try {
                        trans = new BusinessTimeAxisTransformer((double []) params[7], (Double) params[8]);
                    } catch (IlvAxisTransformerException e) {
                        log.logError(this, "Bad setting property for BusinessTimeAxisTransformer in FanLinesInteractor: " + e);
                    }

                    FanLines fanLines = null;
                    if(isGannLines){
                        // The 9-item layout has no hatching or width, so these default to false
                        // and 1.
                        fanLines = new GannFanLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4], (Double) params[5], (Double) params[6], trans, false, 1, framedChart.getMainChart());
                    }else{
                        fanLines = new FibFanLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4], (Double) params[5], (Double) params[6], trans, false, 1, framedChart.getMainChart());
                    }

                    fanLines.setDrawOrder(4);
                    THlines.add(fanLines);
                    fanLines.setVisible(false);
                    chart.addDecoration(fanLines);
                }
                // else for compatibility reason                
                else if(params != null && params.length>=5 && params[0]!=null && params[1]!=null  && params[2]!=null  && params[3]!=null && params[4]!=null) {
                    int rgb = Integer.parseInt((String)params[0]);

                    FanLines fanLines = null;
                    if(isGannLines){
                        // The oldest layout has only four coordinates, so the other two values and
                        // the transformer are null.
                        fanLines = new GannFanLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4], null, null, null, false, 1, framedChart.getMainChart());
                    }else{
                        fanLines = new FibFanLines(new Color(rgb), (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4], null, null, null, false, 1, framedChart.getMainChart());
                    }

                    fanLines.setDrawOrder(4);
                    THlines.add(fanLines);
                    fanLines.setVisible(false);
                    chart.addDecoration(fanLines);
                }
            }
        }
    }
}
