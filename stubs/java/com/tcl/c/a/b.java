/*
 * Stand-in for the TCL device SDK (com.tcl.*), under its published short names: the scan callback.
 */
package com.tcl.c.a;

import java.util.ArrayList;

public interface b {
    /** list: the a_2 devices found. */
    void a(ArrayList list);
}
