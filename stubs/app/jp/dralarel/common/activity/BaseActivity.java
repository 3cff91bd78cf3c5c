/*
 * Stand-in for the maker's jp.dralarel.common.activity.BaseActivity (library not available): the
 * app's plain Activity base.
 */
package jp.dralarel.common.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
