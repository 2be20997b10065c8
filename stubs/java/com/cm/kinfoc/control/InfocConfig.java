/*
 * Stand-in for the report SDK (com.cm.kinfoc.control): which report server the app uses, 1-based:
 * 1 production, 2 test.
 */
package com.cm.kinfoc.control;

public final class InfocConfig {
    public static int serverType = 1;
}
