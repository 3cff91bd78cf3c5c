/*
 * Starts the app in Robolectric against local YouTube and Wikipedia test servers and in-memory
 * tweets, then saves a picture of the main screen. The servers are seeded with one video, one
 * article and two tweets before the app starts. After startup the wiki API row in tbl_wiki_site is
 * pointed at the local server, the app settles for 500 ms, and the decor view is drawn into a
 * bitmap that is written out as a PNG.
 */
package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.dralarel.rocknapp.database.DatabaseManager;
import jp.dralarel.rocknapp.database.DatabaseMode;
import stubserver.WikipediaApiServer;
import stubserver.YouTubeApiServer;

/**
 * README's start command: the app in its host, Robolectric, started from the launcher with the
 * stand-in servers on 127.0.0.1; saves the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        YouTubeApiServer youTube = YouTubeApiServer.start();
        youTube.addVideo("yt-1", "Dance music mix", "An hour of dance music", "2024-03-01T00:00:00Z", 1200, 80);
        WikipediaApiServer wiki = new WikipediaApiServer();
        wiki.start();
        wiki.addArticle("Dance music", "Dance music is music composed to facilitate dancing.");
        TwitterCore.addTweets(
                new Tweet(1, new User("DJ Ann", "djann", "http://127.0.0.1/djann.png"),
                        "Sat Mar 02 21:00:00 +0000 2024", "Dance music all night", "en", 3, 12),
                new Tweet(2, new User("Ben", "ben", "http://127.0.0.1/ben.png"),
                        "Sun Mar 03 09:30:00 +0000 2024", "Best dance music of the week", "en", 1, 4));

        MainActivity main = TestSupport.startApp();
        SQLiteDatabase db = DatabaseManager.open(main, DatabaseMode.WRITABLE);
        try {
            ContentValues api = new ContentValues();
            api.put("url", wiki.apiUrl());
            // Only rows whose type is api get the local URL, so later wiki lookups reach the test
            // server.
            db.update("tbl_wiki_site", api, "type = ?", new String[]{"api"});
        } finally {
            // Closed in finally so the shared database handle is released even when the update
            // throws.
            DatabaseManager.close();
        }
        TestSupport.settle(500);

        View root = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        youTube.stop();
        wiki.stop();
    }
}
