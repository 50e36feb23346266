/*
 * Turns mouse and key events on a chart into drawing, selecting, moving, copying and deleting
 * ellipse decorations, and saves or restores them as parameter arrays. At most one ellipse at a
 * time is held in line for editing; the rest sit in THlines, and the code moves an ellipse from
 * one to the other as it is selected or let go. A press picks a mode by setting one of the flags
 * draw, moveStart, moveEnd or moveMidle, each drag then applies that mode, and a release clears
 * every flag. Key presses delete or duplicate the held ellipse, and getParameters and
 * setParameters turn the stored ellipses into arrays and back.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.EllipseLine;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

public class EllipseInteractor extends DecorationInteractor {
    
    /**
     * Returned as the interactor name, passed to the property dialog, and used as the first part
     * of the key that getParameters saves under.
     */
    public static String ELLIPSE_LINE_NAME = "ELLIPSE_LINE";
    
    /**
     * Ellipses that are not being edited; isOver searches them, getParameters saves them and
     * eraseAll empties them.
     */
    protected Vector THlines;
    
    /**
     * The ellipse being drawn or edited, or null; activeLine and a press on a stored ellipse take
     * it out of THlines before holding it here, and deselecting adds it back.
     */
    protected EllipseLine line;
    /**
     * Set by a press on empty space, so that each later drag moves the new ellipse's end point.
     */
    boolean draw = false;
    /**
     * A press sets at most one of the three move flags, so only one kind of drag can run at a
     * time.
     */
    boolean moveStart = false;
    boolean moveEnd = false;
    boolean moveMidle = false;
    
    /**
     * Colour given to newly drawn ellipses; setColor also applies it to the held ellipse.
     */
    protected Color lineColor;
    
    /**
     * The frame, chart and background colour are passed to the property dialog that a double click
     * opens.
     */
    protected Frame ownerFrame;
    protected FramedChart framedChart;
    protected Color bgColor;
    
    private static final Logger log = LoggingService.getDefaultLogger();
    
    /** Constructs an interactor */
    public EllipseInteractor(Color color, FramedChart framed) {
        // Without these masks the process methods below would not receive mouse, motion or key
        // events.
        enableEvents ( (long) AWTEvent.MOUSE_EVENT_MASK |
                 (long) AWTEvent.MOUSE_MOTION_EVENT_MASK |
                 (long) AWTEvent.KEY_EVENT_MASK
        );

        line = null;
        THlines = new Vector();
        lineColor = color;
        framedChart = framed;
        ownerFrame = framedChart.getApplicationFrame();
        bgColor = framedChart.getConfBackgroundColor();
    }
    
    public String getInteractorName(){
        return ELLIPSE_LINE_NAME;
    }
    
    /**
     * Always true, so the interactor claims every point on the chart.
     */
    public boolean isHandling(int x, int y)
    {
        return true;
    }
    
    /**
     * Activate a decoration for editing.
     * @param trendLine A decoration that can be edited by the interactor.
     */
    public void activeLine(IlvChartDecoration trendLine)
    {
      if (trendLine != null && trendLine instanceof EllipseLine)
      {
        // Parks the ellipse being edited first, so that only one ellipse is held; a decoration not
        // in THlines is then ignored.
        stopDraw();
        if (THlines.contains(trendLine))
        {
          THlines.remove(trendLine);
          line = (EllipseLine) trendLine;
          line.restartDraw();
        }
      }
    }
    
    /** Translates the mousePressed events into "point added" or "point moved"
     * requests. */
    public void processMouseEvent(MouseEvent evt) {
        // Only press and release are handled; a release ends every drag mode whatever started it.
        switch (evt.getID())
        {
            case MouseEvent.MOUSE_RELEASED:
                draw = false;
                moveStart = false;
                moveEnd = false;
                moveMidle = false;   
            break;
            
            case MouseEvent.MOUSE_PRESSED:
                
                if (line != null && line.isVisible())
                {
                    if (evt.getClickCount() == 2){
                                                
                        // stopDraw sets line to null, so the local copy keeps the ellipse for the
                        // dialog.
                        EllipseLine l = line;
                        stopDraw();
                        
                        PropertyBeanContainer.showContainter(ownerFrame, framedChart, 
                                l, ELLIPSE_LINE_NAME , bgColor);
                        
                    }
                    else{
                        
                        double x = (double)(evt.getX());
                        double y = (double)(evt.getY());
                        Point start = line.getStartPoint();
                        Point end = line.getEndPoint();
                        
                        // Hit test with a 3 pixel box: a start point at (100,50) accepts x from 97
                        // to 103 and y from 47 to 53; start is tested first, so it wins when the
                        // two boxes overlap.
                        if (x >= start.x - 3 && x <= start.x + 3
                                && y >= start.y - 3 && y <= start.y + 3)
                        {
                            line.setStartPoint(evt.getPoint());
                            line.repaint();
                            moveStart = true;
                        }
                        else
                        {
                            if (x >= end.x - 3 && x <= end.x + 3
                                    && y >= end.y - 3 && y <= end.y + 3)
                            {
                                line.setEndPoint(evt.getPoint());
                                line.repaint();
                                moveEnd = true;
                            }
                            else
                            {
                                // A press on the body stores the handle point that later drags
                                // measure their offset from.
                                if (line.isOver(evt.getPoint()))
                                {
                                    line.setHandlePoint(evt.getPoint());
                                    moveMidle = true;
                                }
                                else
                                {
                                    // A press away from the ellipse lets it go; since line becomes
                                    // null, this press does not also start a new ellipse.
                                    THlines.add(line);
                                    line.stopDraw();
                                    line = null;
                                    moveStart = false;
                                    moveEnd = false;
                                    moveMidle = false;
                                    this.setCursor(Cursor.getDefaultCursor());
                                }
                            }
                        }
                    }
                }
                else
                {
                    ////////// neste caso hai que seleccionar la lineas draweadas que estan sobre el lugar presionado
                    Point p = evt.getPoint();
                    // j stays -1 when no stored ellipse lies under the press; otherwise it holds
                    // the first one found in store order.
                    int j = -1;
                    EllipseLine l;
                    for (int i = 0; i < THlines.size(); i++)
                    {
                        if (((EllipseLine) THlines.elementAt(i)).isOver(p))
                        {
                            j = i;
                            break;
                        }
                    }
                    if (j == -1)
                    {
                        // The new ellipse gets only its start point here; the drag that follows
                        // supplies the end point.
                        line = createTrendLine();
                        line.setStartPoint(evt.getPoint());
                        draw = true;
                    }
                    else
                    {
                        l = (EllipseLine) THlines.elementAt(j);
                        THlines.remove(j);
                        // A current ellipse that is not visible is kept in the store instead of
                        // being dropped when another ellipse is picked.
                        if (line != null)
                        {
                            THlines.add(line);
                        }
                        line = l;
                        line.restartDraw();
                    }
                }
                
            break;
                
        }
    }
    
    /** Translates the mouseDragged events into "point moved" requests. */
    public void processMouseMotionEvent(MouseEvent evt) {
        
        // Motion events are ignored while no ellipse is held.
        if (line != null)
        {
            // Drawing takes priority over moving, and both react only to drags.
            if (evt.getID() == MouseEvent.MOUSE_DRAGGED && draw)
            {
                line.setEndPoint(evt.getPoint());
                line.repaint();
            }
            else
            {
                if (evt.getID() == MouseEvent.MOUSE_DRAGGED && (moveStart || moveEnd || moveMidle))
                {
                    if (moveStart)
                    {
                        line.setStartPoint(evt.getPoint());
                        line.repaint();
                    }
                    else
                    {
                        if (moveEnd)
                        {
                            line.setEndPoint(evt.getPoint());
                            line.repaint();
                        }
                        else
                        {
                            // Offset since the last handle point: a handle at (40,40) and the
                            // mouse at (45,38) give deltax 5 and deltay -2; updating the handle
                            // afterwards keeps the next offset to new movement only.
                            int deltax = evt.getPoint().x - line.getHandlePoint().x;
                            int deltay = evt.getPoint().y - line.getHandlePoint().y;
                            
                            line.translate(evt.getPoint(), deltax, deltay);
                            
                            line.setHandlePoint(evt.getPoint());
                            line.repaint();
                        }
                    }
                }
                else
                {
                    // Hover feedback uses a 2 pixel box, tighter than the 3 pixel box a press
                    // uses: crosshair over either end point, hand over the body, default
                    // elsewhere.
                    if (line != null && line.isVisible() && evt.getID() == MouseEvent.MOUSE_MOVED && !draw)
                    {
                        double x = (evt.getX());
                        double y = (evt.getY());
                        
                        Point start = line.getStartPoint();
                        Point end = line.getEndPoint();
                        
                        if ((x >= start.x - 2 && x <= start.x + 2 && y >= start.y - 2 && y <= start.y + 2) || (x >= end.x - 2 && x <= end.x + 2 && y >= end.y - 2 && y <= end.y + 2))
                        {
                            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                        }
                        else
                        {
                            if (line.isOver(evt.getPoint()))
                            {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                            else
                            {
                                setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    }
                }
            }
        }
    }
    
    public void processKeyEvent(KeyEvent evt) {
        // Delete or Escape removes the held visible ellipse from both the store and the chart; the
        // key is consumed even when nothing was removed.
        if (evt.getID() == KeyEvent.KEY_PRESSED &&
                (evt.getKeyCode() == KeyEvent.VK_DELETE ||
                evt.getKeyCode() == KeyEvent.VK_ESCAPE))
        {
            if (line != null && line.isVisible())
            {
                draw = false;
                line.setVisible(false);
                THlines.remove(line);
                this.getChart().removeDecoration(line);
                line = null;
                setCursor(Cursor.getDefaultCursor());
            }
            evt.consume();
        }
        else if (evt.getID() == KeyEvent.KEY_PRESSED
                && evt.getKeyCode() == KeyEvent.VK_C
                && evt.getModifiers() == InputEvent.CTRL_MASK)
        {
            // The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+C does not copy.
            copySelection();    
            evt.consume();
        }
    }
    
    protected EllipseLine createTrendLine() {
        // New ellipses start hidden at draw order 4 and are added to the chart before any point is
        // set.
        EllipseLine drawedLine = new EllipseLine(lineColor,framedChart.getMainChart());
        drawedLine.setDrawOrder(4);
        drawedLine.setVisible(false);
        this.getChart().addDecoration(drawedLine);
        return drawedLine;
    }
    
    /** Creates a copy from a line. */
    protected EllipseLine copyTrendLine(EllipseLine e) {
        // The copy takes the original's colour, not lineColor, and is shifted 6 pixels right and 6
        // up: a start point at (100,50) becomes (106,44).
        EllipseLine drawedLine = new EllipseLine(e.getColor(),framedChart.getMainChart());
        drawedLine.setDrawOrder(4);
        drawedLine.setVisible(false);
        this.getChart().addDecoration(drawedLine);
        
        Point p = e.getStartPoint();
        drawedLine.setStartPoint(new Point(p.x + 6 , p.y - 6));
        p = e.getEndPoint();
        drawedLine.setEndPoint(new Point(p.x + 6, p.y - 6));    
        
        
        drawedLine.setHatching(e.getHatching());
        drawedLine.setLineWidth(e.getLineWidth());
        drawedLine.setVisible(true);
        return drawedLine;
    }
    
    /** Stop the drawing of the current line
     */
    
    public void stopDraw() {
        
        // Any exception here is printed and swallowed, so the caller always continues.
        try {
            if (line != null) {
                // An ellipse with both points is kept; one with a null start or end point is
                // removed from the chart instead of being stored.
                if (line.getStartPoint() != null && line.getEndPoint() != null) {
                    THlines.add(line);
                    line.stopDraw();
                } else {
                    this.getChart().removeDecoration(line);
                }
                line = null;
                moveStart = false;
                moveEnd = false;
                moveMidle = false;
            }
            this.setCursor(Cursor.getDefaultCursor());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public void eraseAll(IlvChart _chart) {
        // The held ellipse is removed from getChart(), while the stored ones are removed from the
        // chart passed in.
        eraseSelection();
        for(int i=0; i<THlines.size(); i++){
            EllipseLine decoration = (EllipseLine)THlines.elementAt(i);
            decoration.setVisible(false);
            _chart.removeDecoration(decoration);
        }
        THlines.clear();
    }
    
    public void eraseSelection() {
        if(line != null && line.isVisible()) {
            draw = false;
            line.setVisible(false);
            THlines.remove(line);
            this.getChart().removeDecoration(line);
            line = null;
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * The original is stored and the copy becomes the held ellipse, so pressing Ctrl+C again
     * copies the copy, each one 6 pixels further along.
     */
    public void copySelection() {
        if(line != null && line.isVisible()) {
            draw = false;
            THlines.add(line);
            line.stopDraw();
            moveStart = false;
            moveEnd = false;
            moveMidle = false;
            line = copyTrendLine(line);
            
            line.repaint();
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    public void setColor(Color _color){
        lineColor = _color;
        if(line != null && line.isVisible()) {
            line.setColor(lineColor);
            line.repaint();
        }
    }
    
    public IlvChartDecoration getSelectedDecoration() {
        // A held ellipse that is not visible counts as no selection.
        if(line != null && line.isVisible()) {
            return line;
        }
        return null;
    }
    
    public Vector getDecorations(){
        // Returns the live vector, so a caller that changes it changes the interactor's store.
        return THlines;
    }
    
    /**
     * @return the first stored ellipse decoration the mouse position is over,
     * otherwise null
     */
    public IlvChartDecoration isOver(Point p){
        // Only stored ellipses are searched, not the held one, and the first match in store order
        // is returned.
        for (int i = 0; i < THlines.size(); i++) {
            EllipseLine l = (EllipseLine) THlines.elementAt(i);
            if (l.isOver(p)){
                return l;
            }
        }
        return null;
    }/* isOver */
    
    /**
     * stores disegnate lines in hashtable:
     * key-chartIndex, values-parameters list object[]
     */
    public Hashtable getParameters(Hashtable hashtable, int chartIndex){
        
        
        // With an empty store the hashtable is left untouched and null is returned.
        if (THlines.size() > 0) {
            Vector v = new Vector();
            for (int i = 0; i < THlines.size(); i++) {
                Object[] lineParams = ((EllipseLine)THlines.get(i)).getParameters();
                // Only arrays of exactly seven non-null elements are saved; others are skipped
                // without notice.
                if (lineParams != null
                    && lineParams.length == 7 
                    && lineParams[0] != null
                    && lineParams[1] != null
                    && lineParams[2] != null
                    && lineParams[3] != null
                    && lineParams[4] != null
                    && lineParams[5] != null
                    && lineParams[6] != null) {
                    
                    v.addElement(lineParams);
                }
            }
            
            // Copies the accepted arrays into a plain array of arrays, the form that setParameters
            // reads back.
            Object[] params = new Object[v.size()];
            for (int i=0; i < v.size(); i++)
                params[i] = (Object)v.elementAt(i);
            
            // The key is the interactor name, then CHART_POSTFIX, then the chart index, so each
            // chart has its own entry.
            String key = getInteractorName() + CHART_POSTFIX + chartIndex;
            System.out.println("key = " + key);
            hashtable.put(key, params);
            return hashtable;
        }
        else return null;
    }/* getParameters */
    
    /**
     * set parameters for drawing lines
     */
    public void setParameters(Object parameters, IlvChart chart){
        
        // Expects the array of arrays that getParameters stores: element 0 a decimal RGB String,
        // elements 1 to 4 Doubles, 5 a Boolean and 6 an Integer.
        if (parameters != null
                && (parameters instanceof Object[])
        ) {
            Object[] array = (Object[])parameters;
            
            for(int i=0; i< array.length; i++) {    
                
                Object[] params =  (Object[]) (array)[i];   
                // Unlike getParameters, arrays longer than seven are accepted and their extra
                // elements ignored.
                if (params == null 
                        || params.length < 7
                        || params[0] == null
                        || params[1] == null
                        || params[2] == null
                        || params[3] == null
                        || params[4] == null
                        || params[5] == null
                        || params[6] == null)
                    continue;
                
                // Parsed as a decimal int; "16711680" is 0xFF0000, which Color reads as red 255,
                // green 0, blue 0.
                int rgb = Integer.parseInt((String)params[0]);
                Boolean hatching = (Boolean)params[5];
                Integer lineWidth = (Integer)params[6];
                
                EllipseLine ellipseLine = 
                        new EllipseLine(new Color(rgb), 
                            ((Double)params[1]).doubleValue(),
                            ((Double)params[2]).doubleValue(),
                            ((Double)params[3]).doubleValue(),
                            ((Double)params[4]).doubleValue(),
                            hatching.booleanValue(),
                            lineWidth.intValue(),
                            framedChart.getMainChart());
                // Restored ellipses are stored and added to the given chart but stay hidden, at
                // the same draw order as drawn ones.
                ellipseLine.setDrawOrder(4);
                THlines.add(ellipseLine);
                ellipseLine.setVisible(false);
                chart.addDecoration(ellipseLine);
            }
        }
    }
}
