/*
 * Lets any GUI element take part in selection by exposing its size, a point to tap, highlight
 * control and state checks.
 */
package com.taltavik.newgameproject.menu;

/**
 * A GUI element that can be the credits view's selected button (ButtonSelector).
 */
public interface SelectableButton {
    float getWidth();

    float getHeight();

    void onSelected();

    void release();

    void setHighlightScale(float scale);

    // Where the select key taps.
    float getSelectionX();

    float getSelectionY();

    float getSelectionOffset();

    void resetHighlight(boolean b);

    boolean isHidden();

    boolean isBlocked();

    boolean isSelectable();
}
