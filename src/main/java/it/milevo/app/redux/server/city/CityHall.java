/*
 * GenericService subclass that adds no members or behaviour of its own.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;

public class CityHall extends GenericService {

}
