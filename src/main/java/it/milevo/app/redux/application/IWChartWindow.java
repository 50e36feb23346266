/*
 * Hosts a chart panel of the charting system in a desktop internal window that is built from, and
 * saved as, a parameter table. Each constructor builds a ChartPanel, takes its FramedChart and
 * preferred size, and the panel sends its title back through setChartTitle, which may append a
 * link number. The three static methods give default arguments, parameter classes and saved
 * arguments that line up with the (Application, Hashtable) constructor. The panel's popup can open
 * an AT order entry window, which this window tracks in a field and closes together with itself.
 */
package it.milevo.app.redux.application;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.redux.application.action.ATOrderEntryAction;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.data.ForexDataFormatConstant;
import it.milevo.app.redux.application.data.StockAnagDataFormatConstant;
import it.milevo.app.redux.application.panel.IWChartPanel;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ObjectToStringConverter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The "Graphic Tool" internal window: the framed chart of the charting system inside the desktop.
 * It is the internal twin of the ExternalFrameDropTarget that holds an IWChartPanel, and it hosts
 * the same panel, whose title and drop target go to this window. An instrument id with a leading
 * "$" is a forex pair.
 */
public class IWChartWindow extends InternalWindowDropTarget {

    /**
     * Assigned once in the constructor; it is the same object the panel holds.
     */
    public FramedChart framedChart;

    protected ChartPanel chartPanel;

    /** 1-based slot given by the window this chart is linked to, 0 when not linked. */
    protected int linkNumber = 0;

    /**
     * Built by ChartPanel.createPopupMenu, only for a stock chart when dynamic orders are enabled.
     */
    protected ATOrderEntryAction atOrderEntryAction;

    /**
     * The entry window currently open from this chart, or null. In this class it goes back to null
     * only through removeAtOrderEntry.
     */
    protected ATOrderEntryWindow atOrderEntryWindow;

    public IWChartWindow(Application appl, String instrumentId) {
        // First builds the parameter table from the default template and the instrument id.
        this(appl, ChartPanel.createParameters(appl, instrumentId));
    }

    /**
     * Restores a chart from the table written by getParameters; a null table opens an empty chart.
     */
    public IWChartWindow(Application appl, Hashtable parameters) {
        super(appl, "IWChart", "", "IWGT", true, true, true, true);
        getContentPane().setLayout(new BorderLayout(0, 0));
        // A null table is replaced by an empty one, so ChartPanel always receives a table.
        chartPanel = new ChartPanel(appl, parameters != null ? parameters : new Hashtable(), this);
        framedChart = chartPanel.getFramedChart();
        getContentPane().add("Center", chartPanel);

        Dimension d = chartPanel.getDimension();
        // When the panel has no stored size, the window opens at 600 by 400.
        if (d == null) {
            d = new Dimension(600, 400);
        }
        setPreferredSize(d);
        setSize(d);
    }

    public String getLastPreferedIWChartName() {
        return chartPanel.getLastPreferedIWChartName();
    }

    public void setLastPreferedIWChartName(String name) {
        chartPanel.setLastPreferedIWChartName(name);
    }

    /**
     * The linking window numbers its charts: the number goes at the end of the title as "(n)",
     * three characters that the linking window cuts off again when it unlinks the chart.
     */
    public void setLinkNumber(int number) {
        linkNumber = number;
        // Rebuilds the title through the panel so the new number shows at once.
        chartPanel.updateTitle();
    }

    protected void setChartTitle(String title) {
        if (title == null) {
            // A panel with no title shows "IWGT". For example, title "ABC" with link number 2
            // becomes "ABC(2)", while 0 adds nothing.
            title = "IWGT";
        }
        if (linkNumber > 0) {
            title += "(" + linkNumber + ")";
        }
        setTitle(title);
    }

    /** Time frame selected on the chart, the frequency of the AT conditions. */
    public byte getFrameSelected() {
        return framedChart.getFrameSelected();
    }

