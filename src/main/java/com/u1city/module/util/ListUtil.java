/*
 * Treats null lists as empty, and returns fresh modifiable lists where null or an array is given.
 */
package com.u1city.module.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** The list itself, or a new empty one for null. */
    public static <T> List<T> ensureList(List<T> list) {
        // The new list is not linked to any caller's field, so adding to it does not fill in a
        // null field.
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> List<T> toList(T[] array) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that allows add and
        // remove.
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }
}
