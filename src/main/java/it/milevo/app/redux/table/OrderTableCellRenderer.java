package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Clase personalizada encargada de gestionar los colores de las celdas de la tabla de órdenes.
 * En la columna del estado de la orden utiliza como color del texto el color asociado al estado
 * y muestra la descripción del estado.
 */
public class OrderTableCellRenderer extends CustomTableCellRenderer
{
    /** Tabla con los colores del texto asociados a los estados de las órdenes. */
    protected Hashtable orderStatusColor;
    /** The application. */
    protected Application application;

    /**
     * Método constructor.
     * 
     * @param tf TableFormat
     * @param osc Hashtable
     * @param align int
     * @param selectionPolicy int
     * @param appl Application
     */
    public OrderTableCellRenderer(TableFormat tf, Hashtable osc, int align, int selectionPolicy, Application appl)
    {
        super(tf, align, selectionPolicy, appl);
        application = appl;
        orderStatusColor = osc;
    }
    
    /**
     * Cambiar la tabla con los colores de las órdenes.
     * 
     * @param orderStatusColor Hashtable
     */
    public void setOrderStatusColor(Hashtable orderStatusColor)
    {
        this.orderStatusColor = orderStatusColor;
    }
    
    /**
     * Proceso que genera las celdas y aplica el color asociado al estado de la orden.
     * 
     * @param table JTable
     * @param value Object
     * @param isSelected boolean
     * @param hasFocus boolean
     * @param row int
     * @param column int
     *
     * @return Component
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // visCol holds the model index, so the status column is recognised by its model position.
        int visCol = table.convertColumnIndexToModel(column);
        String name = tableFormat.getColumn(visCol).getColumnName();
        boolean isStatusColumn = name.equals("orderStatusId");

        if (isSelected && selectionPolicy == ALLOW_SELECTION)
        {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
            if (isStatusColumn)
            {
                // decodifico la descrizione dello stato
                String decode = application.getResourceString("ID_OS_" + String.valueOf(value));
                value = decode != null ? decode : value;
            }
        }
        else
        {
            ColumnFormat columnFormat = tableFormat.getColumn(visCol);
            if ( columnFormat.getHighlightDataChanges() // Colore della cella matchato cor il colore della riga che evidenzia i cambiamenti
                && (table instanceof Table)
                && (((Table)table).getHighlighter() != null)
                && ((Table)table).getHighlighter().isEnabled() )
            {
                Color color = getRowBackground(row, table);
                color = ((Table)table).getBackground(color, row, column);
                setBackground(color);
            }
            else if (columnFormat.getBgColorExp() != null)
            {
                // The expression is evaluated with a null argument, so its result does not depend
                // on the row. It must be a Color or the cast fails.
                setBackground( (Color) columnFormat.getBgColorExp().evaluate(null) );
            }
            else
            {
                setBackground(getRowBackground(row,table));
            }

            if (isStatusColumn)
            {
                // setto il colore di foreground
                String decode = application.getResourceString("ID_OS_" + value);
                // The colour table is keyed by the raw status value, so this lookup must come
                // before value is replaced by its description. An unknown status falls back to the
                // row colour.
                Color statusFg = (Color)orderStatusColor.get(value);
                setForeground( statusFg != null ? statusFg : getRowForeground(row,table) );
                value = decode != null ? decode : value;
            }
            else
            {
                setForeground(getRowForeground(row,table));
            }
        }

        setFont(table.getFont());

        if (hasFocus)
        {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            if (table.isCellEditable(row, column))
            {
                // An editable focused cell takes the focus colours, overriding the selection, row
                // and status colours set above.
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        }
        else
        {
            setBorder(noFocusBorder);
        }

        // The same renderer instance serves every cell, so the icon left by the previous cell must
        // be reset.
        setIcon(null);
        ColumnFormat columnFormat = tableFormat.getColumn(visCol);
        if (columnFormat.getRendererNum().intValue() == RenderConstantList.DATE_RENDERER_NUM)
        {
            setDate(value);
        }
        else if (columnFormat.getRendererNum().intValue() == RenderConstantList.LONG_TIME_RENDERER_NUM)
        {
            setLongTime(value);
        }
        else if (columnFormat.getRendererNum().intValue() == RenderConstantList.SHORT_TIME_RENDERER_NUM)
        {
            setShortTime(value);
        }
        else
        {
            setRenderedValue(columnFormat, value);
        }

        Color back = getBackground();
        // The cell is opaque only when its background differs from the background of an opaque
        // table. Otherwise the table's own fill shows through.
        boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
        setOpaque(colorMatch ? false : true);
        return this;
    }
}
