/*
 * A worker that walks between a home bone and the stage's plants. Each updateWithPlants call
 * stores the plant list and advances a state machine: idle waits for an idle plant, walking moves
 * toward it, action plays one unlooped work animation, and returning walks back to the home bone.
 * When the work animation completes, the farmer goes to another idle plant, or goes home after
 * maxWorkCount actions. setState sets facing and animation on each change. The return state reads
 * homeBone, so setHomeBone must be called first.
 */
package com.taltavik.IdleGame.stageagents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Farmer extends Entity {
    public static final int spawnAnim = PlatformService.stringToId("spawn");
    public static final int walkAnim = PlatformService.stringToId("walk");
    public static final int actionAnim = PlatformService.stringToId("action");

    /**
     * Number of completed actions per trip; reaching it sends the farmer home even if more plants
     * are ready.
     */
    public int maxWorkCount = 3;
    public SpineSkeleton skeleton;
    public int state;
    public int returnState = 1;
    public int idleState = 2;
    public int walkToPlantState = 3;
    public int actionState = 4;
    public ArrayList plants;
    public Plant targetPlant;
    /**
     * Counts completed actions since the last idle reset; a nonzero value also shows the product
     * bone.
     */
    public int workCount;
    public Bone homeBone;
    public StageAbstract stage;
    public int facing;
    public Bone productBone;

    public Farmer(StageAbstract stage) {
        this.stage = stage;
        movementSpeed = 2.0f;
        facing = 1;
        position = new Point();
        initSkeleton();
        productBone = this.skeleton.skeleton.findBone("product");
        // homeBone is still null here, so the idle branch leaves the position at the origin until
        // setHomeBone is called.
        setState(idleState);
    }


    public void moveY(float y) {
        this.position.y += y;
    }

    public Point getPositionPoint() {
        return position;
    }

    @Override
    public void update() {
    }

    /**
     * Returns the first plant in list order whose animation is idle, or null for an empty list or
     * when no plant is ready.
     */
    public final Plant findReadyPlant(ArrayList plants) {
        for (int i = 0; i < plants.size(); i++) {
            Plant p = (Plant) plants.get(i);
            if (p.isIdle()) {
                return p;
            }
        }
        return null;
    }

    @Override
    public void resetEntity() {

    }

    public void initSkeleton() {
        BitmapCacher.loadFarmerSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.getNextPooledSkeleton());
    }

    @Override
    public void delayedUpdate() {

    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public final void setBoneVisible(boolean b) {
        productBone.setScale(b ? 1.0f : 0f);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int state) {
        // With maxWorkCount 3, the third completion sends the farmer home; after the first or
        // second, the farmer takes an idle plant from the last stored list, or goes home if there
        // is none.
        if (state == actionAnim) {
            workCount++;
            if (workCount == maxWorkCount) {
                this.setState(returnState);
            } else {
                Plant p = findReadyPlant(plants);
                if (p != null) {
                    targetPlant = p;
                    setState(walkToPlantState);
                } else {
                    setState(returnState);
                }
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    public void setHomeBone(Bone homeBone) {
        this.homeBone = homeBone;
        position.y = homeBone.getWorldY();
    }

    public void setState(int newState) {
        if (newState == idleState) {
            workCount = 0;
            targetPlant = null;
            facing = 1;
            skeleton.setAnimationLooped(spawnAnim, true);
            if (homeBone != null) {
                position.set(homeBone.getWorldX(), homeBone.getWorldY());
            }
        } else if (newState == walkToPlantState) {
            facing = targetPlant.position.x >= position.x ? 1 : -1;
            skeleton.setAnimationLooped(walkAnim, true);
        } else if (newState == actionState) {
            skeleton.setAnimationLooped(actionAnim, false);
        } else if (newState == returnState) {
            // Math.signum gives -1, 0 or 1; standing exactly at the home x gives 0, and the next
            // update switches to idle without moving.
            facing = (int) Math.signum(homeBone.getWorldX() - position.x);
            skeleton.setAnimationLooped(walkAnim, true);
        }
        state = newState;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    public void updateWithPlants(ArrayList plants, float dt) {
        // Off-screen stages freeze the farmer: there is no movement, state change or animation
        // advance.
        if (!stage.onScreen) {
            return;
        }
        this.plants = plants;
        updateState(dt);

        skeleton.skeleton.setFlipX(facing == -1);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.update();
        // The product appears after the first finished action and disappears once idle resets the
        // count.
        setBoneVisible(workCount != 0);
    }

    public final void updateState(float dt) {
        if (	state == idleState) {
            Plant p = findReadyPlant(plants);
            if (p != null) {
                targetPlant = p;
                setState(walkToPlantState);
            }
        } else if (state == walkToPlantState) {
            // The arrival tolerance is one step plus 20 units. With speed 2 and dt 1, a farmer at
            // x 100 heading for x 130 steps to 108, then starts acting because 22 is within 22.
            if (Math.abs(targetPlant.position.x - this.position.x) <= Math.abs(this.movementSpeed * dt) + 20.0f) {
                setState(actionState);
            } else {
                this.position.x += this.movementSpeed * facing * dt;
            }
        } else if (	state == returnState) {
            // Unlike walking, returning moves before it checks the distance.
            this.position.x += this.movementSpeed * facing * dt;
            if (Math.abs(homeBone.getWorldX() - this.position.x) <= Math.abs(this.movementSpeed * dt) + 20.0f) {
                setState(idleState);
            }
        }
    }
}
