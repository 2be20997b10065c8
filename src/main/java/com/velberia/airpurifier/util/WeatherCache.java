/*
 * Holds one parsed weather answer per city code in a static HashMap, with both methods
 * synchronized so the request thread and readers can share it.
 */
package com.velberia.airpurifier.util;

import com.velberia.airpurifier.common.WeatherInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The weather of each city, as the weather request last answered it.
 */
public final class WeatherCache {
    private static final Map<String, WeatherInfo> WEATHER = new HashMap<String, WeatherInfo>();

    /** The city's weather; an empty one when none was fetched yet. */
    public static synchronized WeatherInfo get(String cityCode) {
        WeatherInfo info = WEATHER.get(cityCode);
        // The empty fallback is not stored, so changing it changes nothing in the cache.
        return info != null ? info : new WeatherInfo();
    }

    /** Keeps a weather answer; its outdoor PM2.5 is aqi.&lt;city&gt;.pm25. */
    public static synchronized void put(String cityCode, String weatherJson) {
        WeatherInfo info = new WeatherInfo();
        info.weatherJson = weatherJson;
        try {
            JSONObject aqi = new JSONObject(weatherJson).optJSONObject("aqi");
            JSONObject city = aqi == null ? null : aqi.optJSONObject(cityCode);
            // Example: for city "c1", {"aqi":{"c1":{"pm25":"35"}}} gives "35"; a missing "aqi",
            // city or "pm25", or unparsable text, gives null while the raw JSON is still kept.
            info.pm25 = city == null ? null : city.optString("pm25", null);
        } catch (JSONException e) {
            info.pm25 = null;
        }
        WEATHER.put(cityCode, info);
    }
}
