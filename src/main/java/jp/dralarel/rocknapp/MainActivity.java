/*
 * Runs the app's main screen, which has a player frame with a YouTube player fragment, an info
 * frame that swaps between home, featured, schedule, favorites and info fragments, and a row of
 * navigation buttons. The static fields currentTab and playerMode record the screen. A button
 * click sets them, replaces the info fragment and calls showCurrentScreen. For every tab but the
 * player tab, that goes through showInterstitialAd and then refreshSections, which lays out the
 * frames from the player's state. Fragments call back through the host interfaces to fill the
 * shared VideoPlaylist, pick videos and request ads. onCreate must run first; tab, mode, premium
 * flag and ad counter are carried across recreation in the saved Bundle.
 */
package jp.dralarel.rocknapp;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.ArrayList;

import jp.dralarel.common.ads.AdMobUtil;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.util.ScreenUtils;

/**
 * アプリ初期表示画面 Activity クラス
 *
 */
public class MainActivity extends PlayerBaseActivity implements
        // インタフェースリスト
        RefreshableHost, ScheduleHost, PlayerHost, SearchCallback, FeaturedHostCallback, TweetUpdateListener {

    /** デバッグ用タグ文字列 */
    public static final String TAG = MainActivity.class.getSimpleName();

    /** 現在のTabレイアウト */
    static ScreenType currentTab;
    /** 現在のPlayerレイアウトモード */
    static LayoutMode playerMode;

	/** Intent Action Broadcaster */
	private static IntentBroadcaster broadcaster;

    /** Activity 再生成用 Bundle キー */
    private static final String tabKey = ScreenType.class.getSimpleName();
    /**
     * Both keys are enum class simple names; onSaveInstanceState stores the enum name() under them
     * and restoreState turns it back with valueOf.
     */
    private static final String modeKey = LayoutMode.class.getSimpleName();

    /** 広告画面の表示頻度 */
    private static final int INTERSTITIAL_AD_COUNT = 5;
    /** 広告表示カウンター */
    private static int interstitialCounter = 0;

    /** Premiumアクセスフラグ文字列キー */
    private static final String premiumUserKey = TAG
            + "is_premium_user";
    /** Premiumアクセスフラグ */
    static boolean premiumUser = false;

    /** インタースティシャル広告 */
    private InterstitialAd interstitialAd;
    /** ボトム広告 */
    private AdView adView;
    /** ソフトウエア内課金ヘルパー */
    private PurchaseManager billingHelper;
    /** 主データ構造 */
    private VideoPlaylist mainData = null;

    // Worker Threads
    /** サービス起動用 Intent (DBデータベース保守用) */
    private Intent dbServiceIntent = null;
    /** サービス起動用 Intent (アイテム取得用) */
    private Intent webServiceIntent = null;

    /** サービスからのレポート受信用レシーバクラス */
    private ServiceStatusReceiver playerReceiver = new ServiceStatusReceiver(
            this);

    /**
     * 広告を表示してからタブを選択する
     *
     */
    private void showInterstitialThenSwitch() {
        // The listener defers the screen refresh until the ad closes, and showInterstitialAd calls
        // onAdClosed itself when no ad is shown, so refreshSections runs in every case.
        AdListener listener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                refreshSections();
            }

            // The full-screen ad would otherwise play over a running video, so a playing player is
            // paused when the ad opens; this listener does not resume it.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                YouTubePlayerFragment playerFragment = findPlayerFragment();
                if (playerFragment != null && playerFragment.isPlaying()) {
                    playerFragment.pausePlayer();
                }
            }
        };

        // TAG is passed only as the caller name that showInterstitialAd writes into its debug log.
        showInterstitialAd(TAG, listener);
    }

    /**
     * Home画面を表示する
     */
	private void showHomeScreen() {
        // Home, featured, favorites and info all take this same ad-then-refresh path; which
        // fragment appears was already decided by the caller's transaction on info_frame, not
        // here.
        showInterstitialThenSwitch();
	}

    /**
     * Featured List画面を表示する
     */
	private void showFeaturedScreen() {
		showInterstitialThenSwitch();
	}

    /**
     * Player画面だけを表示する
     */
	private void showPlayerOnlyScreen() {
		// With isPlayVisible true, setSectionVisibility takes its else branch, so the player is
		// pinned to the top and the info and control frames are set GONE.
		setSectionVisibility(true, false, false);
	}

    /**
     * Activity 情報領域と一緒にPlayer画面を表示する
     */
	private void showPlayerWithInfoScreen() {
        // All three frames become visible, with the player pinned to the top and the info frame
        // centred.
        setSectionVisibility(true, true, true);
	}

    /**
     * お気に入りの一覧画面を表示する
     */
	private void showFavoritesScreen() {
        showInterstitialThenSwitch();
	}

    /**
     * インフォメーション画面を表示する
     */
	private void showInfoScreen() {
        showInterstitialThenSwitch();
	}

    /**
     * Home画面フラグメントを取得する
     */
    final HomeTweetFragment getHomeFragment () {
        // Each of these lookups returns null when no fragment with that tag is currently added,
        // for example after a nav button replaced it in info_frame.
        return (HomeTweetFragment) getFragmentManager().findFragmentByTag(HomeTweetFragment.TAG);
    }

    /**
     * Featured画面フラグメントを取得する
     */
    final FeaturedFragment getFeaturedFragment() {
        return (FeaturedFragment) getFragmentManager().findFragmentByTag(FeaturedFragment.TAG);
    }

    /**
     * プレイヤーフラグメントを取得する
     */
    final YouTubePlayerFragment findPlayerFragment() {
        // The player fragment is added once in onCreate into player_frame; the nav buttons only
        // replace info_frame, so this tag normally stays resolvable.
        return (YouTubePlayerFragment) getFragmentManager().findFragmentByTag(YouTubePlayerFragment.TAG);
    }

    /**
     * スケジュールフラグメントを取得する
     */
    final PlayScheduleFragment getScheduleFragment () {
        return (PlayScheduleFragment) getFragmentManager().findFragmentByTag(PlayScheduleFragment.TAG);
    }

    /**
     * お気に入りフラグメントを取得する
     */
    final FavoritesFragment getFavoritesFragment () {
        return (FavoritesFragment) getFragmentManager().findFragmentByTag(FavoritesFragment.TAG);
    }

    /**
     * お知らせフラグメントを取得する
     */
    final InfoFragment getInfoFragment () {
        return (InfoFragment) getFragmentManager().findFragmentByTag(InfoFragment.TAG);
    }

    /**
     * YoutubeプレイヤーViewを縮小する
     */
    private void shrinkPlayerView() {
        // Turns the player into a small preview with a close button while info stays visible;
        // showPlayerView undoes each of these changes.
        Logger.debug(TAG, "shrinkPlayerView() called.");
        View playerFrame = findViewById(R.id.player_frame);
        YouTubePlayerFragment playerFragment = findPlayerFragment();

        if (playerFrame != null) {
            // Resizing happens only when the fragment reports it can play; otherwise the banner is
            // just hidden and the layout is left alone.
            if (playerFragment != null && playerFragment.isPlayable()) {
                View view = playerFrame.findViewById(R.id.youtube_view);
                if (view != null) {
                    Resources r = getResources();

                    // applyDimension multiplies dp by the screen density and the cast truncates,
                    // so at density 2.0 the preview is 400 by 220 pixels, and at 1.5 it is 300 by
                    // 165.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
                    int height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, r.getDisplayMetrics());

                    RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(width, height);
                    playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    playerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    view.setLayoutParams(playerParams);
                    // The minimal style goes with the small size; showBottomAdMobView then shows
                    // the banner for free users and hides it for premium ones.
                    playerFragment.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    showBottomAdMobView();
                }

                // The close button is shown only in this shrunk state; showPlayerView sets it GONE
                // again.
                ImageButton closeButton = (ImageButton) playerFrame.findViewById(R.id.close_button);
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                hideBottomAdMobView();
            }
        }
    }

    /**
     * ソフトキーボードを消す
     */
    private void hideSoftKeyboard() {
        ScreenUtils.hideSoftKeyboard(this);
    }

    /**
     * Worker Threads から送付されるLocalBoradcast レシーバの登録
     */
    private void registerPlayerReceiver () {
        // Only intents sent through LocalBroadcastManager in this process with this action and the
        // default category reach playerReceiver.
        IntentFilter statusIntentFilter = new IntentFilter(
                "jp.dralarel.photoplayer.player.BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver,
                statusIntentFilter);
    }

    /**
     * Worker Threads から送付されるLocalBoradcast レシーバの登録解除
     */
    private void unregisterPlayerReceiver () {
        if (playerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);

            // Nulling the field makes a second call a no-op, so onDestroy can call this whatever
            // state the activity is in.
            playerReceiver = null;
        }
    }

    /**
     * Activity 再生成用 Bundle データを復元する
     *
     * @param args 前回のActivity停止時にInstanceに保存されたデータ
     */
	private void restoreState(Bundle args) {
		// valueOf throws when a key is missing (null name) or holds an unknown name; any such
		// exception is logged and the activity finishes instead of showing a half-restored screen.
		// On recreation this runs twice, from onCreate and from onRestoreInstanceState.
		try {
	        currentTab = ScreenType.valueOf(args.getString(tabKey));
	        playerMode = LayoutMode.valueOf(args.getString(modeKey));

	        // A Bundle without the flag counts as a free user until the purchase check in onCreate
	        // reports otherwise.
	        premiumUser = args.getBoolean(premiumUserKey, false);

	        // For non-player tabs this goes through showInterstitialAd, so restoring can itself
	        // advance the ad counter or show an ad.
	        showCurrentScreen();
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			Logger.error(TAG, "Please Check Later!!");
            finish();
		}
	}

    /**
     * Activity 画面領域の表示非表示を設定する
     *
     * @param isPlayVisible ビデオプレイヤー画面の表示ステータス
     * @param isInfoVisible インフォメーション画面の表示ステータス
     * @param isControlVisible ナビゲーションコントロールの表示ステータス
     */
    private void setSectionVisibility(boolean isPlayVisible, boolean isInfoVisible, boolean isControlVisible) {
        // Works in two steps: it first picks the RelativeLayout rules, then sets each frame
        // VISIBLE or GONE. Any of the three frames may be missing and is then skipped.
        View playerFrame = findViewById(R.id.player_frame);
        View infoFrame = findViewById(R.id.info_frame);
        View controlFrame = findViewById(R.id.control_frame);

        // Only a hidden player with visible info pins info to the top. For example refreshSections
        // with a stopped player passes (false, true, true) and gets info at the top, while (true,
        // true, true) gives the player at the top and info centred.
        if (!isPlayVisible && isInfoVisible) {
        	if (playerFrame != null) {
        		//プレイヤー領域の上配置を解除する
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerFrame.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                playerFrame.setLayoutParams(layoutParams);
            }
            if (infoFrame != null) {
            	//情報領域を上配置にする
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoFrame.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            	infoFrame.setLayoutParams(layoutParams);
            }
        } else {
            if (playerFrame != null) {
            	//プレイヤー領域を上配置にする
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerFrame.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                playerFrame.setLayoutParams(layoutParams);
            }
            if (infoFrame != null) {
            	//情報領域を中央配置にする
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoFrame.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
	            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            	infoFrame.setLayoutParams(layoutParams);
            }
        }

        // GONE, not INVISIBLE, is used so a hidden frame also gives up its space and the other
        // frames can move into it.
        if (isPlayVisible) {
            if (playerFrame != null) {
                playerFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (playerFrame != null) {
                playerFrame.setVisibility(View.GONE);
            }
        }
        if (isInfoVisible) {
            if (infoFrame != null) {
                infoFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (infoFrame != null) {
                infoFrame.setVisibility(View.GONE);
            }
        }
        if (isControlVisible) {
        	if (controlFrame != null) {
        		controlFrame.setVisibility(View.VISIBLE);
        	}
        } else {
        	if (controlFrame != null) {
        		controlFrame.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * カレントの画面タブのID
     *
     * @return カレントのタブID
     */
    public static ScreenType getCurrentTab() {
        // The tab is static, so it is shared by every instance of this activity in the process and
        // stays null until onCreate or restoreState sets it.
        return currentTab;
    }

    /**
     * 進捗表示の状態を設定する
     *
     * @param state 進捗インジケータの状態
     */
    final void setProgressVisibility(int state) {
        // Only VISIBLE and GONE are acted on; INVISIBLE or any other value leaves the bar as it
        // is. Showing the bar also pauses a playing video, so nothing plays behind the progress
        // state.
        View progressBar = findViewById(R.id.main_progress_bar);

        if (progressBar != null) {
            if (state == View.VISIBLE) {
                progressBar.setVisibility(state);

                YouTubePlayerFragment playerFragment = findPlayerFragment();
                if (playerFragment != null && playerFragment.isPlaying()) {
                    playerFragment.pausePlayer();
                }
            } else if (state == View.GONE) {
                progressBar.setVisibility(state);
            }
        } else {
            Logger.verbose(TAG, "View is null.");
        }
    }

    /**
     * ソフトウエア内課金を動作させる
     * @param purchaseID テスト購入メニューのID
     */
    private void runTestPurchase(int purchaseID) {
        // Used by the four test-purchase menu items, which pass their own menu id on to
        // launchTestPurchase.
        if (billingHelper != null
                && "release".equals("release")) {
            setProgressVisibility(View.VISIBLE);

            PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onPurchaseResult(boolean success) {
                    // The static flag is set before refreshPremiumState so the banner and menu
                    // read the new value. On failure the progress bar is not hidden here;
                    // recreateActivity rebuilds the screen instead.
                    premiumUser = success;
                    if (success) {
                        showAlertMessage(R.string.msg_get_premium_pass);
                        refreshPremiumState();
                        setProgressVisibility(View.GONE);
                    } else {
                        Logger.debug(TAG, "action recreate.");
                        recreateActivity();
                    }
                }
            };
            billingHelper.launchTestPurchase(this, callback, purchaseID);
        }
    }

    /**
     * 有料プランの購入済み確認フラグを返す
     *
     * @return 有料プラン購入済みならtrue
     */
    public static boolean isPremiumUser() {
        // Static, so every caller, including the fragments through their hosts, sees the same
        // flag.
        return premiumUser;
    }

    /**
     * 有料プランの購入済みステータスを更新する
     *
     */
    final void refreshPremiumState() {
        // Brings the banner, the player style and the options menu into line with the current
        // premium flag.
        if (isPremiumUser()) {
            hideBottomAdMobView();
        } else {
            showBottomAdMobView();
        }

        YouTubePlayerFragment playerFragment = findPlayerFragment();
        if (playerFragment != null) {
            playerFragment.setPlayerStyle(null);
        }

        // Causes onCreateOptionsMenu to run again, so the upgrade group is shown or hidden to
        // match the new flag.
        invalidateOptionsMenu();
    }

    /**
     * ボトム広告をセットアップする
     */
    private void initBottomAdMob() {
        try {
            // If setup throws, the error is logged and adView stays null; onPause, onResume and
            // onDestroy each check for null before using it.
            adView = AdMobUtil.setupBannerAd(this,
                    (AdView) findViewById(R.id.adMobView), TAG);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * ナビゲーションボタンを設定する
     *
     */
    private void setupNavButtons() {
        // Each listener first checks currentTab, so tapping the current tab's button again does
        // nothing. If the control frame or a button is missing, the lookup throws, the exception
        // is logged and the later buttons get no listener.
        try {
            View controlFrame = findViewById(R.id.control_frame);
            ImageButton homeButton = (ImageButton) controlFrame.findViewById(R.id.main_home);
            ImageButton featuredButton = (ImageButton) controlFrame.findViewById(R.id.main_featured);
            ImageButton playerButton = (ImageButton) controlFrame.findViewById(R.id.main_player);
            ImageButton favoritesButton = (ImageButton) controlFrame.findViewById(R.id.main_favorites);
            ImageButton infoButton = (ImageButton) controlFrame.findViewById(R.id.main_info);

            // Homeボタン
            homeButton.setEnabled(true);
            // Only the home button detaches and re-attaches its fragment in the same transaction,
            // so a reused home fragment has its view rebuilt on each switch.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != ScreenType.HOME) {
                        currentTab = ScreenType.HOME;
                        // In this class playerMode is read only in showCurrentScreen's PLAYER
                        // case, so the INFO_ONLY set by the featured and favorites buttons changes
                        // no layout here.
                        playerMode = LayoutMode.DEFAULT;

                        // A fragment still found by tag is reused; otherwise a new one is made,
                        // and replace then puts it in info_frame under that same tag.
                        HomeTweetFragment fragment = getHomeFragment();
                        if (fragment == null) {
                            fragment = HomeTweetFragment.newInstance();
                        }

                        getFragmentManager().beginTransaction()
                                .replace(R.id.info_frame, fragment, HomeTweetFragment.TAG)
                                .detach(fragment)
                                .attach(fragment)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();

                        // commit() runs asynchronously, so the new fragment may not be attached
                        // yet when showCurrentScreen starts the ad and refresh path.
                        showCurrentScreen();
                    }
                }
            });

            // Featuredボタン
            featuredButton.setEnabled(true);
            featuredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != ScreenType.FEATURED) {
                        currentTab = ScreenType.FEATURED;
                        playerMode = LayoutMode.INFO_ONLY;

                        FeaturedFragment fragment = getFeaturedFragment();
                        if (fragment == null) {
                            fragment = FeaturedFragment.newInstance();
                        }

                        getFragmentManager().beginTransaction()
                                .replace(R.id.info_frame, fragment, FeaturedFragment.TAG)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();

                        showCurrentScreen();
                    }
                }
            });

            // Playerボタン
            playerButton.setEnabled(true);
            playerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != ScreenType.PLAYER) {
                        // Switching to the player tab needs no ad: showCurrentScreen lays out the
                        // player with info directly, and the schedule fragment fills info_frame.
                        currentTab = ScreenType.PLAYER;
                        playerMode = LayoutMode.DEFAULT;

                        PlayScheduleFragment fragment = getScheduleFragment();
                        if (fragment == null) {
                            fragment = PlayScheduleFragment.newInstance();
                        }

                        getFragmentManager().beginTransaction()
                                .replace(R.id.info_frame, fragment, PlayScheduleFragment.TAG)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();

                        showCurrentScreen();
                    }
                }
            });

            // Favoritesボタン
            favoritesButton.setEnabled(true);
            favoritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != ScreenType.FAVORITES) {
                        currentTab = ScreenType.FAVORITES;
                        playerMode = LayoutMode.INFO_ONLY;

                        FavoritesFragment fragment = getFavoritesFragment();
                        if (fragment == null) {
                            fragment = FavoritesFragment.newInstance();
                        }

                        getFragmentManager().beginTransaction()
                                .replace(R.id.info_frame, fragment, FavoritesFragment.TAG)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();

                        showCurrentScreen();
                    }
                }
            });

            // Infoボタン
            infoButton.setEnabled(true);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != ScreenType.INFO) {
                        currentTab = ScreenType.INFO;
                        playerMode = LayoutMode.DEFAULT;

                        InfoFragment fragment = getInfoFragment();
                        if (fragment == null) {
                            fragment = InfoFragment.newInstance();
                        }

                        getFragmentManager().beginTransaction()
                                .replace(R.id.info_frame, fragment, InfoFragment.TAG)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();

                        showCurrentScreen();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * カレントタブを画面に表示する
     *
     */
    final void showCurrentScreen() {
        // Only the PLAYER case sets the sections directly; for every other tab refreshSections,
        // run after the ad path, decides the layout from the player's state.
        switch (currentTab) {
            case HOME:
                showHomeScreen();

                break;
            case FEATURED:
                showFeaturedScreen();

                break;
            case PLAYER:
                if (playerMode == LayoutMode.PLAYER_ONLY) {
                    showPlayerOnlyScreen();
                } else {
                    showPlayerWithInfoScreen();
                }

                break;
            case FAVORITES:
                showFavoritesScreen();

                break;
            case INFO:
                showInfoScreen();

                break;
            default:
                showHomeScreen();

                break;
        }
    }

    /**
     * 広告カウンタをセットする
     *
     * @param count 広告カウンタ値
     */
    public void setInterstitialCounter(int count) {
        // The counter is static, so the value set here is shared by all instances and also
        // restored from the saved Bundle.
        interstitialCounter = count;
    }

    /**
     * カレントタブのフラグメントを再表示する
     */
    @Override
    public void onPlayerStyleChanged(YouTubePlayer.PlayerStyle style) {
        // Calls a fragment's onStart or onResume directly to make it redraw after a style change.
        // A missing fragment gives a NullPointerException, which is logged; the player and info
        // tabs need no redraw.
        try {
            switch (currentTab) {
                case HOME:
                    getHomeFragment().onStart();

                    break;
                case FEATURED:
                    getFeaturedFragment().onResume();

                    break;
                case PLAYER:
                    break;
                case FAVORITES:
                    getFavoritesFragment().onResume();

                    break;
                case INFO:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onPlayerInitFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The base class handles the failure first; the fragment's player is then released so it
        // is not used after a failed start.
        super.onPlayerInitFailure(provider, result);

        try {
            YouTubePlayerFragment playerFragment = findPlayerFragment();
            if (playerFragment != null) {
                playerFragment.releasePlayer();
            } else {
                Logger.error(TAG, "PlayerFragment not found.");
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onPlayerInitSuccess(YouTubePlayer.Provider provider, YouTubePlayer youtubePlayer, boolean wasRestored) {
        try {
            YouTubePlayerFragment playerFragment = findPlayerFragment();
            if (playerFragment != null) {
                // The initialized player and the wasRestored flag go to the fragment, which owns
                // the player from here on.
                playerFragment.initializePlayer(youtubePlayer, wasRestored);
            } else {
                Logger.error(TAG, "PlayerFragment not found.");
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void showErrorMessage(Integer messageId) {
    	// The keyboard is hidden first so it does not cover the message; a null id selects the
    	// default message.
    	hideSoftKeyboard();

        if (messageId == null) {
            showDefaultMessage();
        } else {
            showMessage(messageId);
        }
    }

    @Override
    public void openWebPage(String url) {
        // Null or empty URLs are ignored. A parse failure, or no app able to open the view intent,
        // is caught and logged, so the call never throws.
        if (url != null && !url.isEmpty()) {
            try {
                Uri webpage = Uri.parse(url);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);

                startActivity(webIntent);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onTweetUpdated(String tag, ContentValues values) {
        // tag is dereferenced first, so a null tag throws here; mainData is set in onCreate and
        // must exist before this callback arrives.
        if (tag.equals(HomeTweetFragment.TAG)) {
            // The user keyword is replaced unless the stored one is non-empty and equal to the
            // incoming one. For example stored "a" and incoming "a" keep "a", while stored "" and
            // incoming null store null. The video list is left untouched here.
            String tempKeyword = values.getAsString("dancenapp.PARAM_DEFAULT_KEYWORD");

            String userKeyword = mainData.getUserKeyword();
            boolean changeKeyword = true;
            if (userKeyword != null && !userKeyword.isEmpty()
                    && userKeyword.equals(tempKeyword)) {
                changeKeyword = false;
            }
            // The user playlist type always clears the default and alias keywords, whether or not
            // the user keyword changed.
            mainData.type = PlaylistType.USERS;
            mainData.defaultKeyword = "";
            mainData.aliasKeyword = "";
            if (changeKeyword) {
                mainData.userKeyword = tempKeyword;
            }
        } else {
            mainData.type = PlaylistType.DEFAULT;
            mainData.defaultKeyword = "";
            mainData.aliasKeyword = "";
            mainData.userKeyword = "";
        }
    }

    @Override
    public void setPlaylist(String tag, ContentValues contentValues,
                                 ArrayList<ContentValues> itemList) {
        // Picks one of three branches by tag. Featured and favorites lists switch to the player
        // tab through the player button, while the schedule list is stored without changing tabs.
        // Any tag other than the first two falls into the favorites branch.
        View controlFrame = findViewById(R.id.control_frame);

        // For the featured list, the keywords are replaced only when the incoming default keyword
        // differs from a non-empty stored one; a null keyword is stored as an empty string so
        // later equals() checks on mainData stay null-free.
        if (tag.equals(FeaturedFragment.TAG)) {
            String defaultKeyword = contentValues.getAsString("dancenapp.PARAM_DEFAULT_KEYWORD");
            String aliasKeyword = contentValues.getAsString("dancenapp.PARAM_ALIAS_KEYWORD");

            // With stored default "x" and incoming "x", both keywords are kept even if the
            // incoming alias differs; with incoming "y", both are replaced, and a null incoming
            // value is stored as "".
            String oldKeyword = mainData.getDefaultKeyword();
            boolean keywordFlag = true;
            if (oldKeyword != null
                    && !oldKeyword.isEmpty()
                    && oldKeyword.equals(defaultKeyword)) {
                keywordFlag = false;
            }
            mainData.type = PlaylistType.FEATURED;
            if (keywordFlag) {
                if (defaultKeyword != null) {
                    mainData.defaultKeyword = defaultKeyword;
                } else {
                    mainData.defaultKeyword = "";
                }
                if (aliasKeyword != null) {
                    mainData.aliasKeyword = aliasKeyword;
                } else {
                    mainData.aliasKeyword = "";
                }
            }
            // Only a non-null user keyword is cleared to ""; a null one stays null.
            if (mainData.userKeyword != null) {
                mainData.userKeyword = "";
            }
            // The incoming list is stored by reference, so later changes the caller makes to
            // itemList also show in mainData.
            mainData.videos = itemList;
            ImageButton playerButton = (ImageButton) controlFrame.findViewById(R.id.main_player);
            // callOnClick runs the player button's listener, which switches to the player tab only
            // if it is not already current.
            playerButton.callOnClick();
        } else if (tag.equals(PlayScheduleFragment.TAG)) {
            String tempKeyword = contentValues.getAsString("dancenapp.PARAM_DEFAULT_KEYWORD");

            String userKeyword = mainData.getUserKeyword();
            boolean changeKeyword = true;
            // The user keyword is kept when it already equals the incoming one and is non-empty;
            // an empty or null stored one is always overwritten.
            if (userKeyword != null && !userKeyword.isEmpty()
                    && userKeyword.equals(tempKeyword)) {
                changeKeyword = false;
            }
            mainData.type = PlaylistType.USERS;
            mainData.defaultKeyword = "";
            mainData.aliasKeyword = "";
            if (changeKeyword) {
                mainData.userKeyword = tempKeyword;
            }

            mainData.videos = itemList;
        } else {
            // Every tag other than the featured and schedule ones is treated as a favorites list,
            // with all three keywords cleared.
            mainData.type = PlaylistType.FAVORITES;
            mainData.defaultKeyword = "";
            mainData.aliasKeyword = "";
            mainData.userKeyword = "";

            mainData.videos = itemList;
            ImageButton playerButton = (ImageButton) controlFrame.findViewById(R.id.main_player);
            playerButton.callOnClick();
        }
    }

    @Override
    public void showInterstitialAd(String tag, AdListener listener) {
        // With INTERSTITIAL_AD_COUNT 5, calls that show no ad raise the counter 0, 1, 2, 3, 4. The
        // fifth call sees 4 and shows the ad if it is loaded, then resets to 0. If the ad is not
        // loaded at 4, the counter stays capped at 4 and the next call with a loaded ad shows it.
        Logger.debug(TAG, String.format("showInterstitialAd() called from %s.", tag));

        // Only users who have not bought the paid plan go through the ad path.
        boolean isFreeUser = !isPremiumUser();
        if (isFreeUser) {
            if (interstitialAd != null) {
                if (listener != null) {
                    // The listener stays set on the ad object until replaced; a null listener
                    // leaves the previous one attached.
                    interstitialAd.setAdListener(listener);
                }

                boolean isLoaded = interstitialAd.isLoaded();
                int count = getInterstitialCounter();
                if (isLoaded && (count % INTERSTITIAL_AD_COUNT) == INTERSTITIAL_AD_COUNT - 1) {
                    setInterstitialCounter(0);
                    AdMobUtil.showInterstitialAd(interstitialAd);
                } else {
                    // When no ad is shown, incrementInterstitialCounter() advances the counter and
                    // onAdClosed() is called directly, so the caller's follow-up (refreshSections)
                    // always runs whether or not an ad appeared.
                    incrementInterstitialCounter();

                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            } else {
                // Without an ad object the call still counts toward the next ad, and the caller's
                // follow-up runs at once.
                incrementInterstitialCounter();

                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        } else {
            // Premium users skip the counter completely; only the caller's follow-up runs.
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        Logger.verbose(TAG, "onFullscreen");
        if (isFullscreen) {
            playerMode = LayoutMode.PLAYER_ONLY;
        } else {
            playerMode = LayoutMode.DEFAULT;
        }
        showCurrentScreen();
    }

    @Override
    public void searchWeb(String defaultKeyword) {
        try {
            // Empty or null keywords are ignored, and resolveActivity means nothing starts when no
            // installed app handles a web search.
            if (defaultKeyword != null && !defaultKeyword.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, defaultKeyword);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public VideoPlaylist getMainData() {
        // Returns the one instance that setPlaylist and onTweetUpdated change in place; it is null
        // when onCreate took the splash path.
        return mainData;
    }

    @Override
    public void selectVideo(String videoId) {
        // The call is ignored when there is no player fragment; otherwise the player is first set
        // to full size and then loads the video.
        YouTubePlayerFragment playerFragment = findPlayerFragment();

        if (playerFragment != null) {
            showPlayerView();
            playerFragment.loadVideo(videoId);
        }
    }

    @Override
    public void startUpgradePurchase() {
        // Follows the same flow as runTestPurchase, but confirms with a toast and goes through
        // launchUpgradePurchase, which takes no menu id.
        if (billingHelper != null
                && "release".equals("release")) {
            setProgressVisibility(View.VISIBLE);

            PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onPurchaseResult(boolean success) {
                    Logger.debug(TAG, String.format("onPurchased(%s)", success));

                    premiumUser = success;
                    if (success) {
                        showToastMessage(R.string.msg_get_premium_pass);
                        refreshPremiumState();
                        setProgressVisibility(View.GONE);
                    } else {
                        Logger.debug(TAG, "action recreate.");

                        recreateActivity();
                    }
                }
            };
            billingHelper.launchUpgradePurchase(this, callback);
        }
    }

    @Override
    public SharedPreferences getPreferences() {
        // The same private "settings" file holds the DB init flag that onCreate checks.
        return getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
	public IntentBroadcaster getBroadcaster() {
        // Static and built lazily, so after onDestroy clears it the next caller gets a new
        // broadcaster bound to the activity making that call.
        if (broadcaster == null) {
            broadcaster = new IntentBroadcaster(this);
        }

		return broadcaster;
	}

    /**
     * 広告カウントを返す
     *
     * @return 広告カウントの値
     */
    public int getInterstitialCounter() {
        return interstitialCounter;
    }

    /**
     * 広告カウンタを上限まで加算する
     */
    @Override
    public void incrementInterstitialCounter() {
        // Caps the counter at INTERSTITIAL_AD_COUNT - 1, that is 4, so once it reaches 4 every
        // later call that finds an ad loaded shows it.
        if (interstitialCounter >= INTERSTITIAL_AD_COUNT - 1) {
            interstitialCounter = INTERSTITIAL_AD_COUNT - 1;
        } else {
            interstitialCounter++;
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        // Returns null when the fragment is missing or the lookup throws; both cases are only
        // logged.
        YouTubePlayer.Provider provider = null;

        try {
            YouTubePlayerFragment playerFragment = findPlayerFragment();
            if (playerFragment != null) {
                provider = playerFragment.getPlayerView();
            } else {
                Logger.error(TAG, "PlayerFragment not found.");
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        return provider;
    }

    /**
     * プレイヤーの状態に応じて画面領域を切り替える
     */
    @Override
    public void refreshSections() {
        // A paused or playing video keeps all frames visible with the player shrunk. A stopped or
        // missing player gets (false, true, true), which pins info to the top and then hides and
        // pauses the player view.
        YouTubePlayerFragment playerFragment = findPlayerFragment();

        if (playerFragment != null) {
            if (playerFragment.isPaused()
                    || playerFragment.isPlaying()) {
                setSectionVisibility(true, true, true);
                shrinkPlayerView();
            } else {
                setSectionVisibility(false, true, true);
                hidePlayerView();
            }
        } else {
            setSectionVisibility(false, true, true);
            hidePlayerView();
        }
    }

    @Override
    public YouTubePlayerFragment getPlayerFragment() {
        // Public form of findPlayerFragment, so fragments reach the player only through this host.
        return findPlayerFragment();
    }

    @Override
    public void onReceiveNewFavorite() {
        // This and the following four callbacks only log; the host interfaces require them, but
        // this screen takes no action on them.
        Logger.debug(TAG, "onReceiveNewFavorite() called.");
    }

    @Override
    public void onSelectionChanged() {
        Logger.debug(TAG, "onSelectionChanged() called.");
    }

    @Override
    public void onListEmpty() {
        Logger.debug(TAG, "onListEmpty() called.");
    }

    @Override
    public void onListNotEmpty() {
        Logger.debug(TAG, "onListNotEmpty() called.");
    }

    @Override
    public void onAdDismissed() {
        Logger.debug(TAG, "onAdDismissed() called.");
    }

    @Override
    public boolean isPlayerShown() {
        // isShown is true only when the frame and all its ancestors are visible and attached to a
        // window, so a GONE parent also makes this false.
        View playerView = findViewById(R.id.player_frame);
        if (playerView != null) {
            return playerView.isShown();
        }

        return false;
    }

    /**
     * プレイヤーViewを通常サイズで表示する
     */
    @Override
    public void showPlayerView() {
        // Undoes shrinkPlayerView: full width, height from content, default style and no close
        // button. The banner is hidden even for free users while the full-size player is up.
        Logger.debug(TAG, "showPlayerView() called.");
        View playerFrame = findViewById(R.id.player_frame);

        if (playerFrame != null) {
            View view = playerFrame.findViewById(R.id.youtube_view);

            if (view != null) {
	            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
	            		RelativeLayout.LayoutParams.MATCH_PARENT,
	            		RelativeLayout.LayoutParams.WRAP_CONTENT);
	            playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            playerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	            view.setLayoutParams(playerParams);

	            YouTubePlayerFragment playerFragment = findPlayerFragment();
	            if (playerFragment != null) {
                    playerFragment.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
	            }
            }
            ImageButton closeButton = (ImageButton) playerFrame.findViewById(R.id.close_button);

            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }

            // The frame is made visible only when it is not already shown, which also covers it
            // being hidden by refreshSections.
            if (!playerFrame.isShown()) {
                playerFrame.setVisibility(View.VISIBLE);
            }
        }

        hideBottomAdMobView();
    }

    /**
     * プレイヤーViewを非表示にする
     */
    @Override
    public void hidePlayerView() {
        // A playing video is paused before its frame is hidden, so it does not keep playing off
        // screen; the banner then returns, for free users only.
        Logger.debug(TAG, "hidePlayerView() called.");
        YouTubePlayerFragment playerFragment = findPlayerFragment();

        if (playerFragment != null && playerFragment.isPlaying()) {
            playerFragment.pausePlayer();
        }

        View playerFrame = findViewById(R.id.player_frame);

        if (playerFrame != null) {
            if (playerFrame.isShown()) {
                playerFrame.setVisibility(View.GONE);
            }
        }

        showBottomAdMobView();
    }

    /**
     * 有料プラン未購入ならボトム広告を表示し、購入済みなら非表示にする
     */
    @Override
    public void showBottomAdMobView() {
        // The isShown checks skip needless setVisibility calls; a banner hidden only by a hidden
        // parent still gets set VISIBLE.
        Logger.debug(TAG, "showBottomAdMobView() called.");
        boolean isFreeUser = !isPremiumUser();
        View adMobView = findViewById(R.id.adMobView);

        if (isFreeUser) {
            // For users without the paid plan the banner is made visible, for paid users it is
            // hidden.
            if (adMobView != null && !adMobView.isShown()) {
                adMobView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adMobView != null && adMobView.isShown()) {
                adMobView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ボトム広告を非表示にする
     */
    @Override
    public void hideBottomAdMobView() {
        // Unlike showBottomAdMobView, this ignores the premium flag and hides the banner for
        // everyone.
        Logger.debug(TAG, "hideBottomAdMobView() called.");
        View adMobView = findViewById(R.id.adMobView);

        if (adMobView != null && adMobView.isShown()) {
            adMobView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 goes to the billing helper. If the helper reports the result as
        // not handled, an error toast shows and the activity is recreated; other request codes get
        // no handling here.
        Logger.debug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // 1001: 課金リクエストコード
        if (billingHelper != null
                && "release".equals("release")
                && requestCode == 1001) {
            // Pass on the activity result to the helper for handling
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                Toast.makeText(this,
                		getResources().getString(R.string.err_msg_unknown),
                		Toast.LENGTH_LONG).show();

                recreateActivity();
            } else {
                Logger.debug(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.verbose(TAG, "onBackPressed");

        // Default back handling, which leaves the activity, happens only on the home tab; from any
        // other tab back acts like a tap on the home button, and does nothing when the control
        // frame is missing.
        if (currentTab == ScreenType.HOME) {
            super.onBackPressed();
        } else {
            View controlFrame = findViewById(R.id.control_frame);

            if (controlFrame != null) {
                ImageButton homeButton = (ImageButton) controlFrame.findViewById(R.id.main_home);
                homeButton.callOnClick();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.verbose(TAG, "onConfigurationChanged");

        // This runs only for configuration changes the manifest declares as handled; the frames
        // are laid out again for the current tab, which for non-player tabs also passes through
        // the ad counter.
        super.onConfigurationChanged(newConfig);

        showCurrentScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // Until the DB init flag is true, all settings are cleared, SplashActivity starts and this
        // activity finishes without building its fields; onDestroy's null checks handle that case.
        boolean initDoneFlag = preferences.getBoolean(AppConfig.DB_INIT_FLAG, false);

        if (!initDoneFlag) {
            preferences.edit().clear().apply();

            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);

            finish();
        } else {
            setContentView(R.layout.activity_main);

            // 主データ構造のセットアップ
            mainData = new VideoPlaylist();

            // The static broadcaster is rebuilt here so it refers to the activity being created.
            broadcaster = new IntentBroadcaster(this);

            // ワーカースレッドのセットアップ
            dbServiceIntent = new Intent(this, MainDBService.class);
            // Both services are started here and stopped in onDestroy through these same intents.
            startService(dbServiceIntent);
            webServiceIntent = new Intent(this, MainWebService.class);
            startService(webServiceIntent);

            registerPlayerReceiver();

            initBaseActivity();

            // 広告データの準備
            interstitialAd = AdMobUtil.loadInterstitialAd(this, null);

            // 有料プラン許可確認処理の開始
            billingHelper = new PurchaseManager(this);
            // The login date is recorded each time the screen is created, before the premium check
            // begins.
            billingHelper.recordLoginDate();
            if ("release".equals("release")) {
                PremiumCheckCallback callback = new PremiumCheckCallback() {
                    @Override
                    public void onPremiumChecked(boolean success) {
                        premiumUser = success;
                        refreshPremiumState();
                    }
                };
                // The check reports through the callback. Until then premiumUser keeps its current
                // static value: false on first start, or the value from an earlier instance in the
                // same process.
                billingHelper.startSetup(callback);
            }

            // 画面表示処理の開始
            if (savedInstanceState == null) {
                // On a fresh start the player and home fragments are added in one transaction
                // under the tags the lookup methods use.
                currentTab = ScreenType.HOME;
                playerMode = LayoutMode.DEFAULT;

                FragmentManager fm = getFragmentManager();
                YouTubePlayerFragment playerFragment = YouTubePlayerFragment.newInstance();
                HomeTweetFragment listFragment = HomeTweetFragment.newInstance();

                fm.beginTransaction()
                    .add(R.id.player_frame, playerFragment, YouTubePlayerFragment.TAG)
                    .add(R.id.info_frame, listFragment, HomeTweetFragment.TAG)
                    .commit();

                showCurrentScreen();
            } else {
                // On recreation the fragment manager restores the fragments itself; this only
                // restores the static state, and it may finish the activity.
                restoreState(savedInstanceState);
            }

            // The banner is set up after the first layout pass, and the nav buttons last, once
            // their fragments and state exist.
            initBottomAdMob();

            setupNavButtons();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debug and test-purchase groups are hidden; the upgrade group is shown only when a
        // billing helper exists and the user is not premium.
        getMenuInflater().inflate(R.menu.main, menu);

        menu.setGroupVisible(R.id.group_debug_menu, false);
        if (billingHelper != null
                && "release".equals("release")) {
            menu.setGroupVisible(R.id.group_test_purchase_menu, false);
        } else {
            menu.setGroupVisible(R.id.group_test_purchase_menu, false);
        }

        if (billingHelper != null
                && "release".equals("release")) {
            if (isPremiumUser()) {
                menu.setGroupVisible(R.id.group_upgrade_menu, false);
            } else {
                menu.setGroupVisible(R.id.group_upgrade_menu, true);
            }
        } else {
            menu.setGroupVisible(R.id.group_upgrade_menu, false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.verbose(TAG, "onDestroy");

        // Ads, billing, receiver and services are released before super.onDestroy; each step
        // checks for null because the splash path never created them.
        interstitialAd = null;

        if (adView != null) {
            adView.destroy();
        }

        if (billingHelper != null) {
            billingHelper.dispose();
        }

        unregisterPlayerReceiver();

        if (dbServiceIntent != null) {
            stopService(dbServiceIntent);
            dbServiceIntent = null;
        }

        if (webServiceIntent != null) {
            stopService(webServiceIntent);
            webServiceIntent = null;
        }

        // broadcaster is static, so it is cleared here to stop it holding this destroyed Activity;
        // getBroadcaster rebuilds it on demand.
        broadcaster = null;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the new intent is not passed to setIntent, so getIntent still returns the one
        // that started the activity.
        Logger.info(TAG, "onNewIntent");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handled items return true. Unknown ids go to the superclass, and its result is returned.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_dump_video:
                MainDBService.requestDumpVideo(this);

                break;
            case R.id.action_maintain:
            	// Maintenance is started in both services at once, the web service first.
            	MainWebService.startMaintenance(this);
            	MainDBService.requestMaintain(this);

                break;
            case R.id.action_test_purchased:
            case R.id.action_test_canceled:
            case R.id.action_test_refunded:
            case R.id.action_test_unavailable:
                runTestPurchase(id);

                break;
            case R.id.action_help:
                showHelp(R.layout.help_main);

                break;
            case R.id.action_terms:
                showTerms();

                break;
            case R.id.action_upgrade:
                startUpgradePurchase();

                break;
            default:
                result = super.onOptionsItemSelected(item);

                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        Logger.verbose(TAG, "onPause");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt returns 0 when the counter key is missing, so a Bundle without it starts the ad
        // cycle over.
        super.onRestoreInstanceState(savedInstanceState);

        // The counter is restored before restoreState, because showCurrentScreen inside it can
        // call showInterstitialAd, which reads the counter.
        interstitialCounter = savedInstanceState.getInt("INTERSTITIAL_AD_COUNTER");
        restoreState(savedInstanceState);

        Logger.verbose(TAG, "onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        Logger.verbose(TAG, "onResume");

        // The banner stays hidden only on the player tab with a video loaded; otherwise
        // showBottomAdMobView decides, hiding it for premium users.
        super.onResume();

        // Make sure that the loading of the ads is resumed.
        if (adView != null) {
            adView.resume();
        }

        YouTubePlayerFragment playerFragment = findPlayerFragment();
        if (currentTab == ScreenType.PLAYER
                && playerFragment != null
                && playerFragment.getCurrentVideoId() != null) {
            hideBottomAdMobView();
        } else {
            showBottomAdMobView();
        }

        // 広告データの再読み込み
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd = AdMobUtil.loadInterstitialAd(this, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The values are stored under the keys that restoreState and onRestoreInstanceState read
        // back; name() needs currentTab and playerMode to be set.
        super.onSaveInstanceState(outState);

        // 重要な情報をセーブする
        outState.putString(tabKey, currentTab.name());
        outState.putString(modeKey, playerMode.name());

        outState.putBoolean(premiumUserKey, premiumUser);

        outState.putInt("INTERSTITIAL_AD_COUNTER", interstitialCounter);

        Logger.verbose(TAG, "onSaveInstanceState");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Activity.onTouchEvent receives only touches no child view consumed, so taps on empty
    	// space close the soft keyboard.
    	ScreenUtils.hideSoftKeyboard(this);

    	return super.onTouchEvent(event);
    }
}
