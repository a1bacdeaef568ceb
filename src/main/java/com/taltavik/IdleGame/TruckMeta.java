/*
 * Marks itself for removal when its 4.0 lifetime timer, started by init and advanced by the delta
 * passed to update, runs out.
 */
package com.taltavik.IdleGame;

import com.taltavik.gamemanager.Timer;

public class TruckMeta {
    public boolean shouldRemove = false;
    private Timer lifeTime = new Timer(4.0F);
    public void init() {
        shouldRemove = false;
        lifeTime.start();
    }

    public void update(int delta) {
        if(lifeTime.update(delta)) {
            lifeTime.stop();
            shouldRemove = true;
        }
    }

}
