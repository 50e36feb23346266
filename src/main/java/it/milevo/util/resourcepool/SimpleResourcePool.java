/*
 * Fixed-size object pool over a circular array. checkOut advances freeIndex and fills empty slots
 * lazily with newInstance(), while checkIn writes each returned object into the next slot at
 * backToHomeIndex, so both indices travel round the array in step. Both run under the lock on
 * dummyObject and use the checked flag of ResourceObject to tell a free slot from a busy one. A
 * size set with setNewMaxPoolSize takes effect only when resetResourcePool discards all slots and
 * rebuilds the array.
 */
package it.milevo.util.resourcepool;

/**
 * SimpleResourcePool object pooling mechanism, based on a circular array of
 * resource objects.
 */
public abstract class SimpleResourcePool {

	/**
	 * Maximum pool size
	 */
	protected int maxPoolSize = 5;

	/**
	 * Requested size; only resetResourcePool copies it into maxPoolSize and uses it for the new
	 * array.
	 */
	protected int newMaxPoolSize = maxPoolSize;

	/**
	 * Index of the last slot of pool that was checked out
	 */
	int freeIndex = -1;

	/**
	 * pool array
	 */
	ResourceObject[] pool;

	// Index of the last slot of pool an object was checked back into
	int backToHomeIndex = -1;

	/**
	 * Read by resetResourcePool: when true, each pooled object gets kill() before its slot is
	 * cleared.
	 */
	boolean killBeforeReset;

	/**
	 * Lock shared by checkIn and checkOut, so index moves and slot writes happen together.
	 */
	Object dummyObject = new Object();

	public SimpleResourcePool() {
		// Default pool has 1000 slots and kills objects on reset.
		this(1000, true);
	}

	/**
	 * @param maxPoolSize
	 *            maximum size of the pool
	 * @param killBeforeReset
	 *            <code>true</code> if the {@link ResourceObject#kill()} method should be called
	 *            on an object before it actually gets removed from the pool
	 */
	public SimpleResourcePool(int maxPoolSize, boolean killBeforeReset) {
		this.maxPoolSize = maxPoolSize;
		this.newMaxPoolSize = maxPoolSize;
		this.pool = new ResourceObject[maxPoolSize];
		this.killBeforeReset = killBeforeReset;
	}

	/**
	 * Creates a new resource object to be stored in the pool.
	 */
	protected abstract ResourceObject newInstance();

	public void setNewMaxPoolSize(int max) throws Exception {
		this.newMaxPoolSize = max;
	}

	public int getNewMaxPoolSize() {
		return this.newMaxPoolSize;
	}

	public int getCurrentMaxPoolSize() {
		return this.maxPoolSize;
	}

	public void resetResourcePool() throws Exception {
		if (pool != null) {
			for (int i = 0; i < pool.length; i++) {
				if (pool[i] != null) {
					if (killBeforeReset) {
						pool[i].kill();
					}
					pool[i].checked = false;
					pool[i] = null;
				}
			}
		}
		// Indices go back to -1 so the next checkOut starts at slot 0 of the fresh array.
		this.maxPoolSize = newMaxPoolSize;
		this.pool = new ResourceObject[maxPoolSize];
		this.freeIndex = -1;
		this.backToHomeIndex = -1;
	}

	/**
	 * Resets a checked out object and puts it back into the pool.
	 * 
	 */
	public void checkIn(ResourceObject resourceObject) throws Exception {
		if (!resourceObject.checked) {
			throw new Exception("Object not checked out!");
		}

		synchronized (dummyObject) {
			resourceObject.reset();
			// Wraps at maxPoolSize: with 3 slots the index runs 0, 1, 2, 0 and so on.
			backToHomeIndex++;
			if (backToHomeIndex == maxPoolSize) {
				backToHomeIndex = 0;
			}
			resourceObject.checked = false;
			pool[backToHomeIndex] = resourceObject;
		}
	}

	/**
	 * Returns an available resource object of the pool, creating it if needed.
	 * 
	 */
	public ResourceObject checkOut() throws Exception {
		synchronized (dummyObject) {
			freeIndex++;
			if (freeIndex < maxPoolSize) {
				if (pool[freeIndex] == null) {
					try {
						pool[freeIndex] = newInstance();
					} catch (Exception e) {
						// Undo the advance so a failed creation leaves the same slot to be tried
						// on the next call.
						freeIndex--;
						throw e;
					}
				} else if (pool[freeIndex].checked) {
					// The slot ahead is still out, so the pool is exhausted; the index is restored
					// so the next call retries the same slot.
					freeIndex--;
					throw new Exception("No available resource [A]!");
				}
				pool[freeIndex].checked = true;
				return pool[freeIndex];
			} else {
				// Past the end, wrap to slot 0. With 3 slots and objects 0, 1 and 2 all out, a
				// fourth call lands here, throws and sets freeIndex back to 2. After one check-in
				// refills slot 0, the same call returns that object and freeIndex becomes 0.
				if (pool[0].checked) {
					freeIndex = maxPoolSize - 1;
					throw new Exception("No available resource [B]!");
				} else {
					freeIndex = 0;
					pool[0].checked = true;
					return pool[0];
				}
			}
		}
	}
}
