/*
 * Fetches one city's weather text, stores it in WeatherCache under the city code, then dispatches
 * message 10012. The cache is written before the message goes out, so a receiver can already read
 * it there.
 */
package com.velberia.airpurifier.network.request.weather;

import android.content.Context;
import android.os.Bundle;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.util.WeatherCache;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.util.HttpUtil;

import java.io.IOException;

/**
 * Fetches a city's weather and PM2.5 from the cloud's weather call, keeps it in the weather cache
 * and puts it on the bus as message 10012 with the answer's text under "weather_info" (absent when
 * the cloud did not answer).
 */
public final class WeatherRequest implements Runnable {
    private final String cityCode;

    public WeatherRequest(Context context, String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public void run() {
        Bundle reply = new Bundle();
        try {
            // The answer is kept as raw text and not parsed here, so whatever the cloud returns is
            // cached and sent.
            String weather = HttpUtil.get(DeviceSettings.cloudUrl("weather", "city", cityCode));
            WeatherCache.put(cityCode, weather);
            reply.putString("weather_info", weather);
        } catch (IOException e) {
            Logger.info("WeatherRequest", "no answer: %s", e);
        }
        // Sent on failure too, with an empty Bundle, so receivers must check for "weather_info".
        MessageDispatcher.dispatch(AppManager.getInstance().context,
                new ServiceMessage(10012, "WeatherRequest", reply));
    }
}
