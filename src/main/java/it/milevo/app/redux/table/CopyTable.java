package it.milevo.app.redux.table;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.ReduxRegionalFormatUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Oggetto Table che contiene funzionalita' di copia di linea colonna di
 * cella su clipboard alternativa a quella di default.
 * Implementa i metodi di copia da tastiera ctrl-c / ctrl-ins e ctrl-shift-c / ctrl-shift-ins.
 * (copia righe tabella con link olografico e solo testo)
 */
public class CopyTable extends Table implements ActionListener {

    public static final String NEWLINE = "\n";
    public static final String NULL = "null";
    public static final String TAB = "\t";
    public final String EMPTY_VALUE = " --";
    /**
     * Links are built as =IWDDE|<table>!'<key>?<id>'. For example, table T, key K and id F give
     * =IWDDE|T!'K?F'.
     */
    public final String DDE_SERVER_NAME = "=IWDDE|";
    public final String PREFIX = "!";

    protected Clipboard clip_board;
    protected StringSelection string_selection;
    protected ActionTemplate[] actions;
    protected KeyStroke copyText = null;
    protected KeyStroke copyLink = null;
    protected KeyStroke copyText2 = null;
    protected KeyStroke copyLink2 = null;


    /**
     * Costruttore CopyTable
     */
    public CopyTable(TableDataSource tds, TableFormat tf, boolean addColumnListner, int selection, boolean oddEven) {
        this(tds, tf, addColumnListner, selection, oddEven, null);
    }


    /**
     * Ctrl-C and Ctrl-Insert copy text, and Ctrl-Shift-C and Ctrl-Shift-Insert copy links, while
     * the table has focus. Each extra action is bound for the whole focused window, and its name
     * is the command that actionPerformed matches.
     */
    public CopyTable(TableDataSource tds, TableFormat tf, boolean addColumnListner, int selection, boolean oddEven, ActionTemplate actions[]) {
        super(tds, tf, addColumnListner, selection, oddEven);
        this.actions = actions;
        /*
         * settaggio keystroke ctrl-C, ctrl-shift-C, ctrl-INS, ctrl-shift-INS
         */
        // control c
        copyText =
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        registerKeyboardAction(this, "copyText", copyText, JComponent.WHEN_FOCUSED);


        // control shift c
        copyLink =
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false);
        registerKeyboardAction(this, "copyLink", copyLink, JComponent.WHEN_FOCUSED);


