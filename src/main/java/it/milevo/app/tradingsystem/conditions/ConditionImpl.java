/*
 * Base behaviour shared by the conditions here. calculate filters ticks by instrument, applies the
 * true-once-true-always latch, and stores the result of calculate_0 in lastCalc. getCurrentState
 * saves the last result plus properties and a fields dictionary that subclasses fill.
 * setCurrentState writes those fields back by reflection, converting string values to the field
 * types. Subclasses supply calculate_0 and may extend the state and config methods.
 */
package it.milevo.app.tradingsystem.conditions;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Field;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ConditionImpl implements Condition {

	boolean trueOnceTrueAlways;
	/**
	 * Result of the last evaluation; isTrue reports it and the latch checks it.
	 */
	boolean lastCalc = false;
	String[] instrumentIds;
	String instrumentIdsRep;
	String lastTrueInfos;
	
	ConditionContext context; // the context we currently live in
	
	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#isValid()
	 */
	public boolean isValid() {
			return true;
	}
	
	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#isTrue()
	 */
	public boolean isTrue() {
		return lastCalc;
	}
	
	public void setTrueOnceTrueAlways(boolean trueOnceTrueAlways) {
		this.trueOnceTrueAlways = trueOnceTrueAlways;
	}

	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#isTrueOnceTrueAlways()
	 */
	public boolean isTrueOnceTrueAlways() {
		return trueOnceTrueAlways;
	}

	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#calculate()
	 */
	public boolean calculate() {
		// Once latched true, calculate_0 is not called again, so subclass state stops changing.
		if(trueOnceTrueAlways && lastCalc) return true;
		lastCalc = calculate_0();
		return lastCalc;
	}

	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#calculate(java.lang.String, long, double, long, double, double)
	 */
	public boolean calculate(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice) {
		// A tick for an instrument not listed returns false without updating lastCalc, e.g. ids
		// {A,B} and tick C leave i at 2, equal to the length. Null ids or a null instrumentId skip
		// the filter.
		if(instrumentIds != null && instrumentId!=null) {
			int i =0;
			for(i=0; i<instrumentIds.length; i++) {
				if(instrumentIds[i] !=null && instrumentIds[i].equals(instrumentId))
					break;
			}
			if(i==instrumentIds.length) return false;
		}

		if(trueOnceTrueAlways && lastCalc) return true;
		lastCalc = calculate_0(instrumentId, date, price, volume, bidPrice, askPrice);
		// lastTrueInfos records only the latest tick that made the condition true and is kept
		// through later false results.
		if(lastCalc) {
			lastTrueInfos = "[instId:"+instrumentId+"]" +
			"[date:"+date+"]" +
			"[price:"+price+"]" +
			"[bidPrice:"+bidPrice+"]" +
			"[askPrice:"+askPrice+"]";
		}
		return lastCalc;
		
	}
	
	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#checkConsistency()
	 */
	public void checkConsistency() throws IWException {
	}
	
    /**
     * @returns a string representation of the object.
     */
    public String toString(String prepend) {
	    return prepend!=null?prepend+toString():toString();
    }

	/**
	 * @see it.milevo.app.tradingsystem.conditions.Condition#getInstrumentIds()
	 */
	public String[] getInstrumentIds() {
		return instrumentIds;
	}

	public void setInstrumentIds(String[] instrumentIds) {
		this.instrumentIds = instrumentIds;
		instrumentIdsRep = null;
		if(instrumentIds == null) return;
		// Null entries are skipped, so {A,null,B} gives A,B and an array of only nulls leaves
		// instrumentIdsRep null.
		for(int i=0; i<instrumentIds.length; i++) {
			if(instrumentIds[i] == null) continue;
			if(instrumentIdsRep != null) instrumentIdsRep += ","; else instrumentIdsRep="";
			
			instrumentIdsRep += instrumentIds[i];
		}
	}


	Class[] dummyClazz = { Object.class };
	public void setCurrentState(ConditionState status) throws IWException {
		
		if(status == null) return;
		
		lastCalc = status.value;
				
		if(status.getFields() != null) {
			
			Enumeration en = status.getFields().keys();
			String name;
			while(en.hasMoreElements()) {
				name = (String)en.nextElement();

				/*
				 * Here we read the reflective info, about the field
				 */
				Object value = status.getFields().get(name);
				Class clazz;
				Field field;
				
				try {
					// Names are looked up with getDeclaredField on the runtime class, so only
					// fields declared in the concrete subclass can be restored; an unknown name
					// throws IWException 111000.
					field = this.getClass().getDeclaredField(name);
				} catch(Exception e) {
					LoggingService.getDefaultLogger().logError(this, "Problem while loading: " + name);
					LoggingService.getDefaultLogger().logError(this, e);
					throw new IWException("Problem while loading: " + name, 111000, e);
				}
				
				clazz = field.getType();
				
				/*
				 * We try to sweeten things here, by accessing fields without accessor
				 */
				try {
					// Making the field accessible lets non-public fields be written; a
					// SecurityException is only logged and the write is still tried.
					if(!field.isAccessible()) {
						field.setAccessible(true);
					}
				} catch(SecurityException se) {
					LoggingService.getDefaultLogger().logError(this, "Security problem while loading: " + name);
					LoggingService.getDefaultLogger().logError(this, se);
				}
				
				/*
				 * Convert the value to the type of the field, if needed
				 */
				if(clazz.isArray()) {
					// Array fields accept a value of the array type, or its string form converted
					// by convArrayObject with a comma separator.
					if(!clazz.isAssignableFrom(value.getClass())) {
						if(value instanceof String) 
							value = XmlConditionsTools.convArrayObject((String)value, clazz, ",");
						else
							value = XmlConditionsTools.convArrayObject(value.toString(), clazz, ",");
					}
				} else {
					// Primitive types are mapped to wrapper classes so the isAssignableFrom check
					// can accept boxed values; e.g. the string 100.5 for a double field fails it
					// and goes to convObject with Double.
					if(clazz.isPrimitive()) {
						if(clazz == boolean.class)
							clazz = Boolean.class;
						else if(clazz == double.class)
							clazz = Double.class;
						else if(clazz == short.class)
							clazz = short.class;
						else if(clazz == long.class)
							clazz = Long.class;
						else if(clazz == int.class)
							clazz = Integer.class;
						else if(clazz == char.class)
							clazz = Character.class;
						else if(clazz == byte.class)
							clazz = Byte.class;
					}
					
					if(!clazz.isAssignableFrom(value.getClass())) {
						if(value instanceof String) 
							value = XmlConditionsTools.convObject((String)value, clazz);
						else
							value = XmlConditionsTools.convObject(value.toString(), clazz);
					}
				}
				
				/*
				 * Here we write the values
				 */
				try {
					// field.set unboxes wrappers into primitive fields; any failure is logged and
					// rethrown as IWException 111000.
					field.set(this, value);
				} catch(Exception e) {
					LoggingService.getDefaultLogger().logError(this, e);
					throw new IWException("Problem while loading: "+name, 111000, e);
				}
			}
		}

		/* 
		 * Then the properties
		 */
		XmlConditionsTools.fillProperties(status.getProperties(), this);

	
	}

	public ConditionConfig getConfig() 
	{
		Dictionary dict = new Hashtable();
		
		if(this.instrumentIds != null) dict.put("instrumentIds", instrumentIds);
		
		ConditionConfig conf=new ConditionConfig(trueOnceTrueAlways,dict);
		return conf;
	}

	public ConditionState getCurrentState() 
	{
		Dictionary dict = new Hashtable();
		if(this.lastTrueInfos!=null) dict.put("lastTrueInfos", lastTrueInfos);
		// The fields dictionary starts empty for subclasses to fill; properties carries
		// lastTrueInfos only once the condition has been true.
		return new ConditionState(lastCalc,dict,new Hashtable());
	}
	
	public void setLastTrueInfos(String lastTrueInfos) {
		this.lastTrueInfos = lastTrueInfos;
	}
	
	public String getLastTrueInfos() {
		return lastTrueInfos;
	}
	
	public String getDebugInfos() {
		return "toString(): " + toString();
	}
	
	protected abstract boolean calculate_0(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice);

	protected boolean calculate_0() {
		// Without new data a leaf condition repeats its last result.
		return isTrue(); // by default we expect the same value
	}

	public void setContext(ConditionContext context) {
		this.context = context;
	}

	public ConditionContext getContext() {
		return context;
	}
	
	public void init() {
	}
	
	public void destroy() {
	}
	
}
