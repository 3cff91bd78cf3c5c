/*
 * Stand-in for the maker's jp.dralarel.common.log.Logger (library not available): static log calls
 * written through the current handler (android.util.Log by default).
 */
package jp.dralarel.common.log;

import android.util.Log;

public class Logger {

    /** Writes one log line. */
    public interface Handler {
        void write(int priority, String tag, String message);
    }

    private static Handler handler = new DefaultLogHandler();

    public static void setHandler(Handler newHandler) {
        handler = newHandler;
    }

    public static void verbose(String tag, String message) {
        handler.write(Log.VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        handler.write(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        handler.write(Log.INFO, tag, message);
    }

    public static void warning(String tag, String message) {
        handler.write(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        handler.write(Log.ERROR, tag, message);
    }
}
