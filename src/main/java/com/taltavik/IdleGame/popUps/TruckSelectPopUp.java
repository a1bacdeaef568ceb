/*
 * Spine-animated popup offering truck variant truckLevel, granted either after a rewarded ad or
 * for truckCost gems. setTruckLevel restarts the opening, which shows the truck image that matches
 * the current game view. Touches in idle start press animations, and
 * animationStateCompleteOfSkeleton chains each completion into the next state until the "in" exit
 * hands control back to gameplay. A grant only sets pendingSave; update then stores the variant
 * and applies it to the level-up view. The lose-it path runs the same exit without a grant.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.BurstingConfettiGenerator2;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.IdleGame.ViewIdleRestaurantGamePlay;
import com.taltavik.IdleGame.ViewIdleZooGamePlay;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

/**
 * Offers truck variant truckLevel, paid with an ad or truckCost gems. The granted variant is
 * stored and applied on the next update through pendingSave.
 */
public class TruckSelectPopUp extends GamePlayPopUp
        implements AnimationEventListener, AdEventListener {

    public int state;
    public SpineSkeleton skeleton;

    public int currentAnimation;
    /**
     * Constants map to clip names, not to their labels: ANIM_GRANT_AD is claimPressed,
     * ANIM_GRANT_COINS is in, and ANIM_CANCEL is loseItPressed. The default set has five ids; only
     * the gems skins add gemsPressed at ANIM_BUY_GEMS.
     */
    public int[] animationIds;

    public static final int STATE_OPENING = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_GRANTING_AD = 2;
    public static final int STATE_GRANTING_COINS = 3;
    public static final int STATE_CLOSING = 4;
    public static final int STATE_BUYING_GEMS = 5;


    public static final int ANIM_OUT = 0;
    public static final int ANIM_IDLE = 1;
    public static final int ANIM_GRANT_AD = 2;
    public static final int ANIM_GRANT_COINS = 3;
    public static final int ANIM_CANCEL = 4;
    public static final int ANIM_BUY_GEMS = 5;

    /**
     * Static gems price read from the TruckPopUp sink config; a failed lookup keeps the prior
     * value, which is 0 if it was never loaded.
     */
    public static int truckCost;
    public String truckMode;

    public Bone gemsBone;

    public CollisionSpine collision;

    public Bone watchAdBone;
    public Bone coinBone;

    /**
     * The offered variant: opening uses it to pick the truck attachment when it is above 0, and
     * update saves it after a grant.
     */
    public int truckLevel;
    public boolean initialized = false;

    /**
     * Set only when a truck is granted, and cleared by the opening state and by update. The
     * variant is therefore saved at most once per grant.
     */
    public boolean pendingSave;


    /**
     * The bones named coin, watchAd and gems anchor the coin bursts, the price labels and the
     * floating gems text.
     */
    public TruckSelectPopUp(){

        BitmapCacher.loadPopUpSkeletons();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.truckSelectSpine);

        collision = new CollisionSpine(skeleton.skeleton);
        coinBone = this.skeleton.skeleton.findBone("coin");
        watchAdBone = this.skeleton.skeleton.findBone("watchAd");
        gemsBone = skeleton.skeleton.findBone("gems");

        loadConfig();
    }

    /**
     * Drops this popup's references to the skeleton and its collision shapes.
     */
    public void deallocate() {
        collision = null;
        skeleton = null;
    }

    @Override
    public void update() {

        // Runs before the animation check, so a granted variant is stored even while the skeleton
        // is held in setup pose.
        if(pendingSave) {
            GameStorageManager.saveTruckVariant(truckLevel);
            LevelUpManager.getInstance().view.setVariant(truckLevel);
            pendingSave = false;
        }

        if (currentAnimation != -999) {
            BurstingConfettiGenerator2.getInstance().update4();
            skeleton.update();
            collision.update();
        }

    }

    public void setAnimationIds(int[] ids){
        this.animationIds = ids;
    }

    private void loadButtonAnimations(String bonusMode){
        setAnimationIds(new int[]{PlatformService.stringToId(bonusMode+"_out"), PlatformService.stringToId(bonusMode+"_idle"), PlatformService.stringToId(bonusMode+"_claimPressed"),PlatformService.stringToId(bonusMode+"_in"), PlatformService.stringToId(bonusMode+"_loseItPressed"), PlatformService.stringToId(bonusMode+"_gemsPressed")});
    }

    /**
     * Chooses the animation set by the configured mode, then opens. setSkeletonPosition also
     * refreshes the collision shapes for the centered position.
     */
    public  void init(){
        truckMode = GameConfigManager.getPopUpSinkValue("TruckPopUp");
        setAnimationIds(new int[]{PlatformService.stringToId("out"), PlatformService.stringToId("idle"), PlatformService.stringToId("claimPressed"),PlatformService.stringToId("in"),PlatformService.stringToId("loseItPressed")});
        if(truckMode.equals(Game.sourceAndSkinModes.coinsAndGems.name())){
            loadButtonAnimations("gems");
        }else if(truckMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())){
            loadButtonAnimations("ad_gems");
        }
        setState(STATE_OPENING);

        skeleton.update();
        setSkeletonPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
    }

    public void setSkeletonPosition(float x, float y) {

        skeleton.skeleton.setPosition(x, y);
        collision.update();
    }

    /**
     * Sets the variant, then restarts the opening, which clears pendingSave and swaps in the
     * matching truck image; animationIds must already be set by init.
     */
    public void setTruckLevel(int level) {
        truckLevel = level;

        setState(STATE_OPENING);

    }

    /**
     * Looks up the unlock price keyed by the level as a string, and returns -1 when there is no
     * entry or the lookup throws. With a config mapping "3" to 500, level 3 gives 500 and level 4
     * gives -1.
     */
    public static int getTruckPrice(int truckLevel) {
        int truckPrice = -1;
        try {
            JSONObject config = GameConfigManager.trucksUnlockConfig;
            if (config.has(""+truckLevel)) {
                truckPrice = (Integer) config.get(""+truckLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return truckPrice;
    }

    public void loadConfig() {
        try {

            truckCost = GameConfigManager.getGemsSinkValue("TruckPopUp");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playButtonSound() {
        SoundManager.playLooped(Constants.ANIMAL_SOUNDS.LEVEL_UP, false);
    }

    @Override
    public void animationEventOfSkeleton(int p, float q, String animationName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int suspendedAnimationID, int suspendedTrackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // Order of completions: out leads to idle, loseItPressed to the in exit, claimPressed to
        // idle plus a rewarded ad, in to the handoff to gameplay, and gemsPressed to the paid
        // purchase.
        if(animationId == animationIds[ANIM_OUT]) {
            setState(STATE_IDLE);

        }
        else if(animationId == animationIds[ANIM_CANCEL]) {

            setState(STATE_GRANTING_COINS);
        }
        else if(animationId == animationIds[ANIM_GRANT_AD]) {

           setState(STATE_IDLE);

            int level = LevelUpManager.getInstance().getLevel();
            // The placement name combines the player level and the truck level; player level 5 and
            // truck 2 give level5_truck2.
            Game.showRewardedAd( "level"+level+"_truck"+truckLevel, this, "level"+level+"_truck"+truckLevel);

        }

        else if(animationId == animationIds[ANIM_GRANT_COINS]) {

            PopUpManager.getInstance().showGamePlay(this);
        }

        else if(animationIds.length > 5 && animationId == animationIds[ANIM_BUY_GEMS]) {

            tryBuyTruck();

        }


    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

        Bitmap.fillRect(spriteBatch,-GameManager.screenWidth *0.2f,-GameManager.screenHeight *0.2f,GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f, 0,0,0,200);
        BurstingConfettiGenerator2.getInstance().render(spriteBatch);
        SpineSkeleton.renderAtOrigin(spriteBatch, skeleton.skeleton);

        collision.paint(spriteBatch, Point.ZERO);

        drawCenteredText(spriteBatch, "FOR 1", watchAdBone.getWorldX(), watchAdBone.getWorldY(), Game.dialogFont, watchAdBone.getScaleX(), 255, 255, 255);
        drawCenteredText(spriteBatch, "FOR "+truckCost, gemsBone.getWorldX(), gemsBone.getWorldY(), Game.dialogFont, gemsBone.getScaleX(), 255, 255, 255);
    }

    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float scale, int r, int g, int b) {

        float w = font.getStringWidth(text) * scale / 2;
        float h = font.getLineHeight() * scale / 2;
        font.drawString(text, spriteBatch, x - w, y - h, r, g, b, 255, scale);
    }

    @Override
    public boolean onTouch(int p, int q) {

        // Only idle accepts touches, so presses during animations are ignored.
        if(state != STATE_IDLE) {
            return false;
        }

        String clickedBone = collision.getCollisionName(p, q);

        // The coin button only bursts coins and plays a sound; it changes no state.
        if(clickedBone.equals("coinBox")) {

            float x = coinBone.getWorldX();
            float y = coinBone.getWorldY();
            VFX.createVFX(VFX.COIN_BURST, x, y, 1, 0.5f, InvalidEntity.getInstance());
            playButtonSound();

        }else if(clickedBone.equals("claimBox")) {

            // findBone returns null when the skeleton has no bone of that name, so the burst is
            // skipped in that case.
            if(watchAdBone != null) {
                float x = watchAdBone.getWorldX();
                float y = watchAdBone.getWorldY();
                VFX.createVFX(VFX.COIN_BURST, x, y, 1, 0.5f, InvalidEntity.getInstance());
            }

            playButtonSound();
            setState(STATE_GRANTING_AD);
        }else if(clickedBone.equals("gemsBox")){
            setState(STATE_BUYING_GEMS);
        }
        else
        {
            // Lose it closes without a grant: loseItPressed completes into the in exit with
            // pendingSave still false.
            if(clickedBone.equals("loseItBox")) {

                loseItAction();

                setState(STATE_CLOSING);
            }
        }
        return false;
    }

    private void playAnimation(int animationId, boolean loop) {

        if(animationId == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        }
        else {
            skeleton.setAnimationLooped(animationId, loop);
        }

        currentAnimation = animationId;

    }

    public void setState(int newState) {

        this.state = newState;

        switch (newState)
        {

            // Opening clears any unsaved grant and starts one confetti loop. It also shows the
            // truck image for the current game view as truck/, restaurant/ or zoo/ followed by
            // truck and the level, for example zoo/truck2. A level of 0 or below keeps the current
            // attachment.
            case STATE_OPENING://opening
                this.pendingSave = false;
                playAnimation(animationIds[ANIM_OUT],false);
                BurstingConfettiGenerator2.getInstance().setMaxLoops(0,1);
                BurstingConfettiGenerator2.getInstance().setEnabled(true);
                if (truckLevel > 0) {
                    GameView gameView = GameManager.currentView;
                    if (gameView instanceof ViewIdleClickerGamePlay) {
                        skeleton.skeleton.setAttachment("truck", "truck/truck" + truckLevel);
                    } else if (gameView instanceof ViewIdleRestaurantGamePlay) {
                        skeleton.skeleton.setAttachment("truck", "restaurant/truck" + truckLevel);
                    } else if (gameView instanceof ViewIdleZooGamePlay) {
                        skeleton.skeleton.setAttachment("truck", "zoo/truck" + truckLevel);
                    }
                }
                break;

            case STATE_IDLE:
                playAnimation(animationIds[ANIM_IDLE],true);
                break;

            case STATE_GRANTING_AD:
                playAnimation(animationIds[ANIM_GRANT_AD],false);
                break;

            case STATE_GRANTING_COINS:
                playAnimation(animationIds[ANIM_GRANT_COINS],false);
                // The confetti stops as the exit animation starts.
                BurstingConfettiGenerator2.getInstance().setEnabled(false);
            break;
            case STATE_CLOSING:
                playAnimation(animationIds[ANIM_CANCEL],false);

                break;

            case STATE_BUYING_GEMS:
                // buying the truck with gems
                playAnimation(animationIds[ANIM_BUY_GEMS],false);
                break;

        }
    }

    @Override
    public void onAdFailed() {
        // Returns to idle so the buttons accept touches again.
        setState(STATE_IDLE);
    }

    @Override
    public void onAdRewarded() {
        resumeGameplay();
        setState(STATE_GRANTING_COINS);
        // GRANTING_COINS leaves pendingSave alone, so setting the flag after the state change
        // still stands.
        pendingSave = true;
    }

    /**
     * Compares the truncated slot 0 balance against truckCost, so 9.9 counts as 9. On success it
     * spends the gems, marks the grant and plays the exit. On failure it returns to idle and lets
     * the current view report the missing gems.
     */
    private void tryBuyTruck() {
        if ((int) PlayerWallet.getBalance(0) >= truckCost) {

            playButtonSound();
            LevelUpManager.getInstance().view.addFloatingText("-"+truckCost+"|", gemsBone.getWorldX(), gemsBone.getWorldY(), 255, 0, 0, 1.5f);

            PlayerWallet.spend(truckCost, 0);

            pendingSave = true;

            setState(STATE_GRANTING_COINS);
        }else {
            Game.playClickSound();
            setState(STATE_IDLE);
            GameManager.currentView.onNotEnoughGems("TruckSelectPopUp");
        }
    }

    @Override
    public void onAdClosed() {
        // Returns to idle, the same as a failed ad.
        setState(STATE_IDLE);
    }


}
