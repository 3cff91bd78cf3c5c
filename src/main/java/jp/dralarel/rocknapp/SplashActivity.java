/*
 * First screen at launch: it hides the title bar and turns on error skipping in the "settings"
 * preferences. It then shows the splash layout and hands the logo and progress bar to a
 * DatabaseInitTask started right away.
 */
package jp.dralarel.rocknapp;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import jp.dralarel.common.activity.BaseActivity;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.database.DatabaseInitTask;

public class SplashActivity extends BaseActivity {
    @SuppressWarnings("DuplicateStringLiteralInspection")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Error skipping is switched on at every launch, whatever was stored before.
        PlaybackSettings.enableErrorSkip(getSharedPreferences("settings", Context.MODE_PRIVATE));

        setContentView(R.layout.activity_splash);

        View view = findViewById(R.id.splash_logo);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        DatabaseInitTask databaseInitTask = new DatabaseInitTask(this, view, progressBar);
        databaseInitTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("SplashActivity", "onResume");
    }

}
