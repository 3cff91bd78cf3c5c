/*
 * Stand-in for the maker's jp.dralarel.common.log.AppLog (library not available): static log calls
 * passed to the Logger set as appender.
 */
package jp.dralarel.common.log;

public class AppLog {

    private static Logger appender;

    public static void setAppender(Logger logger) {
        appender = logger;
    }

    public static void trace(String tag, String message) {
        if (appender != null) {
            Logger.verbose(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (appender != null) {
            Logger.debug(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (appender != null) {
            Logger.info(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (appender != null) {
            Logger.error(tag, message);
        }
    }
}
