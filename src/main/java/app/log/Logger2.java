/*
 * Static helpers over android.util.Log that prefix every tag with "TRuntime." and write only when
 * Log.isLoggable allows that level for the prefixed tag. The check comes first, so a disabled
 * level never pays for String.format. debug, info and warn pass their single argument as one
 * format value, and debugArgs spreads a varargs array.
 */
package app.log;

import android.util.Log;

public abstract class Logger2 {
    public static void debug(final String tag, final String format, Object args) {
        if (Log.isLoggable(tag(tag), Log.DEBUG)) {
            Log.d(tag(tag), String.format(format, args));
        }
    }

    public static void debugArgs(final String tag, final String format, Object... args) {
        if (Log.isLoggable(tag(tag), Log.DEBUG)) {
            Log.d(tag(tag), String.format(format, args));
        }
    }

    public static void error(final String tag, final String message, Throwable err) {
        if (Log.isLoggable(tag(tag), Log.ERROR)) {
            // message is logged without formatting, and err supplies the stack trace.
            Log.e(tag(tag), message, err);
        }
    }

    public static void info(final String tag, final String format, Object args) {
        if (Log.isLoggable(tag(tag), Log.INFO)) {
            Log.i(tag(tag), String.format(format, args));
        }
    }

    public static void warn(final String tag, final String format, Object args) {
        if (Log.isLoggable(tag(tag), Log.WARN)) {
            Log.w(tag(tag), String.format(format, args));
        }
    }

    private static String tag(final String tag) {
        // For tag "Net" the tag that is checked and logged is "TRuntime.Net".
        return "TRuntime." + tag;
    }
}
