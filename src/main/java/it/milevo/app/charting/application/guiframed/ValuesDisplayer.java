/*
 * A Swing panel base class for showing a technical indicator's values. createIcon fills a supplied
 * Box with control buttons: iconify/restore, maximize/restore, close, move up, move down and
 * configure. Their handlers call back into the FramedChart with the current indicator. Two flags,
 * flagMaximize and flagIconify, record whether the indicator is expanded or iconified. The setFlag
 * setters store a flag and then redraw the button icons and tooltips, so the chart can drive
 * button state from outside. Redrawing does nothing until createIcon has built the buttons.
 * Displayers built for several indicators on one chart get only the configure button.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDisplayPoint;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Base class for displaying values of a TechnicalIndicator.
 */
public abstract class ValuesDisplayer extends JPanel {
    /**
     * getInsets returns this field instead of insets derived from a border. It starts at zero in
     * the constructor, and getInsets returns the stored instance itself.
     */
    private Insets insets;
    // quando il flag e' a false significa che il grafico e' stato espanso
    protected boolean flagMaximize = true;
    /**
     * True when the indicator is shown normally and the button offers Minimize. False when it is
     * iconified and the button offers Restore.
     */
    protected boolean flagIconify = true;

    protected JButton expandButton;
    protected JButton iconButton;

    protected FramedChart framedChart;
    protected TechnicalIndicator indicator;

    // per dire se il displayer oltre a mostrare i dati di un indicatore
    // mostra anche dati di altri indicatori
    protected boolean isMultiIndicatorOnSameChart = false;

    /**
     * When isMultiIndicatorOnSameChart is true, createIcon skips every button except configure.
     */
    public ValuesDisplayer(boolean isMultiIndicatorOnSameChart, LayoutManager layout,FramedChart fc) {
        super(layout);
        insets = new Insets(0, 0, 0, 0);
        this.isMultiIndicatorOnSameChart = isMultiIndicatorOnSameChart;
        framedChart = fc;
    }

    /**
     * Defaults to a single-indicator displayer, so the full set of buttons is built.
     */
    public ValuesDisplayer(LayoutManager layout,FramedChart fc) {
        this(false, layout, fc);
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public Insets getInsets() {
        return insets;
    }

    /**
     * Gaps in pixels for the struts between buttons: SPACE follows a group, SPACE2 leads the row
     * and SPACE3 separates adjacent buttons.
     */
    protected final int SPACE = 6;
    protected final int SPACE2 = 4;
    protected final int SPACE3 = 2;

    /**
     * Appends to the given box and returns it. The indicator field is overwritten here, and every
     * handler reads that field when clicked, so calling again with another indicator retargets
     * buttons built earlier. Each call also replaces iconButton and expandButton.
     */
    public Box createIcon(Box box, TechnicalIndicator ind) {
        indicator = ind;
        if (!this.isMultiIndicatorOnSameChart) {
            //creazione icone per minimize e maximize

            box.add( Box.createHorizontalStrut(SPACE2));
            // The starting icon comes from the flag's value at build time.
            if (flagIconify)
                iconButton = new JButton(StockUtil.loadIcon("iconizza.png"));
            else
                iconButton = new JButton(StockUtil.loadIcon("restore.png"));
            iconButton.setOpaque(false);
            iconButton.setBorder(BorderFactory.createEmptyBorder());
            iconButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A click takes one of three paths. If the indicator is shown normally, it is
                    // iconified. Otherwise, if the chart is expanded (flagMaximize false), the
                    // expanded layout is reduced. Otherwise, the indicator is deiconified.
                    if (flagIconify) {
                        setFlagIconify(false);
                        // The chart's iconify and move methods take a list, so the single
                        // indicator is wrapped in one.
                        List l = new ArrayList();
                        l.add(indicator);
                        framedChart.iconifyTechnicalIndicator(l);
                    } else if (!flagMaximize) {
                        setFlagMaximize(true);
                        setFlagIconify(false); //per forzare a riscrivere i pulsanti
                        framedChart.reduxTechnicalIndicator();
                    }
                    else {
                        setFlagIconify(true);
                        List l = new ArrayList();
                        l.add(indicator);
                        framedChart.deiconifyTechnicalIndicator(l);
                    }
                }
            });
            iconButton.setToolTipText("Minimize");
            box.add(iconButton);

