package it.milevo.app.charting.application.guiframed;
import ilog.views.chart.IlvChart;
import ilog.views.chart.event.AxisListener;

import it.milevo.app.charting.application.ATOrdersWriter;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.configuration.BeanConfigAction;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder;
import it.milevo.app.charting.application.util.MultiFunctionMenuItem;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors,
        NeedUpdateCheck {

    public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);
    private final static Logger log = LoggingService.getDefaultLogger();

    private StockDataFramed stockDataFramed = new StockDataFramed();
    protected Color bgColor;
    private InteractorsManager interactorsManager;
    private JPopupMenu indicatorsMenu;
    ATOrdersWriter atOrdersWriter;

    class IndicatorConfigurationAction extends BeanConfigAction {
        TechnicalIndicator indicator;

        public IndicatorConfigurationAction(Frame frame, TechnicalIndicator indicator, String name) {
            super(frame, FramedChart.this, indicator, name, FramedChart.this.getConfBackgroundColor());
            this.indicator = indicator;
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // A cancelled configuration dialog leaves the axes and menu text untouched.
            if (!isConfirmed())
                return;
            // Only the axis of the chart that holds the indicator is rescaled: the main chart or
            // the lower one.
            if (indicator.getChart() == FramedChart.this.getMainChart()) {
                FramedChart.this.adjustYResizing(true);
            } else {
                FramedChart.this.adjustLowerYResizing(true);
            }
            Component hook = indicator.getHook();

            // Only a JMenuItem hook is renamed; instanceof is already false for null.
            if (hook == null || !(hook instanceof JMenuItem))
                return;
            JMenuItem item = (JMenuItem) hook;
            item.setText(indicator.getName());
            item.invalidate();
            // The parent is repainted because the changed label width can alter the menu layout.
            item.getParent().repaint();
        }
    }

    public class ShowInfoAction extends AbstractAction {
        String indName;

        public ShowInfoAction(String indName) {
            super(indName);
            this.indName = indName;
        }

        public void actionPerformed(ActionEvent event) {
            detachIndicatorInfoFrame(indName);
        }
    }

    public class ChartMenuListener implements MenuListener {

        /**
         * Swaps to the hover icon while the submenu is open and restores it on deselection.
         */
        public void menuSelected(MenuEvent e) {
            JMenu m = (JMenu) e.getSource();
            m.setIcon(StockUtil.loadIcon("helpIndicator_over.gif"));
        }

        public void menuDeselected(MenuEvent e) {
            JMenu m = (JMenu) e.getSource();
            m.setIcon(StockUtil.loadIcon("helpIndicator.gif"));
        }

        public void menuCanceled(MenuEvent e) {
        }

    }

    public class ImageMenuItem extends JMenu {

        public void processMouseEvent(MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {
            if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                // se scelgo la finestra di info
                if ((e.getPoint().getX() < (this.getIcon().getIconWidth() + 15)) && (e.getPoint().getX() > 15.0)) {
                    detachIndicatorInfoFrame(getText());
                }
            }
            super.processMouseEvent(e, path, manager);
        }

        public Insets getInsets() {
            // Zero insets keep the icon and text flush with the 15-pixel hit zone used in
            // processMouseEvent.
            Insets insets = new Insets(0, 0, 0, 0);
            return insets;
        }
    }

    private void createTechnicalAction() {

        if (log.isLoggingDebug())
            log.logDebug(this, "createTechnicalAction");
        JComponent popupMenu = indicatorsMenu;

        Iterator iter = interactorsManager.getTechIndicators().iterator();
        IndicatorAction action = null;

        // One point smaller than DEFAULT_FONT, 10 − 1 = 9, for the menu entries. The checkbox
        // keeps size 10.
        Font f = new Font(DEFAULT_FONT.getName(), DEFAULT_FONT.getStyle(), DEFAULT_FONT.getSize() - 1);
        JMenu menuAeC = new JMenu("Averages & Channels");
        menuAeC.setBackground(getConfBackgroundColor());
        menuAeC.setFont(f);
        indicatorsMenu.add(menuAeC);

        JMenu menuOscillator = new JMenu("Oscillators");
        menuOscillator.setBackground(getConfBackgroundColor());
        menuOscillator.setFont(f);
        indicatorsMenu.add(menuOscillator);

        JMenu menuVolatility = new JMenu("Volatility");
        menuVolatility.setBackground(getConfBackgroundColor());
        menuVolatility.setFont(f);
        indicatorsMenu.add(menuVolatility);

        JMenu menuVolume = new JMenu("Volume");
        menuVolume.setBackground(getConfBackgroundColor());
        menuVolume.setFont(f);
        indicatorsMenu.add(menuVolume);

        JMenu menuPattern = new JMenu("Patterns");
        menuPattern.setBackground(getConfBackgroundColor());
        menuPattern.setFont(f);
        indicatorsMenu.add(menuPattern);

        JMenu menuOther = new JMenu("Other...");
        menuOther.setBackground(getConfBackgroundColor());
        menuOther.setFont(f);
        indicatorsMenu.add(menuOther);

        // popupMenu is the same object as indicatorsMenu, and re-adding a Swing child moves it to
        // the end, so the submenus end up in the order listed here.
        popupMenu.add(menuAeC);
        popupMenu.add(menuOscillator);
        popupMenu.add(menuVolatility);
        popupMenu.add(menuVolume);
        popupMenu.add(menuPattern);
        popupMenu.add(menuOther);
        int i = 0;
        while (iter.hasNext()) {
            TechnicalIndicator indicator = (TechnicalIndicator) iter.next();
            if (indicator instanceof TechnicalIndicatorBuilder) {
                action = new TechnicalIndicatorBuilderAction((TechnicalIndicatorBuilder) indicator, stockDataFramed, true);

                ChartMenuListener cml = new ChartMenuListener();

                TechnicalIndicatorBuilder builder = (TechnicalIndicatorBuilder) indicator;
                ImageMenuItem imageItem = new ImageMenuItem();
                imageItem.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                imageItem.setText(indicator.getLabelName());
                imageItem.setIcon(StockUtil.loadIcon("helpIndicator.gif"));
                imageItem.setMargin(new Insets(0, 0, 0, 0));
                imageItem.addMenuListener(cml);
                imageItem.setBackground(getConfBackgroundColor());

                // The builder keeps this submenu so it can add the indicators it creates.
                builder.setMenu(imageItem);

                imageItem.setFont(f);

                // creo il menu item a partire da tool action
                JMenuItem menuItem = new JMenuItem(action);

                menuItem.setBackground(getConfBackgroundColor());
                menuItem.setFont(f);

                imageItem.add(menuItem);

                // The position in getTechIndicators() order picks the submenu: 0–6 Averages &
                // Channels (7 entries), 7–30 Oscillators (24), 31–33 Volatility (3), 34–41 Volume
                // (8), 42–54 Patterns (13), 55 and up Other. The counter covers builders and plain
                // indicators alike, so inserting an indicator shifts every later one across these
                // boundaries.
                if (i <= 6)
                    menuAeC.add(imageItem);
                else if (i > 6 && i <= 30)
                    menuOscillator.add(imageItem);
                else if (i > 30 && i <= 33)
                    menuVolatility.add(imageItem);
                else if (i > 33 && i <= 41)
                    menuVolume.add(imageItem);
                else if (i > 41 && i <= 54)
                    menuPattern.add(imageItem);
                else
                    menuOther.add(imageItem);

                // Pending indicators are attached to this builder and shown only if visible. Only
                // main-chart ones go through addTechnicalIndicator. The list is cleared afterwards
                // so a later rebuild does not attach them twice.
                if (((TechnicalIndicatorBuilder) indicator).getPendingIndicators().size() > 0) {
                    Iterator pendingIter = ((TechnicalIndicatorBuilder) indicator).getPendingIndicators().iterator();
                    while (pendingIter.hasNext()) {
                        TechnicalIndicator tmpIndicator = (TechnicalIndicator) pendingIter.next();
                        addPluggableIndicator(tmpIndicator, builder, tmpIndicator.isVisible());
                        if (tmpIndicator.isVisible()) {
                            if (tmpIndicator.isPlugOnMainChart())
                                addTechnicalIndicator(tmpIndicator);
                        }
                    }
                }
                ((TechnicalIndicatorBuilder) indicator).cleanPendingIndicators();

            } else {
                action = new TechnicalIndicatorAction(indicator, stockDataFramed, indicator.isVisible());
                ShowInfoAction infoAction = new ShowInfoAction(indicator.getName());
                BeanConfigAction conf = new IndicatorConfigurationAction(getApplicationFrame(), indicator, indicator.getName());

                JCheckBox checkBox = new JCheckBox(indicator.getName(), indicator.isVisible()) {
                    // disable the input context of the title label
                    public InputContext getInputContext() {
                        // Returning null disables input-method composition for the checkbox label.
                        return null;
                    }
                };
                checkBox.setFont(DEFAULT_FONT);
                MultiFunctionMenuItem multiItem = new MultiFunctionMenuItem(checkBox, action, StockUtil.loadIcon("config.gif"),
                        StockUtil.loadIcon("config_over.gif"), StockUtil.loadIcon("config_down.gif"), StockUtil
                                .loadIcon("helpIndicator.gif"), StockUtil.loadIcon("helpIndicator_over.gif"), StockUtil
                                .loadIcon("helpIndicator_down.gif"), conf, infoAction);

                multiItem.setBackground(getConfBackgroundColor());
                // The hook lets IndicatorConfigurationAction rename this item after the
                // indicator's name changes.
                indicator.setHook(multiItem);

                // Uses the same index ranges as the builder branch above; both must change
                // together.
                if (i <= 6)
                    menuAeC.add(multiItem);
                else if (i > 6 && i <= 30)
                    menuOscillator.add(multiItem);
                else if (i > 30 && i <= 33)
                    menuVolatility.add(multiItem);
                else if (i > 33 && i <= 41)
                    menuVolume.add(multiItem);
                else if (i > 41 && i <= 54)
                    menuPattern.add(multiItem);
                else
                    menuOther.add(multiItem);

                // start off compute indicators that are on by default
                if (indicator.isVisible()) {
                    if (indicator.isPlugOnMainChart())
                        addTechnicalIndicator(indicator);
                    multiItem.setSelected(true);
                    indicator.refresh();
                }
            }

            // Enablement is refreshed for every indicator once its menu entry exists.
            action.updateEnabled();
            i++;
        }

        // Remove all always sits last, below a separator, after every category submenu.
        JMenuItem deleteAll = new JMenuItem(new ResetIndicatorsAction("Remove all", indicatorsMenu));
        deleteAll.setFont(f);
        deleteAll.setBackground(this.getConfBackgroundColor());
        JSeparator sep = new JSeparator();
        sep.setBackground(bgColor);
        indicatorsMenu.add(sep);
        indicatorsMenu.add(deleteAll);

    }

    public void setATOrdersWriter(ATOrdersWriter writer) {
        this.atOrdersWriter = writer;
    }

    public ATOrdersWriter getATOrdersWriter() {
        return this.atOrdersWriter;
    }
    
    /**
     * Delegates to the interactors manager. The coordinates are in the given chart's data space.
     */
    public String checkTA(IlvChart chart, double xTarget, double yTarget){
        return interactorsManager.checkForTA(chart, xTarget, yTarget);
    }
    
    public String[] getTALabelsList(){
        String[] labelsList = interactorsManager.getTALabelsList();
        return labelsList;
    }

}
