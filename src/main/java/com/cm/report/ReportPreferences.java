/*
 * Singleton over the private "infoc_report" SharedPreferences file. It keeps the last
 * report-availability answer with the time it arrived.
 */
package com.cm.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The report switch's own preferences. InfocReportAvailable holds the last answer as "<ms>-<0|1>".
 */
final class ReportPreferences {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ReportPreferences instance;
    private final SharedPreferences preferences;

    private ReportPreferences(Context context) {
        preferences = context.getSharedPreferences("infoc_report", Context.MODE_PRIVATE);
    }

    static synchronized ReportPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that no Activity is held. Later calls ignore the
            // context they pass in.
            instance = new ReportPreferences(context.getApplicationContext());
        }
        return instance;
    }

    String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    void saveReportAvailable(long timeMs, String flag) {
        // apply() writes in the background. For example, timeMs 5000 with flag "1" is stored as
        // "5000-1".
        preferences.edit().putString("InfocReportAvailable", timeMs + "-" + flag).apply();
    }
}
