/*
 * Keeps three reusable controller vibration slots, each holding left and right intensities and a
 * Timer. Every slot moves between dead (1), alive (2) and sleep (3). enqueue starts the first dead
 * slot and puts every other alive slot to sleep. GameGDX calls processExpired each frame; when a
 * slot's timer reports expiry, the slot returns to dead and all sleeping slots resume for the time
 * they had left.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue {
    public class VibrationEvent {
        public float leftIntensity;
        public float rightIntensity;
        public Timer timer;
        public int eventId;
        public int state;        //1 = dead, 2 = alive, 3 = sleep

        public VibrationEvent() {
            timer = new Timer(1.0f);
            // idCounter is static, so ids keep increasing across every queue created.
            eventId = ++idCounter;
            state = 1;
        }

        /**
         * Starts only a dead slot; alive or sleeping slots refuse and return false, so enqueue
         * moves on to the next one.
         */
        public boolean trigger(float left_power, float right_power, int durationInMs) {  //Set intensity and put timer in awake state
            if (state != 1)
                return false;
            leftIntensity = left_power;
            rightIntensity = right_power;
            state = 2;
            timer.setDuration((float) durationInMs / 1000);
            timer.start();
            return true;
        }

        public void reset() {
            state = 1;
            leftIntensity = 0;
            rightIntensity = 0;
            timer.stop();
        }

        public void sleep() {
            if (state != 2)
                return;
            state = 3;
        }

        public boolean isExpired() {
            // Passes 1.0f to Timer.update on each call and reports its result, so the timer
            // advances every time this is checked.
            return timer.update(1.0f);
        }

        public boolean wake() {
            if (state != 3)
                return false;
            //RESTORE TIMER
            int durationInMs = (int) ((timer.getDuration() - timer.getElapsed()) * 1000.0f);
            timer.setDuration((float) durationInMs / 1000);
            timer.start();
            state = 2;
            return true;
        }

        @Override
        public String toString() {
            if (state == 2) {
                return "ALIVE: " + timer.getElapsed();
            } else if (state == 1) {
                return "DEAD";
            } else if (state == 3) {
                return "SLEEP: " + timer.getElapsed();
            }
            return state + "";
        }
    }

    public static int idCounter;
    public VibrationEvent[] events;

    public GameVibrationQueue() {
        events = new VibrationEvent[3];
        for (int i = 0; i < events.length; i++)
            events[i] = new VibrationEvent();
    }

    public void render(PolygonSpriteBatch batch) {
    }

    public final void updateEvents() {
        for (int i = 0; i < events.length; i++) {
            int state = events[i].state;
            events[i].reset();
        }
    }

    public void processExpired() {
        for (int i = 0; i < events.length; i++) {
            // Each expiry also wakes every sleeping slot, so a paused vibration resumes once the
            // slot that interrupted it ends.
            if (events[i].isExpired()) {
                events[i].reset();
                for (int j = 0; j < events.length; j++)
                    events[j].wake();       //Wake up sleeping events
            }
        }
    }

    public void enqueue(float left_power, float right_power, int durationInMs, boolean anyControllerTriggered) {
        if (anyControllerTriggered) {
            int index = -1;
            // When no slot is dead, index stays -1 and every alive slot is put to sleep without a
            // new one starting.
            for (int i = 0; i < events.length; i++) {
                if (events[i].trigger(left_power, right_power, durationInMs)) {
                    index = i;
                    break;
                }
            }
            for (int i = 0; i < events.length; i++) {
                if (i == index)
                    continue;
                events[i].sleep();
            }
            return;
        }
        // A call with no controller triggered resets every slot to dead.
        updateEvents();
    }
}
