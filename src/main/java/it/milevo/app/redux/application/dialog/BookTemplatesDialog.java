/*
 * Specialises TemplateAddRemoveDialog for book templates, which are stored as named TableGraphics
 * pairs in the FontsColors object obtained from the application. The list is filled from the
 * stored book template names. Adding trims and checks the typed name, either creates a new
 * template or, after confirmation, replaces an existing one, and then writes the FontsColors out.
 * Removing deletes the selected template from both the store and the list. Two nested actions open
 * detached chooser windows that edit the selected template's book and contract graphics. For both,
 * configAction and configActionContract set the template name on the action before running it.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class BookTemplatesDialog extends TemplateAddRemoveDialog {

	/**
	 * The name both configuration actions use until setBookTemplateName replaces it.
	 */
	public static final String DEFAULT_TEMPLATE_NAME="default_book";
	
	protected FontsColors fc;
	
	public BookTemplatesDialog(Application appl, JComponent owner) {
		super(appl,owner,null);
	}

	/**
	 * Ignores param. It caches the FontsColors object and creates the two configuration actions
	 * with the default template name.
	 */
	protected void setTemplates(Object param) {
		fc = application.getFontsColors();
		
		configAction = new ConfBookAction("", DEFAULT_TEMPLATE_NAME, application);
		configActionContract = new ConfContractAction("", DEFAULT_TEMPLATE_NAME, application);
	}

	
	protected String getTitleName() {
		return "Templates - Book";
	}

	protected String[] getListNames() {
		return fc.getBookTemplateNames();
	}

	/**
	 * The name is trimmed and must be 1 to 20 characters long. For example, "  eur1  " becomes
	 * "eur1", with length 4.
	 */
	protected void addToTemplate() {
		String name = newNameField.getText();
		if (name != null && name.trim().length() != 0) {
			if (name.trim().length() <= 20) {
				name = name.trim();
				int i = 0; // indice picker servito come for
				boolean found = false; // trova elemento uguale inserito
				String[] templatesNames = fc.getBookTemplateNames();
				// The scan stops at the first null, at the end of the array, or at a match. So i
				// is the number of names counted, or the index of the match when found; a match at
				// index 3 therefore passes the limit check below even when the list is full.
				for (; templatesNames != null && i < templatesNames.length && templatesNames[i] != null; ++i) {
					if (templatesNames[i].equals(name)) {
						found = true;
						break;
					}
				}
				// troppi elementi
				if (i >= 20) {
					application.showMessageDialog(application.getResourceStringMultiParameter("CHART3_WARNING",
							new Object[] { new Integer(10), "template" }
							), null, new Dimension(210, 70));
					return; // esci in quanto non riusciremmo ad settare
				}
				// nel caso in cui ho trovato l'elemento
				if (found) {
					// Overwrite path: only after confirmation are the old graphics removed and
					// replaced with the owner's current ones. The dialog then closes. The name is
					// already in the list, so it is not added again.
					boolean flag = application.showOptionDialog(this,
							application.getResourceStringParameter("CHART4_WARNING", "template"),
							null, new Dimension(210, 70));
					if (flag) {
						// Rimuovo il vecchio template
						fc.removeBookTemplate(name);
						TableGraphics[] array = ((OrderEntryWindow) ownerWindow)
								.getTemplateTableGraphics();
						fc.addBookTemplate(name, (BookTableGraphic)array[0], array[1]);
						application.writeFontsColors();
						setVisible(false);
					}
					return;
				}
				// New-name path: element 0 of the owner's graphics is the book graphic and element
				// 1 the second graphic. Both are stored under the name, and the file is written
				// before the list shows the new entry.
				TableGraphics[] array = ((OrderEntry) ownerWindow).getTemplateTableGraphics();
				fc.addBookTemplate(name, (BookTableGraphic)array[0], array[1]);
				application.writeFontsColors();
				// nuvo elemento...aggiungo alla lista
				listModel.addElement(name);
				
				list.add(new JLabel(name));
			} else { // segnala nome troppo lungo
				application.showMessageDialog(application.getResourceStringMultiParameter(
						"TOO_LONG_NAME_WARNING", new Object[]{"Template", new Integer(20)}));
			}
		} else { // segnala : nessun nome scritto
			application.showMessageDialog(application.getResourceStringParameter(
					"CHART1_WARNING", "Template"));
		}
	}

	protected void removeFromTemplate() {
		// Nothing happens when no row is selected. Otherwise the template is removed from the
		// store and written out before its row is removed, and then the first remaining row is
		// selected, if any.
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex >= 0) {
			String name = (String) listModel.getElementAt(selectedIndex);
				removeTemplate(name);
				listModel.remove(selectedIndex);
				if (listModel.getSize() > 0) {
					list.setSelectedIndex(0);
				}
			
		}
	}

	protected void removeTemplate(String name) {
		// Rimuovo il template
		fc.removeBookTemplate(name);
		application.writeFontsColors();
	}
	
	protected String getListTitle() {
		return application.getResourceString("ADD_REMOVE_LABEL");
	}
	
	// opens the book configuration for the selected template
	protected void configAction(ActionEvent e) {
		// With no selection nothing runs. Otherwise the selected name replaces the action's
		// template name, the chooser opens, and this dialog hides.
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex >= 0) {
			String name = (String) listModel.getElementAt(selectedIndex);
			((ConfBookAction) configAction).setBookTemplateName(name);
			configAction.actionPerformed(e);
			setVisible(false);
		}
	}
	
	// opens the contract configuration for the selected template
	protected void configActionContract(ActionEvent e) {
		// Same as configAction but for the contract chooser, again hiding this dialog once the
		// chooser has been launched.
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex >= 0) {
			String name = (String) listModel.getElementAt(selectedIndex);
			((ConfContractAction) configActionContract).setBookTemplateName(name);
			configActionContract.actionPerformed(e);
			setVisible(false);
		}
	}
	
	// class to configure selected template
	public class ConfBookAction extends ActionTemplate {

		String bookTemplateName=DEFAULT_TEMPLATE_NAME;
		
		public ConfBookAction(String actionName, String templateName, Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName;
		}

		/**
		 * The stored pair is looked up by the current template name. Element 0 is passed as the
		 * BookTableGraphic argument, and the third constructor argument is null.
		 */
		public void actionPerformed(ActionEvent event) {
		 
			// recupera i fontcolor del template
			TableGraphics[] array=
				fc.getBookTemplate(bookTemplateName);
			// The Class array lists the chooser's constructor parameter types in order, and
			// setConstructorParameters must supply values in the same order. "Book" plus the
			// template name is the last argument.
			DetachSingleInternalWindowAction detachAction =
				 new DetachSingleInternalWindowAction("Fonts Colors Book", 
						 application ,
						FontsColorsBookChooserWindow.class,
						new Class[] {Application.class,BookTableGraphic.class,FontsColorsContractChooserWindow.class,String.class},"Book"+bookTemplateName);
			detachAction.setConstructorParameters(new Object[] {
					application,
					array[0],
					null,
					bookTemplateName
			});
			detachAction.setPoint(new Point(0, 0));
			detachAction.actionPerformed(event);
			
       }
		
		public void setBookTemplateName(String templateName){
			this.bookTemplateName = templateName;
		}
	}
	
	// class to configure selected template
	public class ConfContractAction extends ActionTemplate {

		String bookTemplateName=DEFAULT_TEMPLATE_NAME;
		
		public ConfContractAction(String actionName, String templateName, Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName;
		}

		public void actionPerformed(ActionEvent event) {
		 
			// recupera i fontcolor del template
			TableGraphics[] array=
				fc.getBookTemplate(bookTemplateName);
			// The contract chooser receives element 1 as the TableGraphics and element 0 as the
			// BookTableGraphic, followed by the strings "Contract", "Book" and the template name,
			// matching the six listed types.
			DetachSingleInternalWindowAction detachAction =
				 new DetachSingleInternalWindowAction("Fonts Colors Contract", 
						 application ,
						 FontsColorsContractChooserWindow.class,
						 new Class[] {Application.class,TableGraphics.class,BookTableGraphic.class,String.class,String.class,String.class},
						 "Book"+bookTemplateName);
			detachAction.setConstructorParameters(new Object[] {
					application,
					array[1],
					array[0],
					"Contract",
					"Book",
					bookTemplateName
			});
			detachAction.setPoint(new Point(0, 0));
			detachAction.actionPerformed(event);
			
       }
		
		public void setBookTemplateName(String templateName){
			this.bookTemplateName = templateName;
		}
	}
}
