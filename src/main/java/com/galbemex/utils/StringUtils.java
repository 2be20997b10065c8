package com.galbemex.utils;

public final class StringUtils {
    /**
     * Cuts text longer than max characters to max characters followed by "...". Null gives "".
     */
    public static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() <= max ? text : text.substring(0, max) + "...";
    }
}
