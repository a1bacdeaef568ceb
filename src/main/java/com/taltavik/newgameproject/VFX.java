/*
 * Runs short effect animations from a reusable pool, so that once the pool holds enough effects,
 * playing one does not build a new object. All effects share one static skeleton resource and one
 * static pool. initVFXPool must therefore run before createVFX, since createVFX reads the pool and
 * every new VFX reads vfxResources.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.VFXManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.ArrayList;

/**
 * A one-shot effect: one animation of the shared effects skeleton, played at a point for a number
 * of loops. createVFX takes an effect from the pool and hands it to VFXManager, which updates and
 * draws it. When the animation completes, the owner is told through onVFXComplete (when it is a
 * GameObject) and the effect is removed; VFXManager then calls onDestroy, which returns it to the
 * pool.
 */
public class VFX extends GameObject {
    // Effect ids are animation ids in the effects skeleton.
    public static final int COIN_BURST = PlatformService.stringToId("coinBurst");
    public static final int SMALL_BLAST = PlatformService.stringToId("smallBlast");
    public static final int LAUNCHER_EXPLOSION = PlatformService.stringToId("launcherExplosion");
    public static final int GROUND_EXPLOSION = PlatformService.stringToId("groundExplosion");

    /**
     * This is only the starting count. createVFX builds extra effects when the pool is empty and
     * onDestroy adds every finished one back, so the pool can grow past 20.
     */
    public static final int POOL_SIZE = 20;
    public static SkeletonResources vfxResources;
    public static ArrayList<VFX> pool;

    public int animId;
    public Entity owner;

    public VFX() {
        super(0);
        animation = new SkeletonAnimation(this, vfxResources);
    }

    /**
     * Loads the effects skeleton once and fills the pool.
     */
    public static void initVFXPool() {
        // The skeleton loads only on the first call. Later calls reuse it but still replace the
        // pool with 20 new effects, dropping whatever the old list held.
        if (vfxResources == null) {
            vfxResources = new SkeletonResources("Images/VFX/vfx", 1f);
        }
        pool = new ArrayList<>();
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.add(new VFX());
        }
    }

    /**
     * Plays animId at (x, y) for loops loops at the given scale. The pool grows when all its effects
     * are playing.
     */
    public static VFX createVFX(int animId, float x, float y, int loops, float scale, Entity owner) {
        // Taking from the end of the list avoids shifting elements. An empty pool means every
        // pooled effect is playing, so a new one is built instead.
        VFX vfx = pool.isEmpty() ? new VFX() : pool.remove(pool.size() - 1);
        vfx.animId = animId;
        vfx.owner = owner;
        vfx.position.x = x;
        vfx.position.y = y;
        // The loop count goes straight to setAnimation. When the animation completes,
        // animationStateComplete ends the effect.
        vfx.animation.setAnimation(animId, true, loops);
        // The scale is set on the root bone on every use, because a reused effect still carries
        // the scale from its last use. The overload without a scale resets it to 1.
        vfx.animation.spineSkeleton.skeleton.getRootBone().setScale(scale);
        VFXManager.getInstance().add(vfx);
        return vfx;
    }

    public static VFX createVFX(int animId, float x, float y, int loops, Entity owner) {
        return createVFX(animId, x, y, loops, 1f, owner);
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.renderAtOrigin(batch, animation.spineSkeleton.skeleton);
    }

    @Override
    public void animationStateComplete(int completedAnimId) {
        // An owner that is null or not a GameObject gets no notice, but the effect is still
        // removed.
        if (owner instanceof GameObject) {
            ((GameObject) owner).onVFXComplete(this, animId);
        }
        // This only marks the effect. VFXManager drops it later and then calls onDestroy.
        setRemove(true);
    }

    // VFXManager calls this when it drops the effect from its list.
    @Override
    public void onDestroy() {
        // Clearing the owner keeps a pooled effect from holding a reference to the last object
        // that used it.
        owner = null;
        pool.add(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }
}
