/*
 * Holds one listener list in a single shared instance and delivers each message by posting a task
 * to the main looper that walks that list. The copy-on-write list lets listeners register or
 * unregister, even from inside onMessage, without disturbing a walk in progress.
 */
package com.xxx.framework.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide message bus. Messages may be sent from any thread; each registered listener gets
 * them on the main thread, in the order they were sent.
 */
public final class MessageDispatcher {
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(MessageListener listener) {
        // A second registration of the same listener is ignored, so each listener hears each
        // message once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MessageListener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(Context context, final ServiceMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the task runs, not when dispatch is called, so a listener
                // registered in between still gets the message.
                for (MessageListener listener : INSTANCE.listeners) {
                    listener.onMessage(message);
                }
            }
        });
    }
}
