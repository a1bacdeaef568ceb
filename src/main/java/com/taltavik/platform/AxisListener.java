/*
 * A single-method callback, so a lambda can implement it; value is the axis position the
 * controller reports.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

/**
 * Takes over controller axis events from GameGDX while it is set.
 */
public interface AxisListener {
    public void axisMoved(Controller controller, int axisCode, float value);
}
