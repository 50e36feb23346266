/*
 * Runs a loop that takes the next commander and argument from its stack frame and executes the
 * commander on that argument.
 */
package it.milevo.app.charting.application;

public class CommanderVirtualMachine implements Runnable{
	private CommanderStackFrame stackFrame = new CommanderStackFrame();
	private Thread engine = new Thread(this);
	private boolean isOn;
	
	
	public void run() {
		executeCommmander();
	}
	
	private void executeCommmander(){
		while(true){
			Commander cmd = stackFrame.getNextCommader();
			Object arg = stackFrame.getNextArgument();
			// A pair in which either side is null is skipped, and the loop goes on without
			// pausing.
			if(cmd != null && arg != null)
				cmd.execute(arg);
		}
	}
	
}
