/*
 * Exposes a resource's type label and the object it refers to.
 */
package it.milevo.util.app;

public interface Resource {
	public String getResourceType();
	public Object getResourceObject();
}
