/*
 * Grade constants for a PM2.5 reading, numbered 1 to 7 from INVALID up to SEVERE.
 */
package com.velberia.airpurifier.pm;

/**
 * The grades of a PM2.5 reading, from 1; INVALID is a reading below 0.
 */
public final class PmLevel {
    public static final int INVALID = 1;
    public static final int EXCELLENT = 2;
    public static final int GOOD = 3;
    public static final int LIGHT = 4;
    public static final int MODERATE = 5;
    public static final int HEAVY = 6;
    public static final int SEVERE = 7;
}
