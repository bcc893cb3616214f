/*
 * Preloads five short sounds into one SoundPool and plays them at full volume on request.
 */
package com.wellelor.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.wellelor.ime.R;

public final class SoundFeedback {
    private SoundPool soundPool;

    private int horizontalSoundId;
    private int verticalSoundId;
    private int doubleClickSoundId;
    private int popupSoundId;
    private int endSoundId;

    public SoundFeedback(Context ctx) {
        // At most four sounds play at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        // load works asynchronously, so a play call made before a sound has finished loading can
        // stay silent.
        horizontalSoundId = soundPool.load(ctx, R.raw.horizontal, 1);
        verticalSoundId = soundPool.load(ctx, R.raw.vertical, 1);
        doubleClickSoundId = soundPool.load(ctx, R.raw.double_click, 1);
        popupSoundId = soundPool.load(ctx, R.raw.popup, 1);
        endSoundId = soundPool.load(ctx, R.raw.end, 1);
    }

    /**
     * Each play uses full left and right volume, priority 1, no loop and normal rate.
     */
    public final void playPopup() {
        soundPool.play(popupSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public final void playVertical() {
        soundPool.play(verticalSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public final void playHorizontal() {
        soundPool.play(horizontalSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
