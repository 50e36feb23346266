/*
 * Lets the user save the owning WatchlistWindow's current client table format and table graphics
 * as a named watchlist template, or delete a stored one. Templates are held in the application's
 * WatchlistTemplates object, which setTemplates fetches. Each add, confirmed overwrite or delete
 * is followed by a call to application.writeWatchlistTemplates(). The name of the last newly added
 * template is kept for callers and is cleared again if that template is deleted.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.WatchlistWindow;
import it.milevo.app.redux.application.bean.WatchlistTemplates;

import java.awt.Dimension;

public class WatchlistTemplatesDialog 
extends TemplateAddRemoveDialog {

	protected WatchlistTemplates templates;
	/**
	 * Set only when a name that did not exist yet is added, not when an existing template is
	 * overwritten. It is null until then and again after that template is removed.
	 */
	protected String lastAddedTemplateName;
		
    public WatchlistTemplatesDialog(Application appl,WatchlistWindow owner) {
    	super(appl,owner, null);
    }
    
    protected void addToTemplate() {
        
        String name = newNameField.getText();
        
        if(name==null || name.trim().length()==0) {
            application.showMessageDialog(
            		application.getResourceStringParameter("CHART1_WARNING", "Template")
            		);                 
            return;
        }
        
        if(name.trim().length()>20){
            application.showMessageDialog(
            	application.getResourceStringMultiParameter("TOO_LONG_NAME_WARNING", new Object[]{"Template",new Integer(20)})
            );                 
            return;
        }
        // The name is stored trimmed, so "  abc " and "abc" count as the same template.
        name = name.trim();
        int i = 0;
        boolean found = false;
        String[] templatesNames = templates.getTemplatesNames();
        // Stops at the end of the array, at the first null entry or at a match. Afterwards i is
        // either the match position or the number of names before the first null.
        while(templatesNames!=null && i<templatesNames.length && templatesNames[i]!=null) {
		    if(templatesNames[i].equals(name)){
		    	found = true;
		    	break;
		    }
		    i++;
		}
        // With 20 names already stored and no match, i reaches 20 and the new template is refused.
        if(i>=20){
            application.showMessageDialog(
            		application.getResourceStringMultiParameter("CHART3_WARNING", new Object[]{new Integer(10),"template"}),
                    null,new Dimension(210,70));                 
            return;
        }

        if(found) {
            // Overwriting an existing name needs the user's confirmation; declining leaves the
            // dialog open and the template unchanged.
            boolean flag = application.showOptionDialog(
                    this,
                    application.getResourceStringParameter("CHART4_WARNING", "template"),
                    null,new Dimension(210,70));
            if(flag){            	
            	// Removing and then setting replaces the old entry with the window's current
            	// format under the same name.
            	templates.removeTemplates(name);
            	templates.setTemplate(name, ((WatchlistWindow)ownerWindow).getClientTableFormat(), ((WatchlistWindow)ownerWindow).getTableGraphics());                	
            	application.writeWatchlistTemplates();
                setVisible(false);
            }
            return;
        } else {
        	templates.setTemplate(name, ((WatchlistWindow)ownerWindow).getClientTableFormat(), ((WatchlistWindow)ownerWindow).getTableGraphics());                	
        	application.writeWatchlistTemplates();
        	lastAddedTemplateName = name;
        	setVisible(false);
            return;
        }        
    }
    
    public String getLastAddedTemplateName(){
    	return lastAddedTemplateName;
    }
    
    protected void removeFromTemplate() {
        
        // Deletes the selected template from the stored templates, through removeTemplate (which
        // also writes them out), and from the visible list; nothing happens when no row is
        // selected.
        int selectedIndex = list.getSelectedIndex();
        if (selectedIndex>=0){
            String name = (String)listModel.getElementAt(selectedIndex);
            removeTemplate(name);
            if(lastAddedTemplateName!=null && lastAddedTemplateName.equals(name)){
            	lastAddedTemplateName=null;
            }
            listModel.remove(selectedIndex);
            // The first remaining row is selected afterwards, so another remove can follow without
            // a new click.
            if(listModel.getSize()>0) {
                list.setSelectedIndex(0);
            }
        }
    }  
    
    protected void removeTemplate(String name){
    	templates.removeTemplates(name);	
    	application.writeWatchlistTemplates();
    	if(lastAddedTemplateName!=null && lastAddedTemplateName.equals(name)){
    		lastAddedTemplateName=null;
    	}
    }
    
    protected String getTitleName(){
    	return "Templates - Watchlist";
    }
    protected String[] getListNames(){
    	return templates.getTemplatesNames();
    }

	/**
	 * The argument is ignored; the templates always come from the application.
	 */
	protected void setTemplates(Object param) {
		this.templates = application.getWatchlistTemplates();	
	}

    protected String getListTitle(){
    	return application.getResourceString("SAVE_REMOVE_LABEL");
    }
}
