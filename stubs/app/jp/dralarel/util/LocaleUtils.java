/*
 * Stand-in for the maker's jp.dralarel.util.LocaleUtils (library not available): the device
 * locale's language and country.
 */
package jp.dralarel.util;

import java.util.Locale;

public class LocaleUtils {

    public static boolean isJapanese() {
        return "ja".equals(getLanguage());
    }

    /** Two-letter language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Two-letter country code, e.g. "US". */
    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }
}
