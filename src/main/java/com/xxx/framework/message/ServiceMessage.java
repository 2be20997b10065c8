/*
 * Holds three values fixed at construction. Listeners branch on what and read extras from data,
 * whatever Bundle the sender built.
 */
package com.xxx.framework.message;

import android.os.Bundle;

/**
 * One message on the app's bus: a code, the name of its sender and its data.
 */
public class ServiceMessage {
    public final int what;
    public final String source;
    public final Bundle data;

    public ServiceMessage(int what, String source, Bundle data) {
        this.what = what;
        this.source = source;
        this.data = data;
    }
}
