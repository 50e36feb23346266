package it.milevo.app.charting.application;

/**
 * 
 * Interface of all commanders accepted by the commander's 
 * virtual machine.
 */
public interface Commander {
	/**
	 * The arguments object is passed through unchanged to the commander.
	 */
	void execute(Object arguments);
}
