/*
 * Stand-in for the maker's key-file reader (jp.dralarel.common.billing.StreamReaders), which turns
 * the app's hidden key files (res/raw/data01, data02) into the billing key and the purchase
 * payload. Nothing is decoded here: both return the file's bytes as they stand, as UTF-8 text
 * (the files ship empty).
 */
package jp.dralarel.common.billing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReaders {

    public String decodePrimary(InputStream is) throws IOException {
        return read(is);
    }

    public String decodeSecondary(InputStream is) throws IOException {
        return read(is);
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
