/*
 * Map built on two parallel lists. The anonymous MapCollections lets the entry-set views read by
 * index and send writes back to this map. Lookups are linear scans, so it suits small maps.
 */
package com.cm.collections;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A map that keeps its keys in insertion order, e.g. a dialog's buttons from left to right.
 */
public final class ButtonMap extends AbstractMap {
    /**
     * Invariant: keys.get(i) pairs with values.get(i). put and clear are the only writers, and
     * they always change both lists together.
     */
    private final List keys = new ArrayList();
    private final List values = new ArrayList();

    /**
     * Gives the views index-based reads. put and clear go back through ButtonMap so the two lists
     * stay in step.
     */
    private final MapCollections collections = new MapCollections() {
        @Override
        int getSize() {
            return keys.size();
        }

        @Override
        Object getEntry(int index, int which) {
            return which == 0 ? keys.get(index) : values.get(index);
        }

        @Override
        int indexOfKey(Object key) {
            return keys.indexOf(key);
        }

        @Override
        void put(Object key, Object value) {
            ButtonMap.this.put(key, value);
        }

        @Override
        void clear() {
            ButtonMap.this.clear();
        }
    };

    @Override
    public Object put(Object key, Object value) {
        // indexOf uses equals (and matches null keys), so each put costs one scan of the keys.
        int index = keys.indexOf(key);
        if (index >= 0) {
            // An existing key keeps its position and only its value changes. The old value is
            // returned, as Map.put requires.
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    @Override
    public void clear() {
        keys.clear();
        values.clear();
    }

    @Override
    public Set entrySet() {
        return new EntrySet(collections);
    }
}
