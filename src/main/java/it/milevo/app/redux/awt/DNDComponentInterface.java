/*
 * Contract for components that accept an element at a location and remove one.
 */
package it.milevo.app.redux.awt;

public interface DNDComponentInterface 
{
    boolean addElement(Object obj, Object location);
    
    void removeElement();
}
