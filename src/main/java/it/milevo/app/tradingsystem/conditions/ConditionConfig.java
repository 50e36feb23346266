/*
 * Holds a condition's static setup: the true-once-true-always flag and a Dictionary of properties
 * such as instrumentIds or delta. The dictionary is returned as the same object, so
 * DynamicStopCondition.getConfig adds delta to it in place.
 */
package it.milevo.app.tradingsystem.conditions;

import java.util.Dictionary;

public class ConditionConfig {

	protected boolean trueOnceTrueAlways;
	
	protected Dictionary properties;
	
	protected ConditionConfig() {

	}
	
	public ConditionConfig(boolean trueOnceTrueAlways, Dictionary properties) {

		this.properties = properties;
		this.trueOnceTrueAlways = trueOnceTrueAlways;
		
	}

	public boolean isTrueOnceTrueAlways() {
		return trueOnceTrueAlways;
	}
	
	public Dictionary getProperties() {
		return properties;
	}

	/**
     * @returns a string representation of the object.
     */
    public String toString() {
        return "[trueOnceTrueAlways:" + trueOnceTrueAlways +"][props:" +properties +"]";
	}
}
