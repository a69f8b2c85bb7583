/*
 * Unbound service that forwards each start intent's action, with the package-name prefix removed,
 * and its integer extra to the PlayerManager singleton.
 */
package com.talrevio.sleepmusic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PlayerManager;

public class MusicService extends Service {
    public static final String EXTRA_VALUE = "value";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction().substring(getPackageName().length());
            PlayerManager.getInstance().handleAction(getApplicationContext(), action, intent.getIntExtra(EXTRA_VALUE, 0));
        }
        // After killing the service the system does not recreate it with a null intent.
        return START_NOT_STICKY;
    }
}
