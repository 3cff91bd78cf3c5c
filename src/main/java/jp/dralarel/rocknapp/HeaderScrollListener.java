/*
 * Slides the table header and radio menu up out of view, fading them, when the list is scrolled
 * past its first item, and brings them back when the list returns to the top. onScroll decides
 * whether to act, and hideHeader or showHeader animate both views together over 250 ms. The
 * headerToggled flag allows at most one toggle per touch gesture; onTouch clears it on each
 * ACTION_DOWN. onTouch also asks the fragment to restore focus.
 */
package jp.dralarel.rocknapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import jp.dralarel.dancenapp.R;
import jp.dralarel.util.NoOpScrollTouchListener;

class HeaderScrollListener extends NoOpScrollTouchListener {
    final HomeTweetFragment fragment;
    /**
     * Set after a show or hide starts, and cleared only by the next ACTION_DOWN. This stops a
     * single gesture from flipping the header back and forth as firstVisibleItem crosses 0.
     */
    boolean headerToggled = false;

    public HeaderScrollListener(HomeTweetFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each view moves up by its own current height while fading to alpha 0, and it is set to GONE
     * only when its animation ends, so its layout space stays until the slide finishes. It is
     * called only after onScroll has found both views.
     */
    private void hideHeader(View root) {
        // table header.
        final View tableHeader = root.findViewById(R.id.table_header);
        // The height is read before animating; a 48 px tall header ends at translationY -48.
        final int tableHeight = tableHeader.getHeight();
        tableHeader.animate()
                .translationY(-tableHeight)
                .alpha(0.0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tableHeader.setVisibility(View.GONE);
                    }
                });

        // radio menu.
        final View radioMenu = root.findViewById(R.id.radio_menu);
        final int menuHeight = radioMenu.getHeight();
        radioMenu.animate()
                .translationY(-menuHeight)
                .alpha(0.0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        radioMenu.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Visibility is restored before the animation so the slide back to translation 0 and alpha 1
     * is drawn. The root is invalidated when each animation ends so the layout redraws with the
     * returned views.
     */
    private void showHeader(final View root) {
        // table header.
        final View tableHeader = root.findViewById(R.id.table_header);
        tableHeader.setVisibility(View.VISIBLE);
        tableHeader.animate()
                .translationY(0.0f)
                .alpha(1.0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        root.invalidate();
                    }
                });

        // radio menu.
        final View radioMenu = root.findViewById(R.id.radio_menu);
        radioMenu.setVisibility(View.VISIBLE);
        radioMenu.animate()
                .translationY(0.0f)
                .alpha(1.0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        root.invalidate();
                    }
                });
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        final View rootView = fragment.getView();
        if (rootView != null) {
            // Acts when the list overflows the screen, or at its top: a list that fits entirely
            // never hides the header, but shows it again once the list fits without it.
            if (!headerToggled && (visibleItemCount < totalItemCount || firstVisibleItem == 0)) {
                final View tableHeader = rootView.findViewById(R.id.table_header);
                final View radioMenu = rootView.findViewById(R.id.radio_menu);

                // Showing needs the list at its top with both views hidden, and hiding needs a
                // scrolled list with both views shown. For example, firstVisibleItem 0 with both
                // views GONE shows them, and firstVisibleItem 3 with both visible hides them. If
                // only one of the two is shown, neither action runs and the flag stays false.
                boolean shouldShowHeader = firstVisibleItem == 0 && tableHeader != null &&
                        !tableHeader.isShown() && radioMenu != null && !radioMenu.isShown();
                boolean shouldHideHeader =
                        firstVisibleItem > 0 && tableHeader != null &&
                                tableHeader.isShown() && radioMenu != null && radioMenu.isShown();

                if (shouldShowHeader) {
                    showHeader(rootView);
                    headerToggled = true;
                } else if (shouldHideHeader) {
                    hideHeader(rootView);
                    headerToggled = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no-op.
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event, before the action is checked.
        fragment.restoreFocus();

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            headerToggled = false;
        }
        // Returning false leaves the event unconsumed so the list still receives it and scrolls.
        return false;
    }
}
