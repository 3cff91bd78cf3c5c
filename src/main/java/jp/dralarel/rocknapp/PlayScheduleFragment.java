/*
 * Shows a list of scheduled videos and keeps the list selection in step with the host activity's
 * player and playlist data. Video lists are requested from MainWebService, and the results come
 * back as local broadcasts. ScheduleReceiver hands these broadcasts to handleSearchResult,
 * handleFavoriteResult or handleFocusVideo. onCreate must run first: it casts the activity to
 * ScheduleHost, builds the search action bar and registers the receiver. onActivityCreated then
 * either rebuilds the list from the host's data or sends a request. The search query, order, order
 * id, browser key, position and fullscreen flag live in static fields that every instance shares,
 * and they are saved to and restored from the instance-state Bundle.
 */
package jp.dralarel.rocknapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dralarel.common.fragment.BaseListFragment;
import jp.dralarel.common.log.Logger;
import jp.dralarel.common.view.SortableListView;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.search.ActivityHelper;
import jp.dralarel.util.ScreenUtils;

/**
 * 動画のスケジュールを表示するフラグメントです.
 */
public class PlayScheduleFragment extends BaseListFragment {

    /// 動画処理用のレシーバクラスです.
    private static final class ScheduleReceiver extends BroadcastReceiver {
        /**
         * The fragment that each broadcast is handed to. The receiver keeps it until
         * unregisterReceivers drops the receiver in onDestroy.
         */
        private final PlayScheduleFragment fragment;

        public ScheduleReceiver(PlayScheduleFragment fragment) {
            super();
            this.fragment = fragment;
        }

        /**
         * Runs for each local broadcast that matches one of the four filters added in
         * registerReceivers. An intent with no action is ignored. Actions are acted on only while
         * the activity's view tree contains schedule_layout; until then they are only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                Logger.verbose(TAG, String.format("receive action [%s].", action));
                try {
                    // If the fragment is no longer attached, getActivity returns null, and the
                    // exception that follows ends in the catch below, so such a broadcast is only
                    // logged.
                    View rootView = fragment.getActivity().findViewById(R.id.schedule_layout);
                    if (rootView == null) {
                        Logger.verbose(TAG, "rootView not found.");
                    } else {
                        switch (action) {
                            case "dancenapp.ACTION_SCHEDULED_VIDEOS":          // 検索結果
                                fragment.handleSearchResult(intent);
                                break;
                            case "dancenapp.ACTION_ADD_TO_FAVORITE_VIDEOS":    // お気に入り
                                fragment.handleFavoriteResult(intent);
                                break;
                            case "dancenapp.ACTION_PLAY_NEXT_VIDEO":           // 再生完了
                                // The player view is shown before focus moves, so the list
                                // selection is applied to the next video once playback has
                                // advanced.
                                fragment.refreshSchedule();
                                fragment.handleFocusVideo(intent);
                                break;
                            // A focus move changes only the list selection and leaves the player
                            // view alone.
                            case "dancenapp.ACTION_FOCUS_VIDEO":               // フォーカス移動
                                fragment.handleFocusVideo(intent);
                                break;
                            default:
                                Logger.verbose(TAG, "ignored action.");
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown inside one of the handlers above is logged as a warning
                    // with its message and is not rethrown.
                    Logger.warning(TAG, e.getMessage());
                }
            }
        }
    }

    /// タグです.
    public static final String TAG = PlayScheduleFragment.class.getSimpleName();

    /// 再生位置情報保存用のキーです.
    private static final String CURRENT_POSITION_KEY = TAG + ".current_position";

    /// 検索文字列保存用のキーです.
    private static final String CURRENT_QUERY_KEY = TAG + ".current_query";

    /// 検索方法保存用のキーです.
    public static final String CURRENT_ORDER_KEY = TAG + ".current_order";

    /// 検索方法のIDです.
    static final String CURRENT_ORDER_ID_KEY = TAG + ".current_order_id";

    /// フルスクリーン保存用のキーです.
    private static final String FULLSCREEN_KEY = TAG + ".is_fullscreen";

    /// ブラウザキーです.
    private static final String BROWSER_KEY_KEY = TAG + ".youtube_browser_key";

    /// 引き下げ更新インスタンスです.
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Runs when the user pulls the list down. While the player is shown, the spinner stops at
        // once and nothing loads. Otherwise a reload without the progress view is posted 2000 ms
        // later on a Handler created on the calling thread.
        @Override
        public void onRefresh() {
            // Before onCreateView has assigned refreshLayout, or after onDetach has cleared host,
            // a pull does nothing at all.
            if (host != null && refreshLayout != null) {
                if (host.isPlayerShown()) {
                    // プレイヤー表示中はロードをキャンセルします.
                    refreshLayout.setRefreshing(false);
                } else {
                    // ２秒後に開始.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A fragment detached in the meantime has no host and no reload.
                            if (host != null) {
                                reload(false);
                            }
                            // The spinner stops as soon as the request is sent, not when the
                            // results arrive, because the results come back later as a broadcast.
                            refreshLayout.setRefreshing(false);
                        }
                    }, 2000);
                }
            }
        }
    };
    /**
     * List position of the selected row, ListView.INVALID_POSITION (-1) when there is none.
     * Because the field is static, every instance of the fragment shares it. It is written by
     * selectPosition, by item clicks and by clearSelection, and it is saved in
     * onSaveInstanceState.
     */
    static int currentPosition = ListView.INVALID_POSITION;

