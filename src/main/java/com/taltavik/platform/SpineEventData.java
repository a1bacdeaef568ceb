/*
 * Plain record of one Spine event's action, in which command decides which fields matter. soundId,
 * volume and loop serve the sound commands, and the three times serve slow motion.
 */
package com.taltavik.platform;

/**
 * What a Spine event at a given time does: play or stop a sound, or start slow motion.
 */
public class SpineEventData {
    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        START_SLOW_MOTION
    }

    public Command command;
    public int soundId;
    public float volume;
    /**
     * -1 plays the sound looped.
     */
    public int loop;
    public float slowTime;
    public float fastTime;
    public float stableTime;
}
