package com.taltavik.platform;

/**
 * Callbacks from Music: a timed event (type receives the event id, plus its two data values) and
 * the end of playback.
 */
public interface MusicEventListener {
    public void onEventTriggered(int type,float data, String data2);
    public void onCompletion();
}