            //per marginare a destra l'icona
            box.add( Box.createHorizontalStrut(SPACE3));
            if (flagMaximize) {
                expandButton = new JButton(StockUtil.loadIcon("maximize.png"));
            } else {
                expandButton = new JButton(StockUtil.loadIcon("restore.png"));
            }
            expandButton= new JButton(StockUtil.loadIcon("maximize.png"));
            expandButton.setOpaque(false);
            expandButton.setBorder(BorderFactory.createEmptyBorder());
            expandButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A hidden indicator always takes the expand path, whatever the flag said
                    // before.
                    if(!indicator.isVisible())
                        flagMaximize=true;
                    // flagMaximize true means not yet expanded. After expanding, the flag flips,
                    // which swaps the button to the Restore Down icon through
                    // do_minimize_Maximize.
                    if (flagMaximize) {
                        framedChart.expandTechnicalIndicator(indicator);
                        setFlagMaximize(false);
                    } else {
                        framedChart.reduxTechnicalIndicator();
                        setFlagMaximize(true);
                    }
                }
            });
            expandButton.setToolTipText("Maximize");
            box.add(expandButton);

            //per marginare a destra l'icona
            box.add( Box.createHorizontalStrut(SPACE3));

            //creazione RemoveButton per togliere il grafico
            JButton closeButton = new JButton(StockUtil.loadIcon("close.png"));
            closeButton.setOpaque(false);
            closeButton.setBorder(BorderFactory.createEmptyBorder());
            closeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Removes the indicator from the chart, then unselects its hook. Only a
                    // JMenuItem hook is touched; other component types are left as they are.
                    framedChart.removeTechnicalIndicator(indicator, true);
                    //mi recupero il componente del menu per renderlo non selezionato
                    Component hook = indicator.getHook();
                    if (hook != null && hook instanceof JMenuItem) {
                        JMenuItem tmpMenuItem = (JMenuItem) hook;
                        tmpMenuItem.setSelected(false);
                    }
                }
            });

            closeButton.setToolTipText("Close");
            box.add(closeButton);

            //per marginare a destra l'icona
            box.add( Box.createHorizontalStrut(SPACE));

            JButton arrowUpButton = new JButton(StockUtil.loadIcon("arrowUp.png"));
            arrowUpButton.setOpaque(false);
            arrowUpButton.setBorder(BorderFactory.createEmptyBorder());
            arrowUpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The moved mark is set on every click, but the move itself happens only while
                    // the chart is not expanded.
                    indicator.setMoved(true);
                    if (flagMaximize) {
                        List l = new ArrayList();
                        l.add(indicator);
                        framedChart.moveUpTechnicalIndicator( l);
                    }
                }
            });
            arrowUpButton.setToolTipText("Move Up");
            box.add(arrowUpButton);

            //per marginare a destra l'icona
            box.add( Box.createHorizontalStrut(SPACE3));

            JButton arrowDownButton = new JButton(StockUtil.loadIcon("arrowDown.png"));
            arrowDownButton.setOpaque(false);
            arrowDownButton.setBorder(BorderFactory.createEmptyBorder());
            arrowDownButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    indicator.setMoved(true);
                    if (flagMaximize) {
                        List l = new ArrayList();
                        l.add(indicator);
                        framedChart.moveDownTechnicalIndicator(l);
                    }
                }
            });
            arrowDownButton.setToolTipText("Move Down");
            box.add(arrowDownButton);

            //per marginare a destra l'icona
            box.add( Box.createHorizontalStrut(SPACE));
        }

        //creazione pulsante config
        JButton configButton = new JButton(StockUtil.loadIcon("settings.png"));
        configButton.setOpaque(false);
        configButton.setBorder(BorderFactory.createEmptyBorder());
        configButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the property dialog for this indicator, using the chart's frame and its
                // configuration background colour.
                PropertyBeanContainer.showContainter(framedChart.getApplicationFrame(), framedChart, indicator, indicator.getName(), framedChart.getConfBackgroundColor());

            }
        });
        configButton.setToolTipText("Configure");
        box.add(configButton);

        //per marginare a destra l'icona
        box.add( Box.createHorizontalStrut(SPACE));

        return box;
    }

    /**
     * Runs after each setFlagIconify call. Entering the iconified state while expanded also
     * reduces the chart. It then resets the expand button directly and writes flagMaximize itself
     * rather than calling setFlagMaximize.
     */
    private void do_iconify_restore() {
        if (iconButton!=null) {
            if (!flagIconify) {  //in questo caso siamo di fronte ad un restore
                iconButton.setIcon(StockUtil.loadIcon("restore.png"));
                iconButton.setToolTipText("Restore Up");
                if(!flagMaximize){   //per forzare alla maniera iniziale il grafico piu' centrale
                    flagMaximize = true;
                    framedChart.reduxTechnicalIndicator();
                    expandButton.setIcon(StockUtil.loadIcon("maximize.png"));
                    expandButton.setToolTipText("Maximize");
                }
            } else {
                iconButton.setIcon(StockUtil.loadIcon("iconizza.png"));
                iconButton.setToolTipText("Minimize");
            }
        }
    }

    /**
     * Riporta i pulsanti e i flag allo stato iniziale.
     */
    public void resetDefaultIcon(){
        // Nothing happens, flags included, unless createIcon built both buttons, so
        // multi-indicator displayers keep their flags. setFlagMaximize(true) runs first, then
        // setFlagIconify(true), and each setter redraws the buttons again.
        if(expandButton!=null && iconButton!=null){
            expandButton.setIcon(StockUtil.loadIcon("maximize.png"));
            expandButton.setToolTipText("Maximize");
            setFlagMaximize(true);

            iconButton.setIcon(StockUtil.loadIcon("iconizza.png"));
            iconButton.setToolTipText("Minimize");
            setFlagIconify(true);
        }
    }

    //gestisci il pulsante sia se sta in stato di restore down
    //qualunque stato sia il bottone iconify cambia
    private void do_minimize_Maximize(){
        // While expanded, the iconify button always shows Minimize, whatever flagIconify holds.
        // While not expanded, it switches to Restore only when iconified; otherwise it keeps its
        // current icon.
        if(expandButton!=null  && iconButton!=null){
            if(flagMaximize){
                expandButton.setIcon(StockUtil.loadIcon("maximize.png"));
                expandButton.setToolTipText("Maximize");
                if(!flagIconify){
                    iconButton.setIcon(StockUtil.loadIcon("restore.png"));
                    iconButton.setToolTipText("Restore Up");
                }
            }else{
                expandButton.setIcon(StockUtil.loadIcon("restore.png"));
                expandButton.setToolTipText("Restore Down");
                iconButton.setIcon(StockUtil.loadIcon("iconizza.png"));
                iconButton.setToolTipText("Minimize");
            }
        }
    }


    public abstract void displayValue(IlvDisplayPoint dp);

    /**
     * These four hooks do nothing by default. Subclasses that group other displayers or use
     * colours override them.
     */
    public void addValuesDisplayer(ValuesDisplayer displyer) {
    }

    public void removeValuesDisplayer(ValuesDisplayer displyer) {
    }

    public void setMainColor(Color color) {
    }

    public void setAxisColor(Color color) {
    }

    public abstract void notifyChange();

    /**
     * Returns a new, empty, zero-capacity list on each call.
     */
    public ArrayList getTooltipList() {
        return new ArrayList(0);
    }


    public boolean isFlagMaximize() {
        return this.flagMaximize;
    }

    public boolean isFlagIconify() {
        return this.flagIconify;
    }

    /**
     * Stores the flag first, then redraws, so the redraw sees the new value.
     */
    public void setFlagMaximize(boolean flagMaximize) {
        this.flagMaximize = flagMaximize;
        do_minimize_Maximize();
    }

    /**
     * Order matters: setting false while flagMaximize is false also reduces the chart inside
     * do_iconify_restore.
     */
    public void setFlagIconify(boolean flagIconify) {
        this.flagIconify = flagIconify;
        do_iconify_restore();
    }
}
