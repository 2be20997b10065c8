/*
 * Plain holder pairing a city's weather JSON with its PM2.5 figure.
 */
package com.velberia.airpurifier.common;

/**
 * A city's last weather answer: the raw JSON and its outdoor PM2.5 (null when unknown).
 */
public final class WeatherInfo {
    public String weatherJson;
    public String pm25;
}
