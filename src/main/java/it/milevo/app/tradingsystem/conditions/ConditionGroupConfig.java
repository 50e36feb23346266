/*
 * Extends the condition config with the group's AND/OR choice and forex flag, as built by
 * ConditionGroup.getConfig.
 */
package it.milevo.app.tradingsystem.conditions;

import java.util.Dictionary;

public class ConditionGroupConfig extends ConditionConfig {

	boolean ANDGroup;
	boolean forex;

	public ConditionGroupConfig(boolean trueOnceTrueAlways, Dictionary properties, boolean ANDGroup, boolean forex) {
		
		super(trueOnceTrueAlways, properties);
		this.ANDGroup = ANDGroup;
		this.forex = forex;
	}

	public boolean isANDGroup() {
		return ANDGroup;
	}

	public boolean isForex() {
		return forex;
	}

}
