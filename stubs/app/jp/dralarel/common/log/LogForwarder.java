/*
 * Stand-in for the maker's jp.dralarel.common.log.LogForwarder (library not available): a Logger
 * handler forwarding each line to android.util.Log.
 */
package jp.dralarel.common.log;

public class LogForwarder extends DefaultLogHandler {
}
