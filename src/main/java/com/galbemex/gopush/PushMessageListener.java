/*
 * Callbacks from GoPushClient, arriving on its worker threads unless the client runs in sync mode.
 */
package com.galbemex.gopush;

import java.util.ArrayList;

public interface PushMessageListener {
    void onOpen();

    void onOnlineMessage(PushMessage message);

    void onOfflineMessages(ArrayList<PushMessage> messages);

    void onError(Throwable error, String message);

    void onClose();
}
