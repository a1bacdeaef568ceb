/*
 * Keeps static maps of loaded sounds, each keyed by the id PlatformService.stringToId derives from
 * its normalized asset path, plus a second map from game sound ids to those keys, so several ids
 * can share one loaded Sound. loadSoundWithLoops fills both maps, and getSound resolves an id
 * through them; the play, stop, seek and query methods all go through getSound. The play methods
 * return -1 when nothing plays: while the gameplay screen has id 400, when the player profile has
 * sound disabled, or when the id has no loaded sound. The bulk stop, pause, resume and release
 * methods act on every loaded sound, and releaseAll also empties both maps.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {

    /**
     * Loaded Sound objects keyed by path-derived key, so each distinct normalized path is loaded
     * at most once however many ids point at it.
     */
    public static DictionaryKeyValue sounds;
    public static DictionaryKeyValue soundKeys; // maps each sound id to the key of its loaded sound


    public static class SoundTime {
        public int soundId;
        public double endTime;
        @Override
        public String toString() {
            return " ID = " + soundId + " endTime " + endTime;
        }
    }

    /**
     * Does nothing until initialize or a first load has created the maps; otherwise calls stop on
     * each loaded sound, whichever ids map to it.
     */
    public static void stopAll() {
        if (sounds == null) return;

        Object[] soundsList = sounds.getAllValues();
        for (int i = 0; i < soundsList.length; i++) {
            Sound s = (Sound) soundsList[i];
            s.stop();
        }

    }

    public static void stopSound(int id) {
        if (sounds == null) return;

        Sound sound = getSound(id);
        if (sound != null) {
            sound.stop();
        }

    }

    public static void pauseAll() {
        if (sounds == null) return;

        Object[] soundsList = sounds.getAllValues();
        for (int i = 0; i < soundsList.length; i++) {
            Sound s = (Sound) soundsList[i];
            s.pause();
        }

    }

    /**
     * Both maps are cleared after release, so later lookups find nothing and a later load of the
     * same path builds a new Sound instead of returning early on the containsKey check.
     */
    public static void releaseAll() {
        if (sounds == null) return;

        Object[] soundsList = sounds.getAllValues();
        for (int i = 0; i < soundsList.length; i++) {
            Sound s = (Sound) soundsList[i];
            s.release();
        }

        sounds.clear();
        soundKeys.clear();
    }

    public static void seekSound(int id, long time) {
        if (sounds == null) return;

        Sound sound = getSound(id);
        if (sound != null) {
            sound.seek(time);
        }
    }

    /**
     * Replaces both maps with empty ones; sounds already loaded are not released here, which is
     * done by releaseAll.
     */
    public static void initialize() {
        sounds = new DictionaryKeyValue<>();
        soundKeys = new DictionaryKeyValue<>();
    }


    /**
     * Passes -1 as the loop count to the Sound constructor.
     */
    public static void loadSound(int id, String path) {
        loadSoundWithLoops(id, path, -1);
    }

    public static void loadSoundWithLoops(int id, String path, int loops) {
        if (sounds == null)
            sounds = new DictionaryKeyValue<>();

        if (soundKeys == null)
            soundKeys = new DictionaryKeyValue<>();

        // convert back slashes to forward
        path = path.replace('\\', '/');

        // strip leading /
        if (path.startsWith("/"))
            path = path.substring(1);

        // strip trailing /
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        // Tests contains rather than endsWith, so a path holding ".ogg" anywhere is left as is;
        // loadAnimalSounds relies on the suffix being added here.
        if (!path.contains(".ogg")) {
            path = path + ".ogg";
        }
        int soundKey = PlatformService.stringToId(path);
        // The id is mapped before the cache check, so a second id with an already loaded path
        // reuses that Sound, and reusing an id rebinds it to the new path.
        soundKeys.put(id, soundKey);

        if (sounds.containsKey(soundKey))
            return;

        // If construction throws, the error is only printed; the id stays mapped to a key with no
        // Sound, so getSound returns null and play calls return -1.
        try {

            Sound sound = new Sound(path, loops);

            sounds.put(soundKey, sound);

        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Sound getSoundForId(int soundId) {
        return getSound(soundId);
    }

    /**
     * Reads both maps without a null check, so initialize or a load must have run before calling
     * it directly.
     */
    public static Sound getSound(int soundId) {
        return (Sound) sounds.get(soundKeys.get(soundId));
    }

    /**
     * Returns false when sounds are not set up or the id has no loaded sound; otherwise asks that
     * Sound about the given instance.
     */
    public static boolean isSoundPlayingAt(int soundId, long soundInstance) {
        if (sounds == null) return false;

        Sound sound = getSound(soundId);
        if (sound != null) {
            return sound.isPlaying(soundInstance);
        }

        return false;
    }


    public static void loadMenuSounds() {
    }

    public static void loadWorldSounds() {
    }

    public static void loadExplosionSounds() {

        // SMALL_BLAST and LAUNCHER_EXPLOSION use the same path, so they resolve to one shared
        // Sound.
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
    }

    public static void loadGuiSounds() {
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/itemBought.ogg");
        loadSound(156, "audio/gui/buttonBackward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(380, "audio/gui/popUp.ogg");
    }

    public static void loadItemSounds() {
    }

    public static void loadCharacterSounds() {
    }

    public static void loadEnemySounds() {
    }

    public static long playSound(int sound, float volume, boolean isLooping) {
        return playSoundWithGroup(sound, volume, isLooping, null);
    }

    public static long playSoundWithGroup(int sound, float volume, boolean isLooping, String groupName) {
        if ((ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400)) {
            // no sound is played while the gameplay screen has id 400
            return -1;
        }

        // Gates run in order: screen id, then the profile's sound setting, then the lookup; any
        // failing gate returns -1.
        if (sounds != null) {
            if (!PlayerProfile.isSoundEnabled()) {
                return -1;
            }
            Sound s = getSound(sound);
            if (s != null) {
                return s.play(volume, isLooping, groupName);
            }
        }
        return -1;

    }

    /**
     * Despite the name, this posts a play(loop) call, so it starts playback; the gates are checked
     * on the calling thread, playback happens later on the main thread, and no instance value is
     * returned.
     */
    public static void setSoundLooping(final int sound, final boolean loop) {
        if ((ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400)) {
            // no sound is played while the gameplay screen has id 400
            return;

        }


        if (sounds != null) {
            if (!PlayerProfile.isSoundEnabled()) {
                return;
            }

            final Sound s = getSound(sound);
            if (s != null) {
                GameGDX.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        s.play(loop);
                    }
                });
            }
        }


    }

    /**
     * Same gates as playSoundWithGroup, but calls play(isLooping) with no volume or group.
     */
    public static long playLooped(int sound, boolean isLooping) {
        if ((ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400)) {
            // no sound is played while the gameplay screen has id 400
            return -1;
        }

        if (sounds != null) {
            if (!PlayerProfile.isSoundEnabled()) {
                return -1;
            }
            Sound s = getSound(sound);
            if (s != null) {
                return s.play(isLooping);
            }
        }
        return -1;


    }

    public static long playSoundIfAudible(int soundId, float volume, boolean looping, String soundGroupName) {
        // Example: volume 0 with looping false returns -1 without touching any Sound, while volume
        // 0 with looping true still goes through playSoundWithGroup and can start.
        if (volume == 0 && !looping) {
            return -1;
        } else {
            return playSoundWithGroup(soundId, volume, looping, soundGroupName);
        }
    }

    public static void loadBossSounds() {
    }

    public static void loadBulletSounds() {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadPowerUpSounds() {
        loadSound(222, "audio/player/powerUp/powerUp.ogg");
    }

    public static void loadVictorySounds() {
        loadSound(367, "audio/gui/incrementing.ogg");
        loadSound(Constants.SOUND.STAGE_COMPLETE_JINGLE, "audio/victory.ogg");
    }

    public static void loadGameOverSounds() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadAnimalSounds() {
        // These paths lack the extension, which loadSoundWithLoops appends before deriving the
        // key.
        loadSound(Constants.ANIMAL_SOUNDS.GOLDEN_EGG, "audio/gui/goldenEgg");
        loadSound(Constants.ANIMAL_SOUNDS.LEVEL_UP, "audio/gui/levelUp");
        loadSound(Constants.ANIMAL_SOUNDS.REWARD_COLLECTED, "audio/gui/rewardCollected");
        loadSound(Constants.ANIMAL_SOUNDS.CHICKEN_SOUND, "audio/animals/chicken");
        loadSound(Constants.ANIMAL_SOUNDS.COW_SOUND, "audio/animals/cow");
        loadSound(Constants.ANIMAL_SOUNDS.BUFFALO_SOUND, "audio/animals/buffalo");
        loadSound(Constants.ANIMAL_SOUNDS.GOAT_SOUND, "audio/animals/goat");
        loadSound(Constants.ANIMAL_SOUNDS.SHEEP_SOUND, "audio/animals/sheep");
        loadSound(Constants.ANIMAL_SOUNDS.DUCK_SOUND, "audio/animals/duck");
        loadSound(Constants.ANIMAL_SOUNDS.BEE_SOUND, "audio/animals/bee");
        loadSound(Constants.ANIMAL_SOUNDS.PIG_SOUND, "audio/animals/pig");
        loadSound(Constants.ANIMAL_SOUNDS.HORSE_SOUND, "audio/animals/horse");
        loadSound(Constants.ANIMAL_SOUNDS.FISH, "audio/animals/fish");
        loadSound(Constants.ANIMAL_SOUNDS.PLANT, "audio/animals/crop");
        loadSound(Constants.ANIMAL_SOUNDS.BRAAAINN, "audio/animals/zombieGrowl");
        loadSound(Constants.ANIMAL_SOUNDS.SPAWN_SOUND, "audio/animals/genericSpawnSound");

    }

    /**
     * Calls resume on every loaded sound, not only those paused by pauseAll; does nothing before
     * the maps exist.
     */
    public static void resumeAll(){
        if (sounds == null) return;

        Object[] soundsList = sounds.getAllValues();
        for (int i = 0; i < soundsList.length; i++) {
            Sound s = (Sound) soundsList[i];
            s.resume();
        }
    }

}
