/*
 * Builds one PropertyDescriptor for each editable property of the slow stochastic indicator, gives
 * each a display label and a numeric string as short description, and returns them together as one
 * array. Two more descriptors, stampa and copia, are appended only when the inherited
 * isStampaDebug() flag is on. An IntrospectionException from any descriptor discards the whole
 * array, and null is returned instead.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class SlowStochasticIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors(){


        try {

            // Each PropertyDescriptor constructor looks up the getter and setter for the name on
            // the given class: the first three use SlowStochasticIndicator and the rest use
            // StochasticIndicator, so those accessors must exist on those classes.
            PropertyDescriptor period1= new PropertyDescriptor("period1",SlowStochasticIndicator.class);
            period1.setDisplayName("%K period");
            period1.setShortDescription("8");

            PropertyDescriptor period2= new PropertyDescriptor("period2",SlowStochasticIndicator.class);
            period2.setDisplayName("%D period");
            period2.setShortDescription("7");

            PropertyDescriptor period3= new PropertyDescriptor("period3",SlowStochasticIndicator.class);
            period3.setDisplayName("SMA(%D) period");
            period3.setShortDescription("9");


            PropertyDescriptor iperSellPeriod= new PropertyDescriptor("iperSellPeriod",StochasticIndicator.class);
            iperSellPeriod.setDisplayName("Iper sell");
            iperSellPeriod.setShortDescription("5");

            PropertyDescriptor iperBuyPeriod= new PropertyDescriptor("iperBuyPeriod",StochasticIndicator.class);
            iperBuyPeriod.setDisplayName("Iper buy");
            iperBuyPeriod.setShortDescription("4");

            PropertyDescriptor color1= new PropertyDescriptor("color1",StochasticIndicator.class);
            color1.setDisplayName("%K color");
            color1.setShortDescription("1");

            PropertyDescriptor color2= new PropertyDescriptor("color2",StochasticIndicator.class);
            color2.setDisplayName("SMA(%D) color");
            color2.setShortDescription("2");

            PropertyDescriptor intervalColor= new PropertyDescriptor("intervalColor",StochasticIndicator.class);
            intervalColor.setDisplayName("Iper color ");
            intervalColor.setShortDescription("3");

            PropertyDescriptor movAvg= new PropertyDescriptor("movingAverage",StochasticIndicator.class);
            movAvg.setDisplayName("Moving average");
            movAvg.setShortDescription("6");
            // movingAverage is the only property here with its own editor; the property sheet uses
            // MovingAverageEditor for it instead of the default editor for the property's type.
            movAvg.setPropertyEditorClass(MovingAverageEditor.class);



            // With the debug flag the array has 11 entries, otherwise 9; the two debug descriptors
            // get display names but no short description.
            if (isStampaDebug()) {

            PropertyDescriptor stampa= new PropertyDescriptor("stampa",StochasticIndicator.class);
            stampa.setDisplayName("Print Data");


            PropertyDescriptor copia= new PropertyDescriptor("copia",StochasticIndicator.class);
            copia.setDisplayName("Copy Data");

            return new PropertyDescriptor[]{period1,period2, period3,iperSellPeriod,iperBuyPeriod,color1,color2,intervalColor,movAvg, stampa,copia};

            }
            else
            return new PropertyDescriptor[]{period1,period2, period3,iperSellPeriod,iperBuyPeriod,color1,color2,intervalColor,movAvg};

        } catch (IntrospectionException e) {
            // A null result from getPropertyDescriptors tells the Introspector to fall back to
            // automatic analysis of the bean's accessors.
            e.printStackTrace();
            return null;
        }

    }


}
