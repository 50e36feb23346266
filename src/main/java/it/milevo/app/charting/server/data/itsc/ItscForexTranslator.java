/*
 * Builds an outgoing request for forex charts. After the inherited request preparation, it
 * resolves a code from parameter "0" through the markets repository. It pairs that code with fixed
 * service and market strings plus the type, frequency and dates converted by an ItscField helper.
 */
package it.milevo.app.charting.server.data.itsc;

import com.webegg.itsc_client.ITSCRequest;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.AbstractForexTraslator;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.util.IWException;

public class ItscForexTranslator
	extends AbstractForexTraslator
{
  
	private ItscField itscField;

  public ItscForexTranslator(){
	  log.logInfo(this, "Creating ItscForexTranslator");
  }
  
	public void init() {
		super.init();
		// Empty name and reference, since only its conversion helpers are called.
		itscField = new ItscField("", "");
	}

	public Object translateRequest(ChartRequest request, StatisticTimeInfo sti)
		throws RequestTranslationException, IWException {

		fillRequest(request);
		checkBoundedValues(request);
		
		try {
			// A non-string parameter fails the cast here and, like any failure in this block, is
			// printed and rethrown as RequestTranslationException carrying the instrument id.
			String code = marketsInfosRepository.getForexRoutersCode((String)request.getParameter("0"));
			
			return new ITSCRequest("RSF",
									 code, 
									 "FRX",
                     					itscField.getType(request),
                     					itscField.getFrequency(request),
                     					itscField.getStartDate(request),
                     					itscField.getEndDate(request));
			

		}
		catch(Exception e) {
			e.printStackTrace();
			throw new RequestTranslationException("request translation process failed for instruement " + request.getInstrumentId() + " " + e.getMessage());
		}
	}
}