        // control insert
        copyText2 =
                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK, false);
        registerKeyboardAction(this, "copyText", copyText2, JComponent.WHEN_FOCUSED);


        // control shift insert
        copyLink2 =
                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false);
        registerKeyboardAction(this, "copyLink", copyLink2, JComponent.WHEN_FOCUSED);

        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                ActionTemplate action = actions[i];
                // Every element of actions must be non-null here.
                registerKeyboardAction(this, action.getName(), action.getKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }
    }

    /**
     * gestione della selezione menu di copia dati
     */
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

        // Built-in commands are handled first and then every action is checked by name, so an
        // action named like a built-in command runs in addition to the copy.
        if (cmd.equals("copyLink")) copySelectionToClipBoard();
        else if (cmd.equals("copyText")) copyTextSelectionToClipBoard();
        else if (cmd.equals("copyFirstRowLink")) copyFirstRowToClipBoard();

        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                if (cmd.equals(actions[i].getName())) actions[i].actionPerformed(event);
            }
        }
    }


    /**
     * metodi di copia linea su clipboard secondo differenti
     * tipi di formattazione
     */
    public void copySelectionToClipBoard() {
        try { // copia la selezione di righe corrente con formattazione decodificata ( link olografico )

            StringBuffer buffer = new StringBuffer();

            int[] rows = getSelectedRows();              // righe su view

            int[] cols = getSelectedColumns();           // colonne su view

            TableDataSource tds = (TableDataSource) getModel();

            // se non c'e' selezione copio l'intera tabella
            if (((rows == null) || (rows.length == 0)) && ((cols == null) || (cols.length == 0))) {
                // recupero tutte le righe
                int rowCount = tds.getRowCount();
                rows = new int[rowCount];
                for (int i = 0; i < rowCount; i++) rows[i] = i;
                // recupero tutte le colonne
                int columnCount = tds.getColumnCount();
                cols = new int[columnCount];
                for (int j = 0; j < columnCount; j++) cols[j] = j;
            }

            // scorre linee orrizontali e verticali catturando i dati
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < cols.length; j++) {
                    // gestisce cambiamento indici sulla view rispetto la sorgente
                    int row = 0;
                    // A TableModelSorter model takes the view row directly. Any other model has
                    // the row converted to the model. The key lookup below always uses the
                    // converted row.
                    if (tds instanceof TableModelSorter) row = rows[i];
                    else                                  row = convertViewRowToModel(rows[i]);

                    // Moved columns are converted from view to model indices, so each one resolves
                    // to its own ColumnFormat.
                    int col = convertColumnIndexToModel(cols[j]);
                    ColumnFormat columnFormat = tableFormat.getColumn(col);
                    Integer nid = columnFormat.getFieldNid();
                    String dataTableName = columnFormat.getDataTableName();
                    // Columns with both a field nid and a data table become links. All other
                    // columns are copied as their displayed text.
                    if (nid != null && dataTableName != null) {
                        // loop di alimentazione del buffer
                        if (dataTableName.equals("STOCK_PRICE") // lo stock

                                || dataTableName.equals("BOOK") // il book
                                || dataTableName.equals("TICKER")) { // il ticker

                            if (dataTableName.equals("BOOK")) {
                                // Book rows after the first add the row index to the nid, so nid
                                // 30 on row 3 becomes 33. On row 0, only nids 20 and 25 are
                                // replaced, and the rest stay unchanged.
                                if (row != 0) nid = new Integer(nid.intValue() + row);
                                else if (nid.intValue() == 20)
                                    nid = new Integer(74);
                                else if (nid.intValue() == 25)
                                    nid = new Integer(77);
                            }

                            DataFormatI df = tds.getDataFormat();  // recupero il DataFormat
                            String copy_value = null;

                            //recupero il modelRow anche se la tabella è stata ordinata
                            int modelRow = convertViewRowToModel(rows[i]);
                            // recupero il valore della key da utilizzare
                            String dataFormatkey = null;
                            // The key comes from field 0 for BOOK, field 1 for TICKER, and the
                            // data format's key field otherwise. The cast requires that field to
                            // hold a String.
                            if (dataTableName.equals("BOOK")) { // caso del book ho colonna fissa 0 perché nella tabella non è visibile
                                dataFormatkey = (String) tds.getDataSource()
                                        .getRowData(modelRow).getFieldValue(0);
                            } else if (dataTableName.equals("TICKER")) { // caso del ticker
                                dataFormatkey = (String) tds.getDataSource()
                                        .getRowData(modelRow).getFieldValue(1);
                            } else { // altri casi (es stock)
                                dataFormatkey = (String) tds.getDataSource()
                                        .getRowData(modelRow).getFieldValue(df.getKeyFieldIndex());
                            }

                            // recupero le descrizioni del campo
                            String id = tds.getColumnShortDescription(nid, dataTableName); // recupera stringa interna protocollo
                            // costituzione string dateExpression per dde - Olografica
                            copy_value = DDE_SERVER_NAME + dataTableName + PREFIX + "'" + dataFormatkey + "?" + id + "'";
                            buffer.append(copy_value);
                            // Cells are separated by tabs, and each row ends with a newline after
                            // its last selected column.
                            if (j == (cols.length - 1)) buffer.append(NEWLINE);
                            else buffer.append(TAB);

                        } else if (j == (cols.length - 1)) buffer.append(NEWLINE); // no link for other tables: an empty cell
                        else buffer.append(TAB);
                    } else {
                        Object value = getModel().getValueAt(row, col);
                        String copy_value = null;
                        // Se è un valore null oppure è un immagine inserisco il valore vuoto
                        if (value == null || value instanceof Image || value instanceof ImageIcon)
                            copy_value = EMPTY_VALUE;
                        else
                            copy_value = valueToUserFormat(value, col);
                        if (copy_value != null) {
                            buffer.append(copy_value);
                            if (j == (cols.length - 1)) buffer.append(NEWLINE);
                            else buffer.append(TAB);
                        }
                    }
                }
            }

            // post dati per uscita
            if (buffer.length() != 0) {
                // The clipboard is written only when something was collected, so an empty table
                // leaves the previous contents in place. The StringSelection also acts as its own
                // clipboard owner.
                string_selection = new StringSelection(buffer.toString());
                clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
                clip_board.setContents(string_selection, string_selection);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The reference is cleared after each copy, and the clipboard keeps its own.
        string_selection = null;

    } // end copySelectionToClipBoard()


    /**
     * metodo di registrazione su clipboard solo i valori nella riga
     */
    public void copyTextSelectionToClipBoard() {
        try { // ( ALTERNATIVO alla copia "row by row" di default di ClipBoard, solo testo )
            // copia la selezione di righe corrente con formattazione decodificata ( solo valori )

            StringBuffer buffer = new StringBuffer();

            int[] rows = getSelectedRows();              // righe su view
            int[] cols = getSelectedColumns();           // colonne su view

            TableDataSource tds = (TableDataSource) getModel();

            // se non c'e' selezione copio l'intera tabella
            if (((rows == null) || (rows.length == 0)) && ((cols == null) || (cols.length == 0))) {
                // recupero tutte le righe
                int rowCount = tds.getRowCount();
                rows = new int[rowCount];
                for (int i = 0; i < rowCount; i++) rows[i] = i;
                // recupero tutte le colonne
                int columnCount = tds.getColumnCount();
                cols = new int[columnCount];
                for (int j = 0; j < columnCount; j++) cols[j] = j;
            }

            // scorre linee orrizontali e verticali catturando i dati
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < cols.length; j++) {
                    // gestisce cambiamento indici sulla view rispetto la sorgente
                    int col = convertColumnIndexToModel(cols[j]);
                    int row = 0;
                    // View rows are converted to model rows in the same way as in
                    // copySelectionToClipBoard.
                    if (tds instanceof TableModelSorter) row = rows[i];
                    else	row = convertViewRowToModel(rows[i]);
                    Object value = getModel().getValueAt(row, col);
                    String copy_value = null;
                    // Se è un valore null oppure è un immagine inserisco il valore vuoto
                    if (value == null || value instanceof Image || value instanceof ImageIcon)
                        copy_value = EMPTY_VALUE;
                    else
                        copy_value = valueToUserFormat(value, col);
                    if (copy_value != null) {
                        buffer.append(copy_value);
                        if (j == (cols.length - 1)) buffer.append(NEWLINE);
                        else buffer.append(TAB);
                    }

                }
            }

            // post dati per uscita
            if (buffer.length() != 0) {
                string_selection = new StringSelection(buffer.toString());
                clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
                clip_board.setContents(string_selection, string_selection);
            }
        }
        catch (NullPointerException e) {
            // A NullPointerException during text copy produces a beep instead of a stack trace.
            Toolkit.getDefaultToolkit().beep();
        }

        string_selection = null;

    }  // end copyTextSelectionToClipBoard()


    /**
     * metodo di copia prima linea su clipboard con formattazione decodificata
     * (solo link olografici)
     */
    public void copyFirstRowToClipBoard() {
        try { // copia la prima riga con formattazione decodificata ( link olografico ).

            StringBuffer buffer = new StringBuffer();
            TableDataSource tds = (TableDataSource) getModel();

            // recupero tutte le colonne
            int columnCount = tds.getColumnCount();
            // The row is always model row 0, regardless of selection or sorting, so the row-offset
            // branch for BOOK below never applies.
            int row = 0;  // prima riga utile relativa

            // scorre linee orrizontali catturando i dati
            for (int j = 0; j < columnCount; j++) {

                // gestisce cambiamento indici sulla view rispetto la sorgente
                int col = convertColumnIndexToModel(j);
                ColumnFormat columnFormat = tableFormat.getColumn(col);
                Integer nid = columnFormat.getFieldNid();
                String dataTableName = columnFormat.getDataTableName();
                if (nid != null && dataTableName != null) {
                    // loop di alimentazione del buffer solo per le colonne dello stock, book, ticker
                    if (!dataTableName.equals("STOCK_PRICE") // lo stock
                            && !dataTableName.equals("BOOK") // il book
                            && !dataTableName.equals("TICKER")) { // il ticker
                        // gestione particolare per MAX_MIN -- inserimento nel buffer soltanto dell'ultimo valore
                        if (dataTableName.equals("TICKER_MAX_MIN")) {
                            // A TICKER_MAX_MIN column discards everything collected so far, and
                            // the buffer holds only the ALL link. The loop stops there, so later
                            // columns are skipped.
                            buffer = new StringBuffer(DDE_SERVER_NAME + dataTableName + PREFIX + "'ALL?'");
                            break;
                        }
                    } else {
                        if (dataTableName.equals("BOOK")) {
                            if (row != 0) nid = new Integer(nid.intValue() + row); // riga successiva
                            else if (nid.intValue() == 20)
                                nid = new Integer(74);
                            else if (nid.intValue() == 25)
                                nid = new Integer(77);
                        }

                        DataFormatI df = tds.getDataFormat();  // recupero il DataFormat
                        String copy_value = null;

                        // caso particolare: ultimo prezzo moltiplicato per il numero di contratti
                        if (nid.intValue() == 102) {
                            // This case always reads the data format's key field, even for BOOK
                            // and TICKER.
                            String dataFormatkey = (String) tds.getDataSource().getRowData(row).getFieldValue(df.getKeyFieldIndex());
                            // estraggo l'ultimo prezzo
                            String idLastPrice = tds.getColumnShortDescription(new Integer(42), dataTableName); // recupera stringa interna protocollo
                            // estraggo il numero di contratti
                            String idContrNum = tds.getColumnShortDescription(new Integer(43), dataTableName); // recupera stringa interna protocollo
                            // costituzione stringa dateExpression per dde - Olografica
                            copy_value = DDE_SERVER_NAME + dataTableName + PREFIX + "'" + dataFormatkey + "?" + idLastPrice
                                    + "'*IWDDE|" + dataTableName + PREFIX + "'" + dataFormatkey + "?" + idContrNum + "'";
                        }
                        // inserimento nel buffer delle formule
                        else {
                            // recupero il valore della key da utilizzare
                            String dataFormatkey = null;
                            if (dataTableName.equals("BOOK")) { // caso del book ho colonna fissa 0 perché nella tabella non è visibile
                                dataFormatkey = (String) tds.getDataSource()
                                        .getRowData(row).getFieldValue(0);
                            } else if (dataTableName.equals("TICKER")) { // caso del ticker
                                dataFormatkey = (String) tds.getDataSource()
                                        .getRowData(row).getFieldValue(1);
                            } else { // altri casi (es stock)
                                dataFormatkey = (String) tds.getDataSource()
                                        .getRowData(row).getFieldValue(df.getKeyFieldIndex());
                            }
                            // recupero le descrizioni del campo
                            String id = tds.getColumnShortDescription(nid, dataTableName); // recupera stringa interna protocollo
                            // costituzione string dateExpression per dde - Olografica
                            copy_value = DDE_SERVER_NAME + dataTableName + PREFIX + "'" + dataFormatkey + "?" + id + "'";
                        }

                        buffer.append(copy_value);
                        if (j == (columnCount - 1)) buffer.append(NEWLINE);
                        else buffer.append(TAB);
                    }
                }
                // gestione tutte le altre per i campi per i quali non esiste DDE
                else {
                    // Row 0 is passed to getValueAt without conversion.
                    Object value = getModel().getValueAt(row, col);
                    String copy_value = null;
                    // Se è un valore null oppure è un immagine inserisco il valore vuoto
                    if (value == null || value instanceof Image || value instanceof ImageIcon)
                        copy_value = EMPTY_VALUE;
                    else
                        copy_value = valueToUserFormat(value, col);
                    if (copy_value != null) {
                        buffer.append(copy_value);
                        if (j == (columnCount - 1)) buffer.append(NEWLINE);
                        else buffer.append(TAB);
                    }
                }
            } // loop di alimentazione del buffer


            // post dati per uscita
            if (buffer.length() != 0) {
                string_selection = new StringSelection(buffer.toString());
                clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
                clip_board.setContents(string_selection, string_selection);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        string_selection = null;

    } // end copyFirstRowToClipBoard()


    /**
     * metodo di formattazione del dato dal formato di input a quello di presentazione user oriented
     */
    public String valueToUserFormat(Object value, int col) {

        // Null and image values become EMPTY_VALUE. Strings pass through unchanged, and other
        // non-numeric values use toString.
        String result = null;


        // gestisco in primo luogo il caso di valore interno tutto null
        if ((value == null) || (value instanceof ImageIcon) || (value instanceof Image))
            result = EMPTY_VALUE;

            // altrimenti conversione in base tipo sorgente...
        else if (value instanceof Number) {
            ColumnFormat cf = tableFormat.getColumn(col);
            String className = cf.getClassName();
            cf.getRendererName();

            // gestione caso di dato numero ma da rappresentare come data
            if ("java.util.Date".equals(className)) { // caso particolare di java.util.Date con dato numerico
                // preparo a convertire il dato
                java.util.Date date = new java.util.Date(((Number) value).longValue());

                // The long and short time renderers get the time format, and any other renderer
                // gets the date format.
                if ((cf.getRendererNum().intValue() == RenderConstantList.LONG_TIME_RENDERER_NUM)
                        || (cf.getRendererNum().intValue() == RenderConstantList.SHORT_TIME_RENDERER_NUM)){

                    result =  ReduxRegionalFormatUtil.getTimeFormat().format(date);

                } else { // altri renderer: formato data
                    result =  ReduxRegionalFormatUtil.getDateFormat().format(date);
                }
            }

            // CONVERSIONE E ALTRI CASI
            else {
                // Non-date numbers use the regional decimal format.
                result =  ReduxRegionalFormatUtil.getDecimalFormat().format(value);
            }
        } else if (value instanceof String) {
            result = (String) value;
        }  else result = value.toString();

        return result;

    } // end valueToUserFormat()

    /**
     * This undoes the constructor's registrations. Null actions and actions without a key stroke
     * are skipped, and the listeners are removed last.
     */
    public void onClose() {
        unregisterKeyboardAction(copyText);
        unregisterKeyboardAction(copyLink);
        unregisterKeyboardAction(copyText2);
        unregisterKeyboardAction(copyLink2);

        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                ActionTemplate action = actions[i];
                if ((action != null) && (action.getKeyStroke() != null))
                    unregisterKeyboardAction(action.getKeyStroke());
            }
        }
        removeListeners();
    }


} // end CopyTable
