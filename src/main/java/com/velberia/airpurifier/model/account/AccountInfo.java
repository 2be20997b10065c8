/*
 * Reads the signed-in user's id and token from AppPrefs on every call, with the empty string as
 * the default passed in; nothing is cached here.
 */
package com.velberia.airpurifier.model.account;

import com.galbemex.device.AppPrefs;

/**
 * The signed-in account, as the sign-in stored it in the app's preferences.
 */
public final class AccountInfo {
    public static final String KEY_USER_ID = "account_uid";
    public static final String KEY_TOKEN = "account_token";

    public static String getUserId() {
        return AppPrefs.getInstance().getString(KEY_USER_ID, "");
    }

    public static String getToken() {
        return AppPrefs.getInstance().getString(KEY_TOKEN, "");
    }
}
