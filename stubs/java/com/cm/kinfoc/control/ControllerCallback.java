/*
 * Stand-in for the report SDK (com.cm.kinfoc.control): the answer of a report-availability check.
 */
package com.cm.kinfoc.control;

public interface ControllerCallback {
    void onResult(boolean available);
}
