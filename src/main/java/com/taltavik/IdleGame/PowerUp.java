/*
 * A collectible that flies across the screen, reflects off the four screen edges and, after more
 * than maxBounces edge hits, hides itself and restarts a spawn timer in LevelUpManager.
 * respawnRandom or respawnWithType shows it again, picks the reward type and fills the texts used
 * by the dialog. A touch inside its collision box starts the break animation, and an animation
 * event with id 15 opens the power-up popup. The isAd flag, fixed at construction, selects the
 * animation pair and the timer to restart; the ad callbacks either show dialog 77 with the respawn
 * texts or pay five times the reward.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUp extends GameObject implements AdEventListener {

    /**
     * Defaults for the non-ad variant; the constructor assigns both ids again according to isAd.
     */
    public int idleAnimId = PlatformService.stringToId("idle");
    public int breakAnimId = PlatformService.stringToId("break");
    /**
     * bounceCount is reset by each respawn; update hides the object once it exceeds maxBounces, so
     * with 10 the eleventh edge hit ends the flight.
     */
    public int maxBounces = 10, bounceCount = 0;
    public String title = "", description = "", durationText = "", rewardText = "";
    public String rewardType = "";
    public NumberPool<String> rewardPool;
    public  final boolean isAd;
    public PowerUp(int id, boolean isAd) {
        super(id);
        this.isAd=isAd;
        if(isAd){
            idleAnimId= PlatformService.stringToId("adPowerUp");
            breakAnimId = PlatformService.stringToId("adPowerUpBreak");
        }else{
            idleAnimId= PlatformService.stringToId("idle");
            breakAnimId = PlatformService.stringToId("break");
        }
        SkeletonAnimation sa = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/PowerUp", 0.2f));
        this.animation = sa;
        collision = new CollisionSpineAABB(sa.spineSkeleton.skeleton, this);

        position.x = GameManager.screenWidth / 2.0f;
        position.y = GameManager.screenHeight - GameGDX.offsetX;
        velocity.x = 2f;
        velocity.y = -2f;

        // rewardPool has no field initializer, so this creates the pool of the two reward types
        // that respawnRandom draws from.
        if (rewardPool == null) rewardPool = new NumberPool<>(new String[]{
                POWERUP_TYPES.COIN, POWERUP_TYPES.SPEED_UP
        });

        // Starts hidden, so paint draws nothing and onTouched ignores touches until a respawn sets
        // hide to false.
        hide = true;
        animation.setAnimation(idleAnimId, false, -1);

    }
    
    /**
     * A quarter of the current bonus amount; a bonus of 400 gives 100, which the coin text shows
     * and onAdRewarded multiplies to 500.
     */
    public BigDouble getReward(){
        return LevelUpManager.getInstance().getBonusAmount().times(0.25);
    }

    // Dialog button callback; nothing to do here.
    public void onDialogButtonClicked(int dialogId, int buttonIndex, String[] buttons) {
    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    public void onTouched(float touchX, float touchY) {
        if (hide) return;
        // Strict bounds with top below bottom in value, matching update where top is position.y
        // minus half the height; a touch exactly on an edge does not count.
        if (touchX > collision.getLeft() && touchX < collision.getRight() && touchY > collision.getTop() && touchY < collision.getBottom()) {
            // The guard keeps repeated touches from restarting the break animation while it is
            // already playing.
            if (this.animation.currentAnimation != breakAnimId) this.animation.setAnimation(breakAnimId, false, 1);
        }
    }

    public void respawnRandom() {
        bounceCount = 0;
        hide = false;

        // respawnWithType runs the same steps, except that the caller supplies the type.
        rewardType = rewardPool.acquire();
        animation.setAnimation(idleAnimId, false, -1);

        position.x = GameManager.screenWidth / 2.0f;
        // Velocity is not reset, so the new flight keeps the direction the previous one ended
        // with.
        position.y = GameManager.screenHeight;
        // There is no default case, so any other type keeps the texts from the previous respawn.
        switch (rewardType){
            case POWERUP_TYPES.SPEED_UP:
                title = "Speed Up Fever";
                description = "Double The Game Speed";
                durationText = "30Secs";
                rewardText = durationText + " x 5";
                break;
            case POWERUP_TYPES.COIN:
                title = "Free Coins";
                description = "You have collected free coins";
                // The coin text holds the reward computed at respawn time, not at the time the
                // dialog appears.
                durationText = getReward()+"";
                rewardText = durationText + " x 5";
                break;
        }
    }

    public void respawnWithType(String type) {
        bounceCount = 0;
        hide = false;

        rewardType = type;
        animation.setAnimation(idleAnimId, false, -1);

        position.x = GameManager.screenWidth / 2.0f;
        position.y = GameManager.screenHeight;
        switch (rewardType){
            case POWERUP_TYPES.SPEED_UP:
                title = "Speed Up Fever";
                description = "Double The Game Speed";
                durationText = "30Secs";
                rewardText = durationText + " x 5";
                break;
            case POWERUP_TYPES.COIN:
                title = "Free Coins";
                description = "You have collected free coins";
                durationText = getReward()+"";
                rewardText = durationText + " x 5";
                break;
        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // Passes the current reward, the type picked at respawn and the ad flag to the popup.
        if (i == 15) {
            PopUpManager.getInstance().showPowerUp(getReward(), rewardType, isAd);
        }
    }

    @Override
    public void onAdFailed() {
        // Same dialog as onAdClosed; the two texts set by the last respawn become the button
        // labels.
        PlatformService.showDialog(77, title, description,

                new String[]{durationText, rewardText});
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
            if(isAd)  LevelUpManager.getInstance().restartPowerUpADTimer();
            else  LevelUpManager.getInstance().restartPowerUpTimer();
        }

        this.animation.update();

        collision.update();

        position.x += velocity.x * GameGDX.instance.getFrameScale();
        position.y += velocity.y * GameGDX.instance.getFrameScale();

        int h = GameManager.screenHeight;
        int h2 = GameManager.screenWidth;

        // Edges are taken one unscaled velocity step ahead; e.g. screen width 720, box width 100,
        // x 669 and velocity.x 2 give right 721, which counts a bounce and flips velocity.x to -2.
        right = position.x + velocity.x + collision.getWidth() / 2.0f;
        left = position.x + velocity.x - collision.getWidth() / 2.0f;
        top = position.y + velocity.y - collision.getHeight() / 2.0f;
        bottom = position.y + velocity.y + collision.getHeight() / 2.0f;

        // collide with side walls
        if (velocity.x > 0.0f) {
            // Only the wall being approached is tested, so a box that still overlaps after the
            // flip is not reflected back on the next frame.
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
            // top, the smaller y edge, is checked against 0 when moving toward negative y; bottom
            // is checked against screenHeight when moving toward positive y.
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
        PlatformService.showDialog(77, title, description,

                new String[]{durationText, rewardText});
    }

    @Override
    public void onAdRewarded() {
        // Pays five times getReward, which matches the " x 5" in rewardText; the reward is
        // computed again here and not read from the text.
        LevelUpManager.getInstance().collectPowerUpCoins(getReward().times(5));
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * The values rewardType holds and that the respawn switches compare against.
     */
    public static class POWERUP_TYPES {
        public static final String COIN = "coin", SPEED_UP = "speedUp";
    }
}
