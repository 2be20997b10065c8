/*
 * Stand-in for the TCL device SDK (com.tcl.*), under its published short names: one device found.
 */
package com.tcl.c.a;

public final class a_2 {
    /** MAC, "AA:BB:CC:DD:EE:FF" */
    public String e;
    /** name */
    public String g;
    /** address, "host:port" */
    public String i;
}
