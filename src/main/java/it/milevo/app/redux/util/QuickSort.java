/*
 * Sorts the inclusive range i..j in place by recursive quicksort, using SortAlgorithm's swap and
 * do_compare.
 */
package it.milevo.app.redux.util;

public class QuickSort extends SortAlgorithm {

    void sort(int i, int j) {
        if(i >= j) return;
        swap(i, (i + j) / 2);
        int k = i;
        for(int l = i + 1; l <= j; l++)
        {
            // Each l for which do_compare(pivot at i, l) is positive moves into the block after i,
            // and k marks that block's end.
            if(do_compare(i, l) > 0L)
            {
                k++;
                swap(k, l);
            }
        }

        swap(i, k);
        sort(i, k - 1);
        sort(k + 1, j);
    }
}
