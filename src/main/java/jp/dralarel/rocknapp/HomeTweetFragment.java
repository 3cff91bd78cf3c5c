/*
 * Shows a Twitter search result list on the home screen and drives it through a fixed chain of
 * calls. loadTweets first gets a guest AppSession through SessionCallback if there is none.
 * startDbService then shows the loading view and asks MainDBService to read the blocked screen
 * names, and the reply arrives as a local broadcast to ActionReceiver. handleResult stores those
 * names and picks a keyword from the activity's playlist, searchTweets sends the query, and
 * TimelineCallback hands the outcome to showSearchResults or showError. Keyword, order, radio
 * selection and promotion counter are static, so all instances and the listener classes share
 * them.
 */
package jp.dralarel.rocknapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.SearchService;

import java.util.ArrayList;

import jp.dralarel.common.fragment.BaseListFragment;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.util.LocaleUtils;
import jp.dralarel.util.ScreenUtils;
import jp.dralarel.util.SequentialSparseArray;
import jp.dralarel.util.StringSanitizer;

/**
 * ツイッターのタイムラインを表示するフラグメントクラス.<br>
 * 
 */
public class HomeTweetFragment extends BaseListFragment {

	// ******************************************************
	// フィールド
	// ******************************************************

	public static final String TAG = HomeTweetFragment.class.getSimpleName();

	private static final String KEYWORD_KEY = TAG + ".current_keyword";
	/**
	 * Shared by all instances. It is set in setupActionBar, applyKeyword and QueryListener, read
	 * by TweetComposeListener, and saved and restored with the instance state.
	 */
	static       String currentKeyword = AppConfig.getGenreName();

	static final String ORDER_KEY = TAG + ".current_order";
	/**
	 * Passed to SearchService.tweets as the result type. A restored state without this key gives
	 * "relevance" instead of this initial "mixed".
	 */
	static       String currentOrder = "mixed";

	static final String ORDER_ID_KEY = TAG + ".current_order_id";
	/**
	 * Radio button id that selectMenuItem checks in onActivityCreated. Restoring a state without
	 * this key sets it to 0.
	 */
	static       int radioCheckedId = R.id.radio_standard_button;

	private static final String PR_TWEET_COUNT_KEY = TAG + ".pr_tweet_count";
	/**
	 * Counts compose clicks for TweetComposeListener. That listener adds the promotional text when
	 * the count is a multiple of 5 and wraps the count back to 0 after 5.
	 */
	static       int prTweetCount = 0;

	/**
	 * Keys of the per-row ContentValues built in showSearchResults. BlockClickListener and
	 * isBlocked read the screen name back by the same key.
	 */
	static final String LIST_TWEET_ID_KEY = TAG + ".list_tweet_id";
	static final String LIST_PROFILE_IMAGE_URL_KEY = TAG + ".list_profile_image_url";
	static final String LIST_SCREEN_NAME_KEY = TAG + ".list_screen_name";
	static final String LIST_USER_NAME_KEY = TAG + ".list_user_name";
	static final String LIST_CREATED_AT_KEY = TAG + ".list_created_at";
	static final String LIST_TEXT_KEY = TAG + ".list_text";
	static final String LIST_RETWEET_COUNT_KEY = TAG + ".list_retweet_count";
	static final String LIST_LIKE_COUNT_KEY = TAG + ".list_like_count";

	/**
	 * 選択中の行番号.<br>
	 */
	int selectedPosition = AdapterView.INVALID_POSITION;

	/**
	 * 画像ローダ.<br>
	 */
	ImageLoader imageLoader;

	/**
	 * 検索済みフラグ.<br>
	 */
	boolean keywordSearched = false;

	/**
	 * ブロックワードリスト.<br>
	 */
	private ArrayList<String> blockedScreenNames;

	/**
	 * 表示用値(検索結果).<br>
	 */
	SequentialSparseArray<ContentValues> tweetValues;

	/**
	 * リスナーオプジェクト.<br>
	 */
	TweetUpdateListener listener;

