// Stand-in for the bank's Oracle AQ queues, which the project's QueueDataProvider reads through a DataProvider that
// DataProviderQueueBean configures (its queue is cfg[5]). The database stand-in's procedures enqueue each change as
// text under a subject; every started provider of that queue hands it, on its own delivery thread, to the callbacks
// subscribed to the subject, or registered under the subject's name and a suffix (TsCalcHome's "TSCALC.<time>").
// TsCalcHome takes the provider as a component (queue set, never started): it delivers from its creation.
package bankdb;

import it.milevo.dataprovider.DataCallback;
import it.milevo.dataprovider.DataProvider;
import it.milevo.dataprovider.Datum;
import it.milevo.dataprovider.ExceptionCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BankQueueProvider implements DataProvider {

	private static final List<BankQueueProvider> started = new CopyOnWriteArrayList<BankQueueProvider>();

	private String queue;
	private final Map<String, List<DataCallback>> callbacks = new ConcurrentHashMap<String, List<DataCallback>>();
	private final Map<String, Datum> last = new ConcurrentHashMap<String, Datum>();
	private ExecutorService delivery;

	public BankQueueProvider() {
		this(new Object[0]);
		start();
	}

	public void setQueue(String pQueue) {
		queue = pQueue;
	}

	public BankQueueProvider(Object[] pConfiguration) {
		queue = pConfiguration.length > 5 && pConfiguration[5] != null ? pConfiguration[5].toString() : "";
	}

	/** Enqueues a message of subject on the queue: the providers of the queue deliver it. */
	public static void enqueue(String pQueue, String pSubject, String pValue) {
		Datum datum = new Datum(pSubject, pValue);
		for (BankQueueProvider provider : started)
			if (provider.queue.equals(pQueue))
				provider.deliver(datum);
	}

	private synchronized void deliver(Datum pDatum) {
		last.put(pDatum.getSubject(), pDatum);
		if (delivery != null)
			for (Map.Entry<String, List<DataCallback>> subscribed : callbacks.entrySet())
				if (subscribed.getKey().equals(pDatum.getSubject()) || subscribed.getKey().startsWith(pDatum.getSubject() + "."))
					for (DataCallback callback : subscribed.getValue())
						delivery.execute(() -> callback.onData(pDatum));
	}

	public synchronized void start() {
		if (delivery == null) {
			delivery = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "BankQueueProvider " + queue);
				t.setDaemon(true);
				return t;
			});
			started.add(this);
		}
	}

	public synchronized void stop() {
		started.remove(this);
		if (delivery != null)
			delivery.shutdown();
		delivery = null;
	}

	public void subscribe(String pSubject, String[] pFields, DataCallback pCallback) {
		List<DataCallback> subscribed = callbacks.computeIfAbsent(pSubject, s -> new CopyOnWriteArrayList<DataCallback>());
		if (!subscribed.contains(pCallback))
			subscribed.add(pCallback);
	}

	public void unsubscribe(String pSubject, DataCallback pCallback) {
		List<DataCallback> subscribed = callbacks.get(pSubject);
		if (subscribed != null)
			subscribed.remove(pCallback);
	}

	public Datum getData(String pSubject) {
		return last.get(pSubject);
	}

	public void setExceptionCallback(ExceptionCallback pCallback) {
	}

	public void setLogDebug(boolean pLogDebug) {
	}
}
