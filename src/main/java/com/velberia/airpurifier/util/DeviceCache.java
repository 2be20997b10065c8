/*
 * Keeps the saved city list in AppPrefs and fans out each change: setCity saves the list, calls
 * every registered CityListListener on the caller's thread, dispatches ServiceMessage 10022
 * through MessageDispatcher, then queues a WeatherRequest for that city on AirPurifierService's
 * single request thread. Reads always go back to AppPrefs, and a missing list reads as empty.
 */
package com.velberia.airpurifier.util;

import com.galbemex.app.AppManager;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.common.CityListListener;
import com.velberia.airpurifier.network.request.weather.WeatherRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceCache {
    /**
     * The user's saved cities (codes), stored in AppPrefs; the first is the one the app shows.
     * A change tells the listeners, puts message 10022 on the bus and fetches the city's weather.
     */
    public static final class AppSettings {
        /**
         * A copy-on-write list, so a listener may add or remove listeners during the notify loop
         * without breaking it; each loop walks the list as it stood when the loop began.
         */
        private static final List<CityListListener> LISTENERS = new CopyOnWriteArrayList<CityListListener>();

        public static List<String> getCityCodes() {
            List codes = AppPrefs.getInstance().loadCityCodes();
            return codes == null ? new ArrayList<String>() : codes;
        }

        /** The city shown first, or null when none is saved. */
        public static String getSelectedCity() {
            List<String> codes = getCityCodes();
            return codes.isEmpty() ? null : codes.get(0);
        }

        /** Puts the city at position, replacing the one there, or adds it at the end. */
        public static void setCity(int position, String cityCode) {
            List<String> codes = getCityCodes();
            // Example: with [A, B], setCity(1, C) gives [A, C] and setCity(2, C) or setCity(-1, C)
            // gives [A, B, C]; position 0 changes the selected city.
            if (position >= 0 && position < codes.size()) {
                codes.set(position, cityCode);
            } else {
                codes.add(cityCode);
            }
            AppPrefs.getInstance().saveCityCodes(codes);
            for (CityListListener listener : LISTENERS) {
                listener.onCityListChanged(codes);
            }
            MessageDispatcher.dispatch(AppManager.getInstance().context, new ServiceMessage(10022, "AppSettings", null));
            AirPurifierService.sendRequest(new WeatherRequest(AppManager.getInstance().context, cityCode));
        }

        public static void addListener(CityListListener listener) {
            LISTENERS.add(listener);
        }

        public static void removeListener(CityListListener listener) {
            LISTENERS.remove(listener);
        }
    }
}
