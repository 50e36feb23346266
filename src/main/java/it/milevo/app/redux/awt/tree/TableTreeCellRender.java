/*
 * Abstract Swing table cell renderer that turns a cell value into label text or an icon according
 * to the renderer code held by a ColumnFormat. Subclasses implement getTableCellRendererComponent
 * and can call setFormattedValue, which picks one typed setter and a horizontal alignment for that
 * code. Each typed setter formats the types it knows (Number, Long, Date, Image, EmptyValue) and
 * passes anything else to setValue, the common fallback. The number, date and time formats are
 * fetched from the Application in the constructor and shared by all setters, together with the
 * leftPadding flag.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.RenderConstantList;

import java.awt.Component;
import java.awt.Image;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class TableTreeCellRender extends DefaultTableCellRenderer {

    // Formati
    protected DecimalFormat decimal2DigitFormat;
    protected DecimalFormat decimal4DigitFormat;
    protected DecimalFormat decimal5DigitFormat;
    /**
     * The only format that can be replaced after construction, through setDecimalMinDigitFormat.
     */
    protected DecimalFormat decimalMinDigitFormat;
    protected DateFormat dateFormat;
    protected DateFormat longTimeFormat;
    protected DateFormat shortTimeFormat;

    // Indicatore per la gestione del padding a sinistra
    public boolean leftPadding = false;

    /**
     * Costruttore della classe TableTreeCellRender
     */
    public TableTreeCellRender(Application application, int alignment) {
        super();
        // Each format is fetched once here and the setters only use these references, so a format
        // that is null when fetched causes a NullPointerException the first time a value of its
        // kind is rendered.
        decimal2DigitFormat = application.getDecimal2digitFormat();
        decimal4DigitFormat = application.getDecimal4digitFormat();
        decimal5DigitFormat = application.getDecimal5digitFormat();
        decimalMinDigitFormat = application.getDecimalMinDigitFormat(null);
        dateFormat = application.getDateFormat();
        longTimeFormat = application.getLongTimeFormat();
        shortTimeFormat = application.getShortTimeFormat();

        // Starting alignment only: setFormattedValue overwrites it for every matched renderer
        // code, and just its final branch keeps it.
        setHorizontalAlignment(alignment);

    }

    /**
     * Restituisce il campo formattato di una tabella
     */
    @Override
    public abstract Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col);

    //  method for getting the value
    //  it makes translation based on this form
    protected void setFormattedValue(ColumnFormat columnFormat, Object value) {
        // The image branch calls intValue on the same getter, so it returns a boxed number;
        // unboxing it into an int means a null renderer number throws NullPointerException here.
        int renderNum = columnFormat.getRendererNum();

        // Codes are tested in order and the first match wins; numeric codes right-align and date,
        // time and string codes centre. Example: a column coded DATE_RENDERER_NUM with a Date
        // value goes to setDate and is centred.
        if (renderNum == RenderConstantList.DOUBLE_RENDERER_NUM) {
            setNum(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (renderNum == RenderConstantList.INTEGER_RENDERER_NUM) {
            setInt(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (renderNum == RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NUM) {
            setMinDigitValue(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (renderNum == RenderConstantList.DOUBLE_4DIGIT_RENDERER_NUM) {
            set4DigitValue(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (renderNum == RenderConstantList.DOUBLE_5DIGIT_RENDERER_NUM) {
            set5DigitValue(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (renderNum == RenderConstantList.DATE_RENDERER_NUM) {
            setDate(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (renderNum == RenderConstantList.LONG_TIME_RENDERER_NUM) {
            setLongTime(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (renderNum == RenderConstantList.SHORT_TIME_RENDERER_NUM) {
            setShortTime(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (renderNum == RenderConstantList.DATE_TIME_RENDERER_NUM) {
            setDateTime(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (renderNum == RenderConstantList.DATE_LONGTIME_RENDERER_NUM) {
            setDateLongTime(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (renderNum == RenderConstantList.STRING_RENDERER_NUM) {
            setString(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if ((columnFormat.getRendererNum().intValue() == RenderConstantList.IMAGE_RENDERER_NUM) && (!(value instanceof Image))) {
            setImage(value);
            setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            // Unmatched codes, and Image values under the image code, keep the alignment last set
            // on this reused renderer, which at first is the one given to the constructor.
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un particolare oggetto
     */
    @Override
    protected void setValue(Object value) {
        // Fallback reached from every typed setter. DefaultTableCellRenderer's own
        // getTableCellRendererComponent also calls setValue, so this override applies there too;
        // null gives an empty cell.
        if (value == null) {
            setText("");
        } else if (value instanceof String) {
            setText((String) value);
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else if (value instanceof Number) {
            // leftPadding appends one space after the text, which keeps right-aligned digits one
            // space away from the cell edge; a formatted "10.50" becomes "10.50 ".
            if (leftPadding) {
                setText(decimal2DigitFormat.format(value) + " ");
            } else {
                setText(decimal2DigitFormat.format(value));
            }
        } else if (value instanceof ImageIcon) {
            setText("");
            setIcon((ImageIcon) value);
        } else if (value instanceof Image) { // Conversione automatica di Image
            // The Image is wrapped in a new ImageIcon on each call, then shown with empty text.
            value = new ImageIcon((Image) value);
            setText("");
            setIcon((ImageIcon) value);
        } else if (value instanceof Object[]) {
            // Only the first element is shown, rendered recursively, so nested arrays unwrap down
            // to a non-array element; an empty array throws ArrayIndexOutOfBoundsException.
            value = ((Object[]) value)[0];
            setValue(value);
        } else {
            setText(value.toString());
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo stringa
     */
    protected void setString(Object value) {
        // Every non-null value, Number, Date and EmptyValue included, is shown through its
        // toString with no formatting.
        setText(value != null ? value.toString() : "");
    }

    /**
     * Permette di settare il valore di un oggetto di tipo decimale
     */
    protected void set4DigitValue(Object value) {
        // A Number uses the 4-digit format plus the optional trailing space; anything else other
        // than EmptyValue goes to setValue, so null shows empty text and a String is shown as is.
        if ((value != null) && (value instanceof Number)) {
            if (leftPadding) {
                setText(decimal4DigitFormat.format(value) + " ");
            } else {
                setText(decimal4DigitFormat.format(value));
            }
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo decimale
     */
    protected void set5DigitValue(Object value) {
        // Same steps as set4DigitValue, using the 5-digit format.
        if ((value != null) && (value instanceof Number)) {
            if (leftPadding) {
                setText(decimal5DigitFormat.format(value) + " ");
            } else {
                setText(decimal5DigitFormat.format(value));
            }
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo decimale
     */
    protected void setMinDigitValue(Object value) {
        // Same steps as set4DigitValue, using whatever min-digit format is current, including one
        // set later through setDecimalMinDigitFormat.
        if ((value != null) && (value instanceof Number)) {
            if (leftPadding) {
                setText(decimalMinDigitFormat.format(value) + " ");
            } else {
                setText(decimalMinDigitFormat.format(value));
            }
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo decimale
     */
    protected void setNum(Object value) {
        // Gives numbers the same text and padding as the Number branch of setValue, so a double
        // column looks the same as an unmatched code holding a number.
        if (value instanceof Number) {
            if (leftPadding) {
                setText(decimal2DigitFormat.format(value) + " ");
            } else {
                setText(decimal2DigitFormat.format(value));
            }
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo intero
     */
    protected void setInt(Object value) {
        if (value instanceof Number) {
            if (leftPadding) {
                // getIntegerInstance builds a new default-locale format on each call and rounds
                // fractions half-even: 2.5 gives "2", 3.5 gives "4", and 1234567 gives "1,234,567"
                // in an English locale.
                setText(DecimalFormat.getIntegerInstance().format(value) + " ");
            } else {
                setText(DecimalFormat.getIntegerInstance().format(value));
            }
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }


    /**
     * Permette di settare il valore di un oggetto di tipo immagine
     */
    protected void setImage(Object value) {
        // setFormattedValue calls this only for values that are not Image, so the Image branch
        // here serves direct calls from subclasses.
        if (value instanceof ImageIcon) {
            setText("");
            setIcon((ImageIcon) value);
        } else if (value instanceof Image) { // Conversione automatica di Image
            value = new ImageIcon((Image) value);
            setText("");
            setIcon((ImageIcon) value);
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }

    }

    /**
     * Permette di settare il valore di un oggetto di tipo data
     * e ora abbreviata
     */
    protected void setDateTime(Object value) {
        // A Long is read as milliseconds since the epoch through Date(long); the date and
        // short-time texts are joined by one space, both formatted from the same instant.
        if (value == null) {
            setText("");
        } else if (value instanceof Long) {
            setText(dateFormat.format(new Date((Long) value)) + " " + shortTimeFormat.format(new Date((Long) value)));
        } else if (value instanceof Date) {
            setText(dateFormat.format((Date) value) + " " + shortTimeFormat.format((Date) value));
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo data
     * e ora estesa
     */
    protected void setDateLongTime(Object value) {
        if (value == null) {
            setText("");
        } else if (value instanceof Long) {
            // Same steps as setDateTime, with the long time format after the date.
            setText(dateFormat.format(new Date((Long) value)) + " " + longTimeFormat.format(new Date((Long) value)));
        } else if (value instanceof Date) {
            setText(dateFormat.format((Date) value) + " " + longTimeFormat.format((Date) value));
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo data
     */
    protected void setDate(Object value) {
        if (value == null) {
            setText("");
        } else if (value instanceof Long) {
            // A Long is read as epoch milliseconds, as in setDateTime; only the date part is
            // shown.
            setText(dateFormat.format(new Date((Long) value)));
        } else if (value instanceof Date) {
            setText(dateFormat.format((Date) value));
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo ora
     * estesa
     */
    protected void setLongTime(Object value) {
        if (value == null) {
            setText("");
        } else if (value instanceof Long) {
            // Only the time of day is shown, so two values on different days with the same time
            // give the same text.
            setText(longTimeFormat.format(new Date((Long) value)));
        } else if (value instanceof Date) {
            setText(longTimeFormat.format((Date) value));
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }

    /**
     * Permette di settare il valore di un oggetto di tipo ora
     * abbreviata
     */
    protected void setShortTime(Object value) {
        if (value == null) {
            setText("");
        } else if (value instanceof Long) {
            // Same steps as setLongTime, with the short time format.
            setText(shortTimeFormat.format(new Date((Long) value)));
        } else if (value instanceof Date) {
            setText(shortTimeFormat.format((Date) value));
        } else if (value instanceof EmptyValue) {
            setText(value.toString());
        } else {
            setValue(value);
        }
    }


    /**
     * Permette di impostare un formato particolare per la visualizzazione delle
     * grandezze numeriche
     *
     * @param df   formato da impostare
     */
    public void setDecimalMinDigitFormat(DecimalFormat df) {
        // A null argument is ignored and the current format is kept, so this cannot clear the
        // format.
        if (df != null) {
            this.decimalMinDigitFormat = df;
        }
    }

}
