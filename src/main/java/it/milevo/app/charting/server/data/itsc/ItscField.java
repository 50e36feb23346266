/*
 * Converts a request's frequency and view type into the codes the outgoing request carries, and
 * passes its start and end times through unchanged. It inherits the lookup field behaviour, but
 * the translators here call only these helpers.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

import java.util.Date;

public class ItscField
	extends LookupField
{
	public ItscField(String name, String ref) {
		super(name, ref);
	}
	
	public char getFrequency(ChartRequest request) {
		short freq = request.getFrequency();
		char itscFreq = 0;
		// Codes 1 and 2 both give 'o', and 4 and 5 both give 'f'; any value outside 0 to 11 throws
		// IllegalArgumentException, which the translators catch and wrap in their own exception.
		switch(freq) {
			case 0:
				itscFreq = 'z';
				break;
			case 1:
				itscFreq = 'o';
				break;
			case 2:
				itscFreq = 'o';
				break;
			case 3:
				itscFreq = 't';
				break;
			case 4:
				itscFreq = 'f';
				break;
			case 5:
				itscFreq = 'f';
				break;
			case 6:
				itscFreq = 'p';
				break;
			case 7:
				itscFreq = 'r';
				break;
			case 8:
				itscFreq = 'h';
				break;
			case 9:
				itscFreq = 'd';
				break;
			case 10:
				itscFreq = 'w';
				break;
			case 11:
				itscFreq = 'm';
				break;
			default:
				throw new IllegalArgumentException("not handled frequency value "+freq);
		}
		
		return itscFreq;
	}
	
	public int getType(ChartRequest request) {
		int viewType = request.getViewType();
		int itscType = 0;
		// View types 0 and 3 both map to 0, and view type 2 yields 4, for example; anything else
		// throws.
		switch (viewType) {
			case 0: 
			case 3: 	itscType = 0; break;
			case 1: 	itscType = 11; break;
			case 2: 	itscType = 4; break;
			default:
				throw new IllegalArgumentException("not handled viewtype value "+viewType);
		}
		return itscType;
	}
	
	public Date getStartDate(ChartRequest request) {
		return request.getStartTime();
	}
	
	public Date getEndDate(ChartRequest request) {
		return request.getEndTime();
	}
}
