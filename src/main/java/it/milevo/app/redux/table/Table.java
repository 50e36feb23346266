package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Classe Table estensione di JTable, ridefinizione di JTable con personalizzazioni interne.
 */
public class Table extends JTable implements OddEvenTable
{
    /** Tabel format della tabella per le informazioni grafiche dell'intestazione delle colonne. */
    protected TableFormat tableFormat;
    /** Table highlighter di gestiore dei evidenziatore di cartteristiche grafiche di alcune celle. */
    protected TableDataChangeHighlighter highlighter;
    /** Se vero registra un TableColumnlListener sul column model. */
    protected boolean addColumnListner = true;
    /** Policy di selezione di record. */
    protected int selectionPolicy = 1;
    /** Listener di modifiche sulle colonne. */
    protected TableColumnlListener tcl;
    /** Se vere gesitisce un criterio di colori alterantori tra le righe (in verticale). */
    protected boolean oddEven = false;
    /** Colore di sfondo per le righe con indirizzi dispari. */
    protected Color oddBgRowColor;
    /** Colore di letterali per le righe con indirizzi dispari. */
    protected Color oddFgRowColor;

    /** If true, allow the column to be selected. */
    private boolean ALLOW_COLUMN_SELECTION = true;
    /** If true, allow the row to be selected. */
    private boolean ALLOW_ROW_SELECTION = true;

    /** Renderer con orientamento a destra per la visualizzazione del dato. */
    protected CustomTableCellRenderer rightRender = null;
    /** Renderer con orientamento a sinistra per la visualizzazione del dato. */
    protected CustomTableCellRenderer leftRender = null;
    /** Renderer con orientamento centrale per la visualizzazione del dato. */
    protected CustomTableCellRenderer centerRender = null;
    /** Render di defaul attribuito a ogni colonna e di cui si vuole applicare i contenuti caratteristici alle celle. */
    protected TableCellRenderer defaultQTRender;

    /**
     * Metodo costruttore.
     *
     * @param tds TableDataSource
     * @param tf TableFormat
     * @param addColumnListner boolean
     * @param selectionPolicy int
     * @param oddEven boolean
     */
    public Table(TableDataSource tds, TableFormat tf, boolean addColumnListner, int selectionPolicy, boolean oddEven)
    {
        // The model must be a TableDataSource. initialize() and the lazy renderer getters cast
        // dataModel to it and read functionLocalParameters as the Application.
        super(tds);
        this.addColumnListner = addColumnListner;
        tableFormat = tf;
        this.oddEven = oddEven; // For odd-even rendering
        this.selectionPolicy = selectionPolicy;
        setDoubleBuffered(true);
        // tableFormat, selectionPolicy and addColumnListner must be set before this call, since
        // initialize() reads them.
        initialize();
        setAutoscrolls(false);
    }

