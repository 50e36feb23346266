/*
 * Writes a user's watchlists to an XML file under a per-language folder. Each dictionary entry
 * whose Number[] is non-empty becomes a Watchlist element with Name and Instruments Value
 * attributes, the layout that XMLBasketParser.createWatchlistsComposition reads back. A final
 * Visible element lists the written names. Every exception, including a failing write, is printed
 * rather than thrown.
 */
package it.milevo.app.redux.server.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Dictionary;
import java.util.Enumeration;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Scrive su file xml le watchlist dell'utente
 */

public class XMLWatchlistParser {
    protected static final String VERSION_NUMBER = "10";
    protected static final String  WATCHLISTS_TAG = "Watchlists";
    protected static final String  VERSION_TAG = "Version";
    protected static final String  VALUE_TAG = "Value";
    protected static final String  WATCHLIST_TAG = "Watchlist";
    protected static final String  NAME_TAG = "Name";
    protected static final String  INSTRUMENTS_TAG = "Instruments";
    protected static final String  COUNTRY_TAG = "Country";
    protected static final String  VISIBLE_TAG = "Visible";
    
    public static void writeUserSettings (String folderPath, String userSetupFileName, Dictionary dictionary, String language) {
	
	try { 	
   	    Document docIn = new DocumentImpl();
   	    Element rootElement = docIn.createElement(WATCHLISTS_TAG);
   	    rootElement.setAttribute(VERSION_TAG, VERSION_NUMBER);
   	    rootElement.setAttribute(COUNTRY_TAG, language);
   	    
   	    // Keys must be Strings and values Number[]. Any other type throws a ClassCastException,
   	    // which ends the write through the outer catch.
   	    Enumeration en = dictionary.keys();
   	    
   	    String key;
   	    String listOfKeys = "";
   	    while (en.hasMoreElements()) {
   		key = (String) en.nextElement();
   		Number[] instruments;
   		String instrumentsStr = "";
   		 // valori della chiave
		instruments = (Number[]) dictionary.get(key);
		// Entries with a null or empty array are left out of both the Watchlist elements and the
		// Visible list.
		if (instruments != null && instruments.length > 0) {
		    listOfKeys += key + "|";
		    // tutti gli strumenti della chiave
		    for (int i = 0; i < instruments.length; i++) {
			// ultimo valore
			if (i == instruments.length - 1) {
			    // Ids are joined with '|' and no trailing separator, e.g. [1, 2, 3] gives "1|2|3".
			    instrumentsStr += instruments[i];
			} else {
			    instrumentsStr += instruments[i] + "|";
			}
		    }
		    // costruisco il Documento XML
		    Element nameNode = docIn.createElement(NAME_TAG);
		    nameNode.setAttribute(VALUE_TAG, key);
		    Element instrumentsNode = docIn.createElement(INSTRUMENTS_TAG);
		    instrumentsNode.setAttribute(VALUE_TAG, instrumentsStr);
		    Element wlElement = docIn.createElement(WATCHLIST_TAG);
		    wlElement.appendChild(nameNode);
		    wlElement.appendChild(instrumentsNode);
		    rootElement.appendChild(wlElement);
		}
   	    }
   	    // toglie l'ultimo |
   	    if (listOfKeys.length() > 0 && listOfKeys.charAt(listOfKeys.length() - 1) == '|') {
   		// Removes the separator added after the last key, so keys A and B give "A|B". With no kept
   		// entries, Visible gets an empty Value.
   		listOfKeys = listOfKeys.substring(0, listOfKeys.length() - 1);
   	    }
   	    Element visibleElement = docIn.createElement(VISIBLE_TAG);
   	    visibleElement.setAttribute(VALUE_TAG, listOfKeys);
   	    rootElement.appendChild(visibleElement);
   	    docIn.appendChild(rootElement);
   	    FileOutputStream output = null;
   	   	    
   	    // folderPath is concatenated without adding a separator, so it must end with one. The file
   	    // lands at folderPath + language + "/" + userSetupFileName.
   	    folderPath +=  language+"/";
   	    try{
   	    new File(folderPath);    	  
   	    output = new FileOutputStream(folderPath + userSetupFileName);}catch(FileNotFoundException ex){
    	      	// When the file cannot be opened, such as when the language folder does not exist,
    	      	// the folders are created and the open is retried once.
    	      	File temp = new File(folderPath);
    	      	temp.mkdirs();
    	      	output =new FileOutputStream(folderPath + userSetupFileName);
     	      	
    	      }
   	    
   	    XMLSerializer ser = new XMLSerializer(output, null);  
   	    ser.serialize(docIn);
   	    output.close();
   	              
   	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
