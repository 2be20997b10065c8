/*
 * Reads entries through MapCollections by position. Each next() returns a new SimpleEntry holding
 * copies of the key and value references.
 */
package com.cm.collections;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the map's entries in insertion order.
 */
final class EntryIterator implements Iterator {
    private final MapCollections map;
    private int index = 0;

    EntryIterator(MapCollections map) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        // getSize() is read on every call, so entries appended during the walk are still visited.
        return index < map.getSize();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object key = map.getEntry(index, 0);
        Object value = map.getEntry(index, 1);
        index++;
        // The entry is detached from the map, so calling setValue on it leaves the map unchanged.
        return new AbstractMap.SimpleEntry(key, value);
    }
}
