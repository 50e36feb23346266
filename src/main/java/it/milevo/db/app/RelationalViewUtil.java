package it.milevo.db.app;

import atg.rview.RelationalView;
import atg.rview.RelationalViewManager;
import atg.rview.definitionfile.RelationalViewDefinition;
import atg.rview.definitionfile.SubviewDefinition;
import atg.rview.definitionfile.SubviewParameter;

import it.milevo.util.HashMapDictionary;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper for reading and writing beans through relational views of the manager set here. Every
 * public data operation throws if no manager is set, and commits the manager in a finally block
 * whether it succeeds or fails.
 */
public class RelationalViewUtil 
{
	RelationalViewManager relationalViewManager;
	
	public RelationalViewUtil() 
	{		
	}
	
	public RelationalViewUtil(RelationalViewManager rviewManager) 
	{		
		this.relationalViewManager = rviewManager;		
	}
	

	/**
	 * Aggiunge una entry alla RelationalView
	 * 
	 * @param relationalViewName Nome della RelationalView
	 * @param attributes le proprieta' che il nuovo record dovra' avere. il dictionary avra' come chiave il nome del setter del bean,senza il prefisso "set".
	 * i valori dovranno essere istanze di classi appartenenti a quelle dei bean, oppure devono poterse convertite automaticamente;
	 * 
	 * @return l'oggetto inserito
	 */
	public Object addEntry(String relationalViewName,Dictionary attributes) throws Exception
	{
		if (getRelationalViewManager() == null) throw new Exception("Error@addEntry: RelationalViewManager not set!");
		
		RelationalView relationalView = null;
		Object inserted = null;
		String methodName = null; 
		String paramClassName = null;
		
		// Values are converted to the setter parameter types before the loop. The dictionary and
		// view name must be non-null, because a null dictionary comes back as null.
		attributes = getCleanPropertiesValue(relationalViewName,attributes);
		
		try
		{
			relationalView = getRelationalViewManager().getRelationalView(relationalViewName);
			/* 
			 * recupero la classe del bean della RelationalView
			 */
			Class beanClass = relationalView.getBeanClass();
			
			Object bean = beanClass.newInstance();

			Enumeration keys = attributes.keys();
			

			while(keys.hasMoreElements())
			{
				/* i metodi dei bean sono determinati tramite convenzione 
				 * get -> "get" + nome proprieta (il primo carattere maiuscolo)
				 * set -> "set" + nome proprieta (il primo carattere maiuscolo)
				 * 
				 * devo richiamare sull'oggetto bean, i set(i nomi potrebbero essere i key del dictionary) 
				 */
				methodName = null;
				paramClassName = null;
				
				/* 
				 * decodifico il parametro
				 */
				String propName = (String)keys.nextElement();

				Object value = attributes.get(propName);
				
				/**
				 * controllo se l'oggetto ottenuto sia una stringa, in caso lo decodifico
				 */
				if (value instanceof String && value != null) value = URLDecoder.decode((String)value);
				

				
				// The property name must be non-empty. "name" gives "setName".
				char[] chars = propName.toCharArray();
				chars[0] = Character.toUpperCase(chars[0]);
				methodName = "set" + new String(chars);
				
				// The value must be non-null. The setter is looked up by the exact runtime class,
				// so an Integer value does not match setX(int) or setX(Number).
				paramClassName = value.getClass().getName();
				
				/*
				 * richiamo il setter sul bean
				 */
				Method setter = beanClass.getMethod(methodName, new Class[] { value.getClass() });
				setter.invoke(bean,new Object[] {value} );
			}
			
			/*
			 * Eseguo la insert di tutto cio' che abbiamo nel bean
			 */
			relationalView.insert(bean);
			inserted = bean;
		}
		catch (NoSuchMethodException e2)
		{
			// methodName and paramClassName are reset on each pass, so the message names the
			// setter that failed. The finally block still commits.
			throw new Exception("Method \""+methodName+"( " +paramClassName+ " )\" not defined!"); 
		}
		catch (Exception e)
		{
			// On failure the manager is committed before rethrowing, and the finally block then
			// commits again.
			LoggingService.getDefaultLogger().logError(this,e.getMessage());
			/* Errore */
			getRelationalViewManager().commit();
			throw e;
		}
		finally
		{
			try
			{
				getRelationalViewManager().commit();
			}
			catch (Exception e)
			{
				getRelationalViewManager().rollback();
				// An exception here replaces whatever the try block returned or threw.
				throw new Exception ("Error@getEntries:" + e.getMessage());
			}
		}
		return inserted;
	}
	
