/*
 * Runs a magnet power-up that follows the player's body bone. It expires after a configured time
 * and then tells the gameplay view. Its lerp values and timer are static, so each new instance
 * overwrites the ones other code reads. Tuning comes from the shared magnet config, with map
 * properties taking priority.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MagnetBooster extends BoosterParent {

    /**
     * Static, so creating a second booster replaces the timer of the first.
     */
    public static Timer lifeTimer;
    public static float coinLerpX, coinLerpY;

    public ConfigrationAttributes attributes;

    public MagnetBooster(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        initialize();
    }

    @Override
    public void animationEvent(int trackEntry, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackEntry) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    // Map value overrides the configured default
    private float readConfigFloat(String key) {
        // If the key is in neither source, val stays null and parseFloat throws
        // NullPointerException. A non-numeric string throws NumberFormatException.
        Object val = attributes.values.get(key);
        val = entityMapInfo.properties.getOrDefault(key, val);
        return Float.parseFloat((String) val);
    }

    public void initialize() {
        attributes = BitmapCacher.magnetBoosterConfig;
        animation = new SkeletonAnimation(this, BitmapCacher.magnetBoosterSkeleton);
        animation.spineSkeleton.setAnimation("magnet", true);

        collision = new CollisionAABB(this);
        collision.aabb.offsetX = 0;
        collision.aabb.offsetY = 0;
        collision.setCollisionLayer("playerLayer");

        coinLerpX = readConfigFloat("CoinLerpX");
        coinLerpY = readConfigFloat("CoinLerpY");

        // The magnet's lifetime is read from the ShieldTimer key.
        lifeTimer = new Timer(readConfigFloat("ShieldTimer"));
        lifeTimer.activate();

        Player p	= ViewGameplay.playerManager.getPlayer();

        // Only the starting spot, offset by the player's collision size; update() moves the
        // booster onto the body bone from the first frame on.
        position.x = p.position.x + p.collision.getWidth();
        position.y = p.position.y + p.collision.getHeight();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        animation.spineSkeleton.skeleton.k().u(-90f);
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        animation.update();
        collision.update();
        Player p	= ViewGameplay.playerManager.getPlayer();

        // Follow the player's body bone
        position.x = p.animation.spineSkeleton.skeleton.b("body").o();
        position.y = p.animation.spineSkeleton.skeleton.b("body").p();

        // The timer is deactivated before removal, so isEnabled() is false on later calls and
        // onMagnetExpired() fires only once.
        if (!lifeTimer.isEnabled())	return;
        if(!lifeTimer.hasFinished())	return;

        lifeTimer.deactivate();
        setRemove(true);
        ViewGameplay.getView().onMagnetExpired();

    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a box of the collision size centred on position.
        left 	= position.x - collision.getWidth() / 2.0F;
        top 	= position.y - collision.getHeight() / 2.0F;
        right 	= position.x + collision.getWidth() / 2.0F;
        bottom 	= position.y + collision.getHeight() / 2.0F;
    }

}