	/**
	 * リロードボタンのクリックリスナー.<br>
	 */
	private final View.OnClickListener retryClickListener = new RetryClickListener(this);

	/**
	 * スワイプリフレッシュレイアウト.<br>
	 */
	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * リフレッシュ用リスナー.<br>
	 */
	private final SwipeRefreshLayout.OnRefreshListener refreshListener = new RefreshListener(this);

	/**
	 * タイムライン用アダプタ.<br>
	 */
	TweetAdapter adapter;

	/**
	 * ツイッターのゲストセッション.<br>
	 */
	AppSession twitterSession;

	/**
	 * ブロードキャストメッセージ受信用.<br>
	 */
	private ActionReceiver tweetReceiver = new ActionReceiver(this);




	// ******************************************************
	// 内部メソッド
	// ******************************************************

	final void loadTweets() {
		// Without a session the guest login runs first, and SessionCallback.success stores the
		// session and calls startDbService, so both branches end in the same block read.
		if (twitterSession == null) {
			TwitterCore.getInstance().logInGuest(new SessionCallback(this));

		} else {
			try {
				startDbService();
			} catch (Exception e) {
				// A failure here is only logged and is not reported to the user.
				Logger.warning(TAG, e.getMessage());
			}
		}

	}

	private void registerReceivers() {

		// One receiver is registered once per action, each with its own filter, so the single
		// unregisterReceiver call in unregisterReceivers removes all three.
		final String[] actions = {
				"dancenapp.ACTION_READ_TWEET_BLOCKS",
				"dancenapp.ACTION_UPDATE_TWEET_BLOCK",
				"dancenapp.ACTION_RESPONSE_WIKI_TITLE"
		};

		for (String action : actions) {
			IntentFilter filter = new IntentFilter(action);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tweetReceiver, filter);
		}

	}

	private void unregisterReceivers() {

		if (tweetReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tweetReceiver);
			// Clearing the field makes a second call do nothing.
			tweetReceiver = null;
		}

	}

	/**
	 * スクリーンのスケールごとにネットワークを流れるツイートの数を調整する.<br>
	 * 
	 * @param context コンテキスト
	 * @return		ツイートの数
	 */
	private static int resolveTweetCount(final Context context) {
		// Sizes are checked from the largest down and the first match decides; any other screen
		// gets levelLow.
		if (ScreenUtils.isXLargeScreen(context)) {
			return AppConfig.levelHigh;
		} else if (ScreenUtils.isLargeScreen(context)) {
			return AppConfig.levelMid;
		}
		return AppConfig.levelLow;
	}


	void handleResult(final Intent intent) {

		// On a failed read the extras are ignored and the previous block list, possibly null,
		// stays. While the list is null, isBlocked answers false for every row.
		boolean result = intent.getBooleanExtra("dancenapp.PARAM_RESULT", false);
		if (result) {
			blockedScreenNames = intent.getStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING");
		}

		// The search runs whatever the read outcome, so a failed block read still shows tweets.
		searchPlaylistKeyword();
	}

	private void setupListView(final View view) {
		if (view == null) return;

		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setClickable(true);
		// Called after each result, so the listeners are replaced each time; ItemLongClickListener
		// opens showTweetMenu for the pressed row.
		list.setOnItemClickListener(new ItemClickListener(this));
		list.setOnItemLongClickListener(new ItemLongClickListener(this));
		list.clearChoices();
	}


	void showSearchResults(final View view, final Result<Search> result) {

		try {
			// Rows are rebuilt from scratch for each result and added in result order. Later code
			// reads them back by list position through valueAt.
			tweetValues = new SequentialSparseArray<>();

			// テーブルデータを生成.
			for (Tweet tweet : result.data.tweets) {
				ContentValues values = new ContentValues();
				values.put(LIST_TWEET_ID_KEY, tweet.getId());
				values.put(LIST_PROFILE_IMAGE_URL_KEY, tweet.user.profileImageUrl);
				values.put(LIST_SCREEN_NAME_KEY, tweet.user.screenName);
				values.put(LIST_USER_NAME_KEY, tweet.user.name);
				values.put(LIST_CREATED_AT_KEY, tweet.createdAt);
				values.put(LIST_TEXT_KEY, tweet.text);
				values.put(LIST_RETWEET_COUNT_KEY, tweet.retweetCount);
				values.put(LIST_LIKE_COUNT_KEY, tweet.favoriteCount);
				tweetValues.add(values);
			}

			// コンテキストを取得する.
			Context context = getActivity().getBaseContext();
			// A fresh adapter replaces the placeholder set in onActivityCreated.
			adapter = new TweetAdapter(this, context);
			adapter.setItems(tweetValues);
			this.setListAdapter(adapter);

			setupListView(view);
			setupTouchListener(view);

			// hideLoading must run before showEmpty; otherwise it would hide the empty text and
			// retry button again when there are no tweets.
			hideLoading();
			if (tweetValues.size() == 0) {
				showEmpty();
			}

			// The list animates only while the fragment is resumed; a result that arrives in the
			// background appears without animation.
			if (isResumed()) {
				this.setListShown(true);
			} else {
				this.setListShownNoAnimation(true);
			}

		} catch (Exception e) {
			// Any failure, such as getActivity() returning null after detach, is logged and leaves
			// the screen as it was.
			Logger.warning(TAG, e.getMessage());
		}

	}

	private void searchTweets(final View view, final String keyword) {

		final String lang = LocaleUtils.getLanguage();
		// The request is limited to the device language and to a count that depends on screen
		// size.
		final Integer maxTweets = resolveTweetCount(getActivity());
		final String order = currentOrder;

		// With no session no request is sent and neither callback runs.
		if (twitterSession != null) {
			SearchService searchService = TwitterCore.getInstance().getApiClient(twitterSession).getSearchService();
			// Unused search options are passed as null and false. The view goes to
			// TimelineCallback so the result can find the list inside it.
			searchService.tweets(keyword, null, lang, null, order, maxTweets, null, null, null, false, new TimelineCallback(this, view));
		}
	}


	private void setupRadioMenu(final ViewGroup layout) {
		if (layout == null) return;

		RadioGroup group = (RadioGroup) layout.findViewById(R.id.radio_menu);
		// Order changes from the radio menu are handled by RadioModeListener.
		group.setOnCheckedChangeListener(new RadioModeListener(this));
	}

	/**
	 * インスタンス取得.<br>
	 * 
	 * @return インスタンス
	 */
	public static HomeTweetFragment newInstance() {
		return new HomeTweetFragment();
	}

	/**
	 * Unlike handleResult, this starts no new search. It refreshes the block list and redraws the
	 * existing rows in place. It expects the adapter that onActivityCreated set.
	 */
	void handleResultAndRefresh(final Intent intent) {

		boolean result = intent.getBooleanExtra("dancenapp.PARAM_RESULT", false);
		if (result) {
			blockedScreenNames = intent.getStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING");
		}

		adapter.notifyDataSetChanged();

		restoreFocus();
	}


	private void setupTouchListener(final View view) {
		if (view != null) {
			ListView list = (ListView) view.findViewById(android.R.id.list);

			list.setFocusable(true);

			// The same HeaderScrollListener instance receives both the touch and the scroll events
			// of the list.
			HeaderScrollListener listener = new HeaderScrollListener(this);
			list.setOnTouchListener(listener);
			list.setOnScrollListener(listener);
		}

	}


	// ラジオボタンをセットする.
	private void selectMenuItem(final int resId) {
		// Each lookup is null-checked, so a layout without the group or button is skipped.
		// Checking the id and requesting focus put both selection and focus on the saved order.
		View layout = getActivity().findViewById(R.id.home_layout);
		if (layout != null) {
			RadioGroup group = (RadioGroup) layout.findViewById(R.id.radio_menu);
			if (group != null) {
				group.check(resId);
			}

			View item = layout.findViewById(resId);
			if (item != null) {
				item.requestFocus();
			}
		}
	}

	private void setSearchQuery(final String keyword) {
		ActionBar bar = getActivity().getActionBar();
		if (bar != null) {

			// Updates the search field in the custom action bar view from setupActionBar. Submit
			// is false, so QueryListener's submit handler does not fire.
			SearchView searchView = (SearchView) bar.getCustomView().findViewById(R.id.search_view);
			if (searchView != null) {
				searchView.setQuery(keyword, false);
				searchView.clearFocus();
			}

			bar.show();

		}

	}

	private void applyKeyword(final String keyword) {
		// An empty keyword falls back to the default keyword and leaves currentKeyword and
		// keywordSearched unchanged.
		if (keyword.isEmpty()) {
			searchKeyword(null);
		} else {
			currentKeyword = StringSanitizer.collapseSeparators(keyword);
			searchKeyword(currentKeyword);
			// keywordSearched tells SearchToggleListener that the next logo click should go back
			// to the default keyword.
			keywordSearched = true;
		}
	}

	boolean isBlocked(final int position) {
		boolean result = false;
		try {
			// Any failure, such as a position outside tweetValues or a null block list, gives
			// false.
			ContentValues values = tweetValues.valueAt(position);
			String screenName = values.getAsString(HomeTweetFragment.LIST_SCREEN_NAME_KEY);
			result = blockedScreenNames.contains(screenName);
		} catch (Exception e) {
			// 処理なし.
		}

		return result;
	}


	void showTweetMenu(final int position) {

		try {
			// Builds a dialog whose content view holds the block and report buttons. Any exception
			// while building it is swallowed and no menu appears.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.action_menu);
			builder.setNegativeButton(R.string.close, new DialogCancelListener(this));
			AlertDialog dialog = builder.create();

			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_tweet_block, null);

			Button blockButton = (Button) layout.findViewById(R.id.btn_block);
			Button reportButton = (Button) layout.findViewById(R.id.btn_report);

			if (blockButton != null) {
				// The same button unblocks when the row's screen name is already on the block
				// list.
				if (isBlocked(position)) {
					blockButton.setText(R.string.unblock);
				}
				// The row position travels in the tag, and BlockClickListener reads it back to
				// find the screen name.
				blockButton.setTag(position);
				blockButton.setOnClickListener(new BlockClickListener(this, dialog));
			}

			if (reportButton != null) {
				// The report button is never shown in this menu.
				reportButton.setVisibility(View.GONE);
				reportButton.setOnClickListener(new ReportClickListener(this));
			}

			dialog.setView(layout);
			dialog.show();

		} catch (Exception e) {
			// 処理なし.
		}

	}

	void searchKeyword(final String keyword) {
		// A null keyword means the default keyword string resource. The home layout is looked up
		// on the activity and passed on for the later list setup.
		String query = (keyword == null)
				? getResources().getString(R.string.home_default_keyword) : keyword;
				View view = getActivity().findViewById(R.id.home_layout);
				searchTweets(view, query);
	}

	private String resolveKeyword() {

		// Priority is the featured playlist's alias keyword, then its default keyword, then a user
		// playlist's keyword, then the keyword saved in preferences, then the genre name. For
		// example, a featured playlist with a null alias and the default keyword "jazz" gives
		// "jazz" without reading preferences.
		MainActivity activity = (MainActivity) getActivity();
		VideoPlaylist playlist = activity.getMainData();
		SharedPreferences pref = listener.getPreferences();

		String result = null;

		if (playlist != null) {
			boolean isFeatured = playlist.isFeatured();
			boolean isUser = playlist.isUsers();

			if (isFeatured) {
				String aliasKeyword = playlist.getAliasKeyword();
				String keyword = playlist.getDefaultKeyword();

				if (aliasKeyword != null) {
					result = aliasKeyword;

				} else if (keyword != null) {
					result = keyword;

				}

			} else if (isUser) {
				result = playlist.getUserKeyword();

			}

		}

		// Preferences are read only when the playlist gave nothing. The final check covers missing
		// preferences and a stored null.
		if (result == null && pref != null) {
			result = pref.getString(KEYWORD_KEY, AppConfig.getGenreName());
		}

		if (result == null) {
			result = AppConfig.getGenreName();
		}

		return result;
	}



	private void setupActionBar() {
		ActionBar bar = getActivity().getActionBar();
		if (bar != null) {

			bar.setDisplayHomeAsUpEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayUseLogoEnabled(false);
			bar.setDisplayShowTitleEnabled(false);

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_home, null);

			SearchView searchView = (SearchView) view.findViewById(R.id.search_view);
			if (searchView != null) {
				// The keyword is resolved here, during onCreate, before onActivityCreated passes
				// currentKeyword to setSearchQuery.
				currentKeyword = resolveKeyword();

				searchView.setIconifiedByDefault(true);
				searchView.setSubmitButtonEnabled(false);
				searchView.setQuery(currentKeyword, false);
				searchView.setOnQueryTextListener(new QueryListener(this, searchView));
			}

			bar.setCustomView(view);
			bar.setDisplayShowCustomEnabled(true);

			// クリックリスナセット
			ImageView mainTitleImage = (ImageView) view.findViewById(R.id.logo_icon);
			// The logo switches between a default-keyword search and a reload; see
			// SearchToggleListener.
			mainTitleImage.setOnClickListener(new SearchToggleListener(this));

			// ツイートクリックリスナセット
			ImageButton tweetButton = (ImageButton) view.findViewById(R.id.actionbar_tweet);
			// The tweet button opens the composer with the keyword or the promotional text.
			tweetButton.setOnClickListener(new TweetComposeListener(this));

			// アクションバーを表示
			bar.show();
		}
	}


	/**
	 * フォーカスを復元する.<br>
	 */
	final void restoreFocus() {
		// Focus goes to the radio menu and the soft keyboard is hidden. The dialog handlers,
		// onResume and handleResultAndRefresh all end here.
		View view = getActivity().findViewById(R.id.home_layout);
		if (view != null) {
			RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_menu);
			if (group != null) {
				group.requestFocus();
			}
		}
		ScreenUtils.hideSoftKeyboard(getActivity());
	}


	/**
	 * ローディング表示をONにする.<br>
	 */
	private void showLoading() {
		final View view = this.getView();
		if (view != null) {
			view.findViewById(R.id.progress).bringToFront();

			View loadingSpinner = view.findViewById(R.id.loading_spinner);
			TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
			Button retryButton = (Button) view.findViewById(R.id.retry_button);

			// Acts only when the spinner is not already shown, so repeated calls do not reset the
			// views. The swipe layout is invisible while loading.
			if (!loadingSpinner.isShown()) {
				loadingSpinner.setVisibility(View.VISIBLE);

				emptyView.setText(R.string.common_list_loading);
				emptyView.setVisibility(View.VISIBLE);

				retryButton.setVisibility(View.GONE);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setVisibility(View.INVISIBLE);
				}
			}

		}
	}


	/**
	 * ローディング表示をOFFにする.<br>
	 */
	final void hideLoading() {
		final View view = this.getView();
		if (view == null) return;

		View loadingSpinner = view.findViewById(R.id.loading_spinner);
		TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
		Button retryButton = (Button) view.findViewById(R.id.retry_button);

		// Acts only while the spinner is shown, mirroring showLoading. Otherwise the empty view
		// and retry button keep their current state.
		if (loadingSpinner.isShown()) {
			loadingSpinner.setVisibility(View.GONE);

			emptyView.setText(R.string.common_list_loading);
			emptyView.setVisibility(View.GONE);

			retryButton.setVisibility(View.GONE);

			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}
		}

	}


	/**
	 * 空メッセージを表示する.<br>
	 */
	private void showEmpty() {
		final View view = this.getView();
		if (view == null) return;

		TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
		Button retryButton = (Button) view.findViewById(R.id.retry_button);

		// Runs after hideLoading, both for an empty result and in showError. It leaves the retry
		// button visible so loadTweets can be started again.
		emptyView.setText(R.string.common_list_empty);
		emptyView.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
	}




	final void startDbService() {
		// The loading view goes up first. The block list read is asynchronous, and its reply
		// arrives as a broadcast on one of the actions registered in registerReceivers.
		showLoading();
		MainDBService.requestReadTweetBlocks(getActivity().getApplicationContext());
	}


	// playlistの内容に完全に従うバージョン.
	private void searchPlaylistKeyword() {

		// Unlike resolveKeyword, this ignores preferences and currentKeyword. Every branch without
		// a usable playlist keyword searches the default keyword resource, and a null playlist
		// starts no search at all.
		MainActivity activity = (MainActivity) getActivity();
		VideoPlaylist playlist = activity.getMainData();

		if (playlist != null) {

			// 指定されたキーワードで再描画する.
			boolean isDefault = playlist.isDefaultType();
			boolean isFeatured = playlist.isFeatured();
			boolean isUser = playlist.isUsers();

			// Default playlists skip applyKeyword, so currentKeyword and keywordSearched stay as
			// they are.
			if (isDefault) {
				// 再検索
				searchKeyword(null);

			} else if (isFeatured) {
				String aliasKeyword = playlist.getAliasKeyword();
				String keyword = playlist.getDefaultKeyword();

				if (aliasKeyword != null) {
					applyKeyword(aliasKeyword);

				} else if (keyword != null) {
					applyKeyword(keyword);

				} else {
					searchKeyword(null);

				}

			} else if (isUser) {
				String keyword = playlist.getUserKeyword();
				if (keyword != null) {
					applyKeyword(keyword);
				} else {
					searchKeyword(null);
				}

			} else {
				searchKeyword(null);

			}


		}

	}


	final void showError() {

		// Only a missing resource is caught. hideLoading runs before showEmpty so the retry button
		// stays visible.
		try {
			hideLoading();
			showEmpty();
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.err_msg_twitter_access01), Toast.LENGTH_LONG).show();
		} catch (Resources.NotFoundException e) {
			Logger.warning(TAG, e.getMessage());
		}
	}


	// ******************************************************
	// コンストラクタ&継承メソッド
	// ******************************************************

	@Override
	public void reload() {
		Logger.verbose(TAG, "reload() called.");

		// Goes straight to the block read without checking the session. With no session yet, the
		// later searchTweets sends nothing.
		startDbService();
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// We have a menu item to show in action bar.
		setHasOptionsMenu(true);

		// A placeholder adapter is set before any result so the list has one. showSearchResults
		// later replaces it.
		adapter = new TweetAdapter(this, getActivity());
		this.setListAdapter(adapter);
		// Writes currentKeyword into the action bar search field that setupActionBar installed
		// during onCreate.
		setSearchQuery(currentKeyword);

		// ラジオボタンをセットする.
		selectMenuItem(radioCheckedId);

		setListShown(true);

		// Starts the chain that ends in showSearchResults or showError.
		loadTweets();

		Logger.verbose(TAG, "onActivityCreated.");
	}


	/* (非 Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		Logger.verbose(TAG, "onCreate.");
		super.onCreate(savedInstanceState);

		// 非同期で画像の読み込みを行う ImageLoader を用意する
		imageLoader = AppController.getInstance().getImageLoader();

		Activity activity = getActivity();
		try {
			// The activity must implement TweetUpdateListener; otherwise the failed cast is
			// rethrown as a ClassCastException naming the activity.
			listener = (TweetUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}

		// Runs before the view exists, so currentKeyword is resolved before onCreateView may
		// overwrite it from saved state.
		setupActionBar();

		// Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
		// view is recreated.
		registerReceivers();

	}


	/* (非 Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);
		ListView list = (root != null) ? (ListView) root.findViewById(android.R.id.list) : null;
		ViewGroup parent = (list != null) ? (ViewGroup) list.getParent() : null;

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("position");
			// getString returns null when the key is absent. This happens when currentKeyword was
			// null at save time, because onSaveInstanceState skips it.
			currentKeyword = savedInstanceState.getString(KEYWORD_KEY);

			// Missing keys fall back to 0 for the radio id and to "relevance" for the order.
			radioCheckedId = savedInstanceState.getInt(ORDER_ID_KEY, 0);
			currentOrder = savedInstanceState.getString(ORDER_KEY, "relevance");

			prTweetCount = savedInstanceState.getInt(PR_TWEET_COUNT_KEY, 0);

		}

		if (parent != null) {
			// エンプティ用viewに差し替える.
			final int index = parent.indexOfChild(list);
			parent.removeViewAt(index);

			RelativeLayout homeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_home, container, false);
			list.setEmptyView(homeLayout.findViewById(R.id.empty_view));
			parent.addView(homeLayout, index, list.getLayoutParams());

			Button retryButton = (Button) parent.findViewById(R.id.retry_button);
			if (retryButton != null) {
				retryButton.setOnClickListener(retryClickListener);
				// Hidden at start; showEmpty makes it visible after an empty or failed search.
				retryButton.setVisibility(View.GONE);
			}

			// リフレッシュボタンをセットする.
			swipeRefreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_refresh_layout);
			if (swipeRefreshLayout != null) {
				// Swipe refresh goes to RefreshListener, which reloads after a 3000 ms delay.
				swipeRefreshLayout.setOnRefreshListener(refreshListener);
				swipeRefreshLayout.setColorScheme(R.color.holo_red_light, R.color.orange, R.color.royal_blue, R.color.holo_red_light);
			}

			// ラジオボタンをセットする.
			setupRadioMenu(parent);
		}

		Logger.verbose(TAG, "onCreateView.");
		return root;
	}





	@Override
	public void onDestroy() {
		Logger.verbose(TAG, "onDestroy");

		// Clears the row data and the adapter items, then drops the receiver registration before
		// the base class tears down.
		if (tweetValues != null) {
			tweetValues.clear();
		}
		if (adapter != null) {
			adapter.clearItems();
		}
		unregisterReceivers();

		super.onDestroy();
	}


	/* (非 Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		Logger.verbose(TAG, "onDetach");

		super.onDetach();

		// Cleared after detach. RefreshListener, RefreshDelayRunnable and QueryListener check it
		// for null before they use the activity.
		listener = null;
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.verbose(TAG, "onPause");

	}


	/* (非 Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Logger.verbose(TAG, "onResume");

		// Each resume returns focus to the radio menu and hides the keyboard.
		restoreFocus();

	}


	/* (非 Javadoc)
	 * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("position", selectedPosition);
		// A null keyword is not written, so restoring gives null for it.
		if (currentKeyword != null) {
			outState.putString(KEYWORD_KEY, currentKeyword);
		}

		outState.putInt(ORDER_ID_KEY, radioCheckedId);
		outState.putString(ORDER_KEY, currentOrder);
		outState.putInt(PR_TWEET_COUNT_KEY, prTweetCount);

		Logger.verbose(TAG, "onSaveInstanceState.");
	}


	/* (非 Javadoc)
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		View view = getView();
		if (view != null) {
			View header = view.findViewById(R.id.table_header);
			View menu = view.findViewById(R.id.radio_menu);

			// While the player fragment is playing, the table header and radio menu are hidden,
			// and otherwise they are shown. With no header or no player nothing changes.
			YouTubePlayerFragment playerFragment = listener.getPlayerFragment();
			if (header != null && playerFragment != null) {
				if (playerFragment.isPlaying()) {
					header.setVisibility(View.GONE);
					menu.setVisibility(View.GONE);
				} else {
					header.setVisibility(View.VISIBLE);
					menu.setVisibility(View.VISIBLE);
				}
			}

		}

	}


}
