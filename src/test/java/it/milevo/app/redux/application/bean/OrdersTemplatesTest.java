/*
 * Checks that OrdersTemplates returns its template names in alphabetical order regardless of case,
 * and that the order still holds after a remove by name and a later add.
 */
package it.milevo.app.redux.application.bean;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class OrdersTemplatesTest {

	private static OrdersFilterData template(String name) {
		OrdersFilterData data = new OrdersFilterData();
		data.setTemplateName(name);
		return data;
	}

	@Test
	public void templateNamesComeSortedIgnoringCase() {
		OrdersTemplates templates = new OrdersTemplates();
		templates.addTemplate(template("oggi"));
		templates.addTemplate(template("Aperti"));
		templates.addTemplate(template("eseguiti"));
		templates.addTemplate(template("Borsa"));
		templates.addTemplate(template("cancellati"));
		assertArrayEquals(new String[] { "Aperti", "Borsa", "cancellati", "eseguiti", "oggi" },
				templates.getTemplatesNames());

		// After the remove the remaining names close up, and the newly added name appears in its
		// sorted place.
		templates.removeTemplate("Borsa");
		templates.addTemplate(template("zeta"));
		assertArrayEquals(new String[] { "Aperti", "cancellati", "eseguiti", "oggi", "zeta" },
				templates.getTemplatesNames());
	}
}
