/*
 * Queues commanders and their arguments in two parallel queues that addCommanderFrame fills
 * together. The n-th commander matches the n-th argument only while each commander read is
 * followed by one argument read.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.util.Queue;

public class CommanderStackFrame
{
	private Queue commanders = new Queue();
	private Queue arguments= new Queue();
    
	public synchronized void addCommanderFrame(Commander commander, Object arg)
	{
		commanders.enqueue(commander);
		arguments.enqueue(arg);
	}
	
	public synchronized Commander getNextCommader()
	{
		return (Commander)commanders.dequeue();
	}
	
	public synchronized Object getNextArgument()
	{
		return arguments.dequeue();
	}

}
