/*
 * Declares an empty interface that has no methods or constants.
 */
package it.milevo.app.redux.application.config;

public interface OrderEntryConfimationI {
}
