/*
 * Tests MainActivity through its own ActivityController rather than TestSupport.startApp. It
 * covers the fragment and layout rules each tab puts on info_frame, Back handling, the options
 * menu, toasts and restoring from saved state. setUp only prepares a start without purchase. Each
 * test builds its activity with start, which idles the main looper so work posted during creation
 * has run before any assertion.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.dralarel.dancenapp.R;

/** Main screen: the five tabs, Back, the options menu and the restore of a recreated MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so the restore test can save state and drive the same activity through pause, stop and
     * destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.laterStartWithoutPurchase();
    }

    /**
     * A null state gives a fresh setup; a bundle gives setup(state), as for an activity being
     * recreated.
     */
    private MainActivity start(Bundle state) {
        controller = Robolectric.buildActivity(MainActivity.class);
        if (state == null) {
            controller.setup();
        } else {
            controller.setup(state);
        }
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets the fragment switch it triggers finish before the caller checks.
     */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The fragment now in info_frame, or null if there is none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.info_frame);
    }

    @Test
    public void eachTabPutsItsFragmentAndLayoutAndBackGoesHomeThenLeaves() {
        MainActivity activity = start(null);
        View player = activity.findViewById(R.id.player_frame);
        View info = activity.findViewById(R.id.info_frame);
        assertTrue(shown(activity) instanceof HomeTweetFragment);

        // Each row holds the tab button id, the expected fragment class and the expected
        // ScreenType; Home comes last so the loop leaves the activity on Home.
        Object[][] tabs = {
                {R.id.main_featured, FeaturedFragment.class, ScreenType.FEATURED},
                {R.id.main_player, PlayScheduleFragment.class, ScreenType.PLAYER},
                {R.id.main_favorites, FavoritesFragment.class, ScreenType.FAVORITES},
                {R.id.main_info, InfoFragment.class, ScreenType.INFO},
                {R.id.main_home, HomeTweetFragment.class, ScreenType.HOME}};
        for (Object[] tab : tabs) {
            tap(activity, (Integer) tab[0]);
            assertTrue(tab[2] + " shows " + shown(activity), ((Class<?>) tab[1]).isInstance(shown(activity)));
            assertEquals(tab[2], MainActivity.getCurrentTab());
            // Player puts the list under the player; the others show the list alone, at the top.
            boolean playerTab = tab[2] == ScreenType.PLAYER;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
            // getRule returns 0 for an unset rule; only the Player tab centers the list, and every
            // other tab aligns it to the top instead.
            assertEquals(playerTab, params.getRule(RelativeLayout.CENTER_IN_PARENT) != 0);
            assertEquals(!playerTab, params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0);
            assertEquals(View.VISIBLE, info.getVisibility());
            // The player frame is checked only on tabs other than Player, where it must be gone.
            if (!playerTab) {
                assertEquals(View.GONE, player.getVisibility());
            }
        }

        // Tapping the current tab does nothing: same fragment, no switch counted.
        Fragment home = shown(activity);
        // The counter is read before the tap so any increment from re-tapping Home would show.
        int counter = activity.getInterstitialCounter();
        tap(activity, R.id.main_home);
        assertSame(home, shown(activity));
        assertEquals(counter, activity.getInterstitialCounter());

        tap(activity, R.id.main_info);
        // The first Back from a non-Home tab goes to Home and keeps the activity; the second, on
        // Home, finishes it.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof HomeTweetFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuShowsHelpAndTermsHidesDebugGroupsAndRecreatedActivityRestoresTab() {
        MainActivity activity = start(null);
        // MenuBuilder gives a concrete Menu to inflate into and query without an action bar.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // The debug and test-purchase items must all be hidden.
        for (int id : new int[] {R.id.action_dump_video, R.id.action_maintain, R.id.action_test_purchased,
                R.id.action_test_canceled, R.id.action_test_refunded, R.id.action_test_unavailable}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_help).isVisible());

        // Help and terms each open an alert dialog; the check is only that it holds the expected
        // text view.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.help_text));
        shadowOf(activity).clickMenuItem(R.id.action_terms);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.terms_text));

        // Saved, then rebuilt in a new process (the statics start empty): tab and mode come back.
        tap(activity, R.id.main_featured);
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Without nulling these, the restored activity could read the old statics and pass without
        // using the bundle.
        MainActivity.currentTab = null;
        MainActivity.playerMode = null;
        MainActivity restored = start(state);
        assertFalse(restored.isFinishing());
        assertEquals(ScreenType.FEATURED, MainActivity.getCurrentTab());
        // Featured is not the Player tab, so the mode comes back as INFO_ONLY and the player frame
        // stays gone.
        assertEquals(LayoutMode.INFO_ONLY, MainActivity.playerMode);
        assertTrue(shown(restored) instanceof FeaturedFragment);
        assertEquals(View.GONE, restored.findViewById(R.id.player_frame).getVisibility());
    }

    @Test
    public void savedStateWithoutTabFinishesInsteadOfHalfRestoring() {
        // An empty bundle counts as saved state with no tab, and the activity finishes instead of
        // choosing one.
        assertTrue(start(new Bundle()).isFinishing());
    }

    @Test
    public void hostMessagesAndUnknownServiceStatusAreShown() {
        MainActivity activity = start(null);
        activity.showErrorMessage(R.string.err_msg_player_init);
        assertEquals(activity.getString(R.string.err_msg_player_init), ShadowToast.getTextOfLatestToast());
        // A null message id falls back to the unknown-error text.
        activity.showErrorMessage(null);
        assertEquals(activity.getString(R.string.err_msg_unknown), ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion cannot see an earlier toast.
        ShadowToast.reset();
        // The player broadcast action carries no extras here, so its status is unknown and the
        // unknown-error toast is expected.
        activity.getBroadcaster().broadcast(new Intent("jp.dralarel.photoplayer.player.BROADCAST")
                .addCategory(Intent.CATEGORY_DEFAULT));
        idle();
        assertEquals(activity.getString(R.string.err_msg_unknown), ShadowToast.getTextOfLatestToast());
    }
}
