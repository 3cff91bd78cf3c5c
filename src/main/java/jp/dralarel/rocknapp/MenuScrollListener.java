/*
 * Hides or shows the radio sort menu above a list as the user scrolls, and hides or shows the
 * host's player view along with it. onTouch marks a touch, recomputes menuVisible from what is on
 * screen and clears menuAnimating when a press begins. onScrollStateChanged records the scroll
 * direction by comparing the first visible position with the one it last saw. onScroll then uses
 * these shared flags to decide whether to hide or show. It acts only on the first scroll callback
 * after a touch event, because it clears touchActive each time it runs.
 */
package jp.dralarel.rocknapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import jp.dralarel.dancenapp.R;
import jp.dralarel.util.NoOpScrollTouchListener;
import jp.dralarel.util.ScreenUtils;

/**
 * ListViewのスクロールに追従して検索メニュー開閉制御を行うハンドラーです。
 */
class MenuScrollListener extends NoOpScrollTouchListener {

    /**
     * Set by each onTouch call and cleared at the end of every onScroll that gets past the view
     * check, so scrolls that continue after the last touch event, such as a fling, are ignored.
     */
    boolean touchActive = false;        //タッチアクティブ状態フラグ
    /**
     * True when the first visible position last went down, meaning the list moved toward its top;
     * it keeps its old value when the position is unchanged.
     */
    boolean scrolledUp = false;         //上スクロール状態フラグ
    int lastFirstVisible = 0;           //前回最上位idx
    /**
     * Set when a show or hide starts and cleared only by ACTION_DOWN in onTouch, not when the
     * animation ends, so each gesture causes at most one change.
     */
    boolean menuAnimating = false;      //アニメーション中フラグ
    /**
     * Not trusted between gestures: onTouch recomputes it from the menu and player visibility.
     */
    boolean menuVisible = false;        //検索メニュー表示状態

    final PlayScheduleFragment fragment;

    public MenuScrollListener(PlayScheduleFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * ラジオメニュー非表示状態へ遷移します。
     *
     * 下スクロール時
     * @param view 対象フラグメントビュー
     */
    private void hideMenu(View view) {
        // The player is hidden at once. The menu slides up by its own height while fading, and
        // becomes GONE only when the animation ends, so the list gets the space back at that
        // point.
        fragment.host.hidePlayerView();
        final View radioMenu = view.findViewById(R.id.radio_menu);
        int height = radioMenu.getHeight();

        radioMenu.animate()
                .translationY(-height)
                .alpha(0.0f)
                .setDuration(250l)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        radioMenu.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * ラジオメニュー表示状態へ遷移します。
     *
     * 上スクロール時
     * @param view 対象フラグメントビュー
     */
    private void showMenu(final View view) {
        fragment.host.showPlayerView();
        final View radioMenu = view.findViewById(R.id.radio_menu);
        // Must become VISIBLE before animating, because hideMenu left it GONE; it then slides back
        // to translation 0 and full opacity.
        radioMenu.setVisibility(View.VISIBLE);
        radioMenu.animate()
                .translationY(0.0f)
                .alpha(1.0f)
                .setDuration(250l)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.invalidate();
                    }
                });
    }

    /**
     * スクロール量に従って検索メニューの開閉をします。
     * DOWNスクロール→メニューを隠す/UPスクロール→メニューを出す
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // Null when the fragment has no view yet or any more, in which case nothing is checked.
        final View v = fragment.getView();

        //ユーザタッチによるスクロールの場合だけチェックする
        if (v == null || !touchActive) return;

        //アニメーション中は無視
        if (!menuAnimating) {
            //リストがスクロール可能な場合、または先頭で判定する (メニューを隠すとリストが収まる場合)
            if (visibleItemCount < totalItemCount || firstVisibleItem == 0) {
                // Example: first visible 0, menu hidden, last direction up and a playable player
                // gives show; first visible 3, menu visible, last direction down and a player not
                // playing gives hide. With no player fragment, neither happens.
                YouTubePlayerFragment playerFragment = fragment.host.getPlayerFragment();
                boolean showMenu = firstVisibleItem == 0 && !menuVisible &&
                        scrolledUp && playerFragment != null && playerFragment.isPlayable();

                boolean hideMenu = (firstVisibleItem > 0) && menuVisible &&
                        !scrolledUp && playerFragment != null && !playerFragment.isPlaying();

                //メニューを出す条件を満たす場合
                if (showMenu) {
                    showMenu(v);
                    menuVisible = true;
                    menuAnimating = true;
                }
                //メニューを隠す条件を満たす場合
                else if (hideMenu) {
                    hideMenu(v);
                    menuVisible = false;
                    menuAnimating = true;
                }
            }
        }

        //タッチ状態解除
        touchActive = false;
    }

    /**
     * スクロールの向きをチェックします。
     * DOWNスクロール→falseをセット（メニューを隠す）
     * UPスクロール→trueをセット（メニューを出す）
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Direction is measured only while the state is not idle, that is, when a touch scroll or
        // fling starts or the scroll switches between them.
        ListView listView = fragment.getListView();
        if (scrollState != SCROLL_STATE_IDLE) {
            if (view.getId() == listView.getId()) {
                final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                // Example: lastFirstVisible 5 and now 7 means scrolling down, so scrolledUp
                // becomes false; now 3 would make it true.
                if (currentFirstVisibleItem > lastFirstVisible) {
                    scrolledUp = false;
                } else if (currentFirstVisibleItem < lastFirstVisible) {
                    scrolledUp = true;
                }
                lastFirstVisible = currentFirstVisibleItem;
            }
        }
    }

    /**
     * タッチ状態を記録します。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false at the end so the list still receives and handles the touch.
        touchActive = true;
        final View fragmentView = fragment.getView();
        if (fragment.host != null && fragmentView != null) {
            final View radioMenu = fragmentView.findViewById(R.id.radio_menu);
            if (radioMenu != null) {
                // Same as radioMenu.isShown() && host.isPlayerShown(): the menu counts as visible
                // only when it is shown and the player is on screen.
                menuVisible = !(!radioMenu.isShown() || !fragment.host.isPlayerShown());
            } else {
                // Without the menu view, the player's visibility alone decides.
                menuVisible = fragment.host.isPlayerShown();
            }
        }
        // Every touch on the list also closes the soft keyboard.
        ScreenUtils.hideSoftKeyboard(fragment.getActivity());

        // A new press starts a new gesture, which allows one more show or hide.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            menuAnimating = false;
        }
        return false;
    }
}
