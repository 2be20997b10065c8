/*
 * Equality that treats two nulls as equal and a null against a non-null as unequal.
 */
package com.cm.collections;

final class ContainerUtils {
    static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
