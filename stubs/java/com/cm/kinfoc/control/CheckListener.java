/*
 * Stand-in for the report SDK (com.cm.kinfoc.control): what runs a check when its task comes up.
 */
package com.cm.kinfoc.control;

public interface CheckListener {
    void onCheck(ControllerCallback callback);
}