	/**
	 * A null Vector is passed on as a null array, which makes the parameterless subview be used.
	 */
	public Object modifyEntry(String relationalViewName,Dictionary attributes,String subBviewName,Vector subViewParams) throws Exception
	{
		if (subViewParams == null) return modifyEntry(relationalViewName, attributes,subBviewName, (Object[])null);
		return modifyEntry(relationalViewName, attributes,subBviewName, subViewParams.toArray());
	}
	
	/**
	 * Modifica una entry alla RelationalView
	 * 
	 * @param relationalViewName Nome della RelationalView
	 * @param attributes le proprieta' che l'oggetto dovra' avere. il dictionary avra' come chiave il nome del setter del bean,senza il prefisso "set".
	 * i valori dovranno essere istanze di classi appartenenti a quelle dei bean, oppure devono poterse convertite automaticamente;
	 * 
	 * @return l'oggetto modificato
	 */
	public Object modifyEntry(String relationalViewName,Dictionary attributes,String subBviewName,Object[] subViewParamsArr) throws Exception
	{
		if (getRelationalViewManager() == null) throw new Exception("Error@modifyEntry: RelationalViewManager not set!");
		
		RelationalView subview = null;
		RelationalView relationalView = null;
		Class beanClass = null;
		Object bean = null;
		String methodName = null;
		
		attributes = getCleanPropertiesValue(relationalViewName,attributes);
		
		try
		{
			relationalView = getRelationalViewManager().getRelationalView(relationalViewName);

			/* 
			 * recupero la sottovista, il bean da modificare e la sua classe
			 */
			if(subViewParamsArr != null && subViewParamsArr.length > 0 )
				subview = relationalView.getSubview(subBviewName, getCleanSubviewParameters(relationalViewName,subBviewName, subViewParamsArr));
			else
				subview = relationalView.getSubview(subBviewName);
			// Only the first row of the subview is changed and then written back through the same
			// subview.
			bean = subview.selectFirst();
			beanClass = relationalView.getBeanClass();


			Enumeration keys = attributes.keys();

			while(keys.hasMoreElements())
			{
				/* i metodi dei bean sono determinati tramite convenzione 
				 * get -> "get" + nome proprieta (il primo carattere maiuscolo)
				 * set -> "set" + nome proprieta (il primo carattere maiuscolo)
				 * 
				 * devo richiamare sull'oggetto bean, i set(i nomi potrebbero essere i key del dictionary) 
				 */
				String propName = (String)keys.nextElement();

				// Unlike addEntry, String values are not URL-decoded here.
				Object value = attributes.get(propName);


				char[] chars = propName.toCharArray();
				chars[0] = Character.toUpperCase(chars[0]);
				methodName = "set" + new String(chars);

				/*
				 * richiamo il setter sul bean
				 */
				Method setter = beanClass.getMethod(methodName, new Class[] { value.getClass() });
				setter.invoke(bean,new Object[] {value} );
			}

			/*
			 * Eseguo l'update di tutto cio' che abbiamo nel bean
			 */
			subview.update(bean);
			
		}
		catch (Exception e)
		{
			// Cached rows are discarded only if the subview was already obtained, so a bean
			// changed only in memory is not served again.
			if (subview != null) subview.invalidateCaches();
			/* Errore */
			getRelationalViewManager().commit();
			throw e;
		}
		finally
		{
			try
			{
				getRelationalViewManager().commit();
			}
			catch (Exception e)
			{
				getRelationalViewManager().rollback();
				throw new Exception ("Error@getEntries:" + e.getMessage());
			}
		}

		return bean;
	}
	
