/*
 * Static front over android.util.Log that every other class calls, so log output goes through one
 * place. The formatted methods run the message through format(), and the Class methods take their
 * tag from the class. Nothing is buffered or kept between calls.
 */
package com.cm.base.log;

import android.util.Log;

/**
 * The app's logger. The (tag, format, args...) forms format with String.format when args are
 * given; the (Class, message) forms tag with the class's simple name.
 */
public final class Logger {
    private static String format(String format, Object... args) {
        // A null or empty args array returns the text unchanged, so a lone "%" with no args is
        // logged as written. With args, a bad pattern makes String.format throw
        // IllegalFormatException at the call site. For example, ("x=%d", 5) logs "x=5".
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    /**
     * debug and d are the same call under two names, as are info/i and error/e. Pick either.
     */
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    /**
     * It takes no args and never formats, so any "%" in the message is printed as it stands.
     */
    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /**
     * The tag is type.getSimpleName(), so a null Class throws NullPointerException before anything
     * is logged.
     */
    public static void debug(Class type, String message) {
        Log.d(type.getSimpleName(), message);
    }

    public static void info(Class type, String message) {
        Log.i(type.getSimpleName(), message);
    }

    public static void error(Class type, String message) {
        Log.e(type.getSimpleName(), message);
    }

    public static void w(Class type, String message) {
        Log.w(type.getSimpleName(), message);
    }
}
