/*
 * Records two broadcasts for later reporting by AdManager.sendPendingEvents: a store install
 * referrer for this app, and the installation of a package the user earlier clicked in a
 * promotion.
 */
package com.renbetix.net.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                Log.e("abc","App referrerId:" + intent.getStringExtra("referrer"));
                PrefsStore.setReferrer(context, intent.getStringExtra("referrer"));
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL) || intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Data is a URI such as "package:com.example.app"; the text after the last colon
                // is the package name.
                String data = intent.getData().toString();
                Log.e("abc", "App added: " + intent.getData().toString());
                String[] parts = data.split(":");

                String packageName = parts[parts.length-1];

                String currentClicks = "" + PrefsStore.getClickedPackages(context);
                // Only packages with a recorded click are tracked; prepending "|" lets the first
                // "name;campaignId" entry match and the trailing ";" requires the whole name. A
                // package already listed is not added again, and the list grows as "a|b".
                if (("|" + currentClicks).contains("|" + packageName + ";")) {
                    String installed = PrefsStore.getInstalledPackages(context);
                    String installedList = installed == null ? "" : installed.trim().equals("") ? installed : installed + "|";
                    if (!("|" + installedList).contains("|" + packageName + "|")) {
                        PrefsStore.setInstalledPackages(context, installedList + packageName);
                    }
                }
            }
        }
    }
}
