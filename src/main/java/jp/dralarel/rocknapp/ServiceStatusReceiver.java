/*
 * Listens for local status broadcasts and logs the service type together with the readable
 * player-state name. A missing status defaults to 0. Nothing is logged for the DB or web service
 * types beyond this.
 */
package jp.dralarel.rocknapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.dralarel.common.log.Logger;

class ServiceStatusReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ServiceStatusReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String serviceTypeName = intent.getStringExtra("dancenapp.SERVICE_TYPE");
            final int status = intent.getIntExtra("jp.dralarel.photoplayer.player.STATUS", 0);

            // Java's string switch throws NullPointerException when SERVICE_TYPE is absent. The
            // catch below then reports the broadcast to the activity through onReceiveError.
            switch (serviceTypeName) {
                case "dancenapp.SERVICE_TYPE_DB":
                    Logger.debug(MainActivity.TAG, String.format("Service: %s, Status: %s", "MainDBService", PlayerStateNames.getStateName(status)));
                    break;
                case "dancenapp.SERVICE_TYPE_WEB":
                    Logger.debug(MainActivity.TAG, String.format("Service: %s, Status: %s", "MainWebService", PlayerStateNames.getStateName(status)));
                    break;
                default:
                    Logger.debug(MainActivity.TAG, String.format("Service: %s, Status: %s", "OtherService", PlayerStateNames.getStateName(status)));
                    break;
            }
        } catch (Exception e) {
            Logger.warning(MainActivity.TAG, "receive unknown message?");
            activity.onReceiveError();
        }
    }
}
