/*
 * Stand-in for the maker's jp.dralarel.util.NoOpScrollTouchListener (library not available): a list
 * scroll and touch listener that does nothing unless overridden.
 */
package jp.dralarel.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class NoOpScrollTouchListener implements AbsListView.OnScrollListener, View.OnTouchListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
