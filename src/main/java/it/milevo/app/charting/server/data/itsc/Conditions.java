/*
 * Joins several Condition objects into one. isValid asks them in the order they were added and
 * stops at the first that fails, so with no conditions added every request passes.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Conditions that must all hold (AND), registered as one condition of a matcher pair.
 */
public class Conditions
	implements Condition
{
	private List conditions = new ArrayList();

	public void addCondition(Condition condition) {
		conditions.add(condition);
	}

	public boolean isValid(ChartRequest request) {
		for (Iterator i = conditions.iterator(); i.hasNext();) {
			if (!((Condition) i.next()).isValid(request)) {
				return false;
			}
		}
		return true;
	}
}
