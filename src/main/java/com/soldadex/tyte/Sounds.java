/*
 * Loads the app's sound into a SoundPool once in init and plays it by id in play. The public ids
 * stay 0 until init has run, and play ignores id 0 and a missing pool, so early calls make no
 * sound.
 */
package com.soldadex.tyte;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short UI sounds, loaded once into a SoundPool.
 */
public class Sounds {
    public static int soundIdMessageSent;
    public static int soundIdNewPos;
    public static int soundIdSecret;
    public static int soundIdSecret2;

    private static SoundPool pool;

    static void init(Context context) {
        // At most two sounds play at the same time.
        pool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // The app ships a single sound, R.raw.tyte, so every event plays it.
        int tyte = pool.load(context, R.raw.tyte, 1);
        soundIdMessageSent = tyte;
        soundIdNewPos = tyte;
        soundIdSecret = tyte;
        soundIdSecret2 = tyte;
    }

    public static void play(int soundId) {
        if (pool == null || soundId == 0) return;
        // Both channels at full volume, priority 1, no loop, normal rate.
        pool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
