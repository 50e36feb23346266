/*
 * Holds other value displayers for benchmark indicators in one non-opaque container and passes
 * color changes on to them. Children are added and removed through null-checked methods.
 * setMainColor and setAxisColor apply the new color to each current child in order.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvDisplayPoint;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.AlignmentLayout;

import java.awt.Color;
import java.awt.Component;

/**
 * 
 * ValuesDisplayer specifico per il benchamark.
 * 
 *
 */
public class BenchMarkValuesDisplayer extends ValuesDisplayer {

    public BenchMarkValuesDisplayer(FramedChart fc){
         super(new AlignmentLayout(),fc);
         // Not opaque, so it paints no background of its own behind its children.
         this.setOpaque(false);
    }

    public void displayValue(IlvDisplayPoint ilvDisplayPoint) {
    }

    public void notifyChange() {
    }

    public void addValuesDisplayer(ValuesDisplayer valuesDisplayer) {
        if (valuesDisplayer!=null){
            add(valuesDisplayer);
            // invalidate only marks the layout stale. The new child is placed on the next
            // validation pass.
            invalidate();
            }
    }

    public void removeValuesDisplayer(ValuesDisplayer valuesDisplayer) {
        if (valuesDisplayer!=null){
            remove(valuesDisplayer);
            invalidate();
         }
    }

    public void setMainColor(Color mainColor){
        if (getComponentCount()>0){
          Component c[]=this.getComponents();
          for(int i=0;i<this.getComponentCount();i++){
            // Every child is cast to BenchMarkIndicator.BenchMarkDisplayPanel, so adding any other
            // kind of displayer makes this throw ClassCastException. With no children, nothing
            // happens.
            BenchMarkIndicator.BenchMarkDisplayPanel bmdp=(BenchMarkIndicator.BenchMarkDisplayPanel)c[i];
            bmdp.setMainColor(mainColor);
          }
        }
    }
  
    public void setAxisColor(Color axisColor){
        if (getComponentCount()>0){
          Component c[]=this.getComponents();
          for(int i=0;i<this.getComponentCount();i++){
            BenchMarkIndicator.BenchMarkDisplayPanel bmdp=(BenchMarkIndicator.BenchMarkDisplayPanel)c[i];
            bmdp.setAxisColor(axisColor);
          }
        }
    }
}
