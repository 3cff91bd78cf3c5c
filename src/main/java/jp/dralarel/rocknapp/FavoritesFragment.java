/*
 * Shows the user's favorite or history videos in a list with a custom action bar and a radio menu,
 * loading rows through a ListLoader for the current listType. The loaded rows are held in videos,
 * and the listener classes in this package read and change them, each change being followed by
 * refresh so the adapter and the empty view match. Selection is a boolean stored under
 * KEY_SELECTED in each row; edit mode reorders rows and writes play_order through MainDBService;
 * play sends the selected ids to MainWebService, and broadcasts under
 * dancenapp.ACTION_FAVORITE_VIDEOS reach handleFavoritesResult through FavoritesReceiver. The
 * action mode, user id, restore flag and scroll position are static, so every instance shares
 * them.
 */
package jp.dralarel.rocknapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dralarel.common.fragment.BaseListFragment;
import jp.dralarel.common.log.Logger;
import jp.dralarel.common.view.SortableListView;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.database.ListLoader;
import jp.dralarel.rocknapp.search.ActivityHelper;

/**
 * Fragment which shows favorite and history videos.
 * <p />
 * Activities that contain this fragment must implement the
 * {@link jp.dralarel.rocknapp.SearchCallback} interface
 * to handle interaction events.
 * Use the {@link FavoritesFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
@SuppressLint("DefaultLocale")
public class FavoritesFragment extends BaseListFragment {

    public static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Key of the per-row boolean selection flag kept inside each row's ContentValues, prefixed
     * with TAG like the saved-state keys below.
     */
    static final String KEY_SELECTED = TAG + ".is_selected";

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String KEY_CURRENT_TABLE_POSITION = TAG + ".current_table_position";

    private static final String KEY_CURRENT_TYPE = TAG + ".current_type";

    private static final String KEY_ACTION_MODE = TAG + ".action_mode";

    private static final String KEY_CHECKED_ID = TAG + ".checked_id";

    /**
     * Static, so it is shared across instances; EditClickListener flips it, and it is saved in and
     * restored from the bundle.
     */
    static ActionMode actionMode = ActionMode.DEFAULT;

    /**
     * Filled from ActivityHelper in onCreate and sent with the play request by PlayClickListener;
     * if that lookup throws, it keeps whatever value it held before.
     */
    static String userId = "";

    /**
     * Set by onCreateView according to whether a saved bundle exists; setupRadioMenu re-checks the
     * saved radio button only when it is true.
     */
    private static boolean restoredState = false;

    /**
     * Scroll position restored in onResume: the list's first visible row when the state was last
     * saved. With a value of 0 no scroll happens.
     */
    private static int currentPosition = 0;

    /**
     * Registered in onCreate, then unregistered and set to null in onDestroy, so a second
     * unregister does nothing.
     */
    private FavoritesReceiver receiver = new FavoritesReceiver(this);

    /**
     * Rows from the last load, carrying the selection flag as well as their columns; null until
     * the first load finishes.
     */
    ArrayList<ContentValues> videos;

    /**
     * Chooses which rows the ListLoader fetches; RadioCheckedListener changes it before calling
     * reload, and it is restored from the bundle.
     */
    ListMode listType = ListMode.FAVORITES;

    /**
     * The host activity cast to SearchCallback in onCreate, cleared in onDetach.
     */
    SearchCallback listener;

    /**
     * Id of the last checked radio button, saved with the state. Until one is clicked it is the
     * favorites button, which the layout checks.
     */
    int checkedId = R.id.radio_favorites_button;

    /**
     * Created in onActivityCreated and handed each new row list through setItems.
     */
    private FavoritesAdapter adapter;

    public FavoritesFragment() {
        super();

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * 
     * @return A new instance of fragment FavoritesFragment.
     */
    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    /**
     * 再生ボタンの状態を設定します.
     * 
     * @param enabled 　有効な場合にはtrue、無効な場合にはfalse
     */
    final void setPlayButtonEnabled(boolean enabled) {
        // The button lives in the custom action-bar view inflated by setupActionBar, so it is
        // looked up there rather than in the fragment's layout.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            View button = view.findViewById(R.id.play_button);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * 編集ボタンの状態を設定します.
     * 
     * @param enabled 　有効な場合にはtrue、無効な場合にはfalse
     */
    final void setEditButtonEnabled(boolean enabled) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            View button = view.findViewById(R.id.edit_button);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * ラジオメニューの状態を設定します.
     * 
     * @param enabled 　有効な場合にはtrue、無効な場合にはfalse
     */
    final void setRadioMenuEnabled(boolean enabled) {
        View rootView = getView();
        if (rootView != null) {
            View button = rootView.findViewById(R.id.radio_menu);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * ListViewの通常モードで使用する設定を行います.
     * 
     * @param refresh 更新を行う場合はtrue、しない場合はfalse
     */
    final void setNormalMode(boolean refresh) {

        // Looked up in this fragment's view: while the tab switch runs, the previous tab's list
        // with the same id can still be in the activity.
        SortableListView list = (SortableListView) getView().findViewById(android.R.id.list);

        // Multiple choice with the item click listener lets ItemClickListener toggle any number of
        // rows, while sorting and the drag listener are off so rows cannot be moved.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setSortable(false);
        list.clearChoices();
        list.clearFocus();

        // The row flags are cleared as well as the list's checked items, so the model and the
        // checked rows agree after the mode change.
        setAllSelected(false);

        list.setOnItemClickListener(new ItemClickListener(this));
        list.setOnDragListener(null);
        // onActivityCreated passes false because nothing has been loaded yet; onVideosLoaded fills
        // the adapter later.
        if (refresh) {
            refresh();
        }
    }

    /**
     * ListViewの編集モードで使用する設定を行います.
     * 
     */
    final void setEditMode() {

        SortableListView list = (SortableListView) getActivity().findViewById(android.R.id.list);

        // Single choice with sorting on and item clicks off hands row touches to DragListener,
        // which calls moveItem on a drop.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setSortable(true);
        list.clearChoices();
        list.clearFocus();

        setAllSelected(false);

        list.setOnItemClickListener(null);
        list.setDragListener(new DragListener(this, list));
        refresh();
    }

    /**
     * Brings the progress indicator above the list and dims the list to 70% opacity; hideLoading
     * undoes both, while hideProgress only hides the indicator.
     */
    final void showProgress() {
        View rootView = getView();
        if (rootView != null) {
            View progress = rootView.findViewById(R.id.progress);
            if (!progress.isShown()) {
                progress.bringToFront();
                progress.setVisibility(View.VISIBLE);
            }
            View list = rootView.findViewById(android.R.id.list);
            if (list != null) {
                list.setAlpha(0.7f);
            }
        }
    }

    private void hideProgress() {
        View rootView = getView();
        if (rootView != null) {
            View progress = rootView.findViewById(R.id.progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    private void hideLoading() {
        View rootView = getView();
        if (rootView != null) {
            View progress = rootView.findViewById(R.id.progress);
            if (progress.isShown()) {
                progress.setVisibility(View.GONE);
            }
            View list = rootView.findViewById(android.R.id.list);
            if (list != null) {
                list.setAlpha(1.0f);
            }
        }
    }

    /**
     * Replaces the standard action-bar content with the favorites layout and attaches the
     * select-all, play and edit listeners. The setters above find these controls through
     * getCustomView, so they depend on this having run.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View actionBarView = inflater.inflate(R.layout.actionbar_favorites, null);

            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);

            ImageView logoImage = (ImageView) actionBarView.findViewById(R.id.logo_icon);

            CheckBox allCheck = (CheckBox) actionBarView.findViewById(R.id.all_checkbox);
            allCheck.setOnCheckedChangeListener(new AllCheckListener(this));

            Button playButton = (Button) actionBarView.findViewById(R.id.play_button);
            playButton.setOnClickListener(new PlayClickListener(this));

            Button editButton = (Button) actionBarView.findViewById(R.id.edit_button);
            editButton.setOnClickListener(new EditClickListener(this, editButton));

            actionBar.show();
        }
    }

    /**
     * The saved radio id is re-checked only after a restore, when listType has already come from
     * the bundle. The change listener is attached after that check, so restoring does not trigger
     * RadioCheckedListener or a reload.
     */
    private void setupRadioMenu(ViewGroup parent) {
        if (parent != null) {
            RadioGroup radioMenu = (RadioGroup) parent.findViewById(R.id.radio_menu);
            if (restoredState) {
                radioMenu.check(this.checkedId);
            }
            radioMenu.setOnCheckedChangeListener(new RadioCheckedListener(this));
        }
    }

    /**
     * Writes the flag into each row in place; the checkboxes change only after refresh.
     */
    final void setAllSelected(boolean selected) {
        if (videos != null) {
            for (ContentValues item : videos) {
                item.put(KEY_SELECTED, selected);
            }
        }
    }

    /**
     * Stops at the first row whose flag is true; rows without a flag count as unselected.
     */
    final boolean hasSelectedVideos() {
        if (videos != null) {
            for (ContentValues item : videos) {
                Boolean selected = item.getAsBoolean(KEY_SELECTED);
                if (selected != null && selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the video_id of each selected row in list order, skipping rows that have no id, and
     * returns an empty list when videos is null.
     */
    final ArrayList<String> getSelectedVideoIds() {
        ArrayList<String> videoIds = new ArrayList<String>();
        if (videos != null) {
            for (ContentValues item : videos) {
                Boolean selected = item.getAsBoolean(KEY_SELECTED);
                if (selected != null && selected) {
                    String videoId = item.getAsString("video_id");
                    if (videoId != null) {
                        videoIds.add(videoId);
                    }
                }
            }
        }
        return videoIds;
    }

    /**
     * The first argument enables the select-all checkbox and the second sets its checked state;
     * when setChecked changes the state, AllCheckListener fires, applies the value to every row
     * and refreshes.
     */
    void setAllCheckboxState(boolean enabled, boolean check) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.all_checkbox);
            if (checkBox != null) {
                checkBox.setEnabled(enabled);
                checkBox.setChecked(check);
            }
        }
    }

    /**
     * お気に入りを削除する
     */
    void removeFavorite(ContentValues video) {
        try {
            Context appContext = getActivity().getApplicationContext();

            // リストから取り除く
            int index = videos.indexOf(video);
            // indexOf compares rows with ContentValues.equals; if no row matches, it gives -1,
            // remove throws and the catch logs it, so no update is sent.
            videos.remove(index);

            String videoId = video.getAsString("video_id");

            // クエリを投げる
            video.put("favorite_flg", false);
            // The removed row is sent, with favorite_flg now false, as the update for its
            // video_id.
            MainDBService.requestUpdateVideo(appContext, videoId, video);
            refresh();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    /**
     * ドロップされたアイテムを入れ替える.
     * 
     * @param from ドラッグ開始の位置
     * @param to ドロップ時の位置
     * @return 入れ替えに成功した場合にはtrue、それ以外はfalse
     */
    boolean moveItem(int from, int to) {

        boolean moved = false;

        // -1 is the value DragListener uses for no row.
        if (from == -1 || to == -1) {
            return moved;
        }

        try {
            // Positions past the end are rejected before the list is touched.
            if (from >= videos.size() || to >= videos.size()) {
                return moved;
            }

            if (from == to) {
                return moved;
            }

            Context appContext = getActivity().getApplicationContext();

            // Removing and then inserting at to moves one row and shifts the ones in between, e.g.
            // from 0 to 2 on A,B,C gives B,C,A.
            ContentValues item = videos.remove(from);
            videos.add(to, item);

            // 並び順を入れなおす（1始まり）
            for (int i = 0; i < videos.size(); i++) {
                // Every row is renumbered from 1, so B,C,A gets play_order 1, 2 and 3, and the
                // whole list is then sent for update.
                ContentValues video = videos.get(i);
                video.put("play_order", i + 1);
            }

            // クエリを投げる
            MainDBService.requestUpdateVideos(appContext, videos, false);
            // The new order is drawn from videos right after the request is made, without waiting
            // for the database.
            refresh();
            moved = true;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
        return moved;
    }

    /**
     * 表示を更新します.
     */
    final void refresh() {
        Logger.verbose(TAG, "refresh() called.");
        try {
            // Adapterに新しいデータをセットして更新する
            adapter.setItems(videos);
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();

            // showEmptyView and hideEmptyView also report emptiness to the callback, so the host
            // hears about it on every refresh.
            if (videos == null || videos.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    private void showEmptyView() {
        View rootView = getView();
        if (rootView != null) {
            TextView emptyView = (TextView) rootView.findViewById(R.id.empty_view);
            if (!emptyView.isShown()) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        if (listener != null) {
            listener.onListEmpty();
        }
    }

    private void hideEmptyView() {
        View rootView = getView();
        if (rootView != null) {
            TextView emptyView = (TextView) rootView.findViewById(R.id.empty_view);
            if (emptyView.isShown()) {
                emptyView.setVisibility(View.GONE);
            }
        }
        if (listener != null) {
            listener.onListNotEmpty();
        }
    }

    private void registerFavoritesReceiver() {
        String[] actions = new String[] {
                "dancenapp.ACTION_FAVORITE_VIDEOS"
        };
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
            // inside this app reach the receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    private void unregisterFavoritesReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void reload() {
        Logger.verbose(TAG, "reload() called.");
        if (videos != null) {
            // Clears the rows in place; restartLoader then builds a new ListLoader for the current
            // listType through onCreateLoader.
            videos.clear();
        }
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Create an empty adapter we will use to display the loaded data.
        adapter = new FavoritesAdapter(this, getActivity());
        setListAdapter(adapter);

        // Show the list and hide the progress indicator.
        setListShown(true);
        hideProgress();
        // setNormalMode needs both the fragment's view and the adapter, so it runs only after they
        // exist.
        setNormalMode(false);

        // Prepare the loader. Either re-connect with an existing one, or start
        // a new one.
        getLoaderManager().initLoader(0, null, this);

        Logger.debug(TAG, "onActivityCreated.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        Activity context = getActivity();
        try {
            // A host that is not a SearchCallback is rethrown as a ClassCastException naming the
            // activity; any other failure, such as in the user id lookup, is only logged.
            listener = (SearchCallback) context;
            userId = ActivityHelper.getUserId(context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        // setupActionBar uses only the activity, so it can run before onCreateView.
        setupActionBar();
        registerFavoritesReceiver();
    }

    @Override
    public Loader<ArrayList<ContentValues>> onCreateLoader(int id, Bundle args) {
        Logger.verbose(TAG, "onCreateLoader() called.");

        // The indicator stays up until onVideosLoaded calls hideLoading.
        showProgress();
        // This is called when a new Loader needs to be created. This
        // fragment only has one Loader, so we don't care about the ID.
        return new ListLoader(getActivity().getApplicationContext(), listType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = null;
        if (view != null) {
            listView = (ListView) view.findViewById(android.R.id.list);
        }
        ViewGroup parent = null;
        if (listView != null) {
            parent = (ViewGroup) listView.getParent();
        }

        // Saved state is read before the list is rebuilt, so setupRadioMenu below can re-check the
        // restored radio id.
        if (savedInstanceState != null) {
            restoredState = true;
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_TABLE_POSITION);
            listType = (ListMode) savedInstanceState.getSerializable(KEY_CURRENT_TYPE);
            actionMode = (ActionMode) savedInstanceState.getSerializable(KEY_ACTION_MODE);
            checkedId = savedInstanceState.getInt(KEY_CHECKED_ID);
        } else {
            restoredState = false;
        }

        // ListViewを一度削除し、置き換えです.
        if (parent != null) {
            // The base class's list view is replaced at the same index by the inflated favorites
            // layout, which takes over the list's layout params.
            int index = parent.indexOfChild(listView);
            parent.removeViewAt(index);
            RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_favorites, container, false);
            listView.setEmptyView(rootView.findViewById(R.id.empty_view));
            parent.addView(rootView, index, listView.getLayoutParams());
            setupRadioMenu(parent);
        }

        Logger.debug(TAG, "onCreateView.");
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy.");
        if (adapter != null) {
            adapter.clearItems();
        }
        unregisterFavoritesReceiver();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.verbose(TAG, "onDetach");
        super.onDetach();
        // Cleared so callers that check for null, such as RadioAdListener, stop reaching the
        // detached activity.
        listener = null;
    }

    void handleFavoritesResult(Intent intent) {

        hideLoading();

        boolean result = intent.getBooleanExtra("dancenapp.PARAM_RESULT", false);
        // A missing result extra counts as false and shows the not-found message; on success the
        // received rows are passed on with an empty ContentValues.
        if (result) {
            ContentValues values = new ContentValues();
            ArrayList<ContentValues> videos = intent.getParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES");

            listener.setPlaylist(TAG, values, videos);

        } else {
            listener.showErrorMessage(R.string.err_msg_not_found);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Logger.verbose(TAG, "onLoaderReset() called.");
        // This is called when the last data provided to onLoadFinished()
        // above is about to be released. We need to make sure we are no
        // longer using it.
        adapter.clearItems();
        videos.clear();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Casts the loader's data to the row list and forwards it to onVideosLoaded.
        this.onVideosLoaded(loader, (ArrayList<ContentValues>) data);
    }

    public void onVideosLoaded(Loader<ArrayList<ContentValues>> loader, ArrayList<ContentValues> result) {
        Logger.verbose(TAG, "onLoadFinished() called.");
        // The loader's list replaces the one held before, so later edits by the listeners work on
        // these rows.
        videos = result;
        // Set the new data in the adapter.
        adapter.setItems(result);
        adapter.notifyDataSetInvalidated();
        adapter.notifyDataSetChanged();

        hideLoading();

        if (result == null || result.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }

        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause.");
    }

    @Override
    public void onResume() {
        super.onResume();

        View rootView = getView();
        if (rootView != null) {
            SortableListView list = (SortableListView) rootView.findViewById(android.R.id.list);
            if (list != null) {
                // リストスクロール位置の復元
                if (currentPosition > 0) {
                    list.smoothScrollToPosition(currentPosition);
                }
            }
        }
        Logger.debug(TAG, "onResume.");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // When there is no view, the previously stored position is saved again unchanged.
        if (getView() != null) {
            currentPosition = getListView().getFirstVisiblePosition();
        }
        bundle.putInt(KEY_CURRENT_TABLE_POSITION, currentPosition);
        bundle.putSerializable(KEY_CURRENT_TYPE, listType);
        bundle.putSerializable(KEY_ACTION_MODE, actionMode);
        bundle.putInt(KEY_CHECKED_ID, checkedId);
        Logger.debug(TAG, "onSaveInstanceState.");
    }

}
