/*
 * Stands in for a missing entity: ID -1, name "Invalid", a position at the largest float on both
 * axes, and overrides that make update, paint, animation callbacks and parent or child changes do
 * nothing. One shared instance lives in a static field, created lazily by getInstance and released
 * by _deallocateStatic.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class InvalidEntity extends Entity {
    public static Entity invalidEntity;
    public boolean disposing = false;

    public InvalidEntity(){
        ID = -1;
        name = "Invalid";
        // The constructor itself sets the static field, so building one directly replaces the
        // shared instance.
        invalidEntity = this;

        position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
    }
    public static Entity getInstance(){
        if(invalidEntity == null){
            invalidEntity = new InvalidEntity();
        }
        return invalidEntity;
    }

    public static void _deallocateStatic(){
        if(invalidEntity!=null)
            invalidEntity._deallocateClass();
        // Cleared after deallocation so the next getInstance builds a fresh sentinel.
        invalidEntity=null;
    }
    @Override
    public void _deallocateClass(){
        if(disposing){
            return;
        }
        disposing = true;


        super._deallocateClass();

        disposing = false;

    }
    @Override
    public void setParentInvalid(){

        // The sentinel becomes its own parent, so parent is never null for it.
        parent = this;

    }

    @Override
    public void setParentName(DictionaryKeyValue dictionary){
        // Once setParentInvalid has run, parent is this object, so this renames the sentinel
        // itself.
        parent.name="InvalidParent";
        parentNameFromMap="InvalidParent";
    }

    @Override
    public void saveOldParameters(){

    }

    @Override
    public void resetEntity(){

    }
    @Override
    public void removeAllChildren(){

    }

    @Override
    public void addChild(Entity e){


    }

    @Override
    public void breakFromParent(){

    }

    @Override
    public void removeChild(Entity e){

    }

    @Override
    public void update(){

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos){

    }


    @Override
    public void updateChildren() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void delayedUpdate() {

    }
}