    /**
     * Inizializza la tabella: listener di colonna, dimensioni, renderer e selezione.
     */
    public void initialize()
    {
        if (addColumnListner)
        {
            tcl = new TableColumnlListener(tableFormat, this);
            columnModel.addColumnModelListener(tcl);
        }

        // Widths are set by tableFormat index on the column model, so the column model needs at
        // least tableFormat.getColumnCount() columns here.
        setColumnSize();

        Application appl = (Application)(((TableDataSource)dataModel).functionLocalParameters);

        // Default renderers for each alignment. setRenders and setCenterRender may replace them
        // later.
        rightRender = new CustomTableCellRenderer(tableFormat, SwingConstants.RIGHT, selectionPolicy, appl);
        leftRender = new CustomTableCellRenderer(tableFormat, SwingConstants.LEFT, selectionPolicy, appl);
        centerRender = new CustomTableCellRenderer(tableFormat, SwingConstants.CENTER, selectionPolicy, appl);

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        if (ALLOW_ROW_SELECTION == false)
        {
            setRowSelectionAllowed(false);
        }
        // Both flags are always true here, so cell selection is enabled with row and column
        // selection allowed.
        if (ALLOW_COLUMN_SELECTION)
        {
            if (ALLOW_ROW_SELECTION)
            {
                setCellSelectionEnabled(true);
            }
            setColumnSelectionAllowed(true);
            getColumnModel().getSelectionModel();
        }
        
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // This applies only to non-left buttons. A press on a cell marks row and column
                // selection as adjusting, so listeners that skip adjusting events wait for the
                // release. A press outside any cell leaves the flag alone, while the release
                // always clears it.
                if (!SwingUtilities.isLeftMouseButton(e))
                {
                    Point p = e.getPoint();
                    int row = rowAtPoint(p);
                    int column = columnAtPoint(p);
                    if ((column == -1) || (row == -1))
                    {
                        return;
                    }
                    requestFocus();

                    getSelectionModel().setValueIsAdjusting(true);

                    getColumnModel().getSelectionModel().setValueIsAdjusting(true);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (!SwingUtilities.isLeftMouseButton(e))
                {
                    getSelectionModel().setValueIsAdjusting(false);

                    getColumnModel().getSelectionModel().setValueIsAdjusting(false);
                }
            }
        });
    }

    /**
     * Aggiunge una nuova colonna al column model, impostandone l'intestazione se assente.
     *
     * @param aColumn TableColumn
     */
    public void addColumn(TableColumn aColumn)
    {
        // A header already set on the column is kept. Otherwise it comes from the TableDataSource
        // for the model index.
        if (aColumn.getHeaderValue() == null)
        {
            int modelColumn = aColumn.getModelIndex();
            Object columnValue = ((TableDataSource)getModel()).getColumnHeaderValue(modelColumn);
            aColumn.setHeaderValue(columnValue);
        }
        getColumnModel().addColumn(aColumn);
    }

    /**
     * Aggiunge nuovi render.
     *
     * @param right CustomTableCellRenderer
     * @param left CustomTableCellRenderer
     * @param center CustomTableCellRenderer
     */
    public void setRenders(CustomTableCellRenderer right, CustomTableCellRenderer left, CustomTableCellRenderer center)
    {
        this.rightRender = right;
        this.leftRender = left;
        this.centerRender = center;
    }
    
    /**
     * Aggiunge nuovo render centrale.
     *
     * @param center CustomTableCellRenderer
     */
    public void setCenterRender(CustomTableCellRenderer center)
    {
        this.centerRender = center;
    }
    
    /**
     * Setta un Render personalizzato da applicare a tutta la tabella.
     *
     * @param render TableCellRenderer
     */
    public void setDefaultQTRender(TableCellRenderer render)
    {
        this.defaultQTRender = render;
    }
    
    /**
     * Ritorna il render personalizzato per tutta la tabella.
     *
     * @return TableCellRenderer
     */
    public TableCellRenderer getDefaultQTRender()
    {
        return defaultQTRender;
    }

    /**
     * Ritorna il TableCellRenderer per una cella (ri, ci).
     *
     * @param row int
     * @param column int
     *
     * @return TableCellRenderer
     *
     * @see javax.swing.JTable#getCellRenderer(int, int)
     */
    public TableCellRenderer getCellRenderer(int row, int column)
    {
    	// A renderer set with setDefaultQTRender wins for every cell, and the column format is
    	// ignored.
    	if (defaultQTRender!=null) return defaultQTRender;
    	
        int col = convertColumnIndexToModel(column);
        ColumnFormat cf = tableFormat.getColumn(col);

        if (cf != null)
        {
            Class cl = cf.getColumnClass();

            // Only exact class matches count. Integer, Double, Long and Number align right and
            // String aligns left. Any other class, such as Float or Boolean, is centred. Without a
            // column format, JTable's usual lookup applies.
            if ((cl == Integer.class) || (cl == Double.class) || (cl == Long.class) ||
                    (cl == Number.class))
            {
                return rightRender;
            }
            else if (cl == String.class)
            {
                return leftRender;
            }
            else
            {
                return centerRender;
            }
        }

        return super.getCellRenderer(row, column);
    }

    /**
     * Ritorna il renderer di default registrato per la classe di colonna o per una sua superclasse.
     *
     * @param columnClass Class classe di colonna.
     *
     * @return TableCellRenderer
     */
    public TableCellRenderer getDefaultRenderer(Class columnClass)
    {
        if (columnClass==null)
        {
            Application appl = (Application)(((TableDataSource)dataModel).functionLocalParameters);
            new CustomTableCellRenderer(tableFormat, SwingConstants.CENTER, selectionPolicy, appl);
            return null;
        }

        // Walks up the superclass chain, e.g. Integer, then Number, then Object. Past Object, or
        // for an interface, the class is null and null is returned.
        Object renderer = defaultRenderersByColumnClass.get(columnClass);

        if (renderer != null)
        {
            return (TableCellRenderer)renderer;
        }
        else
        {
            return getDefaultRenderer(columnClass.getSuperclass());
        }
    }

    /**
     * Conversione di indice di colonna da view a model.
     *
     * @param viewColumnIndex int
     *
     * @return int
     * @see javax.swing.JTable#convertColumnIndexToModel(int)
     */
    public int convertColumnIndexToModel(int viewColumnIndex)
    {
        // With reordering off, the view index is used as the model index without lookup. This
        // holds only while the column model keeps the model order.
        if (getTableHeader().getReorderingAllowed())
        {
            return super.convertColumnIndexToModel(viewColumnIndex);
        }
        else
        {
            return viewColumnIndex;
        }
    }

    /**
     * Setta il valore nella posizione (ri, ci).
     *
     * @param aValue Object
     * @param row int
     * @param column int
     * @see javax.swing.JTable#setValueAt(Object, int, int)
     */
    public void setValueAt(Object aValue, int row, int column)
    {
        // Same index mapping rule as convertColumnIndexToModel.
        if (getTableHeader().getReorderingAllowed())
        {
            getModel().setValueAt(aValue, row, convertColumnIndexToModel(column));
        }
        else
        {
            getModel().setValueAt(aValue, row, column);
        }
    }

    /**
     * Setta la dimensione del font e richiama la funzionalita' setColumnSize().
     *
     * @param f Font
     * @see java.awt.Component#setFont(Font)
     */
    public void setDimensionFont(Font f)
    {
        super.setFont(f);
        // Column widths are recomputed from the new font size right after the font change.
        setColumnSize(f.getSize());
    }

    /**
     * Setta la larghezza preferita e minima delle colonne della tabella in base alla dimensione del font.
     *
     * @param fontSize int
     */
    public void setColumnSize(int fontSize)
    {
        ColumnFormat columnFormat = null;

        if (tableFormat != null)
        {
            for (int c = 0; c < tableFormat.getColumnCount(); c++)
            {
                columnFormat = tableFormat.getColumn(c);

                // Width types other than 0 and 1 leave the column unchanged. Minimum width types
                // are not applied here.
                int widthType = columnFormat.getWidthType();

                if (widthType == 0)
                {
                    // Preferred width is chars × (fontSize − 2), so 8 chars at size 12 give 80 px.
                    // The minimum comes from the char count, not the pixels: 8 gives 10 and 30
                    // gives 20.
                    int w = columnFormat.getColumnCharWidth();
                    getColumnModel().getColumn(c).setPreferredWidth(w * (fontSize - 2));
                    int min = (w > 20) ? w - 10 : 10;
                    getColumnModel().getColumn(c).setMinWidth(min);
                }
                else if (widthType == 1)
                {
                    // 100 px gives a minimum of 90, and 15 px gives 10.
                    int w = columnFormat.getColumnPixelWidth();
                    getColumnModel().getColumn(c).setPreferredWidth(w);
                    int min = (w > 20) ? w - 10 : 10;
                    getColumnModel().getColumn(c).setMinWidth(min);
                }
            }
        }
    }

    /**
     * Setta la larghezza preferita e minima delle colonne della tabella secondo il tableFormat.
     */
    public void setColumnSize()
    {
        ColumnFormat columnFormat = null;

        if (tableFormat != null)
        {
            for (int c = 0; c < tableFormat.getColumnCount(); c++)
            {
                columnFormat = tableFormat.getColumn(c);

                int widthType = columnFormat.getWidthType();
                int minWidthType = columnFormat.getMinWidthType();

                if (widthType == 0)
                {
                    int cw = columnFormat.getColumnCharWidth();
                    // One char counts as 10 px here. 12 chars give a preferred width of 120 and,
                    // without an explicit minimum, a minimum of 110.
                    int w = cw * 10;
                    getColumnModel().getColumn(c).setPreferredWidth(w);

                    if (minWidthType == -1)
                    {
                        int min = 0;

                        // Image columns get a fixed minimum of 20 px whatever their width.
                        if (columnFormat.getRendererNum().intValue()==RenderConstantList.IMAGE_RENDERER_NUM)
                        {
                        	min = 20;
                        }
                        else
                        {
                        	min = (w > 20) ? w - 10 : 10;
                        }
                        getColumnModel().getColumn(c).setMinWidth(min);
                    }
                }
                else if (widthType == 1)
                {
                    int w = columnFormat.getColumnPixelWidth();
                    getColumnModel().getColumn(c).setPreferredWidth(w);

                    if (minWidthType == -1)
                    {
                        int min = 0;

                        if (columnFormat.getRendererNum().intValue()==RenderConstantList.IMAGE_RENDERER_NUM)
                        {
                        	min = 20;
                        }
                        else
                        {
                        	min = (w > 20) ? w - 10 : 10;
                        }
                        getColumnModel().getColumn(c).setMinWidth(min);
                    }
                }

                // An explicit minimum applies whatever the width type. TableColumn raises the
                // width and preferred width to it when they are smaller.
                if (minWidthType == 0)
                {
                    int cw = columnFormat.getColMinCharWidth();
                    int w = cw * 10;
                    getColumnModel().getColumn(c).setMinWidth(w);
                }
                else if (minWidthType == 1)
                {
                    int w = columnFormat.getColMinPixelWidth();
                    getColumnModel().getColumn(c).setMinWidth(w);
                }
            }
        }
    }

    /**
     * Vale true se autoResizeMode e' diverso da off e la larghezza del viewport e' superiore alla larghezza preferita della tabella.
     *
     * @return boolean
     * @see javax.swing.JTable#getScrollableTracksViewportWidth()
     */
    public boolean getScrollableTracksViewportWidth()
    {
        // This works together with getPreferredSize. With a real preferred width of 800, a minimum
        // of 500 and a 600 px viewport, the preferred size becomes 500, so the table tracks the
        // viewport. At 400 px it stays 500 wide and scrolls.
        if ((autoResizeMode != AUTO_RESIZE_OFF) && (getParent() instanceof JViewport))
        {
            return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
        }

        return false;
    }

    /**
     * Se autoResizeMode diverso da off e la larghezza preferita della tabella e' superiore alla larghezza del viewport
     * allora ritorna la dimensione minima della tabella.
     *
     * @return Dimension
     * @see javax.swing.JTable#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // When the viewport is narrower than the real preferred width, the minimum size is
        // reported. Columns then shrink to their minimums before horizontal scrolling starts.
        if ((autoResizeMode != AUTO_RESIZE_OFF) && (getParent() instanceof JViewport) && ((JViewport)getParent()).getWidth() < super.getPreferredSize().width)
        {
            return getMinimumSize();
        }
        else
        {
            return super.getPreferredSize();
        }
    }

    /**
     * Ritorna la dimensione preferita della tabella.
     *
     * @return Dimension
     */
    public Dimension getRealPreferredSize()
    {
        // Returns the real preferred size, bypassing the viewport-dependent size above.
        return super.getPreferredSize();
    }

    /**
     * Overwrite del metodo di notifica di cambiamento tablemodel della SuperClass. Se l'evento non è un TableDataEvent di tipo UPDATE chiama il superMetodo.
     *
     * @param e TableModelEvent
     * @see javax.swing.JTable#tableChanged(TableModelEvent)
     */
    public void tableChanged(TableModelEvent e)
    {
        if ((e == null) || (e.getFirstRow() == TableModelEvent.HEADER_ROW))
        {
            super.tableChanged(e);
        }

        // An UPDATE TableDataEvent repaints only its rows in its view column instead of getting
        // the full JTable handling. Rows 4 to 6 give a region 3 × getRowHeight() high, which
        // assumes uniform row heights.
        if ((e instanceof TableDataEvent) && (e.getType() == TableModelEvent.UPDATE))
        {
            TableDataEvent te = (TableDataEvent)e;

            int start = e.getFirstRow();
            int end = e.getLastRow();

            if (end != Integer.MAX_VALUE)
            {
                int column = te.getViewColumn();
                Rectangle dirtyRegion = getCellRect(start, column, false);
                dirtyRegion.height = (end - start + 1) * getRowHeight();
                repaint(dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height);
            }
            else
            {
                // A last row of Integer.MAX_VALUE covers the whole table, so the selection is
                // dropped, the per-row heights (sized for the old row count) reset and the layout
                // recomputed.
                clearSelection();
                setRowHeight(getRowHeight());
            }
        }
        else
        {
            super.tableChanged(e);
        }
    }

    /**
     * Ritorna il colore di sfondo da applicare al rettangolo avente posizione passato.
     *
     * @param cellColor Color<br>
     *          Colore di sfondo della cella passato in parametro.
     * @param row int<br>
     *          Riga della cella di cui colorare lo sfondo.
     * @param col int<br>
     *          Colonna della cella di cui colorare lo sfondo.
     *
     * @return Color
     *          Colore di sfondo della cella da applicare.
     */
    public Color getBackground(Color cellColor, int row, int col)
    {
        Color color = cellColor;
        if (highlighter != null)
        {
            // The highlighter works on model coordinates. Negative view indexes return cellColor
            // unchanged.
            int tableCol = convertColumnIndexToModel(col);
            int tableRow = convertViewRowToModel(row);
            if ((row >= 0) && (col >= 0))
            {
                color = highlighter.getBackground(color, tableRow, tableCol);
            }
        }

        return color;
    }

    /**
     * Ritorna il TableDataChangeHighlighter applicato alla cella.
     *
     * @return TableDataChangeHighlighter
     */
    public TableDataChangeHighlighter getHighlighter()
    {
        return highlighter;
    }

    /**
     * Setta un TableDataChangeHighlighter per la colorazione celle della tabella.
     *
     * @param hgl TableDataChangeHighlighter
     */
    public void setHighlighter(TableDataChangeHighlighter hgl)
    {
        highlighter = hgl;
    }

    /**
     * Ritorna il colore di sfono oppure un calcolo colore di sfondo per le righe dispari.
     *
     * @return Color
     */
    public Color getOddBgRowColor()
    {
        if (oddEven)
        {
            if (oddBgRowColor != null)
            {
                return oddBgRowColor;
            }
            else
            {
                // The first call with oddEven on caches the current background. Later background
                // changes don't reach odd rows until setOddBgRowColor is called. With oddEven off,
                // the live background is returned and nothing is cached.
                Color oddBg = getBackground();
                setOddBgRowColor(oddBg);

                return oddBg;
            }
        }
        else
        {
            return getBackground();
        }
    }

    /**
     * Setta il colore dispari di fondo delle righe.
     *
     * @param oddColor Color
     */
    public void setOddBgRowColor(Color oddColor)
    {
        this.oddBgRowColor = oddColor;
    }

    /**
     * Ritorna il colore del testo della riga se questa e' dispari.
     *
     * @return Color
     */
    public Color getOddFgRowColor()
    {
        if (oddEven)
        {
            if (oddFgRowColor != null)
            {
                return oddFgRowColor;
            }
            else
            {
                // Same caching rule as getOddBgRowColor, applied to the foreground.
                Color oddBg = getForeground();
                setOddFgRowColor(oddBg);

                return oddBg;
            }
        }
        else
        {
            return getForeground();
        }
    }

    /**
     * Setto colore del foreground delle righe dispari.
     *
     * @param oddFgColor Set the text color to odd row colors.
     */
    public void setOddFgRowColor(Color oddFgColor)
    {
        this.oddFgRowColor = oddFgColor;
    }

    /**
     * Conversione di indice di riga da view a model.
     *
     * @param visibleRow int
     *
     * @return int
     */
    public int convertViewRowToModel(int visibleRow)
    {
        TableModel model = getModel();

        if (model instanceof TableDataSource)
        {
            return ((TableDataSource)model).convertViewRowToModel(visibleRow);
        }
        else
        {
            return visibleRow;
        }
    }

    /**
     * Conversione di indice di riga da model a view.
     *
     * @param modelRow int
     *
     * @return int
     */
    public int convertModelRowToView(int modelRow)
    {
        TableModel model = getModel();

        if (model instanceof TableDataSource)
        {
            return ((TableDataSource)model).convertModelRowToView(modelRow);
        }
        else
        {
            return modelRow;
        }
    }

    /**
     * Rimmuove i listener delle tabella.
     */
    public void removeListeners()
    {
        if (tcl != null)
        {
            columnModel.removeColumnModelListener(tcl);
        }
        if (highlighter != null)
        {
            dataModel.removeTableModelListener(highlighter);
        }
    }

    /**
     * Ritorna il render sinistro personalizzato.
     *
     * @return CustomTableCellRenderer
     */
    public CustomTableCellRenderer getDoubleCustomerCellRender()
    {
        return (CustomTableCellRenderer)getLeftRender();
    }

    /**
     * Ritorna il render personalizzato a sinistra.
     *
     * @return CustomTableCellRenderer
     */
    public CustomTableCellRenderer getLeftRender()
    {
        return leftRender;
    }

    /**
     * Ritorna il render personalizzato a destra.
     *
     * @return CustomTableCellRenderer
     */
    public CustomTableCellRenderer getRightRender()
    {
        // Created on demand when missing, e.g. after setRenders was passed null. getLeftRender has
        // no such fallback.
        if (rightRender == null)
        {
            Application appl = (Application)(((TableDataSource)dataModel).functionLocalParameters);
            rightRender = new CustomTableCellRenderer(tableFormat, SwingConstants.RIGHT, selectionPolicy, appl);
        }

        return rightRender;
    }

    /**
     * Ritorna il render personalizzato centrato.
     *
     * @return CustomTableCellRenderer
     */
    public CustomTableCellRenderer getCenterRender()
    {
        if (centerRender == null)
        {
            Application appl = (Application)(((TableDataSource)dataModel).functionLocalParameters);
            centerRender = new CustomTableCellRenderer(tableFormat, SwingConstants.CENTER, selectionPolicy, appl);
        }

        return centerRender;
    }

    /**
     * Finalize, rimmuove i listener contenuti.
     *
     * @throws Throwable the throwable
     */
    protected void finalize() throws Throwable
    {
        if (tcl != null)
        {
            columnModel.removeColumnModelListener(tcl);
        }
        super.finalize();
    }

    /**
     * Update UI.
     */
    public void updateUI()
    {
        super.updateUI();
        // Any look-and-feel change first installs the look-and-feel UI and then replaces it with
        // CTTableUI, so the custom renderer pane always stays.
        setUI(new CTTableUI());
    }

    /**
     * The Class CTTableUI.
     */
    private static class CTTableUI extends BasicTableUI
    {
        /**
         * Install UI.
         *
         * @param c JComponent
         */
        public void installUI(JComponent c)
        {
            super.installUI(c);
            // The pane added by BasicTableUI is removed first, so only the replacement pane
            // remains a child of the table.
            c.remove(rendererPane);
            rendererPane = new CTCellRendererPane();
            c.add(rendererPane);
        }
    }

    /**
     * The Class CTCellRendererPane.
     */
    private static class CTCellRendererPane extends CellRendererPane
    {

        /** The tmp rect. */
        private Rectangle tmpRect = new Rectangle();

        /**
         * repaint.
         */
        public void repaint()
        {
        }

        /**
         * repaint.
         *
         * @param x int
         * @param y int
         * @param width int
         * @param height int
         */
        public void repaint(int x, int y, int width, int height)
        {
        }

        /**
         * Paint the component.
         *
         * @param g Graphics
         * @param c Component
         * @param p Container
         * @param x int
         * @param y int
         * @param w int
         * @param h int
         * @param shouldValidate boolean
         */
        public void paintComponent(Graphics g, Component c, Container p, int x, int y, int w, int h, boolean shouldValidate)
        {
            // A null renderer leaves the area filled with the parent's background, and the
            // previous colour is restored.
            if (c == null)
            {
                if (p != null)
                {
                    Color oldColor = g.getColor();
                    g.setColor(p.getBackground());
                    g.fillRect(x, y, w, h);
                    g.setColor(oldColor);
                }

                return;
            }

            // The renderer is added to this pane on first use. A component has only one parent, so
            // this removes it from its previous one.
            if (c.getParent() != this)
            {
                add(c);
            }

            c.setBounds(x, y, w, h);
            // La validazione del componente e' disabilitata.
            shouldValidate = false;
            if (shouldValidate)
            {
                c.validate();
            }

            boolean wasDoubleBuffered = false;
            JComponent jc = (c instanceof JComponent) ? (JComponent)c : null;
            // Double buffering is turned off during the paint so the renderer draws straight into
            // g. It is turned back on afterwards.
            if ((jc != null) && jc.isDoubleBuffered())
            {
                wasDoubleBuffered = true;
                jc.setDoubleBuffered(false);
            }

            // The clip is saved into tmpRect, which is reused across cells. It is restored after
            // the translate is undone, so the next cell starts from the caller's clip and origin.
            Rectangle clip = g.getClipBounds(tmpRect);
            g.clipRect(x, y, w, h);
            g.translate(x, y);
            c.paint(g);
            g.translate(-x, -y);
            g.setClip(clip.x, clip.y, clip.width, clip.height);

            if (wasDoubleBuffered)
            {
                jc.setDoubleBuffered(true);
            }

            // Between paints the renderer is parked outside the pane with zero size.
            c.setBounds(-w, -h, 0, 0);
        }
    }

    /**
     * Getter di gridColor.
     *
     * @return Color
     *
     * @see javax.swing.JTable#getGridColor()
     */
    public Color getGridColor()
    {
        return gridColor;
    }
}
