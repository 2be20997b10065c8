/*
 * Stand-in for the report SDK (com.cm.kinfoc.control), which no registry serves: only the members
 * the app calls. A controller runs its checks on the executor that ControllerBuilder makes.
 */
package com.cm.kinfoc.control;

import java.util.concurrent.Executor;

public abstract class InfocController {
    public Executor executor;

    public abstract void queryReportAvailable(ControllerCallback callback);
}
