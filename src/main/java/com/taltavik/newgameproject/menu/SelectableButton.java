package com.taltavik.newgameproject.menu;

/**
 * A GUI element that keys or a controller can focus. ButtonSelector moves the focus between them.
 */
public interface SelectableButton {
    float getWidth();

    float getHeight();

    // Called when the element is chosen with the select key.
    void onSelected();

    void release();

    void setHighlightScale(float scale);

    // Where the focus marker goes.
    float getSelectionX();

    float getSelectionY();

    float getSelectionOffset();

    void resetHighlight(boolean b);

    boolean isHidden();

    boolean isBlocked();

    boolean isSelectable();
}
