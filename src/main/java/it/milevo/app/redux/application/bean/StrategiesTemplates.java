/*
 * Keeps strategy templates in two name-keyed tables, one for dynamic and one for static
 * strategies, chosen by the StrategyInfo type code. addTemplate and removeTemplate update a table
 * and set that table's name array to null, and getTemplatesNames builds an alphabetically ordered
 * array from the table's keys when that array is null. Template lookup and name listing both
 * select the table from the same type code.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

import java.util.Enumeration;
import java.util.Hashtable;

public class StrategiesTemplates {
	/**
	 * Type codes compared against StrategyInfo.getStrategyType(); only STATIC_STR and DYNAMIC_STR
	 * have a table, so templates of any other type are neither stored nor found.
	 */
	public static int STATIC_STR = 0;
	public static int DYNAMIC_STR = 1;
	public static int AT_STR = 2;
	
	/**
	 * Name arrays for each table; null means they must be rebuilt from the table's keys.
	 */
	protected String[] dynTemplatesNames;
	protected String[] staticTemplatesNames;
	protected String version;
	
	protected Hashtable dynTemplates;
	protected Hashtable staticTemplates;
	
	public StrategiesTemplates() {
		super();
		version = "0";

		dynTemplates = new Hashtable(); 
		staticTemplates = new Hashtable();
	}
	
	public void setVersion(String v){
		version = v;
	}
	
	public String getVersion(){
		return version;
	}

	/**
	 * A template with a name that is already present replaces the old one.
	 */
	public void addTemplate(StrategyInfo startegyInfo){
		if(startegyInfo.getStrategyType()==DYNAMIC_STR){
			dynTemplates.put(startegyInfo.getTemplateName(), startegyInfo);
			dynTemplatesNames = null;
		}
		else if(startegyInfo.getStrategyType()==STATIC_STR){
			staticTemplates.put(startegyInfo.getTemplateName(), startegyInfo);
			staticTemplatesNames = null;
		}
	}
	
	/**
	 * The name array is cleared only when a template was actually removed.
	 */
	public void removeTemplate(String name, int type){
		if(type==DYNAMIC_STR){
			if(dynTemplates.remove(name)!=null)dynTemplatesNames = null;
		}
		else if(type==STATIC_STR){
			if(staticTemplates.remove(name)!=null)staticTemplatesNames = null;
		}
	}
	
	public StrategyInfo getTemplate(String name, int type){		
		if(type==DYNAMIC_STR){
			return (StrategyInfo)dynTemplates.get(name);
		}
		else if(type==STATIC_STR){
			return (StrategyInfo)staticTemplates.get(name);
		}
		return null;
	}
	
	public String[] getTemplatesNames(int type){
		String[] templatesNames = null;
		Hashtable templates = null;
		
		if(type==DYNAMIC_STR){
			templatesNames = dynTemplatesNames;
			templates = dynTemplates;
		}
		else if(type==STATIC_STR){
			templatesNames = staticTemplatesNames;
			templates = staticTemplates;
		}
		
		if(templatesNames==null){
			Enumeration e = templates.keys();
			String[] keys = new String[templates.size()];

			int i = 0;
			while(e.hasMoreElements()){
				keys[i] = (String)e.nextElement();
				i++;
			}
			
			// indici dei nomi in ordine alfabetico
			int[] indeces = new int[keys.length];
			QuickSort orderSort = new QuickSort();
			
			// QuickSort fills indeces with positions into keys, which the loop below uses to
			// reorder the names; with keys {"b", "a"} it gives {"a", "b"}.
			orderSort.sort((Object[])keys, 0, keys.length-1, keys.length, new StringComparer(), indeces);
		
			String[] newKeys = new String[keys.length];
			for (int j = 0; j < indeces.length; j++) {
				newKeys[j] = keys[indeces[j]];
			}
			templatesNames = newKeys;
			
		}
		
		return templatesNames;
	}
}