    /// プレイスケジュール:ブラウザキー
    static String browserKey = "";

    /// プレイスケジュール:検索文字列
    static String query = AppConfig.getGenreName();

    /// プレイスケジュール:並び順
    static String order = "relevance";

    /// プレイスケジュール:検索方法のID
    static int orderId = R.id.radio_standard_button;

    /// フルスクリーンです.
    private static boolean fullscreen = false;

    /// 更新用ビューです.
    SwipeRefreshLayout refreshLayout;

    /// ホストクラスです.
    ScheduleHost host;

    /// プレイリストアダプタです.
    VideoThumbnailAdapter adapter;

    /// 動画処理用レシーバです.
    private ScheduleReceiver receiver = new ScheduleReceiver(this);

    /**
     * 動画処理結果の受信処理です.
     *
     * @param intent インテント.
     */
    private void handleSearchResult(Intent intent) {
        // Only a successful result replaces the adapter's videos and the host's playlist. A failed
        // result keeps the current list, but it still runs the re-selection and finishLoading
        // steps below.
        if (intent.getBooleanExtra("dancenapp.PARAM_RESULT", false)) {
            ArrayList<ContentValues> list =
                    intent.getParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES");

            // The same list object goes to the adapter here and to host.setPlaylist below.
            adapter.setVideos(list);
            // The click and scroll listeners are installed again for each new result, which
            // replaces the listeners from earlier results on the same list view.
            setupListView(getView());
            setupScrollListener(getView());

            ContentValues values = new ContentValues();
            // The default and alias keywords from the result intent are copied under the same
            // extra names and handed to the host together with the list, tagged with TAG.
            values.put("dancenapp.PARAM_DEFAULT_KEYWORD", intent.getStringExtra("dancenapp.PARAM_DEFAULT_KEYWORD"));
            values.put("dancenapp.PARAM_ALIAS_KEYWORD", intent.getStringExtra("dancenapp.PARAM_ALIAS_KEYWORD"));
            host.setPlaylist(TAG, values, list);
            // Any old selection is dropped, because its position referred to the previous
            // contents. The playing video is checked again just below if it appears in the new
            // list.
            clearSelection();
        }

        // 現在の動画を選択します.
        String videoId = host.getPlayerFragment().getCurrentVideoId();
        // The player's current video is looked up in the host's data. If it sits at index 3 of the
        // new list, the host's currentIndex becomes 3, its currentVideoId becomes that id, and row
        // 3 is checked. If it is not found, the selection stays cleared.
        if (videoId != null) {
            final Integer idx = host.getMainData().indexOfVideo(videoId);
            if (idx != null) {
                host.getMainData().currentIndex = idx;
                host.getMainData().currentVideoId = videoId;
                selectPosition(idx);
            }
        }

        // The list appears with animation only while the fragment is resumed; otherwise it appears
        // without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        // Undoes showProgressBar: the progress view and the empty message are hidden, and the
        // list's alpha goes from 0.7 back to 1.0.
        finishLoading();
    }