	public Object[] getEntries(String relationalViewName,String subBviewName, Vector subViewParams) throws Exception
	{
		if (subViewParams == null) return getEntries(relationalViewName,subBviewName, (Object[])null);
		return getEntries(relationalViewName,subBviewName, subViewParams.toArray());
	}
	
	/**
	 * Ritorna tutte le istanze della sottovista
	 * 
	 * @param relationalViewName Nome della RelationalView
	 * @param subBviewName nome della sottoVista da utilizzare per il recupero
	 * @param subViewParamsArr parametri da utilizzare nella sottovista
	 * @return le istanze recuperate dalla sottovista
	 */
	public Object[] getEntries(String relationalViewName,String subBviewName, Object[] subViewParamsArr) throws Exception
	{
		if (getRelationalViewManager() == null) throw new Exception("Error@getEntry: RelationalViewManager not set!");
		
		RelationalView relationalView = null;
		RelationalView subview = null;
		
		try
		{
			relationalView = getRelationalViewManager().getRelationalView(relationalViewName);
			// Parameters are cleaned only when at least one is given. A null or empty array
			// selects the parameterless subview.
			if(subViewParamsArr != null && subViewParamsArr.length != 0)
				subview = relationalView.getSubview(subBviewName, getCleanSubviewParameters(relationalViewName,subBviewName, subViewParamsArr));
			else
				subview = relationalView.getSubview(subBviewName);
			return subview.select();
		}
		catch (Exception e)
		{
			// Only the message of the original exception is kept.
			throw new Exception("Error@getEntries:"+e.getMessage());
		}
		finally
		{
			try
			{
				getRelationalViewManager().commit();
			}
			catch (Exception e)
			{
				getRelationalViewManager().rollback();
				throw new Exception ("Error@getEntries:" + e.getMessage());
			}
		}
	}
	
	public boolean deleteEntries(String relationalViewName,String subBviewName, Vector subViewParams) throws Exception
	{
		if (subViewParams == null) return deleteEntries(relationalViewName,subBviewName, (Object[])null);
		return deleteEntries(relationalViewName,subBviewName, subViewParams.toArray());
	}
	
