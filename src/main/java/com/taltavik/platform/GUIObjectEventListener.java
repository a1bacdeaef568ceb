/*
 * Both callbacks take the GUI object concerned and return a boolean to their caller.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Receives the clicks of GUI objects and the end of their exit animation.
 */
public interface GUIObjectEventListener {
    public boolean onGUIObjectClicked(GUIObject guiObject);

    public boolean onGUIObjectExited(GUIObject guiObject);
}
