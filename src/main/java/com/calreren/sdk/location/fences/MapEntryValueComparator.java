/*
 * Orders map entries ascending by the natural order of their values, without looking at keys.
 * VALUE_COMPARATOR is a shared raw-typed instance for sorting such entries.
 */
package com.calreren.sdk.location.fences;

import java.util.Comparator;
import java.util.Map;

final class MapEntryValueComparator<T> implements Comparator<Map.Entry<T, Comparable>> {

    public static final MapEntryValueComparator VALUE_COMPARATOR = new MapEntryValueComparator<>();

    @Override
    public final int compare(Map.Entry<T, Comparable> left, Map.Entry<T, Comparable> right) {
        return left.getValue().compareTo(right.getValue());
    }
}
