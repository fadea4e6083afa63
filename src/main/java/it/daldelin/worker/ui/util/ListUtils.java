/*
 * Helpers that return the first element of a list, or the first one a predicate accepts.
 */
package it.daldelin.worker.ui.util;

import com.android.internal.util.Predicate;

import java.util.List;

public class ListUtils<T> {

    /**
     * A null or empty list gives null; a list may also hold null, so a null result does not prove
     * the list was empty.
     */
    public T first(List<T> source) {
        T firstItem = null;
        if (source != null && !source.isEmpty()) {
            firstItem = source.get(0);
        }
        return firstItem;
    }

    /**
     * A null predicate falls back to element 0; if no element matches, null is returned.
     */
    public T first(List<T> source, Predicate<T> predicate) {
        T firstItem = null;
        if (source != null && !source.isEmpty()) {
            if (predicate != null) {
                for (T item : source) {
                    if (predicate.apply(item)) {
                        return item;
                    }
                }
            } else {
                return source.get(0);
            }
        }
        return firstItem;
    }


}
