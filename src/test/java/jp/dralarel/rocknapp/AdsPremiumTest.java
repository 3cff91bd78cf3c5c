/*
 * Drives MainActivity through Robolectric to check the ad and premium rules. Without a purchase
 * the banner and the upgrade menu item show, and the fifth tab switch shows the interstitial and
 * pauses the video. The upgrade path recreates the activity, and only a purchase carrying the
 * shipped payload makes the user premium, which hides the banner and leaves the ad counter
 * untouched. Every UI step is followed by idling the main looper so posted work has run before the
 * asserts.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.dralarel.common.billing.BillingHelper;
import jp.dralarel.common.billing.Purchase;
import jp.dralarel.dancenapp.R;

/** Ads and premium: banner, interstitial every fifth switch, premium check and upgrade purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsPremiumTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state laterStartWithoutPurchase
        // prepares.
        TestSupport.laterStartWithoutPurchase();
    }

    private MainActivity start() {
        // setup takes the activity through create, start, resume and visible; the controller is
        // kept so a test can fetch the recreated activity or end the lifecycle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Robolectric's main looper holds posted tasks until idled, so without this the effects of
        // clicks and starts would not yet be visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static boolean upgradeInMenu(MainActivity activity) {
        // A fresh menu is built and filled by the activity, so the result reflects the premium
        // state at the time of the call.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_upgrade).isVisible();
    }

    private static int banner(MainActivity activity) {
        return activity.findViewById(R.id.adMobView).getVisibility();
    }

    /** The payload the app checks a purchase against: the key file as it ships, read as it stands. */
    private static String shippedPayload() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.data02)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads byte by byte until read returns -1, then decodes the bytes as UTF-8 with
            // nothing trimmed.
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void unpaidUserSeesBannerAndEveryFifthSwitchShowsTheInterstitialPausingTheVideo() {
        // The flag is set to true first so the next assert shows that starting without a purchase
        // resets it.
        MainActivity.premiumUser = true;
        MainActivity activity = start();
        assertFalse(MainActivity.isPremiumUser());
        assertEquals(View.VISIBLE, banner(activity));
        assertTrue(upgradeInMenu(activity));

        activity.selectVideo("abcDEF12345");
        idle();
        YouTubePlayerFragment player = activity.findPlayerFragment();
        assertTrue(player.isPlaying());

        // From 0, the four taps raise the counter to 1, 2, 3 and 4 while the video keeps playing;
        // the fifth tap below resets it to 0, pauses the player and still opens the featured tab.
        activity.setInterstitialCounter(0);
        int[] tabs = {R.id.main_featured, R.id.main_info, R.id.main_favorites, R.id.main_home};
        for (int i = 0; i < tabs.length; i++) {
            tap(activity.findViewById(tabs[i]));
            assertEquals(i + 1, activity.getInterstitialCounter());
            assertTrue(player.isPlaying());
        }
        tap(activity.findViewById(R.id.main_featured));
        assertEquals(0, activity.getInterstitialCounter());
        assertFalse(player.isPlaying());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.info_frame) instanceof FeaturedFragment);
    }

    @Test
    public void upgradeEndsUnpaidAndRecreatesButATestPurchaseMakesThePremiumUser() throws IOException {
        MainActivity activity = start();
        tap(activity.findViewById(R.id.main_info));
        // The progress bar shows while the upgrade runs; after idling, the activity has been
        // recreated, and with no purchase present the user is still not premium.
        shadowOf(activity).clickMenuItem(R.id.action_upgrade);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_progress_bar).getVisibility());
        idle();
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertFalse(MainActivity.isPremiumUser());
        assertEquals(View.GONE, recreated.findViewById(R.id.main_progress_bar).getVisibility());

        // Info's upgrade button (in its action bar menu), with a purchase the test put into the stand-in.
        BillingHelper.putPurchase(new Purchase("premium_pass", shippedPayload()));
        tap(recreated.getActionBar().getCustomView().findViewById(R.id.menu_button));
        // The dialog's upgrade button finds the purchase just added, so the user becomes premium,
        // a toast confirms it, the banner goes and the upgrade item leaves the menu.
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_upgrade));
        assertTrue(MainActivity.isPremiumUser());
        assertEquals(recreated.getString(R.string.msg_get_premium_pass), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, banner(recreated));
        assertEquals(View.GONE, recreated.findViewById(R.id.main_progress_bar).getVisibility());
        assertFalse(upgradeInMenu(recreated));
    }

    @Test
    public void onlyAPurchaseWithTheCheckedPayloadCountsAndPremiumSkipsTheAdCounter() throws IOException {
        // A payload with extra text in front of the shipped one must not count as a purchase.
        BillingHelper.putPurchase(new Purchase("premium_pass", "forged" + shippedPayload()));
        MainActivity forged = start();
        assertFalse(MainActivity.isPremiumUser());
        assertEquals(View.VISIBLE, banner(forged));
        // The first run is ended fully before the next start, so only one activity is live at a
        // time.
        controller.pause().stop().destroy();

        BillingHelper.putPurchase(new Purchase("premium_pass", shippedPayload()));
        MainActivity premium = start();
        assertTrue(MainActivity.isPremiumUser());
        assertEquals(View.GONE, banner(premium));
        // Without the banner the tab bar still sits at the bottom, below the content.
        View content = premium.findViewById(R.id.info_frame);
        View tabBar = premium.findViewById(R.id.control_frame);
        assertTrue(content.getHeight() > 0);
        assertEquals(content.getBottom(), tabBar.getTop());
        assertEquals(((View) tabBar.getParent()).getHeight(), tabBar.getBottom());
        // Premium users skip the counter: from 3, two tab switches leave it at 3 instead of
        // counting up.
        premium.setInterstitialCounter(3);
        tap(premium.findViewById(R.id.main_info));
        tap(premium.findViewById(R.id.main_favorites));
        assertEquals(3, premium.getInterstitialCounter());
        assertTrue(premium.getFragmentManager().findFragmentById(R.id.info_frame) instanceof FavoritesFragment);
    }
}
