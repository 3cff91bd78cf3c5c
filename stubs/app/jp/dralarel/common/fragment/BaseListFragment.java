/*
 * Stand-in for the maker's jp.dralarel.common.fragment.BaseListFragment (library not available): an
 * android.app.ListFragment that can serve as its own loader callbacks and be told to reload.
 */
package jp.dralarel.common.fragment;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

@SuppressWarnings("rawtypes")
public class BaseListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /** Reloads the list's content; subclasses override. */
    public void reload() {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
