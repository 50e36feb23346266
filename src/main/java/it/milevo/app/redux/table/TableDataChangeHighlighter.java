/*
 * Briefly tints table cells whose monitored values change, then fades them back to their normal
 * background. tableChanged records each change in a grid with one slot per model row and per
 * monitored column, and keeps that grid aligned with row inserts, deletes and rebuilds. The object
 * registers itself on the table through setHighlighter, and getBackground supplies each cell's
 * tinted color. A 100 ms Swing timer calls highlight, which advances every active entry one step.
 * dataChangedCount counts active entries: the timer starts when an entry becomes active and stops
 * when fading brings the count to zero, while window and component visibility events also start or
 * stop it.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Permette di evidenziare dei valori modificati in una tabella.
 */
public class TableDataChangeHighlighter implements TableModelListener {

    /**
     * Create a new table highlighter
     *
     * @param table            table to highlight
     * @param monitoredColumns columns to be highlighted
     */
    public TableDataChangeHighlighter(Component component, Table table, int[] monitoredColumns) {
        this.table = table;
        this.monitoredColumns = monitoredColumns;
        this.component = component;
        // The model must be a TableDataSource, otherwise this cast throws ClassCastException. Its
        // row count at this moment sizes the grid.
        this.tableDataSource = (TableDataSource) table.getModel();
        tableDataSource.addTableModelListener(this);
        table.setHighlighter(this);
        backgroundColor = new Color(255, 242, 0);
        backgroundColorIncreased = new Color(0, 192, 0);
        backgroundColorDecreased = new Color(255, 0, 0);

        // Columns here follow the positions in monitoredColumns, not the table's columns. Slots
        // stay null until a cell first changes.
        changeStatus = new ChangeStatus[tableDataSource.getRowCount()][monitoredColumns.length];
        timerListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                highlight();
            }
        };

        // Ticks every 100 ms while running, so with STEP_COUNT 3 a change fades out over about
        // three ticks.
        timer = new javax.swing.Timer(100, timerListener);


        // Without an enclosing window, only the component's show and hide events drive start and
        // stop.
        window = GraphicUtil.getWindowForComponent(component);
        if (window != null) {
            windowAdapter = new WindowAdapter() {

                @Override
                public void windowOpened(WindowEvent e) {
                    start();
                }

                @Override
                public void windowDeiconified(WindowEvent e) {
                    start();
                }

                @Override
                public void windowIconified(WindowEvent e) {
                    stop();
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    stop();
                }
            };
            window.addWindowListener(windowAdapter);

        }

        // start and stop are tied to the component's visibility, so hidden tables do no fading
        // work.
        componentAdapter = new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                start();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                stop();

            }

        };
        component.addComponentListener(componentAdapter);
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * When set, tableChanged skips the numeric comparison and every change uses the plain
     * backgroundColor scale.
     */
    public void setMonocromatic(boolean flag) {
        monoCromatic = flag;
    }

    /**
     * Set new values for colors.
     *
     * @param backgroundColor          a color for rising or emphasize
     * @param backgroundColorIncreased a color for rising
     * @param backgroundColorDecreased a color for decreasing
     */
    public void setColors(Color backgroundColor, Color backgroundColorIncreased, Color backgroundColorDecreased) {
        this.backgroundColor = backgroundColor;
        this.backgroundColorIncreased = backgroundColorIncreased;
        this.backgroundColorDecreased = backgroundColorDecreased;

    }

    /**
     * Undoes the listener registrations made by the constructor.
     */
    public void removeAslistner() {
        tableDataSource.removeTableModelListener(this);
        if (window != null) {
            window.removeWindowListener(windowAdapter);
        }
        if (component != null) {
            component.removeComponentListener(componentAdapter);
        }
    }


    /**
     * row indexes changeStatus directly as a model row and must be in range, while col is matched
     * against monitoredColumns. Cells that are unmonitored or not fading keep the color passed in.
     */
    public Color getBackground(Color color, int row, int col) {
        int mc = mapColumn(col);
        if ((mc != -1) && (changeStatus[row][mc] != null) &&
            changeStatus[row][mc].isChanged()) {
            color = changeStatus[row][mc].getBackground(color);
        }
        return color;
    }

    boolean firstTime = true;

    /**
     * The unconditional start is undone under the lock when dataChangedCount is zero, so the timer
     * ends up running only if some entry is still fading.
     */
    public synchronized void start() {
        timer.start();
        synchronized (dataChangedLock) {
            if (dataChangedCount == 0) {
                timer.stop();
            } else {
                timer.start();
            }
        }


    }

    /**
     * Also clears every pending fade, so cells show their normal colors when the timer is next
     * started instead of resuming mid-fade.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.stop();
        }
        reset();
    }

    protected synchronized void highlight() {
        // Trace for one change: changed sets step to 2. The first tick moves it to 1, the second
        // to 0 and repaints the cell in its base color, and the third moves it to -1 and releases
        // the count.
        for (int row = 0; row < changeStatus.length; row++) {
            for (int mc = 0; mc < monitoredColumns.length; mc++) {
                int column = monitoredColumns[mc];
                if ((changeStatus[row][mc] != null) &&
                    changeStatus[row][mc].isChanged()) {
                    // The row is converted because its view position can differ from the model
                    // position. The column uses the view index stored when the change arrived. A
                    // negative index on either skips the repaint.
                    int visibleRow = table.convertModelRowToView(row);
                    int visibleColumn = changeStatus[row][mc].getViewColumn();
                    changeStatus[row][mc].doStep();
                    if ((visibleRow >= 0) && (visibleColumn >= 0) &&
                        changeStatus[row][mc].step == 0) {
                        Rectangle dirtyRegion =
                            table.getCellRect(visibleRow, visibleColumn, false);
                        // getCellRect without spacing is shorter than the row by the row margin,
                        // so the full row height is used for the repaint.
                        dirtyRegion.height = table.getRowHeight();
                        table.repaint(dirtyRegion.x, dirtyRegion.y,
                                      dirtyRegion.width,
                                      dirtyRegion.height);
                    }
                }
            }
        }
    }

    protected void reset() {
        // Each active entry's reset decrements dataChangedCount. An exception aborts the walk, is
        // printed, and leaves the remaining entries as they were.
        try{
            for (int row = 0; row < changeStatus.length; row++) {
                for (int mc = 0; mc < monitoredColumns.length; mc++) {
                    if ((changeStatus[row][mc] != null) &&
                        changeStatus[row][mc].isChanged()) {
                        changeStatus[row][mc].reset();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public synchronized void tableChanged(TableModelEvent event) {
        // Only TableDataEvent instances are handled. Plain TableModelEvents are ignored.
        if (event instanceof TableDataEvent) {
            TableDataEvent e = (TableDataEvent) event;
            // Command 4 carries one changed cell. Its column must appear in monitoredColumns to be
            // tracked.
            if (e.getReduxComand() == 4) {
                int column = e.getColumn();
                int mc = mapColumn(column);
                if (mc == -1) {     // Not a monitored column
                    return;
                }
                // increased stays null, giving the neutral scale, in monochrome mode, when the old
                // value is not a Number, or when the new value is null or not a Number.
                Boolean increased = null;
                int row = e.getFirstRow();
                if (!monoCromatic) {
                    Object oldData = e.getOldData();
                    Object newData = e.getNewData();
                    if (oldData instanceof Number) {
                        if (newData instanceof Number) {
                            if (oldData != null && newData != null) {
                                // Equal values count as increased: 10 to 10 or 10 to 12 gives
                                // true, and 12 to 10 gives false.
                                increased = new Boolean(((Number) newData).doubleValue() >=
                                                        ((Number) oldData).
                                                        doubleValue());
                            }
                        } else if (newData != null) {
                            LoggingService.getDefaultLogger().logWarning(this,
                                "La colanna " + column +
                                " non e' piu' un numero=> old [" +
                                (oldData == null ? "" :
                                 oldData.getClass().getName()) + "]: " +
                                oldData + " - new [" +
                                (newData == null ? "" :
                                 newData.getClass().getName()) + "]: " +
                                newData);
                        }
                    }
                }
                // Entries are created lazily. Calling changed on an entry that is already fading
                // restarts its fade without counting it twice.
                if (changeStatus[row][mc] == null) {
                    changeStatus[row][mc] = new ChangeStatus();
                }
                changeStatus[row][mc].setViewColumn(e.getViewColumn());
                changeStatus[row][mc].changed(increased);
            } else if (e.getType() == TableModelEvent.INSERT) {
                synchronized (dataChangedLock) {
                    int row = event.getFirstRow();
                    ChangeStatus[][] oldChangeStatus = changeStatus;
                    changeStatus = new ChangeStatus[changeStatus.length +
                        1][monitoredColumns.length];
                    for (int i = 0; i < row; i++) {
                        changeStatus[i] = oldChangeStatus[i];
                    }
                    for (int i = row; i < oldChangeStatus.length; i++) {
                        changeStatus[i + 1] = oldChangeStatus[i];
                    }
                }
            } else if (e.getReduxComand() == 2) {
                synchronized (dataChangedLock) {
                    int row = e.getFirstRow();
                    ChangeStatus[][] oldChangeStatus = changeStatus;
                    changeStatus = new ChangeStatus[changeStatus.length -
                        1][monitoredColumns.length];
                    for (int i = 0; i < row; i++) {
                        changeStatus[i] = oldChangeStatus[i];
                    }
                    for (int i = row + 1; i < oldChangeStatus.length; i++) {
                        changeStatus[i - 1] = oldChangeStatus[i];
                    }
                }
            } else if (e.getReduxComand() == 3) {
                if (changeStatus != null) {
                    reset();
                }
                changeStatus = new ChangeStatus[tableDataSource.getRowCount()][monitoredColumns.
                                                    length];
            }
        }
    }

    /**
     * Linear search that returns the position in monitoredColumns, or -1. For example, with {2,
     * 5}, column 5 gives 1 and column 3 gives -1; with duplicates, the first match wins.
     */
    protected int mapColumn(int column) {
        boolean found = false;
        int c = 0;
        while ((c < monitoredColumns.length) && !(found = monitoredColumns[c ] == column)) {
            c++;
        }
        return found ? c : -1;
    }

    /**
     * Detaches the same listeners as removeAslistner when the object is collected.
     */
    protected void finalize() throws Throwable {
        tableDataSource.removeTableModelListener(this);
        super.finalize();
        if (window != null) {
            window.removeWindowListener(windowAdapter);
        }

        if (component != null) {
            component.removeComponentListener(componentAdapter);
        }
    }

    /**
     * Fade state of one cell. step counts down from STEP_COUNT - 1 to 0 while active and is -1
     * when idle.
     */
    protected class ChangeStatus {

        ChangeStatus() {
            // Overrides the field initializer's 0, so a new entry starts idle.
            step = -1;
        }

        /**
         * Increments dataChangedCount and starts the timer only when the entry was idle, but
         * always sets step back to 2.
         */
        public void changed(Boolean increased) {
            synchronized (dataChangedLock) {
                if (!isChanged()) {
                    dataChangedCount++;
                    if (dataChangedCount > 0){
                        timer.start();
                     }
                }
            }
            this.increased = increased;
            this.step = STEP_COUNT -1;
        }

        public Color getOldColor(){
            return this.oldColor;
        }

        public boolean isChanged() {
            return this.step != -1;
        }

        /**
         * Set a new view index of model column modified.
         *
         * @param c view index  of modified column
         */
        public void setViewColumn(int c) {
            viewColumn = c;
        }

        /**
         * Get view index of model column modified.
         * @return view column index
         */
        public int getViewColumn() {
            return viewColumn;
        }

        public void reset() {
            synchronized (dataChangedLock) {
                if (isChanged()) {
                    this.step = -1;
                    dataChangedCount--;

                }
            }
        }

        /**
         * From step 0, the entry goes idle and releases its count, stopping the shared timer when
         * it was the last active entry.
         */
        public void doStep() {
            synchronized (dataChangedLock) {
                if (step > 0) {
                    step--;
                } else {
                    this.step = -1;
                    dataChangedCount--;
                    if (dataChangedCount == 0) {
                        timer.stop();
                    }
                }
            }
        }

        /**
         * Scales are fetched from the shared caches and kept on the entry until a different base
         * Color object is passed in. At step 0 the base color is returned, so the final repaint
         * restores it. Steps 2 and 1 pick colors 2/3 and 1/3 of the way to the highlight color.
         */
        public Color getBackground(Color oldColor) {
            if (this.oldColor != oldColor) {
                this.colorScale = getColorScale(colorScales,
                                                backgroundColor, oldColor);
                this.increasedColorScale = getColorScale(increasedColorScales,
                    backgroundColorIncreased, oldColor);
                this.decreasedColorScale = getColorScale(decreasedColorScales,
                    backgroundColorDecreased, oldColor);
                this.oldColor = oldColor;
            }
            Color color = null;
            if (step == 0) {
                color = oldColor;
            } else {
                color = (increased == null) ? colorScale[step]
                        : (increased.booleanValue() ? increasedColorScale[step] : decreasedColorScale[step]);
            }
            return color;
        }

        public int step = 0;

        protected Boolean increased;

        protected Color oldColor=null;

        protected Color[] colorScale;

        protected Color[] increasedColorScale;

        protected Color[] decreasedColorScale;

        protected int viewColumn = -1;

    }

    /**
     * Each highlight color has its own hashtable, keyed by the base color, so each base color is
     * interpolated only once per highlight.
     */
    protected Color[] getColorScale(Hashtable colorScales, Color endColor,
                                    Color startColor) {
        Color[] colorScale = (Color[]) colorScales.get(startColor);
        if (colorScale == null) {
            colorScale = new Color[STEP_COUNT];
            calculateColors(colorScale, startColor, endColor);
            colorScales.put(startColor, colorScale);
        }
        return colorScale;
    }

    /**
     * Index s lies s/STEP_COUNT of the way from start to end, truncated toward zero, so index 0 is
     * the start color and the end color itself is never reached. For example, white toward
     * (255,242,0) gives blue 255, 170, 85 and green 255, 251, 247.
     */
    protected void calculateColors(Color[] colors, Color startColor,
                                   Color endColor) {
        int startRed = startColor.getRed();
        int startGreen = startColor.getGreen();
        int startBlue = startColor.getBlue();
        for (int s = 0; s < colors.length; s++) {
            int red = startRed +
                (int) ((endColor.getRed() - startRed) * (1.0 * s / STEP_COUNT));
            int blue = startBlue +
                (int) ((endColor.getBlue() - startBlue) *
                       (1.0 * s / STEP_COUNT));
            int green = startGreen +
                (int) ((endColor.getGreen() - startGreen) *
                       (1.0 * s / STEP_COUNT));
            colors[s] = new Color(red, green, blue);
        }
    }

    /**
     * Number of fade steps. It is also the length of every color scale, which ChangeStatus indexes
     * by step.
     */
    protected final static int STEP_COUNT = 3;

    protected boolean enabled = true;

    protected Color backgroundColor, backgroundColorIncreased,
        backgroundColorDecreased;

    protected Table table;

    protected TableDataSource tableDataSource;

    protected int[] monitoredColumns;

    protected ChangeStatus[][] changeStatus;

    protected javax.swing.Timer timer;

    protected ActionListener timerListener;

    /**
     * Number of entries currently fading, guarded by dataChangedLock, which also guards grid
     * resizing on inserts and deletes.
     */
    protected int dataChangedCount = 0;

    protected Object dataChangedLock = new Object();

    /**
     * Scale cache for the neutral highlight. The two below serve the increased and decreased
     * highlights.
     */
    protected Hashtable colorScales = new Hashtable();

    protected Hashtable increasedColorScales = new Hashtable(),
        decreasedColorScales = new Hashtable();

    protected boolean monoCromatic = false;

    protected WindowAdapter windowAdapter;

    protected Window window;

    protected Component component;

    protected ComponentAdapter componentAdapter;

}
