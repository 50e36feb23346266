/*
 * Lists the editable properties of the spread indicator for the JavaBeans property sheet: the
 * target instrument, the spread colour, and three moving averages, each described by type, period,
 * colour and visibility. Every descriptor is bound to accessors on SpreadIndicator, and the three
 * moving average type descriptors use MovingAverageEditor. Under isStampaDebug() the stampa and
 * copia descriptors are appended, and an IntrospectionException makes the method return null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class SpreadIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {


        try {


            // targetSymbol needs matching get and set accessors on SpreadIndicator; a missing or
            // mismatched accessor throws IntrospectionException and the whole method returns null.
            PropertyDescriptor targetSymbol = new PropertyDescriptor("targetSymbol", SpreadIndicator.class);
            targetSymbol.setDisplayName("Instrument");
            // setValue attaches an ErrorProperties object to the descriptor under the key
            // ERROR_PROPERTIES; the descriptor itself does nothing with it, so it matters only to
            // code that reads that key back.
            targetSymbol.setValue("ERROR_PROPERTIES", new ErrorProperties("Lo strumento specificato non \u00e8 corretto"));
            targetSymbol.setShortDescription("0");


            PropertyDescriptor newSpreadColor = new PropertyDescriptor("newSpreadColor", SpreadIndicator.class);
            newSpreadColor.setDisplayName("Spread color");
            newSpreadColor.setShortDescription("1");


            // The three moving average groups repeat the same four descriptors with suffixes 0, 1
            // and 2, while display names count from 1, so avgType0 is shown as MovingAverage 1
            // type.
            PropertyDescriptor avgType0 = new PropertyDescriptor("avgType0", SpreadIndicator.class);
            avgType0.setDisplayName("MovingAverage 1 type");
            avgType0.setShortDescription("2");
            avgType0.setPropertyEditorClass(MovingAverageEditor.class);
            PropertyDescriptor period0 = new PropertyDescriptor("period0", SpreadIndicator.class);
            period0.setDisplayName("MovingAverage 1 period");
            period0.setShortDescription("3");
            // The property name is style0Color, so SpreadIndicator must expose getStyle0Color and
            // setStyle0Color; the local name style0 differs from the property name.
            PropertyDescriptor style0 = new PropertyDescriptor("style0Color", SpreadIndicator.class);
            style0.setDisplayName("MovingAverage 1 color");
            style0.setShortDescription("4");
            PropertyDescriptor movEvg0Visible = new PropertyDescriptor("movEvg0Visible", SpreadIndicator.class);
            movEvg0Visible.setDisplayName("Show MovingAverage 1");
            movEvg0Visible.setShortDescription("5");



            PropertyDescriptor avgType1 = new PropertyDescriptor("avgType1", SpreadIndicator.class);
            avgType1.setDisplayName("MovingAverage 2 type");
            avgType1.setShortDescription("6");
            avgType1.setPropertyEditorClass(MovingAverageEditor.class);
            PropertyDescriptor period1 = new PropertyDescriptor("period1", SpreadIndicator.class);
            period1.setDisplayName("MovingAverage 2 period");
            period1.setShortDescription("7");
            PropertyDescriptor style1 = new PropertyDescriptor("style1Color", SpreadIndicator.class);
            style1.setDisplayName("MovingAverage 2 color");
            style1.setShortDescription("8");
            PropertyDescriptor movEvg1Visible = new PropertyDescriptor("movEvg1Visible", SpreadIndicator.class);
            movEvg1Visible.setDisplayName("Show MovingAverage 2");
            movEvg1Visible.setShortDescription("9");



            // The third group's short descriptions are 90 to 93 rather than continuing the single
            // digits of the first two groups.
            PropertyDescriptor avgType2 = new PropertyDescriptor("avgType2", SpreadIndicator.class);
            avgType2.setDisplayName("MovingAverage 3 type");
            avgType2.setShortDescription("90");
            avgType2.setPropertyEditorClass(MovingAverageEditor.class);
            PropertyDescriptor period2 = new PropertyDescriptor("period2", SpreadIndicator.class);
            period2.setDisplayName("MovingAverage 3 period");
            period2.setShortDescription("91");
            PropertyDescriptor style2 = new PropertyDescriptor("style2Color", SpreadIndicator.class);
            style2.setDisplayName("MovingAverage 3 color");
            style2.setShortDescription("92");
            PropertyDescriptor movEvg2Visible = new PropertyDescriptor("movEvg2Visible", SpreadIndicator.class);
            movEvg2Visible.setDisplayName("Show MovingAverage 3");
            movEvg2Visible.setShortDescription("93");






            // With the debug flag the array has 16 entries, without it 14; both arrays list the
            // groups in the same order, so a new property must be added to both.
            if (isStampaDebug()) {
                PropertyDescriptor stampa = new PropertyDescriptor("stampa", SpreadIndicator.class);
                stampa.setDisplayName("Print Data");

                PropertyDescriptor copia = new PropertyDescriptor("copia", SpreadIndicator.class);
                copia.setDisplayName("Copy Data");

                return new PropertyDescriptor[]{targetSymbol,newSpreadColor,avgType0,period0,style0,
                        movEvg0Visible,avgType1,period1,style1,movEvg1Visible,avgType2,period2,
                        style2,movEvg2Visible,stampa,copia};

            }

            else

                return new PropertyDescriptor[]{targetSymbol,newSpreadColor,avgType0,period0,style0,
                        movEvg0Visible,avgType1,period1,style1,movEvg1Visible,avgType2,period2,
                        style2,movEvg2Visible};

        } catch (IntrospectionException e) {
            // One failing descriptor discards all of them, since the Introspector treats the null
            // result as a request for automatic analysis.
            e.printStackTrace();
            return null;
        }

    }

}
