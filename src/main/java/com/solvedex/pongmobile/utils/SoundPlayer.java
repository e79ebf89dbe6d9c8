/*
 * Keeps at most one sound-effect player alive: play releases any current player before creating
 * the next, and stop releases it. Callers never hold the MediaPlayer, and all members lock on the
 * single instance.
 */
package com.solvedex.pongmobile.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One shared player for sound effects.
 */
public class SoundPlayer {

    private static SoundPlayer instance;
    private MediaPlayer player;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public synchronized void play(Context context, int rawId, MediaPlayer.OnCompletionListener completionListener,
                                  MediaPlayer.OnErrorListener errorListener) {
        stop();
        // MediaPlayer.create returns null when the resource cannot be prepared, which makes the
        // next line throw.
        player = MediaPlayer.create(context, rawId);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.start();
    }

    public synchronized boolean isPlaying() {
        // False before the first play and after stop.
        return player != null && player.isPlaying();
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