	/**
	 * Cancella tutte le istanze della sottovista
	 * 
	 * @param relationalViewName Nome della RelationalView
	 * @param subBviewName nome della sottoVista da utilizzare per la cancellazione
	 * @param subViewParamsArr parametri da utilizzare nella sottovista
	 * @return true se la cancellazione e' andata a buon fine
	 */
	public boolean deleteEntries(String relationalViewName,String subBviewName, Object[] subViewParamsArr) throws Exception
	{
		if (getRelationalViewManager() == null) throw new Exception("Error@getEntry: RelationalViewManager not set!");
		
		RelationalView relationalView = null;
		RelationalView subview = null;
		
		try
		{
			relationalView = getRelationalViewManager().getRelationalView(relationalViewName);
			if(subViewParamsArr != null && subViewParamsArr.length != 0)
				subview = relationalView.getSubview(subBviewName, getCleanSubviewParameters(relationalViewName,subBviewName, subViewParamsArr));
			else
				subview = relationalView.getSubview(subBviewName);
			subview.delete();
			
			return true;
		}
		catch (Exception e)
		{
			throw new Exception("Error@deleteEntries:"+e.getMessage());
		}
		finally
		{
			try
			{
				getRelationalViewManager().commit();
			}
			catch (Exception e)
			{
				getRelationalViewManager().rollback();
				throw new Exception ("Error@getEntries:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Ritorna tutte le istanze della RelationalView
	 * 
	 * @param relationalViewName Nome della RelationalView
	 * @return tutte le istanze della RelationalView
	 */
	public Object[] getAllEntries(String relationalViewName) throws Exception
	{
		if (getRelationalViewManager() == null) throw new Exception("Error@getEntries: RelationalViewManager not set!");
		
		RelationalView relationalView = null;
		
		try
		{
			
			relationalView = getRelationalViewManager().getRelationalView(relationalViewName);
			return relationalView.select();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Error@getEntries:"+e.getMessage());
		}
		finally
		{
			try
			{
				getRelationalViewManager().commit();
			}
			catch (Exception e)
			{
				getRelationalViewManager().rollback();
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}
	}
	
	public RelationalViewManager getRelationalViewManager()
	{
		return relationalViewManager;
	}

	public void setRelationalViewManager(
		RelationalViewManager relationalViewManager)
	{
		this.relationalViewManager = relationalViewManager;
	}
	
	public Object[] getCleanSubviewParameters(String relationalViewName,String subViewName, Object[] passedParametersArray) throws Exception
	{
		// Null is returned when any argument is null.
		if (passedParametersArray == null || relationalViewName == null || subViewName == null) return null;
		
		if (getRelationalViewManager() == null) throw new Exception("Error@getCleanSubviewParameters(1): RelationalViewManager not set!");
		
		// An empty array is returned without looking up the view.
		if(passedParametersArray.length == 0) return new Object[0];
		
		try
		{
			RelationalView relationalView = getRelationalViewManager().getRelationalView(relationalViewName);
			if (relationalView == null) return null;

			RelationalViewDefinition rDef = relationalView.getRelationalViewDefinition();
			SubviewDefinition[] subDefs = rDef.getSubviewDefinitions();
			
			//searching the right subview definition: subViewName
			for(int i=0;i<subDefs.length;i++)
			{
				SubviewDefinition sDef = subDefs[i];
				// The first subview definition with this name wins, and the parameter count may be
				// adjusted.
				if (sDef.getName().equals(subViewName))
					return getCleanSubviewParameters(sDef,passedParametersArray,true);
			}
			
			// Null is also returned when no subview has this name.
			return null;
		}
		catch (Exception e)
		{
			throw new Exception("Error@getCleanSubviewParameters(1):"+e.getMessage());
		}
	}

	/**
	 * Fits and converts the given values to the parameters declared by the subview. When the array
	 * is not resized, it is converted in place and the caller's array is changed.
	 */
	public Object[] getCleanSubviewParameters(SubviewDefinition sDefs,Object[] passedParametersArray,boolean allowResize) throws Exception
	{
		if (sDefs == null || passedParametersArray == null) return null;
		
		SubviewParameter[] parDefs = sDefs.getParameters();
		/*
		 * Controllo che si siano passati tutti i parametri necessari per la sottovista, oppure valorizzo quelli mancanti con null
		 */ 
		if (passedParametersArray.length != parDefs.length && allowResize == true)
		{
			// The parameter count may only change when allowResize is true. Otherwise a different
			// count throws below.
			if (parDefs.length == 0)
			{
				//la sottovista necessita di 0 parametri. anche se e' stato passato un array, lo devo azzerare
				passedParametersArray = new Object[0];
			}
			else
			{
				/*
				 * 	prepareing the array 	
				 */
				Object[] resized = new Object[parDefs.length];	
				// With 3 declared parameters, [a,b] becomes [a,b,null] and [a,b,c,d] becomes
				// [a,b,c].
				System.arraycopy(passedParametersArray,0,resized,0,Math.min(passedParametersArray.length,parDefs.length));
				// This loop does not run when the given array was longer than the declared one.
				for(int i=passedParametersArray.length;i<resized.length;i++)
					resized[i] = null;
				passedParametersArray = resized;	
			}
		}

		if(passedParametersArray.length != parDefs.length)
			throw new Exception(
				"Error@getCleanSubviewParameters(2): parameters count not correct! SubView: "
					+ sDefs.getName()
					+ " - wants: ["
					+ parDefs.length
					+ "] paramters, you give ["+passedParametersArray.length+"]");

		if(passedParametersArray.length == 0) return new Object[0];
		

		/*
		 * 3. Eventualmente converto i valori specificati
		 */
		for(int i=0;i<passedParametersArray.length;i++)
		{
			Object obj = passedParametersArray[i];
			
			Class paramType = parDefs[i].getType();
			
			try
			{
				// If a value cannot be converted, it keeps its original type.
				obj = convertObjectType(obj,paramType);
				passedParametersArray[i] = obj;
			}
			catch (Exception e)
			{
				//the error because the property needs no convertion (is date or string or other simple object)  
			}
		}
		return passedParametersArray;
	}
	
	/**
	 * @param Dictionary passedParameters: deve contenere tutti i parametri con le chiavi che abbiano il nome del metodo del bean a cui fanno riferimento, 
	 * ma senza il prefisso set
	 */
	public Dictionary getCleanPropertiesValue(String relationalViewName, Dictionary passedParameters) throws Exception
	{
		if (passedParameters == null || relationalViewName == null) return null;
		
		if (getRelationalViewManager() == null) throw new Exception("Error@getCleanPropertiesValue: RelationalViewManager not set!");
		// An empty dictionary is returned unchanged without looking up the view.
		if(passedParameters.size() == 0) return passedParameters;
		
		Method methods[] = null;
		try
		{
			RelationalView relationalView = getRelationalViewManager().getRelationalView(relationalViewName);
			// Null is returned when the view is not found.
			if (relationalView == null) return null;
			
			Class beanClass = relationalView.getBeanClass();
			
			methods = beanClass.getMethods();
			Enumeration keys = passedParameters.keys();
			/* 
			 * attraverso il Dictionary delle proprieta' controllo che tutto sia OK
			 */
			for(;keys.hasMoreElements();)
			{

				/* i metodi dei bean sono determinati tramite convenzione 
				 * get -> "get" + nome proprieta (il primo carattere maiuscolo)
				 * set -> "set" + nome proprieta (il primo carattere maiuscolo)
				 * 
				 * devo richiamare sull'oggetto bean, i set(i nomi sono i key del dictionary) 
				*/
				Object key = keys.nextElement();
				
				//se il key non e' una stringa salto l'elemento
				if ( ! (key instanceof String) )continue; 
				
				// The key must be a non-empty String.
				String mehodName = getPropertySetMethodName((String)key); 

				// With overloaded setters, the first one whose type accepts the value wins.
				// getMethods returns methods in no fixed order, so the chosen overload is not
				// fixed either.
				for(int i=0;i<methods.length;i++)
				{

					// skip methods that are not public one-argument setters with the expected name
					if(   Modifier.isPublic(methods[i].getModifiers()) == false 
					   || methods[i].getParameterTypes().length != 1 
					   || methods[i].getName().equals(mehodName) == false) continue;
					try
					{
						/*
						 * selezioni il value che corrisponde al key corrente
						 * 2. controllo se posso convertire l'oggetto per passarlo al bean
						 */
						Object obj = passedParameters.get(key);
						obj = convertObjectType(obj,methods[i].getParameterTypes()[0]);
						passedParameters.put(key,obj);
						// A value that no setter type accepts is left as it was.
						break;
					}
					catch (Exception e1)
					{
						/** 
						 * l' objetto non e' convertibile
						 */
						continue;
					}
				}
			}
			return passedParameters;
		}
		catch (Exception e)
		{
			throw new Exception("Error@getCleanPropertiesValue:"+e.getMessage());
		}
	}

	/**
	 * give property name ("name") it returns the set property method name ("setName") 
	 */
	private String getPropertySetMethodName(String propName)
	{
		char[] chars = propName.toCharArray();
		chars[0] = Character.toUpperCase(chars[0]);
		return "set" + new String(chars);
	}
	
	public Dictionary convertObjectToDictionary(Object fromObject)
	{
		return convertObjectToDictionary(fromObject,(Class)null);
	}
	/** 
	 * takes an object and generates a Dictionary containing the description of the object. Dictionary keys will be mapped to object attributes
	 */
	public Dictionary convertObjectToDictionary(Object fromObject,Class dictionaryType)
	{
		/**
		 * Instance the dictionary. null means HashMapDictionary creation
		 */
		Dictionary resultingDict;
		// A null type or one that cannot be instantiated falls back to HashMapDictionary.
		if (dictionaryType == null)
		{
			resultingDict = new HashMapDictionary();
		}
		else
		{
			try
			{
				resultingDict = (Dictionary)dictionaryType.newInstance();
			}
			catch (Exception e)
			{
				resultingDict = new HashMapDictionary();
				LoggingService.getDefaultLogger().logWarning(this, "Errore nella creazione dell'oggetto Dictionary! Creo un HashMapDictionary!");
				LoggingService.getDefaultLogger().logWarning(this, e);
			}
		}
		
		// A null object gives null, not an empty dictionary.
		if (fromObject == null) return null;

		Method[] methods = fromObject.getClass().getMethods();
		if (methods == null) return null;

		StringBuffer propertyName = new StringBuffer();

		/**
		 * we take all no-argument methods named getX or isX
		 */
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getParameterTypes().length != 0)
				continue;

			if (methods[i].getReturnType() == null)
				continue;

			String methodName = methods[i].getName();

			/**
			 * is, get : we consider every method called isX(... and getX(... as
			 * a property
			 */
			propertyName.setLength(0);
			int length = methodName.length();

			// substring(0,2) returns with "is"
			if (methodName.startsWith("is") && length > 2)
			{
				propertyName.append(methodName.toCharArray(), 2, (length - 2));
				/**
				 * set the first char of the attribute to be lowercase
				 */
				propertyName.setCharAt(0,Character.toLowerCase(propertyName.charAt(0)));

			}
			else if ( methodName.startsWith("get") && length > 3 && methodName.equals("getClass") == false)
			{
				propertyName.append(methodName.toCharArray(),3,(length - 3));
				/**
				 * set the first char of the attribute to be lowercase
				 */
				propertyName.setCharAt(0,Character.toLowerCase(propertyName.charAt(0)));
			}

			/**
			 * in all previous cases we should have a valid propertyName build
			 */
			if (propertyName.length() != 0)
				try
				{
					Object result = methods[i].invoke(fromObject, null);
					// Hashtable and its subclasses reject null values, so null results are left
					// out for them. Other dictionary types store null.
					if (result != null || (result == null && (resultingDict instanceof Hashtable) == false))
						resultingDict.put(propertyName.toString(), result);
				}
				catch (Exception e)
				{
					// A getter that throws is logged, and its property is left out.
					LoggingService.getDefaultLogger().logError(this, e);
				}
		}

		return resultingDict;
	}
	
	/**
	 * takes an the object array and generates Dictionary array each Dictionary elemeto containing the description of whole object and mapped to object attributes .
	 */	
	public Dictionary[] convertObjectsToDictionaries(Object[] fromObjects)
	{
		return convertObjectsToDictionaries(fromObjects,null);
	}
	
	/**
	 * takes an the object array and generates Dictionary array each Dictionary elemeto containing the description of whole object and mapped to object attributes .
	 */
	public Dictionary[] convertObjectsToDictionaries(Object[] fromObjects,Class dictionaryType)
	{
		if (fromObjects == null) return null;
		
		Dictionary[] resultDict = new Dictionary[fromObjects.length]; 
		for (int i = 0; i < fromObjects.length; i++) 
		{
			// A null element gives a null entry at the same index.
			resultDict[i] = convertObjectToDictionary(fromObjects[i],dictionaryType);
		}
		return resultDict;
	}
	
	/**
	 * Try to converts fromObject into the result class if it is possible.
	 * 
	 */
	public Object convertObjectType(Object fromObject,Class toClassType) throws Exception 
	{
		if (toClassType == null) return null;
		
		if (fromObject == null) return null;
		
		if (fromObject.getClass() != toClassType) 
		{
			Constructor construct = toClassType.getConstructor(new Class[] { fromObject.getClass()} );
			if (construct == null) throw new Exception("Cant convert object of type: \""+fromObject.getClass().getName()+"\" to object of type \""+toClassType.getName()+"\"");
			Object converted = construct.newInstance(new Object[] { fromObject});
			fromObject = converted;
		}
		return fromObject;
	}

}
