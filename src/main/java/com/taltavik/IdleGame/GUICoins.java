/*
 * Pooled coin or gem burst that appears at a point, waits for a delay, then flies toward the
 * matching counter on the LevelUpManager view. On arrival it returns itself to the pool. initPool
 * must run before generateCoin or generateGems. Those take an instance from the pool, reset its
 * position, flight progress, timer and animation, and return null when none is free. Each update
 * eases the position toward the counter with a growing lerp factor.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUICoins extends GameObject {
    private static ObjectPool pool;
    private static final int COIN = VFX.COIN_BURST, GEMS = PlatformService.stringToId("gems");
    private static final float fly_speed_increment = 0.005f;
    /**
     * Flight progress used as the lerp factor; after the delay it grows by fly_speed_increment per
     * update and is capped at 1.
     */
    private float lerp_step;
    private Timer stayTimer = new Timer(0.3f);
    private boolean alternateDest;

    public GUICoins() {
        super(-1);
        // Loads the shared coins skeleton before it is wrapped in this object's SkeletonAnimation.
        BitmapCacher.loadCoinsSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.coinsSkeleton);
        animation.setAnimation(COIN, false, -1);
    }

    public static GUICoins generateCoin(float x, float y, float delay) {
        GUICoins coins = (GUICoins) pool.getObject(GUICoins.class);
        // An exhausted pool only logs and yields null, so callers must check the result.
        if (coins == null) {
            Debug.log("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            coins.position.x = x;
            coins.position.y = y;
            coins.setRemove(false);
            coins.lerp_step = 0.0f;
            coins.update();
            coins.stayTimer.setDuration(delay);
            coins.stayTimer.start();
            coins.alternateDest = false;
            coins.animation.setAnimation(COIN, false, -1);
        }
        return coins;
    }
    public static GUICoins generateGems(float x, float y, float delay) {
        GUICoins coins = (GUICoins) pool.getObject(GUICoins.class);
        if (coins == null) {
            Debug.log("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            coins.position.x = x;
            coins.position.y = y;
            coins.setRemove(false);
            coins.lerp_step = 0.0f;
            coins.update();
            coins.stayTimer.setDuration(delay);
            coins.stayTimer.start();
            coins.alternateDest = true;
            coins.animation.setAnimation(GEMS, false, -1);
        }
        return coins;
    }

    public static void initPool() {
        pool = new ObjectPool();
        try {
            // Registers GUICoins with the pool using a count of 30; a failure here is only
            // printed.
            pool.addType(GUICoins.class, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    public void initialize() {

    }

    @Override
    public void update() {
        if (!stayTimer.isActive()) {
            float x = position.x;
            float y = position.y;

            // gems fly to the gems counter, coins to the coins counter
            float destX = alternateDest ?  LevelUpManager.getInstance().view.getGemCounterX(): LevelUpManager.getInstance().view.getCoinCounterX();
            float destY = alternateDest ? LevelUpManager.getInstance().view.getGemCounterY() : LevelUpManager.getInstance().view.getCoinCounterY();
            // Example at frame scale 1: after 20 updates lerp_step is 0.1, so each update covers a
            // tenth of the remaining distance, speeding up until the factor reaches the cap.
            lerp_step += fly_speed_increment;
            if (lerp_step > 1.0f) {
                lerp_step = 1.0f;
            }

            position.x = Utility.lerp(position.x, destX, lerp_step * GameGDX.instance.getFrameScale());
            position.y = Utility.lerp(position.y, destY, lerp_step * GameGDX.instance.getFrameScale());

            // Arrival uses the position from before this update's move; within 10 units on both
            // axes the object is flagged for removal and handed back to the pool.
            if (Math.abs(x - destX) < 10 && Math.abs(y - destY) < 10) {
                setRemove(true);
                pool.returnObject(this);
            }
        }

        // The flight branch runs only while the timer is inactive, so the object stays put for the
        // delay set when it was generated.
        if (stayTimer.update()) {
            stayTimer.stop();
        }
        animation.update();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }
}
