/*
 * Wraps a libGDX sound, whose interface cannot report whether an instance is still playing. It
 * therefore records when each instance id should end, and isPlaying answers from those times.
 * loadedCount rises with each construction and falls with each release.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.util.HashMap;

/**
 * One sound effect file. Every play starts a new instance and returns its id, which the other
 * instance methods take.
 */
public class Sound {
    public static int loadedCount;

    public com.badlogic.gdx.audio.Sound sound;
    public String path;
    /**
     * Length of the file in milliseconds, as the platform reports it.
     */
    public int durationMillis;
    /**
     * Playing instances and the time each ends; a looping instance never ends by itself.
     */
    public HashMap<Long, Long> endTimes = new HashMap<Long, Long>();

    public Sound(String path, int loops) {
        this.path = path;
        sound = Gdx.audio.newSound(AssetsBundleManager.getFileHandle(path));
        // GameGDX.instance must exist before any Sound is built, because the duration is asked of
        // its platform.
        durationMillis = GameGDX.instance.platform.getSoundDuration(path);
        loadedCount++;
    }

    public static void resetSoundStatics() {
        loadedCount = 0;
    }

    public long play(boolean loop) {
        return play(1f, loop, null);
    }

    /**
     * A non-null logTag is logged with the path appended.
     */
    public long play(float volume, boolean loop, String logTag) {
        if (logTag != null) Debug.log(logTag + path, (short) 32);
        // libGDX returns -1 when no instance could start; then nothing is recorded, so
        // isPlaying(-1) stays false.
        long id = loop ? sound.loop(volume) : sound.play(volume);
        // A 1500 ms sound started at time T counts as playing until T + 1500. A loop gets
        // Long.MAX_VALUE, so only stop, seek or release ends it here.
        if (id != -1) endTimes.put(id, loop ? Long.MAX_VALUE : System.currentTimeMillis() + durationMillis);
        return id;
    }

    public void stop() {
        sound.stop();
        // Forgetting every end time makes isPlaying false at once for every instance.
        endTimes.clear();
    }

    /**
     * Stops the one playing instance.
     */
    public void seek(long id) {
        sound.stop(id);
        endTimes.remove(id);
    }

    public void pause() {
        // Pausing leaves endTimes unchanged, so the clock that isPlaying reads keeps running
        // during a pause.
        sound.pause();
    }

    public void resume() {
        sound.resume();
    }

    public void release() {
        sound.dispose();
        endTimes.clear();
        loadedCount--;
    }

    public boolean isPlaying(long id) {
        Long end = endTimes.get(id);
        return end != null && System.currentTimeMillis() < end;
    }

    public void setVolume(long id, float volume) {
        sound.setVolume(id, volume);
    }
}
