/*
 * Queues work on one shared background thread, so cloud requests run in the order sendRequest
 * receives them and never overlap; the thread lives as long as the process.
 */
package com.velberia.airpurifier.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's cloud requests, one at a time, off the main thread. Each request puts its answer
 * on the app's bus.
 */
public final class AirPurifierService {
    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();

    public static void sendRequest(Runnable request) {
        REQUESTS.execute(request);
    }
}
