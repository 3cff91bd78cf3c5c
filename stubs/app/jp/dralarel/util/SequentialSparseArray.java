/*
 * Stand-in for the maker's jp.dralarel.util.SequentialSparseArray (library not available): a
 * SparseArray whose keys are the insertion order.
 */
package jp.dralarel.util;

import android.util.SparseArray;

public class SequentialSparseArray<E> extends SparseArray<E> {

    /** Appends value at the next index. */
    public void add(E value) {
        append(size(), value);
    }
}
