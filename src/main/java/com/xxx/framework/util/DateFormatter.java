/*
 * Formats a date with a new formatter on each call, in the US locale, so month and day names do
 * not follow the phone's language.
 */
package com.xxx.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
