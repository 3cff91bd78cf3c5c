package jp.dralarel.rocknapp.search;

import com.google.a.a.b.q;
import com.google.a.a.b.s;

/**
 * Request initializer that leaves the request unchanged.
 */
final class VideoIdsInitializer implements s {

    @Override
    public void a(final q request) {
    }

}
