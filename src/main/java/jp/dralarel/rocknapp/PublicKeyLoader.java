/*
 * Reads two raw resources through StreamReaders. The first is decoded once at construction to
 * build the BillingHelper stored on the PurchaseManager. The second is decoded again on every
 * loadPublicKey call. verifyKey compares a purchase payload with that second value, and
 * PurchaseManager also passes it into each purchase flow.
 */
package jp.dralarel.rocknapp;

import java.io.InputStream;

import jp.dralarel.common.billing.BillingHelper;
import jp.dralarel.common.billing.StreamReaders;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

class PublicKeyLoader {

    final PurchaseManager manager;

    /**
     * A failure here is logged and leaves manager.helper unchanged, so the PurchaseManager methods
     * that check helper then do nothing.
     */
    PublicKeyLoader(PurchaseManager manager) {
        this.manager = manager;
        InputStream is = null;
        try {
            is = manager.context.getResources().openRawResource(R.raw.data01);
            StreamReaders readers = new StreamReaders();
            String publicKey = readers.decodePrimary(is);

            manager.helper = new BillingHelper(manager.context, publicKey);
            manager.helper.enableDebugLogging(false); // Debug Log
        }
        catch(Exception ex) {
            Logger.error(PurchaseManager.logTag, ex.getMessage());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch(Exception ignore) {}
            }
        }
    }
    public String loadPublicKey() {
        // Stays as this initial empty string if opening or decoding the resource fails; the error
        // is logged.
        String key = "";
        InputStream is = null;
        try {
            is = manager.context.getResources().openRawResource(R.raw.data02);
            StreamReaders readers = new StreamReaders();
            key = readers.decodeSecondary(is);
        }
        catch(Exception ex) {
            Logger.error(PurchaseManager.logTag, ex.getMessage());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch(Exception ignore) {}
            }
        }
        return key;
    }

    public boolean verifyKey(String key) {
        boolean result = false;
        try {
            // A null key throws inside the try and yields false.
            result = key.equals(this.loadPublicKey());
        }
        catch(Exception ignore) {}
        return result;
    }

}
