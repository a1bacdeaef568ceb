/*
 * Drives the game's one music track through static state. Playback, single-shot power-up tracks
 * and a looping playlist all share it. Volume changes are fades: a caller sets fadeTarget,
 * pendingState and fading, and updateFade() moves the volume each call until it is close enough.
 * It then runs resumePendingMusic(), which acts on pendingState. Track-end timing uses music
 * events at a set position: onEventTriggered() either moves to the next playlist track or returns
 * from a power-up track to the saved playlist position. Stop, pause and resume requests for the
 * platform player are posted to the main thread.
 */
package com.taltavik.newgameproject;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.MusicEventListener;
import com.taltavik.platform.Storage;

public class MusicManager implements MusicEventListener {

    public static Music music;

    public static boolean suspended;
    // Action to run once the current fade reaches its target
    public static int pendingState;
    public static float fadeStep = 0.01f;

    public static float fadeTarget, musicVolume;

    public static String musicPath;

    public static boolean fading;
    public static float pendingVolume;
    public static String pendingPath;
    public static int pendingLoops;
    public static String[] playlist;
    public static int trackIndex;
    /**
     * Seconds subtracted from a track's end when placing its completion event, so the next action
     * starts just before the audio ends.
     */
    public static float trimSeconds = 1.0f;
    public static float resumePosition;
    public static boolean resumeOnReady;
    public static boolean playlistMode;
    public static MusicManager listener;

    public static void startFadeIn() {
        startFadeInWithStep(0.01f);
    }

    /**
     * Fades the volume toward zero; when the fade finishes, state 1000 stops playback on the main
     * thread.
     */
    public static void startFadeInWithStep(float fadeStep) {
        fadeTarget = 0;
        MusicManager.pendingState = 1000;
        MusicManager.fading = true;
        MusicManager.fadeStep = fadeStep;
    }

