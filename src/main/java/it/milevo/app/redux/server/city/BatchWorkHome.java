/*
 * Subclass of HomesFoundations that adds no members and inherits everything.
 */
package it.milevo.app.redux.server.city;

public class BatchWorkHome extends HomesFoundations {

}
