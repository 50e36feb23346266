/*
 * Callback contract for acting on a data object and testing whether it matches a search.
 */
package it.milevo.app.redux.util;

public interface RequestWorker
{
    public abstract void doSomething(Object data);
    public abstract boolean isSearched(Object data);
}
