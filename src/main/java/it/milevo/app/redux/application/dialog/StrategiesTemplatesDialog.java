/*
 * Saves the current order strategy of an OrdersStrategyWindow as a named template, or deletes one,
 * for the strategy type chosen at construction. Templates live in the Application's
 * StrategiesTemplates object, names are looked up by type, and each successful change is written
 * out through writeStrategiesTemplates. The strategy data comes from the owner's getNewTemplate,
 * so a null result there leaves the dialog open and saves nothing.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrdersStrategyWindow;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.StrategyInfo;

import java.awt.Dimension;

/**
 * Dialog to add or remove orders Strategies Templates.
 * 
 */

public class StrategiesTemplatesDialog extends TemplateAddRemoveDialog { 
   
	/**
	 * A holder obtained from the Application; names and removals are filtered by type.
	 */
	protected StrategiesTemplates templates;
	protected int type;
	
	/**
	 * Creates the dialog.
	 * 
	 * @param appl the application object
	 * @param owner the OrdersStrategyWindow object
	 * @param stategyType the strategy type
	 */
	public StrategiesTemplatesDialog(Application appl, OrdersStrategyWindow owner, int stategyType) {
		super(appl, owner, new Integer(stategyType));
	}
	
	/**
	 * Add the strategy to the list of templates
	 */
	protected void addToTemplate() {
		String name = newNameField.getText();

		if (name != null && name.length() != 0) {
			// The length limit is checked on the trimmed name, and the trimmed form is what is
			// matched and saved; e.g. " abc " is stored as "abc".
			if (name.trim().length() <= 20) {
				name = name.trim();
				int i = 0;
				boolean found = false;
				String[] strategiesNames = templates.getTemplatesNames(type);
				// A null name array leaves i at 0, so the first template of a type is never
				// blocked by the limit.
				while (strategiesNames != null && i < strategiesNames.length && strategiesNames[i] != null) {
					if ((strategiesNames[i]).equals(name)) {
						found = true;
						break;
					}
					i++;
				}

				// The limit is a fixed 10 per type, not the array length: 10 names with no match
				// bring i to 10 and trigger the warning, while a match at index 9 can still be
				// overwritten.
				if (i >= 10) {
					application.showMessageDialog(application.getResourceStringMultiParameter("CHART3_WARNING",new Object[]{new Integer(10), "template"}), null, new Dimension(210, 70));
					return;
				} else {
					if (found) {
						boolean flag = application.showOptionDialog(this,application.getResourceStringParameter("CHART4_WARNING", "template"), null, new Dimension(210, 70));
						// Declining the overwrite skips getNewTemplate entirely, and a null
						// StrategyInfo also aborts the save.
						StrategyInfo si = flag ? ((OrdersStrategyWindow)ownerWindow).getNewTemplate(name) : null;
						if (si != null) {
							// Templates are written out right after the change, before the dialog
							// hides.
							templates.addTemplate(si);
							application.writeStrategiesTemplates();
							setVisible(false);
						}
						return;
					} else {
						StrategyInfo si = ((OrdersStrategyWindow)ownerWindow).getNewTemplate(name);
						if (si != null) {							
							templates.addTemplate(si);
							application.writeStrategiesTemplates();
							setVisible(false);
						}
						return;
					}
				}
				
			} else {
				application.showMessageDialog(application.getResourceStringMultiParameter("TOO_LONG_NAME_WARNING", new Object[]{"Template", new Integer(20)}));
				return;
			} 
		 } else {
			 application.showMessageDialog(application.getResourceStringParameter("CHART1_WARNING", "Template"));
			 return;
		 }
	}

	/**
	 * Remove selected strategy from list of templates.
	 */
	protected void removeFromTemplate() {
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex < 0) return;
			
		String name = (String)listModel.getElementAt(selectedIndex);
		removeTemplate(name);
		listModel.remove(selectedIndex);
		// Reselects the first remaining row, so the list keeps a selection after a removal.
		if (listModel.getSize() > 0)
			list.setSelectedIndex(0);
	}

	protected void removeTemplate(String name) {
		// Removal is by name within this dialog's type, then written out.
		templates.removeTemplate(name, type);
		application.writeStrategiesTemplates();
	}
	 
	protected void setTemplates(Object param) {
		// Casts param to Integer; a value of any other type fails with a ClassCastException.
		type = ((Integer)param).intValue();
		templates = application.getStrategiesTemplates();
	}

	protected String getTitleName() {
		return "Templates";
	}
	
	protected String[] getListNames() {
		return templates.getTemplatesNames(type); 
	}

	protected String getListTitle() {
		return application.getResourceString("SAVE_REMOVE_LABEL");
	}
}
