/*
 * Wraps an inner matcher and refines its result. The inner Fields are stored in the request under
 * LAST_FIELDS, then this level's own pairs are tested, and on a match the same-named inner fields
 * are replaced by this level's fields. Composite conditions read the inner result through that
 * parameter, and composite fields wrap the inner field they replace.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

import java.util.Iterator;

public class CompositeFieldsMatcher
	extends BaseFieldsMatcher
{
	private FieldsMatcher matcher;
	private boolean breakOnFail;
	private static final String LAST_FIELDS = "LAST_FIELDS";
	
	public CompositeFieldsMatcher(boolean breakOnFail) {
		this.breakOnFail = breakOnFail;
	}
	
	public void setMatcher(FieldsMatcher matcher) {
		this.matcher = matcher;
	}
	
	public Fields match(ChartRequest request) {
		Fields internalfields = matcher.match(request);
		// Stored before super.match so configureCondition can hand the inner result to composite
		// conditions; each nested level overwrites it with its own inner result.
		request.addParameter(LAST_FIELDS, internalfields);
		Fields fields = super.match(request);
		// No own match: with breakOnFail the whole result fails, otherwise the inner result passes
		// through unchanged.
		if (fields == null) {
			if (breakOnFail) 
				return null;
			return internalfields;
		}
		if (internalfields == null)
			return null;
		return mergeFields(internalfields, fields);
	}
	
	protected void configureCondition(Condition c, ChartRequest request) {
		if (c instanceof CompositeCondition) {
			Fields fields = (Fields)request.getParameter(LAST_FIELDS);
			if (fields != null)
				((CompositeCondition)c).setUnderlyingField(fields);
		}
		else
			super.configureCondition(c, request);
	}
	
	private Fields mergeFields(Fields internalfields, Fields fields) {
		Fields retFields = new Fields();
		Iterator iter = internalfields.getFields();
		while(iter.hasNext()) {
			Field field = (Field)iter.next();
			// A same-named field replaces the inner one, and a composite replacement wraps it,
			// e.g. a MARKET lookup becomes lookup plus "_T". Inner fields without a counterpart
			// are kept; fields only this level has are dropped.
			if (fields.contains(field.getName())) {
				Field tmpField = fields.getField(field.getName());
				if (tmpField instanceof CompositeField) 
					((CompositeField)tmpField).setUnderlyingField(field);
				field = tmpField;
			}
			retFields.addField(field);
		}
		return retFields;
	}
}
