/*
 * Applies the inherited equals test to a value computed by an attached field instead of one read
 * straight from the request.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class CompositeEqualsCondition
	extends EqualsCondition
	implements CompositeCondition
{
	private Fields fields;
	private String fieldName;
	
	public CompositeEqualsCondition(String fieldName, Object[] values, String conditionType) {
		super(fieldName, values, conditionType);
	}

	public void setUnderlyingField(Fields fields) {
		this.fields = fields;
	}

	public boolean isValid(ChartRequest request) {
		if (fields == null)
			throw new IllegalArgumentException("fields property can't be null."); //il campo sottostante non e' stato settato
		
		boolean result = false;
		// The computed value is swapped into the request under the same name so the inherited test
		// reads it, e.g. an INSTRUMENT field yielding "ABC.O"; the earlier parameter is put back
		// afterwards when there was one.
		Object value = fields.getField(getFieldName()).getValue(request);
		Object tmpVal = request.getParameter(getFieldName());
		request.addParameter(getFieldName(), value);
		result = super.isValid(request);
		if (tmpVal != null)
			request.addParameter(getFieldName(), tmpVal);
		return result;
	}
}
