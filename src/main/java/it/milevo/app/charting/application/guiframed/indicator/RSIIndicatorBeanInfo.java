/*
 * Describes the RSIIndicator bean properties that a property editor shows: period, line color, the
 * two band limits, band color and moving-average type. When isStampaDebug is true it adds the
 * "stampa" and "copia" command properties. Each short description is set to a digit string, 1 to 6
 * across the six regular properties, rather than prose.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class RSIIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor period = new PropertyDescriptor("period", RSIIndicator.class);
            period.setDisplayName("Period");//Periodo
            period.setShortDescription("6");
            
            PropertyDescriptor paintLineColor = new PropertyDescriptor("paintLineColor", RSIIndicator.class);
            paintLineColor.setDisplayName("RSI color");//Colore Rsi
            paintLineColor.setShortDescription("1");
            
            PropertyDescriptor iperSellPeriod = new PropertyDescriptor("iperSellPeriod", RSIIndicator.class);
            iperSellPeriod.setDisplayName("Iper sell");
            iperSellPeriod.setShortDescription("4");
            
            PropertyDescriptor iperBuyPeriod = new PropertyDescriptor("iperBuyPeriod", RSIIndicator.class);
            iperBuyPeriod.setDisplayName("Iper buy");
            iperBuyPeriod.setShortDescription("3");
            
            PropertyDescriptor intervalColor = new PropertyDescriptor("intervalColor", RSIIndicator.class);
            intervalColor.setDisplayName("Iper color ");
            intervalColor.setShortDescription("2");
            
            PropertyDescriptor movingAverage = new PropertyDescriptor("movingAverage", RSIIndicator.class);
            movingAverage.setDisplayName("Moving average");//Media mobile
            movingAverage.setShortDescription("5");
            // The moving average is stored as an int code, so a dedicated editor class is attached
            // instead of a plain number field.
            movingAverage.setPropertyEditorClass(MovingAverageEditor.class);
            
            // The print and copy entries appear only in this mode; their getters always return
            // false and setting them true runs the export.
            if(isStampaDebug()){
	            PropertyDescriptor stampa = new PropertyDescriptor("stampa", RSIIndicator.class);
	            stampa.setDisplayName("Print Data");
	
	            PropertyDescriptor copia = new PropertyDescriptor("copia", RSIIndicator.class);
	            copia.setDisplayName("Copy Data");
	            
	            return new PropertyDescriptor[] {period, paintLineColor, iperSellPeriod, iperBuyPeriod,intervalColor, movingAverage, stampa, copia};
            }else{
	            return new PropertyDescriptor[] {period, paintLineColor, iperSellPeriod, iperBuyPeriod,intervalColor, movingAverage};
            }
        } catch(IntrospectionException exc) {
            exc.printStackTrace();
            return null;
        }
    }
}
