/*
 * Gives subclasses a loadingDialog field to set when they show a wait dialog. hideLoading
 * dismisses it and clears the field, so repeat calls do nothing.
 */
package com.xxx.framework.activity;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: it owns the loading dialog a screen may show while it waits.
 */
public class BaseActivity extends FragmentActivity {
    protected Dialog loadingDialog;

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
