/*
 * Prints the JVM's thread-group tree, starting from the root group or a given group, to a stream
 * or to a String. Each group prints as a header with its subgroup and thread counts, optionally
 * followed by one line per thread with priority, alive, daemon and interrupted flags. Indentation
 * grows by four spaces per level of recursion.
 */
package it.milevo.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class ThreadsUtil {
	public static String[] threadsTree(ThreadGroup thGroup){
		return null;
	
	}
	public static ThreadGroup[] getSubGroups(ThreadGroup thGroup) {
		int count = thGroup.activeGroupCount();
		// activeGroupCount is only an estimate and enumerate silently drops entries that do not
		// fit, so the array gets 200 slots, or twice the estimate above 100. For example, 30
		// groups get 200 slots, and the result is then trimmed to the count enumerate reports.
		count = count > 100 ? count*2 : 200;
		ThreadGroup thGrps[] = new ThreadGroup[count];
		count = thGroup.enumerate(thGrps, false);
		ThreadGroup result[] = new ThreadGroup[count];
		System.arraycopy(thGrps, 0, result, 0, count);
		return result;
	}
	public static Thread[] getSubThreads(ThreadGroup thGroup) {
		int count = thGroup.activeCount();
		count = count > 100 ? count*2 : 200;
		Thread ths[] = new Thread[count];
		count = thGroup.enumerate(ths, false);
		Thread result[] = new Thread[count];
		System.arraycopy(ths, 0, result, 0, count);
		return result;	
	}
	public static ThreadGroup getRootThreadGroup() {
		ThreadGroup thGr = Thread.currentThread().getThreadGroup();
		// The root is the only group without a parent.
		while (thGr.getParent() != null) {
			thGr = thGr.getParent();
		}
		return thGr;		
	}
	
	public static String getList(boolean onlyGroups) {
		ByteArrayOutputStream bOs = new ByteArrayOutputStream();
		list(getRootThreadGroup(), bOs, onlyGroups);
		return bOs.toString();
	}
	public static String getList(ThreadGroup thgr, boolean onlyGroups) {
		ByteArrayOutputStream bOs = new ByteArrayOutputStream();
		list(thgr, bOs, onlyGroups);
		return bOs.toString();
	}
	
	public static void listAll() {
		list(getRootThreadGroup(), System.out, 0, false);	
	}
	
	public static void list(ThreadGroup thgr, boolean onlyGroups) {
		list(thgr, System.out, 0, onlyGroups);	
	}
	public static void list(ThreadGroup thgr, OutputStream out, boolean onlyGroups) {
		PrintStream outPs;
		// Wraps other streams so the printing overloads can use print and println.
		if (out instanceof PrintStream) outPs = (PrintStream) out;
		else outPs = new PrintStream(out);				
		list(thgr, outPs, 0, onlyGroups);	
	}
	public static void list(ThreadGroup thgr, PrintStream out, int indent, boolean onlyGroups) {
		list(thgr, out, indent, onlyGroups, false);
	}
	public static void list(ThreadGroup thgr, PrintStream out, int indent, boolean onlyGroups, boolean onlyThreadNames) {
		int i;
		ThreadGroup groupsSnapshot[];
		// Snapshots are taken while holding this group's monitor, but the recursion below runs
		// after it is released, so only one group is locked at a time.
		synchronized(thgr) {
			int j;
			groupsSnapshot = getSubGroups(thgr);
			Thread[] threads = getSubThreads(thgr);
			for (j = 0; j < indent; j++) out.print(" ");
			// The header reads like name[Tg#:2-Th#:5], giving the number of direct subgroups and
			// threads.
			out.println(thgr + "[Tg#:" + groupsSnapshot.length + "-Th#:" + threads.length + "]");
			indent+=4;
			if(!onlyGroups) {
				for (i = 0; i < threads.length; i++) {
					for (j = 0; j < indent; j++) out.print(" ");
					if (onlyThreadNames) out.println(threads[i]);
					else {
						out.println(threads[i] +" =>" +
								"[Priority:" + threads[i].getPriority() +
								"][Alive:" + threads[i].isAlive() +
								"][Daemon:" + threads[i].isDaemon() +
								"][Interrupted:" + threads[i].isInterrupted() + "]");
					}
				}
			}
		}

		for (i = 0; i < groupsSnapshot.length; i++) {
			// Recursive Call
			list(groupsSnapshot[i], out, indent, onlyGroups);
		}
	}
	/**
	 * Prints groups only, then the platform's own ThreadGroup.list output for comparison.
	 */
	public static void main(String[] args) {
		ThreadsUtil.list(ThreadsUtil.getRootThreadGroup(), true);
		System.out.println("================");
		System.out.println("================");
		System.out.println("================");
		ThreadsUtil.getRootThreadGroup().list();
	}
}
