package com.garrebex.vlj_g_b1;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part for a player started with no data source (the training screens do this): a
 * device reports an error and plays nothing, where Robolectric's player would throw.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void start() {
        // IDLE means no data source has been set. The player is moved to ERROR instead of calling
        // super; every other state plays through the normal shadow.
        if (getState() == State.IDLE) {
            setState(State.ERROR);
            return;
        }
        super.start();
    }
}
