/*
 * Shows a remove-ads purchase pop-up drawn from a Spine skeleton, with the store price and
 * currency symbol printed at the coin bone. Touches on the buy or close box start a clip, and
 * animationStateCompleteOfSkeleton advances the state when the clip ends: out to idle, buy-pressed
 * to purchase and then in, and in back to gameplay.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RemoveAdsPopUP extends GamePlayPopUp implements AnimationEventListener {
    public final SpineSkeleton skeleton;
    public Bone coinBone;
    public final CollisionSpine collision;
    /**
     * Ids in state order: 0 out, 1 in, 2 idle, 3 coin pressed.
     */
    public int[] animations;
    public int state;

    public int currentAnim;
    public final String priceText;
    public final String currency;

    /**
     * Starts the out clip and centres the skeleton. The price text is fixed at construction, so
     * later price changes are not shown.
     */
    public RemoveAdsPopUP() {
        BitmapCacher.loadPopUpSkeletons();
        skeleton = new SpineSkeleton(this, BitmapCacher.removeAdsPopUp);

        collision = new CollisionSpine(skeleton.skeleton);

        coinBone = skeleton.skeleton.findBone("coin");
        setAnimations(new int[]{
                PlatformService.stringToId("out"),
                PlatformService.stringToId("in"),
                PlatformService.stringToId("idle"),
                PlatformService.stringToId("coinButtonPressed")
        });
        setState(0);
        setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        this.skeleton.update();

        this.skeleton.update();

        float price = InformationCenter.getPrice("removeAds", 100, 2);
        // Whole prices drop the fraction: 3.0 becomes "3", while 2.99 stays "2.99".
        if (price % 1f == 0) {
            priceText = "" + ((int) price);
        } else {
            priceText = "" + price;
        }
        currency = InformationCenter.getCurrencySymbol("removeAds");

    }

    private void playAnimation(int anim, boolean loop) {

        if (anim == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(anim, loop);
        }

        currentAnim = anim;

    }

    /**
     * Touches are taken in every state, so a tap during a clip restarts the buy or close sequence.
     * It always returns false.
     */
    @Override
    public boolean onTouch(int x, int y) {
        String hit = collision.getCollisionName(x, y);
        if (hit.equals("coinBox")) {
            Game.playClickSound();
            setState(3);
        } else if (hit.equals("closeBox")) {
            Game.playClickSound();
            setState(1);
        }
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int tracksIndex) {
        if (tracksIndex == animations[0]) {//move to idle
            setState(2);
        } else if (tracksIndex == animations[3]) {//Coin pressed -> purchase and move to in
            // The purchase starts before the closing clip, whatever the purchase's outcome.
            InformationCenter.purchase("removeAds", 100, 2, 1);
            setState(1);

        } else if (tracksIndex == animations[1]) {
            PopUpManager.getInstance().showGamePlay(this);

        }
    }

    public void animationEventOfSkeleton(int tracksIndex, float time, String value) {

    }

    public void animationInterruptedOfSkeleton(int tracksIndex, int lastAnimation) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        // The currency symbol, a space and the price, centred on the coin bone and scaled by its x
        // scale.
        Game.priceFont.drawCentered(polygonSpriteBatch, currency + " " + priceText, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
    }

    @Override
    public void update() {
        if (currentAnim != -999) {
            skeleton.update();
            collision.update();
        }
    }

    public void setAnimations(int[] anims) {
        this.animations = anims;
    }

    public void setPosition(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
        collision.update();
    }

    /**
     * Only idle (2) loops; an id outside 0–3 only stores the state.
     */
    public void setState(int stateID) {
        this.state = stateID;
        switch (state) {

            case 0:
                playAnimation(animations[0], false);
                break;
            case 1:
                playAnimation(animations[1], false);
                break;
            case 2:
                playAnimation(animations[2], true);
                break;
            case 3:
                playAnimation(animations[3], false);
                break;
        }
    }
}
