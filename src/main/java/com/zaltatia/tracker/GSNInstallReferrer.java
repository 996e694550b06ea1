/*
 * Receives the Play Store install-referrer broadcast and passes its "referrer" extra, with the
 * context, to GSNReferrer.onInstallReferrer. Null intents and other actions are ignored.
 */
package com.zaltatia.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GSNInstallReferrer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer onReceiver");
        if (intent != null) {
            try {
                // A null action makes this call throw. The catch below then only logs, so the
                // broadcast is dropped.
                if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                    Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer " + intent.getStringExtra("referrer"));
                    GSNReferrer.onInstallReferrer(context, intent.getStringExtra("referrer"));
                }
            } catch (Exception e) {
                Log.e(GSNTracker.SDK_VERSION, "GSNMultiInstallReferrer Error");
                Log.e(GSNTracker.SDK_VERSION, e.getMessage());
            }
        }
    }
}
