/*
 * Lets the user save the orders window's current filter under a typed name, overwrite a same-named
 * one after confirmation, or delete the selected one. It fills in the hooks of
 * TemplateAddRemoveDialog. The owner builds the OrdersFilterData from the name, and that call may
 * throw. An ApplicationException with code 666903 becomes a bad-format warning; any other failure
 * goes to application.handleException. Changes are persisted through writeOrdersTemplates.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrdersWindow;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.OrdersTemplates;
import it.milevo.app.redux.application.sharedobject.ApplicationException;

import java.awt.Cursor;
import java.awt.Dimension;

public class OrdersTemplateDialog extends TemplateAddRemoveDialog {
	protected OrdersTemplates templates;

	public OrdersTemplateDialog(Application appl, OrdersWindow owner) {
		super(appl, owner, null);
	}

	/**
	 * Nothing is stored or written if an exception escapes the owner's getNewTemplate, and the
	 * dialog stays open.
	 */
	protected void addToTemplate() {
		try {
			String name = newNameField.getText();

			if (name == null || name.length() == 0) {
				application
						.showMessageDialog(application
								.getResourceStringParameter("CHART1_WARNING",
										"Template"));
				return;
			}
			if (name.trim().length() > 20) {
				application
						.showMessageDialog(application
								.getResourceStringMultiParameter(
										"TOO_LONG_NAME_WARNING", new Object[] {
												"Template", new Integer(20) }));
				return;
			}

			name = name.trim();

			// cerca il nome del template tra quelli gia' presenti
			int i = 0;
			boolean found = false;
			String[] tempNames = templates.getTemplatesNames();
			// i ends at the matching index or at the number of names checked, stopping early at a
			// null name.
			while (tempNames != null && i < tempNames.length
					&& tempNames[i] != null) {
				if (tempNames[i].equals(name)) {
					found = true;
					break;
				}
				i++;
			}

			// Ten names with no match give i = 10 and the save is refused.
			if (i >= 10) {
				application
						.showMessageDialog(application
								.getResourceStringMultiParameter(
										"CHART3_WARNING", new Object[] {
												new Integer(10), "template" }),
								null, new Dimension(210, 70));
				return;
			}

			// Modifica di un template gia' esistente...
			if (found) {
				boolean flag = application
						.showOptionDialog(this,
								application.getResourceStringParameter(
										"CHART4_WARNING", "template"), null,
								new Dimension(210, 70));
				if (flag) // remove/add nella lista di templates...
				{
					// The confirmed overwrite hands the owner's result to addTemplate without
					// removing the old entry first.
					templates.addTemplate(((OrdersWindow) ownerWindow)
							.getNewTemplate(name));
					application.writeOrdersTemplates();
					setVisible(false);
				}
				return;
			}

			// aggiunge nel template corrente
			OrdersFilterData ofd = ((OrdersWindow) ownerWindow)
					.getNewTemplate(name);
			if (ofd != null) {
				templates.addTemplate(ofd);

				application.writeOrdersTemplates();
				setVisible(false);
			}
		} catch (Exception e) {
			setCursor(Cursor.getDefaultCursor());
			if (e instanceof ApplicationException) {
				ApplicationException exception = (ApplicationException) e;
				long error = exception.getErrorCode();

				// The bad-format warning is filled with the exception's first error parameter,
				// which must exist.
				if (error == 666903l) {
					String tempWarning = application
							.getResourceStringParameter("BAD_FORMAT_WARNING",
									(exception.getErrorParameters())[0]);
					application.showMessageDialog(tempWarning, application
							.getResourceString("WARNING_LABEL"));
				} else {
					application.handleException(e);
				}
			} else {
				application.handleException(e);
			}
		}
	}

	/**
	 * With no selection (index -1) nothing happens. Otherwise storage and list are both updated,
	 * and the first remaining row is selected.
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
		application.writeOrdersTemplates();
	}

	protected void setTemplates(Object param) {
		templates = application.getOrdersTemplates();
	}

	protected String getTitleName() {
		return "Templates";
	}

	protected String[] getListNames() {
		return templates.getTemplatesNames();
	}

	protected String getListTitle() {
		return application.getResourceString("SAVE_REMOVE_LABEL");
	}
}
