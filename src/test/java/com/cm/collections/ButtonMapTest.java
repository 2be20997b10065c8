/*
 * Checks ButtonMap's entry set against the Map contract. Membership compares both key and value,
 * addAll puts each entry and reports whether the size grew, iteration follows insertion order, and
 * equal contents give equal sets and hash codes, even with a null key.
 */
package com.cm.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ButtonMapTest {
    @Test
    public void entrySetContainsOnlyStoredPairs() {
        ButtonMap map = new ButtonMap();
        map.put("cancel", 1);
        Set entries = map.entrySet();
        assertTrue(entries.contains(new SimpleEntry("cancel", 1)));
        assertFalse(entries.contains(new SimpleEntry("cancel", 2)));
        assertFalse(entries.contains(new SimpleEntry("ok", 1)));
        // A bare key is not an entry, so contains answers false.
        assertFalse(entries.contains("cancel"));
    }

    @Test
    public void addAllAnswersWhetherTheSizeChanged() {
        ButtonMap map = new ButtonMap();
        map.put("cancel", 1);
        // Replacing the value of an existing key leaves the size at 1, so addAll returns false,
        // while the map now holds 2.
        assertFalse(map.entrySet().addAll(Arrays.asList(new SimpleEntry("cancel", 2))));
        assertEquals(2, map.get("cancel"));
        assertTrue(map.entrySet().addAll(Arrays.asList(new SimpleEntry("ok", 3))));
        Iterator it = map.entrySet().iterator();
        // Keys come back in the order they were first put.
        assertEquals("cancel", ((Map.Entry) it.next()).getKey());
        assertEquals("ok", ((Map.Entry) it.next()).getKey());
    }

    @Test
    public void equalMapsHashAlike() {
        ButtonMap a = new ButtonMap();
        ButtonMap b = new ButtonMap();
        a.put("x", 1);
        a.put(null, null);
        b.put("x", 1);
        b.put(null, null);
        assertEquals(a.entrySet(), b.entrySet());
        assertEquals(a.entrySet().hashCode(), b.entrySet().hashCode());
        b.put("x", 2);
        // One differing value makes the sets unequal.
        assertFalse(a.entrySet().equals(b.entrySet()));
    }
}
