/*
 * Stand-in for the TCL device SDK (com.tcl.*), which no registry serves: only the members the app
 * calls. init() prepares the SDK's client.
 */
package com.tcl.sdk.init;

import com.tcl.sdk.client.TclClient;

public final class TclInit {
    public static void init() {
        TclClient.getInstance();
    }
}
