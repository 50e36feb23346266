/*
 * Holds ordered pairs of a condition and a Fields set, and returns the Fields of the first
 * condition that accepts a request; subclasses can prepare each condition just before it is
 * tested.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseFieldsMatcher
	implements FieldsMatcher
{
	private List conditionsList = new ArrayList();
	private List fieldsList = new ArrayList();
	
	public void registerPair(Condition condition, Fields fields) {
		conditionsList.add(condition);
		fieldsList.add(fields);
	}
	
	/**
	 * The index tracks the parallel fields list, so both lists stay aligned by registration order;
	 * returns null when no condition accepts the request.
	 */
	public Fields match(ChartRequest request) {
		Iterator iter = conditionsList.iterator();
		int index = 0;
		while(iter.hasNext()) {
			Condition c = (Condition)iter.next();
			configureCondition(c, request);
			if (c.isValid(request))
				return(Fields)fieldsList.get(index);
			index ++;
		}
		return null;
	}
	
	protected void configureCondition(Condition c, ChartRequest request) {
		
	}
}
