/*
 * Stores book templates (BookFcInfo objects) in a Hashtable keyed by each template's own name, and
 * keeps a cached, sorted array of those names. addTemplate and removeTemplate change the table and
 * clear the cache, so the next getTemplatesNames call rebuilds it. Every table-format getter and
 * setter finds its template through getTemplate and then reads or writes that template's format.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the book templates, keyed by template name.
 */
public class BookFcTemplates{
	/**
	 * Key is bookFcInfo.getTemplateName(), so adding a template whose name is already present
	 * replaces the stored one.
	 */
	protected Hashtable templates = new Hashtable();
	protected Hashtable stockPFTableFormats = new Hashtable();
	protected String version;
	/**
	 * Sorted names cache; null means it must be rebuilt.
	 */
	private String[] tamplatesNames;

	protected NumberFormat numberFormat;


	public BookFcTemplates(){
	}

	public void setVersion(String v){
		version = v;
	}
	public String getVersion(){
		return version;
	}

	public void addTemplate(BookFcInfo bookFcInfo){
		templates.put(bookFcInfo.getTemplateName(),bookFcInfo);
		tamplatesNames = null;
	}
	public void removeTemplate(String name){
		templates.remove(name);
		tamplatesNames = null;
	}
	public BookFcInfo getTemplate(String name){
		// The name must be non-null. The new-template name yields a fresh, unstored BookFcInfo, so
		// formats set on it through the setters below are not kept.
		if (name.equals(BookFcInfo.NEW_TEMPLATE_NAME)){
			return new BookFcInfo();
		}
		return (BookFcInfo)templates.get(name);
	}

	public ClientTableFormat getStockPFClientTableFormat(String name){
		BookFcInfo bfc = getTemplate(name);
		// An unknown name gives null here and makes the matching setter do nothing.
		if (bfc != null){
			return bfc.getStockPFClientTableFormat();
		}
		return null;
	}
	public void setStockPFClientTableFormat(String name, ClientTableFormat ctf){
		BookFcInfo bfc = getTemplate(name);
		if (bfc != null){
			bfc.setStockPFClientTableFormat(ctf);
		}
	}

	public ClientTableFormat getBookFcClientTableFormat(String name){
		BookFcInfo bfc = getTemplate(name);
		if (bfc != null){
			return bfc.getBookFcClientTableFormat();
		}
		return null;
	}
	public void setBookFcClientTableFormat(String name, ClientTableFormat ctf){
		BookFcInfo bfc = getTemplate(name);
		if (bfc != null){
			bfc.setBookFcClientTableFormat(ctf);
		}
	}
	public ClientTableFormat getContractFcClientTableFormat(String name){
		BookFcInfo bfc = getTemplate(name);
		if (bfc != null){
			return bfc.getContractFcClientTableFormat();
		}
		return null;
	}
	public void setContractFcClientTableFormat(String name, ClientTableFormat ctf){
		BookFcInfo bfc = getTemplate(name);
		if (bfc != null){
			bfc.setContractFcClientTableFormat(ctf);
		}
	}


	public String[] getTemplatesNames(){
		// Rebuild only after a change; an empty table gives an empty array.
		if(tamplatesNames == null){
			Enumeration e = templates.keys();
			String[] keys = new String[templates.size()];
			int i = 0;
			while(e.hasMoreElements()){
				keys[i] = (String)e.nextElement();
				i++;
			}
			// Ordino l'array delle keys
			int[] indeces = new int[keys.length];
			QuickSort orderSort = new QuickSort();
			orderSort.sort(keys, 0, keys.length-1, keys.length, new StringComparer(), indeces);
			// indeces is read as the sorted order: entry j holds the position in keys of the j-th
			// name, so newKeys comes out sorted.
			String[] newKeys = new String[keys.length];
			for(int j=0;j<indeces.length;j++){
				newKeys[j]=keys[indeces[j]];
			}
			tamplatesNames = newKeys;
		}
		// The cached array itself is returned, so every caller shares one instance until the next
		// change.
		return tamplatesNames;
	}

}
