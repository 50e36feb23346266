/*
 * Compares the message.properties bundles of five languages and prints their differences to
 * standard output, with the first language as the reference. Each file is loaded into a Hashtable
 * at the same index as its language. Four passes then report keys missing on either side, keys
 * with blank values, and keys whose reference value is "." but whose value differs elsewhere.
 * Paths are relative to the working directory, and a missing file ends the run with an exception.
 */
package it.milevo.app.redux.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertiesComparator {
	
	public static final String RESOURCE_HOME = "resources/it/milevo/app/redux/application/resources/";
	public static String IT = "IT";
	public static String EN = "EN";
	public static String DE = "DE";
	public static String FR = "FR";
	public static String ES = "ES";
	
	
	public static void main(String[] args) throws IOException{
		
		// Index 0 is the reference for the comparisons below, so reordering this array changes
		// which bundle the others are checked against.
		String[] languages={IT, DE, EN, FR, ES};
		Hashtable[] hash=new Hashtable[languages.length];
		int[] numberOfLabels=new int[languages.length];
		
		for (int i=0; i < languages.length; i++) {
			System.out.println("-- Doppioni, Lingua " + languages[i] + " --");
			hash[i]=new Hashtable();
			
			File f=new File(RESOURCE_HOME + languages[i] + "/message.properties");
			FileInputStream fis = new FileInputStream(f);
			// The reader uses the platform's default charset.
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);

			String linea=br.readLine();
			while (linea != null) {
				
	    		// Only lines that contain '=' and are not '#' comments count; the key is the
	    		// trimmed text before the first '=' and the value the trimmed rest, so "a.b = x =
	    		// y" gives key "a.b" and value "x = y".
	    		if((linea!=null)&&(linea!="")&&linea.contains("=")&&(linea.trim().charAt(0)!='#')){
	    			// A repeated key is printed as a duplicate, and its later value replaces the
	    			// earlier one in the table.
	    			if(hash[i].containsKey(linea.substring(0,linea.indexOf("=")).trim())){
	    				System.out.println(linea.substring(0,linea.indexOf("=")).trim());
	    			}
	    			hash[i].put(linea.substring(0,linea.indexOf("=")).trim(),linea.substring(linea.indexOf("=")+1).trim());
	    		}
				linea=br.readLine();
			}
			br.close();
			System.out.println("#" + languages[i] + ": "+hash[i].size());
			System.out.println();

		}
		
		
		System.out.println("***********************************");
		
		for (int i=1; i < hash.length; i++) {
			System.out.println("-- Label presenti in "+languages[0]+" e non in " + languages[i] + " --");
			// Hashtable enumeration order is unspecified, so keys print in no particular order.
			for (Enumeration en=hash[0].keys();en.hasMoreElements();) {
				String key =(String) en.nextElement();
				if(!(hash[i].containsKey(key))){
					System.out.println(key);
				}
			}
			System.out.println();	
		}
		
		System.out.println("***********************************");
		
		for (int i=1; i < hash.length; i++) {
			System.out.println("-- Label presenti in "+ languages[i] +" e non in "+ languages[0] +" --");
			for (Enumeration en=hash[i].keys();en.hasMoreElements();) {
				String key =(String) en.nextElement();
				if(!(hash[0].containsKey(key))){
					System.out.println(key);
				}
			}
			System.out.println();	
		}		

		
		System.out.println("***********************************");
		
		for (int i=0; i < hash.length; i++) {
			System.out.println("-- Label " + languages[i] + " vuote");
			for (Enumeration en=hash[i].keys();en.hasMoreElements();) {
				String key =(String) en.nextElement();
				if(hash[i].get(key)!=null && !(((String)hash[i].get(key)).trim().equals(""))){
					continue;
				}else{
					System.out.println(key);
				}
			}
			System.out.println();	
		}		

		System.out.println("***********************************");

		Vector<String> chiaviColPunto=new Vector<String>();
		for (Enumeration en=hash[0].keys();en.hasMoreElements();) {
			String elem=(String) en.nextElement();
			if(hash[0].get(elem).equals(".")){
				chiaviColPunto.add(elem);
			}
		}
		
		for (int i=1; i < hash.length; i++) {
			System.out.println("-- Punti non allineati: "+ languages[i]);
			for (Enumeration en1=chiaviColPunto.elements();en1.hasMoreElements();) {
				String elem=(String) en1.nextElement();
				// A key missing from language i is printed here too, because get returns null,
				// which never equals ".".
				if(!".".equals(hash[i].get(elem))){
					System.out.println("" + elem);
				}
			}
			System.out.println();
		}
		
		
	}
	
	
	
	
}
