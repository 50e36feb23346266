package it.milevo.app.redux.application.bean;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Classe che rappresenta i caratteri e i colori usati in ordini
 */
public class FontsColors {

    /**
     * tabella degli stati degli ordini
     */
    protected Hashtable<String, Color> orderStatusColors;

    /**
     * tabella delle tabelle fonts + colors
     */
    protected Hashtable<String, TableGraphics> tableFontsColors;
    /**
     * Stays null until setChartColor is called; the constructor does not set it.
     */
    protected ChartColor chartColor;

    /**
     * Numero di versione del file
     */
    protected String version = null;

    /**
     * L'array contiene al posto 0 il Book e al posto 1 la TableGraphics associata
     */
    protected Hashtable<String, TableGraphics[]> bookTemplates;

    /**
     * Cache of the keys of bookTemplates, built lazily by getBookTemplateNames. Every change to
     * bookTemplates must reset it to null, or callers get a stale list.
     */
    protected String[] bookTemplateNames;

    /**
     * Starts with all three tables empty and chartColor null. The version is stored as given and
     * may be null.
     */
    public FontsColors(String version) {
        this.version = version;
        orderStatusColors = new Hashtable<String, Color>();
        tableFontsColors = new Hashtable<String, TableGraphics>();
        bookTemplates = new Hashtable<String, TableGraphics[]>();
    }

    public void addTableGraphic(String tableName, TableGraphics tg) {
        tableFontsColors.put(tableName, tg);
    }

    /**
     * The rgb text is parsed as a decimal integer, and a non-numeric value throws
     * NumberFormatException. Color(int) ignores the top 8 bits, so alpha is always 255. For
     * example, "16711680" (0xFF0000) gives pure red. The same desc replaces the earlier color.
     */
    public void addStatusColor(String desc, String rgb) {
        Color color = new Color(Integer.parseInt(rgb));
        orderStatusColors.put(desc, color);
    }

    public void setChartColor(ChartColor pChartColor) {
        chartColor = pChartColor;
    }

    /**
     * The cache is cleared before the table changes, so the next getBookTemplateNames call
     * rebuilds it. Index 0 holds the book graphic and index 1 the table graphic. Reusing a name
     * replaces the earlier pair.
     */
    public void addBookTemplate(String templateName, BookTableGraphic btg, TableGraphics tg) {
        bookTemplateNames = null;
        bookTemplates.put(templateName, new TableGraphics[]{btg, tg});
    }

    public void removeBookTemplate(String templateName) {
        // Clears the cache even when the name is absent. The only cost is a rebuild on the next
        // call.
        bookTemplateNames = null;
        bookTemplates.remove(templateName);
    }

    public TableGraphics getTableGraphic(String tableName) {
        return (TableGraphics) tableFontsColors.get(tableName);
    }

    public Color getStatusColor(String desc) {
        return (Color) orderStatusColors.get(desc);
    }

    public Hashtable<String, Color> getOrderStatusColor(){
        return orderStatusColors;
    }

    public TableGraphics[] getBookTemplate(String templateName) {
        return (TableGraphics[]) bookTemplates.get(templateName);
    }

    /**
     * Names come in Hashtable enumeration order, which is neither insertion nor sorted order.
     * Until the next add or remove, every caller shares the same array, so writing into it changes
     * what others see.
     */
    public String[] getBookTemplateNames() {
        if (bookTemplateNames == null) {
            bookTemplateNames = new String[bookTemplates.size()];
            Enumeration<String> e = bookTemplates.keys();
            int i = 0;
            while (e.hasMoreElements()) {
                bookTemplateNames[i] = e.nextElement();
                i++;
            }
        }
        return bookTemplateNames;
    }

    public Hashtable<String, TableGraphics[]> getAllBookTemplates() {
        return bookTemplates;
    }

    public Hashtable<String, TableGraphics> getTableFontsColors() {
        return tableFontsColors;
    }

    public ChartColor getChartColor() {
        return chartColor;
    }

    public void setVersion(String v) {
        version = v;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns 0 when the version text is not a number, after printing the stack trace. For
     * example, "1.2" gives 1.2. A null version throws NullPointerException, which is not caught
     * here.
     */
    public double getVersionNumber() {
        double versionNumber = 0d;
        try {
            versionNumber = Double.parseDouble(this.version);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

    /**
     * Setta tutte le TableGraphics con i parametri passati.
     * @param tg il generico schema di colori per tabelle generiche
     * @param bookTg il generico schema di colori per i Book
     * @param pfTg il generico schema di colori per i PortFol
     * @param dmTg il generico schema di colori per DatiMacro
     */
    public void setAllTableGraphics(TableGraphics tg, BookTableGraphic bookTg,
                                       PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
        // Only replaces values of existing keys. No table is added or removed. The template is
        // chosen from the runtime class of the current entry, and each key gets its own clone
        // object. The subclass checks come before the generic fallback.
        Enumeration<String> e = this.tableFontsColors.keys();
        while (e.hasMoreElements()) {
            String k = e.nextElement();
            TableGraphics tg2 = this.tableFontsColors.get(k);
            if (tg2 instanceof BookTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) bookTg.clone());
            } else if (tg2 instanceof PFTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) pfTg.clone());
            } else if (tg2 instanceof DatiMacroTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) dmTg.clone());
            } else {
                this.tableFontsColors.put(k, (TableGraphics) tg.clone());
            }
        }
    }

    /**
     * Setta tutte le TableGraphics con i parametri passati.
     * @param tg il generico schema di colori per tabelle generiche
     * @param tgOpt lo schema di colori per la tabella OptionsObserver
     * @param tgCtr lo schema di colori per la tabella Contract
     * @param bookTg il generico schema di colori per i Book
     * @param pfTg il generico schema di colori per i PortFol
     * @param dmTg il generico schema di colori per DatiMacro
     * @param tMmTg il generico schema di colori per le TickerMm
     */
    public void setAllTableGraphics(TableGraphics tg, TableGraphics tgOpt, TableGraphics tgCtr,
                                 BookTableGraphic bookTg, PFTableGraphic pfTg,
                                 DatiMacroTableGraphic dmTg, TickerMmTableGraphic tMmTg) {
        // The type checks win over the name checks. An "OptionsObserver" entry that holds a
        // BookTableGraphic gets bookTg, not tgOpt. Name matching is exact and case-sensitive.
        Enumeration<String> e = this.tableFontsColors.keys();
        while (e.hasMoreElements()) {
            String k = e.nextElement();
            TableGraphics tg2 = this.tableFontsColors.get(k);
            if (tg2 instanceof BookTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) bookTg.clone());
            } else if (tg2 instanceof PFTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) pfTg.clone());
            } else if (tg2 instanceof DatiMacroTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) dmTg.clone());
            } else if (tg2 instanceof TickerMmTableGraphic) {
                this.tableFontsColors.put(k, (TableGraphics) tMmTg.clone());
            } else if (k.equals("OptionsObserver")) {
                this.tableFontsColors.put(k, (TableGraphics) tgOpt.clone());
            } else if (k.equals("Contract")) {
                this.tableFontsColors.put(k, (TableGraphics) tgCtr.clone());
            } else {
                this.tableFontsColors.put(k, (TableGraphics) tg.clone());
            }
        }
    }


    /**
     * Stores the given table itself, without copying it. Passing null makes later getStatusColor
     * calls throw.
     */
    public void setOrderStatusColors(Hashtable<String, Color> oSC) {
        this.orderStatusColors = oSC;
    }


}
