package com.galbemex.settings;

import android.net.Uri;

import com.galbemex.device.AppPrefs;

/**
 * Where the app finds its purifiers and servers. Each value is a setting in AppPrefs, so a run or a
 * test can point it at another machine; the defaults suit a phone on a home network.
 */
public final class DeviceSettings {
    /** Host the LAN discovery asks; the default is the broadcast address. */
    public static final String KEY_LAN_HOST = "setting_lan_host";
    public static final String KEY_LAN_PORT = "setting_lan_port";
    /** Base URL of the cloud API, ending in '/'. */
    public static final String KEY_CLOUD_URL = "setting_cloud_url";
    public static final String KEY_PUSH_HOST = "setting_push_host";
    public static final String KEY_PUSH_PORT = "setting_push_port";
    /** Base URL of the report switch (controller/controller.php), ending in '/'. */
    public static final String KEY_REPORT_URL = "setting_report_url";

    public static String get(String key, String defaultValue) {
        AppPrefs prefs = AppPrefs.getInstance();
        String value = prefs == null ? null : prefs.getString(key, null);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    public static String lanHost() {
        return get(KEY_LAN_HOST, "255.255.255.255");
    }

    public static int lanPort() {
        return Integer.parseInt(get(KEY_LAN_PORT, "48899"));
    }

    /**
     * A cloud API address: the base URL, the path, then the query from name, value pairs.
     */
    public static String cloudUrl(String path, String... query) {
        Uri.Builder builder = Uri.parse(get(KEY_CLOUD_URL, "") + path).buildUpon();
        for (int i = 0; i + 1 < query.length; i += 2) {
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        return builder.build().toString();
    }

    public static String pushHost() {
        return get(KEY_PUSH_HOST, "push-server.example");
    }

    public static int pushPort() {
        return Integer.parseInt(get(KEY_PUSH_PORT, "8090"));
    }

    public static String reportUrl() {
        return get(KEY_REPORT_URL, "http://www.baidu.com/");
    }
}
