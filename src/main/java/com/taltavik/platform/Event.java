/*
 * Holds one cue's id and two payload values, a number and a string. fired starts false and the
 * constructor never sets it.
 */
package com.taltavik.platform;

/**
 * A cue on a music track: fired once when the track has played for time seconds.
 */
public class Event {
    public float time;
    public int id;
    public float data;
    public String data2;
    public boolean fired;

    public Event(float time, int id, float data, String data2) {
        this.time = time;
        this.id = id;
        this.data = data;
        this.data2 = data2;
    }
}
