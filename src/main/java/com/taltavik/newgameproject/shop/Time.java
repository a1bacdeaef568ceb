/*
 * Splits a whole number of seconds into hours, minutes and seconds with integer division, padding
 * minutes and seconds to two digits.
 */
package com.taltavik.newgameproject.shop;

/**
 * Formats a duration for the timers on screen: "mm:ss", or "h:mm:ss" from one hour on.
 */
public class Time {

    public static String formatTime(long millis) {
        // Drops any fraction of a second, so 1999 ms formats as 00:01.
        return formatTime((int) (millis / 1000L));
    }

    public static String formatTime(int secs) {
        int hours = secs / 3600;
        int minutes = (secs % 3600) / 60;
        int seconds = secs % 60;
        // Hours are not padded: 3725 gives 1:02:05, while 125 gives 02:05.
        if (hours > 0) {
            return hours + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
        }
        return twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
