package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Base of every scene object: id, name, position, a parent and a list of children, and a remove
 * flag that the owner checks after update. A SpineSkeleton built with an Entity as listener takes
 * it as owner, and its sounds are scaled by volume.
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
    public ArrayList childrenList;
    public boolean remove;
    public float oldX, oldY;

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
     * Leaves the parent, drops the children and clears the references held by this entity.
     */
    public void _deallocateClass() {
        breakFromParent();
        removeAllChildren();
        childrenList = null;
        position = null;
        parent = null;
    }

    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
    }

    /**
     * Looks parentNameFromMap up in the given name-to-entity map and attaches this entity to the
     * entity found there.
     */
    public void setParentName(DictionaryKeyValue dictionary) {
        if (parentNameFromMap == null) {
            return;
        }
        Entity found = (Entity) dictionary.get(parentNameFromMap);
        if (found != null) {
            found.addChild(this);
        } else {
            setParentInvalid();
        }
    }

    /**
     * Keeps the current position, so updateChildren can move the children by how far this entity
     * moved since.
     */
    public void saveOldParameters() {
        if (position == null) {
            return;
        }
        oldX = position.x;
        oldY = position.y;
    }

    public void removeAllChildren() {
        if (childrenList == null) {
            return;
        }
        for (int i = 0; i < childrenList.size(); i++) {
            ((Entity) childrenList.get(i)).parent = null;
        }
        childrenList.clear();
    }

    public void addChild(Entity e) {
        if (childrenList == null) {
            childrenList = new ArrayList();
        }
        if (e.parent != null && e.parent != this) {
            e.breakFromParent();
        }
        if (!childrenList.contains(e)) {
            childrenList.add(e);
        }
        e.parent = this;
    }

    public void removeChild(Entity e) {
        if (childrenList == null) {
            return;
        }
        childrenList.remove(e);
        if (e.parent == this) {
            e.parent = null;
        }
    }

    public void breakFromParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
        parent = null;
    }

    /**
     * Moves every child by the distance this entity moved since saveOldParameters.
     */
    public void updateChildren() {
        if (childrenList == null || position == null) {
            return;
        }
        float dx = position.x - oldX;
        float dy = position.y - oldY;
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = (Entity) childrenList.get(i);
            if (child.position != null) {
                child.position.x += dx;
                child.position.y += dy;
            }
        }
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
