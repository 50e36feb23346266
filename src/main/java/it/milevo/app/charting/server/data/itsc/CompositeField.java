/*
 * Field that derives its value from an underlying field attached at merge time.
 */
package it.milevo.app.charting.server.data.itsc;

public interface CompositeField
	extends Field
{
	public void setUnderlyingField(Field field);
}
