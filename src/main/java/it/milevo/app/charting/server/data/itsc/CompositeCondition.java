/*
 * Condition evaluated against a Fields set attached before it is tested.
 */
package it.milevo.app.charting.server.data.itsc;

public interface CompositeCondition
	extends Condition
{
	public void setUnderlyingField(Fields fields);
}
