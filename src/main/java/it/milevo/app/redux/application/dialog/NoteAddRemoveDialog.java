/*
 * Manages the user's list of note templates inside the shared add/remove dialog. Notes are kept in
 * the UserSetup obtained from Application and saved to disk after each add or remove. The
 * on-screen list model is updated along with them. Every open OrderEntryWindow then refreshes its
 * note combo so it shows the change.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.bean.UserSetup;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * Dialog per la gestione interattiva dei template note.
 */

public class NoteAddRemoveDialog extends TemplateAddRemoveDialog {
  /**
   * Assigned only in setTemplates, so every other method needs that call first.
   */
  protected UserSetup userSetup;

  public NoteAddRemoveDialog(Application appl, JComponent owner) {
    super(appl, owner, null);
  }

  /**
   * Rejects a blank name, a name longer than 20 characters after trimming, a list that is already
   * full, or an exact, case-sensitive duplicate. Otherwise it stores the name untrimmed, saves the
   * setup and updates the list.
   */
  protected void addToTemplate() {
    String name = newNameField.getText();
    if (name == null || name.trim().length() == 0)
      application.showMessageDialog(application.getResourceString("NOTE1_WARNING"));
    else if (name.trim().length() > 20)
      application.showMessageDialog(application.getResourceString("NOTE2_WARNING"));
    else {
      int i = 0;
      boolean found = false;
      Vector templatesNames = userSetup.getArrayNotes();
      // The scan stops at the end of the list or at the first null entry; i then holds the number
      // of entries checked.
      while (templatesNames != null &&
             i < templatesNames.size() &&
             templatesNames.elementAt(i) != null) {
        if (((String)templatesNames.elementAt(i)).equals(name)) {
          found = true;
          break;
        }
        i++;
      }
      // With 100 stored notes and no match, i reaches 100 and the limit warning wins. A match
      // found at index 100 or beyond also shows the limit warning, not the duplicate one.
      if (i >= 100) application.showMessageDialog(application.getResourceString("NOTE3_WARNING"));
      else if (found) application.showMessageDialog(application.getResourceString("NOTE4_WARNING"));
      else {
        templatesNames.add(name);
        userSetup.setArrayNotes(templatesNames);
        this.application.writeUserSetup();
        listModel.addElement(name);
        list.add(new JLabel(name));
        newNameField.setText("");
        // Open order entry windows keep their own note combos, so each must be refreshed to see
        // the new note.
        Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
        for(int y = 0; y < vector.size(); y++) {
            Object frame = vector.elementAt(y);
            if (frame instanceof OrderEntryWindow) {
                ((OrderEntryWindow)frame).refreshNoteCombo();
            }
        }
      }
    }
  }

  protected String[] getListNames() {
    String[] array = new String[userSetup.getArrayNotes().size()];
    for (int i=0;i<userSetup.getArrayNotes().size();i++)
      array[i] = (String)userSetup.getArrayNotes().elementAt(i);
    return array;
  }

  protected String getListTitle() {
    return application.getResourceString("ADD_REMOVE_LABEL");
  }

  protected String  getTitleName() {
      return application.getResourceString("ADD_REMOVE_NOTES");
  }

  /**
   * Does nothing when no row is selected; after removing it selects the first remaining note, if
   * any, and refreshes the order entry combos.
   */
  protected void removeFromTemplate() {
    int selectedIndex = list.getSelectedIndex();
    if (selectedIndex >= 0) {
      String name = (String)listModel.getElementAt(selectedIndex);
      removeItem(name);
      listModel.remove(selectedIndex);
      if (listModel.getSize()>0) list.setSelectedIndex(0);
     Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
     for(int y = 0; y < vector.size(); y++) {
         Object frame = vector.elementAt(y);
         if (frame instanceof OrderEntryWindow) {
             ((OrderEntryWindow)frame).refreshNoteCombo();
         }
     }

    }
  }

  protected void removeItem(String s) {
    // Vector.remove(Object) drops only the first entry equal to the name, then the updated setup
    // is written.
    userSetup.getArrayNotes().remove(s);
    this.application.writeUserSetup(userSetup);
  }

  /**
   * The parameter is ignored; templates always come from the application's current UserSetup.
   */
  protected void setTemplates(Object param) {
    this.userSetup = this.application.getUserSetup();
  }
}
