/*
 * Exposes BenchMarkIndicator properties to a property sheet. The target symbol and the benchmark
 * color are always shown, and two more are added when isStampaDebug() returns true. The instrument
 * descriptor carries an ErrorProperties value that an editor can read back under the key
 * ERROR_PROPERTIES.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class BenchMarkIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor benchmarkInstrument=new PropertyDescriptor("targetSymbol",BenchMarkIndicator.class);
      benchmarkInstrument.setDisplayName("Instrument");
      benchmarkInstrument.setShortDescription("2");
      // The message reports an invalid instrument. It is stored as a named attribute, so it has no
      // effect unless some reader asks for that key.
      benchmarkInstrument.setValue("ERROR_PROPERTIES", new ErrorProperties("Lo strumento specificato non \u00e8 corretto"));
        
      PropertyDescriptor benchmarkColor=new PropertyDescriptor("newBenchmarkColor",BenchMarkIndicator.class);
      benchmarkColor.setDisplayName("Benchmark color");
      benchmarkColor.setShortDescription("1");
        
      // When isStampaDebug() is true, stampa and copia are added after the two fixed descriptors,
      // so the order is always instrument, color, then the extras.
      if(isStampaDebug()){
            
        PropertyDescriptor stampaDaConsole=new PropertyDescriptor("stampa",BenchMarkIndicator.class);
        stampaDaConsole.setDisplayName("Print Data");
        PropertyDescriptor copiaNellaPaperplate=new PropertyDescriptor("copia",BenchMarkIndicator.class);
        copiaNellaPaperplate.setDisplayName("Copy Data");

        PropertyDescriptor result[] = {benchmarkInstrument,
                                       benchmarkColor,
                                       stampaDaConsole,
                                       copiaNellaPaperplate};

        return result;
      }
      else{
        PropertyDescriptor result[] = {benchmarkInstrument,
                                       benchmarkColor};
        return result;
      }
    }
    catch(IntrospectionException ex){
      ex.printStackTrace();
    }
    // Reached only when a descriptor fails to build. Returning null makes the Introspector fall
    // back to reflection.
    return null;
  }
}
