/*
 * Broadcast receiver that, when the intent carries extras, reads an integer progress extra,
 * defaulting to 0.
 */
package com.solsavel.cw.crossword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadProgressReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getExtras() != null) {
            intent.getIntExtra("com.uk.best.cross.word.game.progress", 0);
        }
    }
}
