/*
 * Holds the CityHall reference and adds no behaviour of its own.
 */
package it.milevo.app.redux.application.city;

public class BatchWorkHome extends HomesFoundations
{

	public BatchWorkHome(CityHall cityHall) {
		super(cityHall);
	}

}
