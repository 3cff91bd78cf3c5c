package jp.dralarel.rocknapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.dralarel.common.billing.BillingHelper;

/**
 * Runs what Android would run beside the app under test: the services it starts, its background
 * threads' results on the main looper, and the first start from the launcher.
 */
final class TestSupport {

    /**
     * Never reset, so each onStartCommand in the test process gets a new start id, as on a device.
     */
    private static int startId;

    /** The controller of the MainActivity that startApp returned last: it pauses, resumes, recreates. */
    static ActivityController<MainActivity> mainController;

    private TestSupport() {
    }

    /** Starts each service the app asked for, as Android would, until none is left. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes the intent it returns, so services started by a service
        // run in this same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                // An intent without a component ends here in a NullPointerException.
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(cls, intent).create().get();
                service.onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs services and the main looper until done answers true; fails after timeoutMillis. */
    static void settleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            // done is asked before the deadline, so a zero timeout still runs one pass and passes
            // if done then holds.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // Lets the app's background threads work in real time between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs services and the main looper for the given time. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The deadline is 10 s past the wanted time, so settle(300) returns after about 300 ms,
        // well before its 10 300 ms limit.
        settleUntil(() -> System.currentTimeMillis() > end, millis + 10000);
    }

    /**
     * A later start of a new process: the data imported, no purchase, no video. The app's statics
     * live as long as the test process, so they are set back here.
     */
    static void laterStartWithoutPurchase() {
        MainActivity.premiumUser = false;
        YouTubePlayerFragment.videoId = "";
        BillingHelper.clearPurchases();
        // commit, unlike apply, has written the flag when it returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean(AppConfig.DB_INIT_FLAG, true).commit();
    }

    /**
     * support-v4's LocalBroadcastManager is one instance per process, which outlives a test: a new
     * one keeps an earlier test's screens from receiving this test's broadcasts.
     */
    static void forgetEarlierReceivers() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Start from the launcher: MainActivity, which on the first start sends the user to
     * SplashActivity; that imports the raw data and opens the MainActivity returned here.
     */
    static MainActivity startApp() {
        forgetEarlierReceivers();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        mainController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = mainController.get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        // Null when MainActivity opens nothing, as on a later start with the data imported.
        if (splashIntent != null) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
            Intent[] next = new Intent[1];
            settleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
            mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
            main = mainController.get();
        }
        settle(300);
        return main;
    }

    /** A pull down on the swipe-refresh layout, as a finger does it. */
    static void pull(View swipe) {
        long now = SystemClock.uptimeMillis();
        // One downTime for all three events makes them one gesture: a drag of 890 px, from y 10 to
        // y 900.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 900, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
