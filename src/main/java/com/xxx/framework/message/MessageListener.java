/*
 * Receives messages from MessageDispatcher, always on the main thread.
 */
package com.xxx.framework.message;

public interface MessageListener {
    void onMessage(ServiceMessage message);
}
