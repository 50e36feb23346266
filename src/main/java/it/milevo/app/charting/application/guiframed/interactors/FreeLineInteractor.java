/*
 * Lets the user draw, select, edit, move, copy and delete free lines on a chart using the mouse
 * and keyboard, and saves the stored lines as parameter arrays and rebuilds them. At most one line
 * is active, held in the field line; committed lines are kept in THlines, and the active one is
 * normally taken out of it while selected. A mouse press decides whether to start a new line,
 * activate a stored one, or register a press on the active one. The release that follows either
 * arms an edit or commits the active line through stopDraw, and later drags extend, edit or branch
 * a line. The boolean flags carry state from one event callback to the next, so the order in which
 * the callbacks run is what drives each gesture.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.FreeLine;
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

public class FreeLineInteractor extends DecorationInteractor {

    /**
     * Used as the key prefix in getParameters and as the name passed to the property dialog on
     * double click.
     */
    public static String FREE_LINE_NAME = "FREE_LINE";
    /**
     * Committed lines; lookups by pointer position scan it in order, so the first match wins when
     * lines overlap.
     */
    protected Vector THlines;
    protected FreeLine line;
    /**
     * Set when a new or branched line is created by a press or drag; while true, drags move its
     * end point, and each release clears it.
     */
    boolean draw = false;
    /**
     * Set by a press while a visible active line exists, except on a double click or when an edit
     * is already armed; it routes the next release to manageClickOnExistentLine.
     */
    boolean clickedExistentLine = false;
    /**
     * Set by the release that follows such a press; together with a move flag it turns later drags
     * into edits of the active line.
     */
    boolean mousePressedAndReleased = false;
    boolean cleanPrevious = false;
    /**
     * At most one of moveStart, moveEnd and moveMidle is set by manageClickOnExistentLine; every
     * path that commits the active line clears all three.
     */
    boolean moveStart = false;
    boolean moveEnd = false;
    boolean moveMidle = false;
    protected Color lineColor;
    protected Frame ownerFrame;
    protected FramedChart framedChart;
    protected Color bgColor;

    private static final Logger log = LoggingService.getDefaultLogger();

    // Istanziamo l'interactor per la trend line
    // @param color colore della trend line
    public FreeLineInteractor(Color color, FramedChart framed) {
        // Subscribes to mouse, mouse-motion and key events so that the process methods below are
        // called for them.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        line = null;
        THlines = new Vector();
        lineColor = color;
        framedChart = framed;
        // The owner frame and background colour are kept only for the property dialog opened on a
        // double click.
        ownerFrame = framedChart.getApplicationFrame();
        bgColor = framedChart.getConfBackgroundColor();
    }

    public String getInteractorName(){
        return FREE_LINE_NAME;
    }

    /**
     * Always claims the point, so the chart sends every event position to this interactor.
     */
    public boolean isHandling(int x, int y) {
        return true;
    }

    /**
     * Commits the current active line through stopDraw, then reactivates the decoration only if it
     * is a stored FreeLine; any other input just ends the current selection.
     */
    public void activeLine(IlvChartDecoration decoration) {

        cleanPrevious = false;

        if (log.isLoggingDebug()) log.logDebug(this, "Active Line");
        if (decoration != null && (decoration instanceof FreeLine)) {
            stopDraw();
            if (THlines.contains(decoration)) {
                THlines.remove(decoration);
                line = (FreeLine) decoration;
                line.restartDraw();
            }
        }
    }

    /**
     * Only presses and releases are handled; clicked, entered and exited events are ignored.
     */
    public void processMouseEvent(MouseEvent evt) {
        int eventId = evt.getID();

        if (log.isLoggingDebug()) log.logDebug(this, "Mouse Event Received: " + eventId);

        switch (eventId) {

            case MouseEvent.MOUSE_PRESSED:
                manageMousePressedEvent(evt);
                break;

            case MouseEvent.MOUSE_RELEASED:
                manageMouseReleasedEvent(evt);
                break;

        }
    }

    private void manageMousePressedEvent(MouseEvent evt) {

        // With a visible active line, a press anywhere is treated as a press on that line; the
        // release then decides whether it actually hit an endpoint or the line.
        if (line != null && line.isVisible()) {

            // Exactly two clicks; a triple click falls into the single-click branch.
            if (evt.getClickCount() == 2) {
                manageDoubleClickOnLine();
                clickedExistentLine = false;
            }
            // 1 o piu' (non due) click sulla linea
            else {
                // After an armed release, the flag is left as it is so that the edit armed by that
                // release survives until the drag.
                if (!mousePressedAndReleased) {
                    clickedExistentLine = true;
                    if (log.isLoggingDebug()) log.logDebug(this, "Set clickedExistentLine true");
                }
            }
        }
        else {

            // With no visible active line, the stored lines are hit-tested in vector order.
            int j = getJIndexFromPoint(evt);

            if (j == -1) {
                // non stiamo cliccando su una linea esistente,
                // quindi si inizia a disegnare una nuova linea
                createNewLine(evt);
                clickedExistentLine = false;
            }
            else {
                // l'utente ha reso attiva una linea esistente
                cleanAndRestartDraw(j);
            }
        }
    }

    private void manageMouseReleasedEvent(MouseEvent evt) {
        // A press on the active line makes the release arm an edit instead of committing; any
        // other release commits the active line, which also ends a freshly drawn line.
        if (clickedExistentLine) {
            if (log.isLoggingDebug()) log.logDebug(this, "Set mousePressedAndReleased true");
            mousePressedAndReleased = true;
            manageClickOnExistentLine(evt);
        }
        else {
            if (log.isLoggingDebug()) log.logDebug(this, "Set mousePressedAndReleased false");
            mousePressedAndReleased = false;
            stopDraw();
        }
        // Cleared here so that a drag without a new press never keeps extending a finished line.
        draw = false;
    }

    /**
     * Returns the index of the first stored line whose isOver accepts the point, or -1, which
     * includes the case of an empty vector.
     */
    private int getJIndexFromPoint(MouseEvent evt) {
        Point p = evt.getPoint();
        int j = -1;

        for (int i = 0; i < THlines.size(); i++) {
            if (((FreeLine) THlines.elementAt(i)).isOver(p)) {
                j = i;
                break;
            }
        }
        return j;
    }

    private void manageDoubleClickOnLine() {
        if (log.isLoggingDebug()) log.logDebug(this, "Double Click");
        // The reference is saved first because stopDraw sets the field to null; the dialog then
        // edits the line that has just been committed.
        FreeLine l = line;
        stopDraw();
        PropertyBeanContainer.showContainter(ownerFrame, framedChart, l, FREE_LINE_NAME, bgColor);
    }

    /**
     * Commits any previous active line without checking its endpoints, then creates a hidden line
     * that has only a start point; the drag supplies the end point and the release commits it.
     */
    private void createNewLine(MouseEvent evt) {
        addLineToTHLines();
        if (log.isLoggingDebug()) log.logDebug(this, "Creating New Line");
        line = createTrendLine();
        line.setStartPoint(evt.getPoint());
        draw = true;
    }

    /**
     * Called from a drag that began with a press on the active line and no armed edit. The new
     * line snaps to an endpoint lying within 3 pixels on both axes, and the start point is tested
     * first. For example, with start (100,50) and the pointer at (102,48), the new line starts at
     * (100,50); at (110,48) it starts at the pointer.
     */
    private void createNewLineOnExistingLine(MouseEvent evt) {
        if (log.isLoggingDebug()) log.logDebug(this, "Creating On Existing Line");
        FreeLine newLine = createTrendLine();
        // Setto l'estremo piu' vicino

        double x = evt.getX();
        double y = evt.getY();

        Point start = line.getStartPoint();
        Point end = line.getEndPoint();

        // se e' lo start point
        if ((x >= start.x - 3) && (x <= start.x + 3) && (y >= start.y - 3) && (y <= start.y + 3)) {
            newLine.setStartPoint(start);
        }

        // se e' l'end point
        else {
            if ((x >= end.x - 3) && (x <= end.x + 3) && (y >= end.y - 3) && (y <= end.y + 3)) {
                newLine.setStartPoint(end);
            }

            // altrimenti
            else newLine.setStartPoint(evt.getPoint());
        }

        // Must run before line is reassigned, because it commits and nulls the current line field;
        // reversed, the new line would be stored and the old active line lost.
        addLineToTHLines();

        line = newLine;
        draw = true;
    }

    /**
     * Creates a hidden line in the current colour at draw order 4 and registers it on the chart
     * before any point is set.
     */
    protected FreeLine createTrendLine() {
        FreeLine drawedLine = new FreeLine(lineColor, framedChart.getMainChart());
        drawedLine.setDrawOrder(4);
        drawedLine.setVisible(false);
        getChart().addDecoration(drawedLine);
        return drawedLine;
    }

    /**
     * Arms an edit according to where the release lands. Within 3 pixels of the start point, the
     * start point jumps to the pointer and moveStart is set. Near the end point, the same happens
     * with moveEnd. Elsewhere on the line, the handle point is recorded for a translation. If none
     * of these apply, no flag is set, clickedExistentLine stays true, and the next drag branches a
     * new line instead.
     */
    private void manageClickOnExistentLine(MouseEvent evt) {
        if (log.isLoggingDebug()) log.logDebug(this, "Click On Existing Line");
        double x = evt.getX();
        double y = evt.getY();

        Point start = line.getStartPoint();
        Point end = line.getEndPoint();

        // nel caso in cui il punto cliccato si trova su uno dei vertici
        // effettua una modifica su quel lato della linea
        // se e' lo start point
        if ((x >= start.x - 3) && (x <= start.x + 3) && (y >= start.y - 3) && (y <= start.y + 3)) {
            line.setStartPoint(evt.getPoint());
            line.repaint();
            moveStart = true;
            if (log.isLoggingInfo()) log.logInfo(this, "SET moveStart USE CASE");
        }

        // se e' l'end point
        else if ((x >= end.x - 3) && (x <= end.x + 3) && (y >= end.y - 3) && (y <= end.y + 3)) {
            line.setEndPoint(evt.getPoint());
            line.repaint();
            moveEnd = true;
            if (log.isLoggingInfo()) log.logInfo(this, "SET moveEnd USE CASE");
        }

        // se e' un altro punto della linea
        else {
            if (line.isOver(evt.getPoint())) {
                // Setto il punto associato al click con il mouse
                line.setHandlePoint(evt.getPoint());
                moveMidle = true;
                if (log.isLoggingInfo()) log.logInfo(this, "SET moveMidle USE CASE");
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
    }

    /**
     * Stores the active line and stops its drawing without checking its endpoints, unlike
     * stopDraw. It also resets every edit flag and the cursor, and leaves the line on the chart.
     */
    private void addLineToTHLines() {
        if (log.isLoggingInfo()) log.logInfo(this, "Adding Line to THlines");
        if (line != null) {
            THlines.add(line);
            line.stopDraw();
            line = null;
        }
        moveStart = false;
        moveEnd = false;
        moveMidle = false;
        setCursor(Cursor.getDefaultCursor());
        cleanPrevious = false;
    }

    /**
     * Swaps the lines: the stored line at j becomes active, and the previous active line, if any,
     * goes to the end of the vector.
     */
    private void cleanAndRestartDraw(int j) {
        if (log.isLoggingDebug()) log.logDebug(this, "cleanAndRestartDraw");
        FreeLine l = ((FreeLine) THlines.elementAt(j));
        THlines.remove(j);
        if (line != null) THlines.add(line);
        line = l;
        line.restartDraw();
    }

    public void processMouseMotionEvent(MouseEvent evt) {
        // Motion events are ignored when no line is active.
        if (line != null) {

            if (evt.getID() == MouseEvent.MOUSE_DRAGGED) {
                // The three drag cases, in priority order: extend a line being drawn, apply an
                // armed edit, or branch a new line from the active one.
                if (draw) {
                    cleanPrevious = true;
                    realManageDrawingLine(evt);
                    // Clearing the click flags makes the coming release take the stopDraw path,
                    // which commits the drawn line.
                    mousePressedAndReleased = false;
                    clickedExistentLine = false;
                }
                else {
                    if (mousePressedAndReleased && (moveStart || moveEnd || moveMidle)) {
                        cleanPrevious = false;
                        realManageEditLine(evt);
                        // Stays true so that every drag event of the gesture keeps editing;
                        // because clickedExistentLine is false, the release then commits the
                        // edited line.
                        mousePressedAndReleased = true;
                        clickedExistentLine = false;
                    }
                    else {
                        if (clickedExistentLine) {
                            cleanPrevious = true;
                            // Branching sets draw to true, so the following drags of this gesture
                            // go to the first case and move the new end point.
                            createNewLineOnExistingLine(evt);
                            realManageDrawingLine(evt);
                            mousePressedAndReleased = false;
                            clickedExistentLine = false;
                        }
                    }
                }
            }

            //mettiamo il cursore a croce se l'utente sta lavorando su una linea esistente
            else {
                // On hover, the cursor shows a crosshair near an endpoint or on the line, or a
                // hand when a translation is armed.
                if (line != null && line.isVisible() && evt.getID() == MouseEvent.MOUSE_MOVED &&
                    !draw) {
                    cleanPrevious = false;
                    //verifica se l'utente sta muovendo il cursore su una linea disegnata da lui
                    double x = evt.getX();
                    double y = evt.getY();

                    Point start = line.getStartPoint();
                    Point end = line.getEndPoint();

                    if (
                            (
                                    (x >= start.x - 3) && (x <= start.x + 3) &&
                                    (y >= start.y - 3) && (y <= start.y + 3)
                            ) ||
                            (
                                    (x >= end.x - 3) && (x <= end.x + 3) &&
                                    (y >= end.y - 3) && (y <= end.y + 3)
                            ) || line.isOver(evt.getPoint())
                            ) {
                        if (moveMidle) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        }
                        else {
                            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                        }
                    }

                    else {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        }
    }

    private void realManageDrawingLine(MouseEvent evt) {
        line.setEndPoint(evt.getPoint());
        line.repaint();
    }

    /**
     * moveStart takes precedence over moveEnd; when neither is set, the method assumes a
     * translation.
     */
    private void realManageEditLine(MouseEvent evt) {
        // modifico con il mouse lo start point
        if (moveStart) {
            line.setStartPoint(evt.getPoint());
            line.repaint();
        }

        // modifico il punto finale
        else {
            if (moveEnd) {
                line.setEndPoint(evt.getPoint());
                line.repaint();
            }

            // muovo l'intera linea
            else {
                // The delta is measured from the last handle point, which is then updated, so each
                // drag step moves the line by an increment. For example, handle (10,10) and
                // pointer (14,7) give (4,-3), and the handle becomes (14,7).
                int deltax = evt.getPoint().x - line.getHandlePoint().x;
                int deltay = evt.getPoint().y - line.getHandlePoint().y;
                line.translate(evt.getPoint(), deltax, deltay);
                line.setHandlePoint(evt.getPoint());
                line.repaint();
            }
        }
    }

    public void processKeyEvent(KeyEvent evt) {
        // Delete or Escape removes a visible active line from both the vector and the chart; the
        // event is consumed even when there is nothing to remove.
        if (evt.getID() == KeyEvent.KEY_PRESSED &&
            (evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyCode() == KeyEvent.VK_ESCAPE)
                ) {
            if (line != null && line.isVisible()) {
                draw = false;
                line.setVisible(false);
                THlines.remove(line);
                getChart().removeDecoration(line);
                line = null;
                setCursor(Cursor.getDefaultCursor());
            }
            evt.consume();
        }

        else {
            // The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+C is not treated as a
            // copy.
            if (evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_C &&
                evt.getModifiers() == KeyEvent.CTRL_MASK) {
                copySelection();
                evt.consume();
            }
        }
    }

    /**
     * Builds a visible duplicate 6 pixels higher, copying the source colour, hatching, width and
     * infinity flags. For example, a start of (100,50) becomes (100,44). The copy is registered on
     * the chart but not put in THlines.
     */
    protected FreeLine copyTrendLine(FreeLine l) {
        if (log.isLoggingInfo()) log.logInfo(this, "Copy TrendLine");
        FreeLine drawedLine = new FreeLine(l.getColor(), framedChart.getMainChart());
        drawedLine.setDrawOrder(4);
        drawedLine.setVisible(false);
        getChart().addDecoration(drawedLine);

        Point p = l.getStartPoint();
        drawedLine.setStartPoint(new Point(p.x, p.y - 6));
        p = l.getEndPoint();
        drawedLine.setEndPoint(new Point(p.x, p.y - 6));
        drawedLine.setHatching(l.getHatching());
        drawedLine.setLineWidth(l.getLineWidth());
        drawedLine.setInfinityEnd(l.getInfinityEnd());
        drawedLine.setInfinityStart(l.getInfinityStart());
        drawedLine.setVisible(true);

        return drawedLine;
    }

    /**
     * A line missing either endpoint is removed from the chart and discarded instead of stored.
     * Exceptions are printed rather than propagated, so callers always continue.
     */
    public void stopDraw() {

        try {
            if (line != null) {
                //si mette in array solo e solo se sono validi entrambi i punti
                if (line.getStartPoint() == null || line.getEndPoint() == null) {
                    getChart().removeDecoration(line);
                }
                else {
                    THlines.add(line);
                    line.stopDraw();
                }
                line = null;
                moveStart = false;
                moveEnd = false;
                moveMidle = false;
            }

            try {
                setCursor(Cursor.getDefaultCursor());
            }
            catch (Exception e) {
                System.out.println("Errore cursore");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the visible active line, then removes every stored line from the given chart. If an
     * exception occurs, the clear is skipped and the stored lines left over stay in the vector.
     */
    public void eraseAll(IlvChart chart) {
        try {
            eraseSelection();
            FreeLine decoration;

            for (int i = 0; i < THlines.size(); i++) {
                decoration = (FreeLine) THlines.elementAt(i);
                decoration.setVisible(false);
                chart.removeDecoration(decoration);
            }
            THlines.clear();

        }
        catch (Exception ecc) {
            if (log.isLoggingInfo()) log.logInfo(this, "Cannot remove decorations");
        }
    }

    /**
     * Has no effect unless the active line is visible.
     */
    public void eraseSelection() {
        if (line != null && line.isVisible()) {
            draw = false;
            line.setVisible(false);
            THlines.remove(line);
            getChart().removeDecoration(line);
            line = null;
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Commits the active line, then makes a shifted copy of it the new active line, so a repeated
     * Ctrl+C stacks copies 6 pixels apart.
     */
    public void copySelection() {
        if (line != null && line.isVisible()) {
            draw = false;
            THlines.add(line);
            line.stopDraw();
            moveStart = false;
            moveEnd = false;
            moveMidle = false;

            line = copyTrendLine(line);
            line.repaint();

            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void setColor(Color color) {
        // The new colour applies to lines created later by createTrendLine; copies keep the colour
        // of their source.
        lineColor = color;
        if (line != null && line.isVisible()) {
            line.setColor(color);
            line.repaint();
        }
    }

    public IlvChartDecoration getSelectedDecoration() {
        if (line != null && line.isVisible()) return line;
        else return null;
    }

    /**
     * Returns the internal vector itself, so a caller that changes it changes the stored lines.
     */
    public Vector getDecorations() {
        return THlines;
    }

    /**
     * Returns the first stored line under the point; the active line is found only if it is also
     * stored.
     */
    public IlvChartDecoration isOver(Point p) {
        FreeLine l;
        for (int i = 0; i < THlines.size(); i++) {
            l = (FreeLine) THlines.elementAt(i);
            if (l.isOver(p)) {
                return l;
            }
        }
        return null;
    }

    /**
     * l is removed before stopDraw commits the previous active line, so the vector ends up holding
     * the previous line and not l.
     */
    public boolean activeIsOver(Point p) {
        FreeLine l;
        for (int i = 0; i < THlines.size(); i++) {
            l = (FreeLine) THlines.elementAt(i);
            if (l.isOver(p)) {
                THlines.remove(l);
                stopDraw();
                line = l;
                line.restartDraw();
                return true;
            }
        }
        return false;
    }

    /**
     * Inserisce nella Hashtable, con chiave formata dal nome dell'interactor, da CHART_POSTFIX
     * e dall'indice del chart, un Object[] con i parametri di ciascuna linea disegnata
     * che abbia almeno 11 valori non nulli.
     *
     * @param hashtable la Hashtable in cui collocare i valori delle configurazioni
     * @param chartIndex l'indice del chart per il quale si sta costruendo la Hashtable
     * @return la Hashtable aggiornata, oppure null se non ci sono linee
     */
    public Hashtable getParameters(Hashtable hashtable, int chartIndex) {
        // Returns null and leaves the table untouched when nothing is stored; the active line is
        // never saved.
        if (THlines.size() > 0) {
            FreeLine tmp;
            Object[] p;
            Vector v = new Vector();
            for (int i = 0; i < THlines.size(); i++) {
                tmp = (FreeLine) THlines.get(i);
                p = tmp.getParameters();
                // Only arrays with at least 11 non-null leading entries are saved; any other line
                // is skipped silently.
                if (p != null && p.length >= 11 &&
                        p[0] != null && p[1] != null && p[2] != null && p[3] != null && p[4] != null &&
                        p[5] != null && p[6] != null && p[7] != null && p[8] != null && p[9] != null &&
                        p[10] != null) v.addElement(p);
            }
            // si trasforma il vettore in un array
            Object[] params = new Object[v.size()];
            for (int i = 0; i < v.size(); i++) {
                params[i] = v.elementAt(i);
            }

            // The key joins the interactor name, CHART_POSTFIX and the chart index, so each chart
            // has its own entry.
            String key = getInteractorName() + CHART_POSTFIX + chartIndex;
            System.out.println("key = " + key);
            // The entry is stored even when every line was skipped, and in that case it holds an
            // empty array.
            hashtable.put(key, params);
            return hashtable;
        }
        else {
            return null;
        }
    }

    /**
     * Elabora l'oggetto fornito come parametro creando una linea per ciascun
     * insieme di parametri valido e aggiungendola al chart.
     *
     * @param p l'Object[] da analizzare per estrarre i parametri delle linee
     * @param chart il chart a cui aggiungere le linee
     */
    public void setParameters(Object p, IlvChart chart) {
        // Accepts three layouts. Eleven or more non-null entries form the full layout, with
        // infinity flags read only when the length is at least 13. Exactly nine entries omit
        // hatching and width. Five or more carry only the colour and the points, with no
        // transformer. For example, ten non-null entries fail the first two tests and are read as
        // the five-entry layout. Rebuilt lines are stored and added hidden.
        if (p != null && (p instanceof Object[])) {
            Object[] array = (Object[]) p;
            Object[] params;
            for (int i = 0; i < array.length; i++) {
                params = (Object[]) array[i];
                if (params != null && params.length >= 11 &&
                        params[0] != null && params[1] != null && params[2] != null && params[3] != null &&
                        params[4] != null && params[5] != null && params[6] != null && params[7] != null &&
                        params[8] != null && params[9] != null && params[10] != null) {
                    // The colour is read as a decimal string of an RGB integer; a non-numeric
                    // string throws NumberFormatException out of the method, and any alpha bits
                    // are ignored.
                    int rgb = Integer.parseInt((String) params[0]); // color adjustment
                    BusinessTimeAxisTransformer trans = null;
                    // If the transformer fails, trans stays null and the line is still built with
                    // a null transformer.
                    try {
                        trans = new BusinessTimeAxisTransformer((double[]) params[7], // initial business timelines
                                (Double) params[8]); // smallest spacing
                    }
                    catch (IlvAxisTransformerException e) {
                        log.logError(this, "Bad setting property for BusinessTimeAxisTransformer in FreeLineInteractor: " + e);
                    }

                    Boolean hatching = (Boolean) params[9];
                    Integer lineWidth = (Integer) params[10];
                    Boolean infinityStart = null;
                    Boolean infinityEnd = null;
                    // A length of 11 or 12 skips the infinity flags, which then default to false
                    // below.
                    if (params.length >= 13) {
                        infinityStart = (Boolean) params[11];
                        infinityEnd = (Boolean) params[12];
                    }

                    FreeLine freeline = new FreeLine(new Color(rgb),
                            (Double) params[1], // start x
                            (Double) params[2], // start y
                            (Double) params[3], // end x
                            (Double) params[4], // end y
                            (Double) params[5], // x unit direction
                            (Double) params[6], // y unit direction
                            trans, // business time axis transformer
                            hatching.booleanValue(), // hatching value
                            lineWidth.intValue(), // line width
                            framedChart.getMainChart());

                    freeline.setDrawOrder(4);
                    freeline.setInfinityEnd((infinityEnd != null) ? infinityEnd.booleanValue() : false);
                    freeline.setInfinityStart((infinityStart != null) ? infinityStart.booleanValue() : false);
                    THlines.add(freeline);
                    freeline.setVisible(false);
                    chart.addDecoration(freeline);
                }
                else {
                    // The nine-entry layout defaults hatching to false and width to 1, and leaves
                    // the infinity flags unset.
                    if (params != null && params.length == 9 &&
                            params[0] != null && params[1] != null && params[2] != null && params[3] != null &&
                            params[4] != null && params[5] != null && params[6] != null && params[7] != null &&
                            params[8] != null) {
                        int rgb = Integer.parseInt((String) params[0]);
                        BusinessTimeAxisTransformer trans = null;
                        try {
                            trans = new BusinessTimeAxisTransformer((double[]) params[7], // initial business timelines
                                    (Double) params[8]); // smallest spacing
                        }
                        catch (IlvAxisTransformerException e) {
                            log.logError(this, "Bad setting property for BusinessTimeAxisTransformer in FreeLineInteractor: " + e);
                        }

                        FreeLine freeline = new FreeLine(new Color(rgb),
                                (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4],
                                (Double) params[5], (Double) params[6],
                                trans,
                                false, // hatching value
                                1, // line width
                                framedChart.getMainChart());

                        freeline.setDrawOrder(4);
                        THlines.add(freeline);
                        freeline.setVisible(false);
                        chart.addDecoration(freeline);
                    }
                    else if (params != null && params.length >= 5 &&
                            params[0] != null && params[1] != null && params[2] != null && params[3] != null &&
                            params[4] != null) {
                        // The shortest layout passes null for the direction values and the
                        // transformer.
                        int rgb = Integer.parseInt((String) params[0]);

                        FreeLine freeline = new FreeLine(new Color(rgb),
                                (Double) params[1], (Double) params[2], (Double) params[3], (Double) params[4],
                                null, null,
                                null,
                                false, // hatching value
                                1, // line width
                                framedChart.getMainChart());

                        freeline.setDrawOrder(4);
                        THlines.add(freeline);
                        freeline.setVisible(false);
                        chart.addDecoration(freeline);
                    }
                }
            }
        }
    }
}
