/*
 * Presents a MapCollections as a Set of Map.Entry objects, reading each key and value back by
 * index with getEntry(index, 0) and getEntry(index, 1). Size, queries, addAll and clear pass
 * straight to the map, so the set holds no state of its own and reflects the map's current
 * contents. Removal and array conversion throw UnsupportedOperationException.
 */
package com.cm.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class EntrySet implements Set {
  final MapCollections map;
  
  EntrySet(MapCollections map) {
    this.map = map;
  }
  
  @Override
  public final boolean add(Object object) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean addAll(Collection collection) {
    int size = this.map.getSize();
    // The cast means any element that is not a Map.Entry raises ClassCastException.
    for (Map.Entry entry : (Collection<Map.Entry>) collection)
      this.map.put(entry.getKey(), entry.getValue()); 
    // Success is judged only by a size change, so entries that only replace values of existing
    // keys return false.
    return size != this.map.getSize();
  }
  
  @Override
  public final void clear() {
    this.map.clear();
  }
  
  @Override
  public final boolean contains(Object object) {
    boolean result = false;
    // Objects that are not entries are never contained.
    if (object instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry) object;
      int index = this.map.indexOfKey(entry.getKey());
      // A negative index means the key is absent; a present key counts only if its stored value
      // matches the entry's value.
      if (index >= 0) {
        result = ContainerUtils.equal(this.map.getEntry(index, 1), entry.getValue());
      }
    }
    return result;
  }
  
  @Override
  public final boolean containsAll(Collection collection) {
    for (Object object : collection) {
      if (!contains(object))
        return false;
    }
    return true;
  }
  
  @Override
  public final boolean isEmpty() {
    return this.map.getSize() == 0;
  }
  
  @Override
  public final Iterator iterator() {
    // Iteration is also delegated, reading from the same map instance.
    return new EntryIterator(this.map);
  }
  
  @Override
  public final boolean remove(Object object) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean removeAll(Collection collection) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean retainAll(Collection collection) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final int size() {
    return this.map.getSize();
  }
  
  @Override
  public final Object[] toArray() {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final Object[] toArray(Object[] array) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean equals(Object object) {
    return MapCollections.setEquals(this, object);
  }
  
  @Override
  public final int hashCode() {
    int i = 0;
    for (int j = this.map.getSize() - 1; j >= 0; j--) {
      Object key = this.map.getEntry(j, 0);
      Object value = this.map.getEntry(j, 1);
      int k = key == null ? 0 : key.hashCode();
      int v = value == null ? 0 : value.hashCode();
      // Each term is key hash XOR value hash with null as 0, and summing makes the result
      // independent of index order.
      i += v ^ k;
    } 
    return i;
  }
}
