/*
 * Base for ordered maps whose views need only size, positional reads, key lookup, put and clear.
 * Subclasses keep the storage; the views call these methods.
 */
package com.cm.collections;

import java.util.Set;

/**
 * Index-based access to an ordered map, shared by its collection views.
 */
abstract class MapCollections {
    abstract int getSize();

    /** which: 0 for the key, 1 for the value. */
    abstract Object getEntry(int index, int which);

    abstract int indexOfKey(Object key);

    abstract void put(Object key, Object value);

    abstract void clear();

    static boolean setEquals(Set set, Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set other = (Set) object;
            // Equal sizes plus containsAll means equal sets. A null or non-Set object gives false.
            return set.size() == other.size() && set.containsAll(other);
        }
        return false;
    }
}
