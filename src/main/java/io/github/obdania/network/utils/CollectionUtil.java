/*
 * Makes address lists removable: a fixed-size list from Arrays.asList is copied into an ArrayList,
 * and any other list is returned unchanged.
 */
package io.github.obdania.network.utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

    public static <T> ArrayList<T> convertArraysListDirect(List<T> list) {
        if (list == null) {
            return new ArrayList<T>(0);
        }
        int size = list.size();
        ArrayList<T> result = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    public static boolean isArraysArrayList(List<?> list) {
        // Arrays.asList returns this JDK-internal class, whose remove throws
        // UnsupportedOperationException; matching by name avoids referencing the private type.
        return "java.util.Arrays$ArrayList".equals(list.getClass().getName());
    }

    public static List<InetAddress> toRemovableList(List<InetAddress> list) {
        if (list.size() == 0) {
            return list;
        }

        if (!isArraysArrayList(list)) {
            return list;
        }

        return convertArraysListDirect(list);
    }
}
