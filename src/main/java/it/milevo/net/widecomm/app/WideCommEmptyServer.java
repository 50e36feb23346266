/*
 * Keeps the configuration behaviour of WideCommDynamoHttpServer but discards all queued data. All
 * three enqueue overloads and both lazy-enqueuer calls return at once without storing or passing
 * on anything.
 */
package it.milevo.net.widecomm.app;

import it.milevo.util.Enqueuer;
import it.milevo.util.LazyEnqueuer;

public class WideCommEmptyServer extends WideCommDynamoHttpServer {
	public WideCommEmptyServer() {
		super();
	}

	/**
	 * Callers get no error and no record of the data; the call returns normally.
	 */
	@Override
	public void enqueue(int hubKey, Object data) throws Exception {
		return;
	}

	@Override
	public void enqueue(int hubKey, String comment, Object data) throws Exception {
		return;
	}

	@Override
	public void enqueue(Enqueuer enqueuer, int hubKey, String comment, Object data) throws Exception {
		return;
	}

	@Override
	public void addLazyEnqueuer(LazyEnqueuer lazyEnqueuer) throws Exception
	{
		return;
	}

	@Override
	public void removeLazyEnqueuer(LazyEnqueuer lazyEnqueuer) throws Exception
	{
		return;
	}

}
