/*
 * Wraps a typed object in a weak reference; with hardLink set it also keeps a strong reference, so
 * the object stays reachable while the wrapper does.
 */
package it.milevo.util.app;

import java.lang.ref.WeakReference;

public class ResourceImpl extends WeakReference implements Resource {

  String  resourceType;
  Object  resourceObject;

  public ResourceImpl(String resourceType, Object resourceObject, boolean hardLink) {
    super(resourceObject);
    if (hardLink) this.resourceObject=resourceObject;
    this.resourceType=resourceType;
  }

	public String getResourceType() {return resourceType; }
  public Object getResourceObject() {return super.get();}

  /**
   * Equal only to itself or to a wrapper whose live referent is the same object; a cleared wrapper
   * equals only itself.
   */
  public boolean equals(Object object) {
    if (!(object instanceof ResourceImpl)) return false;
    return object==this ||
      (object!=null &&
      get()!=null &&
      ((ResourceImpl )object).get() == get());
  }

  public String toString() {
    return super.toString()+"[type:"+getResourceType()+"][object:"+getResourceObject()+"]";
  }


}
