/*
 * Replaces the chart's default scrollbar binding for every model index except 2. For those models
 * the chart listens to the BoundedRangeModel itself and turns the knob position into an x-axis
 * visible range through a business-time transformer. stateChanged finds the knob's fraction of the
 * model range, scales it across the transformed data span and offsets it by the framed chart's
 * first tick. It keeps the current visible width, converts both ends back and applies them later
 * on the Swing event thread. A settable name serves as both getName and toString.
 */
package ilog.views.chart;

import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;
import it.milevo.app.charting.application.guiframed.FramedChart;

import javax.swing.BoundedRangeModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EnhancedChart extends IlvChart implements ChangeListener {

    /**
     * Model registered for non-2 indexes; stateChanged reads all of its values from here.
     */
    private BoundedRangeModel boundedModel;
    int lastValue;
    int lastExtent;
    boolean reversed;
    private String name = "";
    private FramedChart framedChart;

    public EnhancedChart() {
    }

    public EnhancedChart(String name) {
        this.name = name;
    }

    public EnhancedChart(int chartType) {
        super(chartType);
    }

    public EnhancedChart(int chartType, boolean hasGrid) {
        super(chartType, hasGrid);
    }

    @Override
    public void attachBoundedModel(BoundedRangeModel model, int which, boolean reversed) {
        // Axis 2 is handled by the default implementation; others drive the x-axis via stateChanged
        if (which == 2) {
            super.attachBoundedModel(model, which, reversed);
        } else {
            this.boundedModel = model;
            model.addChangeListener(this);
            this.reversed = reversed;
        }
    }

    /**
     * stateChanged uses framedChart for the first tick and for Y resizing, so this overload is the
     * one that supplies it.
     */
    public void attachBoundedModel(BoundedRangeModel model, int which, FramedChart framedChart, boolean reversed) {
        this.framedChart = framedChart;
        if (which == 2) {
            super.attachBoundedModel(model, which, reversed);
        } else {
            this.attachBoundedModel(model, which, reversed);
        }
    }

    @Override
    public void detachBoundedModel(BoundedRangeModel model) {
        // Only the listener is removed; boundedModel keeps its reference so attachLastBoundedModel
        // can register it again.
        model.removeChangeListener(this);
    }

    public void attachLastBoundedModel() {
        if (boundedModel != null) {
            boundedModel.addChangeListener(this);
        }
    }

    public void detachLastBoundedModel() {
        if (boundedModel != null) {
            boundedModel.removeChangeListener(this);
        }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        getXAxis().setAdjusting(boundedModel.getValueIsAdjusting());
        // Events that only toggle the adjusting flag leave value and extent as they were, so no
        // redraw happens.
        if (boundedModel.getValue() != lastValue || boundedModel.getExtent() != lastExtent) {
            if (framedChart != null) {
                framedChart.getDrawingManager().stopDraw();
            }
            // Example: min 0, max 100, value 20, extent 10 gives 0.2; reversed measures from the
            // far end, (100-20-10)/100 = 0.7.
            double knobRatio = reversed ? (((boundedModel.getMaximum() - boundedModel.getValue() - boundedModel.getExtent()) / (double) (boundedModel.getMaximum() - boundedModel.getMinimum())))
                    : (((boundedModel.getValue() - boundedModel.getMinimum()) / (double) (boundedModel.getMaximum() - boundedModel.getMinimum())));

            final BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer) getXAxis().getTransformer();
            try {
                // The start is the knob fraction of the transformed data span, shifted by the
                // first x tick.
                double transformedAxisPosition = (trans.apply(getXAxis().getDataMax()) - trans.apply(getXAxis().getDataMin())) * knobRatio + framedChart.getFirstXTick();
                // The end adds the current visible width in transformed units, so scrolling pans
                // without zooming.
                double transformedMaxVisible = transformedAxisPosition + (trans.apply(getXAxis().getVisibleMax()) - trans.apply(getXAxis().getVisibleMin()));
                final double normalAxisPosition = trans.inverse(transformedAxisPosition);
                final double normalMaxVisibleLength = trans.inverse(transformedMaxVisible);
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        getXAxis().setVisibleRange(normalAxisPosition, normalMaxVisibleLength);
                        framedChart.adjustYResizing(true);
                    }
                });
                // These are recorded only when the transform succeeds, so after an exception the
                // next event recomputes.
                lastValue = boundedModel.getValue();
                lastExtent = boundedModel.getExtent();

            } catch (IlvAxisTransformerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
