/*
 * Pulls every parameter out of a DynamoHttpServletRequest by reflection and copies them into one
 * flat Hashtable. getDynamoParameters finds the field named mParameterStack or mParamStack on the
 * request class and reads its value. It handles two shapes: a Dictionary, copied key by key, or a
 * Stack of UnsynchronizedHashtable frames, copied frame by frame in index order.
 */
package atg.servlet;

import atg.core.util.UnsynchronizedHashtable;

import java.lang.reflect.Field;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class QTDynamoHttpServletRequestHelper {

	public Hashtable getDynamoParameters(DynamoHttpServletRequest req){
		//ESTRATTO prima tutti i parametri del DynamoHttpServletRequest
		Hashtable hashTemp=new Hashtable();
		//Il campo che contiene i param e': "mParameterStack" oppure "mParamStack"
		Field f = null;
		// getDeclaredFields returns only the fields declared on the runtime class itself, not
		// inherited ones, so the search matches only when the field lives on that exact class.
		Field[] listaField = req.getClass().getDeclaredFields();
		boolean trovato=false;
	 // The loop stops at the first matching name, so if both names were present the one returned
	 // first wins.
	 for(int i=0; (!trovato&&i<listaField.length);i++){
		 if(listaField[i].getName().equals("mParameterStack") || listaField[i].getName().equals("mParamStack")){
			 f = listaField[i];
			 trovato=true;
		 }
	 }
	 
	 Object obj=null;
	 try {
		obj = f.get(req);
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	}

	//Situazione I

	if(obj!=null && obj instanceof Dictionary){
		 // Entries with null values are skipped because Hashtable rejects null values.
		 Dictionary dict=(Dictionary)obj;
	 	 	Enumeration enu=dict.keys();
	 	 	while(enu.hasMoreElements()){
	 	 		Object key=enu.nextElement();
	 	 		Object values=dict.get(key);
	 	 		if(values!=null){
	 	 			hashTemp.put(key, values);
	 	 		}
	 	 	}
	}
	 	//Situazione II
	 	if(obj!=null && obj instanceof Stack){
	 		Stack s=(Stack)obj;
	 		for(int x=0;x<s.size();x++){
	 			// Each stack element is cast to UnsynchronizedHashtable, a null frame is skipped,
	 			// and only String keys are copied.
	 			UnsynchronizedHashtable app=(UnsynchronizedHashtable)s.elementAt(x);
	 			if(app!=null){
	 				Enumeration enu=app.keys();
 				while(enu.hasMoreElements()){
	 				 		Object key=enu.nextElement();
	 				 		if(key instanceof String){
	 				 			Object values=app.get(key);
	 				 		
	 				 		if(values!=null){
	 				 			// Later frames overwrite earlier ones for the same key: a key set
	 				 			// to "a" in frame 0 and "b" in frame 1 comes out as "b".
	 				 			hashTemp.put((String)key, app.get(key));
	 				 		}
	 				 		} 	 				 		
	 	 				}
	 			} 			
	 		}
	 	}
	 	// The table is empty when the field value is null or has neither shape.
	 	return hashTemp;
	}
}
