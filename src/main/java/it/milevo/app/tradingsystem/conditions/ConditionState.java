/*
 * Snapshot of a condition: the last boolean result, a properties dictionary and a fields
 * dictionary. ConditionImpl.getCurrentState builds it; setCurrentState restores lastCalc from
 * value, writes each fields entry by reflection and hands properties on.
 */
package it.milevo.app.tradingsystem.conditions;

import java.util.Dictionary;

public class ConditionState {

	protected boolean value;
	
	protected Dictionary properties;
	protected Dictionary fields;
	
	protected ConditionState() {
		
	}
	
	public ConditionState(boolean value, Dictionary properties, Dictionary fields) {

		this.properties = properties;
		this.fields = fields;
		this.value = value;
		
	}

	public boolean isTrue() {
		return value;
	}


	public Dictionary getProperties() {
		return properties;
	}

	public Dictionary getFields() {
		return fields;
	}


	/**
     * @returns a string representation of the object.
     */
    public String toString() {
        return "[value:" + value + "][props:" + properties + "][fields:" + fields + "]";
	}

}
