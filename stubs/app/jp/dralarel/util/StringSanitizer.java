/*
 * Stand-in for the maker's jp.dralarel.util.StringSanitizer (library not available): tidies
 * keywords and titles.
 */
package jp.dralarel.util;

public class StringSanitizer {

    /** Runs of spaces (including full-width ones) become one space; ends are trimmed. */
    public static String collapseSeparators(String text) {
        return text.replaceAll("[\\s\\u3000]+", " ").trim();
    }

    /** The title with its spaces as underscores (a Wikipedia page name); null stays null. */
    public static String spacesToUnderscores(String title) {
        if (title == null) {
            return null;
        }
        return title.trim().replace(' ', '_');
    }
}
