/*
 * Stand-in for the maker's jp.dralarel.util.CsvReader (library not available): reads UTF-8 CSV
 * rows (quoted fields may hold commas, line breaks and "" for a quote; blank lines are skipped).
 */
package jp.dralarel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {

    public static List<String[]> readRows(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(in, "UTF-8");
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1; ) {
            text.append(buf, 0, n);
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text.deleteCharAt(0);
        }

        List<String[]> rows = new ArrayList<String[]>();
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                fields.add(field.toString());
                field.setLength(0);
                // A blank line (one empty field) is no row.
                if (fields.size() > 1 || !fields.get(0).isEmpty()) {
                    rows.add(fields.toArray(new String[fields.size()]));
                }
                fields.clear();
            } else {
                field.append(c);
            }
        }
        return rows;
    }
}
