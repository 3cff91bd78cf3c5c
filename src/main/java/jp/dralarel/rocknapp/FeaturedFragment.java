/*
 * Lists featured keywords and, when one is tapped, hands the videos found for it to the host
 * activity's playlist. onCreate sets a custom action bar and registers one receiver for two local
 * broadcasts; onActivityCreated builds the adapter and asks MainDBService for every keyword in the
 * device language. The keyword broadcast refills the keywords list and the adapter together, so a
 * tapped position indexes the matching row; the tap sends that row to MainWebService, and the
 * videos broadcast passes the result to host.setPlaylist. The receiver is unregistered in
 * onDestroy and the host reference dropped in onDetach.
 */
package jp.dralarel.rocknapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.dralarel.common.fragment.BaseListFragment;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.search.ActivityHelper;
import jp.dralarel.util.LocaleUtils;

/**
 * 特集キーワードの一覧を表示し、タップしたキーワードの動画をプレイヤー画面で再生するフラグメントです.
 * <p />
 * Activities that contain this fragment must implement the
 * {@link FeaturedHostCallback} interface.
 */
public class FeaturedFragment extends BaseListFragment {

    /// キーワードと動画検索の結果を受け取るレシーバです.
    private static final class FeaturedReceiver extends BroadcastReceiver {
        private final FeaturedFragment fragment;

        FeaturedReceiver(FeaturedFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A broadcast with no action is ignored.
            if (action != null) {
                Logger.verbose(TAG, String.format("receive action [%s].", action));
                // Any exception thrown while handling a result is logged as a warning instead of
                // escaping onReceive.
                try {
                    switch (action) {
                        case "dancenapp.ACTION_LOAD_FEATURED_KEYWORD":     // キーワード一覧
                            fragment.handleKeywordResult(intent);
                            break;
                        case "dancenapp.ACTION_FEATURED_VIDEOS":           // 動画検索結果
                            fragment.handleVideosResult(intent);
                            break;
                        default:
                            Logger.verbose(TAG, "ignored action.");
                    }
                } catch (Exception e) {
                    Logger.warning(TAG, e.getMessage());
                }
            }
        }
    }

    /// タグです.
    public static final String TAG = FeaturedFragment.class.getSimpleName();

    /// ホストクラスです.
    FeaturedHostCallback host;

    /// ブラウザキーです.
    private String browserKey = "";

    /// 表示中のキーワード（ContentDao の行）です.
    private final ArrayList<ContentValues> keywords = new ArrayList<ContentValues>();

    /// キーワード表示用アダプタです.
    private ArrayAdapter<String> adapter;

    private FeaturedReceiver receiver = new FeaturedReceiver(this);

    public static FeaturedFragment newInstance() {
        return new FeaturedFragment();
    }

    /**
     * キーワード一覧の読み込み結果を表示します.
     *
     * @param intent インテント
     */
    private void handleKeywordResult(Intent intent) {
        // When PARAM_RESULT is false or missing, the current list and adapter are left as they
        // are.
        if (intent.getBooleanExtra("dancenapp.PARAM_RESULT", false)) {
            ArrayList<ContentValues> list =
                    intent.getParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES");
            // keywords and the adapter are filled from the same list in the same order, so adapter
            // position i shows keywords.get(i), which onListItemClick relies on.
            keywords.clear();
            keywords.addAll(list);
            adapter.clear();
            for (ContentValues values : list) {
                // 端末の言語の別名があればそれを、無ければ既定のキーワードを表示します.
                String alias = values.getAsString("dancenapp.cell_alias_keyword");
                // For example an alias of "" or null shows the default keyword, while a non-empty
                // alias replaces it.
                adapter.add(alias != null && !alias.isEmpty()
                        ? alias : values.getAsString("dancenapp.cell_default_keyword"));
            }
        }
    }

    /**
     * 動画検索の結果をプレイヤー画面へ渡します. 失敗した場合は画面をそのままにします.
     *
     * @param intent インテント
     */
    private void handleVideosResult(Intent intent) {
        if (intent.getBooleanExtra("dancenapp.PARAM_RESULT", false)) {
            // Only the two keyword strings go into values; the video rows travel as a separate
            // list, and TAG is passed along with both.
            ContentValues values = new ContentValues();
            values.put("dancenapp.PARAM_DEFAULT_KEYWORD", intent.getStringExtra("dancenapp.PARAM_DEFAULT_KEYWORD"));
            values.put("dancenapp.PARAM_ALIAS_KEYWORD", intent.getStringExtra("dancenapp.PARAM_ALIAS_KEYWORD"));
            ArrayList<ContentValues> videos =
                    intent.getParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES");
            host.setPlaylist(TAG, values, videos);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // Inflated without a parent because the action bar takes the view over once
            // setCustomView attaches it.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_featured, null);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
        }
    }

    private void registerReceivers() {
        // Both actions go to the same receiver, which tells them apart by action in onReceive.
        String[] actions = {"dancenapp.ACTION_LOAD_FEATURED_KEYWORD", "dancenapp.ACTION_FEATURED_VIDEOS"};
        for (String action : actions) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    private void unregisterReceivers() {
        // The null check and the reset make a second call do nothing; LocalBroadcastManager's
        // unregisterReceiver drops every filter this receiver was registered with.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a clearer message; any other failure, such as reading
            // the key, is only logged and browserKey stays empty.
            host = (FeaturedHostCallback) activity;
            browserKey = ActivityHelper.getBrowserKey(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FeaturedHostCallback");
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so getActivity is already set for the action bar and for the
        // broadcast manager.
        setupActionBar();
        registerReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, before the keyword request below, so handleKeywordResult has an adapter to
        // fill when the result arrives.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_featured_item);
        setListAdapter(adapter);

        // One listener object handles both the touches and the scrolling of the list.
        ScrollFocusListener listener = new ScrollFocusListener(this);
        getListView().setOnTouchListener(listener);
        getListView().setOnScrollListener(listener);

        // 頭文字 '%' は LIKE で全てのキーワードに一致し、端末の言語の別名付きで返ります.
        MainDBService.requestFeaturedKeyword(getActivity().getApplicationContext(),
                '%', null, LocaleUtils.getLanguage());
        Logger.verbose(TAG, "onActivityCreated.");
    }

    /**
     * The position indexes keywords, kept in step with the adapter; the sort order comes from
     * PlayScheduleFragment's static order field.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // 結果は ACTION_FEATURED_VIDEOS で handleVideosResult に届きます.
        MainWebService.requestFeaturedVideos(getActivity().getApplicationContext(),
                browserKey, keywords.get(position), PlayScheduleFragment.order);
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy.");
        // Unregistering before super stops results from reaching a fragment that is being
        // destroyed.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        host = null;
    }
}
