/*
 * Stand-in for the maker's jp.dralarel.util.ScreenUtils (library not available): soft keyboard
 * and screen size helpers.
 */
package jp.dralarel.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ScreenUtils {

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isXLargeScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isLargeScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNormalScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    private static int screenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