    public static void stopMusic() {
        if (music == null) return;
        try {
            music.stop();
            music.dispose();
            music = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateFade() {
        // Nothing fades and no music events are processed unless Game.isVideoAdEnabled is true.
        if (!Game.isVideoAdEnabled) return;

        if (fading && music != null) {
            // Each call moves the volume a fadeStep fraction of the way to the target. With base
            // volume 1.0, target 0 and step 0.01, the first call sets 0.99.
            music.setVolume(Utility.lerp(music.getBaseVolume(), fadeTarget, fadeStep));
            // A fade ends once the base volume is within one fade step of the target. That is the
            // point where the pending action runs.
            if (Math.abs(music.getBaseVolume() - fadeTarget) < fadeStep) {
                fading = false;
                resumePendingMusic();
            }
        }
        if (music != null)
            music.processEvents();
    }

    public static boolean isMusicEnabled() {
        // A stored multiplier that parses to 0 disables music. A non-numeric stored string throws
        // NumberFormatException.
        return Float.parseFloat(Storage.getString("storageMusicMultiplier", "1")) != 0;
    }

    public static void reset() {
        suspended = false;
        pendingState = 0;
        fadeTarget = 0;
        fading = false;
        pendingVolume = 0;
        pendingPath = null;
        pendingLoops = 0;
        fadeStep = 0.01f;
        music = null;
        musicPath = null;
    }

    public static boolean isPlaying() {
        return music != null ? music.isPlaying() : false;
    }

    public static void deallocate() {
        // Unlike reset(), this stops the current track and leaves the pending fields at -1 or 1.0
        // rather than zero.
        pendingState = -999;
        stopMusic();
        fadeTarget = 1.0F;
        musicPath = null;
        fading = false;
        pendingVolume = 1.0F;
        pendingPath = null;
        pendingLoops = -1;
        fadeStep = 0.01F;
    }

    // ===================== Music creation =====================
    public static void startMode(int modeId) {
        stopOnMainThread();
        stopMusic();

        // Only mode 1 creates a track; any other id leaves music null after stopMusic().
        switch (modeId) {
            case 1:
                music = createMenuMusic();
                break;
        }
    }

    public static void playMusic(float volume, String path, int loop) {
        stopMusic();
        music = createMusic(volume, path, loop);
        resumeAfterPause();
    }

    public static void playPowerUpLoop(String levelName) {
        // The stage-specific file is used only for a non-empty level name when getFileHandle(...).exists() is
        // true; otherwise the menu-folder copy is used.
        String filePath = !levelName.isEmpty() && AssetsBundleManager.getFileHandle("stages/" + levelName + "/music/powerUp_loop.ogg").exists() ? "stages/" + levelName + "/music/powerUp_loop.ogg" : "audio/music/menuMusic/powerUp_loop.ogg";
        // Saves the playlist position so resumePlaylist() can seek back to it after the power-up
        // track.
        if (playlistMode) {
            resumePosition = music.getPosition();
        }
        playlistMode = false;
        playMusicFile(1.0f, filePath, -1);

        try {
            // Adds the event that onEventTriggered() uses to leave the power-up track, at position
            // 150.
            music.addEvent(150.0F, 0, 0.0F, "");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        music.setEventListener(listener);
    }

    public static void playPowerUp30sec(String levelName) {
        if (playlistMode) {
            resumePosition = music.getPosition();
        }
        playlistMode = false;
        String filePath = !levelName.isEmpty() && AssetsBundleManager.getFileHandle("stages/" + levelName + "/music/powerUp_30sec.ogg").exists() ? "stages/" + levelName + "/music/powerUp_30sec.ogg" : "audio/music/menuMusic/powerUp_30sec.ogg";
        playMusicFile(1.0f, filePath, 1);

        try {
            // The event sits trimSeconds before the 30-second mark, so with trimSeconds 1 it fires
            // at 29.
            music.addEvent((30 - trimSeconds), 0, 0.0F, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        music.setEventListener(listener);
    }

    public static void playMusicFile(float volume, String path, int loop) {
        stopMusic();
        music = createMusic(volume, path, loop);
        // Every new file starts at zero volume and fades toward the target. When resumeOnReady is
        // set, it then seeks back to the saved playlist position.
        beginFadeOut();
        if (resumeOnReady) {
            resumeOnReady = false;
            restartPlaylistTrack();
        }
    }

    // ===================== Helpers =====================
    public static Music createMusic(float volume, String fileName, int loop) {
        musicVolume = volume;
        return new Music(volume, fileName, loop);
    }

    public static Music createMenuMusic() {
        musicVolume = 0.6f;
        return new Music(0.6f, "audio/music/menuMusic/menuMusic.ogg", -1);
    }

    public static void setPlaylist(String[] paths) {
        playlist = paths;
    }

    public static void resumePendingMusic() {
        switch (pendingState) {
            case 1000:
                stopOnMainThread();
                break;

            case 1002:
                resumeMusicAsync();
                break;

            case 1004:
                playMusicFile(pendingVolume, pendingPath, pendingLoops);
                try {
                    // The event position is the platform duration divided by 1000, minus
                    // trimSeconds; a duration of 180000 gives 179.
                    music.addEvent(GameGDX.instance.platform.getSoundDuration(pendingPath) / 1000 - trimSeconds, 0, 0.0F, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                music.setEventListener(listener);
                // Pending fields are cleared so a later fade cannot replay the same track.
                pendingVolume = -1;
                pendingPath = null;
                pendingLoops = -1;
                break;
        }
        // The fade step and the pending state are reset after any state, including ones with no
        // case.
        fadeStep = 0.01f;
        pendingState = -999;
    }

    /**
     * Pauses the track on the main thread; it is reached as pending state 1002 once a
     * requestResume() fade completes.
     */
    public static void resumeMusicAsync() {
        suspended = true;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (music != null) music.pause();
            }
        };
        GameGDX.postToMainThread(r);
    }

    /**
     * Fades the volume to zero and then pauses, through state 1002.
     */
    public static void requestResume() {
        suspended = true;
        fadeTarget = 0;
        pendingState = 1002;
        fading = true;
    }

    public static void resumeAfterPause() {
        suspended = false;
        if (music != null && !isPlaying()) {
            music.play();
        }
    }

    public static void playNextTrack() {
        playlistMode = true;
        trackIndex++;
        // Wraps to the first track after the last one, so the playlist loops; playlist must be
        // non-null and non-empty.
        if (trackIndex >= playlist.length) trackIndex = 0;
        if (music != null) {
            // With a track already loaded, the switch waits for a fade to zero through state 1004;
            // otherwise the next file starts at once.
            scheduleTrack(1f, playlist[trackIndex], 1);
        } else {
            playMusicFile(1f, playlist[trackIndex], 1);
            if (listener == null) listener = new MusicManager();
            try {
                music.addEvent(GameGDX.instance.platform.getSoundDuration(playlist[trackIndex]) / 1000 - trimSeconds, 0, 0.0F, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            music.setEventListener(listener);
        }
    }

    public static void startPlaylist(String[] files) {
        playlist = files;
        // Starts at -1 because playNextTrack() increments before reading, so the first track
        // played is index 0.
        trackIndex = -1;
        playlistMode = true;
        playNextTrack();
    }

    public static void beginFadeOut() {
        suspended = false;
        music.setVolume(0f);
        fadeTarget = music.getVolume();
        pendingState = 1003;
        music.play();
        fading = true;
    }

    public static void pauseOnMainThread() {
        suspended = false;

        // Resumes the track on the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (music != null) music.resume();
            }
        };
        GameGDX.postToMainThread(r);
    }

    public static void startFadeOut() {
        if (music == null) return;
        music.setVolume(0f);
        fadeTarget = music.getVolume();
        pendingState = 1001;
        fading = true;
        resumeAfterPause();
    }

    public static void restartPlaylistTrack() {
        try {
            music.addEvent(GameGDX.instance.platform.getSoundDuration(playlist[trackIndex]) / 1000 - trimSeconds, 0, 0.0F, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        music.setEventListener(listener);
        music.setPosition(resumePosition);
    }

    public static void setVolume(float volume) {
        if (music != null) music.setVolume(volume);
    }

    public static void scheduleTrack(float volume, String path, int loop) {
        fadeTarget = 0;
        pendingState = 1004;
        fading = true;
        pendingVolume = volume;
        pendingPath = path;
        pendingLoops = loop;
    }

    public static void stopOnMainThread() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (music != null) music.stop();
            }
        };
        GameGDX.postToMainThread(r);
        suspended = false;
    }

    @Override
    public void onCompletion() {
        // Advances only when the timed event did not fire first; usually the event has already
        // moved the playlist on.
        if (!music.isFirstEventFired()) {
            playNextTrack();
        }
    }

    @Override
    public void onEventTriggered(int events, float position, String time) {

        // Event trace: a power-up track's event leads to resumePlaylist(). That fades out, then
        // replays playlist[trackIndex], and with resumeOnReady set, restartPlaylistTrack() seeks
        // to resumePosition. In playlist mode, the event advances to the next track instead.
        if (!playlistMode) {
            resumePlaylist();
        } else {
            playNextTrack();
        }
    }

    public final void resumePlaylist() {
        playlistMode = true;
        scheduleTrack(1f, playlist[trackIndex], 1);
        resumeOnReady = true;
    }
}
