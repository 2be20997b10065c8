/*
 * Stand-in for the Tencent Open SDK's WPA (QQ customer-service chat), which no registry serves:
 * it opens a QQ temporary chat through the QQ app's chat link, as the SDK does.
 */
package com.tencent.wpa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WPA {
    private final Context context;

    /** token: the SDK's sign-in token; the chat link needs none. */
    public WPA(Context context, Object token) {
        this.context = context;
    }

    /** Opens a chat with the QQ number uin; 0 when QQ took it, -1 when no app can. */
    public int startWPAConversation(String uin, String sigt) {
        Intent chat = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(uin) + "&version=1"));
        chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chat);
            return 0;
        } catch (ActivityNotFoundException e) {
            Log.w("WPA", "no app opens QQ chats");
            return -1;
        }
    }
}
