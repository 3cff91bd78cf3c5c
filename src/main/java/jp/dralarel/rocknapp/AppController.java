/*
 * Keeps one application-wide Volley request queue and one image loader built on it, both created
 * on first use. onCreate stores the running Application in a static field so other code can reach
 * them through getInstance; before onCreate has run, getInstance returns null. The getters are
 * synchronized on the instance, so concurrent first calls still create a single queue and a single
 * loader.
 */
package jp.dralarel.rocknapp;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * アプリケーションクラス: アプリ全体で共通の Volley RequestQueue と ImageLoader を持つ
 */
public class AppController extends Application {

    /** デバッグ用タグ文字列 (タグ未指定のリクエストにも付ける) */
    public static final String TAG = AppController.class.getSimpleName();

    /** 画像メモリキャッシュの件数 */
    private static final int IMAGE_CACHE_SIZE = 50;

    private static AppController instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * アプリケーションのインスタンスを返す
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * 共通の RequestQueue を返す (初回に作成する)
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * 共通の RequestQueue を使う ImageLoader を返す (初回に作成する)
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // LruCache without a sizeOf override counts entries, so this holds up to 50 bitmaps
            // under the string the loader passes as key and evicts the least recently used one
            // beyond that.
            final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);
            // getRequestQueue here makes the loader share the common queue, creating that queue
            // first if needed.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * リクエストにタグを付けて共通の RequestQueue に追加する
     *
     * @param request リクエスト
     * @param tag タグ (空なら TAG)
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so every request added here carries a tag that
        // Volley's cancelAll can match.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }
}
