/*
 * Holds one on/off timer as the cloud's timer list gives it, converting between a JSONObject and
 * plain fields; toString writes the same keys the JSON constructor reads, so an item can go out as
 * text and come back.
 */
package com.velberia.airpurifier.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One timer: at hour:00 on each listed weekday (0 Sunday .. 6 Saturday) the device switches on
 * (status "1") or off ("2"). Timers sort by hour, then id.
 */
public final class AutoSwitchItem implements Comparable<AutoSwitchItem> {
    public int id;
    public String did;
    public String status;
    public String hour;
    public String weekdays;

    public AutoSwitchItem(int id, String did, String status, String hour, String weekdays) {
        this.id = id;
        this.did = did;
        this.status = status;
        this.hour = hour;
        this.weekdays = weekdays;
    }

    public AutoSwitchItem(JSONObject json) throws JSONException {
        // Every key must be present, or getInt or getString throws JSONException; the weekdays
        // field is read from the key "weekday".
        this(json.getInt("id"), json.getString("did"), json.getString("status"), json.getString("hour"),
                json.getString("weekday"));
    }

    /** The form the cloud uses, which the JSONObject constructor reads back. */
    @Override
    public String toString() {
        try {
            // put leaves out a key whose value is null, so an item with a null string field writes
            // text that this class's JSON constructor cannot read back.
            return new JSONObject().put("id", id).put("did", did).put("status", status).put("hour", hour)
                    .put("weekday", weekdays).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int compareTo(AutoSwitchItem other) {
        // Hours compare as numbers, so "9" sorts before "10", which a string comparison would
        // reverse; a non-numeric hour throws NumberFormatException, and equal hours fall back to
        // id.
        int byHour = Integer.valueOf(Integer.parseInt(hour)).compareTo(Integer.parseInt(other.hour));
        return byHour != 0 ? byHour : Integer.valueOf(id).compareTo(other.id);
    }
}
