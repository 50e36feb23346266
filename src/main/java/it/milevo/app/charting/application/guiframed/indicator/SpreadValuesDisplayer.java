/*
 * Acts as a transparent container that lays out the value panels of spread indicators with
 * AlignmentLayout instead of showing values itself, so displayValue and notifyChange do nothing.
 * Colour changes are forwarded to each child, and each child is cast to
 * SpreadIndicator.SpreadDisplayPanel.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvDisplayPoint;

import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.AlignmentLayout;

import java.awt.Color;
import java.awt.Component;

public class SpreadValuesDisplayer extends ValuesDisplayer {

    public SpreadValuesDisplayer() {
        super(new AlignmentLayout(), null);
        setOpaque(false);
    }


    @Override
     public void displayValue(IlvDisplayPoint dp) {
     }

     @Override
     public void notifyChange() {
    }

      public  void addValuesDisplayer(ValuesDisplayer displyer) {
          if (displyer!=null) {
              add(displyer);
              // invalidate marks the container for a new layout after its children change; a null
              // displayer is ignored.
              invalidate();
          }
      }

      public  void removeValuesDisplayer(ValuesDisplayer displyer) {
          if (displyer!=null) {
              remove(displyer);
              invalidate();
          }
      }

    public void setMainColor(Color color) {
        // Any child that is not a SpreadIndicator.SpreadDisplayPanel makes this loop, and the one
        // in setAxisColor, throw ClassCastException.
        if (getComponentCount() > 0) {
            Component[] components = getComponents();
            for (int i = 0; i < getComponentCount(); i++) {
                ((SpreadIndicator.SpreadDisplayPanel)components[i]).setMainColor(color);
            }
        }
    }


     @Override
    public void setAxisColor(Color color) {
        if(getComponentCount()>0){

            Component[] components=getComponents();

            for(int i=0;i<getComponentCount();i++){

                    ((SpreadIndicator.SpreadDisplayPanel)components[i]).setAxisColor(color);

            }
        }
    }



}