    /**
     * リストビューを設定します.
     *
     * @param v ビュー
     */
    private void setupListView(View v) {
        // With no view, which is the case before onCreateView and after the view is destroyed,
        // nothing is set up.
        if (v != null) {
            SortableListView listView = (SortableListView) v.findViewById(android.R.id.list);
            // Single choice mode means that setItemChecked in selectPosition leaves at most one
            // row checked.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setClickable(true);
            listView.setSortable(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A row without a video_id is ignored. On a valid row, the list position
                        // becomes both the fragment's position and the host's currentIndex, so
                        // list rows and playlist indexes share one numbering.
                        ContentValues values = (ContentValues) adapter.getItem(position);
                        final String videoId = values.getAsString("video_id");
                        if (videoId != null) {
                            currentPosition = position;
                            selectPosition(position);
                            host.getMainData().currentIndex = position;
                            host.getMainData().currentVideoId = videoId;

                            // The video is selected on the host first, and only then is the bottom
                            // banner hidden and the interstitial counter advanced.
                            host.selectVideo(videoId);
                            host.hideBottomAdMobView();
                            host.incrementInterstitialCounter();
                        }
                    } catch (Exception e) {
                        // Only a fixed message is logged, and any steps completed before the
                        // failure are kept.
                        Logger.warning(TAG, "item click process failed.");
                    }
                }
            });
            // Choices are cleared after each setup, so no row stays checked until selectPosition
            // checks one.
            listView.clearChoices();
        }
    }

    /**
     * ラジオメニューを設定します.
     *
     * @param viewGroup ビューグループ
     */
    private void setupRadioMenu(ViewGroup viewGroup) {
        if (viewGroup != null) {
            RadioGroup radioButtonGroup = (RadioGroup) viewGroup.findViewById(R.id.radio_menu);
            // Changes on the radio menu go to a SortChangeListener, which is given this fragment.
            radioButtonGroup.setOnCheckedChangeListener(new SortChangeListener(this));
        }
    }

    /**
     * スケジュールを取得しなおします.
     *
     * @param showProgress プログレスを表示しますか？
     */
    void reload(boolean showProgress) {
        Logger.verbose(TAG, "reload() called.");
        // reload(true) comes from a search submit. The pull-to-refresh path passes false, because
        // the swipe spinner is already showing.
        if (showProgress) {
            showProgressBar();
        }
        // Sends the static browserKey, query and order. Nothing is returned here; the list changes
        // only when a dancenapp.ACTION_SCHEDULED_VIDEOS broadcast reaches handleSearchResult.
        MainWebService.requestScheduledVideos(getActivity().getApplicationContext(), browserKey, query, order);
    }

    public static PlayScheduleFragment newInstance() {
        return new PlayScheduleFragment();
    }

    /**
     * お気に入り追加の結果を処理します.
     *
     * @param intent インテント
     */
    private void handleFavoriteResult(final Intent intent) {
        // On success the host is told about the new favorite. On failure the error code chooses
        // the message to show.
        if (intent.getBooleanExtra("dancenapp.PARAM_RESULT", false)) {
            host.onReceiveNewFavorite();
        } else {
            String errorCode = intent.getStringExtra("dancenapp.PARAM_ERROR");
            switch (errorCode) {
                case "DataAlreadyExist":
                    host.showErrorMessage(R.string.err_msg_already_exist);
                    break;
                case "DataOverMaxLimit":
                    host.showErrorMessage(R.string.err_msg_over_max_limit);
                    break;
                case "IntMaxOverflow":
                    // For this code no message is shown. A maintenance request goes to
                    // MainDBService instead.
                    MainDBService.requestMaintain(getActivity().getApplicationContext());
                    break;
                // Any code that is not listed above shows the system-busy message.
                default:
                    host.showErrorMessage(R.string.err_msg_system_busy);
                    break;
            }
        }
        // Whatever the outcome, focus returns to the radio menu and the soft keyboard is hidden.
        restoreFocus();
    }

    /**
     * スクロールリスナを設定します.
     *
     * @param view ビュー
     */
    private void setupScrollListener(View view) {
        if (view != null) {
            SortableListView listView = (SortableListView) view.findViewById(android.R.id.list);
            listView.setFocusable(true);
            // One MenuScrollListener, given this fragment, receives both the touch events and the
            // scroll events of the list.
            MenuScrollListener listener = new MenuScrollListener(this);
            listView.setOnTouchListener(listener);
            listView.setOnScrollListener(listener);
        }
    }

    /**
     * メニュー選択処理です.
     *
     * @param checkedId リソースID
     */
    private void checkMenuItem(int checkedId) {
        // The lookup starts from the activity, so nothing happens until schedule_layout is part of
        // the activity's view tree.
        View rootView = getActivity().findViewById(R.id.schedule_layout);
        if (rootView != null) {
            // ラジオグループ
            RadioGroup radioButtonGroup = (RadioGroup) rootView.findViewById(R.id.radio_menu);
            if (radioButtonGroup != null) {
                // When the checked button changes, checking it through the group also notifies the
                // SortChangeListener installed by setupRadioMenu.
                radioButtonGroup.check(checkedId);
            }
            View menu = rootView.findViewById(checkedId);
            if (menu != null) {
                // The checked button also takes focus, so key navigation starts from it.
                menu.requestFocus();
            }
        }
    }

    /**
     * 動画ID指定のフォーカス移動処理です.
     *
     * @param intent インテント
     */
    private void handleFocusVideo(Intent intent) {
        // found becomes true only when the intent carries a video id that the host's data knows.
        // Unlike a list click, this moves only the list selection and leaves the host's
        // currentIndex unchanged.
        boolean found = false;
        String videoId = intent.getStringExtra("dancenapp.PARAM_VIDEO_ID");
        if (videoId != null) {
            final Integer idx = host.getMainData().indexOfVideo(videoId);
            if (idx != null) {
                found = true;
                selectPosition(idx);
            }
        }
        if (!found) {
            // 現在選択中の動画が無い場合、選択をクリアします.
            clearSelection();
        }
    }

    /**
     * アクションバーの検索文字列を設定します.
     *
     * @param query 検索文字列
     */
    private void setSearchQuery(String query) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // The search view is found in the custom view that setupActionBar installs in
            // onCreate, so that method must have run first.
            SearchView searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.search_view);
            if (searchView != null) {
                // Passing false fills in the text without submitting it, so no reload starts from
                // here.
                searchView.setQuery(query, false);
                searchView.clearFocus();
            }
            // The bar is shown even when the search view is not found.
            actionBar.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new VideoThumbnailAdapter(this, getActivity());
        setListAdapter(adapter);
        setListShown(true);

        // The progress view is first set to GONE. showProgressBar then makes it visible again,
        // hides the empty message and dims the list until finishLoading runs.
        hideProgressBar();
        showProgressBar();
        Context context = getActivity().getApplicationContext();
        // Three cases. A featured list that has a default keyword is rebuilt from the host's
        // videos without a request. A non-empty favorites list is rebuilt the same way. Every
        // other case sends a request.
        if (host.getMainData().isFeatured()) {
            // フィーチャー再生の場合はプレイリストから復元します.
            String defaultKeyword = host.getMainData().getDefaultKeyword();
            if (defaultKeyword != null && !defaultKeyword.isEmpty()) {
                // The static query takes the default keyword, so later reloads and saved state use
                // it.
                query = defaultKeyword;
                setSearchQuery(query);
                checkMenuItem(orderId);
                ArrayList<ContentValues> list = host.getMainData().getVideos();
                adapter.setVideos(list);
                setupListView(getView());
                setupScrollListener(getView());
                setListShown(true);

                // finishLoading is called directly here because no result broadcast will follow on
                // this path.
                finishLoading();
            } else {
                // This request uses the genre name and "relevance" and leaves the static query and
                // order as they are.
                MainWebService.requestScheduledVideos(
                        context, browserKey, AppConfig.getGenreName(), "relevance");
            }
        } else if (host.getMainData().isFavorites()) {
            // お気に入りの場合はプレイリストから復元します.
            if (!host.getMainData().getVideos().isEmpty()) {
                // The favorites list shows an empty search text, while the static query stays
                // unchanged.
                setSearchQuery("");
                ArrayList<ContentValues> list = host.getMainData().getVideos();
                adapter.setVideos(list);
                setupListView(getView());
                setupScrollListener(getView());
                setListShown(true);

                finishLoading();
            } else {
                MainWebService.requestScheduledVideos(
                        context, browserKey, AppConfig.getGenreName(), "relevance");
            }
        } else {
            // When the query is empty, the search view keeps the text that setupActionBar put
            // there.
            if (!query.isEmpty()) {
                setSearchQuery(query);
            }
            checkMenuItem(orderId);
            MainWebService.requestScheduledVideos(
                    context, browserKey, query, order);
        }
        // Whichever case ran, the player view is shown or hidden according to whether the player
        // can play.
        updatePlayerView();
        Logger.verbose(TAG, "onActivityCreated.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate.");
        super.onCreate(savedInstanceState);

        // ホストを取得します.
        final Activity activity = getActivity();
        try {
            // The activity must implement ScheduleHost; a failed cast is rethrown with a message
            // that names the activity. Any other exception, such as one from
            // ActivityHelper.getBrowserKey, is only logged, and browserKey keeps its previous
            // value.
            host = (ScheduleHost) activity;
            browserKey = ActivityHelper.getBrowserKey(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        // host must be set before this call, because resolveQuery reads host.getPreferences.
        // setupActionBar also overwrites the static query with the resolved keyword.
        setupActionBar();
        registerReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // デフォルトのリストビューを「空要素」ビューでラップし
        // アイテムが無い場合のレイアウトを変更するための実装です.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base view has no list, or the list has no parent, only the saved state below is
        // restored and no custom layout is added.
        ListView listView = view != null ? (ListView) view.findViewById(android.R.id.list) : null;
        ViewGroup viewGroup = listView != null ? (ViewGroup) listView.getParent() : null;

        if (savedInstanceState != null) {
            // Missing entries fall back to position 0, order id 0, "relevance", the genre name and
            // false, and the browser key falls back to null. onCreate has already run at this
            // point, so these values replace the query and browser key it set.
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION_KEY, 0);
            orderId = savedInstanceState.getInt(CURRENT_ORDER_ID_KEY, 0);
            order = savedInstanceState.getString(CURRENT_ORDER_KEY, "relevance");
            query = savedInstanceState.getString(CURRENT_QUERY_KEY, AppConfig.getGenreName());
            fullscreen = savedInstanceState.getBoolean(FULLSCREEN_KEY, false);
            browserKey = savedInstanceState.getString(BROWSER_KEY_KEY);
        }
        if (viewGroup != null) {
            final int pos = viewGroup.indexOfChild(listView);
            // The list view is removed from its parent, and the inflated fragment_play_schedule
            // layout is inserted at the same index with the list's layout parameters. The list's
            // empty view is taken from that layout.
            viewGroup.removeViewAt(pos);
            RelativeLayout out = (RelativeLayout) inflater.inflate(R.layout.fragment_play_schedule, container, false);
            listView.setEmptyView(out.findViewById(R.id.empty_view));
            viewGroup.addView(out, pos, listView.getLayoutParams());

            // 引き下げ更新インスタンスを作成します.
            refreshLayout = (SwipeRefreshLayout) viewGroup.findViewById(R.id.swipe_refresh_layout);
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(refreshListener);
                refreshLayout.setColorScheme(
                        R.color.holo_red_light, R.color.orange, R.color.royal_blue, R.color.holo_red_light);
            }

            // The radio menu is looked up in the same parent group and wired to
            // SortChangeListener.
            setupRadioMenu(viewGroup);
        }
        Logger.verbose(TAG, "onCreateView.");
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy");
        super.onDestroy();
        // The adapter is cleared and released only if onActivityCreated created it. After that,
        // the receiver is unregistered.
        if (adapter != null) {
            adapter.clear();
            adapter.release();
        }
        unregisterReceivers();
    }

    @Override
    public void onDetach() {
        Logger.verbose(TAG, "onDetach");
        super.onDetach();
        // The pull-to-refresh listener and its delayed task check for this null before they use
        // host.
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts focus on the radio menu and hides the soft keyboard.
        restoreFocus();
        Logger.verbose(TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The static search state is written to the Bundle, so onCreateView can restore it when
        // the fragment is recreated.
        outState.putInt(CURRENT_POSITION_KEY, currentPosition);
        outState.putString(CURRENT_QUERY_KEY, query);
        outState.putInt(CURRENT_ORDER_ID_KEY, orderId);
        outState.putString(CURRENT_ORDER_KEY, order);
        outState.putBoolean(FULLSCREEN_KEY, fullscreen);
        outState.putString(BROWSER_KEY_KEY, browserKey);
        Logger.verbose(TAG, "onSaveInstanceState.");
    }

    /**
     * リストの指定位置を選択します.
     *
     * @param position 表示順位
     */
    final void selectPosition(final int position) {
        // Only positions above INVALID_POSITION take effect: 0 selects the first row, and -1 does
        // nothing. A valid position becomes currentPosition, and the row is selected, checked and
        // scrolled to. The host's currentIndex is not changed here, and exceptions are only
        // logged.
        try {
            View v = getView();
            if (v != null) {
                ListView listView = (ListView) v.findViewById(android.R.id.list);
                if (listView != null && adapter != null && position > ListView.INVALID_POSITION) {
                    currentPosition = position;
                    listView.setSelection(position);
                    listView.setItemChecked(position, true);
                    listView.smoothScrollToPosition(position);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * プレイスケジュール取得用の検索ワードを選択します.
     *
     * @return 検索ワード
     */
    private String resolveQuery() {
        // The keyword is chosen in this order: for a featured list, the alias keyword, then the
        // default keyword; for a user list, the playlist's user keyword; otherwise, or if no
        // keyword is found, the saved preference, then the genre name.
        VideoPlaylist mainData = ((MainActivity) getActivity()).getMainData();
        // The preferences may be null, in which case the genre name is the last fallback.
        SharedPreferences preferences = host.getPreferences();
        String query = null;
        // Without main data, no playlist keyword is tried and the preference is read directly.
        // Example: a featured list with alias "x" returns "x"; a featured list with neither an
        // alias nor a default keyword goes on to the preference.
        if (mainData != null) {
            boolean isFeatured = mainData.isFeatured();
            boolean isUsers = mainData.isUsers();
            if (isFeatured) {
                query = mainData.getAliasKeyword();
                String defaultKeyword = mainData.getDefaultKeyword();
                if (query == null) {
                    if (defaultKeyword != null) {
                        query = defaultKeyword;
                    } else {
                        query = null;
                    }
                }
            } else if (isUsers) {
                query = mainData.getUserKeyword();
            } else {
                query = null;
            }
        }
        // The preference is read under CURRENT_QUERY_KEY, with the genre name as the default when
        // the entry is missing.
        if (query == null && preferences != null) {
            query = preferences.getString(CURRENT_QUERY_KEY, AppConfig.getGenreName());
        }

        // A null left over at this point, for example from a null stored value, also becomes the
        // genre name.
        return query == null ? AppConfig.getGenreName() : query;
    }

    /**
     * アクションバーをセットアップします.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom action bar layout is inflated without a parent and later installed with
            // setCustomView.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_play_schedule, null);
            final SearchView searchView = (SearchView) v.findViewById(R.id.search_view);
            if (searchView != null) {
                // The resolved keyword becomes the static query and the initial search text. host
                // must already be set for this.
                query = resolveQuery();
                searchView.setIconifiedByDefault(true);
                // With the submit button hidden, only a keyboard submit reaches onQueryTextSubmit.
                searchView.setSubmitButtonEnabled(false);
                searchView.setQuery(query, false);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // The submitted text becomes the shared static query that reload sends.
                        PlayScheduleFragment.query = query;
                        searchView.clearFocus();
                        reload(true);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves typing to the SearchView's default handling, so
                        // changing the text alone never reloads.
                        return false;
                    }
                });
            }
            ImageButton settingsButton = (ImageButton) v.findViewById(R.id.settings_button);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsDialog();
                }
            });
            // setSearchQuery finds the search view later through this custom view.
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            ImageView logo = (ImageView) v.findViewById(R.id.logo_icon);
            actionBar.show();
        }
    }

    /**
     * 設定ダイアログを表示します.
     */
    final void showSettingsDialog() {
        // Three switches mirror boolean preferences in the host's preferences. Auto play and
        // repeat default to false, and error skip defaults to true. Each toggle is written at once
        // with apply. If any exception occurs before show, it is swallowed and no dialog appears.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // ダイアログを構成
            builder.setTitle(R.string.action_settings);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog is created first and gets its content view before it is shown.
            final AlertDialog alert = builder.create(); // ダイアログオブジェクトを作成
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_play_settings, null);
            Switch autoPlaySwitch = (Switch) dialogView.findViewById(R.id.play_settings_switch01);
            Switch repeatPlaySwitch = (Switch) dialogView.findViewById(R.id.play_settings_switch02);
            Switch errorSkipSwitch = (Switch) dialogView.findViewById(R.id.play_settings_switch03);

            if (autoPlaySwitch != null) {
                boolean checked = host.getPreferences().getBoolean(PlaybackSettings.AUTO_PLAY_KEY, false);
                autoPlaySwitch.setChecked(checked);
                autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        host.getPreferences().edit().putBoolean(PlaybackSettings.AUTO_PLAY_KEY, isChecked).apply();
                    }
                });
            }
            if (repeatPlaySwitch != null) {
                boolean checked = host.getPreferences().getBoolean(PlaybackSettings.REPEAT_PLAY_KEY, false);
                repeatPlaySwitch.setChecked(checked);
                repeatPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        host.getPreferences().edit().putBoolean(PlaybackSettings.REPEAT_PLAY_KEY, isChecked).apply();
                    }
                });
            }
            if (errorSkipSwitch != null) {
                // Unlike the other two switches, error skip reads as on when it has never been
                // saved.
                boolean checked = host.getPreferences().getBoolean(PlaybackSettings.ERROR_SKIP_KEY, true);
                errorSkipSwitch.setChecked(checked);
                errorSkipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        host.getPreferences().edit().putBoolean(PlaybackSettings.ERROR_SKIP_KEY, isChecked).apply();
                    }
                });
            }
            alert.setView(dialogView);
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * メニューにフォーカスを戻し、ソフトキーボードを隠します.
     */
    final void restoreFocus() {
        // The lookup starts from the activity's view tree. The keyboard is hidden even when
        // schedule_layout is absent.
        View v = getActivity().findViewById(R.id.schedule_layout);
        if (v != null) {
            // ラジオグループ
            RadioGroup radioButtonGroup = (RadioGroup) v.findViewById(R.id.radio_menu);
            if (radioButtonGroup != null) {
                radioButtonGroup.requestFocus();
            }
        }
        ScreenUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * 読み込みを完了します.
     */
    private void updatePlayerView() {
        // A playable video keeps the player view shown; otherwise it is hidden.
        if (host.getPlayerFragment().isPlayable()) {
            host.showPlayerView();
        } else {
            host.hidePlayerView();
        }
    }

    /** プログレスを隠します. */
    private void hideProgressBar() {
        // Only the progress view is hidden here; unlike finishLoading, this leaves the empty
        // message and the list alpha untouched.
        View v = getView();
        if (v != null) {
            View progress = v.findViewById(R.id.progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    /** プログレスを表示します. */
    private void showProgressBar() {
        // The progress view becomes visible, the empty message is hidden, and the list is dimmed
        // to alpha 0.7 while loading.
        View v = getView();
        if (v != null) {
            View progress = v.findViewById(R.id.progress);
            if (! progress.isShown()) {
                progress.setVisibility(View.VISIBLE);
            }
            TextView emptyMessageView = (TextView) v.findViewById(R.id.empty_view);
            emptyMessageView.setVisibility(View.GONE);
            View listView = v.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setAlpha(0.7f);
            }
        }
    }

    /** プログレスを非表示にします. */
    private void finishLoading() {
        // Every path that finishes loading ends here, which restores the list alpha to 1.0 and
        // hides the progress view and the empty message.
        View v = getView();
        if (v != null) {
            View progress = v.findViewById(R.id.progress);
            if (progress.isShown()) {
                progress.setVisibility(View.GONE);
            }
            TextView emptyMessageView = (TextView) v.findViewById(R.id.empty_view);
            emptyMessageView.setVisibility(View.GONE);
            View listView = v.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setAlpha(1.0f);
            }
        }
    }

    /** 選択位置をクリアします. */
    private void clearSelection() {
        // currentPosition is reset to INVALID_POSITION only when both the list view and the
        // adapter exist. The host's currentIndex is left unchanged.
        try {
            View v = getView();
            if (v != null) {
                ListView listView = (ListView) v.findViewById(android.R.id.list);
                if (listView != null && adapter != null) {
                    listView.clearFocus();
                    listView.clearChoices();
                    currentPosition = ListView.INVALID_POSITION;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 再生終了時に呼ばれる処理です.
     */
    final void refreshSchedule() {
        // Runs when playback advances; all it does is make the player view visible.
        host.showPlayerView();
    }

    /** レシーバーを登録します. */
    private void registerReceivers() {
        // The same receiver is registered once for each of the four actions with the activity's
        // LocalBroadcastManager. A single unregisterReceiver call removes all four registrations
        // together.
        for (String action: new String[]{
                "dancenapp.ACTION_SCHEDULED_VIDEOS",
                "dancenapp.ACTION_ADD_TO_FAVORITE_VIDEOS",
                "dancenapp.ACTION_PLAY_NEXT_VIDEO",
                "dancenapp.ACTION_FOCUS_VIDEO",
        }) {
            IntentFilter filter = new IntentFilter(action);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    /** レシーバーを登録解除します. */
    private void unregisterReceivers() {
        // receiver is set to null after unregistering, so a repeated call does nothing.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
