/*
 * Screens start and stop this service with startService and stopService. A start while a track
 * plays is ignored, so the first track keeps looping.
 */
package com.solvedex.pongmobile.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background music: loops the track given as the "rawID" extra until the service is stopped.
 */
public class ServiceUtil extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, and a second start is ignored even when it names a different
        // rawID.
        if (player == null && intent != null) {
            player = MediaPlayer.create(this, intent.getIntExtra("rawID", 0));
            player.setLooping(true);
            player.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing frees the native player. Clearing the field lets a later start create a fresh
        // one.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
