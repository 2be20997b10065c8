/*
 * Stand-in for the report SDK (com.cm.kinfoc.control): builds the executor a controller runs its
 * checks on, one at a time on a background thread, each handed to the listener.
 */
package com.cm.kinfoc.control;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ControllerBuilder {
    public CheckListener listener;

    public ControllerBuilder withDefaults() {
        return this;
    }

    public Executor build() {
        final CheckListener checks = listener;
        final ExecutorService thread = Executors.newSingleThreadExecutor();
        return new Executor() {
            @Override
            public void execute(Runnable task) {
                if (task instanceof ControllerTask) {
                    ((ControllerTask) task).listener = checks;
                }
                thread.execute(task);
            }
        };
    }
}
