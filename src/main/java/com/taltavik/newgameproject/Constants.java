/*
 * Collects the game's fixed int ids in nested classes and builds stage titles from a stage number.
 * Nothing here registers the ids; SoundManager uses them as keys, so each one must stay unique
 * among the sounds it loads.
 */
package com.taltavik.newgameproject;

/**
 * The game's int ids. Sound ids are the keys SoundManager loads sounds under and plays them by;
 * they stay clear of the fixed ids SoundManager uses (151-157, 222, 229, 367, 380).
 */
public class Constants {

    public static class SOUND {
        public static final int STAGE_COMPLETE_JINGLE = 400;
    }

    // Loaded by SoundManager.loadAnimalSounds.
    public static class ANIMAL_SOUNDS {
        /**
         * The animal sound ids run in one unbroken sequence from 401 to 416, right after the
         * jingle id 400, so a new id belongs past 416.
         */
        public static final int GOLDEN_EGG = 401;
        public static final int LEVEL_UP = 402;
        public static final int REWARD_COLLECTED = 403;
        public static final int CHICKEN_SOUND = 404;
        public static final int COW_SOUND = 405;
        public static final int BUFFALO_SOUND = 406;
        public static final int GOAT_SOUND = 407;
        public static final int SHEEP_SOUND = 408;
        public static final int DUCK_SOUND = 409;
        public static final int BEE_SOUND = 410;
        public static final int PIG_SOUND = 411;
        public static final int HORSE_SOUND = 412;
        public static final int FISH = 413;
        public static final int PLANT = 414;
        public static final int BRAAAINN = 415;
        public static final int SPAWN_SOUND = 416;
    }

    /**
     * The title shown for the stage with this number, e.g. 3 gives "Stage 3".
     */
    public static String getStageTitle(int stageNumber) {
        return "Stage " + stageNumber;
    }
}
