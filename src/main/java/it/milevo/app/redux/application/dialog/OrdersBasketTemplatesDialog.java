/*
 * Lets the user save the owner window's current orders basket under a typed name, overwrite a
 * same-named one after confirmation, or delete the one selected in the list. It fills in the add,
 * remove, list and title hooks of TemplateAddRemoveDialog. The collection comes from the
 * application in setTemplates. Each save asks the owner for a basket group and stores it with its
 * name and the owner's hide-north-panel flag. Every change is written at once through
 * writeOrdersBasketTemplates.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrdersBasketWindow;
import it.milevo.app.redux.application.bean.OrdersBasketGroup;
import it.milevo.app.redux.application.bean.OrdersBasketTemplates;

import java.awt.Dimension;

public class OrdersBasketTemplatesDialog extends TemplateAddRemoveDialog {
	/**
	 * Assigned only in setTemplates, and every other method dereferences it, so it must be set
	 * before any add, remove or list call.
	 */
	protected OrdersBasketTemplates templates;

	public OrdersBasketTemplatesDialog(Application appl,
			OrdersBasketWindow owner) {
		super(appl, owner, null);
	}

	/**
	 * Validates the trimmed name, looks it up among the stored names, then adds or (after a yes)
	 * replaces a template. It persists and hides the dialog only when the owner supplies a basket
	 * group.
	 */
	protected void addToTemplate() {
		// legge il nome e fa i controlli
		String name = newNameField.getText();
		if (name == null || name.length() == 0) {
			application.showMessageDialog(application
					.getResourceStringParameter("CHART1_WARNING", "Template"));
			return;
		}
		// The 20-character limit is applied after trimming, so a 22-character entry with two
		// leading spaces still passes.
		if (name.trim().length() > 20) {
			application.showMessageDialog(application
					.getResourceStringMultiParameter("TOO_LONG_NAME_WARNING",
							new Object[] { "Template", new Integer(20) }));
			return;
		}

		name = name.trim();

		int i = 0;
		boolean found = false;
		java.util.ArrayList ordersBasketNames = templates.getNames();
		// The scan stops at the end of the list, at the first null name or at the first match, so
		// i is either the match index or the number of names scanned.
		while (ordersBasketNames != null && i < ordersBasketNames.size()
				&& ordersBasketNames.get(i) != null) {
			if (ordersBasketNames.get(i).equals(name)) {
				found = true;
				break;
			}
			i++;
		}

		// With ten stored names and a new name, i ends at 10 and the save is refused; a match at
		// index 3 leaves i at 3 and goes on to the overwrite prompt.
		if (i >= 10) {
			application.showMessageDialog(application
					.getResourceStringMultiParameter("CHART3_WARNING",
							new Object[] { new Integer(10), "template" }), null,
					new Dimension(210, 70));
			return;
		}

		// Modifica di un template gia' esistente...
		if (found) {
			boolean flag = application
					.showOptionDialog(this, application
							.getResourceStringParameter("CHART4_WARNING",
									"template"), null, new Dimension(210, 70));
			if (flag) // remove/add nella lista di templates...
			{
				// The new group is fetched before the old entry is removed, so a null result
				// returns early and leaves the existing template untouched.
				OrdersBasketGroup ordersBasketGroup = ((OrdersBasketWindow) ownerWindow)
						.getNewTemplate();
				if (ordersBasketGroup == null)
					return;
				// Removing and then adding puts the replaced template at the end of the stored
				// order.
				templates.removeTemplate(name);
				templates.addOrderBasket(ordersBasketGroup);
				templates.addNames(name);
				templates.addFlag(((OrdersBasketWindow) ownerWindow)
						.isHideNorthPanel());
				application.writeOrdersBasketTemplates();
				setVisible(false);
			}
			return;
		}

		// aggiunge nel template
		OrdersBasketGroup ordersBasketGroup = ((OrdersBasketWindow) ownerWindow)
				.getNewTemplate();
		if (ordersBasketGroup != null) {
			templates.addOrderBasket(ordersBasketGroup);
			templates.addNames(name);
			templates.addFlag(((OrdersBasketWindow) ownerWindow)
					.isHideNorthPanel());

			// salva i template
			application.writeOrdersBasketTemplates();

			// chiude la finestra
			setVisible(false);
		}
	}

	/**
	 * Does nothing when no row is selected (index -1). Otherwise it drops the template from
	 * storage and the list, then reselects the first row if any are left.
	 */
	protected void removeFromTemplate() {
		int selectedIndex = list.getSelectedIndex();

		if (selectedIndex >= 0) {
			String name = (String) listModel.getElementAt(selectedIndex);

			removeTemplate(name);

			listModel.remove(selectedIndex);

			if (listModel.getSize() > 0)
				list.setSelectedIndex(0);
		}
	}

	protected void removeTemplate(String name) {
		templates.removeTemplate(name);
		application.writeOrdersBasketTemplates();
	}

	protected void setTemplates(Object param) {
		templates = application.getOrdersBasketTemplates();
	}

	protected String getTitleName() {
		return "Templates - " + application.getResourceString("ordiniBasketLabel");
	}

	/**
	 * Copies the name list into an array, casting each element to String.
	 */
	protected String[] getListNames() {
		java.util.ArrayList names = templates.getNames();
		String[] array = new String[names.size()];

		for (int i = 0; i < names.size(); i++)
			array[i] = (String) names.get(i);

		return array;
	}

	protected String getListTitle() {
		return application.getResourceString("SAVE_REMOVE_LABEL");
	}

	/**
	 * Returns the raw field text, untrimmed.
	 */
	public String getNewNameFieldText() {
		return newNameField.getText();
	}
}
