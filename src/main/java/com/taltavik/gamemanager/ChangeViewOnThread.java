/*
 * Moves a view change onto the main thread by posting a task that calls Game.changeView.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;

/**
 * Changes the view from a worker thread: the change runs on the main thread at the start of the
 * next frame.
 */
public class ChangeViewOnThread {
    public static void changeView(final int viewId) {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // viewId is captured as final, so the queued task uses the value given at the
                // call.
                Game.changeView(viewId);
            }
        });
    }
}
