/*
 * Plays one sound effect at a time from a single shared SoundPool, loading each sample on first
 * request and caching its id per sound. A request for a sample that is still loading is kept as
 * pending, and the load-complete listener starts it once the sample is ready. A new request or
 * stop replaces or clears that pending request. General sounds can be preloaded together and are
 * kept by unload.
 */
package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumSound;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SoundPoolPlayer {

    /**
     * Sounds listed here are loaded by preLoadAll and are never released by unload.
     */
    private static final EnumSound[] GENERAL_SOUNDS = {EnumSound.CORRECT, EnumSound.WRONG, EnumSound.LEVEL_COMPLETE, EnumSound.GAME_OVER, EnumSound.SMASH, EnumSound.STAMP, EnumSound.FIREWORKS, EnumSound.GAME_BONUS, EnumSound.NUT_COLLECT};

    /**
     * Maps each requested sound to its SoundPool sample id; the constructor recreates it empty.
     */
    private static HashMap<EnumSound, Integer> loadedSounds;

    private static SoundPoolPlayer instance;

    private SoundPool soundPool;

    private Context context;

    private boolean isPlaying = false;

    /**
     * Id of the stream last started by play; stop passes it to SoundPool.stop.
     */
    private int streamId = 0;

    /**
     * Sample ids whose load finished with status 0; playSound plays only these at once.
     */
    private final Set<Integer> readySamples = new HashSet<>();

    /**
     * Sample waiting for its load to finish before playing, or 0 when none is waiting.
     */
    private int pendingSampleId = 0;

    private boolean pendingLoop = false;

    private SoundPoolPlayer() {
        this.context = AppLib.getContext();
        loadedSounds = new HashMap<>();
        createSoundPool();
    }

    public static synchronized SoundPoolPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPoolPlayer();
        }
        return instance;
    }

    private void createSoundPool() {
        AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        // At most three streams can play at once in this pool.
        soundPool = new SoundPool.Builder().setMaxStreams(3)
            .setAudioAttributes(attrs)
            .build();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                onSampleLoaded(sampleId, status);
            }
        });
    }

    /**
     * A nonzero status is a failed load; a matching pending request is dropped and isPlaying
     * cleared so it no longer reports that sound.
     */
    private synchronized void onSampleLoaded(int sampleId, int status) {
        if (status != 0) {
            if (pendingSampleId == sampleId) {
                pendingSampleId = 0;
                isPlaying = false;
            }
            return;
        }

        readySamples.add(sampleId);
        if (pendingSampleId == sampleId) {
            pendingSampleId = 0;
            play(sampleId, pendingLoop);
        }
    }

    /**
     * Each sound is loaded at most once; a repeat call returns the cached id even while that load
     * is still running.
     */
    private synchronized int loadSound(EnumSound sound) {
        Integer sampleId = loadedSounds.get(sound);
        if (sampleId != null) return sampleId;

        sampleId = soundPool.load(context, sound.getSoundResource(), 1);
        loadedSounds.put(sound, sampleId);
        return sampleId;
    }

    /**
     * Stops any current or pending sound first, so only one request is active. For example, asking
     * for CORRECT before its load completes stores its id as pending with the loop flag, and
     * onSampleLoaded plays it when the load succeeds.
     */
    public synchronized void playSound(EnumSound sound, boolean loop) {
        if (isPlaying) stop();

        int sampleId = loadSound(sound);
        if (readySamples.contains(sampleId)) {
            play(sampleId, loop);
        }
        else {
            pendingSampleId = sampleId;
            pendingLoop = loop;
            isPlaying = true; // Prevents overlapping requests while the sample is loading.
        }
    }

    private void play(int sampleId, boolean loop) {
        isPlaying = true;
        // SoundPool treats -1 as looping forever and 0 as playing once.
        int loopCount = loop ? -1 : 0;
        streamId = soundPool.play(sampleId, 1.0f, 1.0f, 1, loopCount, 1.0f);
    }

    public synchronized void stop() {
        isPlaying = false;
        // Clearing the pending id keeps a sample that finishes loading later from starting.
        pendingSampleId = 0;
        soundPool.stop(streamId);
    }

    public synchronized boolean isPlaying() {
        return isPlaying;
    }

    public void preload(EnumSound sound) {
        if (sound != null) loadSound(sound);
    }

    /**
     * General sounds stay loaded; for others the cached id, ready mark and any matching pending
     * request are dropped before the sample is released.
     */
    public synchronized void unload(EnumSound sound) {
        if (sound == null || isGeneral(sound)) return;

        Integer sampleId = loadedSounds.remove(sound);
        if (sampleId != null) {
            if (pendingSampleId == sampleId) {
                pendingSampleId = 0;
                isPlaying = false;
            }
            readySamples.remove(sampleId);
            soundPool.unload(sampleId);
        }
    }

    private static boolean isGeneral(EnumSound sound) {
        for (EnumSound s : GENERAL_SOUNDS) {
            if (s == sound) return true;
        }
        return false;
    }

    public void preLoadAll() {
        for (EnumSound sound : GENERAL_SOUNDS) {
            loadSound(sound);
        }
    }
}
