/*
 * Detects swipes in four directions from raw touch points, for up to four touches at once. Each
 * touch id gets a slot, and addPoint appends to that slot's point history. checkSwipes compares
 * each slot's first and latest point and reports a swipe to
 * GameGDX.instance.gameManager.onGesture. A slot is freed when its first point is older than
 * timeoutMs, 500 ms after a swipe, or on reset.
 */
package com.taltavik.platform;

import java.lang.reflect.Array;

public class MyGesture {

    public final int timeoutMs = 1000;
    public final int historySize = 1100; //points kept per touch
    /**
     * A swipe needs a move longer than one twelfth of the design height, for example 90 pixels for
     * a height of 1080.
     */
    public int swipeDistance = GameGDX.instance.getDesignHeight() / 12;


    /**
     * -1 marks a free slot.
     */
    public int[] touchIds = {-1, -1, -1, -1}; //current touch id

    public boolean enabled = false;
    /**
     * history[slot][n] holds the x and y of point n; timestamps[slot][n] holds its time in ms.
     */
    public int[][][] history = new int[touchIds.length][historySize][2]; //x,y

    public long[][] timestamps = new long[touchIds.length][historySize];

    public int[] startIndex = new int[touchIds.length]; //start probing for swipes from this index
    /**
     * -1 means the slot holds no points.
     */
    public int[] pointCount = new int[touchIds.length]; //index of the latest point in gesture
    public long[] lastTouchTime;
    public boolean[] swiping = new boolean[touchIds.length];
    public long[] swipeStartTime = new long[touchIds.length];

    public MyGesture() {
        int i = 0;
        for (i = 0; i < pointCount.length; i++) {
            pointCount[i] = -1;
        }
        lastTouchTime = new long[touchIds.length];
        swiping = new boolean[touchIds.length];
        swipeStartTime = new long[touchIds.length];

    }

    /**
     * Points less than 1 ms after the slot's previous point are dropped. pointCount has no upper
     * check here, so a slot stays within historySize only while checkSwipes or reset keep
     * rewinding it.
     */
    public void addPoint(int id, int x, int y) {
        int idIndex = findOrAssignSlot(id);

        long now = System.currentTimeMillis();
        long timeSinceAdd = now - lastTouchTime[idIndex];
        if (timeSinceAdd < 1) { //imposed sampling rate limit
            return;
        }

        pointCount[idIndex] += 1;
        history[idIndex][pointCount[idIndex]][0] = x;
        history[idIndex][pointCount[idIndex]][1] = y;

        timestamps[idIndex][pointCount[idIndex]] = lastTouchTime[idIndex] = System.currentTimeMillis();

    }

    public final int findOrAssignSlot(int id) {
        //try to find already id already assigned to slot
        int i;
        int len = touchIds.length;
        // An id of -1 matches a free slot in this loop and gets that slot without claiming it.
        for (i = 0; i < len; i++) {
            if (id == touchIds[i]) {
                return i; //already assigned
            }
        }
        //slot not found try to find free slot
        for (i = 0; i < len; i++) {
            if (touchIds[i] == -1) {
                touchIds[i] = id; //assigned
                return i;
            }
        }
        // With all four slots taken, extra touches share slot 0 with its current owner.
        return 0; //no free slot, fall back to the first one
    }

