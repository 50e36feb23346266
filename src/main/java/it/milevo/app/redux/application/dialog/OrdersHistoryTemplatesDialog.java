/*
 * Lets the user save the orders history window's current filter under a typed name, overwrite a
 * same-named one after confirmation, or delete the selected one. It fills in the hooks of
 * TemplateAddRemoveDialog. The owner builds the OrdersHistoryFilterData from the name, and that
 * call may throw. The catch block turns four ApplicationException codes into date warnings built
 * from the FROM and TO labels. Any other failure goes to application.handleException. Changes are
 * persisted through writeOrdersHistoryTemplates.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrdersHistoryWindow;
import it.milevo.app.redux.application.bean.OrdersHistoryFilterData;
import it.milevo.app.redux.application.bean.OrdersHistoryTemplates;
import it.milevo.app.redux.application.sharedobject.ApplicationException;

import java.awt.Cursor;
import java.awt.Dimension;

public class OrdersHistoryTemplatesDialog extends TemplateAddRemoveDialog {
	protected OrdersHistoryTemplates templates;
	/**
	 * Localized labels are read once in the constructor and used only as parameters of the date
	 * warnings below.
	 */
	protected String fromStr;
	protected String toStr;

	public OrdersHistoryTemplatesDialog(Application appl,
			OrdersHistoryWindow owner) {
		super(appl, owner, null);

		fromStr = appl.getResourceString("FROM_LABEL");
		toStr = appl.getResourceString("TO_LABEL");
	}

	/**
	 * Any exception from the owner's getNewTemplate leaves the templates unchanged and the dialog
	 * open, because the write and setVisible calls come after it.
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
			// The 20-character limit counts the trimmed name.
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
			// The scan ends at the first match, at the first null name or at the array end. i then
			// holds the match index or the count scanned.
			while (tempNames != null && i < tempNames.length
					&& tempNames[i] != null) {
				if (tempNames[i].equals(name)) {
					found = true;
					break;
				}
				i++;
			}

			// For example, ten stored names plus a new name gives i = 10 and a refusal, while a
			// name matching entry 2 reaches the overwrite prompt.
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
					// The overwrite passes the owner's new filter data straight to addTemplate,
					// with no removeTemplate call before it.
					templates
							.addTemplate(((OrdersHistoryWindow) ownerWindow)
									.getNewTemplate(name));
					application.writeOrdersHistoryTemplates();
					setVisible(false);
				}
				return;
			}

			// aggiunge nel template corrente
			OrdersHistoryFilterData ofd = ((OrdersHistoryWindow) ownerWindow)
					.getNewTemplate(name);
			if (ofd != null) {
				templates.addTemplate(ofd);

				application.writeOrdersHistoryTemplates();
				setVisible(false);
			}
		} catch (Exception e) {
			// Restores the default cursor before any warning dialog is shown.
			setCursor(Cursor.getDefaultCursor());
			if (e instanceof ApplicationException) {
				ApplicationException exception = (ApplicationException) e;
				long error = exception.getErrorCode();

				// Code 666906 shows DATE1_WARNING filled with the TO label.
				if (error == 666906l) {
					String tempWarning = application
							.getResourceStringParameter("DATE1_WARNING", toStr);
					application.showMessageDialog(tempWarning, application
							.getResourceString("WARNING_LABEL"));
				} else if (error == 666900l) {
					// This branch and the 666902 branch read the first error parameter, so those
					// exceptions must carry at least one.
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application
							.getResourceStringParameter("DATE2_WARNING", temp);
					application.showMessageDialog(tempWarning, application
							.getResourceString("WARNING_LABEL"));
				} else if (error == 666901l) {
					// Code 666901 fills DATE3_WARNING with both the FROM and TO labels.
					String tempWarning = application
							.getResourceStringMultiParameter("DATE3_WARNING",
									new Object[] { fromStr, toStr });
					application.showMessageDialog(tempWarning, application
							.getResourceString("WARNING_LABEL"));
				} else if (error == 666902l) {
					String temp = (String) exception.getErrorParameters()[0];
					// Code 666902 combines the exception's first parameter with the FROM label.
					String tempWarning = application
							.getResourceStringMultiParameter("DATE4_WARNING",
									new Object[] { temp, fromStr });
					application.showMessageDialog(tempWarning, application
							.getResourceString("WARNING_LABEL"));
				} else {
					// Any other ApplicationException code falls back to the generic handler, as
					// non-application exceptions do.
					application.handleException(e);
				}
			} else {
				application.handleException(e);
			}
		}
	}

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
		application.writeOrdersHistoryTemplates();
	}

	/**
	 * The parameter is ignored; the collection always comes from the application.
	 */
	protected void setTemplates(Object param) {
		templates = application.getOrdersHistoryTemplates();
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
