/*
 * Keeps one SharedPreferences file, opened in multi-process mode, as a process-wide singleton
 * holding typed values, ';'-joined string collections, city codes and per-device encrypted
 * passwords. init must run before getInstance, which returns null until then, and later init calls
 * keep the first instance. Every write goes through edit().apply(), so it is queued asynchronously
 * rather than committed before the method returns.
 */
package com.galbemex.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.galbemex.utils.AesCipher;

public final class AppPrefs {

    public SharedPreferences prefs = null;
    private static volatile AppPrefs instance = null;
    private Context context = null;

    private AppPrefs(Context ctx) {
        context = ctx;
        prefs = context.getApplicationContext().getSharedPreferences("AirPurifier_Prefs", Context.MODE_MULTI_PROCESS);
    }

    public static void init(Context ctx) {
        if (instance == null)
            instance = new AppPrefs(ctx);
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public final void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public final String getString(String key, String defValue) {
        String value = prefs.getString(key, defValue);
        // SharedPreferences returns null only when the key is missing and defValue is null, and
        // that case becomes "" so callers never receive null.
        return value == null ? "" : value;
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Each non-empty string is written followed by ';', so {"a", "", "b"} is stored as "a;b;" in
     * the set's iteration order, and an empty set stores "".
     */
    public final void putStringSet(String key, Set set) {
        String result = "";
        for (Iterator i = set.iterator(); i.hasNext();) {
            String s = (String) i.next();
            if (!TextUtils.isEmpty(s))
                result = result + s + ";";
        }

        putString(key, result);
    }

    public final Set getStringSet(String key) {
        String result = getString(key, "");
        Set set = new HashSet();
        // A missing key gives "", whose split yields one empty element that the check below drops,
        // so the result is an empty set; split also discards the empty piece after the trailing
        // ';'.
        String values[] = result.split(";");
        int i = values.length;
        for (int j = 0; j < i; j++) {
            String s = values[j];
            if (!TextUtils.isEmpty(s))
                set.add(s);
        }

        return set;
    }

    public final void saveEncryptedPassword(String deviceId, String password) {
        // Uses the same key bytes as decrypt so that decrypt can reverse it, and stores the result
        // under "EncryptPassword" plus the device id, the name removeEncryptedPassword deletes.
        String encrypt = AesCipher.encrypt(password, "PLACEHOLDER_KEY_".getBytes());
        putString("EncryptPassword" + deviceId, encrypt);
    }

    public final void removeEncryptedPassword(String deviceId) {
        prefs.edit().remove("EncryptPassword" + deviceId).apply();
    }

    static String decrypt(String encrypted) {
        return AesCipher.decrypt(encrypted, "PLACEHOLDER_KEY_".getBytes());
    }

    public final void saveCityCodes(List cityCodes) {
        String citycodelist = "";
        for (Iterator i = cityCodes.iterator(); i.hasNext();) {
            String s = (String) i.next();
            if (!TextUtils.isEmpty(s))
                citycodelist = citycodelist + s + ";";
        }

        prefs.edit().putString("weather_forecast_citycode_list", citycodelist).apply();
    }

    public final List loadCityCodes() {
        // Null here means the list was never saved and is passed on as null, while a saved empty
        // list comes back as an empty list.
        String citycodelist = prefs.getString("weather_forecast_citycode_list", null);
        if (citycodelist != null) {
            List list = new ArrayList();
            String codes[] = citycodelist.split(";");
            int j = codes.length;
            for (int k = 0; k < j; k++) {
                String code = codes[k];
                if (!TextUtils.isEmpty(code))
                    list.add(code);
            }

            return list;
        } else {
            return null;
        }
    }

    public final void incrementFilterCount(int count) {
        // Stores the passed count plus one without reading the stored value, so callers pass the
        // current count: 4 stores 5.
        putInt("change_filter_count", count + 1);
    }

}
