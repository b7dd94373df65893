/*
 * Orders CommandInfo elements by version, ascending; each element is cast to CommandInfo, so any
 * other type fails with ClassCastException.
 */
package com.heytap.httpdns.command;

import java.util.Comparator;

public final class CommandInfoComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T o1, T o2) {
        Comparable first = Long.valueOf(((CommandInfo)o1).getVersion());
        Comparable second = Long.valueOf(((CommandInfo)o2).getVersion());
        return first == second ? 0 : (first == null ? -1 : (second == null ? 1 : first.compareTo(second)));
    }
}
