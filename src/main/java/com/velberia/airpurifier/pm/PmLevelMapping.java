/*
 * Lookup by grade minus one: GOOD (3) reads index 2, which gives case 3.
 */
package com.velberia.airpurifier.pm;

/**
 * The case a grade takes in a switch over the grades, at index grade - 1: EXCELLENT..SEVERE are
 * cases 2..7, INVALID none of them.
 */
public final class PmLevelMapping {
    public static final int[] levelCases = {0, 2, 3, 4, 5, 6, 7};
}
