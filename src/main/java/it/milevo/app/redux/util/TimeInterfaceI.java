/*
 * Supplies the server time and round-trip figures as Long objects.
 */
package it.milevo.app.redux.util;

public interface TimeInterfaceI {
 public Long getServerTime();
 public Long getRoundTrip();
}