    /**
     * Checks touch data and does not clear array. call reset for that
     */
    public void checkSwipes() {

        long now = System.currentTimeMillis();
        int slotIndex;

        for (slotIndex = 0; slotIndex < touchIds.length; slotIndex++) {
            if (touchIds[slotIndex] == -1) {
                continue; //slot not used
            }

            if (pointCount[slotIndex] == -1) {
                continue; //slot not used
            }
            
            // For 500 ms after a swipe the slot stays held and is ignored, so one drag reports
            // only one swipe; after that the slot is freed.
            if (swiping[slotIndex]) {
                long swipeTime = now - swipeStartTime[slotIndex];
                //swipe already detected
                if (swipeTime > 500) {
                    swiping[slotIndex] = false;
                    startIndex[slotIndex] = 0;
                    pointCount[slotIndex] = -1;
                    lastTouchTime[slotIndex] = 0;
                    touchIds[slotIndex] = -1;
                    continue;
                } else {
                    continue;
                }
            }
            
            if (timestamps[slotIndex][startIndex[slotIndex]] != 0) {
                //if beginning of touch is too old reset
                long ageOfOldestPointMs = now - timestamps[slotIndex][startIndex[slotIndex]];
                // A gesture whose first point is older than timeoutMs (1000 ms) is dropped and its
                // slot freed, so slow drags never count as swipes.
                if (ageOfOldestPointMs > timeoutMs) { //point is very old
                    startIndex[slotIndex] = 0;
                    pointCount[slotIndex] = -1;
                    lastTouchTime[slotIndex] = 0;
                    touchIds[slotIndex] = -1;
                    swiping[slotIndex] = false;
                    continue;
                }
            }

            // px and py are start minus latest, so a positive px means x decreased. Start
            // (500,300) and latest (380,320) give px 120 and py -20; x dominates, 120 exceeds a
            // swipeDistance of 90, and code 118 is sent.
            int px = history[slotIndex][startIndex[slotIndex]][0] - history[slotIndex][pointCount[slotIndex]][0]; //pixels traveled
            int py = history[slotIndex][startIndex[slotIndex]][1] - history[slotIndex][pointCount[slotIndex]][1]; //pixels traveled
            //use x/y direction
            if (Math.abs(px) > Math.abs(py)) {
                //use x direction
                if (Math.abs(px) > swipeDistance) {
                    // The larger axis decides, and equal magnitudes fall to the y branch. Code 118
                    // means x decreased, 119 x increased, 120 y decreased and 121 y increased.
                    if (px > 0) {
                        GameGDX.instance.gameManager.onGesture(118, touchIds[slotIndex]);
                        swiping[slotIndex] = true;
                        swipeStartTime[slotIndex] = now;

                        // History is rewound but the touch id is kept, so the slot stays owned
                        // during the 500 ms hold.
                        startIndex[slotIndex] = 0;
                        pointCount[slotIndex] = -1;
                        lastTouchTime[slotIndex] = 0;

                    } else {
                        GameGDX.instance.gameManager.onGesture(119, touchIds[slotIndex]);
                        swiping[slotIndex] = true;
                        swipeStartTime[slotIndex] = now;

                        startIndex[slotIndex] = 0;
                        pointCount[slotIndex] = -1;
                        lastTouchTime[slotIndex] = 0;
                    }

                }
            } else {
                //use y direction
                if (Math.abs(py) > swipeDistance) {
                    if (py > 0) {
                        GameGDX.instance.gameManager.onGesture(120, touchIds[slotIndex]);
                        swiping[slotIndex] = true;
                        swipeStartTime[slotIndex] = now;

                        startIndex[slotIndex] = 0;
                        pointCount[slotIndex] = -1;
                        lastTouchTime[slotIndex] = 0;
                    } else {
                        GameGDX.instance.gameManager.onGesture(121, touchIds[slotIndex]);
                        swiping[slotIndex] = true;
                        swipeStartTime[slotIndex] = now;

                        startIndex[slotIndex] = 0;
                        pointCount[slotIndex] = -1;
                        lastTouchTime[slotIndex] = 0;
                    }
                }

            }

        }

    }

    public void reset(int id) {

        // Pending points are checked first, so a swipe finished by this touch is reported before
        // the slot is freed. If checkSwipes already freed the slot, findOrAssignSlot claims a free
        // one, which is then freed again at once.
        checkSwipes();
        int slotIndex = findOrAssignSlot(id);//always assign
        startIndex[slotIndex] = 0;
        pointCount[slotIndex] = -1;
        lastTouchTime[slotIndex] = 0;
        touchIds[slotIndex] = -1;
    }

    public void release(int id) {
        // Only the post-swipe hold ends here; the touch id stays until checkSwipes or reset frees
        // the slot.
        int slotIndex = findOrAssignSlot(id);//always assign
        swiping[slotIndex] = false;


    }

}
