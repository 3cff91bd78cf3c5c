/*
 * Stand-in for the maker's jp.dralarel.common.log.DefaultLogHandler (library not available):
 * Logger's handler writing to android.util.Log.
 */
package jp.dralarel.common.log;

import android.util.Log;

public class DefaultLogHandler implements Logger.Handler {

    @Override
    public void write(int priority, String tag, String message) {
        // android.util.Log refuses a null message (e.g. an exception's getMessage()).
        Log.println(priority, tag, String.valueOf(message));
    }
}
