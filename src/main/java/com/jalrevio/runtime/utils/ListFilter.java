/*
 * Returns a new list holding, in their original order, the elements for which the predicate is
 * true; a null list gives an empty list, and the input list is not modified.
 */
package com.jalrevio.runtime.utils;

import java.util.ArrayList;
import java.util.List;

public class ListFilter {

    @SuppressWarnings("ALL")
    public static <T> List<T> filter(List<T> list, Predicate<T> p) {
        List<T> ts = new ArrayList<>(list == null ? 0 : list.size());
        if (list != null) {
            for (T t : list) {
                if (p.test(t)) {
                    ts.add(t);
                }
            }
        }
        return ts;
    }
    
    public interface Predicate<T> {
        boolean test(T t);
    }
}