    /** Labels of the indicators on the chart, the functions offered to the AT order entry. */
    public String[] getFunctionsList() {
        return framedChart.getTALabelsList();
    }

    /** Called by the AT order entry window when it closes. */
    public void removeAtOrderEntry() {
        atOrderEntryWindow = null;
    }

    public void addItem(String instrumentId) {
        chartPanel.addItem(instrumentId);
    }

    public void linkWindow(Color c) {
        // A 2-pixel bar in the link colour along the top edge marks the link.
        chartPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));
    }

    public void undoLinkWindow() {
        linkNumber = 0;
        // Removes the bar; the title is not rebuilt here.
        chartPanel.setBorder(BorderFactory.createEmptyBorder());
    }

    public String getParameters() {
        return chartPanel.getParameters();
    }

    public String getHelpName() {
        return "grafici_(maiusc_+_f9).htm";
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
        chartPanel.setHighlighterEnabled(flag, mono);
    }

    public void reloadGraphics() {
        chartPanel.reloadGraphics();
    }

    public void reloadLayout() {
        super.reloadLayout();
        if (framedChart != null) {
            // The toolbar takes the application's chart colour, then the window is laid out again.
            framedChart.setToolbarBackground(application.getGTColor());
        }
        invalidate();
        validate();
    }

    /**
     * The AT order entry opened from this chart writes into it, so it is closed first.
     */
    public void onClose() {
        if (atOrderEntryWindow != null) {
            // A vetoed close is only printed, and the panel is closed anyway.
            try {
                atOrderEntryWindow.setClosed(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chartPanel.onClose();
    }

    public static Object[] getDefaultParameters() {
        // One null for each constructor parameter.
        return new Object[] { null, null };
    }

    public static Class[] getConstructorParamClasses() {
        // Matches the (Application, Hashtable) constructor, in order.
        return new Class[] { Application.class, Hashtable.class };
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        Hashtable p = null;
        // A missing or empty saved string gives a null table, which the constructor turns into an
        // empty one.
        if (windowInfo != null && windowInfo.getParameters() != null && windowInfo.getParameters().length() != 0) {
            // ObjectToStringConverter turns the saved string back into an object, which must be a
            // Hashtable or the cast throws ClassCastException.
            p = (Hashtable) ObjectToStringConverter.stringToObject(windowInfo.getParameters());
        }
        return new Object[] { appl, p };
    }

    /**
     * The chart panel with its title, drop target and popup turned to the internal window that
     * holds it (ownerFrame).
     */
    public static class ChartPanel extends IWChartPanel {

        public ChartPanel(Application appl, Hashtable parameters, IWChartWindow owner) {
            super(appl, parameters, owner);
        }

        /**
         * Without an id the chart opens on the symbol the user set for opening charts. A new chart
         * takes the default template ("Salva come predefinito") as the template menu applies one:
         * its settings, not its instrument or drawings.
         */
        static Hashtable createParameters(Application appl, String instrumentId) {
            Hashtable parameters = new Hashtable();
            String template = appl.getDefaultTemplate();
            if (template != null && template.length() != 0) {
                // The template's settings are kept, but its instrument id and every key starting
                // with "CHART_" are removed from the table through its key set.
                parameters = (Hashtable) ObjectToStringConverter.stringToObject(template);
                parameters.keySet().removeIf(k -> k.equals(STOCK_INSTRUMENT_ID_PARAM) || String.valueOf(k).startsWith("CHART_"));
            }
            if (instrumentId == null) {
                // With no id given, the user's chart-open symbol is looked up. If its row exists,
                // that row's instrument id is used; otherwise the table gets no instrument id.
                DataI anag = appl.getStockAnagManager().getRowAnagFromSymbol(appl.getUserSetup().getChartOpenSymb());
                if (anag != null) {
                    instrumentId = (String) anag.getFieldValue(StockAnagDataFormatConstant.INSTRUMENT_ID_INDEX);
                }
            }
            if (instrumentId != null) {
                parameters.put(STOCK_INSTRUMENT_ID_PARAM, instrumentId);
            }
            return parameters;
        }

        FramedChart getFramedChart() {
            return framedChart;
        }

        void updateTitle() {
            ((IWChartWindow) ownerFrame).setChartTitle(getTitle());
        }

        protected void setFrameTitle() {
            updateTitle();
            // The stock symbol wins over the forex symbol; with neither, the field keeps its text.
            if (anag != null) {
                symbolField.setText((String) anag.getFieldValue(StockAnagDataFormatConstant.SYMBOL_INDEX));
            } else if (forexAnag != null) {
                symbolField.setText((String) forexAnag.getFieldValue(ForexDataFormatConstant.SYMBOL_INDEX));
            }
        }

        public void startGraphic(final String instrumentId) {
            // Loading runs on its own thread so the event thread stays free. The drop target is
            // set only after the chart manager has started, and any failure goes to
            // application.handleException.
            Thread startThread = new Thread(new Runnable() {

                public void run() {
                    try {
                        if (instrumentId != null) {
                            chartManager.startGraphic(instrumentId);
                        } else {
                            // Without an id, the manager's no-argument start is used.
                            chartManager.startGraphic();
                        }
                        ((IWChartWindow) ownerFrame).initDropTarget((IWChartWindow) ownerFrame);
                    } catch (Exception e) {
                        application.handleException(e);
                    }
                }
            });
            startThread.start();
        }

        public void notifySeriesReceived() {
            // Queued on the event thread because it touches Swing. A null chartManager leaves the
            // panel unchanged.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (chartManager != null) {
                        ((IWChartWindow) ownerFrame).initDropTarget((IWChartWindow) ownerFrame);
                        initPopupListener();
                        setVisible(true);
                    }
                }
            });
        }

        /**
         * Adds the AT order entry for a stock: its conditions are built on this chart's
         * indicators and time frame.
         */
        protected void createPopupMenu(JPopupMenu popupTemp, JPopupMenu savePopupTemp) {
            super.createPopupMenu(popupTemp, savePopupTemp);
            // The entry is added only when the chart shows a stock and dynamic orders are enabled;
            // forex charts get none.
            if (stockInstrumentId != null && application.isEnableDynamicOrders()) {
                final IWChartWindow window = (IWChartWindow) ownerFrame;
                window.atOrderEntryAction = new ATOrderEntryAction(application.getResourceString("NODE_AT_ORDER_LABEL"),
                        application, window, stockInstrumentId) {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // the chart's instrument now: a favourite or a typed symbol may have changed it
                        instrumentId = stockInstrumentId;
                        if (instrumentId == null)
                            return; // a forex pair now: this entry is built for stocks only
                        // An entry still open for another instrument is closed before this one is
                        // handled.
                        if (window.atOrderEntryWindow != null && !instrumentId.equals(window.atOrderEntryWindow.instrumentId)) {
                            try {
                                window.atOrderEntryWindow.setClosed(true); // the entry of the former instrument
                            } catch (java.beans.PropertyVetoException pve) {
                                pve.printStackTrace();
                            }
                        }
                        // Opens a new entry through the base action and keeps it, or brings the
                        // existing one for this instrument to the front.
                        if (window.atOrderEntryWindow == null) {
                            super.actionPerformed(e);
                            window.atOrderEntryWindow = getWindow();
                        } else {
                            window.atOrderEntryWindow.moveToFront();
                        }
                    }
                };
                JMenuItem menuItem = new JMenuItem(window.atOrderEntryAction);
                // The menu item takes the popup's colours and font.
                menuItem.setBackground(confBgColor);
                menuItem.setForeground(fgColor);
                menuItem.setFont(df);
                popupTemp.add(menuItem);
            }
        }
    }
}
