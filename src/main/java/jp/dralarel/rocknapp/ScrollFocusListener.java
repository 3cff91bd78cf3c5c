/*
 * Moves focus back to the list after a touch: onTouch hides the soft keyboard and marks focus as
 * pending, and the next onScroll requests focus for the list if needed and clears the mark. Focus
 * is therefore requested at most once per touch.
 */
package jp.dralarel.rocknapp;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import jp.dralarel.util.NoOpScrollTouchListener;
import jp.dralarel.util.ScreenUtils;

class ScrollFocusListener extends NoOpScrollTouchListener {
    final FeaturedFragment fragment;
    boolean focusPending = false;

    public ScrollFocusListener(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        final View rootView = fragment.getView();
        // If the fragment has no view yet, the request stays pending for a later scroll.
        if (focusPending && rootView != null) {
            if (!listView.hasFocus()) {
                listView.requestFocus();
            }
            focusPending = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no-op.
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        focusPending = true;
        // remove keyboard.
        ScreenUtils.hideSoftKeyboard(fragment.getActivity());
        // The touch is not consumed, so the list still scrolls.
        return false;
    }
}
