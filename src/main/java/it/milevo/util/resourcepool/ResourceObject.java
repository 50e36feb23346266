/*
 * Base type for objects kept by SimpleResourcePool. The pool sets the package-private checked flag
 * on checkout and clears it on check-in. It calls reset() each time an object comes back, and
 * kill() when it discards pooled objects during a pool reset with killing enabled.
 */
package it.milevo.util.resourcepool;

/**
 * ResourceObject
 */
public abstract class ResourceObject {

	/**
	 * Is set to "true" by the ResourcePool when object is in use (when it is
	 * "checked out")
	 */
	boolean checked;

	/**
	 * This method is used by the ResourcePool to determine whether the resource
	 * object is available or not.
	 * 
	 * @return true if the object is currently in use ("checked out"), false
	 *         otherwise.
	 */
	public final boolean isChecked() {
		return checked;
	}

	/**
	 * This method is called by the ResourcePool when a ResourceObject is checked
	 * ("checkIn") back into the pool. reset() must reset all member fields
	 * to their "clean" values. For instance, if a String field clientName is
	 * used in the ResourceObject, it is reset using:<code><br/>
	 * clientName = null;<br/></code>
	 * 
	 */
	public abstract void reset();

	/**
	 * This method is called when the ResourcePool does not need the object
	 * anymore. One might want to redefine it, so all connections are
	 * gracefully closed, for instance.
	 * 
	 * @throws Exception
	 *             if something went wrong when killing the object
	 */
	public void kill() throws Exception {
		// By default killing only clears the fields through reset(); an override is where held
		// connections would be closed before the object is dropped.
		reset();
	}
}
