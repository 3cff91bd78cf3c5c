package jp.dralarel.rocknapp;

/**
 * The homepage screen: the detail screen showing the app's website.
 */
public class IndexActivity extends InfoDetailActivity {
    @Override
    String getPageUrl() {
        // The URL comes from AppConfig, so this screen needs no EXTRA_URL in its intent.
        return AppConfig.getWebsiteUrl(this);
    }
}
