/*
 * Stand-in for the maker's jp.dralarel.util.StringLists (library not available): joins texts.
 */
package jp.dralarel.util;

import java.util.List;

public class StringLists {

    public static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
