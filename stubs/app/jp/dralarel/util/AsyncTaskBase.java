/*
 * Stand-in for the maker's jp.dralarel.util.AsyncTaskBase (library not available): the app's
 * AsyncTask base over Object.
 */
package jp.dralarel.util;

import android.os.AsyncTask;

public abstract class AsyncTaskBase extends AsyncTask<Object, Object, Object> {
}
