/*
 * Sorts by index: sort(...) stores the keys, the comparer and idx in fields and then calls the
 * subclass's sort(lo, hi), which reorders only idx through swap and do_compare.
 */
package it.milevo.app.redux.util;

/**
 * Base degli algoritmi di ordinamento per indici: le chiavi restano al loro posto e idx riceve
 * la permutazione ordinata (keys[idx[0]] e' la chiave minore secondo il Sortable).
 */
public abstract class SortAlgorithm {

	protected Object[] keys;

	protected Sortable comparer;

	protected int[] idx;

	/**
	 * Ordina in modo crescente le chiavi di posto da lo a hi compresi; idx (lungo almeno n) e'
	 * prima riempito con 0..n-1 e alla fine contiene gli indici delle chiavi in ordine.
	 */
	public void sort(Object[] keys, int lo, int hi, int n, Sortable comparer, int[] idx) {
		this.keys = keys;
		this.comparer = comparer;
		this.idx = idx;
		// Positions outside lo..hi keep their own index; keys {"c","a","b"} sorted alphabetically
		// over 0..2 give idx {1,2,0}.
		for (int i = 0; i < n; i++)
			idx[i] = i;
		sort(lo, hi);
	}

	abstract void sort(int lo, int hi);

	/** Scambia le posizioni i e j della permutazione. */
	void swap(int i, int j) {
		int t = idx[i];
		idx[i] = idx[j];
		idx[j] = t;
	}

	/** Confronta le chiavi alle posizioni i e j della permutazione. */
	long do_compare(int i, int j) {
		return comparer.compare(keys[idx[i]], keys[idx[j]]);
	}
}
