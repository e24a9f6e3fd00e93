/*
 * Replaces ShadowMediaPlayer's prepare callback with one posted to the main looper. prepare
 * detaches the listener while the base prepare runs and restores it unless prepare set another. It
 * then posts a task that calls whichever listener is set by then, provided the player is prepared.
 */
package com.music.editor.diy;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's player: like Android, it calls OnPreparedListener from the player's looper after
 * prepare() returns, so a listener set right after prepare() still fires.
 */
@Implements(MediaPlayer.class)
public class DevicePlayerShadow extends ShadowMediaPlayer {
    @RealObject
    private MediaPlayer player;

    @Implementation
    @Override
    protected void prepare() {
        MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
        // Clearing first keeps the base prepare from calling the listener before the app's code
        // after prepare() has run.
        super.setOnPreparedListener(null);
        super.prepare();
        if (getOnPreparedListener() == null) {
            super.setOnPreparedListener(listener);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            MediaPlayer.OnPreparedListener current = getOnPreparedListener();
            if (current != null && isPrepared()) {
                current.onPrepared(player);
            }
        });
    }
}
