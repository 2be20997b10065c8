package com.velberia.airpurifier;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.PreferencesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AirPurifierApp extends Application {
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();
    /** The picker's places by code: {name, code of the place above or ""}. */
    private static final Map<String, String[]> CITIES = new LinkedHashMap<String, String[]>();

    /** Weather icons and descriptions by weather code, filled by the forecast screen once. */
    public Drawable[] weatherIcons;
    public String[] weatherDescriptions;
    private Typeface numberFont;
    private Typeface pm25Font;

    public Typeface getNumberFont() {
        if (numberFont == null) {
            numberFont = Typeface.createFromAsset(getAssets(), "fonts/number.ttf");
        }
        return numberFont;
    }

    public Typeface getPm25Font() {
        if (pm25Font == null) {
            pm25Font = Typeface.createFromAsset(getAssets(), "fonts/pm25.ttf");
        }
        return pm25Font;
    }

    /** Reads the places the city picker lists (assets/cities.txt) the first time. */
    public static void loadCities() {
        synchronized (CITIES) {
            if (!CITIES.isEmpty()) {
                return;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        AppManager.getInstance().context.getAssets().open("cities.txt"), "UTF-8"));
                for (String line; (line = in.readLine()) != null;) {
                    String[] f = line.split("\\|", -1);
                    if (!line.startsWith("#") && f.length == 3) {
                        CITIES.put(f[0], new String[] {f[1], f[2]});
                    }
                }
                in.close();
            } catch (IOException e) {
                Logger.error(AirPurifierApp.class, "no city list: " + e);
            }
        }
    }

    /** The place's name, or "" for a code the list lacks. */
    public static String getCityName(String cityCode) {
        String[] city = CITIES.get(cityCode);
        return city == null ? "" : city[0];
    }

    /** The codes of the places inside parent; the provinces for null. */
    public static List<String> getPlaces(String parent) {
        List<String> codes = new ArrayList<String>();
        for (Map.Entry<String, String[]> city : CITIES.entrySet()) {
            if (city.getValue()[1].equals(parent == null ? "" : parent)) {
                codes.add(city.getKey());
            }
        }
        return codes;
    }

    /** The app's in-memory cache, kept while the process lives. */
    public static Object getCache(String key) {
        synchronized (CACHE) {
            return CACHE.get(key);
        }
    }

    public static void putCache(String key, Object value) {
        synchronized (CACHE) {
            CACHE.put(key, value);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager manager = AppManager.getInstance();
        manager.app = this;
        manager.context = this;
        AppPrefs.init(this);
        PreferencesManager.instance = new PreferencesManager(this);
        manager.deviceManager = DeviceManager.getInstance();
    }
}
