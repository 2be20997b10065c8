/*
 * Registers each screen with the app dispatcher in onResume and unregisters it in onPause before
 * super, so a screen that is hidden or closed receives no messages. Subclasses override onMessage
 * to pick out the codes they handle.
 */
package com.velberia.airpurifier.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galbemex.app.AppManager;
import com.galbemex.mmm.R;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;

/**
 * Base of the app's screens: while a screen is shown it gets each message of the app's bus, on the
 * main thread, through onMessage.
 */
public class AirpurifierBaseActivity extends FragmentActivity implements MessageListener {
    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().dispatcher.register(this);
    }

    @Override
    protected void onPause() {
        AppManager.getInstance().dispatcher.unregister(this);
        super.onPause();
    }

    /** Subclasses handle the codes they know; this base has nothing to do with any. */
    @Override
    public void onMessage(ServiceMessage msg) {
    }

    /**
     * A short toast with the no-network text, shared by all subclasses.
     */
    public void showNetworkError() {
        Toast.makeText(this, R.string.no_network_connected, Toast.LENGTH_SHORT).show();
    }
}
