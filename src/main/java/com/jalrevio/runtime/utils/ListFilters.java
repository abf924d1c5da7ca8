/*
 * Returns a new list of the elements that pass a predicate, in their original order, without
 * changing the input list. A null list yields an empty list and the predicate is never called.
 */
package com.jalrevio.runtime.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List 过滤
 */
public class ListFilters {
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        final List<T> results = new ArrayList<>(list == null ? 0 : list.size());
        if (list == null) {
            return results;
        }
        for (T current : list) {
            if (predicate.test(current)) {
                results.add(current);
            }
        }
        return results;
    }

    public interface Predicate<T> {
        /**
         * 判断元素是否保留
         */
        boolean test(T t);
    }
}
