/*
 * Sends intents through the app-local LocalBroadcastManager, so only receivers registered in this
 * process get them. broadcastPlayerStatus packs a service type and an integer status under the
 * extra keys that ServiceStatusReceiver reads back.
 */
package jp.dralarel.rocknapp;

import android.content.Context;
import android.content.Intent;

public class IntentBroadcaster {
    private final android.support.v4.content.LocalBroadcastManager manager;

    public IntentBroadcaster(Context applicationContext) {
        this.manager = android.support.v4.content.LocalBroadcastManager.getInstance(applicationContext);
    }

    public void broadcast(Intent intent) {
        manager.sendBroadcast(intent);
    }

    public void broadcastPlayerStatus(String serviceType, int status) {
        Intent intent = new Intent();
        intent.setAction("jp.dralarel.photoplayer.player.BROADCAST");
        intent.putExtra("dancenapp.SERVICE_TYPE", serviceType);
        intent.putExtra("jp.dralarel.photoplayer.player.STATUS", status);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        manager.sendBroadcast(intent);
    }
}
