/*
 * Contract for reading a whole input stream into one string.
 */
package jp.dralarel.rocknapp.search;

import java.io.IOException;
import java.io.InputStream;

interface StreamParser {

    String parse(final InputStream in) throws IOException ;
}
