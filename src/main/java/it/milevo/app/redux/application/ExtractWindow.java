/*
 * An internal window that builds one panel from a numeric nid plus optional positional params,
 * column names and column widths, and routes most calls to it as an ExtractPanel. The constructor
 * and reload each hold a nid-to-panel mapping, add the panel to the content pane, install drop
 * targets and take the title from the panel; only the constructor also sizes the window.
 * getWindowFamilyName maps the nid string to a family name and caches it.
 * getConstructorParamClasses and getSavedParameters describe and rebuild the constructor arguments
 * from a saved WindowInfo, so their order must match the constructor signature.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExternalBook;
import it.milevo.app.redux.application.panel.ExternalChartPanel;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.ExternalLiveOrders;
import it.milevo.app.redux.application.panel.ExternalNewsPanel;
import it.milevo.app.redux.application.panel.ExternalOrderEntry;
import it.milevo.app.redux.application.panel.ExternalPortafoglioRow;
import it.milevo.app.redux.application.panel.ExtractPanel;
import it.milevo.app.redux.application.panel.IWTicker;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class ExtractWindow extends InternalWindowDropTarget {

    /**
     * Negative nids select panels with no positive code; the positive codes used below (3, 6, 7,
     * 9, 13, 18) are literals.
     */
    public static int ORDER_ENTRY_NID = -1;
    public static int CHART_NID = -2;
    public static int IWTICKER_NID = -4;
    public static int ORDER_BOOK_NID = -5;

    protected JPanel mainPanel;
    protected int nid;
    /**
     * True only for a ticker whose first param reads as true; reloadLayout uses it to decide
     * whether the frame layout is reloaded.
     */
    protected boolean iscaption;

    public ExtractWindow(Application appl, int windowNid, Object[] param, String[] columns,
            int columnsSize[]) {

        // The nid as a string is passed up as the name and stored again in internalName, which
        // getWindowFamilyName compares against.
        super(appl, "" + windowNid, "", "", true, true, true, true);

        nid = windowNid;
        internalName = "" + nid;
        // Shared param convention: param[0] is the instrument id, and param[1] is the template
        // name only when the array has exactly two entries.
        if (nid == 9) {

            mainPanel = new ExternalPortafoglioRow(appl, param, this);
        } else if (nid == 6) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];

            mainPanel = new ExternalContract(
                appl,
                instrumentId,
                templateName,
                this,
                true);
        } else if (nid == 3) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];
            mainPanel =
                new ExternalBook(appl, instrumentId, 0, templateName, this, columns, columnsSize, null);
        } else if (nid == 18) {
            String instrumentId = null;
            String templateName = null;
            // Book type defaults to 1 and is read from param[2] only when the array has exactly
            // three entries. For {"X", "T", 2} the instrument is "X", the book type is 2, and the
            // template stays null because the length is not 2.
            int bookType = 1;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];
            if (param != null && param.length == 3 && param[2] != null)
                bookType = ((Number) param[2]).intValue();
            mainPanel = new ExternalBook(appl, instrumentId, bookType, templateName, this, columns,
                columnsSize, null);
        } else if (nid == ORDER_BOOK_NID) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];

            // nid 3 builds book type 0, nid 18 uses 1 or param[2], and ORDER_BOOK_NID always uses
            // type 2.
            mainPanel =
                new ExternalBook(appl, instrumentId, 2, templateName, this, columns, columnsSize, null);

        } else if (nid == 7) {
            mainPanel = new ExternalLiveOrders(appl, param, this);
        } else if (nid == ORDER_ENTRY_NID) {
            mainPanel = new ExternalOrderEntry(appl, param, this, columns, columnsSize);

        } else if (nid == CHART_NID) {

            mainPanel = new ExternalChartPanel(appl, param, this);
        } else if (nid == IWTICKER_NID) {

            if (param != null) {
                // new Boolean(String) is true only for "true", ignoring case; any other text, or
                // null, gives false.
                iscaption = new Boolean((String) param[0]).booleanValue();
            } else {
                iscaption = false;
            }

            // Without a caption the title bar (north pane) is removed; the cast needs the
            // installed UI to be a BasicInternalFrameUI.
            if (!iscaption) {
                ((BasicInternalFrameUI) getUI()).setNorthPane(null);
            }

            mainPanel = new IWTicker(appl, this, iscaption);

        } else if (nid == 13) {
            mainPanel = new ExternalNewsPanel(
                appl,
                this,
                true,
                true,
                true);

        } else {
            mainPanel = new JPanel();
        }


        this.getContentPane().add(mainPanel);
        initDropTarget(this);

        // The panel is used as an ExtractPanel from here on. Its non-null dimension sets both
        // preferred and current size; otherwise the window packs to the panel's preferred size.
        Dimension dim = ((ExtractPanel) mainPanel).getDimension();
        if (dim != null) {
            this.setPreferredSize(dim);
            this.setSize(dim);
        } else {
            pack();
        }


        setTitle(((ExtractPanel) mainPanel).getTitle());

    }

    /**
     * The result is cached in familyName, and only for the nids listed here. Nids 9 and 7 share
     * "ExtractWindow", and 3 and -1 share "OrderEntryWindow"; for example nid 18 or -4 is answered
     * by the superclass each time.
     */
    @Override
    public String getWindowFamilyName() {
        if (familyName == null) {
            if (internalName.equals("9")) {
                familyName = "ExtractWindow";
            } else if (internalName.equals("6")) {
                familyName = "ExternalContract";
            } else if (
                internalName.equals("3")
                    || internalName.equals("" + ORDER_ENTRY_NID)) {
                familyName = "OrderEntryWindow";
            } else if (internalName.equals("7")) {
                familyName = "ExtractWindow";
            } else if (internalName.equals("" + CHART_NID)) {
                familyName = "IWChartWindow";
            } else if (internalName.equals("13")) {
                familyName = "NewsWindow";
            } else {
                return super.getWindowFamilyName();
            }
        }
        return familyName;
    }

    @Override
    public String getInternalName() {
        return "" + nid;
    }

    /**
     * Replaces the hosted panel in place: the old one is removed from the content pane, and nid
     * and internalName are updated before the new panel is built. Unlike the constructor it does
     * not resize the window.
     */
    public void reload(int nid, Object[] param, String[] columns, int columnsSize[]) {

        this.getContentPane().remove(mainPanel);

        this.nid = nid;
        internalName = "" + nid;
        if (nid == 9) {

            mainPanel = new ExternalPortafoglioRow(application, param, this);
        } else if (nid == 6) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];

            mainPanel = new ExternalContract(
                application,
                instrumentId,
                templateName,
                this,
                true);
        } else if (nid == 3) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];

            // Same book types as in the constructor for nid 3 and ORDER_BOOK_NID, but here nid 18
            // always uses type 1, and any third param entry is ignored.
            mainPanel = new ExternalBook(
                application,
                instrumentId,
                0,
                templateName,
                this,
                columns,
                columnsSize,
                null);
        } else if (nid == 18) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];

            mainPanel = new ExternalBook(
                application,
                instrumentId,
                1,
                templateName,
                this,
                columns,
                columnsSize,
                null);
        } else if (nid == ORDER_BOOK_NID) {
            String instrumentId = null;
            String templateName = null;
            if (param != null)
                instrumentId = (String) param[0];
            if (param != null && param.length == 2)
                templateName = (String) param[1];

            mainPanel = new ExternalBook(
                application,
                instrumentId,
                2,
                templateName,
                this,
                columns,
                columnsSize,
                null);

        } else if (nid == 7) {
            mainPanel = new ExternalLiveOrders(application, param, this);
        } else if (nid == 13) {
            mainPanel = new ExternalNewsPanel(
                application,
                this,
                true,
                true,
                true);

        } else if (nid == -1) {

            mainPanel = new ExternalOrderEntry(application, param, this, columns, columnsSize);
        } else if (nid == -2) {

            mainPanel = new ExternalChartPanel(application, param, this);
        } else {
            mainPanel = new JPanel();
        }


        this.getContentPane().add(mainPanel);
        // Run again so the newly added panel's components receive drop targets.
        initDropTarget(this);

        setTitle(((ExtractPanel) mainPanel).getTitle());

    }

    public int getNid() {
        return nid;
    }

    public ExtractPanel getMainPanel() {
        return (ExtractPanel) mainPanel;
    }

    public Dimension getDimension() {
        return ((ExtractPanel) mainPanel).getDimension();
    }

    @Override
    public String getParameters() {
        return ((ExtractPanel) mainPanel).getParameters();
    }

    @Override
    public String getColumnsName() {
        return ((ExtractPanel) mainPanel).getColumnsName();
    }

    @Override
    public String getColumnsSize() {
        return ((ExtractPanel) mainPanel).getColumnsSize();
    }

    @Override
    public String getHelpName() {
        return ((ExtractPanel) mainPanel).getHelpName();
    }

    /**
     * The title is refreshed after the item is added, because the panel computes it.
     */
    @Override
    public void addItem(String instrumentId) {
        ((ExtractPanel) mainPanel).addItem(instrumentId);
        setTitle(((ExtractPanel) mainPanel).getTitle());
    }

    @Override
    public void linkWindow(Color color) {
        ((ExtractPanel) mainPanel).linkWindow(color);
    }

    @Override
    public void undoLinkWindow() {
        ((ExtractPanel) mainPanel).undoLinkWindow();
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean unic) {
        ((ExtractPanel) mainPanel).setHighlighterEnabled(flag, unic);
    }

    /**
     * Resizes only when the panel reports a change, to its dimension when it has one, otherwise to
     * its preferred size.
     */
    @Override
    public void reloadGraphics() {

        if (((ExtractPanel) mainPanel).reloadGraphics()) {
            Dimension dim = ((ExtractPanel) mainPanel).getDimension();
            if (dim != null) {
                this.setSize(dim);
            } else {
                pack();
            }
        }
    }

    /**
     * For a ticker without a caption, the superclass layout reload is skipped; in every other case
     * the superclass reloads first and then the panel.
     */
    @Override
    public void reloadLayout() {
        if ( nid == -4 ) {
            if ( iscaption ) {
                super.reloadLayout();
            }
            ((ExtractPanel) mainPanel).reloadLayout();
        } else {
            super.reloadLayout();
            ((ExtractPanel) mainPanel).reloadLayout();
        }
	}
	
    
	@Override
	public void dispose() {
        // Only an ExternalChartPanel has its own dispose called before the frame is disposed.
        if (mainPanel != null && mainPanel instanceof ExternalChartPanel) {
            ((ExternalChartPanel) mainPanel).dispose();
        }
        super.dispose();
    }

    /**
     * Answers for panels implementing OrderEntry or of type ExternalContract, and returns null for
     * every other panel.
     */
    public String getBookTemplateName() {
        if (mainPanel instanceof OrderEntry)
            return ((OrderEntry) mainPanel).getBookTemplateName();
        else if (mainPanel instanceof ExternalContract)
            return ((ExternalContract) mainPanel).getBookTemplateName();
        else
            return null;
    }

    @Override
    public void onClose() {
        ((ExtractPanel) mainPanel).onClose();
    }

    /**
     * Same order and types as the public constructor, so these classes match that constructor one
     * to one.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[] {
            Application.class,
            int.class,
            Object[].class,
            String[].class,
            int[].class };
    }

    /**
     * The nid comes from the saved window name via Integer.parseInt. A chart window saved with one
     * parameter gets null put in front, so {"X"} becomes {null, "X"}. A null windowInfo yields
     * {appl, 0, null, null, null}.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        int nid = 0;
        Object[] params = null;
        String[] columns = null;
        int[] columnsSize = null;
        if (windowInfo != null) {
            nid = Integer.parseInt(windowInfo.getWindowName());
            Object[] p = windowInfo.createArrayParameters();
            if (nid == ExtractWindow.CHART_NID && p.length == 1) {
                p = new Object[] { null, p[0] };
            }
            params = p;
            columns = windowInfo.createArrayColumns();
            columnsSize = windowInfo.createArrayColumnsSize();
        }
        return new Object[] { appl, new Integer(nid), params, columns, columnsSize };
    }
}
