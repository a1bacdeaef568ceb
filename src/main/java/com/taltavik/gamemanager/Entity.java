/*
 * Base scene object whose lifecycle and child hooks are empty for subclasses to fill. It has
 * working defaults for the remove flag, parent detachment and the Spine listener methods.
 * Deallocation detaches from the parent first, then removes children, then drops the position and
 * parent references.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Base of every scene object: id, name, position, a parent, and a remove flag that the owner
 * checks after update. A SpineSkeleton built with an Entity as listener takes it as owner, and its
 * sounds are scaled by volume.
 */
public class Entity implements AnimationEventListener {
    public int ID;
    public String name = "";
    public Point position;
    public float deltaTime = 1;
    public Entity parent;
    public String parentNameFromMap;
    public float movementSpeed;
    public float volume = 1;
    public boolean remove;
    /**
     * The y position kept by saveOldParameters; a Message following a stage moves by the stage's
     * change since.
     */
    public float oldY;

    public Entity() {
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
    }

    public void delayedUpdate() {
    }

    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public void animationStateComplete(int trackIndex) {
    }

    public void resetEntity() {
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean shouldRemove() {
        return remove;
    }

    /**
     * Leaves the parent and clears the references held by this entity.
     */
    public void _deallocateClass() {
        // This must run before parent is cleared, because breakFromParent needs the parent to
        // remove this entity from its children.
        breakFromParent();
        removeAllChildren();
        position = null;
        parent = null;
    }

    public void setParentInvalid() {
        // The parent becomes the shared InvalidEntity rather than null, so breakFromParent still
        // calls removeChild on it.
        parent = InvalidEntity.getInstance();
    }

    public void setParentName(DictionaryKeyValue dictionary) {
    }

    public void saveOldParameters() {
        // Without a position there is nothing to save, and oldY keeps its previous value.
        if (position == null) {
            return;
        }
        oldY = position.y;
    }

    public void removeAllChildren() {
    }

    public void addChild(Entity e) {
    }

    public void removeChild(Entity e) {
    }

    public void breakFromParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
        // The parent is cleared even when it was already null, so the entity ends with no parent
        // either way.
        parent = null;
    }

    public void updateChildren() {
    }

    /**
     * Spine callbacks reach the entity's own animationEvent and animationStateComplete.
     */
    @Override
    public void animationEventOfSkeleton(int animId, float time, String event) {
        animationEvent(animId, time, event);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        animationStateComplete(animId);
    }

    @Override
    public void animationInterruptedOfSkeleton(int oldAnim, int newAnim) {
    }
}
