/*
 * Keeps the sound and music volumes in static fields that the rest of the game reads directly.
 * Every setter stores the new value at once but writes it to Storage only when save is true, so an
 * unsaved change lasts only until the process ends. The enabled checks are derived from the
 * volumes, and turning a setting on always sets full volume 1.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

/**
 * The player's sound and music settings. Each is a volume multiplier from 0 to 1; 0 means off. They
 * are saved as strings under the keys MusicManager reads ("storageMusicMultiplier") and its sound
 * counterpart ("storageSFXMultiplier").
 */
public class PlayerProfile {
    public static final String MUSIC_KEY = "storageMusicMultiplier";
    public static final String SFX_KEY = "storageSFXMultiplier";

    public static float musicVolume = 1f;
    public static float sfxVolume = 1f;
    // Game sends its game events only while this is set.
    public static boolean eventsEnabled;

    public static boolean isSoundEnabled() {
        return sfxVolume != 0;
    }

    public static boolean isMusicEnabled() {
        return musicVolume != 0;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static void setSoundEnabled(boolean enabled, boolean save) {
        setSfxVolume(enabled ? 1f : 0f, save);
    }

    public static void setMusicEnabled(boolean enabled) {
        setMusicEnabled(enabled, false, null);
    }

    // track: a loaded track that takes the new volume at once; the current music when null.
    public static void setMusicEnabled(boolean enabled, boolean save, Music track) {
        setMusicVolume(enabled ? 1f : 0f, save, track);
    }

    public static void setMusicVolume(float volume, boolean save, Music track) {
        musicVolume = volume;
        if (save) {
            // The volume is saved as a decimal string, e.g. 0.5 is stored as "0.5" and 1 as "1.0",
            // which a float parser can read back.
            Storage.putString(MUSIC_KEY, "" + volume);
        }
        // Without a track, the music MusicManager currently holds is updated. When that is null
        // too, only the stored volume changes.
        if (track == null) {
            track = MusicManager.music;
        }
        if (track != null) {
            track.setVolume(track.getBaseVolume());
        }
    }

    public static void setSfxVolume(float volume, boolean save) {
        sfxVolume = volume;
        if (save) {
            Storage.putString(SFX_KEY, "" + volume);
        }
    }
}
