/*
 * A golden egg that flies and bounces across the screen like PowerUp, hiding after more than
 * maxBounces edge hits and restarting a golden egg timer in LevelUpManager. respawn places it at
 * the top centre and records whether it is super. A touch inside its collision box starts the
 * break animation, and an animation event with id 15 opens the golden egg popup with the super and
 * ad flags. isAd picks the animation pair and the timer; the ad callbacks have no body.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpGoldenEgg extends GameObject implements AdEventListener {

    public int idleAnimId ;
    public int breakAnimId;
    public int maxBounces = 10, bounceCount = 0;
    /**
     * Set only by respawn and passed on to the popup; the animation depends on isAd alone, not on
     * this flag.
     */
    public boolean isSuper;
    public final boolean isAd;
    public PowerUpGoldenEgg(int id, boolean isAd) {
        super(id);
        this.isAd=isAd;
        SkeletonAnimation sa = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/PowerUp", 0.2f));
        // The ids must be set before the setAnimation call at the end of the constructor, which
        // starts the idle loop.
        if(isAd){
            idleAnimId= PlatformService.stringToId("superGoldenEgg");
            breakAnimId = PlatformService.stringToId("superGoldenEggBreak");
        }else{
            idleAnimId= PlatformService.stringToId("goldenEgg");
            breakAnimId = PlatformService.stringToId("goldenEggBreak");
        }
        this.animation = sa;
        collision = new CollisionSpineAABB(sa.spineSkeleton.skeleton, this);

        position.x = GameManager.screenWidth / 2.0f;
        position.y = GameManager.screenHeight - GameGDX.offsetX;
        velocity.x = 2f;
        velocity.y = -2f;

        // Hidden until respawn, so nothing is drawn or touchable before then.
        hide = true;
        animation.setAnimation(idleAnimId, false, -1);
    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    public void onTouched(float touchX, float touchY) {
        if (hide) return;
        // Strict bounds with top below bottom in value, as computed in update; a touch exactly on
        // an edge does not count.
        if (touchX > collision.getLeft() && touchX < collision.getRight() && touchY > collision.getTop() && touchY < collision.getBottom()) {
            // The guard keeps repeated touches from restarting the break animation while it plays.
            if (this.animation.currentAnimation != breakAnimId) this.animation.setAnimation(breakAnimId, false, 1);
        }
    }

    public void respawn(boolean isSuper) {
        this.isSuper = isSuper;
        bounceCount = 0;
        hide = false;

        animation.setAnimation(idleAnimId, false, -1);

        position.x = GameManager.screenWidth / 2.0f;
        // Velocity is kept from the previous flight, so the egg leaves in the direction it last
        // moved.
        position.y = GameManager.screenHeight;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // The isSuper value comes from the last respawn call.
        if (i == 15) {
            PopUpManager.getInstance().showGoldenEgg(isSuper,isAd);
        }
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (!hide) SpineSkeleton.renderAtOrigin(polyBatch, animation.spineSkeleton.skeleton);
    }

    @Override
    public void update() {

        // Movement and bounce counting go on while hidden, so the !hide test restarts the timer
        // only once per flight.
        if(bounceCount > maxBounces && !hide){
            hide = true;
            if(isAd) LevelUpManager.getInstance().restartGoldenEggADTimer();
            else    LevelUpManager.getInstance().restartGoldenEggTimer();
        }

        this.animation.update();

        collision.update();

        // Each step is scaled by the frame scale, so the distance covered follows frame timing.
        position.x += velocity.x * GameGDX.instance.getFrameScale();
        position.y += velocity.y * GameGDX.instance.getFrameScale();

        int h = GameManager.screenHeight;
        int h2 = GameManager.screenWidth;

        // One unscaled velocity step ahead; e.g. screen height 1280, box height 80, y 1239 and
        // velocity.y 2 give bottom 1281, which counts a bounce and flips velocity.y to -2.
        right = position.x + velocity.x + collision.getWidth() / 2.0f;
        left = position.x + velocity.x - collision.getWidth() / 2.0f;
        top = position.y + velocity.y - collision.getHeight() / 2.0f;
        bottom = position.y + velocity.y + collision.getHeight() / 2.0f;

        // collide with side walls
        if (velocity.x > 0.0f) {
            // Only the wall being approached is tested, so an overlapping box is not flipped back
            // on the next frame.
            if (right > h2) {
                bounceCount++;
                velocity.x = -velocity.x;
            }
        } else if (velocity.x < 0.0f) {
            if (left < 0) {
                bounceCount++;
                velocity.x = -velocity.x;
            }
        }
        // collide with floor and ceiling
        if (velocity.y < 0.0f) {
            if (top < 0) {
                bounceCount++;
                velocity.y = -velocity.y;
            }
        } else if (velocity.y > 0.0f) {
            if (bottom > h) {
                bounceCount++;
                velocity.y = -velocity.y;
            }
        }

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdRewarded() {
    }

    @Override
    public void resetGameObject() {
    }
}
