/*
 * Shows a map-placed text only after a switch activates it, drawing the text near its position
 * relative to the camera. The string "setText" event supplies the text, and the numeric events
 * toggle visibility and start a countdown. While the object is active, update polls that countdown
 * and flags the object for removal once it reports done. Its collision box comes from the map
 * entry's bounds offset by the current position.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
    public String text;
    public boolean active;
    public boolean disposing = false;
    public Timer timer;

    public HelpText(EntityMapInfo e) {

        super(343, e);
        timer = new Timer(0);
        // Runs after super, because updateBounds reads position.
        updateBounds(e);
    }

    /**
     * bounds holds offsets in the order left, top, right, bottom; e.g. position.x 100 with
     * bounds[0] -10 and bounds[2] 30 gives left 90 and right 130.
     */
    public final void updateBounds(EntityMapInfo e) {
        left = position.x + e.bounds[0];
        right = position.x + e.bounds[2];
        top = position.y + e.bounds[1];
        bottom = position.y + e.bounds[3];
    }

    @Override
    public void _deallocateClass() {
        // The flag stops a re-entrant call from disposing the timer twice while super runs.
        if (disposing) {
            return;
        }
        disposing = true;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, float value) {
        if (event.equalsIgnoreCase("activate")) {
            // Only exactly 1 shows the text; 0 or any other value such as 0.5 hides it again.
            active = value == 1;
            if (active) {
                ViewGameplay.onHelpTextActivated(ViewGameplay.instance);
            }
        }
        if (event.equalsIgnoreCase("textTime")) {
            // The timer runs only after this event, and the event's value becomes its duration.
            timer.setDuration(value);
            timer.start();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, String value) {
        if (event.equalsIgnoreCase("setText")) {
            text = value;
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        if (!active) {
            return;
        }
        // Drawn 20 units below position.y after subtracting the camera offset on both axes.
        Bitmap.drawText(g, text, position.x - cameraPos.x, position.y + 20 - cameraPos.y, 3);
    }

    @Override
    public void update() {
        if (!active) {
            return;
        }
        // The timer is only polled while active, so a hidden help text is never removed by it.
        if (timer.update()) {
            setRemove(true);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {

        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
