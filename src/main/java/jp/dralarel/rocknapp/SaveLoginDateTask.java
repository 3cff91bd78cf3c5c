/*
 * Background task that writes the current date-time string under "LAST_LOGIN_DATE" in the private
 * "settings" preferences, reached through the owning PurchaseManager's context.
 */
package jp.dralarel.rocknapp;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import jp.dralarel.common.log.Logger;
import jp.dralarel.util.DateTimeUtils;

class SaveLoginDateTask extends AsyncTask<Void, Void, Void> {

    final PurchaseManager owner;

    SaveLoginDateTask(PurchaseManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... Void) {
        try {
            // If the manager was disposed before this runs, context is null; the exception is only
            // logged, and no date is saved.
            SharedPreferences.Editor editor = owner.context
                    .getSharedPreferences("settings", 0)
                    .edit();
            editor.putString("LAST_LOGIN_DATE", DateTimeUtils.getCurrentDateTime()).apply();
        }
        catch(Exception ex) {
            Logger.error(PurchaseManager.logTag, ex.getMessage());
        }
        return null;
    }
}
