/*
 * Declares how callers invoke a named method on a remote component, either on every peer or on a
 * chosen set of peers.
 */
package it.milevo.net.icomm;

public interface IComm {
	public void broadcast(String remoteObjectId, String methodName,
			Object[] args) throws Exception;

	public void multicast(String[] remoteIds, String remoteObjectId,
			String methodName, Object[] args) throws Exception;
}
