/*
 * Lookup table: index serverType - 1, so serverType 2 reads cases[1], which is 2.
 */
package com.cm.report;

/**
 * Maps InfocConfig.serverType - 1 to the address case: 1 is the production report server, 2 the
 * test setup, which has no server of its own.
 */
final class ServerTypeMap {
    static final int[] cases = {1, 2};
}
